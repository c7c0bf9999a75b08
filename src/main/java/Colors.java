import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The parked car: its body from car_obj.png and two wheels from the wheel sprite.
 */
public final class Colors
  extends Obstacle
{
  /** Source rectangles in car_obj.png packed as x, y, width and height bytes: 0 the body, 1 the dented body. */
  public static final int[] carRects = { 0x00004A1A, 0x001A4A1A };
  
  private Image image;
  
  private AnimatedSprite wheels;
  
  private int baseY;
  
  private int hit = 0;
  
  public Colors(int x, Image image, AnimatedSprite wheels)
  {
    this.image = image;
    this.wheels = wheels;
    this.x = x;
    // The wheels sit at y 23 below the body's top.
    this.width = (carRects[0] >> 8 & 0xFF);
    this.height = 23 + wheels.height;
    this.baseY = (500 - this.height / 2);
    this.typeId = 6;
    this.points = typePoints[(this.typeId - 1)];
  }
  
  public final boolean collide(Body body)
  {
    int bodyX = FixedMath.round(body.posX);
    int bodyY = FixedMath.round(body.posY);
    long l;
    // The roof throws the body up at two thirds of its downward speed; only the first hit scores.
    if ((bodyX > this.x) && (bodyX < this.x + this.width) && (bodyY > this.baseY) && ((l = body.posY - body.lastY) > 0L))
    {
      GameScene.instance.spawnHits(3);
      body.lastY = (body.posY + l * 2L / 3L);
      if (this.hit != 0) {
        return false;
      }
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
    int rect = carRects[this.hit];
    BaseCanvas.drawImage(graphics, this.image, rect >>> 24, rect >> 16 & 0xFF, rect >> 8 & 0xFF, rect & 0xFF, screenX, this.baseY - cameraY, 0);
    this.wheels.setFrame(0);
    this.wheels.setPosition(screenX + 12, this.baseY + 23 - cameraY);
    this.wheels.draw(graphics);
    this.wheels.setPosition(screenX + 51, this.baseY + 23 - cameraY);
    this.wheels.draw(graphics);
  }
  
  public final void update(long elapsed) {}
  
  public final void reset()
  {
    this.hit = 0;
  }
}
