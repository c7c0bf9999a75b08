/*
 * Plays rounds that start from the main menu, screen 3, and checks what each exit path leads to.
 * Records are blocked once for the whole class by raising every score and target to 99999. After
 * each test, the level is reset and the main menu is reached again from wherever the test stopped.
 * If a round is showing, the code waits until its mode is below 2 and presses the right soft key.
 * If that opened the in-game menu, screen 13, it chooses that menu's second row.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Rounds played from the main menu; each test goes back to the main menu. */
public class RoundTest
{
  @BeforeClass
  public static void start()
  {
    Phone.toMainMenu();
    // No round here reaches a record.
    CatMain.highScores = new int[] { 99999, 99999, 99999, 99999, 99999 };
    CatMain.levelTargets = new int[] { 99999, 99999, 99999, 99999, 99999 };
  }

  @After
  public void backToTheMainMenu()
  {
    CatMain.levelIndex = 0;
    if (Phone.screen() instanceof GameScene)
    {
      // The wipe ignores keys; in play a soft key opens the in-game menu, in the dialog Cancel
      // goes to the main menu.
      final GameScene game = (GameScene)Phone.screen();
      Phone.waitFor(new Phone.Check() { public boolean holds() { return game.mode < 2; } }, 5000);
      Phone.press(Phone.RIGHT_SOFT);
    }
    if (CatMain.midlet.currentMenu == 13)
    {
      Phone.waitForScreen(13);
      // DOWN then FIRE picks the in-game menu's second row, which leads back to screen 3.
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
    }
    Phone.waitForScreen(3);
  }

  @Test
  public void weaponChoiceStartsTheRoundWithTheChosenWeapon()
  {
    // At level 2 the weapon menu, screen 4, offers two choices. RIGHT moves to the second one,
    // labelled texts[27] and shown with icon frame 1.
    CatMain.levelIndex = 2;
    Phone.press(Phone.FIRE);
    Phone.waitForScreen(4);
    ListMenu menu = (ListMenu)Phone.screen();
    assertEquals(2, menu.captions.length);
    Phone.press(Phone.RIGHT);
    assertEquals(CatMain.midlet.texts[27], menu.labels[0]);
    assertEquals(1, menu.titleIcon.frame);
    Phone.paint();
    // A description of more rows than the menu's 20 slots fills them and stops.
    String rows = "Row";
    for (int i = 0; i < 20; i++) rows += "\u00acRow";
    assertEquals(19, new ListMenu(true, true).addItem(rows, 4, 0));
    Phone.press(Phone.FIRE);
    Phone.waitFor(new Phone.Check() { public boolean holds() { return Phone.screen() instanceof GameScene; } }, 5000);
    GameScene game = (GameScene)Phone.screen();
    assertEquals(1, game.level);
    // The chosen weapon sets the round to level 1 with a maximum charge of two charge steps.
    assertEquals(2 * GameScene.chargeStep, game.maxCharge);
  }

  @Test
  public void aRoundFliesTheHeadAndShowsScoreDistanceAndTotal() throws Exception
  {
    final GameScene game = Phone.startRound(0);
    Phone.playRound(game);
    assertEquals(1, game.state);
    // The distance is how far the head lands from x 10000 minus half the cat sprite's width, in
    // tens of pixels. For example, a cat 100 wide and a head at 9000 give (10000 - 50 - 9000) / 10
    // = 95.
    int distance = Math.abs((10000 - (game.catSprite.width >> 1) - FixedMath.toInt(game.head.posX)) / 10);
    assertTrue(distance > 10);
    // totalScore is private, so it is read by reflection. It is the round score plus ten points
    // per distance unit.
    java.lang.reflect.Field total = GameScene.class.getDeclaredField("totalScore");
    total.setAccessible(true);
    assertEquals(game.score + distance * 10, total.getInt(game));
    // -1 means the total earned no place in the high-score table.
    assertEquals(-1, game.resultIndex);
    Phone.paint();
    // OK plays again, Cancel goes to the main menu.
    Phone.press(Phone.LEFT_SOFT);
    // OK first moves the round to mode 3 with state 0. Play only resumes once mode returns to 0.
    assertEquals(3, game.mode);
    assertEquals(0, game.state);
    Phone.waitFor(new Phone.Check() { public boolean holds() { return game.mode == 0; } }, 5000);
    Phone.playRound(game);
  }

  @Test
  public void aRoundWithNoPressMissesTheCatAndAKeyStartsANewRound()
  {
    final GameScene game = Phone.startRound(0);
    // The size of the sound registry is noted so that the miss sound can be counted. The code
    // waits up to 20 s for the state to turn negative, then 2.3 s more before the registry is
    // checked.
    int sounds = SoundManager.players.size();
    Phone.waitFor(new Phone.Check() { public boolean holds() { return game.state < 0; } }, 20000);
    Phone.sleep(2300);
    Phone.paint();
    assertEquals(sounds + 1, SoundManager.players.size());
    Phone.press(Phone.FIRE);
    // FIRE sets mode 2 right away, and a new round follows in mode 0 with state 0.
    assertEquals(2, game.mode);
    Phone.waitFor(new Phone.Check() { public boolean holds() { return game.mode == 0 && game.state == 0; } }, 8000);
  }

  @Test
  public void theInGameMenuContinuesTheRoundOrLeavesIt()
  {
    final GameScene game = Phone.startRound(0);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitForScreen(13);
    // While the in-game menu is open the round drops its cat sprite, and resuming restores it.
    assertNull(game.catSprite);
    long time = game.time;
    Phone.press(Phone.FIRE);
    Phone.waitFor(new Phone.Check() { public boolean holds() { return Phone.screen() == game; } }, 5000);
    assertNotNull(game.catSprite);
    // Round time moves on by less than a second across the pause, so time spent in the menu is not
    // counted.
    assertTrue(game.time >= time && game.time < time + 1000);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitForScreen(13);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitForScreen(3);
    // Leaving for the main menu lets the round's images go.
    assertNull(GameScene.hydrantImage);
  }

  @Test
  public void pausingTheMidletDuringARoundComesBackAtTheInGameMenu() throws Exception
  {
    Phone.startRound(0);
    // Pausing through the emulator bridge brings up the in-game menu, and FIRE after restarting
    // resumes the round.
    MIDletBridge.getMIDletAccess(CatMain.midlet).pauseApp();
    Phone.waitForScreen(13);
    MIDletBridge.getMIDletAccess(CatMain.midlet).startApp();
    Phone.press(Phone.FIRE);
    Phone.waitFor(new Phone.Check() { public boolean holds() { return Phone.screen() instanceof GameScene; } }, 5000);
  }
}
