/*
 * Obstacle that bounces the body hard and adds spin and bonus on each downward contact, then plays
 * a state animation. rects holds packed source rectangles in sprite: entry 0 sets the resting
 * size, entry 1 is the hit body, entries 4 to 7 are top pieces per state, and entry 2 is a piece
 * that rises while hits is above zero. collide starts the state sequence and update steps it every
 * 200 ms.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Plant
  extends Obstacle
{
  private Image sprite;
  
  // Each entry packs a source rectangle as x, y, width and height bytes
  public int[] rects;
  
  private int state = 0;
  
  private int nextState = 0;
  
  private long timer = Long.MAX_VALUE;
  
  public int hits = 0;
  
  private int baseY;
  
  private int bonus = 6;
  
  private int lift = 5;
  
  public Plant(int x, Image sprite, int[] rects)
  {
    this.sprite = sprite;
    this.rects = rects;
    this.width = (rects[0] >> 8 & 0xFF);
    this.height = (rects[0] & 0xFF);
    this.typeId = 7;
    this.x = x;
    this.baseY = (500 - (this.height >> 1));
    this.points = typePoints[(this.typeId - 1)];
  }
  
  public final boolean collide(Body body)
  {
    int bodyX = FixedMath.round(body.posX);
    int bodyY = FixedMath.round(body.posY);
    int radius = body.radius;
    long l;
    if ((bodyX > this.x - radius) && (bodyX < this.x + this.width + radius) && (bodyY > this.baseY - radius) && (bodyY < this.baseY + this.height + radius) && ((l = body.posY - body.lastY) > 0L))
    {
      GameScene.instance.spawnHits(4);
      // Upward speed becomes l plus 458752, so at least 917504; a horizontal speed under 262144 is
      // raised to that size with its sign kept, zero counting as positive.
      if (l < 458752L) {
        l = 458752L;
      }
      body.lastY = (body.posY + l + 458752L);
      if (Math.abs(l = body.posX - body.lastX) < 262144L)
      {
        long push = l < 0L ? -262144L : 262144L;
        body.lastX = (body.posX - push);
      }
      this.state = 1;
      this.nextState = 2;
      this.timer = 200L;
      body.spin += 100;
      this.hits += 1;
      body.score += this.bonus;
      return true;
    }
    return false;
  }
  
  public final void draw(Graphics graphics, int cameraX, int cameraY)
  {
    int screenX;
    // The cull margin on both sides is the low byte of rects[6], not the width.
    if ((screenX = this.x - cameraX) < -(this.rects[6] & 0xFF)) {
      return;
    }
    if (screenX > BaseCanvas.screenWidth + (this.rects[6] & 0xFF)) {
      return;
    }
    int j;
    switch (this.state)
    {
    case 0: 
      j = this.rects[0];
      BaseCanvas.drawImage(graphics, this.sprite, j >>> 24, j >> 16 & 0xFF, j >> 8 & 0xFF, j & 0xFF, this.x - cameraX, this.baseY - cameraY, 0);
      break;
    case 1: 
      j = this.rects[1];
      // The hit body's right and bottom edges line up with those of the resting sprite.
      BaseCanvas.drawImage(graphics, this.sprite, j >>> 24, j >> 16 & 0xFF, j >> 8 & 0xFF, j & 0xFF, this.x + this.width - (j >> 8 & 0xFF) - cameraX, this.baseY + this.height - (j & 0xFF) - cameraY, 0);
      break;
    case 2: 
      j = this.rects[1];
      BaseCanvas.drawImage(graphics, this.sprite, j >>> 24, j >> 16 & 0xFF, j >> 8 & 0xFF, j & 0xFF, this.x + this.width - (j >> 8 & 0xFF) - cameraX, this.baseY + this.height - (j & 0xFF) - cameraY, 0);
      j = this.rects[4];
      // The shift binds looser than the minus, so a piece w wide is centred over the base: w 40
      // and width 30 put it 5 pixels left of x. lift moves it 5 pixels down.
      BaseCanvas.drawImage(graphics, this.sprite, j >>> 24, j >> 16 & 0xFF, j >> 8 & 0xFF, j & 0xFF, this.x - ((j >> 8 & 0xFF) - this.width >> 1) - cameraX, this.baseY - (j & 0xFF) - cameraY + this.lift, 0);
      break;
    case 3: 
      j = this.rects[1];
      BaseCanvas.drawImage(graphics, this.sprite, j >>> 24, j >> 16 & 0xFF, j >> 8 & 0xFF, j & 0xFF, this.x + this.width - (j >> 8 & 0xFF) - cameraX, this.baseY + this.height - (j & 0xFF) - cameraY, 0);
      j = this.rects[5];
      BaseCanvas.drawImage(graphics, this.sprite, j >>> 24, j >> 16 & 0xFF, j >> 8 & 0xFF, j & 0xFF, this.x - ((j >> 8 & 0xFF) - this.width >> 1) - cameraX, this.baseY - (j & 0xFF) - cameraY + this.lift, 0);
      break;
    case 4: 
      j = this.rects[1];
      BaseCanvas.drawImage(graphics, this.sprite, j >>> 24, j >> 16 & 0xFF, j >> 8 & 0xFF, j & 0xFF, this.x + this.width - (j >> 8 & 0xFF) - cameraX, this.baseY + this.height - (j & 0xFF) - cameraY, 0);
      j = this.rects[6];
      BaseCanvas.drawImage(graphics, this.sprite, j >>> 24, j >> 16 & 0xFF, j >> 8 & 0xFF, j & 0xFF, this.x - ((j >> 8 & 0xFF) - this.width >> 1) - cameraX, this.baseY - (j & 0xFF) - cameraY + this.lift, 0);
      break;
    case 5: 
      j = this.rects[1];
      BaseCanvas.drawImage(graphics, this.sprite, j >>> 24, j >> 16 & 0xFF, j >> 8 & 0xFF, j & 0xFF, this.x + this.width - (j >> 8 & 0xFF) - cameraX, this.baseY + this.height - (j & 0xFF) - cameraY, 0);
      j = this.rects[7];
      BaseCanvas.drawImage(graphics, this.sprite, j >>> 24, j >> 16 & 0xFF, j >> 8 & 0xFF, j & 0xFF, this.x - ((j >> 8 & 0xFF) - this.width >> 1) - cameraX, this.baseY - (j & 0xFF) - cameraY + this.lift, 0);
    }
    if (this.hits > 0)
    {
      j = this.rects[2];
      BaseCanvas.drawImage(graphics, this.sprite, j >>> 24, j >> 16 & 0xFF, j >> 8 & 0xFF, j & 0xFF, this.x - cameraX, this.baseY - cameraY - this.hits, 0);
    }
  }
  
  public final void update(long elapsed)
  {
    // From a hit, states run 1, 2, 3 and 4, then alternate between 3 and 4, since nextState wraps
    // from 5 back to 3. The Long.MAX_VALUE timer keeps state 0 until the first hit.
    this.timer -= elapsed;
    if (this.timer < 0L)
    {
      this.state = this.nextState;
      this.timer = 200L;
      this.nextState += 1;
      if (this.nextState >= 5) {
        this.nextState = 3;
      }
    }
    if (this.hits > 0) {
      // hits grows by elapsed/5, so the rects[2] piece keeps rising about a pixel per 5 ms until
      // reset; updates shorter than 5 ms add nothing.
      this.hits = ((int)(this.hits + elapsed / 5L));
    }
  }
  
  public final void reset()
  {
    this.state = 0;
    this.nextState = 0;
    this.timer = Long.MAX_VALUE;
    this.hits = 0;
  }
}
