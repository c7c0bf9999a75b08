import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds and shows the screens, carries each choice to the next screen and holds the
 * texts, the high scores and the settings.
 */
public final class CatMain extends MIDlet
{
  // Screen ids beside the menus' own (3 main, 4 weapon choice, 6 options, 13 in-game, 17 unlock,
  // 18 name entry).
  private static final int INTRO = 0;
  private static final int ROUND = 1;
  private static final int SCORES = 2;
  private static final int ITEMS = 5;
  private static final int WEAPONS = 7;
  private static final int HELP = 8;
  private static final int EXIT = -1;

  /** The screens that the main menu's rows open. */
  private static final int[] MAIN_MENU = { 4, WEAPONS, ITEMS, SCORES, 6, HELP, EXIT };

  public static CatMain midlet;

  public static char[] nameLetters = { 'A', 'A', 'A' };

  public static int[] highScores = { 6000, 4500, 3000, 2000, 1000 };

  public static String[] highScoreNames = { "TOM", "ANN", "BOB", "EVE", "SAM" };

  /** Levels passed. */
  public static int levelIndex = 0;

  /** The score to beat per level; passing level 0 to 4 unlocks kind 1 to 5. */
  public static int[] levelTargets = { 700, 900, 3000, 3500, 8000 };

  /** Blood particles in rounds. */
  public static boolean secretMode = false;

  public static boolean soundOn = true;

  /** The type of the game's sounds for SoundManager.load: 0 is WAV. */
  public static byte soundType = 0;

  public String[] texts = {
    "Press a key",
    "Play",
    "Weapons",
    "OK",
    "Again",
    "Items",
    "High scores",
    "Options",
    "The cat was missed. Press a key for a new round.",
    "Help",
    "Exit",
    "Sound",
    "Volume",
    "Easy",
    "Normal",
    "Hard",
    "Continue",
    "Main menu",
    "The car drives the dog towards the cat on the trash bin. Press fire while the gauge fills to "
      + "lock the charge, then press fire again while the needle swings to lock the angle. The cat "
      + "swings its weapon and the dog's head flies back down the street.\u00ac\u00acEvery "
      + "obstacle it hits scores points, and hits in a row multiply them. Each metre flown adds ten "
      + "points.\u00ac\u00acBeat a level's target to unlock new obstacles and weapons.\u00ac\u00ac"
      + "Keys: up and down scroll and move, left and right change, fire chooses, the soft keys "
      + "confirm and go back.",
    "Choose weapon",
    "Menu",
    "",
    "",
    "",
    "",
    "",
    "Shovel",
    "Racket",
    "Morning star",
    "New high score!",
    "",
    "",
    "unlocked",
    "",
    "",
    "",
    "Score",
    "Distance",
    "Total",
    "Combo",
    "Target:",
    "Beat the best:",
    "Missed!",
    "Menu",
    "Glass shards",
    "Tyre",
    "Dog dirt",
    "Trash bag",
    "Thorn bush",
    "Parked car",
    "Hydrant",
    "Snake",
    "Grandma",
    "Sharp glass throws the head back up.",
    "An old tyre bounces the head up again.",
    "Slows the head down and ends the combo.",
    "A soft bag that bounces the head up.",
    "Thorns halve the head's speed.",
    "The roof of a parked car.",
    "Shoots the head high into the air.",
    "Bites the head and throws it up.",
    "Hits the head back with her handbag.",
    "A light shovel for a short swing.",
    "A racket swings harder and further.",
    "The morning star swings hardest of all.",
    "",
    "points"
  };

  /** 0 easy, 1 normal, 2 hard. */
  public int difficulty = 1;

  public int currentMenu = -1;

  private BaseCanvas current;

  private GameScene game;

  public void startApp()
  {
    if (midlet == null)
    {
      midlet = this;
      new SoundManager();
      setScreen(INTRO);
    }
    else
    {
      refreshScreen();
    }
  }

  public void pauseApp()
  {
    if (currentMenu == ROUND)
    {
      synchronized (game)
      {
        game.goHome();
      }
    }
  }

  public void destroyApp(boolean unconditional)
  {
    SoundManager.stopAll();
    notifyDestroyed();
  }

  /** Builds screen id, shows it and makes it the screen that takes commands. */
  public void setScreen(int id)
  {
    // The shown screen stops at once, before its images and items are let go.
    if (current != null) current.hideNotify();
    if (current instanceof ListMenu) ((ListMenu)current).release();
    if (current instanceof ActionScreen) ((ActionScreen)current).release();
    if (id == 3 && game != null)
    {
      game.unloadFully = true;
      game.unload();
      game = null;
    }
    else if (id == 13)
    {
      game.unload();
    }
    currentMenu = id;
    ListMenu menu = null;
    ActionScreen screen = null;
    try
    {
      switch (id)
      {
        case EXIT:
          destroyApp(true);
          return;

        case INTRO:
          IntroScreen intro = new IntroScreen(new Image[] { Image.createImage("/intro1.png"), Image.createImage("/intro2.png"), Image.createImage("/intro3.png") }, 1000, 0xC6E6FF, texts[0]);
          intro.nextScreen = this;
          show(intro);
          return;

        case ROUND:
          game.ensureCatLoaded();
          game.showIntro();
          show(game);
          return;

        case 3:
          menu = new ListMenu(true, false);
          menu.caption = texts[20];
          menu.addItem(texts[1], 0, 0);
          menu.addItem(texts[2], 0, 0);
          menu.addItem(texts[5], 0, 0);
          menu.addItem(texts[6], 0, 0);
          menu.addItem(texts[7], 0, 0);
          menu.addItem(texts[9], 0, 0);
          menu.addItem(texts[10], 0, 0);
          break;

        case 4:
          menu = new ListMenu(true, true);
          menu.caption = texts[19];
          Image weapons = Image.createImage("/waffen.png");
          menu.titleIcon = new AnimatedSprite(weapons, weapons.getWidth(), weapons.getHeight() / 3);
          // The weapons unlock as in ActionScreen's weapon browser.
          int count = levelIndex < 2 ? 1 : levelIndex < 4 ? 2 : 3;
          menu.captions = new String[count];
          menu.descriptions = new String[count];
          for (int i = 0; i < count; i++)
          {
            menu.captions[i] = texts[26 + i];
            menu.descriptions[i] = texts[62 + i];
          }
          menu.addItem(menu.captions[0], 5, 0);
          menu.addItem(menu.descriptions[0], 4, 0);
          break;

        case 6:
          menu = new ListMenu(true, true);
          menu.caption = texts[7];
          menu.addItem(texts[11], 1, soundOn ? 1 : 0);
          menu.addItem(texts[12], 2, SoundManager.volume / 20);
          for (int i = 0; i < 3; i++) menu.addItem(texts[13 + i], 3, difficulty == i ? 1 : 0);
          break;

        case 13:
          menu = new ListMenu(true, true);
          menu.caption = texts[43];
          menu.addItem(texts[16], 0, 0);
          menu.addItem(texts[17], 0, 0);
          break;

        default:
          screen = new ActionScreen(true, true, true);
          screen.game = this;
          // The screen takes commands before it is shown.
          current = screen;
          TextWrapper.screen = screen;
          switch (id)
          {
            case SCORES:
              screen.setMessage(texts[6]);
              screen.selectItem(-1);
              break;
            case ITEMS:
              screen.showSelector();
              break;
            case WEAPONS:
              screen.loadWeapons();
              break;
            case HELP:
              screen.setMessage(texts[9]);
              screen.setLines(texts[18], Graphics.LEFT | Graphics.TOP);
              break;
            case 17:
              // Shows what passing the level unlocked, then opens the next level.
              screen.setKind(levelIndex + 1);
              levelIndex++;
              game.newRecord = false;
              break;
            case 18:
              screen.selectItem(game.resultIndex);
              break;
          }
          show(screen);
          return;
      }
    }
    catch (java.io.IOException e)
    {
    }
    menu.game = this;
    show(menu);
  }

  private void show(BaseCanvas screen)
  {
    current = screen;
    TextWrapper.screen = screen;
    Display.getDisplay(this).setCurrent(screen);
  }

  /** Paints the current screen again. */
  public void refreshScreen()
  {
    current.repaint();
  }

  /** The result dialog of a record round takes OK alone, which leads on to the record screens. */
  public void addRecordCommand()
  {
    TextWrapper.clear();
    TextWrapper.screen.addCommand(new Command(texts[3], Command.OK, 0));
  }

  /** A key from an ActionScreen or the intro; the final one leads to the next screen. */
  public void onScreenKey(int type, int keys, boolean done)
  {
    if (!done) return;
    switch (currentMenu)
    {
      case 18:
        if (game.newRecord)
        {
          game.needLoad = true;
          setScreen(17);
          return;
        }
        // After the name entry the round starts again, as after the unlock screen.
      case 17:
        TextWrapper.screen = game;
        game.reset();
        setScreen(ROUND);
        return;

      default:
        setScreen(3);
    }
  }

  /** A choice in a ListMenu; done is set at the end of the slide-out and for check and radio rows. */
  public void onMenuAction(int index, int value, boolean done)
  {
    ListMenu menu = (ListMenu)current;
    switch (currentMenu)
    {
      case 3:
        if (done) setScreen(MAIN_MENU[index]);
        break;

      case 4:
        if (!done)
          menu.titleIcon.setFrame(menu.values[0]);
        else if ((value & BaseCanvas.KEY_BACK) != 0)
          setScreen(3);
        else
        {
          game = new GameScene(menu.values[0]);
          setScreen(ROUND);
        }
        break;

      case 6:
        if (done && (value & BaseCanvas.KEY_BACK) != 0)
          setScreen(3);
        else if (index == 0)
          soundOn = value != 0;
        else if (index == 1)
          SoundManager.setVolume(value);
        else if (done && (value & BaseCanvas.KEY_OK) == 0)
          difficulty = index - 2;
        break;

      case 13:
        if (done) setScreen(index == 1 && (value & BaseCanvas.KEY_BACK) == 0 ? 3 : ROUND);
        break;
    }
  }
}
