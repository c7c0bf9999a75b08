/*
 * Obstacle that kicks the body toward smaller x and y whenever its centre lands in the box while
 * no earlier kick is still animating. It adds the bonus to the body's score and draws an overlay
 * piece whose source rectangle and offset follow the animation frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Mushroom
  extends Obstacle
{
  private int bonus = 3;
  
  private int baseY;
  
  private int frameLength = 100;
  
  private Image sprite;
  
  private Image overlay;
  
  // Each entry packs an overlay source rectangle as x, y, width and height bytes
  private int[] rects = { 1342180641, 989861153, 251663649, 3873, 603985697 };
  
  public int timer = 0;
  
  public int frame = 0;
  
  private int[] offsets = { 30, 17, 29, 14, 29, -7, 16, -5, 20, 17 };
  
  public Mushroom(int x, Image sprite, Image overlay)
  {
    this.overlay = overlay;
    this.sprite = sprite;
    this.x = x;
    this.baseY = (500 - sprite.getHeight() * 2 / 3);
    this.width = sprite.getWidth();
    this.height = sprite.getHeight();
    this.typeId = 9;
    this.points = typePoints[(this.typeId - 1)];
  }
  
  public final boolean collide(Body body)
  {
    int bodyX = FixedMath.toInt(body.posX);
    int bodyY = FixedMath.toInt(body.posY);
    if ((bodyX > this.x) && (bodyX < this.x + this.width) && (bodyY > this.baseY) && (this.timer <= 0))
    {
      GameScene.instance.spawnHits(3);
      long dx = body.posX - body.lastX;
      long dy = body.posY - body.lastY;
      if (dy > 0L) {
        dy = -dy;
      }
      if (dx > 0L)
      {
        dx = 0L;
        dy = 0L;
      }
      // Afterwards the velocity is dx minus push and dy minus push, with push doubled at
      // difficulty 1 and tripled at 2. At difficulty 0, dx -10000 and dy 50000 (made -50000), the
      // body leaves with -337680 and -377680.
      long push = 327680L;
      switch (CatMain.midlet.difficulty)
      {
      case 1: 
        push *= 2L;
        break;
      case 2: 
        push *= 3L;
      }
      body.lastX = (body.posX + push - dx);
      body.lastY = (body.posY + push - dy);
      this.timer = (this.frameLength * 4);
      body.score += this.bonus;
      return true;
    }
    return false;
  }
  
  public final void draw(Graphics graphics, int cameraX, int cameraY)
  {
    int screenX;
    if (((screenX = this.x - cameraX) < -this.width - 33) || (screenX > BaseCanvas.screenWidth)) {
      return;
    }
    BaseCanvas.drawImage(graphics, this.sprite, 0, 0, this.sprite.getWidth(), this.sprite.getHeight(), this.x - cameraX, this.baseY - cameraY, 0);
    int rect = this.rects[this.frame];
    BaseCanvas.drawImage(graphics, this.overlay, rect >>> 24, rect >> 16 & 0xFF, rect >> 8 & 0xFF, rect & 0xFF, this.x - cameraX + this.offsets[(this.frame * 2)], this.baseY - cameraY + this.offsets[(this.frame * 2 + 1)], 0);
  }
  
  public final void update(long elapsed)
  {
    this.timer = ((int)(this.timer - elapsed));
    // The 400 ms timer gives frames 4, 1, 2, 3 and 4 at 100 ms each, then 0; each frame picks one
    // entry of rects and one pair in offsets.
    this.frame = (this.timer <= 0 ? 0 : 4 - this.timer / this.frameLength % 4);
  }
  
  public final void reset()
  {
    this.timer = -1;
  }
}
