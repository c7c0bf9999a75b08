/*
 * Bouncer that damps every downward contact inside its box, but pays its bonus and returns true at
 * most once per 2000 ms cooldown, which update counts down.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Spring
  extends Obstacle
{
  private int bonus = 10;
  
  private int cooldown = -1;
  
  private int baseY;
  
  private Image image;
  
  public Spring(int x, Image image)
  {
    this.image = image;
    this.width = image.getWidth();
    this.height = image.getHeight();
    this.typeId = 1;
    this.x = x;
    this.baseY = (500 - this.height / 2);
    this.points = typePoints[(this.typeId - 1)];
  }
  
  public final boolean collide(Body body)
  {
    int bodyX = FixedMath.round(body.posX);
    int bodyY = FixedMath.round(body.posY);
    long l;
    if ((bodyX > this.x) && (bodyX < this.x + this.width) && (bodyY > this.baseY) && ((l = body.posY - body.lastY) > 0L))
    {
      GameScene.instance.spawnHits(3);
      // Vertical velocity is reversed at two thirds and horizontal kept at two thirds: l 300 sets
      // lastY to posY + 200, an upward speed of 200.
      body.lastY = (body.posY + l * 2L / 3L);
      l = body.posX - body.lastX;
      body.lastX = (body.posX - l * 2L / 3L);
      body.energy >>= 1;
      // During cooldown the bounce still applies, but false is returned and no bonus is added.
      if (this.cooldown > 0) {
        return false;
      }
      this.cooldown = 2000;
      body.score += this.bonus;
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
    this.cooldown = ((int)(this.cooldown - elapsed));
  }
  
  public final void reset() {}
}
