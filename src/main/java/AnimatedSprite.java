import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image, left to right and then top to bottom; draws the chosen frame where it
 * is placed.
 */
public final class AnimatedSprite
{
  private Image image;
  /** Frame size. */
  public int width;
  public int height;
  public int frame = 0;
  private int x;
  private int y;

  public AnimatedSprite(Image image)
  {
    this(image, image.getWidth(), image.getHeight());
  }

  public AnimatedSprite(Image image, int frameWidth, int frameHeight)
  {
    this.image = image;
    this.width = frameWidth;
    this.height = frameHeight;
  }

  public void setFrame(int frame)
  {
    this.frame = frame;
  }

  public void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public void draw(Graphics g)
  {
    int columns = image.getWidth() / width;
    BaseCanvas.drawImage(g, image, frame % columns * width, frame / columns * height, width, height, x, y, 0);
  }
}
