/*
 * Runs one round of a side-scrolling catapult game on a MIDP canvas. A car carrying a dog drives
 * right toward a cat near world x 10000. The player locks a charge and then an angle, and the
 * dog's head flies as a physics body through obstacles for points. The constructor loads images
 * and obstacles, then calls setLevel and reset to build the start state. After that, update
 * advances the mode machine (intro scroll, play, result dialog, wipe) by the base canvas's delta,
 * paint draws from cameraX and cameraY, and handleKey changes mode, charge and jump fields. Flight
 * runs in fixed 40 ms steps through moveHits.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//-----------------------------------------------------------------------------
public final class GameScene extends BaseCanvas
//-----------------------------------------------------------------------------
{
  /**
   * Set by the constructor to the scene built most recently; nothing in this class clears it.
   */
  public static GameScene instance;

  /**
   * Drops only the cat sprite and any loaded sound. Other images are released only when
   * unloadFully is set, so that ensureCatLoaded can later rebuild just the cat.
   */
  public final void unload()
  {
    catSprite = null;
    if (soundId >= 0)
    {
      SoundManager.stopAll();
      SoundManager.unload(soundId);
      soundId = -1;
    }
    if (unloadFully)
    {
      // releaseImages also nulls the static images shared with obstacle classes, so obstacles
      // created from them lose their pictures too.
      releaseImages();
    }
    System.gc();
  }

  /**
   * setLevel returns early only when the level matches and catSprite is non-null, so passing the
   * current level here forces the cat sheet to reload after unload.
   */
  public final void ensureCatLoaded()
  {
    if (catSprite == null)
    {
      setLevel(level);
    }
  }
  
  /**
   * After this call nothing is left for painting, updating or reset to draw or fill, including the
   * particle arrays and the Random. These are only created again by constructing a new scene.
   */
  public final void releaseImages()
  {
    dogSprite = null;
    dogHeadImage = null;
    catSprite = null;
    trashSprite = null;
    gaugeImage = null;
    forceImage = null;
    carImage = null;
    wheelSprite = null;
    smokeSprite = null;
    smokeX = null;
    smokeAge = null;
    streetImage = null;
    treeImage = null;
    treeXs = null;
    roadsides = null;
    houseImage = null;
    smallCloudImage = null;
    bigCloudImage = null;
    smallCloudPos = null;
    bigCloudPos = null;
    obstacles = null;
    popupTexts = null;
    popupSubtexts = null;
    popups = null;
    hydrantImage = null;
    snakeSprite = null;
    shitSprite = null;
    carObjImage = null;
    omaImage = null;
    omaArmImage = null;
    tireImage = null;
    bushImage = null;
    shardsImage = null;
    hitX = null;
    hitY = null;
    prevHitX = null;
    prevHitY = null;
    hitLife = null;
    random = null;
    comboImage = null;
    messages = null;
  }
  
  //---------------------------------------------------------------------------
  public GameScene(int level)
  //---------------------------------------------------------------------------
  {
    super(true);
    frameInterval = 100;
    // Assigned before any loading, so code that reaches the scene through the static field during
    // construction sees this object.
    instance = this;
    this.level = level;

    try
    {
      streetImage = Image.createImage("/street.png");
      Image wheels = Image.createImage("/wheel.png");
      // Sprite sheets are cut by dividing their size. Wheel, smoke, snake and trash sheets hold
      // three frames across, the dog sheet three across and two down, and the shit sheet two
      // across.
      wheelSprite = new AnimatedSprite(wheels, wheels.getWidth() / 3, wheels.getHeight());
      carImage = Image.createImage("/car.png");
      Image smoke = Image.createImage("/smoke.png");
      smokeSprite = new AnimatedSprite(smoke, smoke.getWidth() / 3, smoke.getHeight());
      smokeX = new int[3];
      smokeAge = new int[3];
      Image dog = Image.createImage("/freu.png");
      dogSprite = new AnimatedSprite(dog, dog.getWidth() / 3, dog.getHeight() / 2);
      dogHeadImage = Image.createImage("/dognohead.png");
      Image snake = Image.createImage("/snake.png");
      snakeSprite = new AnimatedSprite(snake, snake.getWidth() / 3, snake.getHeight());
      treeImage = Image.createImage("/tree.png");
      hydrantImage = Image.createImage("/hydrant.png");
      Image shit = Image.createImage("/shit.png");
      shitSprite = new AnimatedSprite(shit, shit.getWidth() / 2, shit.getHeight());
      carObjImage = Image.createImage("/car_obj.png");
      omaImage = Image.createImage("/oma.png");
      omaArmImage = Image.createImage("/oma_arm.png");
      Image trash = Image.createImage("/muell.png");
      trashSprite = new AnimatedSprite(trash, trash.getWidth() / 3, trash.getHeight());
      tireImage = Image.createImage("/autoreifen.png");
      shardsImage = Image.createImage("/scherben.png");
      bushImage = Image.createImage("/dornbusch.png");
      houseImage = Image.createImage("/house.png");
      smallCloudImage = Image.createImage("/wolke-klein.png");
      bigCloudImage = Image.createImage("/wolke-gross.png");
      
      // Gauge, force bar and combo label are HUD images used only by paintHud.
      gaugeImage = Image.createImage("/gauge.png");
      forceImage = Image.createImage("/force.png");
      comboImage = Image.createImage("/combo.png");
    }
    catch (Exception e)
    {
    }

    // A single Body is reused for every round; reset calls head.reset rather than building a new
    // one.
    head = new Body();

    try
    {
      // Builds the obstacle array filtered by CatMain.levelIndex. reset relies on obstacles
      // already existing, so this must run before it.
      loadObstacles("/level.dat");
    }
    catch (Exception e)
    {
    }

    // Ten tree positions taken from the seeded Random. Because the seed is fixed, the same layout
    // appears in every new scene.
    treeXs = new int[10];
    // Tree x values 0..1499 match the 1500 cycle in paintTrees.
    for (int i = 0; i < treeXs.length; i++) treeXs[i] = Math.abs(random.nextInt()) % 1500;

    // Five popup slots. A packed value of 0 marks a free slot, so at most five score popups show
    // at once and checkObstacles drops any hit that finds no free slot.
    popupTexts = new String[5];
    popupSubtexts = new String[5];
    popups = new int[popupTexts.length];
    for (int i = popups.length; --i >= 0; ) popups[i] = 0;

    // farLimit is the car position whose right edge is at 9970, and nearLimit is 60 units earlier.
    // For a car 80 wide that gives 9890 and 9830, the window in which the angle can be locked.
    // Both are static, so each new scene overwrites them.
    farLimit = 9970 - carImage.getWidth();
    nearLimit = farLimit - 60;

    roadsides = new Roadside[10];
    for (int index = 0; index < roadsides.length; index++)
    {
      // Roadsides start every 300 units. Java's remainder keeps the sign, so random.nextInt() %
      // 100 shifts each one by -99..99. The last argument is 1 or 2. The 3000-unit span matches
      // the wrap cycle in paintRoadsides.
      roadsides[index] = new Roadside(index * 300 + random.nextInt() % 100, houseImage, (Math.abs(random.nextInt()) % 2) + 1);
    }

    smallCloudPos = new int[2];
    bigCloudPos = new int [2];
    // Each cloud position packs x (0..2*screenWidth-1) into the upper 16 bits and y
    // (0..screenHeight/3-1) into the lower 16. paintClouds unpacks them with >>> 16 and & 0xffff.
    for (int i = 0; i < smallCloudPos.length; i++)
    {
      int x, y;
      x = Math.abs(random.nextInt()) % (screenWidth * 2);
      y = Math.abs(random.nextInt()) % (screenHeight / 3);
      bigCloudPos[i] = (x << 16) | y;
      x = Math.abs(random.nextInt()) % (screenWidth * 2);
      y = Math.abs(random.nextInt()) % (screenHeight / 3);
      smallCloudPos[i] = (x << 16) | y;
    }

    // this.level already equals level but catSprite is still null, so setLevel loads the cat.
    // reset follows because it reads catSprite-independent state such as smoke arrays, obstacles
    // and hit slots, all created above.
    setLevel(level);
    reset();
  }

  //---------------------------------------------------------------------------
  public final void setLevel(int level)
  //---------------------------------------------------------------------------
  {
    // Skips reloading when the same level's cat is already present. A null catSprite forces a load
    // even for an unchanged level.
    if (this.level == level && catSprite != null) return;

    this.level = level;

    try
    {
      Image catImage = null;
      // The old sheet is released and collection requested before the new image is decoded, so
      // both sheets need not be held at once.
      catSprite = null;
      System.gc();

      switch (level)
      {
        case 0:
          catImage = Image.createImage("/cat_schaufel.png");
          // The maximum jump charge is 1, 2 or 3 times chargeStep. Other levels keep the
          // previous value.
          maxCharge = chargeStep;
          break;
        case 1:
          catImage = Image.createImage("/cat.png");
          maxCharge = chargeStep * 2;
          break;
        case 2:
          catImage = Image.createImage("/cat_stern.png");
          maxCharge = chargeStep * 3;
          break;
        default:
          catImage = Image.createImage("/cat_schaufel.png");
          break;
      }
      // The cat sheet is five frames across and two down, giving frames 0..9, the range
      // updateCatFrame produces.
      catSprite = new AnimatedSprite(catImage, catImage.getWidth() / 5, catImage.getHeight() / 2);
    }
    catch (Exception e)
    {
    }
    System.gc();
  }

  //---------------------------------------------------------------------------
  public final void reset()
  //---------------------------------------------------------------------------
  {
    // Zero time puts the car back at 8500 via updatePosition (8500 + time / 10). Zeroing stepClock
    // and nextStepAt restarts the fixed-step clock in moveHits.
    time = 0;
    nextStepAt = 0;
    stepClock = 0;
    position = 8500;

    for (int index = 0; index < smokeX.length; index++)
    {
      // Smoke ages are staggered at 0, 200 and 400, so the three puffs show different frames. Each
      // starts behind the car's left edge by age / 10; age 200 gives x = 8500 - smokeWidth - 20.
      smokeAge[index] = index * 200;
      smokeX[index] = position - smokeSprite.width - smokeAge[index] / 10;
    }

    wheelFrame = 0;

    // A jumpCharge or jumpStart of 0 means not yet locked. handleKey, paintHud and launch all test
    // for that zero.
    jumpCharge = 0;
    jumpStart = 0;
    jumpAngle = 0;
    // MAX_VALUE means no launch point has been chosen. updateCatFrame tests for it, and update
    // then waits until position passes 10000.
    jumpTriggerX = Integer.MAX_VALUE;
    state = 0;
    head.reset();

    for (int i = 0; i < popups.length; i++) popups[i] = 0;

    score = 0;
    displayScore = 0;
    
    mode = 3; // 3 = initial fade in 

    // Obstacles are reset before a possible reload. firstVisible is not reset here; the scan in
    // update moves it back from its current value.
    for (int index = obstacles.length; --index >= 0; ) obstacles[index].reset();
    visibleEnd = obstacles.length;

    // Puts the bottom of the view at world y 520, 20 below the ground line at 500.
    cameraY = 520 - screenHeight;

    resultIndex = -1;

    // needLoad is set when the dialog leads to the new-record screen. Reloading then applies the
    // current CatMain.levelIndex, which decides the highest obstacle type kept.
    if (needLoad)
    {
      try
      {
        loadObstacles("/level.dat");
      }
      catch (Exception e)
      {
      }
    }

    for (int index = hitY.length; --index >= 0; )
    {
      // Free particle slots are parked at twice the ground height, below the view. A life of -1
      // marks them free, since both spawn methods test for a negative life.
      hitY[index] = 2 * worldHeight;
      hitLife[index] = -1;
    }

    // The intro in mode 3 counts this down from 2000; paintWipe uses it to open the black window
    // around the dog.
    sceneTimer = 2000;
    totalScore = 0;
    multiplier = 0;
    showText = false;
    blinkTimer = 0; 
    flashing = false;

    TextWrapper.clear();
    
    if (soundId >= 0)
    {
      SoundManager.stopAll();
      SoundManager.unload(soundId);
      soundId = -1;
    }
    idleTime = 0;
    // While level targets remain, the intro text is text 40 followed by the current target,
    // wrapped to the screen width minus 10. Otherwise it shows text 41 and the top high-score name
    // and value.
    if (CatMain.levelIndex < CatMain.levelTargets.length)
      messages = TextWrapper.wrap(CatMain.midlet.texts[40] + " " + CatMain.levelTargets[CatMain.levelIndex], screenWidth - 10, false);
    else
    {
      messages = new String[2];
      messages[0] = CatMain.midlet.texts[41];
      messages[1] = CatMain.highScoreNames[0] + " " + CatMain.highScores[0];
    }
    showIntro = true;
  }

  //---------------------------------------------------------------------------
  public final void paint(Graphics g)
  //---------------------------------------------------------------------------
  {
    // In mode 2 only the closing wipe is painted and nothing of the scene is drawn.
    if (mode == 2)
    {
      paintWipe(g);
      return;
    }

    // draw sky and outdoor scene
    paintSky(g, 0, screenWidth);

    // draw car
    paintCar(g);

    // draw obstacles
    for (int index = visibleEnd; --index >= firstVisible; )
    {
      Obstacle o = obstacles[index];
      // Obstacles are drawn from visibleEnd - 1 down to firstVisible, the range kept by update and
      // checkObstacles.
      o.draw(g, cameraX, cameraY);
    }

    // draw flying body and hit particles
    if (state > 0)
    {
      // The body and particles exist on screen only after launch sets state to 1.
      head.draw(g, cameraX, cameraY);
      paintHits(g);
    }

    // draw cat and trash bag
    paintCatAndTrash(g);
    // Without the cat the game is shutting down, so the HUD, whose gauge is placed by the cat, is
    // not drawn.
    if (catSprite == null) return;

    // draw HUD
    paintHud(g);
    
    // The opening wipe is drawn last so its black bars cover the scene and HUD during the intro.
    if (mode == 3) paintWipe(g);
  }

  //---------------------------------------------------------------------------
  private void paintWipe(Graphics g)
  //---------------------------------------------------------------------------
  {
    // The window is centred on the dog's box, with the car placed as in update's early camera (car
    // centred on screen) and the dog at the car's top (500 - 40 in world y).
    int dogWidth = dogSprite.width;
    int dogHeight = dogSprite.height;
    int hdw = dogWidth >> 1;
    int hdh = dogHeight >> 1;
    int cx = ((screenWidth - carImage.getWidth()) >> 1) + dogOffsetX + hdw;
    int cy = 500 - cameraY - 40 + hdh;
    
    g.setColor(0);
    g.setClip(0, 0, screenWidth, screenHeight);

    int x1, y1, x2, y2;
    // In mode 2 sceneTimer runs up from 0, so the edges close in, then the window shrinks to black
    // by 1700. In mode 3 it runs down from 2000, so the same shapes play in reverse.
    if (sceneTimer < 1200)
    {
      // close in from the screen edges towards the dog
      int step = (int)(sceneTimer > 800 ? 800 : sceneTimer);

      int wdt;
      // Left bar width scales from 0 to the dog box's left edge as step goes 0..800. For a
      // 176-wide screen, 80-wide car and 30-wide dog, cx is 48 + 26 + 15 = 89, and at step 400 the
      // bar is (89 - 15) * 400 / 800 = 37 pixels.
      x1 = x2 = wdt = (cx - hdw) * step / 800;
      g.fillRect(0, 0, x1, screenHeight);
      wdt = (screenWidth - cx - hdw) * step / 800;
      x2 = screenWidth - wdt;
      g.fillRect(screenWidth - wdt, 0, screenWidth, screenHeight);

      int hgh;
      y1 = y2 = hgh = (cy - hdh) * step / 800;
      g.fillRect(0, 0, screenWidth, hgh);
      hgh = (screenHeight - cy - hdh) * step / 800;
      y2 = screenHeight - hgh;
      g.fillRect(0, screenHeight - hgh, screenWidth, screenHeight);
    }
    else
    {
      // shrink the window around the dog
      int step = (int)(sceneTimer - 1200);
      int wdt;
      // From sceneTimer 1200 the dog box narrows by hdw * step / 500 on each side, closing fully
      // when step reaches 500, at sceneTimer 1700.
      x1 = wdt = hdw * step / 500;
      x1 += cx - hdw;
      x2 = cx + hdw - wdt;
      g.fillRect(0, 0, cx - hdw + wdt, screenHeight);
      g.fillRect(cx + hdw - wdt, 0, screenWidth, screenHeight);
      int hgh = hdh * step / 500;
      y1 = cy - hdh + hgh;
      y2 = cy + hdh - hgh;

      g.fillRect(0, 0, screenWidth, cy - hdh + hgh);
      g.fillRect(0, cy + hdh - hgh, screenWidth, screenHeight);
    }

    // One black pixel at each inner corner rounds the corners of the window.
    g.fillRect(x1, y1, 1, 1);
    g.fillRect(x1, y2 - 1, 1, 1);
    g.fillRect(x2 - 1, y1, 1, 1);
    g.fillRect(x2 - 1, y2 - 1, 1, 1);
  }

  //---------------------------------------------------------------------------
  private void paintHits(Graphics g)
  //---------------------------------------------------------------------------
  {
    // Particles are drawn only in CatMain.secretMode.
    if (CatMain.secretMode)
    {
      g.setColor(0xff0000);
      for (int index = hitX.length; --index >= 0; )
      {
        int life = hitLife[index];
        if (life > 0)
        {
          // Red falls with life and the low byte rises slightly: life 25 gives red 255 and low
          // byte 18, life 10 gives red 191 and low byte 21. Addition binds tighter than the shift,
          // so the whole red sum is shifted.
          g.setColor(149 + 106 * life / 25 << 16 | 22 - 4 * life / 25);
          // Size is life / 4, so life 10 draws 2 pixels and lives below 4 draw nothing.
          int size = life / 4;
          if (size > 0)
          {
            g.fillRect(FixedMath.toInt(hitX[index]) - cameraX, FixedMath.toInt(hitY[index]) - cameraY, size, size);
          }
        }
      }
    }
  }
  
  //---------------------------------------------------------------------------
  private void paintCar(Graphics g)
  //---------------------------------------------------------------------------
  {
    // position is the car's left edge in world x; its top sits 40 above the ground line at 500.
    int x = position - cameraX;
    int y = 500 - cameraY - 40;

    // The body shifts up 1 pixel on every other 20-unit stretch of position, giving a bounce; the
    // wheels are not shifted.
    int bump = (position / 20) % 2;
    drawImage(g, carImage, 0, 0, carImage.getWidth(), carImage.getHeight(), x, y - bump, 0);

    wheelSprite.setFrame(wheelFrame);
    wheelSprite.setPosition(x + wheelOffsetX1, y + wheelOffsetY);
    wheelSprite.draw(g);
    wheelSprite.setPosition(x + wheelOffsetX2, y + wheelOffsetY);
    wheelSprite.draw(g);

    // After a miss the dog uses frames 3..5 (second row) and on the car frames 0..2. In flight
    // only the headless image is drawn, since the head is drawn by Body.
    switch (state)
    {
      case -1:
        dogSprite.setFrame(3 + wheelFrame);
        dogSprite.setPosition(x + dogOffsetX, y - dogOffsetY - bump);
        dogSprite.draw(g);
        break;

      case 0:
        dogSprite.setFrame(0 + wheelFrame);
        dogSprite.setPosition(x + dogOffsetX, y - dogOffsetY - bump);
        dogSprite.draw(g);
        break;

      case 1:
        drawImage(g, dogHeadImage, 0, 0, dogHeadImage.getWidth(), dogHeadImage.getHeight(), x + dogOffsetX, y - dogOffsetY - bump, 0);
        break;
    }

    for (int index = 0; index < smokeX.length; index++)
    {
      int smk = smokeAge[index];
      // Each puff rises age / 30 pixels and changes frame every 200 ms. Ages stay in 0..599 in
      // updatePosition, so frames stay 0..2.
      y = 500 - smokeSprite.height - smk / 30;
      smokeSprite.setFrame(smk / 200);
      smokeSprite.setPosition(smokeX[index] - cameraX, y - cameraY);
      smokeSprite.draw(g);
    }
  }

  //---------------------------------------------------------------------------
  private void paintCatAndTrash(Graphics g)
  //---------------------------------------------------------------------------
  {
    // Tries one reload of the cat. If that still leaves no sprite, the application is shut down
    // and nothing more is drawn.
    if (catSprite == null)
    {
      setLevel(level);
      if (catSprite == null)
      {
        try { CatMain.midlet.destroyApp(false); } catch (Exception e) {}
        return;
      }
    }
    
    // draw trash bin
    trashSprite.setFrame(1);
    // The trash sprite shares the cat's left x and is centred vertically on the ground line.
    trashSprite.setPosition(10000 - catSprite.width - cameraX, 500 - trashSprite.height / 2 - cameraY);
    trashSprite.draw(g);

    int catX = 10000 - catSprite.width - cameraX;
    int catY = 500 - catSprite.height - cameraY;
    catSprite.setFrame(catFrame);
    catSprite.setPosition(catX, catY);
    catSprite.draw(g);
  }
  
  //---------------------------------------------------------------------------
  private void paintSky(Graphics g, int left, int width)
  //---------------------------------------------------------------------------
  {
    // Taking screenHeight back out, roadTop equals 520 - roadHeight - cameraY, the street's top in
    // world terms shifted by the camera.
    int roadWidth = streetImage.getWidth();
    int roadHeight = streetImage.getHeight() + 20;
    int roadTop = screenHeight - roadHeight + (520 - screenHeight) - cameraY;

    // Skips the background while the camera is parked at the end and the player has not yet
    // jumped. showIntro forces a full redraw, and it is only cleared once the camera reaches its
    // parked x.
    if (cameraX == 10000 - screenWidth && !showIntro && jumpStart == 0 && state == 0 && position <= farLimit)
    {
      // background unchanged, only the street is redrawn
    }
    else
    {
      if (cameraX == 10000 - screenWidth)
        showIntro = false;
      
      // outdoor
      g.setClip(0, 0, screenWidth, screenHeight);

      // The house line moves at a quarter of the camera's vertical offset, a slower layer behind
      // the street. The sky gradient spans the 160 pixels above it, with solid colour filled
      // further up when there is room.
      int houseLine = screenHeight - roadHeight - 20 + (520 - screenHeight - cameraY) / 4 + 1;
      int skyTop = houseLine - 160;

      // blinkTimer is set to 800 by combos and lowered by delta in update. While it is above 400,
      // the sky colours toggle on each painted frame.
      if (blinkTimer > 400)
      {
        // toggle blinking
        flashing = !flashing;
      }
      else
      {
        flashing = false;
      }
      if (flashing)
      {
        // blinking
        if (160 < houseLine)
        {
          g.setColor(255, 0, 0);
          g.fillRect(left, 0, width, skyTop);
        }
 
        BaseCanvas.fillGradient(g, left, skyTop, width, 160, 0xff0000, 0xffba00, 40, 16);
      }
      else
      {
        // normal
        if (160 < houseLine)
        {
          g.setColor(0x8FBDE1);
          g.fillRect(left, 0, width, skyTop);
        }

        BaseCanvas.fillGradient(g, left, skyTop, width, 160, 0x8FBDE1, 0xC6E6FF, 40, 16);
      }

      // clouds
      paintClouds(g, roadHeight);

      // grass
      int roadOffset = (((-cameraX) >> 1) % 15);
      // Grass scrolls at half the camera speed in a 15-pixel pattern. The offset is moved into
      // -14..0 so the pattern starts left of the screen: cameraX 40 gives -5, cameraX -40 gives 5
      // and then -10.
      if (roadOffset > 0) roadOffset -= 15;
      
      int houseTop = screenHeight - roadHeight - 20 + (520 - screenHeight - cameraY) / 4;
      paintGrass(g, houseTop, roadOffset, roadTop - houseTop + 3);
      // paintTrees returns its vertical offset, which is passed on as the houses' top reference.
      int houseOffset = paintTrees(g, roadHeight, roadTop + 3);
      paintRoadsides(g, houseOffset, roadTop + 3);
    }
    
    // street
    int roadOffset = -cameraX % roadWidth;
    // The street scrolls at full camera speed. The offset is moved into -(tileWidth - 1)..0 so the
    // first tile covers the left edge.
    if (roadOffset > 0) roadOffset -= roadWidth;
    paintGround(g, roadTop, roadOffset);
  }

  //---------------------------------------------------------------------------
  private void paintRoadsides(Graphics g, int houseTop, int lot)
  //---------------------------------------------------------------------------
  {
    // Houses scroll at 5/6 of the camera speed, wrapped into 0..2999. cameraX 9000 gives 7500 %
    // 3000 = 1500.
    int pos = cameraX * 5 / 6 % (roadsides.length * 300);
    if (pos < 0) pos += (roadsides.length * 300);
    for (int index = 0; index < roadsides.length; index++)
    {
      Roadside side = roadsides[index];
      side.draw(g, pos, houseTop, roadsides.length * 300, lot);
    }
  }

  //---------------------------------------------------------------------------
  private int paintTrees(Graphics g, int roadFromBottom, int lot)
  //---------------------------------------------------------------------------
  {
    // top shifts by a quarter of the camera's vertical offset, like the house line. Trees scroll
    // at 2/3 of the camera speed on the same 1500 cycle as treeXs.
    int top = cameraY + (520 - screenHeight - cameraY) / 4;
    int pos = cameraX * 2 / 3 % 1500;
    if (pos < 0) pos += 1500;
    int y = 500 - roadFromBottom - treeImage.getHeight() * 1 / 2;
    int hh = treeImage.getWidth();
    int hh2 = treeImage.getHeight();
    y -= top;
    // The drawn height is cut so trees end at lot (just below the road top) and never below the
    // screen. If nothing remains, no tree is drawn.
    int h = lot - y; // lot->bottom
    if (h > hh2) h = hh2;
    if (h + y > screenHeight) h = screenHeight - y;
    if (h <= 0) return top;
    for (int index = 0; index < treeXs.length; index++)
    {
      int x = treeXs[index];
      x -= pos;
      // Wraps each tree into a single pass of the 1500 cycle so it appears once near the view.
      // Trees still outside after wrapping are skipped.
      if (x < -hh) x += 1500;
      else if (x > screenWidth) x -= 1500;
      if (x >= screenWidth || x <= -hh) continue;
      drawImage(g, treeImage, 0, 0, hh, h, x, y, 0);
    }
    return top;
  }

  //---------------------------------------------------------------------------
  private static void paintGrass(Graphics g, int y, int x, int h)
  //---------------------------------------------------------------------------
  {
    // Fills the grass band, then draws a stepped edge. Each 14-pixel repeat is a 2-pixel dash on
    // row y and a 13-pixel dash (x through x + 12) one row lower.
    int backColor = 0x36B52D;
    int foreColor = 0x228F1A;

    g.setClip(0, 0, screenWidth, screenHeight);

    g.setColor(backColor);
    g.fillRect(0, y + 1, screenWidth, h);

    int dy = 1;
    int dx = 2;
    int dx2 = 12;

    g.setColor(foreColor);

    while (x < screenWidth)
    {
      g.drawLine(x, y, x + dx - 1, y);
      x += dx;
      y += dy;
      g.drawLine(x, y, x + dx2, y);
      y--;
      x += dx2;
    }
  }

  //---------------------------------------------------------------------------
  private void paintGround(Graphics g, int roadTop, int offset)
  //---------------------------------------------------------------------------
  {
    int roadBottom = screenHeight;
    int roadHeight = roadBottom - roadTop;
    int tileHeight = streetImage.getHeight();
    int tileWidth = streetImage.getWidth();
    boolean incomplete = false;

    // When the area below roadTop is taller than one street tile, the rest down to the screen
    // bottom is filled grey.
    if (roadHeight > tileHeight) incomplete = true;

    for (int x = offset; x < screenWidth; x += tileWidth)
    {
      drawImage(g, streetImage, 0, 0, tileWidth, tileHeight, x, roadTop, 0);
    }

    g.setClip(0, 0, screenWidth, screenHeight);
    
    if (incomplete)
    {
      g.setColor(0xA4A7A4);
      g.fillRect(0, roadTop + tileHeight, screenWidth, roadBottom - roadTop - tileHeight);
    }
  }
  
  //---------------------------------------------------------------------------
  private void paintClouds(Graphics g, int roadFromBottom)
  //---------------------------------------------------------------------------
  {
    // Clouds scroll at a tenth of the camera speed on a cycle two screens wide.
    int xoff = (cameraX / 10) % (screenWidth * 2);
    if (xoff < 0) xoff += (screenWidth * 2);

    // Clouds move with a fifth of the camera's vertical offset. When the road top would sit above
    // a third of the screen, yoff grows by the difference, which moves the clouds up by that
    // amount.
    int yoff = -((520 - screenHeight - cameraY) / 5);
    
    int roadTop = screenHeight - roadFromBottom - 20;
    if (roadTop < screenHeight / 3)
      yoff += (screenHeight / 3 - roadTop);

    for (int index = 0; index < bigCloudPos.length; index++)
    {
      int pos = bigCloudPos[index];
      int x = (pos >>> 16) - xoff;
      // The packed y is the cloud's bottom; the image is drawn its height above it.
      int y = (pos & 0xffff) - yoff;
      // Wraps x so each cloud appears at most once across the two-screen cycle.
      if (x > screenWidth) x -= screenWidth * 2;
      if (x < - bigCloudImage.getWidth()) x += screenWidth * 2;
      if (x < screenWidth)
        drawImage(g, bigCloudImage, 0, 0, bigCloudImage.getWidth(), bigCloudImage.getHeight(), x, y - bigCloudImage.getHeight(), 0);
      pos = smallCloudPos[index];
      x = (pos >>> 16) - xoff;
      y = (pos & 0xffff) - yoff;
      if (x > screenWidth) x -= screenWidth * 2;
      if (x < - smallCloudImage.getWidth()) x += screenWidth * 2;
      if (x < screenWidth)
        drawImage(g, smallCloudImage, 0, 0, smallCloudImage.getWidth(), smallCloudImage.getHeight(), x, y - smallCloudImage.getHeight(), 0);
    }
  }

  //---------------------------------------------------------------------------
  private void paintHud(Graphics g)
  //---------------------------------------------------------------------------
  {
    // worstAngle is the lowest angle shown and also the sentinel for drawing no needle. The local
    // jumpAngle hides the field of the same name.
    final long worstAngle = -102946L;
    long jumpAngle = worstAngle;

    int fill = 0;

    if (state > 0)
    {
      if (mode != 1) // no popups when dialog is created
      {
        for (int index = popups.length; --index >= 0; )
        {
          int info = popups[index];
          if (info != 0)
          {
            // Popups unpack to world x in the upper 16 bits and y in the lower 16. A combo subtext
            // goes one line below.
            drawText(g, popupTexts[index], (info >> 16) - cameraX, (info & 0xffff) - cameraY, Graphics.HCENTER | Graphics.VCENTER);
            if (popupSubtexts[index] != null) drawText(g, popupSubtexts[index], (info >> 16) - cameraX, (info & 0xffff) + lineHeight - cameraY, Graphics.HCENTER | Graphics.VCENTER);
          }
        }
      }
    }
    else if (state < 0)
    {
      // missed
      if (showText)
      {
        // The missed message blinks through showText. It is heading text 42 plus the wrapped lines
        // of text 8, centred vertically as one block.
        String[] texts = TextWrapper.wrap(CatMain.midlet.texts[8], screenWidth - 10, false);
        int totalLines = texts.length + 1;
        int topTextY = (screenHeight - totalLines * lineHeight) >> 1;
        int textY = topTextY;

        drawText(g, CatMain.midlet.texts[42], screenWidth >> 1, textY, Graphics.HCENTER | Graphics.TOP);

        textY += lineHeight;
        for (int i = 0; i < texts.length; i++)
        {
          drawText(g, texts[i], screenWidth >> 1, textY, Graphics.HCENTER | Graphics.TOP);
          textY += lineHeight;
        }
      }
    }
    else if (state == 0 && time < 6500)
    {
      // Intro messages show until time reaches 6500, which a fire press in handleKey jumps to.
      drawLines(g, messages, 0, 0, 0, screenWidth, screenHeight, Graphics.HCENTER | Graphics.VCENTER, false);
    }
    
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0x3693AD);
    // A 13-pixel bar is drawn across the top every frame, whatever the mode.
    g.fillRect(1, 1, screenWidth - 1, 12);
    g.setColor(lineColor);
    g.drawLine(screenWidth - 1, 1, screenWidth - 1, 13);
    g.drawLine(0, 13, screenWidth, 13);
    g.drawLine(0, 0, screenWidth, 0);
    g.drawLine(0, 1, 0, 13);

    // The gauge shows from 9200, where charging opens, until the car reaches farLimit.
    if (position > 9200 && position < farLimit)
    {
      int gaugeWdt = gaugeImage.getHeight();
      int wdt = 12;
      int gaugeY = 500 - catSprite.height - cameraY - gaugeWdt - 10;
      int gaugeLot = 5;
      int x = screenWidth - gaugeLot - wdt - 1 - gaugeWdt / 2;
      // On screens up to 160 high the gauge moves to x 10 and is centred vertically. Up to 185
      // high it moves down 10 pixels.
      if (screenHeight <= 160)
      {
        gaugeY = (screenHeight - gaugeImage.getHeight()) / 2;
        x = 10;
      }
      else if (screenHeight <= 185)
      {
        gaugeY += 10;
      }

      int y = gaugeY;
      int h = gaugeWdt;

      // Difficulty 1 or 2 makes the bar 10 or 20 pixels taller, growing upward. fill is computed
      // from h, so the same charge fills more pixels.
      if (CatMain.midlet.difficulty == 1)
      {
        h += 10;
        y -= 10;
      }
      else if (CatMain.midlet.difficulty == 2)
      {
        h += 20;
        y -= 20;
      }
      
      // Before the charge is locked, the bar follows calcBlinkValue; after that it shows
      // jumpCharge. Either way, 0..maxCharge maps onto 0..h - 4 pixels. From 9700 an unlocked
      // charge shows empty.
      if (jumpCharge == 0)
      {
        if (position >= 9700)
          fill = 0;
        else
          fill = (int)((h - 4) * calcBlinkValue() / maxCharge);
      }
      else
      {
        // With h of 40 and a charge of half maxCharge, fill is 36 / 2 = 18 pixels.
        fill = (int)((h - 4) * jumpCharge / maxCharge);
      }

      // The needle starts 50 units before nearLimit. Before the jump it tracks calcJumpAngle;
      // afterwards it stays at the locked angle.
      if (position > nearLimit - 50)
      {
        jumpAngle = jumpStart == 0 ? calcJumpAngle() : this.jumpAngle;
        // Early positions give very low angles. At nearLimit - 50 with a 60-unit window, 154419 *
        // -50 / 60 - 51473 is about -180155, which clamps to worstAngle, so no needle shows yet.
        if (jumpAngle < worstAngle) jumpAngle = worstAngle;
      }
      
      drawImage(g, gaugeImage, 0, 0, gaugeImage.getWidth(), gaugeImage.getHeight(), x, gaugeY, 0);
      
      g.setClip(0, 0, screenWidth, screenHeight);

      g.setColor(0);
      g.fillRect(x + gaugeWdt / 2, y + 1, wdt, h - 2);
      g.drawLine(x + gaugeWdt / 2 + 1, y, x + gaugeWdt / 2 + wdt - 2, y);
      g.drawLine(x + gaugeWdt / 2 + 1, y + h - 1, x + gaugeWdt / 2 + wdt - 2, y + h - 1);
      
      // display jump angle needle
      if (jumpAngle != worstAngle)
      {
        // The needle is 28 pixels long, pivoting on a point taken from the gauge image's size and
        // pointing by cos and sin of the angle.
        g.drawLine(x + gaugeImage.getHeight() / 2, gaugeY + gaugeImage.getWidth() - 1,
          x + gaugeImage.getHeight() / 2 - 1 - FixedMath.toInt(FixedMath.cos(jumpAngle) * 28),
          gaugeY + gaugeImage.getWidth() - 1 - FixedMath.toInt(FixedMath.sin(jumpAngle) * 28));
      }

      g.setColor(0x178FB5);
      g.drawLine(x + gaugeWdt / 2 + 1, gaugeY + gaugeWdt - 2, x + gaugeWdt / 2 + wdt - 2, gaugeY + gaugeWdt - 2);
      if (fill > 0)
        g.drawLine(x + gaugeWdt / 2 + wdt - 2, gaugeY + gaugeWdt - 2 - fill, x + gaugeWdt / 2 + wdt - 2, gaugeY + gaugeWdt - 2);
      
      g.setColor(0x20C7FF);
      // The fill is a 9-pixel-wide bar growing up from the gauge's base. forceImage is laid over
      // it, cut to fill - 2 rows.
      g.fillRect(x + gaugeWdt / 2 + 1, gaugeY + gaugeWdt - fill - 2, 9, fill);
      int hgh = forceImage.getHeight();
      if (fill - 2 < hgh)
        hgh = fill - 2;
      if (hgh > 0)
      {
        drawImage(g, forceImage, 0, 0, forceImage.getWidth(), hgh, x + gaugeWdt / 2 + 2, gaugeY + gaugeWdt - 2 - fill + 1, 0);
      }
    }

    if (state > 0)
    {
      // display position
      int distance = Math.abs((10000 - (catSprite.width >> 1) - FixedMath.toInt(head.posX)) / 10);
      // Distance is the horizontal gap between the head and the cat's centre, in world units
      // divided by 10. A 40-wide cat and a head at 9000 give (10000 - 20 - 9000) / 10 = 98 m. abs
      // makes a head past the cat count positive too.
      drawText(g, distance + " m", 2, 2, 0);
      drawText(g, Integer.toString(displayScore), screenWidth - 2, 2, Graphics.RIGHT);
    }

    if (mode == 1)
    {
      // drawText with a null Graphics is used here only for the width it returns. The box is the
      // widest label plus the multiplier's width plus 30, and four lines tall.
      int wid1 = drawText(null, CatMain.midlet.texts[36], 0, 0, 0);
      int wid2 = drawText(null, CatMain.midlet.texts[37], 0, 0, 0);
      if (wid1 < wid2) wid1 = wid2;
      wid2 = drawText(null, CatMain.midlet.texts[38], 0, 0, 0);
      if (wid1 < wid2) wid1 = wid2;
      wid2 = drawText(null, "10x" + multiplier, 0, 0, 0);
      wid1 += wid2;
      wid1 += 20 + 10;
      int hgt = lineHeight * 4;
      int x = screenWidth - wid1 >> 1;
      int y = screenHeight - hgt >> 1;

      g.setClip(0, 0, screenWidth, screenHeight);
      ListMenu.paintFilledBox(g, x, y, wid1, hgt, true, 0xffffff, ListMenu.lineColor);
      ListMenu.paintFramedBox(g, x, y + hgt - lineHeight, wid1, lineHeight + 1, true, ListMenu.frameColorTop, ListMenu.frameColorBottom, 16, ListMenu.lineColor);
      
      drawText(g, CatMain.midlet.texts[36], x + 5, (screenHeight >> 1) - lineHeight, Graphics.LEFT | Graphics.VCENTER);
      drawText(g, "" + score, x + wid1 - 5, (screenHeight >> 1) - lineHeight, Graphics.RIGHT | Graphics.VCENTER);
      drawText(g, CatMain.midlet.texts[37], x + 5, screenHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
      drawText(g, "10x" + multiplier, x + wid1 - 5, (screenHeight >> 1), Graphics.RIGHT | Graphics.VCENTER);
      drawText(g, CatMain.midlet.texts[38], x + 5, y + hgt - lineHeight + 1, Graphics.LEFT | Graphics.TOP);
      drawText(g, "" + totalScore, x + wid1 - 5, y + hgt - lineHeight + 1, Graphics.RIGHT | Graphics.TOP);
      // A placing on the high-score table adds text 29 above the box.
      if (resultIndex >= 0)
        drawText(g, CatMain.midlet.texts[29], screenWidth >> 1, y - lineHeight, Graphics.HCENTER | Graphics.TOP);
      
      if (resultIndex < 0 && !newRecord)
        ListMenu.paintTitleBar(g);
    }

    // display combo label
    if (head.combo > 1 && mode == 0)
    {
      // The combo image is hidden on flashing frames, so it blinks with the red sky.
      if (!flashing) drawImage(g, comboImage, 0, 0, comboImage.getWidth(), comboImage.getHeight(), 0, 14, 0);
      drawText(g, CatMain.midlet.texts[39], 2, 16, 0);
      drawText(g, "x" + head.combo, 18, 25, Graphics.HCENTER | Graphics.TOP);
    }
    
    // small arrow in the bottom left corner
    if (mode != 1)
    {
      // Draws an outlined arrow, then fills it with four rows. Each row goes up one pixel and
      // widens by one on each side, from 7..7 to 4..10.
      int steps = 5;
      int left = 7;
      int y = screenHeight - 3;
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(lineColor);
      g.drawLine(7, y, 3, y - 5 + 1);
      g.drawLine(8, y - 1, 11, y - 5 + 1);
      g.drawLine(3, y - 5, 11, y - 5);
      g.setColor(0x3693AD);
      int right = 7;
      right--;
      left++;
      while (--steps > 0)
      {
        left--;
        y--;
        right++;
        g.drawLine(left, y, right, y);
      }
    }
  }

  //---------------------------------------------------------------------------
  public final void handleKey(int code, int repeat)
  //---------------------------------------------------------------------------
  {
    // Only modes 0 and 1 react to keys; keys in the wipe and intro are ignored.
    switch (mode)
    {
      default:
        return;
      case 0:
        // game running
        {
          if ((code & FIRE_PRESSED) != 0)
          {
            if (time < 6500) time = 6500; // skip intro messages

            // The first fire between 9200 and 9700 locks the charge at the triangle wave's current
            // value. It then sets time so position becomes nearLimit - 150 (nearLimit - 100 on
            // screens under 240 high). With nearLimit 9830 that is time 11800, position 9680.
            if (position > 9200 && position < 9700)
            {
              if (jumpCharge == 0)
              {
                jumpCharge = calcBlinkValue();
                time = 10 * (nearLimit - 8500) - (screenHeight >= 240 ? 1500 : 1000);
              }
            }
            else if (position > nearLimit && position < farLimit)
            {
              if (jumpStart == 0)
              {
                // Locking the angle also fixes the launch point. It goes linearly from 10000 -
                // catW - 30 - catW at nearLimit to 10000 - catW - 30 at farLimit; for a 40-wide
                // cat that is 9890 and 9930. jumpStart cannot be 0 here, because position above
                // nearLimit needs time above 0.
                jumpAngle = calcJumpAngle();
                jumpStart = time;
                jumpTriggerX = 10000 - catSprite.width - 30 + catSprite.width * (position - farLimit) / (farLimit - nearLimit);
              }
            }
            else if (state < 0)
            {
              if (idleTime > 1800)
              {
                mode = 2;
                sceneTimer = 0;
              }
            }
          }
          // After a miss, any key handled in mode 0 starts the closing wipe once 1800 ms have
          // passed.
          if (state < 0) // lost
          {
            if (idleTime > 1800)
            {
              mode = 2;
              sceneTimer = 0;
              return;
            }
          }

          // OK or back leaves to screen 13, the same screen goHome uses, but not after a miss.
          if ((code & (KEY_OK | KEY_BACK)) != 0 && state >= 0)
          {
            CatMain.midlet.setScreen(13);
          }
        }
        break;

      case 1:
        // game over dialog displayed
        {
          if ((code & (KEY_OK | FIRE_PRESSED)) != 0)
          {
            // Confirming the dialog goes to screen 18 when the score placed on the table, or to
            // screen 17 on a new level record (scheduling an obstacle reload for the next reset).
            // Otherwise a new round starts at once.
            if (resultIndex >= 0)
            {
              CatMain.midlet.setScreen(18);
              CatMain.midlet.refreshScreen();
              return;
            }
            else if (newRecord)
            {
              CatMain.midlet.setScreen(17);
              needLoad = true;
              CatMain.midlet.refreshScreen();
              return;
            }
            reset();
            return;
          }
          if ((code & KEY_BACK) != 0)
          {
            CatMain.midlet.setScreen(3);
          }
        }
        break;
    }
  }

  //---------------------------------------------------------------------------
  private int updateRanking()
  //---------------------------------------------------------------------------
  {
    // The multiplier is the same distance the HUD shows. totalScore is ten times that plus score:
    // 98 m and a score of 150 give 1130.
    multiplier = Math.abs((10000 - (catSprite.width >> 1) - FixedMath.toInt(head.posX)) / 10);

    totalScore = multiplier * 10 + score;
    int[] hsc = CatMain.highScores;
    String[] hnm = CatMain.highScoreNames;
    for (int i = 0; i < hsc.length; i++)
    {
      // Inserts at the first entry the total beats and shifts lower scores and their names down
      // one, dropping the last. The inner loop leaves i at the table length, so only one insertion
      // happens. resultIndex stays -1 when nothing is beaten.
      if (totalScore > hsc[i])
      {
        resultIndex = i;
        int oldScore = hsc[i];
        String oldPlayer = hnm[i];
        hsc[i++] = totalScore;
        while (i < hsc.length)
        {
          int tempScore = hsc[i];
          String tempPlayer = hnm[i];
          hsc[i] = oldScore;
          hnm[i++] = oldPlayer;
          oldScore = tempScore;
          oldPlayer = tempPlayer;
        }
      }
    }

    // newRecord is set when the total beats the current level target; nothing here clears it.
    if (CatMain.levelIndex < CatMain.levelTargets.length && totalScore > CatMain.levelTargets[CatMain.levelIndex])
        newRecord = true;

    return resultIndex;
  }

  //---------------------------------------------------------------------------
  private long calcBlinkValue()
  //---------------------------------------------------------------------------
  {
    // Only called while position is above 9200 (handleKey and paintHud check this first), so diff
    // is positive.
    int diff = position - 9200;
    int divider2 = 62;
    // Triangle wave with a period of 124 units: 0 at 9200, maxCharge at 9262, back to 0 at 9324. A
    // diff of 93 gives maxCharge - maxCharge * 31 / 62, half the maximum.
    if (diff / divider2 % 2 == 0)
      return maxCharge * (diff % divider2) / divider2;
    else
      return maxCharge - maxCharge * (diff % divider2) / divider2;
  }

  //---------------------------------------------------------------------------
  private long calcJumpAngle()
  //---------------------------------------------------------------------------
  {
    // Linear in position across the angle window: nearLimit gives -51473 raw, and farLimit gives
    // 154419 - 51473 = 102946 raw. Positions before nearLimit give lower values, which paintHud
    // clamps.
    return 154419L * (position - nearLimit) / (farLimit - nearLimit) - 51473L;
  }

  //---------------------------------------------------------------------------
  private void updatePosition()
  //---------------------------------------------------------------------------
  {
    // The car moves 1 unit per 10 ms of play time, so time 6500 puts it at 9150. Wheel frames
    // cycle 0..2 every 200 ms.
    position = 8500 + (int)(time / 10);
    wheelFrame = (int)(time / 200) % 3;

    for (int index = 0; index < smokeX.length; index++)
    {
      smokeAge[index] += delta;
      // A puff older than 600 ms wraps its age and restarts at the car's rear, keeping ages in
      // 0..599.
      if (smokeAge[index] >= 600)
      {
        smokeAge[index] -= 600;
        smokeX[index] = position - smokeSprite.width;
      }
    }
  }

  //---------------------------------------------------------------------------
  private void updateCatFrame()
  //---------------------------------------------------------------------------
  {
    // On the car the cat idles through frames 0..2, and after a miss without a jump it alternates
    // 8 and 9. After a jump it plays 3..7 over 1000 ms from jumpStart, so 650 ms in gives frame 6,
    // then it holds 7, or alternates 8 and 9 if missed.
    if (jumpTriggerX == Integer.MAX_VALUE)
    {
      // no jump yet
      if (state == 0)
        catFrame = (int)(time / 200) % 3;
      else
        catFrame = 8 + (int)(time / 200) % 2;
    }
    else
    {
      catFrame = 3 + (int)(time - jumpStart) / 200;
      if (catFrame > 7)
      {
        // jump animation finished
        if (state < 0)
          catFrame = 8 + (int)(time / 200) % 2;
        else
          catFrame = 7;
      }
    }
  }

  //---------------------------------------------------------------------------
  private void decayPopups()
  //---------------------------------------------------------------------------
  {
    for (int index = popups.length; --index >= 0; )
    {
      int info = popups[index];
      if (info != 0)
      {
        // Subtracting from the packed value lowers only its y part, so a popup rises 1 unit per 10
        // ms; a delta of 100 lifts it 10. It is freed once it passes 500 - screenHeight.
        info -= delta / 10;
        int y = info & 0xffff;
        y -= 500 - screenHeight;
        if (y < 0) info = 0;
        popups[index] = info;
      }
    }
  }

  //---------------------------------------------------------------------------
  public final void update()
  //---------------------------------------------------------------------------
  {
    if (mode == 2) // wipe
    {
      // Checked before the increment. reset switches to mode 3 with sceneTimer 2000, so the intro
      // starts the frame after the wipe passes 2000.
      if (sceneTimer > 2000)
      {
        reset();
      }
      sceneTimer += delta;
      return;
    }
    
    boolean foundLeft = false;
    // Keeps firstVisible at the last obstacle whose x lies more than one screen left of the
    // camera, walking forward or back from its current value. This assumes obstacles are ordered
    // by increasing x.
    if (obstacles[firstVisible].x < cameraX - screenWidth)
    {
      while (!foundLeft && firstVisible < obstacles.length - 1)
      {
        if (obstacles[++firstVisible].x > cameraX - screenWidth)
        {
          firstVisible--;
          foundLeft = true;
        }
      }
    }
    else
    {
      while (!foundLeft && firstVisible > 0)
      {
        if (obstacles[--firstVisible].x < cameraX - screenWidth)
          foundLeft = true;
      }
    }

    if (mode == 3) // intro scroll
    {
      if (sceneTimer >= 0)
      {
        // During the intro the camera centres on the dog while sceneTimer counts down. Once it
        // drops below 0, play starts in the same frame.
        cameraX = position + dogOffsetX + dogSprite.width / 2 - screenWidth / 2;
        sceneTimer -= delta;
        return;
      }
      sceneTimer = 0;
      mode = 0;
    }
    
    switch (mode)
    {
      case 0: // game running
        // Time advances only in mode 0, so the car stands still during the dialog, wipe and intro.
        time += delta;

        blinkTimer -= delta;

        updatePosition();
        updateCatFrame();
        decayPopups();

        // Every obstacle is updated, not just the visible range.
        for (int index = obstacles.length; --index >= 0; ) obstacles[index].update(delta);
        
        if (state == 0)
        {
          // check if auto-jump is needed
          if (time < 6500)
          {
            // The camera follows the car (kept centred) until 6500 ms, position 9150, then parks
            // at the world's right end.
            cameraX = position - (screenWidth - carImage.getWidth()) / 2;
          }
          else
          {
            cameraX = 10000 - screenWidth;
          }
          cameraY = 520 - screenHeight;
          // Launch happens once position passes jumpTriggerX. With no trigger (MAX_VALUE) it waits
          // until position exceeds 10000, and launch() then marks the cat missed because jumpStart
          // is still 0.
          if (state != 0 || position <= jumpTriggerX && position <= 10000) return;
          launch();
        }
        else if (state > 0)
        {
          // advance physics and particles
          moveHits();

          // head is flying in the air
          int dx = FixedMath.toInt(head.posX);
          int dy = FixedMath.toInt(head.posY);
          if (dx != cameraX)
          {
            // The camera leads the head by its last step's x motion, scaled by screenWidth / 150.
            // It is then clamped so the head stays at least 20 pixels inside the left and right
            // edges.
            cameraX = dx - (screenWidth >> 1) + FixedMath.round((head.posX - head.lastX) * screenWidth / 150);
            if (cameraX > dx - 20) cameraX = dx - 20;
            else if (cameraX + screenWidth < dx + 20) cameraX = dx + 20 - screenWidth;
          }
          if (dy != cameraY)
          {
            // Vertical lead uses the opposite step sign and screenHeight / 100. The camera never
            // shows below world y 520 and otherwise keeps the head 20 pixels inside.
            cameraY = dy - (screenHeight >> 1) + FixedMath.round((head.lastY - head.posY) * screenHeight / 100);
            if (cameraY > 520 - screenHeight) cameraY = 520 - screenHeight;
            else if (cameraY > dy - 20) cameraY = dy - 20;
            else if (cameraY + screenHeight < dy + 20) cameraY = dy + 20 - screenHeight;
          }
          
          // lastMoveTime tracks the last step faster than the threshold. After 1200 ms without
          // such a step the round ends and the result dialog opens.
          if (FixedMath.length(head.posX - head.lastX, head.posY - head.lastY) > 98304L)
          {
            lastMoveTime = currentTime;
          }
          else if (lastMoveTime + 1200 < currentTime)
          {
            mode = 1;
            displayScore = score;
            blinkTimer = 0;
            flashing = false;

            // updateRanking returns -1 when there is no new high score. Only then does the dialog
            // get OK and Cancel commands; otherwise addRecordCommand is called.
            if (updateRanking() < 0 && !newRecord)
            {
              // reset text to DIALOG_TYPE
              TextWrapper.clear();
              TextWrapper.screen.addCommand(new Command(CatMain.midlet.texts[4], Command.OK, 0));
              TextWrapper.screen.addCommand(new Command(CatMain.midlet.texts[43], Command.CANCEL, 0));
            }
            else
              CatMain.midlet.addRecordCommand();
          }

          if (score < 0) score = 0;
          // displayScore moves toward score by at least 10, or a thirtieth of the gap, per frame,
          // without overshooting. A gap of 600 moves 20, and a gap of 7 moves all 7.
          int change = score - displayScore;
          int limiter = change / scoreDivisor;
          if (limiter < 10) limiter = 10;
          if (change > 0)
            displayScore += limiter < change ? limiter : change;
          else if (change < 0)
            displayScore += -limiter > change ? -limiter : change;
          
          return;
        }
        else  // missed the cat
        {
          // With sound on, the first missed frame loads and plays the sound and restarts idleTime
          // at 0. The pans below therefore time from that point.
          idleTime += delta;
          if (CatMain.soundOn && soundId < 0)
          {
            soundId = SoundManager.load("/missed", CatMain.soundType);
            SoundManager.play(soundId, 1);
            idleTime = 0;
          }
          if (idleTime < 700)
          {
            // animate camera jump
            cameraX = (int)(((10000 - screenWidth) * (700 - idleTime) + (10000 - catSprite.width / 2 - screenWidth / 2) * idleTime) / 700);
          }
          else if (idleTime < 1000)
          {
            cameraX = 10000 - catSprite.width / 2 - screenWidth / 2;
          }
          else if (idleTime < 1800)
          {
            cameraX = (int)(((10000 - catSprite.width / 2 - screenWidth / 2) * (800 - (idleTime - 1000)) + (position + dogOffsetX + dogSprite.width / 2 - screenWidth / 2) * (idleTime - 1000)) / 800);
          }
          else
          {
            cameraX = position + dogOffsetX + dogSprite.width / 2 - screenWidth / 2;
          }
          if (idleTime > 1800)
          {
            // After 1800 ms the missed text blinks, on and off every 500 ms.
            showText = (idleTime / 500) % 2 == 0;
          }
        }
        break;
    }
  }

  //---------------------------------------------------------------------------
  private void moveHits()
  //---------------------------------------------------------------------------
  {
    // Runs as many fixed 40 ms steps as the accumulated time needs. From a zeroed clock, a delta
    // of 100 runs steps at 0, 40 and 80, leaving nextStepAt at 120. Within a step the body moves
    // first, then obstacles and ground are tested, then particles age.
    stepClock += delta;
    while (stepClock > nextStepAt)
    {
      head.advance(40);

      checkObstacles();

      nextStepAt += 40;

      advanceHits();
    }
  }

  //---------------------------------------------------------------------------
  public final void spawnHits(int count)
  //---------------------------------------------------------------------------
  {
    // Spawns up to two particles per count unit into free slots, and only when the body's last
    // step was longer than the raw threshold. A count of 0 or less spawns nothing.
    int currentCount = count * 2;
    long p1 = head.posX;
    long p2 = head.posY;

    if (Math.abs(p1 - head.lastX) + Math.abs(p2 - head.lastY) > 131072L)
    {
      for (int i = 0; i < hitY.length && currentCount > 0; i++)
      {
        if (hitLife[i] < 0)
        {
          hitX[i] = p1;
          hitY[i] = p2;
          long angle = Math.abs(random.nextLong()) % 205892L;
          // Particles use position-based motion. The velocity is set by placing the previous point
          // back along a random angle, 2..5 units (integer halves of 4..11) away.
          prevHitX[i] = p1 - FixedMath.cos(angle) * (4 + Math.abs(random.nextInt()) % 8) / 2;
          prevHitY[i] = p2 + FixedMath.sin(angle) * (4 + Math.abs(random.nextInt()) % 8) / 2;

          // Life is 10..24 steps, matching the colour and size range in paintHits.
          hitLife[i] = 10 + Math.abs(random.nextInt()) % 15;
          currentCount--;
        }
      }
    }
  }

  //---------------------------------------------------------------------------
  private void spawnHit()
  //---------------------------------------------------------------------------
  {
    long p1 = head.posX;
    long p2 = head.posY;
    
    // Fills every free slot, with angles drawn from 102946 up to twice that raw. Speeds come from
    // integer halves of 8..23, about double those of spawnHits.
    for (int i = 0; i < hitY.length; i++)
    {
      if (hitLife[i] < 0)
      {
        hitX[i] = p1;
        hitY[i] = p2;
        long angle = Math.abs(random.nextLong()) % 102946L + 102946L;
        prevHitX[i] = p1 - FixedMath.cos(angle) * (8 + Math.abs(random.nextInt()) % 16) / 2;
        prevHitY[i] = p2 + FixedMath.sin(angle) * (8 + Math.abs(random.nextInt()) % 16) / 2;

        hitLife[i] = 10 + Math.abs(random.nextInt()) % 15;
      }
    }
  }

  //---------------------------------------------------------------------------
  private void advanceHits()
  //---------------------------------------------------------------------------
  {
    for (int index = 0; index < hitY.length; index++)
    {
      long currentX = hitX[index];
      long currentY = hitY[index];
      // Next point is current plus last motion, with gravity added to y. y is held at the ground,
      // and life drops even for free slots, which only makes them more negative.
      long nextX = currentX + (currentX - prevHitX[index]);
      long nextY = currentY + (currentY - prevHitY[index]) + gravity;
      if (nextY > worldHeight)
      {
        nextY = worldHeight;
      }
      prevHitX[index] = currentX;
      prevHitY[index] = currentY;
      hitX[index] = nextX;
      hitY[index] = nextY;
      hitLife[index]--;
    }
  }
  
  //---------------------------------------------------------------------------
  private void checkObstacles()
  //---------------------------------------------------------------------------
  {
    for (int index = firstVisible; index < obstacles.length; index++)
    {
      Obstacle obst = obstacles[index];
      // The first obstacle more than two screens right of the camera ends the scan and becomes
      // visibleEnd for painting.
      if (obst.x > cameraX + screenWidth * 2)
      {
        visibleEnd = index;
        break;
      }
      if (obst.collide(head))
      {
        // Negative points break the combo, and positive points extend it; a combo of 2 or more
        // sets blinkTimer for the flashing sky.
        if (obst.points < 0)
          head.combo = 0;
        else
        {
          head.combo++;
          if (head.combo > 1)
          {
            blinkTimer = 800;
          }
        }
        // Points are multiplied by the combo, at least 1: 20 points at combo 3 add 60. Only the
        // first collision per step counts, and the return skips the ground test for that step.
        score += obst.points * (head.combo < 1 ? 1 : head.combo);
        for (int index2 = popups.length; --index2 >= 0; )
        {
          if (popups[index2] == 0) // free slot?
          {
            // The popup starts at the obstacle's centre x and at 500 minus its height, packed as x
            // << 16 | y, with text such as "+20" and subtext "x3".
            popups[index2] = (obst.x + (obst.width >> 1)) << 16 | (500 - obst.height);
            popupTexts[index2] = (obst.points > 0 ? "+" : "") + obst.points;
            popupSubtexts[index2] = head.combo > 1 ? "x" + head.combo : null;
            break;
          }
        }
        return;
      }
    }
    if (head.posY > worldHeight)
    {
      // Ground contact: ox is the horizontal motion plus spin scaled by turnForce, and spin is
      // damped by turnDamping.
      long ox = head.posX - head.lastX + FixedMath.mul(turnForce, head.spin); // angular force
      head.spin = FixedMath.mul(head.spin, turnDamping);
      long oy = head.posY - head.lastY;
      long[] normal = FixedMath.normalize(ox, oy, 65536L, 0L);
      long bounceX = normal[0] + head.lastX;
      head.posX = bounceX + (bounceX - head.posX);
      // The position is mirrored back above the ground. The previous point is also mirrored and
      // pulled toward the current one by bounce, so each contact keeps only part of the speed.
      head.posY = worldHeight - (head.posY - worldHeight);
      head.lastX = head.posX + FixedMath.mul(bounce, head.lastX - head.posX);
      head.lastY = head.posY + FixedMath.mul(bounce, (worldHeight + (worldHeight - head.lastY)) - head.posY);
      long limit = FixedMath.mul(FixedMath.mul(head.posY - head.lastY, head.posY - head.lastY), tiltLimit);
      // Spin pointing against ox is cleared, then spin grows by the square of the vertical speed
      // times tiltLimit in ox's direction.
      if (ox < 0 && head.spin > 0) head.spin = 0;
      if (ox > 0 && head.spin < 0) head.spin = 0;
      head.spin += ox < 0 ? -limit : limit;
      
      // Only impacts with |ox| + |oy| above 327680 (raw) count in head.distance. Any ground contact
      // ends combo and streak.
      if (Math.abs(ox) + Math.abs(oy) > 327680L)
        head.distance++;
      head.combo = 0;
      head.streak = 0;
      // spawn particles
      spawnHits(FixedMath.round((oy + Math.abs(ox)) / 4));
    }
  }
  
  //---------------------------------------------------------------------------
  private void launch()
  //---------------------------------------------------------------------------
  {
    // With no angle locked (jumpStart 0) the cat is missed and nothing flies.
    long radians = jumpAngle;
    lastMoveTime = currentTime;
    long x = 0;
    long y = 0;

    if (jumpStart == 0)
    {
      state = -1;
      return;
    }

    state = 1;
    // The launch velocity is jumpCharge along the locked angle, negated. The head is placed at
    // start plus that offset with its previous point at start, so its first step moves by that
    // offset.
    x = -FixedMath.mul(jumpCharge, FixedMath.cos(radians));
    y = -FixedMath.mul(jumpCharge, FixedMath.sin(radians));

    // The head starts 40 units right of the car's left edge at world y 470.
    long startX = FixedMath.fixed(position + 40);
    long startY = FixedMath.fixed(470L);
    head.place(startX + x, startY + y, startX, startY);
    spawnHit();
    
    // initial angular force from catapult
    head.spin = FixedMath.mul(FixedMath.ratio(5L, 100L), radians + 51473L - 102946L);
    if (level == 1) head.spin = head.spin * 5 / 4; // 25% more spin
    else if (level == 2) head.spin = head.spin * 4 / 3; // a third more spin
  }
  
  //---------------------------------------------------------------------------
  private void loadObstacles(String path) throws Exception
  //---------------------------------------------------------------------------
  {
    int i;
    byte highestType = 6;
    /** visible */
    int count = 0;

    // The highest obstacle type kept is 6 at levelIndex 0, 7 at 1..2, 8 at 3..4 and 9 from 5 on.
    if (CatMain.levelIndex >= 1) highestType++;
    if (CatMain.levelIndex >= 3) highestType++;
    if (CatMain.levelIndex >= 5) highestType++;
    
    DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
    int length;
    try
    {
      // The data holds an int count, then a type byte and an int x for each obstacle. Each x is
      // mirrored to 10000 - x.
      length = in.readInt();

      obstacles = new Obstacle[length];

      for (i = 0; i < length; i++)
      {
        byte type = in.readByte();
        // Counting uses the file's type, while the copy below tests typeId. Every created
        // obstacle's typeId must equal its type for the array size to fit.
        if (type <= highestType)
          count++;

        Obstacle obst = createObstacle(type, in.readInt());
        obst.x = 10000 - obst.x;
        obstacles[i] = obst;
      }
    }
    finally
    {
      // The stream is closed even when a read throws, and the exception still reaches the caller.
      in.close();
    }

    // A second pass copies the kept obstacles in file order into an array sized by the first
    // pass's count.
    Obstacle[] visibleObstacles = new Obstacle[count];
    int current = 0;

    for (i = 0; i < length; i++)
    {
      if (obstacles[i].typeId <= highestType)
        visibleObstacles[current++] = obstacles[i];
    }
    obstacles = visibleObstacles;
    // A new array invalidates the old visible range, so both bounds are reset.
    firstVisible = 0;
    visibleEnd = obstacles.length;
    needLoad = false;
  }

  //---------------------------------------------------------------------------
  private Obstacle createObstacle(int type, int x)
  //---------------------------------------------------------------------------
  {
    // Types 1..9 map to their classes with the shared static images. Any other type, like type 8,
    // becomes a Stump.
    switch (type)
    {
      case 1: return new Spring(x, shardsImage);
      case 2: return new Tire(x, tireImage);
      case 3: return new Crate(x, shitSprite);
      case 4: return new Lamp(x, trashSprite);
      case 5: return new Trampoline(x, bushImage);
      case 6: return new Colors(x, carObjImage, wheelSprite);
      case 7: return new Plant(x, hydrantImage, hydrantRects);
      case 8: return new Stump(x, snakeSprite);
      case 9: return new Mushroom(x, omaImage, omaArmImage);
    }
    return new Stump(x, snakeSprite);
  }

  //---------------------------------------------------------------------------
  public final void showIntro()
  //---------------------------------------------------------------------------
  {
    // A set flag makes paintSky redraw the whole background on the next frame, even while the
    // camera is parked.
    showIntro = true;
  }

  //---------------------------------------------------------------------------
  public final void goHome()
  //---------------------------------------------------------------------------
  {
    CatMain.midlet.setScreen(13);
  }
  
  //---------------------------------------------------------------------------
  public static final int lineColor = ListMenu.frameColorTop;
  //---------------------------------------------------------------------------

  public long time = 0;

  //---------------------------------------------------------------------------
  // physics
  //---------------------------------------------------------------------------
  public static final long worldHeight = FixedMath.fixed(500L);
  /**
   * Both limits are overwritten from the car's width in the constructor; until then the jump
   * window is empty.
   */
  public static int nearLimit = 10000;
  public static int farLimit = 10000;

  // the cat (opponent)
  public AnimatedSprite catSprite;
  /**
   * Chosen each frame by updateCatFrame from time and jumpStart.
   */
  private int catFrame;

  // maximum jump charge (fixed point)
  public long maxCharge = FixedMath.fixed(15L);
  // friction
  public static final long friction = FixedMath.ratio(995L, 1000L);

  /**
   * 9.81 times 0.04, added to each particle's y on every 40 ms step in advanceHits.
   */
  public static final long gravity = FixedMath.mul(FixedMath.ratio(981L, 100L), FixedMath.ratio(40L, 1000L));

  // bounce factor
  public static final long bounce = FixedMath.ratio(6L, 10L);
  
  // damping
  public static final long damping = FixedMath.ratio(999L, 1000L);
  
  // converts spin into horizontal force on ground contact
  public static final long turnForce = FixedMath.fixed(40L);

  // spin damping on ground contact
  public static final long turnDamping = FixedMath.ratio(9L, 10L);

  // spin gained from the bounce speed
  public static final long tiltLimit = FixedMath.ratio(1L, 6700L);

  /**
   * setLevel caps maxCharge at one, two or three times this step.
   */
  public static final long chargeStep = FixedMath.fixed(15L);
  /**
   * nextStepAt is the clock time of the next 40 ms physics step, and stepClock the total play time
   * fed to moveHits.
   */
  private long nextStepAt = 0;
  private long stepClock = 0;

  //---------------------------------------------------------------------------
  // images
  //---------------------------------------------------------------------------
  private Image carImage;
  private AnimatedSprite wheelSprite;
  private AnimatedSprite smokeSprite;
  private int[] smokeX;
  private int[] smokeAge;
  /**
   * Static, and passed to Lamp obstacles as their sprite, so it is shared with them.
   */
  public static AnimatedSprite trashSprite = null;
  private Image gaugeImage = null;
  private Image forceImage = null;
  
  private AnimatedSprite dogSprite;
  private Image dogHeadImage;
  private Image treeImage;
  /**
   * The wheels are drawn 12 and 51 units right of the car's left edge and 23 below its top.
   */
  private int wheelOffsetY = 23;
  private int wheelOffsetX1 = 12;
  private int wheelOffsetX2 = 51;
  private int dogOffsetX = 26;
  /**
   * Negative, so the dog is drawn one pixel below the car's top line.
   */
  private int dogOffsetY = -1;

  //---------------------------------------------------------------------------
  // camera
  //---------------------------------------------------------------------------
  public int cameraX = 0;
  /**
   * cameraX and cameraY are the world point at the screen's top-left; all drawing subtracts them.
   */
  public int cameraY = 0;

  //---------------------------------------------------------------------------
  // sky and background
  //---------------------------------------------------------------------------
  private Image streetImage;
  private int[] treeXs;

  private Roadside[] roadsides;
  
  public static Image houseImage = null;

  private Image smallCloudImage;
  private Image bigCloudImage;

  /**
   * The x part must stay below 65536 for the packing to hold, which screen widths under 32768
   * ensure.
   */
  private int[] smallCloudPos; // upper 16 bit = x, lower 16 bit = y
  private int[] bigCloudPos; // upper 16 bit = x, lower 16 bit = y

  // -1 = cat missed, 0 = on the car, 1 = flying
  public int state = 0;

  // jump variables
  private long jumpStart = 0;
  /**
   * jumpCharge and jumpAngle are fixed-point values locked by handleKey and read by launch and
   * paintHud.
   */
  public long jumpCharge = 0;
  public long jumpAngle = 0;

  // car position
  public int position = 8500;

  // obstacles
  public Obstacle[] obstacles;

  private int wheelFrame = 0;

  private String[] popupTexts;
  private String[] popupSubtexts;
  /**
   * Packed x << 16 | y in world units. 0 marks a free slot, so a popup at exactly x 0 and y 0
   * could not be stored.
   */
  private int[] popups;

  public int score = 0;
  public int displayScore = 0;
  /**
   * displayScore catches up to score by at least a thirtieth of the gap per frame.
   */
  private int scoreDivisor = 30;

  /** time between flashings */
  private long blinkTimer = 0;
  
  /**
  0 = standard game play,
  1 = show dialog,
  2 = "wipe" animation
  3 = initial fade in */
  public int mode = 0;

  /** Position at which the jump is launched */
  public int jumpTriggerX = Integer.MAX_VALUE;

  /** Time since the cat was missed */
  private long idleTime = 0;

  // last time the body was still moving fast
  private long lastMoveTime = 0;

  // range of visible obstacles
  public int firstVisible = 0;
  /**
   * firstVisible and visibleEnd bound the obstacles that paint draws and checkObstacles scans.
   */
  public int visibleEnd = 0;

  /**
   * These static images are handed to obstacle constructors in createObstacle and nulled by
   * releaseImages.
   */
  public static Image hydrantImage = null;
  public static AnimatedSprite snakeSprite = null;
  public static AnimatedSprite shitSprite = null;
  public static Image carObjImage = null;
  public static Image omaImage = null;
  public static Image omaArmImage = null;
  public static Image tireImage = null;
  public static Image bushImage = null;
  public static Image shardsImage = null;
  
  /**
   * Selects the cat sheet, the charge cap and the extra launch spin.
   */
  public int level;
  
  /**
   * resultIndex is the high-score slot reached this round, or -1. needLoad makes the next reset
   * reload obstacles.
   */
  public int resultIndex = -1;
  public boolean needLoad = false;
  private boolean flashing = false;

  // particle system
  private long[] hitX = new long[12];
  /**
   * Twelve particle slots, stored as current and previous fixed-point points; a negative hitLife
   * marks a slot free.
   */
  private long[] hitY = new long[12];
  private long[] prevHitX = new long[12];
  private long[] prevHitY = new long[12];
  private int[] hitLife = new int[12];

  /**
   * A fixed seed makes trees, houses and clouds lay out the same way in each new scene, and
   * particle spreads repeat for the same run of calls.
   */
  public Random random = new Random(0L);

  public boolean newRecord = false;
  private boolean showText = false;
  private Image comboImage;

  /**
   * Counts down in the intro and up in the closing wipe.
   */
  private long sceneTimer = 0;
  private int totalScore = 0;
  private int multiplier = 0;
  
  /**
   * -1 means no sound loaded; unload and reset stop and free any other id.
   */
  private int soundId = -1;

  public Body head;

  public boolean unloadFully = false;

  /**
   * Intro lines built by reset and shown until play time reaches 6500.
   */
  public String[] messages = null;

  public boolean showIntro = true;

  /**
   * Passed unchanged to every Plant obstacle.
   */
  public static int[] hydrantRects = { 237047575, 2363156, 488704780, 824119065, 673253655, 738202398, 4897, 318773536 };
}
