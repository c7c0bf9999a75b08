/*
 * Plays a short intro, then waits for input. While introPlaying, update advances frameIndex each
 * time the timer counts frameDuration down past zero. paint shows frames 0 and 1 on a white
 * screen, then frames[2] on backgroundColor with the strip effect from drawStars. Once frameIndex
 * passes frames.length, the wrapped text blinks at the bottom and keys go to nextScreen. paint
 * reads frames[2], so the array needs at least three images.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen
  extends BaseCanvas
{
  public Image firstFrame;
  
  public Image[] frames;
  
  public int frameDuration;
  
  public int backgroundColor;
  
  public String[] lines;
  
  public CatMain nextScreen;
  
  public boolean introPlaying;
  
  public boolean showText = true;
  
  private Image bgImage;
  
  private Image handImage;
  
  private long[] stars;
  
  public long slideX = -300L;
  
  public int frameIndex = 0;
  
  public long timer;
  
  public IntroScreen(Image[] frames, int frameDuration, int backgroundColor, String text)
  {
    super(false);
    this.frames = frames;
    this.frameDuration = frameDuration;
    this.backgroundColor = backgroundColor;
    this.lines = TextWrapper.wrap(text, screenWidth - 10, false);
    this.firstFrame = frames[0];
    this.introPlaying = true;
    this.timer = this.frameDuration;
    try
    {
      this.bgImage = Image.createImage("/introblood.png");
      this.handImage = Image.createImage("/hand.png");
    }
    catch (IOException e) {}
    // One packed value per column plus 100 extra, because drawStars also draws each column shifted
    // 50 and 100 pixels left; the high half and low half come from two hash seeds that each step
    // by 3000.
    this.stars = new long[screenWidth + 100];
    int seedHigh = 0;
    int seedLow = 16576;
    for (int k = 0; k < screenWidth + 100; k++)
    {
      this.stars[k] = (((long)Hash.hash(0, 0, seedHigh) << 32 | Math.abs(Hash.hash(0, 0, seedLow))));
      seedHigh += 3000;
      seedLow += 3000;
    }
  }
  
  public final void update()
  {
    if (!this.introPlaying)
    {
      requestRepaint();
      this.timer -= delta;
      if (this.timer < 0L)
      {
        this.timer = (this.frameDuration / 2);
        this.showText = (!this.showText);
      }
    }
    else
    {
      this.timer -= delta;
      if (this.timer < 0L)
      {
        this.timer = this.frameDuration;
        this.frameIndex += 1;
      }
      // frameIndex can reach frames.length and hold for a full frameDuration before the intro
      // ends; paint reads only frames 0, 1 or 2, so higher indexes just keep frames[2] shown.
      if (this.frameIndex <= this.frames.length)
      {
        requestRepaint();
      }
      else
      {
        this.introPlaying = false;
        this.timer = (this.frameDuration / 2);
      }
    }
  }
  
  public final void paint(Graphics graphics)
  {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    if (this.firstFrame != null)
    {
      if (this.frameIndex < 2)
      {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        Image image = this.frames[this.frameIndex];
        drawImage(graphics, image, 0, 0, image.getWidth(), image.getHeight(), screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER); return;
      }
      graphics.setColor(this.backgroundColor);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      Image image = this.frames[2];
      drawImage(graphics, image, 0, 0, image.getWidth(), image.getHeight(), screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      if (this.frameIndex > 2) {
        drawStars(graphics);
      }
      if ((!this.introPlaying) && (this.showText))
      {
        int y = screenHeight - 10 - this.lines.length * lineHeight;
        for (int m = 0; m < this.lines.length; m++)
        {
          drawText(graphics, this.lines[m], screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
          y += lineHeight;
        }
      }
    }
  }
  
  public final void handleKey(int keys, int keyCode)
  {
    // Key and pointer input is ignored until the intro has finished.
    if (!this.introPlaying) {
      this.nextScreen.onScreenKey(0, keys, true);
    }
  }
  
  private void drawStars(Graphics graphics)
  {
    graphics.setColor(16711680);
    this.slideX += delta;
    if (this.slideX > 1000L) {
      this.slideX = 1000L;
    }
    // slideX is clamped at 1000 and negative values count as 0, so the divisor falls from 4096 to
    // 1396; at slideX 500 it is 4096 - 1350 = 2746, and a smaller divisor makes each strip's
    // bottom larger.
    int divisor = 4096 - (int)(2700L * (this.slideX < 0L ? 0L : this.slideX) / 1000L);
    int centerY = screenHeight >> 1;
    // The hand moves right as slideX grows: x -50 at -300, screenWidth - 50 at 0; at 1000 it jumps
    // 1000 pixels further, lifting the column limits below.
    int handX = -50 + (int)(screenWidth * (this.slideX + 300L)) / 300;
    int handY = centerY + 10 + (int)(screenWidth * (this.slideX + 300L)) / 600;
    if (this.slideX == 1000L) {
      handX += 1000;
    }
    for (int n = 0; n < screenWidth + 100; n++)
    {
      // Each strip is one pixel wide: length is both its source column in bgImage and its height,
      // each copy slopes down by half its x, and each layer stops at an edge tied to handX.
      int top = (int)(this.stars[n] >> 32) >> 13;
      int bottom = (int)(this.stars[n] & 0xFFFFFFFF) / divisor + 10;
      int length = bottom - top;
      int backX;
      if ((((backX = n - 50) >= 0) && (backX < screenWidth)) && (backX < handX)) {
        drawImage(graphics, this.bgImage, length, 0, 1, length, backX, centerY + top + 50 + (backX >> 1), 0);
      }
      int farX = n - 100;
      if ((n >= 0) && (farX < handX + 25)) {
        drawImage(graphics, this.bgImage, length, 0, 1, length, farX, centerY + top + 25 + (farX >> 1), 0);
      }
      if ((n < screenWidth) && (n < handX + 50)) {
        drawImage(graphics, this.bgImage, length, 0, 1, length, n, centerY + top + (n >> 1), 0);
      }
    }
    drawImage(graphics, this.handImage, 0, 0, this.handImage.getWidth(), this.handImage.getHeight(), handX, handY, 0);
  }
}
