import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The dog's head in flight: a position-based body whose velocity is the difference between its
 * position and its last position.
 */
public final class Body
{
  public long posX;
  public long posY;
  public long lastX;
  public long lastY;
  /** Spin, fixed point. */
  public long spin;
  public int radius;
  public int energy;
  public int score;
  public boolean stuck;
  public int combo;
  public int streak;
  public int distance;

  private Image image;

  public Body()
  {
    try
    {
      image = Image.createImage("/head.png");
    }
    catch (Exception e)
    {
    }
    radius = image == null ? 8 : image.getWidth() >> 1;
    reset();
  }

  public void reset()
  {
    place(0L, 0L, 0L, 0L);
    spin = 0;
    energy = 0;
    score = 0;
    stuck = false;
    combo = 0;
    streak = 0;
    distance = 0;
  }

  public void place(long x, long y, long lastX, long lastY)
  {
    posX = x;
    posY = y;
    this.lastX = lastX;
    this.lastY = lastY;
  }

  /** One step of elapsed ms (40 in play): damped velocity, gravity, and friction on the spin. */
  public void advance(long elapsed)
  {
    long velocityX = FixedMath.mul(posX - lastX, GameScene.damping);
    long velocityY = FixedMath.mul(posY - lastY, GameScene.damping);
    lastX = posX;
    lastY = posY;
    posX += velocityX;
    posY += velocityY + GameScene.gravity * elapsed / 40;
    spin = FixedMath.mul(spin, GameScene.friction);
  }

  public void draw(Graphics g, int cameraX, int cameraY)
  {
    if (image != null)
      BaseCanvas.drawImage(g, image, 0, 0, image.getWidth(), image.getHeight(), FixedMath.toInt(posX) - cameraX, FixedMath.toInt(posY) - cameraY, Graphics.HCENTER | Graphics.VCENTER);
  }
}
