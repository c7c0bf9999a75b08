import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A house beside the road; the image holds two variants side by side.
 */
public final class Roadside
{
  private int x;
  
  private Image image;
  
  private int variant;
  
  public Roadside(int x, Image image, int variant)
  {
    this.x = x;
    this.image = image;
    this.variant = variant;
  }
  
  /**
   * Draws the house at x - pos, wrapped into the cycle, standing at world y 470 shifted by top,
   * and cut at the road top lot like the trees in GameScene.paintTrees.
   */
  public void draw(Graphics g, int pos, int top, int cycle, int lot)
  {
    int w = image.getWidth() / 2;
    int hh = image.getHeight();
    int x = this.x - pos;
    if (x < -w) x += cycle;
    else if (x > BaseCanvas.screenWidth) x -= cycle;
    if (x >= BaseCanvas.screenWidth || x <= -w) return;
    int y = 470 - hh - top;
    int h = lot - y;
    if (h > hh) h = hh;
    if (h + y > BaseCanvas.screenHeight) h = BaseCanvas.screenHeight - y;
    if (h <= 0) return;
    BaseCanvas.drawImage(g, image, (variant - 1) * w, 0, w, h, x, y, 0);
  }
}
