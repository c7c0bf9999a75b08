/*
 * Starts the midlet once and walks it in name order from the intro, through the main menu, to
 * exit. All three tests share the same running midlet, and each one begins on the screen the
 * previous one left.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
  @BeforeClass
  public static void start()
  {
    Phone.start();
  }

  @Test
  public void a_introPlaysItsFramesThenAPointerPressOpensTheMainMenu()
  {
    IntroScreen intro = (IntroScreen)Phone.screen();
    // By the time the test reads it, the frame index is already past the last intro frame.
    assertTrue(intro.frameIndex > intro.frames.length);
    Phone.paint();
    Phone.pointer(10, 10);
    Phone.waitForScreen(3);
  }

  @Test
  public void b_mainMenuWrapsAroundAndFireOpensTheChosenEntry()
  {
    ListMenu menu = (ListMenu)Phone.screen();
    // UP from the first row wraps to row 6, and DOWN from there wraps back to 0.
    Phone.press(Phone.UP);
    assertEquals(6, menu.selectedIndex);
    Phone.press(Phone.DOWN);
    assertEquals(0, menu.selectedIndex);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    // Row 3 opens screen 2, and the right soft key returns to the main menu.
    Phone.press(Phone.FIRE);
    Phone.waitForScreen(2);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitForScreen(3);
  }

  @Test
  public void c_exitEndsTheMidlet()
  {
    final CatMain midlet = CatMain.midlet;
    // UP then FIRE chooses the row that ends the midlet. The wait succeeds once the bridge reports
    // a different current MIDlet.
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.waitFor(new Phone.Check() { public boolean holds() { return MIDletBridge.getCurrentMIDlet() != midlet; } }, 5000);
  }
}
