/*
 * A canvas screen that shows one of five modes: a text page, an unlocked item, a high-score list
 * with three-letter name entry, an item browser or a weapon browser. The caller picks the mode
 * through setLines, setKind, selectItem, showSelector or loadWeapons, and then drives the screen
 * with update, handleKey and paint. The fields phase, elapsed and duration are shared by all
 * drawing code and slide every panel in from the right and out to the left. Leaving the screen
 * takes two steps: handleKey stores the key and starts the slide-out, and update later passes that
 * key to game.onScreenKey with the final flag set. Name entry edits the static CatMain.nameLetters
 * and stores the result into CatMain.highScoreNames.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionScreen extends BaseCanvas {

    /**
     * Key code that started the slide-out; update hands it to the game once phase 2 ends.
     */
    private int pendingKey;
    /**
     * Receives forwarded keys through onScreenKey; handleKey only starts the slide-out while this
     * is non-null, which update relies on when it ends phase 2.
     */
    public CatMain game = null;
    /**
     * Drawn centred on the screen only when there is no transition; the transition path paints its
     * own background.
     */
    public Image background;
    /**
     * Picture for the unlock, item and weapon views; drawStatus builds one from kind only while
     * this is null.
     */
    public AnimatedSprite sprite = null;
    /** Wrapped text lines shown on the screen. */
    public String[] textLines = null;
    /**
     * First visible text line; drawLines returns the clamped value, and paint stores it back here,
     * so the key code may overshoot past the end.
     */
    public int scrollIndex = 0;
    /**
     * Passed to drawLines in the text mode, in the argument slot where the other calls pass anchor
     * flags.
     */
    public int textOffset = 0;
    /**
     * Time of the last key press or scroll repeat, in the same clock as currentTime.
     */
    public long lastTime = currentTime;
    /** Interval in ms after which a held up/down key scrolls the text again. */
    public int repeatDelay = 300;

    /** Transition phase: 0 slide in, 1 shown, 2 slide out, 3 finished. */
    public int phase = 0;
    /**
     * Milliseconds spent in the current phase; update holds it at 0 in phase 1 so that the
     * slide-out starts from zero.
     */
    public int elapsed = 0;
    /**
     * Length of each slide in ms; every offset divides by it, so it must not be zero.
     */
    public int duration = 800;
    /** Screen mode: 0 text, 1 unlocked item, 2 score list, 3 item browser, 4 weapon browser. */
    public int mode = 0;
    /**
     * Caption text; browser entries above the unlock limit show "???".
     */
    private String message;
    /**
     * Width of the text panel and of wrapping in setLines.
     */
    private int panelWidth;
    private boolean showDetails = true;
    /**
     * Chooses which unlock drawStatus builds (1 to 5); set through setKind.
     */
    private int kind;
    /**
     * Without a transition the screen starts in phase 1, paints a flat background and ends phase 2
     * on the next update.
     */
    private boolean hasTransition;
    /**
     * Score row whose name is being entered, or -1 for none.
     */
    private int selectedItem = -1;
    /**
     * Current item in the browser, kept within 1 to 9.
     */
    private int stage;
    /**
     * Milliseconds since name entry ended in the score list; drawList shrinks the enlarged row
     * over its first 500 ms.
     */
    private int slideOffset = 0;
    /**
     * Blink clock from -500 to 500 ms; the edited letter is drawn only while this is positive, so
     * it shows half of each second.
     */
    private int flashPos = -500;
    /** While set, keys edit the name letters in the score list. */
    private boolean editing = true;
    /**
     * When set, KEY_OK also leaves the screen in handleKey.
     */
    private boolean keyRepeat = true;
    /**
     * Marks a browser entry beyond the current level's limit; its sprite is hidden and its texts
     * become "???".
     */
    private boolean unavailable = false;
    /**
     * Index of the name letter being edited, clamped to 0 to 2.
     */
    private int cursor = 0;
    /** When set, paint draws nothing. */
    public boolean hidden = false;

    /**
     * While set, keys still scroll but are neither forwarded to the game nor able to start the
     * slide-out.
     */
    private boolean inputLocked;

    /**
     * The details panel takes 80 percent of the width but falls back to two pixels less than the
     * screen when that is under 126 px; for example 176 gives 140 and 150 gives 148.
     */
    public ActionScreen(boolean hasTransition, boolean showDetails, boolean keyRepeat) {
        super(true);
        this.keyRepeat = keyRepeat;
        this.showDetails = showDetails;
        backgroundColor = 0;
        accentColor = 37577;
        this.hasTransition = hasTransition;
        if (!hasTransition)
            phase = 1;

        if (showDetails) {
            panelWidth = screenWidth * 8 / 10;
            if (panelWidth < 126)
                panelWidth = screenWidth - 2;
        } else {
            panelWidth = screenWidth;
        }
    }

    /**
     * Drops the images, texts and game reference and asks the VM to collect garbage.
     */
    public final void release() {
        sprite = null;
        textLines = null;
        message = null;
        background = null;
        game = null;
        System.gc();
    }

    /**
     * Switches to the unlock view; drawStatus builds the picture for this kind only while sprite
     * is still null.
     */
    public final void setKind(int value) {
        kind = value;
        mode = 1;
    }

    /**
     * Opens the item browser on item 1, which also sets stage to 1.
     */
    public final void showSelector() {
        mode = 3;
        loadItem(1);
    }

    /**
     * The weapon sheet holds three frames stacked vertically, so each frame is a third of the
     * image height. Text wraps to the width left after the margins and the scroll bar. On an
     * IOException the fields keep their old values.
     */
    public final void loadWeapons() {
        mode = 4;
        try {
            Image image = Image.createImage("/waffen.png");
            sprite = new AnimatedSprite(image, image.getWidth(), image.getHeight() / 3);
            sprite.setFrame(0);
            textLines = TextWrapper.wrap(CatMain.midlet.texts[62], screenWidth - 2 * margin - scrollBarWidth, false);
            message = CatMain.midlet.texts[26];
        } catch (java.io.IOException e) {
        }
    }

    /**
     * Switches to the score list; a negative index only shows the list, because handleKey edits
     * names only when selectedItem is at least 0.
     */
    public final void selectItem(int index) {
        selectedItem = index;
        mode = 2;
        if (index >= 0) {
            TextWrapper.clear();
            // An OK command is offered while a new high-score name is entered.
            TextWrapper.screen.addCommand(new Command(CatMain.midlet.texts[3], Command.OK, 0));
        }
    }

    /**
     * A null text keeps the current lines and changes only the offset.
     */
    public final void setLines(String text, int top) {
        if (text != null)
            textLines = TextWrapper.wrap(text, panelWidth, true);
        textOffset = top;
    }

    /**
     * The drawText call with null graphics only measures, and its result is dropped here.
     */
    public final void setMessage(String text) {
        message = text;
        drawText(null, message, 0, 0, 0);
    }

    /**
     * Keys are split into two cases: name entry takes all keys while a score row is selected and
     * editing is on, and otherwise keys act only in phase 1, so input during a slide is ignored.
     */
    public final void handleKey(int keyCode, int gameState) {
        // The return at the end of this branch keeps editing keys away from scrolling and from the
        // exit check.
        if (selectedItem >= 0 && editing) {
            if (editing) {
                int letter;
                // Worked wrap: 'Z' (90) plus 1 gives 91, which resets to 'A'; up from 'A' gives
                // 64, which resets to 'Z'.
                if ((keyCode & DOWN_PRESSED) != 0) {
                    // Letters wrap within 'A' to 'Z' (65 to 90). Down steps forward, up back.
                    if ((letter = CatMain.nameLetters[cursor] + 1) > 90)
                        letter = 65;
                    CatMain.nameLetters[cursor] = (char) letter;
                } else if ((keyCode & UP_PRESSED) != 0) {
                    if ((letter = CatMain.nameLetters[cursor] - 1) < 65)
                        letter = 90;
                    CatMain.nameLetters[cursor] = (char) letter;
                } else if ((keyCode & LEFT_PRESSED) != 0) {
                    cursor--;
                    if (cursor < 0)
                        cursor = 0;
                } else if ((keyCode & RIGHT_PRESSED) != 0) {
                    cursor++;
                    if (cursor > 2)
                        cursor = 2;
                } else if ((keyCode & FIRE_PRESSED) != 0) {
                    // Fire moves to the next letter and commits only on the third one, while
                    // KEY_OK below commits from any position.
                    if (cursor != 2) {
                        cursor++;
                    } else {
                        // Committing turns editing off, restarts slideOffset so the row shrinks
                        // back, tells the game with code 1, and stores the three letters as the
                        // row's name.
                        editing = false;
                        slideOffset = 0;
                        game.onScreenKey(1, keyCode, false);
                        CatMain.highScoreNames[selectedItem] = new String(CatMain.nameLetters);
                    }
                } else if ((keyCode & KEY_OK) != 0) {
                    editing = false;
                    slideOffset = 0;
                    game.onScreenKey(1, keyCode, false);
                    CatMain.highScoreNames[selectedItem] = new String(CatMain.nameLetters);
                }
                // Restarting the blink at 0 makes the letter reappear after the next update adds
                // time.
                flashPos = 0;
                return;
            }
        } else if (phase == 1) {
            // Scrolling here only moves the index; the downward bound is applied when drawLines
            // clamps it during paint.
            if ((keyCode & DOWN_PRESSED) != 0)
                scrollIndex++;
            else if ((keyCode & UP_PRESSED) != 0 && --scrollIndex < 0)
                scrollIndex = 0;

            if (mode == 4) {
                // Weapons unlocked by level: levelIndex 0 to 1 allows frame 0 only, 2 to 3 allows
                // up to 1, and 4 or more allows all three.
                int maxWeapon = 2;
                if (CatMain.levelIndex < 2)
                    maxWeapon = 0;
                else if (CatMain.levelIndex < 4)
                    maxWeapon = 1;

                int nextWeapon;
                // Left and right step through frames 0 to 2 with wrap-around; for example, at
                // levelIndex 3 stepping right from frame 1 reaches frame 2, which exceeds 1 and is
                // marked unavailable.
                if ((keyCode & RIGHT_PRESSED) != 0) {
                    nextWeapon = sprite.frame + 1;
                    if (nextWeapon > 2)
                        nextWeapon = 0;
                    // unavailable is only recomputed on left or right, so "???" persists while
                    // other keys are pressed.
                    unavailable = nextWeapon > maxWeapon;
                } else if ((keyCode & LEFT_PRESSED) != 0) {
                    nextWeapon = sprite.frame - 1;
                    if (nextWeapon < 0)
                        nextWeapon = 2;
                    unavailable = nextWeapon > maxWeapon;
                } else {
                    nextWeapon = -1;
                }

                // The frame and texts change even for a locked weapon, and the "???" texts then
                // overwrite the text just wrapped.
                if (nextWeapon >= 0) {
                    sprite.setFrame(nextWeapon);
                    textLines = TextWrapper.wrap(CatMain.midlet.texts[62 + nextWeapon], screenWidth - 2 * margin - scrollBarWidth, false);
                    message = CatMain.midlet.texts[26 + nextWeapon];
                    scrollIndex = 0;
                }
                if (unavailable) {
                    message = "???";
                    textLines = new String[] { "???" };
                }
            } else if (mode == 3) {
                // Item limit by level: levelIndex 0 keeps 6, 1 to 2 allows 7, 3 to 4 allows 8, 5
                // to 6 allows 9, and any other value keeps 6.
                int maxItem = 6;
                if (CatMain.levelIndex != 0)
                    if (CatMain.levelIndex < 3)
                        maxItem = 7;
                    else if (CatMain.levelIndex < 5)
                        maxItem = 8;
                    else if (CatMain.levelIndex < 7)
                        maxItem = 9;

                if ((keyCode & RIGHT_PRESSED) != 0) {
                    stage++;
                    if (stage > 9)
                        stage = 1;
                    // unavailable is set before loadItem because loadItem reads it to choose
                    // between real texts and "???".
                    unavailable = stage > maxItem;
                    loadItem(stage);
                    scrollIndex = 0;
                } else if ((keyCode & LEFT_PRESSED) != 0) {
                    stage--;
                    if (stage < 1)
                        stage = 9;
                    unavailable = stage > maxItem;
                    loadItem(stage);
                    scrollIndex = 0;
                }
            }

            // Because && binds tighter than ||, three conditions each start the slide-out: KEY_OK
            // with keyRepeat set, any KEY_BACK, or fire when there are no text lines and a score
            // row is selected. Any other key goes straight to the game with the final flag false.
            if (game != null && !inputLocked) {
                if (keyRepeat && (keyCode & KEY_OK) != 0
                        || (keyCode & KEY_BACK) != 0
                        || (keyCode & FIRE_PRESSED) != 0 && textLines == null && selectedItem >= 0) {
                    pendingKey = keyCode;
                    phase = 2;
                } else {
                    game.onScreenKey(0, keyCode, false);
                }
            }

            lastTime = currentTime;
        }
    }

    public final void update() {
        // Both clocks run only in the score list; flashPos wraps from above 500 back to -500,
        // giving a 1000 ms blink cycle.
        if (mode == 2) {
            slideOffset = (int) (slideOffset + delta);
            flashPos = (int) (flashPos + delta);
            if (flashPos > 500)
                flashPos = -500;
        }

        if (currentTime - lastTime > repeatDelay) {
            // A held scroll key repeats once per repeatDelay; handleKey also resets lastTime, so
            // the first repeat comes only repeatDelay ms after the press.
            if ((heldKeys & DOWN_PRESSED) != 0) {
                scrollIndex++;
                requestRepaint();
            } else if ((heldKeys & UP_PRESSED) != 0) {
                if (--scrollIndex < 0)
                    scrollIndex = 0;
                requestRepaint();
            }
            lastTime = currentTime;
        }

        // The phase machine: 0 slides in, 1 waits for input, 2 slides out, and 3 has no case, so
        // nothing more happens after it.
        elapsed = (int) (elapsed + delta);
        switch (phase) {
        case 0:
            // With duration 800 and 50 ms per update, the slide-in ends after 16 updates, and
            // elapsed restarts at 0.
            if (elapsed >= duration) {
                phase = 1;
                elapsed = 0;
            }
            requestRepaint();
            break;

        case 1:
            elapsed = 0;
            break;

        case 2:
            // The slide-out is cut short when there is no transition or no text to show. Moving
            // phase past 2 means onScreenKey runs only once, and paint then draws only the
            // background.
            if (elapsed >= duration || !hasTransition || textLines == null) {
                phase++;
                game.onScreenKey(0, pendingKey, true);
            }
            requestRepaint();
            break;
        }
    }

    private void drawStatus(Graphics graphics) {
        // When sprite is null, the picture and description for kind are built once on the first
        // paint and then reused by later paints.
        int contentWidth = screenWidth - 2 * margin;

        if (sprite == null)
            switch (kind) {
            case 1:
                // The packed rect holds four bytes; bits 8 to 15 and 0 to 7 give the thumbnail
                // width and height, e.g. 0x0A141020 makes a 16 by 32 image. The upper two bytes go
                // to drawRegion alongside them.
                int hydrant = GameScene.hydrantRects[0];
                // The high byte and next byte give the source position in the hydrant image, and
                // the lower two bytes give the size, so the thumbnail is exactly the cut-out
                // region on white.
                int hydrantWidth = hydrant >> 8 & 0xff;
                int hydrantHeight = hydrant & 0xff;
                Image thumb = Image.createImage(hydrantWidth, hydrantHeight);
                Graphics hydrantGraphics = thumb.getGraphics();
                hydrantGraphics.setColor(0xffffff);
                hydrantGraphics.fillRect(0, 0, thumb.getWidth(), thumb.getHeight());
                drawImage(hydrantGraphics, GameScene.hydrantImage, hydrant >> 24 & 0xff, hydrant >> 16 & 0xff, hydrant >> 8 & 0xff, hydrant & 0xff, 0, 0, 0);
                sprite = new AnimatedSprite(thumb);
                sprite.setFrame(0);
                textLines = TextWrapper.wrap(CatMain.midlet.texts[50] + " " + CatMain.midlet.texts[32] + ".\u00ac" + CatMain.midlet.texts[59], contentWidth - 4, false);
                break;

            // Cases 2 and 4 take frames 1 and 2 of the three-frame weapon sheet.
            case 2:
                try {
                    Image sheet = Image.createImage("/waffen.png");
                    sprite = new AnimatedSprite(sheet, sheet.getWidth(), sheet.getHeight() / 3);
                } catch (java.io.IOException e) {
                }
                sprite.setFrame(1);
                textLines = TextWrapper.wrap(CatMain.midlet.texts[27] + " " + CatMain.midlet.texts[32] + ".\u00ac" + CatMain.midlet.texts[63], contentWidth - 4, false);
                break;

            case 3:
                // Uses the shared GameScene sprite, so setFrame here and setPosition below change
                // that same object.
                sprite = GameScene.snakeSprite;
                sprite.setFrame(0);
                textLines = TextWrapper.wrap(CatMain.midlet.texts[51] + " " + CatMain.midlet.texts[32] + ".\u00ac" + CatMain.midlet.texts[60], contentWidth - 4, false);
                break;

            case 4:
                try {
                    Image sheet = Image.createImage("/waffen.png");
                    sprite = new AnimatedSprite(sheet, sheet.getWidth(), sheet.getHeight() / 3);
                } catch (java.io.IOException e) {
                }
                sprite.setFrame(2);
                textLines = TextWrapper.wrap(CatMain.midlet.texts[28] + " " + CatMain.midlet.texts[32] + ".\u00ac" + CatMain.midlet.texts[64], contentWidth - 4, false);
                break;

            case 5:
                try {
                    sprite = new AnimatedSprite(Image.createImage("/omaunlock.png"));
                } catch (Exception e) {
                }
                textLines = TextWrapper.wrap(CatMain.midlet.texts[52] + " " + CatMain.midlet.texts[32] + ".\u00ac" + CatMain.midlet.texts[61], contentWidth - 4, false);
                break;
            }

        // The box adds 8 px around the sprite, or 2 px on screens under 128 px tall.
        int boxHeight = sprite.height + 8;
        int boxWidth = sprite.width + 8;
        if (screenHeight < 0x80) {
            boxHeight -= 6;
            boxWidth -= 6;
        }

        int boxY = screenHeight - lineHeight - boxHeight >> 1;
        int boxX = screenWidth - boxWidth >> 1;
        boxY -= (textLines.length + 1) * lineHeight >> 1;
        // The box never rises into the title bar; it stays 8 px below it, or 5 px on small
        // screens.
        if (boxY < barHeight + 4 + 4) {
            boxY = barHeight + 4 + 4;
            if (screenHeight < 0x80)
                boxY -= 3;
        }

        switch (phase) {
        case 0:
            // The slide-in offset falls from screenWidth to 0; for example, width 176 halfway
            // through an 800 ms slide adds 88.
            boxX += screenWidth - screenWidth * elapsed / duration;
            break;

        case 2:
            // The slide-out offset runs from 0 to minus the screen width, moving the box off to
            // the left.
            boxX += -(screenWidth * elapsed) / duration;
            break;
        }

        ListMenu.paintFilledBox(graphics, boxX, boxY, boxWidth, boxHeight, true, 0xffffff, ListMenu.lineColor);

        // During a slide only the empty box moves; the sprite, text and arrows appear only in
        // phase 1.
        if (phase == 1) {
            // Locked entries keep the frame but hide the picture, which is centred in the box
            // otherwise.
            if (!unavailable) {
                sprite.setPosition(boxX + (boxWidth - sprite.width >> 1), boxY + (boxHeight - sprite.height >> 1));
                sprite.draw(graphics);
            }

            // On small screens the text starts 4 px inside the box bottom and keeps only 2 px
            // above the lower bar; otherwise margins are used on both sides.
            if (screenHeight < 0x80)
                scrollIndex = drawLines(graphics, textLines, scrollIndex, 0, boxY + boxHeight - 4, screenWidth, screenHeight - (boxY + boxHeight + 2 + barHeight), Graphics.HCENTER | Graphics.TOP, false);
            else
                scrollIndex = drawLines(graphics, textLines, scrollIndex, 0, boxY + boxHeight + margin, screenWidth, screenHeight - (boxY + boxHeight + 2 * margin + barHeight + 6), Graphics.HCENTER | Graphics.TOP, false);

            // Only the browsers draw arrows, 10 px outside each side of the box at its vertical
            // centre.
            if (mode == 4 || mode == 3) {
                ListMenu.paintArrow(graphics, boxX - 10, boxY + (boxHeight >> 1), 8);
                ListMenu.paintArrow(graphics, boxX + boxWidth + 10, boxY + (boxHeight >> 1), 4);
            }
        }
    }

    private void loadItem(int index) {
        try {
            // stage is set before any image loads, so it keeps the new index even when loading
            // fails.
            stage = index;
            // Frame layouts differ per item: most use the whole image, item 3 splits the width
            // into two frames, and items 4 and 8 split it into three.
            switch (index) {
            case 1:
                Image glass = Image.createImage("/scherben.png");
                sprite = new AnimatedSprite(glass, glass.getWidth(), glass.getHeight());
                break;

            case 2:
                Image tire = Image.createImage("/autoreifen.png");
                sprite = new AnimatedSprite(tire, tire.getWidth(), tire.getHeight());
                break;

            case 3:
                Image dirt = Image.createImage("/shit.png");
                sprite = new AnimatedSprite(dirt, dirt.getWidth() / 2, dirt.getHeight());
                break;

            case 4:
                Image trash = Image.createImage("/muell.png");
                sprite = new AnimatedSprite(trash, trash.getWidth() / 3, trash.getHeight());
                break;

            case 5:
                Image bush = Image.createImage("/dornbusch.png");
                sprite = new AnimatedSprite(bush, bush.getWidth(), bush.getHeight());
                break;

            case 6:
                // Item 6 is assembled on a white canvas as wide as the body image and 23 px plus
                // one wheel height tall.
                Image carBody = Image.createImage("/car_obj.png");
                Image wheel = Image.createImage("/wheel.png");
                int carRect = Colors.carRects[0];
                Image car = Image.createImage(carBody.getWidth(), 23 + wheel.getHeight());
                Graphics carGraphics = car.getGraphics();
                carGraphics.setColor(0xffffff);
                carGraphics.fillRect(0, 0, car.getWidth(), car.getHeight());
                // The unsigned shifts unpack the packed rect into source x, y, width and height.
                drawImage(carGraphics, carBody, carRect >>> 24, carRect >>> 16 & 0xff, carRect >>> 8 & 0xff, carRect & 0xff, 0, 0, 0);
                // Each wheel is cut as a square of the wheel image's height and placed 23 px down,
                // at x 51 and x 12.
                drawImage(carGraphics, wheel, 0, 0, wheel.getHeight(), wheel.getHeight(), 51, 23, 0);
                drawImage(carGraphics, wheel, 0, 0, wheel.getHeight(), wheel.getHeight(), 12, 23, 0);
                sprite = new AnimatedSprite(car);
                break;

            // Cut to the same region as the unlock thumbnail in drawStatus, but from the
            // separately loaded image.
            case 7:
                Image hydrant = Image.createImage("/hydrant.png");
                int hydrantRect = GameScene.hydrantRects[0];
                Image hydrantSquare = Image.createImage(hydrantRect >> 8 & 0xff, hydrantRect & 0xff);
                Graphics hydrantGraphics = hydrantSquare.getGraphics();
                hydrantGraphics.setColor(0xffffff);
                hydrantGraphics.fillRect(0, 0, hydrantSquare.getWidth(), hydrantSquare.getHeight());
                drawImage(hydrantGraphics, hydrant, hydrantRect >> 24 & 0xff, hydrantRect >> 16 & 0xff, hydrantRect >> 8 & 0xff, hydrantRect & 0xff, 0, 0, 0);
                sprite = new AnimatedSprite(hydrantSquare);
                break;

            case 8:
                Image snake = Image.createImage("/snake.png");
                sprite = new AnimatedSprite(snake, snake.getWidth() / 3, snake.getHeight());
                break;

            case 9:
                Image badge = Image.createImage("/omaunlock.png");
                sprite = new AnimatedSprite(badge, badge.getWidth(), badge.getHeight());
                break;
            }

            // Item index 1 to 9 picks caption 43+index, description 52+index and label index-1, so
            // labels need nine entries.
            if (unavailable) {
                message = "???";
                textLines = new String[] { "???" };
            } else {
                message = CatMain.midlet.texts[43 + index];
                // Any exception, such as a missing image, is swallowed, and the fields not yet
                // assigned keep their earlier values.
                textLines = TextWrapper.wrap(CatMain.midlet.texts[52 + index] + " \u00ac " + Obstacle.labels[index - 1] + " " + CatMain.midlet.texts[66], screenWidth - 4 * margin - scrollBarWidth, false);
            }
        } catch (Exception ex) {
        }
    }

    private void drawList(Graphics graphics) {
        // The list is five rows high; the edited row grows by 10 px.
        int listHeight = lineHeight * 5;
        int rowHeight = lineHeight;
        int extra = 0;
        if (selectedItem >= 0) {
            if (editing) {
                extra = 10;
                listHeight += extra;
                rowHeight += extra;
            } else if (slideOffset < 500) {
                // After committing, the extra height shrinks linearly over 500 ms; for example,
                // slideOffset 250 gives 10 - 5 = 5.
                extra = 10 - 10 * slideOffset / 500;
                listHeight += extra;
                rowHeight += extra;
            }
        }

        // The list is a fixed 120 px wide, centred horizontally and vertically.
        int listWidth = 120;
        int listX = screenWidth - listWidth >> 1;
        int listY = screenHeight - listHeight >> 1;
        if (screenHeight < 0x80 && selectedItem >= 0)
            listY -= 2;

        switch (phase) {
        case 0:
            listX += screenWidth - screenWidth * elapsed / duration;
            break;

        case 2:
            listX += -(screenWidth * elapsed) / duration;
            break;
        }

        // highlightY is the running top of the next row to draw; with a row selected, it moves up
        // half a line together with the list.
        int highlightY = listY;
        if (selectedItem >= 0) {
            listY -= lineHeight >> 1;
            highlightY -= lineHeight >> 1;
        }

        ListMenu.paintFilledBox(graphics, listX, listY, listWidth, listHeight, true, 0xffffff, ListMenu.lineColor);
        // During slides only the empty frame moves; rows and the highlight appear only in phase 1.
        if (phase != 1)
            return;

        // The highlight frame uses the grown rowHeight so it covers the enlarged row.
        if (selectedItem >= 0)
            ListMenu.paintFramedBox(graphics, listX, listY + selectedItem * lineHeight, listWidth, rowHeight, true, ListMenu.frameColorTop, ListMenu.frameColorBottom, 16, ListMenu.lineColor);

        for (int index = 0; index < 5; index++) {
            if (index == selectedItem) {
                // Half the extra height goes above the text, and the rest goes below at the next
                // advance; for an odd value like 7, that gives 3 above and 4 below.
                int rowY = highlightY + extra / 2;
                char[] letters = CatMain.nameLetters;
                int textX = listX + 5;

                for (int letter = 0; letter < 3; letter++) {
                    int glyph;
                    // Only the letter under the cursor blinks and gets arrows, and only while
                    // editing.
                    if (cursor == letter && editing) {
                        // blinking letter; when hidden only its width is measured
                        if (flashPos > 0)
                            glyph = drawText(graphics, "" + letters[letter], textX, rowY, Graphics.LEFT | Graphics.TOP);
                        else
                            glyph = drawText(null, "" + letters[letter], 0, 0, 0);

                        // The arrows are centred on column textX + glyph/2 and drawn as rows 1, 3,
                        // 5 and 7 px wide, stepping outward one pixel on each side.
                        int arrowX = textX + glyph / 2 + 1;
                        int arrowY = rowY - 4;
                        graphics.setColor(0xffffff);
                        // The clip is reset to the full screen so arrow pixels above and below the
                        // row are not cut by any earlier clip.
                        graphics.setClip(0, 0, screenWidth, screenHeight);

                        for (int step = 0; step < 4; step++) {
                            arrowX--;
                            arrowY++;
                            graphics.fillRect(arrowX, arrowY, 1 + step * 2, 1);
                        }

                        // A black 9 px base and two diagonals meeting 5 px up outline the white
                        // fill, forming the upward arrow above the letter.
                        graphics.setColor(0);
                        arrowX--;
                        arrowY++;
                        graphics.fillRect(arrowX, arrowY, 9, 1);
                        arrowX--;
                        graphics.drawLine(arrowX, arrowY, arrowX + 5, arrowY - 5);
                        graphics.drawLine(arrowX + 10, arrowY, arrowX + 5, arrowY - 5);

                        graphics.setColor(0xffffff);
                        arrowX = textX + glyph / 2 + 1;
                        // The downward arrow mirrors the upper one, growing upward from barHeight
                        // + 7 px below the row top.
                        arrowY = rowY + barHeight + 7;

                        for (int step = 0; step < 4; step++) {
                            arrowX--;
                            arrowY--;
                            graphics.fillRect(arrowX, arrowY, 1 + step * 2, 1);
                        }

                        graphics.setColor(0);
                        arrowX--;
                        arrowY--;
                        graphics.fillRect(arrowX, arrowY, 9, 1);
                        arrowX--;
                        graphics.drawLine(arrowX, arrowY, arrowX + 5, arrowY + 5);
                        graphics.drawLine(arrowX + 10, arrowY, arrowX + 5, arrowY + 5);
                    } else {
                        glyph = drawText(graphics, "" + letters[letter], textX, rowY, Graphics.LEFT | Graphics.TOP);
                    }

                    // Letters advance by their measured widths, even while the blinking one is
                    // hidden, so the name does not shift.
                    textX += glyph;
                }

                // Scores end 5 pixels inside the 120-pixel list.
                drawText(graphics, Integer.toString(CatMain.highScores[index]), listX + 120 - 5, rowY, Graphics.RIGHT | Graphics.TOP);
                // The next row begins after one line plus the remaining extra height.
                highlightY = rowY + lineHeight + (extra - extra / 2);
            } else {
                // Other rows show the stored name and score at the plain line height.
                drawText(graphics, CatMain.highScoreNames[index], listX + 5, highlightY, Graphics.LEFT | Graphics.TOP);
                drawText(graphics, Integer.toString(CatMain.highScores[index]), listX + 120 - 5, highlightY, Graphics.RIGHT | Graphics.TOP);
                highlightY += lineHeight;
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (hidden)
            return;

        // With a transition, the gradient argument rises from 0 to 100 on the way in and falls
        // back on the way out. The caption moves from the right edge to 0 and back to the right,
        // while the panels leave to the left.
        if (hasTransition) {
            switch (phase) {
            case 0:
                ListMenu.paintGradient(graphics, 100 * elapsed / duration);
                if (message != null && selectedItem < 0)
                    ListMenu.paintCaption(graphics, message, screenWidth - screenWidth * elapsed / duration);
                break;

            case 1:
                ListMenu.paintBackground(graphics);
                // From phase 1 on, the caption is suppressed only on screens under 128 px while a
                // score row is selected; in phase 0 any selected row hides it.
                if (message != null && (screenHeight >= 0x80 || selectedItem < 0))
                    ListMenu.paintCaption(graphics, message, 0);
                break;

            case 2:
                ListMenu.paintGradient(graphics, 100 - 100 * elapsed / duration);
                if (message != null && (screenHeight >= 0x80 || selectedItem < 0))
                    ListMenu.paintCaption(graphics, message, screenWidth - screenWidth * (duration - elapsed) / duration);
                break;
            }
        } else {
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (background != null)
                drawImage(graphics, background, 0, 0, background.getWidth(), background.getHeight(), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        // After the slide-out finishes, only the background stays.
        if (phase > 2)
            return;

        int panelX = screenWidth - panelWidth >> 1;
        // The panel's top is a fifth of the height left after twice barHeight minus 6; for
        // example, height 208 and bar 20 give 36, and the panel is 136 high.
        int panelY = 2 * (screenHeight - 2 * (barHeight - 6)) / 10;
        int panelHeight = screenHeight - 2 * panelY;
        // Without details, the panel fills the space between the bars: it starts 6 px below the
        // top bar and ends 7 px above the bottom one.
        if (!showDetails) {
            panelY = 6 + barHeight;
            panelHeight = screenHeight - panelY - barHeight - 7;
        }

        switch (phase) {
        case 0:
            panelX += screenWidth - screenWidth * elapsed / duration;
            break;

        case 2:
            panelX += -(screenWidth * elapsed) / duration;
            break;
        }

        // The list and status views compute their own layout and slide offsets; the panel values
        // below serve only the text mode.
        if (mode == 2) {
            drawList(graphics);
        } else if (mode == 1 || mode == 4 || mode == 3) {
            drawStatus(graphics);
        } else {
            // The frame appears only with a caption and the details layout, while the text is
            // inset 1 px and drawn only in phase 1.
            if (message != null && showDetails)
                ListMenu.paintFilledBox(graphics, panelX, panelY, panelWidth, panelHeight, true, 0xffffff, ListMenu.lineColor);
            if (phase == 1 && textLines != null)
                scrollIndex = drawLines(graphics, textLines, scrollIndex, panelX + 1, panelY + 1, panelWidth - 2, panelHeight - 2, textOffset, false);
        }

        // The title bar is painted last so it overlays every view.
        ListMenu.paintTitleBar(graphics);
    }
}
