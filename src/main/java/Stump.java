/*
 * Obstacle that bounces a body landing in the lower two thirds of its sprite and plays a short
 * frame sequence, without changing score or spin.
 */
import javax.microedition.lcdui.Graphics;

public final class Stump
  extends Obstacle
{
  private int frame = 0;
  
  private int nextFrame = 0;
  
  private long timer = Long.MAX_VALUE;
  
  private AnimatedSprite sprite;
  
  private int baseY;
  
  public Stump(int x, AnimatedSprite sprite)
  {
    this.x = x;
    this.sprite = sprite;
    this.width = sprite.width;
    this.height = sprite.height;
    this.baseY = (500 - this.height / 2);
    this.typeId = 8;
    this.points = typePoints[(this.typeId - 1)];
  }
  
  public final boolean collide(Body body)
  {
    int bodyX = FixedMath.round(body.posX);
    int bodyY = FixedMath.round(body.posY);
    long l;
    // Only bodyY between baseY + height/3 and baseY + height counts, so the sprite's top third is
    // ignored.
    if ((bodyX > this.x) && (bodyX < this.x + this.width) && (bodyY > this.baseY + this.height / 3) && (bodyY < this.baseY + this.height) && ((l = body.posY - body.lastY) > 0L))
    {
      GameScene.instance.spawnHits(3);
      if (l < 327680L) {
        l = 327680L;
      }
      // Upward speed is l plus 327680, so at least 655360; slow horizontal motion is raised to
      // 262144 with its sign kept.
      body.lastY = (body.posY + l + 327680L);
      if (Math.abs(l = body.posX - body.lastX) < 262144L)
      {
        long push = l < 0L ? -262144L : 262144L;
        body.lastX = (body.posX - push);
      }
      this.frame = 1;
      this.nextFrame = 2;
      this.timer = 200L;
      return true;
    }
    return false;
  }
  
  public final void draw(Graphics graphics, int cameraX, int cameraY)
  {
    int screenX;
    if (((screenX = this.x - cameraX) < -this.width) || (screenX > BaseCanvas.screenWidth)) {
      return;
    }
    this.sprite.setPosition(this.x - cameraX, this.baseY - cameraY);
    this.sprite.setFrame(this.frame);
    this.sprite.draw(graphics);
  }
  
  public final void update(long elapsed)
  {
    this.timer -= elapsed;
    if (this.timer < 0L)
    {
      // After a hit, frame 1 shows for 200 ms, then frame 2 for 400 ms, then frame 0. After that
      // the timer keeps reloading at 400 while the frame stays 0.
      this.frame = this.nextFrame;
      this.nextFrame = 0;
      this.timer = 400L;
    }
  }
  
  public final void reset()
  {
    this.frame = 0;
    this.nextFrame = 0;
    this.timer = Long.MAX_VALUE;
  }
}
