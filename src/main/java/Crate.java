/*
 * Single-use obstacle: the first downward contact inside its box, widened by the body's radius,
 * damps the body, adds the crate's points to its spin, marks it stuck and shows sprite frame 1
 * until reset clears the hit flag.
 */
import javax.microedition.lcdui.Graphics;

public final class Crate
  extends Obstacle
{
  private int baseY;
  
  private AnimatedSprite sprite;
  
  private int hit = 0;
  
  public Crate(int x, AnimatedSprite sprite)
  {
    this.x = x;
    this.sprite = sprite;
    this.width = sprite.width;
    this.height = sprite.height;
    this.baseY = (500 - this.height / 2);
    this.typeId = 3;
    this.points = typePoints[(this.typeId - 1)];
  }
  
  public final boolean collide(Body body)
  {
    if (this.hit != 0) {
      return false;
    }
    int bodyX = FixedMath.round(body.posX);
    int bodyY = FixedMath.round(body.posY);
    int radius = body.radius;
    long l;
    if ((bodyX > this.x - radius) && (bodyX < this.x + this.width + radius) && (bodyY > this.baseY - radius) && (bodyY < this.baseY + this.height + radius) && ((l = body.posY - body.lastY) > 0L))
    {
      GameScene.instance.spawnHits(2);
      // Velocity is posY minus lastY, so setting lastY half of l below posY's far side reverses
      // and halves it: posY 1000 and lastY 800 give l 200, lastY 1100 and a velocity of -100.
      body.lastY = (body.posY + (l >> 1));
      l = body.posX - body.lastX;
      body.lastX = (body.posX - (l >> 1));
      body.energy >>= 1;
      body.spin += this.points;
      body.stuck = true;
      this.hit = 1;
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
    this.sprite.setFrame(this.hit);
    this.sprite.setPosition(this.x - cameraX, this.baseY - cameraY);
    this.sprite.draw(graphics);
  }
  
  public final void update(long elapsed) {}
  
  public final void reset()
  {
    this.hit = 0;
  }
}
