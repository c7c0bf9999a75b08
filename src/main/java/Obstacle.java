import javax.microedition.lcdui.Graphics;

/**
 * Something on the street that the flying body can hit. Types run 1 to 9; an obstacle's type is
 * also the level from which it appears.
 */
public abstract class Obstacle
{
  /** Points per type; below 0 ends a combo. */
  public static final int[] typePoints = { 10, 20, -20, 15, 25, 30, 50, 40, 100 };

  /** The same points as text, for the item browser. */
  public static final String[] labels = new String[typePoints.length];

  static
  {
    for (int i = 0; i < typePoints.length; i++) labels[i] = Integer.toString(typePoints[i]);
  }

  public int x;
  public int width;
  public int height;
  public int typeId;
  /** Points for a hit. */
  public int points;

  /** Handles a contact and returns true when it scores. */
  public abstract boolean collide(Body body);

  public abstract void draw(Graphics graphics, int cameraX, int cameraY);

  public abstract void update(long elapsed);

  public abstract void reset();
}
