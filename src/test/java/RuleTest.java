/*
 * Checks the obstacles' collision rules, the Body step and the sound registry in 16.16 fixed
 * point, where ONE stands for one pixel. A body's speed is not stored: it is the gap between its
 * position and its last position, and `falling` sets that gap directly. Each obstacle check drops
 * a body at x 95 onto an obstacle placed at 90. The boolean from collide tells whether the hit
 * scored, and posY minus lastY shows the vertical speed after the bounce.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that rounds rest on: obstacles, the body's step and the sound registry. */
public class RuleTest
{
  private static final long ONE = 65536L;

  @BeforeClass
  public static void start()
  {
    // Obstacles spawn their hit particles through the running round.
    Phone.toMainMenu();
    Phone.startRound(0);
  }

  /** A body at x, y that falls 3 pixels and moves 2 pixels left per step. */
  private static Body falling(int x, int y)
  {
    Body body = new Body();
    // The last position lies 2 pixels right and 3 pixels up, so the implied speed per step is -2
    // in x and +3 in y.
    body.place(x * ONE, y * ONE, (x + 2) * ONE, (y - 3) * ONE);
    return body;
  }

  @Test
  public void unloadingSoundZeroLeavesTheRegistryAlone()
  {
    int size = SoundManager.players.size();
    // Unloading sound 0 returns 0 and removes no player.
    assertEquals(0, SoundManager.unload(0));
    assertEquals(size, SoundManager.players.size());
  }

  @Test
  public void aBodyStepKeepsItsVelocityAndFallsUnderGravity()
  {
    Body body = falling(100, 100);
    body.spin = ONE;
    body.advance(40);
    // One step moves the body by its damped speed, adds gravity to y, and stores the old position
    // as the last one. The spin decays below ONE.
    assertEquals(FixedMath.mul(-2 * ONE, GameScene.damping), body.posX - 100 * ONE);
    assertEquals(FixedMath.mul(3 * ONE, GameScene.damping) + GameScene.gravity, body.posY - 100 * ONE);
    assertEquals(100 * ONE, body.lastX);
    assertTrue(body.spin < ONE);
  }

  @Test
  public void springBouncesEveryFallButScoresOncePerCooldown()
  {
    Spring spring = new Spring(90, GameScene.shardsImage);
    Body body = falling(95, 500);
    assertTrue(spring.collide(body));
    // Reversed at two thirds: 3 pixels down become 2 up.
    assertEquals(-2 * ONE, body.posY - body.lastY);
    body = falling(95, 500);
    // A second fall inside the cooldown still bounces up 2 pixels but scores nothing.
    assertFalse(spring.collide(body));
    assertEquals(-2 * ONE, body.posY - body.lastY);
    // Advancing the spring by 2001 ms ends its cooldown, so the next hit scores again.
    spring.update(2001);
    assertTrue(spring.collide(falling(95, 500)));
  }

  @Test
  public void dogDirtCountsAgainstTheComboOnceUntilReset()
  {
    Crate dirt = new Crate(90, GameScene.shitSprite);
    // Negative points are what make a hit on dirt count against the combo.
    assertTrue(dirt.points < 0);
    assertTrue(dirt.collide(falling(95, 500)));
    assertFalse(dirt.collide(falling(95, 500)));
    dirt.reset();
    assertTrue(dirt.collide(falling(95, 500)));
  }

  @Test
  public void tyreThrowsTheBodyBackAtItsFullSpeed()
  {
    Tire tire = new Tire(90, GameScene.tireImage);
    Body body = falling(95, 500);
    assertTrue(tire.collide(body));
    // Unlike the spring's two thirds, the full 3 pixels of fall come back as 3 pixels up.
    assertEquals(-3 * ONE, body.posY - body.lastY);
    assertFalse(tire.collide(falling(95, 500)));
    // A body at x 200 misses the tyre, and collide returns false.
    assertFalse(tire.collide(falling(200, 500)));
  }

  @Test
  public void parkedCarScoresItsFirstHitAndIsDentedUntilReset()
  {
    Colors car = new Colors(90, GameScene.carObjImage, new AnimatedSprite(GameScene.carObjImage, 12, 12));
    Body body = falling(95, 500);
    assertTrue(car.collide(body));
    assertEquals(-2 * ONE, body.posY - body.lastY);
    assertFalse(car.collide(falling(95, 500)));
    Image image = Image.createImage(BaseCanvas.screenWidth, BaseCanvas.screenHeight);
    // The car is drawn after the hit, in its dented state.
    car.draw(image.getGraphics(), 0, 400);
    car.reset();
    assertTrue(car.collide(falling(95, 500)));
  }

  @Test
  public void grandmasPushGrowsWithTheDifficulty()
  {
    Mushroom grandma = new Mushroom(90, GameScene.omaImage, GameScene.omaArmImage);
    CatMain.midlet.difficulty = 0;
    Body easy = falling(95, 500);
    assertTrue(grandma.collide(easy));
    grandma.reset();
    CatMain.midlet.difficulty = 2;
    Body hard = falling(95, 500);
    assertTrue(grandma.collide(hard));
    // The difficulty goes back to 1 before the check so later tests see the default.
    CatMain.midlet.difficulty = 1;
    // The upward speed gained above the mirrored 3 pixels is three times as large at difficulty 2
    // as at difficulty 0.
    assertEquals(3 * (easy.lastY - easy.posY - 3 * ONE), hard.lastY - hard.posY - 3 * ONE);
  }
}
