/*
 * Opens each screen reachable from the main menu, works its controls, and checks what changed.
 * `open` steps DOWN until the wanted row is selected, then presses FIRE and waits for the screen
 * id. After each test the level is reset and the right soft key leads back to the main menu.
 * `message` reads the ActionScreen's private message text by reflection, and any reflection
 * failure becomes an AssertionError so that the test fails.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The screens reached from the main menu, each left again with the right soft key. */
public class ScreensTest
{
  @BeforeClass
  public static void start()
  {
    Phone.toMainMenu();
  }

  @After
  public void back()
  {
    CatMain.levelIndex = 0;
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitForScreen(3);
  }

  /** Opens the main menu's row index and waits for its screen. */
  private static void open(int index, int id)
  {
    ListMenu menu = (ListMenu)Phone.screen();
    while (menu.selectedIndex != index) Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitForScreen(id);
  }

  @Test
  public void highScoreListDrawsFiveNamesAndScores()
  {
    open(3, 2);
    Image image = Phone.paint();
    // Each screen row is copied into this buffer and scanned from x 30 to 30 pixels from the right
    // edge.
    int[] row = new int[BaseCanvas.screenWidth];
    int dark = 0;
    for (int y = 0; y < BaseCanvas.screenHeight; y++)
    {
      image.getRGB(row, 0, row.length, 0, y, row.length, 1);
      // Text is drawn in black inside the list's white box.
      for (int x = 30; x < row.length - 30; x++) if ((row[x] & 0xFFFFFF) == BaseCanvas.TEXT_COLOR && (row[x - 1] & 0xFFFFFF) == 0xFFFFFF) dark++;
    }
    assertTrue(dark > 50);
    assertEquals(5, CatMain.highScoreNames.length);
  }

  @Test
  public void itemBrowserCyclesTheNineObstaclesAndHidesLockedOnes()
  {
    open(2, 5);
    Phone.press(Phone.RIGHT);
    assertEquals("Tyre", message());
    // Two LEFTs go back from Tyre to item 1 and then round to item 9.
    Phone.press(Phone.LEFT);
    Phone.press(Phone.LEFT);
    // Item 9 wraps in from item 1 and is locked at level 0.
    assertEquals("???", message());
    Phone.paint();
  }

  @Test
  public void weaponBrowserShowsUnlockedWeapons()
  {
    open(1, 7);
    Phone.press(Phone.RIGHT);
    // At level 0 the next weapon is still locked.
    assertEquals("???", message());
    CatMain.levelIndex = 2;
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    // At level 2, three more presses reach the weapon labelled texts[27].
    assertEquals(CatMain.midlet.texts[27], message());
    Phone.paint();
  }

  @Test
  public void optionsSetSoundVolumeAndDifficulty()
  {
    open(4, 6);
    // FIRE on the first row toggles sound, so two presses turn it off and back on.
    Phone.press(Phone.FIRE);
    assertFalse(CatMain.soundOn);
    Phone.press(Phone.FIRE);
    assertTrue(CatMain.soundOn);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.LEFT);
    // LEFT on the volume row lowers the volume to 80, and RIGHT raises it again.
    assertEquals(80, SoundManager.volume);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    // Three rows further down, FIRE chooses difficulty 2, and the row above chooses 1.
    Phone.press(Phone.FIRE);
    assertEquals(2, CatMain.midlet.difficulty);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals(1, CatMain.midlet.difficulty);
    // Added unchosen, the first radio button starts chosen.
    ListMenu list = new ListMenu(true, true);
    list.addItem(CatMain.midlet.texts[13], 3, 0);
    assertEquals(1, list.values[0]);
  }

  @Test
  public void helpScrollsWithHeldKeysAndStopsAtTheEnd()
  {
    open(5, 8);
    ActionScreen help = (ActionScreen)Phone.screen();
    // Holding DOWN for 1.3 s repeats the key and scrolls at least three lines.
    Phone.hold(Phone.DOWN, 1300);
    assertTrue(help.scrollIndex >= 3);
    // Pressing DOWN once per text line is enough to reach the end of the help text.
    for (int i = 0; i < help.textLines.length; i++) Phone.press(Phone.DOWN);
    int last = help.scrollIndex;
    assertTrue(last < help.textLines.length);
    Phone.press(Phone.DOWN);
    // The 200 ms pause lets any repeat settle before the check that scrolling stopped.
    Phone.sleep(200);
    assertEquals(last, help.scrollIndex);
    Phone.press(Phone.UP);
    assertEquals(last - 1, help.scrollIndex);
  }

  @Test
  public void keySequencesInTheOptionsToggleBloodAndUnlockEveryLevel()
  {
    open(4, 6);
    boolean blood = CatMain.secretMode;
    // Typing 4, 6, 7, 3 on the options screen flips the secret mode.
    Phone.press('4');
    Phone.press('6');
    Phone.press('7');
    Phone.press('3');
    assertEquals(!blood, CatMain.secretMode);
    // Typing 7, 1, 8, 3 sets the level index to the number of levels.
    Phone.press('7');
    Phone.press('1');
    Phone.press('8');
    Phone.press('3');
    assertEquals(CatMain.levelTargets.length, CatMain.levelIndex);
  }

  private static String message()
  {
    try
    {
      java.lang.reflect.Field field = ActionScreen.class.getDeclaredField("message");
      field.setAccessible(true);
      return (String)field.get(Phone.screen());
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }
}
