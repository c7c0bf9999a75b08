/*
 * Bouncer that fires on every downward contact inside its box: it throws the body upward with a
 * minimum speed, enforces a minimum horizontal speed, adds the bonus to the body's score and
 * starts a flash animation.
 */
import javax.microedition.lcdui.Graphics;

public final class Lamp
  extends Obstacle
{
  public int frame = 0;
  
  public int timer = -1;
  
  public int period = 200;
  
  public int baseY;
  
  private AnimatedSprite sprite;
  
  private int bonus = 3;
  
  public Lamp(int x, AnimatedSprite sprite)
  {
    this.sprite = sprite;
    this.x = x;
    this.width = this.sprite.width;
    this.height = this.sprite.height;
    this.baseY = (500 - this.height / 2);
    this.typeId = 4;
    this.points = typePoints[(this.typeId - 1)];
  }
  
  public final boolean collide(Body body)
  {
    int bodyX = FixedMath.round(body.posX);
    int bodyY = FixedMath.round(body.posY);
    long l;
    if ((bodyX > this.x) && (bodyX < this.x + this.width) && (bodyY > this.baseY) && ((l = body.posY - body.lastY) > 0L))
    {
      GameScene.instance.spawnHits(2);
      if (l < 131072L) {
        l = 131072L;
      }
      // Upward speed becomes l plus 65536, so at least 196608, since l is first raised to 131072.
      body.lastY = (body.posY + l + 65536L);
      // A horizontal speed under 65536 is raised to that size with its sign kept; zero counts as
      // positive.
      if (Math.abs(l = body.posX - body.lastX) < 65536L)
      {
        long push = l < 0L ? -65536L : 65536L;
        body.lastX = (body.posX - push);
      }
      this.timer = (2 * this.period);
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
    this.sprite.setFrame(this.frame);
    this.sprite.setPosition(this.x - cameraX, this.baseY - cameraY);
    this.sprite.draw(graphics);
  }
  
  public final void update(long elapsed)
  {
    this.timer = ((int)(this.timer - elapsed));
    // The timer starts at 400: frame 0 at 400, frame 1 from 399 to 200, frame 2 from 199 to 0, and
    // frame 0 again below 0.
    this.frame = (this.timer < 0 ? 0 : 2 - this.timer / this.period % 3);
  }
  
  public final void reset()
  {
    this.timer = -1;
  }
}
