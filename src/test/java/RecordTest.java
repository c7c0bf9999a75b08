/*
 * Plays a single round, started once, through the record outcomes: beating a high-score entry,
 * beating the current level's target, and beating both on the last level. Before each test every
 * high score and level target is reset to 99999, so a round counts as a record only where a test
 * lowers an entry. The tests run in name order and share the same `game`. Each one ends by waiting
 * for a fresh round, so the next test starts from a round in play.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rounds whose total beats a high score or a level's target. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordTest
{
  private static GameScene game;

  @BeforeClass
  public static void start()
  {
    Phone.toMainMenu();
    game = Phone.startRound(0);
  }

  @Before
  public void noRecords()
  {
    // The reset is needed because confirming a high score shifts entries down, and the tests lower
    // entries themselves.
    CatMain.highScores = new int[] { 99999, 99999, 99999, 99999, 99999 };
    CatMain.levelTargets = new int[] { 99999, 99999, 99999, 99999, 99999 };
  }

  private static void waitForNewRound()
  {
    // The screen being back on the shared round with mode 0 and state 0 is the sign used here that
    // a new round has started. The wait gives up after 8000 ms.
    Phone.waitFor(new Phone.Check() { public boolean holds() { return Phone.screen() == game && game.mode == 0 && game.state == 0; } }, 8000);
  }

  @Test
  public void a_aNewHighScoreTakesANameAndGoesBackToTheRound()
  {
    // With the table 99999, 99999, 1, 0, 0, any total above 1 ranks third, so resultIndex is 2.
    CatMain.highScores[2] = 1;
    CatMain.highScores[3] = 0;
    CatMain.highScores[4] = 0;
    Phone.playRound(game);
    assertEquals(2, game.resultIndex);
    // The table is not touched until a name is confirmed, so the last entry still holds 0.
    assertEquals(0, CatMain.highScores[4]);
    Phone.paint();
    Phone.press(Phone.FIRE);
    Phone.waitForScreen(18);
    // Up from A wraps to Z, down steps on; left and right move the cursor, fire confirms.
    Phone.press(Phone.UP);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    // The first letter wrapped from A to Z, the second stepped from A to B, and the third stayed
    // at A.
    assertEquals("ZBA", CatMain.highScoreNames[2]);
    // The new entry went in at index 2, and the old score of 1 moved down to index 3.
    assertEquals(1, CatMain.highScores[3]);
    Phone.paint();
    Phone.press(Phone.FIRE);
    waitForNewRound();
    assertFalse(game.newRecord);
  }

  @Test
  public void b_aLevelRecordUnlocksTheNextLevelWithItsObstacleAndTarget()
  {
    // A target of 1 makes any scoring round a level record. The next level's target is set to 2345
    // so the round message can be checked against it.
    CatMain.levelTargets[0] = 1;
    CatMain.levelTargets[1] = 2345;
    // At level 0 no obstacle has a typeId above 6.
    for (int i = 0; i < game.obstacles.length; i++) assertTrue(game.obstacles[i].typeId <= 6);
    Phone.playRound(game);
    assertTrue(game.newRecord);
    Phone.press(Phone.FIRE);
    Phone.waitForScreen(17);
    assertEquals(1, CatMain.levelIndex);
    assertEquals(1, ((ActionScreen)Phone.screen()).mode);
    Phone.paint();
    Phone.press(Phone.LEFT_SOFT);
    waitForNewRound();
    boolean hydrant = false;
    for (int i = 0; i < game.obstacles.length; i++) hydrant |= game.obstacles[i].typeId == 7;
    assertTrue(hydrant);
    // The last round message ends with the next level's target.
    assertTrue(game.messages[game.messages.length - 1].endsWith("2345"));
    // The record is cleared: a round below the next target is no record.
    Phone.playRound(game);
    assertFalse(game.newRecord);
    Phone.press(Phone.LEFT_SOFT);
    waitForNewRound();
  }

  @Test
  public void c_aHighScoreThatPassesTheLastLevelShowsBothScreensThenTheBestToBeat()
  {
    // Index 4 is the last of the five levels. A target of 1 and a lowest high score of 0 make this
    // round both a level record and a high score.
    CatMain.levelIndex = 4;
    CatMain.levelTargets[4] = 1;
    CatMain.highScores[4] = 0;
    Phone.playRound(game);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitForScreen(18);
    // Three FIREs accept the name's letters as they stand.
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitForScreen(17);
    Phone.paint();
    Phone.press(Phone.LEFT_SOFT);
    waitForNewRound();
    // The level index now equals the number of levels, and the round messages change to texts[41]
    // and the best entry's name and score.
    assertEquals(5, CatMain.levelIndex);
    assertEquals(CatMain.midlet.texts[41], game.messages[0]);
    assertEquals(CatMain.highScoreNames[0] + " " + CatMain.highScores[0], game.messages[1]);
  }
}
