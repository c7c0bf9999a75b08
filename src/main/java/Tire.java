/*
 * An old tyre centred on world y 500 that bounces a downward-moving body straight back up, scoring
 * at most once per 2000 ms cooldown that update counts down and reset clears.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tire
  extends Obstacle
{
  /**
   * -1 means the next hit scores.
   */
  private int cooldown = -1;
  
  private int baseY;
  
  private Image image;
  
  public Tire(int x, Image image)
  {
    this.image = image;
    this.width = image.getWidth();
    this.height = image.getHeight();
    this.x = x;
    this.baseY = (500 - this.height / 2);
    this.typeId = 2;
    this.points = typePoints[(this.typeId - 1)];
  }
  
  public final boolean collide(Body body)
  {
    int bodyX = FixedMath.round(body.posX);
    int bodyY = FixedMath.round(body.posY);
    long l;
    // The tyre throws the body back up at its full downward speed while it moves down.
    if ((bodyX > this.x) && (bodyX < this.x + this.width) && (bodyY > this.baseY) && ((l = body.posY - body.lastY) > 0L))
    {
      GameScene.instance.spawnHits(3);
      // With l = 5, lastY becomes posY + 5, so the next advance moves the body up 5 before
      // damping.
      body.lastY = (body.posY + l);
      // During the 2000 ms cooldown the body still bounces, but nothing is scored.
      if (this.cooldown > 0) {
        return false;
      }
      this.cooldown = 2000;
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
    BaseCanvas.drawImage(graphics, this.image, 0, 0, this.width, this.height, screenX, this.baseY - cameraY, 0);
  }
  
  public final void update(long elapsed)
  {
    // At 40 ms per frame, a hit's cooldown lasts 50 frames.
    this.cooldown = ((int)(this.cooldown - elapsed));
  }
  
  public final void reset()
  {
    this.cooldown = -1;
  }
}
