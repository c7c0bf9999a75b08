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

  /** Waits until screen id is shown and its slide-in has ended. */
  public static void waitForScreen(final int id)
  {
    waitFor(new Check() { public boolean holds() {
      Displayable s = screen();
      return CatMain.midlet.currentMenu == id && (s instanceof ListMenu ? ((ListMenu)s).phase == 1 : !(s instanceof ActionScreen) || ((ActionScreen)s).phase == 1);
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
