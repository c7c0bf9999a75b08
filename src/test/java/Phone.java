import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CatMain the way the emulator does and plays it with the phone's keys.
 */
public final class Phone
{
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  /** A condition that a test waits for. */
  public interface Check
  {
    boolean holds();
  }

  private static boolean started;

  /** Starts the MIDlet once per test run and waits for the intro to end. */
  public static synchronized void start()
  {
    if (started) return;
    started = true;
    Headless.main(new String[] { "--appclassloader", "system", "CatMain" });
    waitFor(new Check() { public boolean holds() { return screen() instanceof IntroScreen && !((IntroScreen)screen()).introPlaying; } }, 15000);
  }

  /** Leaves the intro with a key and waits for the main menu. */
  public static void toMainMenu()
  {
    start();
    press('5');
    waitForScreen(3);
  }

  /** From the main menu: chooses the weapon rights presses to the right and starts a round. */
  public static GameScene startRound(int rights)
  {
    press(FIRE);
    waitForScreen(4);
    for (int i = 0; i < rights; i++) press(RIGHT);
    press(FIRE);
    waitFor(new Check() { public boolean holds() { return screen() instanceof GameScene && ((GameScene)screen()).mode == 0; } }, 10000);
    return (GameScene)screen();
  }

  /** Waits until the car reaches position, then presses fire. */
  public static void fireAt(final GameScene game, final int position)
  {
    waitFor(new Check() { public boolean holds() { return game.position >= position; } }, 20000);
    press(FIRE);
  }

  /** Plays the two presses of a round and waits for the result dialog. */
  public static void playRound(final GameScene game)
  {
    press(FIRE);
    fireAt(game, 9262);
    fireAt(game, GameScene.nearLimit + 30);
    waitFor(new Check() { public boolean holds() { return game.mode == 1; } }, 60000);
  }

  /** Paints the shown screen into an image of the screen's size. */
  public static javax.microedition.lcdui.Image paint()
  {
    javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(BaseCanvas.screenWidth, BaseCanvas.screenHeight);
    ((BaseCanvas)screen()).paint(image.getGraphics());
    return image;
  }

  public static Displayable screen()
  {
    return CatMain.midlet == null ? null : Display.getDisplay(CatMain.midlet).getCurrent();
  }

  private static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess(CatMain.midlet).getDisplayAccess();
  }

  /** Presses and releases a key, holding it for two frames. */
  public static void press(int keyCode)
  {
    display().keyPressed(keyCode);
    sleep(120);
    display().keyReleased(keyCode);
    sleep(120);
  }

  /** Holds a key down for ms milliseconds. */
  public static void hold(int keyCode, int ms)
  {
    display().keyPressed(keyCode);
    sleep(ms);
    display().keyReleased(keyCode);
    sleep(120);
  }

  public static void pointer(int x, int y)
  {
    display().pointerPressed(x, y);
    sleep(60);
    display().pointerReleased(x, y);
    sleep(120);
  }

  public static void waitFor(Check check, long ms)
  {
    long end = System.currentTimeMillis() + ms;
    while (!check.holds())
    {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
      sleep(20);
    }
  }

  /** Waits until menu or action screen id is shown and its slide-in has ended. */
  public static void waitForScreen(final int id)
  {
    waitFor(new Check() { public boolean holds() {
      Displayable s = screen();
      boolean list = id == 3 || id == 4 || id == 6 || id == 13;
      return CatMain.midlet.currentMenu == id && (list ? s instanceof ListMenu && ((ListMenu)s).phase == 1 : s instanceof ActionScreen && ((ActionScreen)s).phase == 1);
    } }, 10000);
  }

  public static void sleep(long ms)
  {
    try
    {
      Thread.sleep(ms);
    }
    catch (InterruptedException e)
    {
    }
  }
}
