/*
 * Shows a scrolling list menu on a J2ME canvas: addItem stores each item's label, type and value
 * in parallel fixed arrays of 20 and recomputes the box width and layout. computeLayout centres
 * the box and decides how many rows fit on screen. update drives three animation phases by delta:
 * intro 0, idle 1 and outro 2, then 3 when finished. paint draws the background, sliding caption
 * tab, bouncing title icon, highlight, rows and bottom band for the current phase. handleKey acts
 * only in phase 1: it moves the selection, edits values and reports to game.onMenuAction, and
 * confirming a label or selector starts the outro, whose end update reports.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// Item types: 0 label, 1 check box, 2 slider, 3 radio button, 4 text line, 5 selector
public final class ListMenu extends BaseCanvas {
    /**
     * X of the menu box, set by computeLayout and moved further left when a scrollbar is needed.
     */
    public int left = 0;
    /**
     * Y of the first row; computeLayout sets it, and paint overwrites it every frame for menus 4
     * and 19.
     */
    public int listTop = 0;
    /**
     * Grows in addItem to fit the widest row and is never reduced anywhere in this class.
     */
    public int menuWidth = 0;
    public int menuHeight = 0;
    /**
     * Height of the title icon plus titleGap, or 0 without an icon, as set by computeLayout.
     */
    public int titleOffset = 0;
    /**
     * Resting y of the title icon in phase 1; the intro and outro bounce is measured from it.
     */
    public int itemsOffset = 0;
    /**
     * Space left of the label text: 2 until the first check box, slider, radio button or selector
     * raises it to FONT_HEIGHT + 4, or an item icon widens it.
     */
    public int indent = 2;
    public int titleGap = 0;
    /**
     * Index into the item arrays, which may rest on a text row while a long text block scrolls.
     */
    public int selectedIndex = 0;
	/**
	 * labels, values and itemTypes are parallel arrays indexed by item, filled from 0 up to
	 * itemCount.
	 */
	public String[] labels = new String[20];
    public int[] values = new int[20];
    public int[] itemTypes = new int[20];
    public int itemCount = 0;
    /**
     * Number of rows drawn at once, never more than itemCount.
     */
    public int visibleCount = 0;
    /**
     * Index of the item shown in the top visible row.
     */
    public int scrollOffset = 0;
    public AnimatedSprite itemIcon = null;
    public AnimatedSprite titleIcon = null;
    public CatMain game = null;
    /**
     * When false, paint fills the screen black instead of drawing gradients, but the phases still
     * run.
     */
    private boolean animated;
    public static int frameColorTop = 0x313131;
    public static int frameColorBottom = 0x8B8B8B;
    public static int lineColor = 0;
    /**
     * 0 intro, 1 idle and accepting keys, 2 outro, 3 finished; paint draws only the background
     * after phase 2.
     */
    public int phase = 0;
    /**
     * Time spent in the current phase, in the same units as delta and phaseDuration.
     */
    public int phaseTime = 0;
    public int phaseDuration = 800;
    /**
     * The action that started the outro, passed to game.onMenuAction when phase 2 completes.
     */
    private int pendingKey;
    // key sequence that toggles CatMain.secretMode in menu 6
    private static int[] sequenceKeys = {
        '4', '6', '7', '3'
    };
    // key state sequence that sets CatMain.levelIndex in menu 6
    private static final int[] sequenceMasks = {
        2048, 512, 56, 1024
    };
    /**
     * Count of sequenceKeys matched in a row so far.
     */
    private int keyStep = 0;
    /**
     * Count of sequenceMasks matched in a row so far.
     */
    private int maskStep = 0;
    /**
     * Whether KEY_BACK may start the outro.
     */
    private boolean allowBack;
    /**
     * Selector choices: captions and descriptions are indexed by the selector's value, and a
     * selector needs both set.
     */
    public String[] captions;
    public String[] descriptions;
    /**
     * Text of the tab in the top-right corner, drawn only when not null.
     */
    public String caption;



    /**
     * animation selects gradient backgrounds over a black fill, and ableBack lets KEY_BACK close
     * the menu.
     */
    public ListMenu(boolean animation, boolean ableBack) {
        super(false);
        animated = animation;
        allowBack = ableBack;
    }

    /**
     * Returns the index of the last slot used, or -1 for a null label or full arrays. A wrapped
     * text line returns the index of its last row.
     */
    public final int addItem(final String label,
            final int typeOfItem,
            int value) {
        if ((label == null) || (itemCount >= labels.length)) {
            return -1;
        }
        // Widest measured width among the rows this call adds, in pixels.
        int liTextSize = 0;
        // Text lines are stored row by row further down, so this general store is skipped for
        // them.
        if (typeOfItem != 4) {
            labels[itemCount] = label;
            itemTypes[itemCount] = typeOfItem;
        }
        // Adding a chosen radio button clears every radio button added before it. The first radio
        // button starts chosen even when added with value 0.
        if (typeOfItem == 3) {
            if (value != 0) {
                for (int i = itemCount; --i >= 0;) {
                    if (itemTypes[i] == 3) {
                        values[i] = 0;
                    }
                }
            } else {
                int radioCount = 0;
                for (int i = itemCount; --i >= 0;) {
                    if (itemTypes[i] == 3) {
                        radioCount++;
                    }
                }
                if (radioCount == 0) {
                    value = 1;
                }
            }
        }
        // Sliders keep values in 0..5 here. The left key in handleKey later keeps them at 1 or
        // more.
        if (typeOfItem == 2) {
            value = (value > 5 ? 5 : value);
            value = (value < 0 ? 0 : value);
        }
        // One text line can take several slots, one per wrapped row, while free slots last. Each row
        // becomes its own type 4 item, and values is not written for them.
        if (typeOfItem == 4) {
            if (label.length() != 0) {
                // Rows wrap at screenWidth - 21, so a 240 px screen wraps text at 219 px.
                String[] items = TextWrapper.wrap(label,
                        (screenWidth - 21),
                        false);
                for (int idx = 0; (idx < items.length) && (itemCount < labels.length); idx++) {
                    labels[itemCount] = items[idx];
                    itemTypes[itemCount] = typeOfItem;
                    itemCount++;
                    // drawText with a null Graphics is used here only for the width it returns.
                    int width = drawText(null,
                            items[idx],
                            0, 0, 0);
                    liTextSize = width > liTextSize ? width : liTextSize;
                }
            } else {
                // Empty text still takes exactly one slot.
                labels[itemCount] = label;
                itemTypes[itemCount] = typeOfItem;
                itemCount++;
            }
        } else {
            // Every non-text item takes one slot and stores its value. Text rows leave values
            // untouched.
            values[itemCount] = value;
            itemCount++;
        }
        // Only the first glyph item widens indent, and menuWidth grows by the same amount. Later
        // items see indent already changed and skip this.
        if ((indent == 2)
                && ((typeOfItem == 1)
                || (typeOfItem == 2)
                || (typeOfItem == 3)
                || (typeOfItem == 5))) {
            indent = FONT_HEIGHT + 4;
            menuWidth += indent;
        }
        // Non-text items and empty text are measured by their full label.
        if (liTextSize == 0) {
            liTextSize = drawText(null,
                    label,
                    0, 0, 0);
        }
        // The icon width is added only while indent is still 2. An icon set before any glyph item
        // therefore blocks the glyph widening above, and the reverse.
        if ((itemIcon != null) && (indent == 2)) {
            indent += itemIcon.width + 3;
        }
        if (typeOfItem == 5) {
            // The selector gets 8 px more for the arrows drawn beside it.
            liTextSize += 8;
        }
        // menuWidth only ever grows to fit the widest row and is never reset by clearItems, so
        // rebuilding a selector keeps the widest width seen. Example: text 100 px wide, screenWidth
        // 240, indent 2 gives 100 + 10 + 2 + 2 = 114.
        if (liTextSize + (screenWidth / 24) + indent + 2 > menuWidth) {
            menuWidth = liTextSize + (screenWidth / 24) + indent + 2;
        }
        // Layout is redone after every add, so visibleCount and menuHeight always match itemCount.
        computeLayout();
        return itemCount - 1;
    }

    public final void refresh() {
        // Needed after changing titleIcon, titleGap or other inputs that computeLayout reads,
        // since only addItem calls it otherwise.
        computeLayout();
    }

    public final void release() {
        // Drops all references and then asks for garbage collection. paint skips the rows once
        // labels is null.
        titleIcon = null;
        itemIcon = null;
        labels = null;
        values = null;
        itemTypes = null;
        game = null;
        captions = null;
        descriptions = null;
        System.gc();
    }

    private void clearItems() {
        // Only the count resets: old strings stay in the arrays until overwritten, and menuWidth
        // and indent keep their values.
        itemCount = 0;
    }

    private void computeLayout() {
        // The space left over above and below the list is split into menuTitleRel slices: two
        // without a title icon, three with one.
        int menuTitleHeight = GAP;
        int menuTitleAdd = 0;
        int menuTitleRel = 2;

        if (titleIcon != null) {
            titleOffset = titleIcon.height + titleGap;
            menuTitleRel = 3;
        } else {
            titleOffset = 0;
        }
        left = (screenWidth - menuWidth) / 2;
        // First the full height available to the list, reduced below to whole rows.
        menuHeight = screenHeight - (2 * BORDER) - GAP - (menuTitleRel * menuTitleHeight) - titleOffset;
        if (CatMain.midlet.currentMenu == 3) {
            // Menu 3 gets one extra BORDER of height for its list.
            menuHeight += BORDER;
        }
        // Example: menuHeight 200, padding 4 + 4, lineHeight 16 gives 192 / 16 = 12 visible rows.
        visibleCount = (menuHeight - PADDING_TOP - PADDING_BOTTOM) / lineHeight;
        // When the rows do not fit, the box shrinks to whole visible rows and moves left to make
        // room for the scrollbar.
        if (itemCount > visibleCount) {
            menuHeight = (visibleCount * lineHeight) + PADDING_TOP + PADDING_BOTTOM;
            left -= GAP + scrollBarWidth - 2;
        } else {
            visibleCount = itemCount;
            menuHeight = (itemCount * lineHeight) + PADDING_TOP + PADDING_BOTTOM;
        }
        // Example without icon: screenHeight 320, BORDER 10, GAP 4, menuHeight 200 gives (320 - 10
        // + 4 - 200) / 2 = 57 per slice.
        menuTitleHeight = (screenHeight - BORDER + GAP - (menuHeight) - titleOffset) / menuTitleRel;
        // With an icon, the icon sits one slice down and the list starts two slices plus the icon
        // height down.
        if (menuTitleRel == 3) {
            menuTitleAdd = 2 * menuTitleHeight;
            itemsOffset = menuTitleHeight;
        } else {
            menuTitleAdd = menuTitleHeight;
            itemsOffset = 0;
            // Without an icon, the list starts one slice plus half a border down.
            menuTitleAdd += BORDER / 2;
        }
        listTop = menuTitleAdd + titleOffset;
    }

    public final void update() {
        // update presumably runs once per frame, with delta as the time since the last one.
        phaseTime += delta;
        switch (phase) {
            case 0: {
                // delta advances phaseTime, so the animations last phaseDuration time units
                // regardless of frame rate.
                if (phaseTime >= phaseDuration) {
                    phase = 1;
                    phaseTime = 0;
                }
                requestRepaint();
            }
            break;
            case 1: {
                // Holding phaseTime at 0 while idle makes the outro start from zero when handleKey
                // switches to phase 2.
                phaseTime = 0;
            }
            break;
            case 2: {
                if (phaseTime >= phaseDuration) {
                    // The outro ends by reporting pendingKey with true, then phase 3 stops further
                    // updates and drawing of the menu.
                    game.onMenuAction(
                            selectedIndex,
                            pendingKey,
                            true);
                    phase++;
                }
                requestRepaint();
            }
            break;
            default:
                break;
        }
    }

    public final void paint(Graphics graphics) {
        // Scrolls down when the selection falls below the last visible row. Scrolling up is done
        // in handleKey.
        if ((selectedIndex - scrollOffset) >= visibleCount) {
            scrollOffset = selectedIndex - visibleCount + 1;
        }
        if (animated) {
            switch (phase) {
                case 0:
                    // The gradient amount rises from 0 to 100 over the intro and falls from 100 to
                    // 0 over the outro.
                    ListMenu.paintGradient(
                            graphics,
                            (phaseTime * 100) / phaseDuration);
                    break;
                case 1:
                    ListMenu.paintBackground(graphics);
                    break;
                case 2:
                    ListMenu.paintGradient(
                            graphics,
                            100 - (phaseTime * 100) / phaseDuration);
                    break;
            }
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        // After the outro, only the background is drawn.
        if (phase > 2) {
            return;
        }
        switch (phase) {
            case 0:
                if (caption != null) {
                    // The caption offset goes from screenWidth (fully off the right edge) to 0 during
                    // the intro. The outro reverses it.
                    ListMenu.paintCaption(
                            graphics,
                            caption,
                            screenWidth - phaseTime * screenWidth / phaseDuration);
                }
                break;
            case 1:
                if (caption != null) {
                    ListMenu.paintCaption(
                            graphics,
                            caption,
                            0);
                }
                break;
            case 2:
                if (caption != null) {
                    ListMenu.paintCaption(
                            graphics,
                            caption,
                            screenWidth - (phaseDuration - phaseTime) * screenWidth / phaseDuration);
                }
                break;
        }
        if (titleIcon != null) {
            // The icon y, which stays at itemsOffset in phase 1.
            int titleOffsetA = itemsOffset;
            int iconPic = titleIcon.height;
            // Menus 4 and 19 frame the icon in a white box. Here paint itself overwrites
            // itemsOffset and listTop every frame, overriding what computeLayout set.
            if ((CatMain.midlet.currentMenu == 4)
                    || (CatMain.midlet.currentMenu == 19)) {
                // The framed icon needs 8 px more room to leave the screen fully.
                iconPic += 8;
                itemsOffset = lineHeight + 4 + (screenHeight - lineHeight - 9 - menuHeight - (titleIcon.height + 8)) / 3;
            }
            // the icon drops in and lifts out with a decaying cosine bounce
            switch (phase) {
                case 0:
                    // In fixed point, with t = phaseTime / phaseDuration, the icon sits (1 - t)^3
                    // * (iconPic + itemsOffset) * cos(constant * t) above itemsOffset. At t = 0 it
                    // is at -iconPic, just above the screen, and at t = 1 it rests at itemsOffset.
                    titleOffsetA = itemsOffset - FixedMath.toInt(
                            FixedMath.mul(
                            FixedMath.mul(FixedMath.pow(FixedMath.ratio(phaseDuration - phaseTime, phaseDuration), 3L),
                            FixedMath.fixed(iconPic + itemsOffset)),
                            FixedMath.cos(FixedMath.mul(514730L,
                            FixedMath.ratio(
                            phaseTime,
                            phaseDuration)))));
                    break;
                case 2:
                    // Outro mirror: at t = 0 this gives -iconPic + iconPic + itemsOffset =
                    // itemsOffset, and at t = 1 the icon is at -iconPic, just off the top.
                    titleOffsetA = -iconPic + FixedMath.toInt(
                            FixedMath.mul(
                            FixedMath.mul(FixedMath.pow(FixedMath.ratio(phaseDuration - phaseTime, phaseDuration), 3L),
                            FixedMath.fixed(iconPic + itemsOffset)),
                            FixedMath.cos(FixedMath.mul(514730L,
                            FixedMath.ratio(
                            phaseTime,
                            phaseDuration)))));
                    break;
            }
            if ((CatMain.midlet.currentMenu == 4)
                    || (CatMain.midlet.currentMenu == 19)) {
                // This local left hides the field and places the white box 4 px out from the icon
                // on each side.
                int left = ((screenWidth - titleIcon.width) >> 1) - 4;
                int boxTop = titleOffsetA - 4;
                int boxWidth = titleIcon.width + 8;
                int boxHeight = titleIcon.height + 8;
                // Splits the leftover height into three gaps. The list goes after two gaps, the
                // box and a top row of lineHeight + 4.
                int gap = (screenHeight - lineHeight * 2 - 9 - menuHeight - boxHeight) / 3;
                listTop = lineHeight + 4 + gap + gap + boxHeight;
                paintFilledBox(graphics, left, boxTop, boxWidth, boxHeight, true, 0xFFFFFF, FRAME_COLOR);
            }
            titleIcon.setPosition((screenWidth - titleIcon.width) / 2, titleOffsetA);
            titleIcon.draw(graphics);
        }
        // The clip is reset to the full screen before the list is drawn.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The scrollbar and highlight are drawn only while idle.
        if (phase == 1) {
            if (itemCount > visibleCount) {
                // The scrollbar sits at 90% of the screen width plus GAP.
                int xPos = (screenWidth - (screenWidth * 1 / 10));
                xPos += GAP;
                graphics.setColor(SCROLLBAR_BG_COLOR);
                graphics.fillRect(xPos, listTop, scrollBarWidth, menuHeight);
                // Example: menuHeight 192, visibleCount 12, itemCount 20 gives a thumb 115 px
                // tall. It then moves (192 - 115) / 8 = 9 px per scrolled row, so at the maximum
                // offset of 8 it reaches 72.
                int height = (menuHeight * visibleCount) / itemCount;
                int top = scrollOffset * ((menuHeight - height) / (itemCount - visibleCount));
                graphics.setColor(SCROLLBAR_COLOR);
                graphics.fillRect(xPos, listTop + top, scrollBarWidth, height);
                graphics.setColor(TEXT_COLOR);
                graphics.drawRect(xPos, listTop + top, scrollBarWidth, height);
                graphics.drawRect(xPos, listTop, scrollBarWidth, menuHeight);
            }
            // Text rows get no highlight.
            if (itemTypes[selectedIndex] != 4) {
                int menuLeftA = left;
                if (itemTypes[selectedIndex] == 5) {
                    menuLeftA += 12;
                }
                int spacing = (screenWidth * 1 / 10);
                // The highlight spans the screen minus spacing on each side. spacing is capped at
                // the box left + 1, or 12 px more for a selector.
                if (spacing > menuLeftA + 1) {
                    spacing = menuLeftA + 1;
                }
                ListMenu.paintFramedBox(
                        graphics,
                        spacing,
                        listTop + 2 + (selectedIndex - scrollOffset) * lineHeight,
                        screenWidth - 2 * spacing,
                        FONT_HEIGHT + 4,
                        false,
                        frameColorTop,
                        frameColorBottom,
                        16,
                        lineColor);
            }
        }
        // labels is null only after release.
        if (labels != null) {
            graphics.setColor(TEXT_COLOR);
            for (int idx = 0; idx < visibleCount; idx++) {
                // Resting x of the label text.
                int textLeft = left + 2 + indent;
                if (idx + scrollOffset < labels.length) {
                    if (phase == 0) {
                        // At t = 0 this gives home + screenWidth + idx * 15, so each lower row
                        // starts 15 px further right. All rows move at one speed and are clamped
                        // at home, so upper rows land first.
                        textLeft = textLeft + screenWidth + visibleCount * 15
                                - (screenWidth + visibleCount * 15) * phaseTime / phaseDuration - (visibleCount - idx) * 15;
                        if (textLeft < left + 2 + indent) {
                            textLeft = left + 2 + indent;
                        }
                    } else if (phase == 2) {
                        // Lower rows wait idx * 15 px of travel before moving left. The clamp
                        // keeps them at home until then, and by the end they move past the left
                        // edge.
                        textLeft =
                                textLeft - (visibleCount * 15 + textLeft + menuWidth)
                                * phaseTime / phaseDuration + idx * 15;
                        if (textLeft > left + 2 + indent) {
                            textLeft = left + 2 + indent;
                        }
                    }
                    if (itemIcon != null) {
                        itemIcon.setPosition(textLeft - indent + 2, listTop + idx * lineHeight + PADDING_TOP + 2 );
                        // Each item shows the icon frame with its own index.
                        itemIcon.setFrame(idx + scrollOffset);
                        itemIcon.draw(graphics);
                        graphics.setColor(0x000000);
                        graphics.drawRect(textLeft + 1 - indent, listTop + idx * lineHeight + PADDING_TOP + 1, itemIcon.width + 1, itemIcon.height + 1);
                    }
                    // Empty slots are skipped.
                    if (labels[idx + scrollOffset] != null) {
                        drawText(graphics,
                                labels[idx + scrollOffset],
                                textLeft,
                                listTop + idx * lineHeight + PADDING_TOP,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
                // Check box: a white square FONT_HEIGHT wide with a black border. A nonzero value
                // adds a tick drawn 3 px thick, two down, then four up.
                if (itemTypes[idx + scrollOffset] == 1) {
                    graphics.setColor(0x00FFFFFF);
                    graphics.fillRect(textLeft - indent,
                            listTop + idx * lineHeight + 2 + PADDING_TOP,
                            FONT_HEIGHT,
                            FONT_HEIGHT);
                    graphics.setColor(0x00000000);
                    graphics.drawRect(textLeft - indent,
                            listTop + idx * lineHeight + 2 + PADDING_TOP,
                            FONT_HEIGHT,
                            FONT_HEIGHT);
                    if (values != null) {
                        if (idx + scrollOffset < values.length) {
                            if (values[idx + scrollOffset] != 0) {
                                int drawX = textLeft - indent + 2;
                                int drawY = listTop + idx * lineHeight + 6 + PADDING_TOP;
                                int drawX2 = drawX + 2;
                                int drawY2 = drawY + 2;
                                int drawX3 = drawX2 + 4;
                                int drawY3 = drawY2 - 4;
                                graphics.setColor(0x00000000);
                                graphics.drawLine(drawX, drawY, drawX2, drawY2);
                                graphics.drawLine(drawX2, drawY2, drawX3, drawY3);
                                graphics.drawLine(drawX, drawY + 1, drawX2, drawY2 + 1);
                                graphics.drawLine(drawX2, drawY2 + 1, drawX3, drawY3 + 1);
                                graphics.drawLine(drawX, drawY + 2, drawX2, drawY2 + 2);
                                graphics.drawLine(drawX2, drawY2 + 2, drawX3, drawY3 + 2);
                            }
                        }
                    }
                } else if (itemTypes[idx + scrollOffset] == 3) {
                    // Radio button: an 8 px black ring with a white inner ring. The centre 4 px
                    // square stays white unless the value is nonzero, since the colour is changed
                    // only then.
                    int drawX = textLeft - indent;
                    int drawY = listTop + idx * lineHeight + (FONT_HEIGHT >> 1);
                    graphics.setColor(0x00000000);
                    graphics.drawLine(drawX + 2, drawY, drawX + 5, drawY);
                    graphics.drawLine(drawX + 1, drawY + 1, drawX + 1, drawY + 1);
                    graphics.drawLine(drawX + 6, drawY + 1, drawX + 6, drawY + 1);
                    graphics.drawLine(drawX, drawY + 2, drawX, drawY + 5);
                    graphics.drawLine(drawX + 7, drawY + 2, drawX + 7, drawY + 5);
                    graphics.drawLine(drawX + 1, drawY + 6, drawX + 1, drawY + 6);
                    graphics.drawLine(drawX + 6, drawY + 6, drawX + 6, drawY + 6);
                    graphics.drawLine(drawX + 2, drawY + 7, drawX + 5, drawY + 7);
                    graphics.setColor(0x00FFFFFF);
                    graphics.drawLine(drawX + 2, drawY + 1, drawX + 5, drawY + 1);
                    graphics.drawLine(drawX + 2, drawY + 6, drawX + 5, drawY + 6);
                    graphics.drawLine(drawX + 1, drawY + 2, drawX + 1, drawY + 5);
                    graphics.drawLine(drawX + 6, drawY + 2, drawX + 6, drawY + 5);
                    if ((values != null)
                            && (idx + scrollOffset < values.length)
                            && (values[idx + scrollOffset] != 0)) {
                        graphics.setColor(0);
                    }
                    graphics.fillRect(drawX + 2, drawY + 2, 4, 4);
                } else if (itemTypes[idx + scrollOffset] == 2) {
                    // Slider: one bar per value step, each 2 px further right and 2 px taller,
                    // with the bars aligned at the bottom. Value 3 gives bars 2, 4 and 6 px high.
                    for (int loop = 0; loop < values[idx + scrollOffset]; loop++) {
                        graphics.setColor(0x00FFFFFF);
                        graphics.fillRect((textLeft - indent) + loop * 2,
                                listTop + idx * lineHeight + 2 + PADDING_TOP + FONT_HEIGHT - (loop + 1) * 2,
                                2,
                                2 * (loop + 1));
                        graphics.setColor(0x00000000);
                        graphics.drawRect((textLeft - indent) + loop * 2,
                                listTop + idx * lineHeight + 2 + PADDING_TOP + FONT_HEIGHT - (loop + 1) * 2,
                                2,
                                2 * (loop + 1));
                    }
                    // Arrows show only on the selected slider while idle: left when it can still
                    // go down to 1, right when it can still go up to 5.
                    if (idx + scrollOffset == selectedIndex && phase == 1) {
                        if (values != null && idx + scrollOffset < values.length && values[idx + scrollOffset] > 1) {
                            paintArrow(graphics,
                                    left - 4 ,
                                    listTop + idx * lineHeight + 2 + PADDING_TOP + (FONT_HEIGHT >> 1),
                                    8);
                        }
                        if (values != null && idx + scrollOffset < values.length && values[idx + scrollOffset] < 5) {
                            paintArrow(
                                    graphics,
                                    left + menuWidth + 4
                                    , listTop + idx * lineHeight + 2 + PADDING_TOP + (FONT_HEIGHT >> 1),
                                    4);
                        }
                    }
                } else if (itemTypes[idx + scrollOffset] == 5)
                {
                    // A selected selector always shows both arrows, since its choices wrap around.
                    if (idx + scrollOffset == selectedIndex && phase == 1) {
                        if (values != null && idx + scrollOffset < values.length) {
                            paintArrow(graphics,
                                    left + 8 ,
                                    listTop + idx * lineHeight + 2 + PADDING_TOP + (FONT_HEIGHT >> 1),
                                    8);
                        }
                        if (values != null && idx + scrollOffset < values.length) {
                            paintArrow(
                                    graphics,
                                    left + menuWidth - 4,
                                    listTop + idx * lineHeight + 2 + PADDING_TOP + (FONT_HEIGHT >> 1),
                                    4);
                        }
                    }
                }
            }
        }
        // The bottom band is drawn last, over anything beneath it.
        paintTitleBar(graphics);
    }

    /**
     * Draws a gradient band FONT_HEIGHT + 4 tall along the bottom edge, with lineColor lines above
     * it and on the last pixel row.
     */
    public static void paintTitleBar(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(lineColor);
        graphics.drawLine(0, screenHeight - FONT_HEIGHT - 6, screenWidth, screenHeight - FONT_HEIGHT - 6);
        graphics.drawLine(0, screenHeight - 1, screenWidth, screenHeight - 1);
        fillGradient(graphics, 0, screenHeight - FONT_HEIGHT - 5, screenWidth, FONT_HEIGHT + 4, frameColorTop, frameColorBottom, 1, 16);
    }

    // arrowType: 4 points right, 8 left, 16 up, 32 down
    public static void paintArrow(Graphics graphics, int posXCenterOfArrow, int posYCenterOfArrow, int arrowType) {
        int lengthOfArrow = 9;
        int thickness = 6;
        int arrowColor = 0xFFFFFF;
        int borderColor = lineColor;
        if (screenWidth > 200) {
            lengthOfArrow = 13;
            thickness = 8;
        }
        int x1 = 0;
        int y1 = 0;
        // Vertical arrows lie across posX with their base on one horizontal line.
        if (arrowType == 16 || arrowType == 32) {
            x1 = posXCenterOfArrow - (lengthOfArrow - 1) / 2 - 1;
            y1 = posYCenterOfArrow - thickness / 2 + 1;
            if (arrowType == 32) {
                graphics.setColor(arrowColor);
                for (int i = 1; i < thickness - 1; i++) {
                    graphics.drawLine(x1 + i, y1 + i, x1 + lengthOfArrow - i, y1 + i);
                }
                graphics.setColor(borderColor);
                graphics.drawLine(x1, y1, x1 + 1 + lengthOfArrow / 2, y1 + thickness - 1);
                graphics.drawLine(x1 + lengthOfArrow + 1, y1, x1 + 1 + lengthOfArrow / 2, y1 + thickness - 1);
                graphics.drawLine(x1, y1, x1 + lengthOfArrow, y1);
            } else {
                y1 = posYCenterOfArrow + thickness / 2 - 1;
                graphics.setColor(arrowColor);
                for (int i = 1; i < thickness - 1; i++) {
                    graphics.drawLine(x1 + i, y1 - i, x1 + lengthOfArrow - i, y1 - i);
                }
                graphics.setColor(borderColor);
                graphics.drawLine(x1, y1, x1 + 1 + lengthOfArrow / 2, y1 - thickness + 1);
                graphics.drawLine(x1 + lengthOfArrow + 1, y1, x1 + 1 + lengthOfArrow / 2, y1 - thickness + 1);
                graphics.drawLine(x1, y1, x1 + lengthOfArrow, y1);
            }
        } else if (arrowType == 4 || arrowType == 8) {
            // Horizontal arrows stand on a vertical base, with x1 moved to the other side for type
            // 8.
            x1 = posXCenterOfArrow - thickness / 2 + 1;
            y1 = posYCenterOfArrow - (lengthOfArrow - 1) / 2 - 1;
            if (arrowType == 4) {
                graphics.setColor(arrowColor);
                for (int i = 1; i < thickness - 1; i++) {
                    graphics.drawLine(x1 + i, y1 + i, x1 + i, y1 + lengthOfArrow - i);
                }
                graphics.setColor(borderColor);
                graphics.drawLine(x1 + thickness - 1, y1 + 1 + lengthOfArrow / 2, x1, y1);
                graphics.drawLine(x1, y1 + lengthOfArrow + 1, x1 + thickness - 1, y1 + 1 + lengthOfArrow / 2);
                graphics.drawLine(x1, y1, x1, y1 + lengthOfArrow);
            } else {
                x1 = posXCenterOfArrow + thickness / 2 - 1;
                graphics.setColor(arrowColor);
                for (int i = 1; i < thickness - 1; i++) {
                    graphics.drawLine(x1 - i, y1 + i, x1 - i, y1 + lengthOfArrow - i);
                }
                graphics.setColor(borderColor);
                graphics.drawLine(x1, y1, x1 - thickness + 1, y1 + 1 + lengthOfArrow / 2);
                graphics.drawLine(x1, y1 + lengthOfArrow + 1, x1 - thickness + 1, y1 + 1 + lengthOfArrow / 2);
                graphics.drawLine(x1, y1, x1, y1 + lengthOfArrow);
            }
        }
    }

    /**
     * action is a bit mask tested against GameCanvas and KEY_OK/KEY_BACK bits, and keyCode is the
     * raw key. Only the first matching branch runs, in this order: down, up, right, left, fire,
     * back.
     */
    public final void handleKey(int action, int keyCode) {
        if (phase == 1) {
            if (CatMain.midlet.currentMenu == 6) {
                // A wrong key resets the step to 0 without being tested as the start of a new
                // attempt, so the keys must arrive exactly in order.
                keyStep = keyCode == sequenceKeys[keyStep] ? keyStep + 1 : 0;
                if (keyStep == sequenceKeys.length) {
                    CatMain.secretMode = !CatMain.secretMode;
                    keyStep = 0;
                }
                // Each step matches against either the action mask or the key code. Completing the
                // sequence sets levelIndex to the length of levelTargets.
                maskStep = (action == sequenceMasks[maskStep] || keyCode == sequenceMasks[maskStep]) ? maskStep + 1 : 0;
                if (maskStep == sequenceMasks.length) {
                    CatMain.levelIndex = CatMain.levelTargets.length;
                    maskStep = 0;
                }
            }
            if ((action & GameCanvas.DOWN_PRESSED) != 0) {
                selectedIndex++;
                // Wrapping from the last item back to the first also scrolls to the top.
                if (selectedIndex >= itemCount) {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
                if ((selectedIndex - scrollOffset) >= visibleCount) {
                    scrollOffset++;
                }
                // Text rows cannot be selected. The walk skips them only up to the last visible
                // row, so a long block of text scrolls into view one row per press instead of
                // being jumped over. The selection may rest on a text row meanwhile, and paint
                // draws no highlight for it.
                if (itemTypes[selectedIndex] == 4) {
                    // The walk stops at itemCount or at the first row past the visible window.
                    while (selectedIndex
                            < itemCount
                            && scrollOffset + visibleCount > selectedIndex
                            && itemTypes[selectedIndex] == 4) {
                        selectedIndex++;
                    }
                    if (selectedIndex >= itemCount) {
                        // Running off the end wraps to the first item.
                        selectedIndex = 0;
                    }
                    if (selectedIndex - scrollOffset < 0) {
                        scrollOffset--;
                    }
                }
                // Sliders are not reported on focus. Every other item reports its value with
                // false.
                if (itemTypes[selectedIndex] != 2) {
                    game.onMenuAction(
                            selectedIndex,
                            values[selectedIndex],
                            false);
                }
            } else if ((action & GameCanvas.UP_PRESSED) != 0) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    // Wrapping to the last item shows the last full page. When everything fits,
                    // visibleCount equals itemCount, so the offset becomes 0.
                    selectedIndex = itemCount - 1;
                    scrollOffset = selectedIndex - visibleCount + 1;
                }
                if (selectedIndex - scrollOffset < 0) {
                    scrollOffset--;
                }
                if (itemTypes[selectedIndex] == 4) {
                    // The walk stops at the top visible row, so text above the view scrolls in one
                    // row per press.
                    while (selectedIndex > 0
                            && selectedIndex > scrollOffset
                            && itemTypes[selectedIndex] == 4) {
                        selectedIndex--;
                    }
                    if (selectedIndex < 0) {
                        selectedIndex = itemCount - 1;
                        scrollOffset = itemCount - visibleCount;
                    }
                    if (selectedIndex - scrollOffset < 0) {
                        scrollOffset--;
                    }
                }
                if (itemTypes[selectedIndex] != 2) {
                    game.onMenuAction(
                            selectedIndex,
                            values[selectedIndex],
                            false);
                }
            } else if ((action & GameCanvas.RIGHT_PRESSED) != 0) {
                // Right on a label with value 2 forwards the action. Sliders report only when the
                // value actually rose, up to 5.
                switch (itemTypes[selectedIndex]) {
                    case 0:
                        if (values[selectedIndex] == 2) {
                            game.onMenuAction(
                                    selectedIndex,
                                    action,
                                    false);
                        }
                        break;
                    case 2:
                        values[selectedIndex]++;
                        if (values[selectedIndex] > 5) {
                            values[selectedIndex] = 5;
                        } else {
                            game.onMenuAction(
                                    selectedIndex,
                                    values[selectedIndex],
                                    false);
                        }
                        break;
                    case 5: {
                        values[selectedIndex]++;
                        // Selector choices wrap from the last caption to 0.
                        if (values[selectedIndex] >= captions.length) {
                            values[selectedIndex] = 0;
                        }
                        final int choice = values[selectedIndex];
                        // After this rebuild the list holds only the selector at index 0 and its
                        // wrapped description rows, and any other items are dropped. Text rows
                        // ignore the value argument.
                        clearItems();
                        addItem(captions[choice],
                                5,
                                choice);
                        addItem(descriptions[choice],
                                4,
                                choice);
                        game.onMenuAction(
                                selectedIndex,
                                choice,
                                false);
                    }
                    break;
                    default:
                        break;
                }
            } else if ((action & GameCanvas.LEFT_PRESSED) != 0) {
                switch (itemTypes[selectedIndex]) {
                    case 0:
                        if (values[selectedIndex] == 2) {
                            game.onMenuAction(
                                    selectedIndex,
                                    action,
                                    false);
                        }
                        break;
                    case 2:
                        values[selectedIndex]--;
                        // Left keeps sliders at 1 or more and reports only when the value actually
                        // fell.
                        if (values[selectedIndex] < 1) {
                            values[selectedIndex] = 1;
                        } else {
                            game.onMenuAction(
                                    selectedIndex,
                                    values[selectedIndex],
                                    false);
                        }
                        break;
                    case 5: {
                        values[selectedIndex] = values[selectedIndex] - 1;
                        if (values[selectedIndex] < 0) {
                            // Selector choices wrap from 0 to the last caption.
                            values[selectedIndex] = captions.length - 1;
                        }
                        final int choice = values[selectedIndex];
                        clearItems();
                        addItem(captions[choice],
                                5,
                                choice);
                        addItem(descriptions[choice],
                                4,
                                choice);
                        game.onMenuAction(
                                selectedIndex,
                                choice,
                                false);
                    }
                    break;
                    default:
                        break;
                }
            } else if ((action & GameCanvas.FIRE_PRESSED) != 0 || (action & KEY_OK) != 0) {
                switch (itemTypes[selectedIndex]) {
                    // Labels and selectors do not report immediately. They start the exit
                    // animation, and update sends pendingKey once phase 2 has run for phaseDuration.
                    case 0:
                        phase = 2;
                        pendingKey = action;
                        break;
                    case 1:
                        // A check box flips between 0 and 1 and reports at once with true.
                        values[selectedIndex] = (values[selectedIndex] != 0 ? 0 : 1);
                        if (itemTypes[selectedIndex] != 2) {
                            game.onMenuAction(
                                    selectedIndex,
                                    values[selectedIndex],
                                    true);
                        }
                        break;
                    case 5:
                        phase = 2;
                        pendingKey = action;
                        break;
                    // KEY_OK forwards the press without changing the choice. Otherwise
                    // a radio button reports only when it becomes newly chosen, after every other
                    // radio button in the whole values array is cleared.
                    case 3: {
                        if ((action & KEY_OK) != 0) {
                            game.onMenuAction(selectedIndex, action, true);
                            break;
                        }
                        if (values[selectedIndex] == 0) {
                            // Clears radio values across all slots, including stale ones past
                            // itemCount, so only one radio button stays chosen.
                            for (int i = values.length; --i >= 0;) {
                                if (itemTypes[i] == 3) {
                                    values[i] = 0;
                                }
                            }
                            values[selectedIndex] = 1;
                            game.onMenuAction(
                                    selectedIndex,
                                    action,
                                    true);
                        }
                    }
                    break;
                    default:
                        break;
                }
            } else if ((action & KEY_BACK) != 0 && allowBack) {
                phase = 2;
                pendingKey = action;
            }
            // Any key handled while idle triggers a repaint, since update does not request one in
            // phase 1.
            requestRepaint();
        }
    }

    public static void paintBackground(Graphics graphics) {
        // The idle background: a full-screen gradient between the two fixed colours.
        ListMenu.fillGradient(graphics,
                0,
                0,
                screenWidth,
                screenHeight,
                0x3693AD,
                0x51B3CE,
                2,
                16);
    }

    /**
     * Same colours and order as paintBackground, each first passed through blendColor toward 0 by
     * amount.
     */
    public static void paintGradient(Graphics graphics, int amount) {
        int color1 = ListMenu.blendColor(0x51B3CE, 0, amount);
        int color2 = ListMenu.blendColor(0x3693AD, 0, amount);
        ListMenu.fillGradient(graphics,
                0,
                0,
                screenWidth,
                screenHeight,
                color2,
                color1,
                2,
                16);
    }

    /**
     * A gradient tab in the top-right corner fitted to the text, plus 10 px. liPosition pushes it
     * right, so 0 is its resting place. Example: screenWidth 240, text 60 px gives a tab from x
     * 170, with text right-aligned at 238.
     */
    public static void paintCaption(Graphics graphics, String liText, int liPosition) {
        int textWidth =
                drawText(null,
                liText,
                0, 0, 0);
        int rectLeft = screenWidth - textWidth - 10 + liPosition;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        fillGradient(
                graphics,
                rectLeft,
                0,
                textWidth + 10 ,
                FONT_HEIGHT + 4, frameColorTop, frameColorBottom, 1, 16);
        graphics.setColor(lineColor);
        graphics.drawLine(rectLeft, FONT_HEIGHT + 4,
                rectLeft + textWidth + 9,
                FONT_HEIGHT + 4);
        graphics.drawLine(rectLeft - 1, 0,
                rectLeft - 1,
                FONT_HEIGHT + 3);
        drawText(
                graphics,
                liText,
                screenWidth - 2 + liPosition, 0, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * The gradient fills the inside 1 px in from the border, then the border is drawn on top.
     */
    public static void paintFramedBox(Graphics graphics, int x,
            int y,
            int width,
            int height,
            boolean rounded,
            int fromColor,
            int toColor,
            int direction,
            int borderColor) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        fillGradient(graphics, x + 1, y + 1, width - 1, height - 1, fromColor, toColor, 1, direction);
        paintBorder(graphics, x, y, width, height, rounded, borderColor);
    }

    /**
     * With rounded set, the corners are cut 2 px with a single inner pixel, giving a rounded look.
     * Otherwise only the 1 px corner points are left out.
     */
    private static void paintBorder(Graphics graphics, int x,
            int y,
            int width,
            int height,
            boolean rounded,
            int borderColor) {
        graphics.setColor(borderColor);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (rounded) {
            graphics.drawLine(x + 2, y, x + width - 2, y);
            graphics.drawLine(x + 2, y + height, x + width - 2, y + height);
            graphics.drawLine(x, y + 2, x, y + height - 2);
            graphics.drawLine(x + width, y + 2, x + width, y + height - 2);
            graphics.fillRect(x + 1, y + 1, 1, 1);
            graphics.fillRect(x + width - 1, y + 1, 1, 1);
            graphics.fillRect(x + width - 1, y + height - 1, 1, 1);
            graphics.fillRect(x + 1, y + height - 1, 1, 1);
        } else {
            graphics.drawLine(x + 1, y, x + width - 1, y);
            graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
            graphics.drawLine(x, y + 1, x, y + height - 1);
            graphics.drawLine(x + width, y + 1, x + width, y + height - 1);
        }
    }

    /**
     * Fills the inside in a single colour, then draws the border as paintFramedBox does.
     */
    public static void paintFilledBox(Graphics graphics, int x,
            int y,
            int width,
            int height,
            boolean rounded,
            int fillColor,
            int borderColor) {
        graphics.setColor(fillColor);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(x + 1, y + 1, width - 1, height - 1);
        paintBorder(graphics, x, y, width, height, rounded, borderColor);
    }
}
