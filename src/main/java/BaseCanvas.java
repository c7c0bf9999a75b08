import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Base of every screen: runs the frame loop while the screen is shown, turns keys, pointer presses
 * and commands into key bits, and holds the drawing helpers and layout constants.
 */
public abstract class BaseCanvas extends GameCanvas implements Runnable, CommandListener
{
  private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
  public static final int FONT_HEIGHT = font.getHeight();
  public static int screenWidth = 176;
  public static int screenHeight = 220;
  public static final int lineHeight = FONT_HEIGHT + 4;
  public static final int barHeight = FONT_HEIGHT + 6;
  public static final int margin = 4;
  public static final int scrollBarWidth = 5;
  public static final int GAP = 4;
  public static final int BORDER = FONT_HEIGHT + 6;
  public static final int PADDING_TOP = 4;
  public static final int PADDING_BOTTOM = 4;
  public static final int TEXT_COLOR = 0x000000;
  public static final int SCROLLBAR_COLOR = 0x8B8B8B;
  public static final int SCROLLBAR_BG_COLOR = 0xFFFFFF;
  public static final int FRAME_COLOR = 0x000000;

  /** Key bit for the left soft key or an OK command. */
  public static final int KEY_OK = 0x2000;
  /** Key bit for the right soft key or a Back or Cancel command. */
  public static final int KEY_BACK = 0x4000;

  public long currentTime;
  public long delta;
  public int heldKeys;
  public int backgroundColor = 0;
  public int accentColor = 0;
  public int frameInterval = 50;

  private final boolean polled;
  /** The thread of the frame loop while the screen is shown. */
  private volatile Thread loop;
  private final Vector commands = new Vector();

  /** With polled set, game keys are read as key states once per frame. */
  protected BaseCanvas(boolean polled)
  {
    super(polled);
    this.polled = polled;
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    currentTime = System.currentTimeMillis();
    setCommandListener(this);
  }

  public void update() {}

  public void handleKey(int keys, int keyCode) {}

  public final void requestRepaint()
  {
    repaint();
  }

  protected void showNotify()
  {
    loop = new Thread(this);
    loop.start();
  }

  protected void hideNotify()
  {
    loop = null;
  }

  public void run()
  {
    Thread thread = Thread.currentThread();
    currentTime = System.currentTimeMillis();
    while (loop == thread)
    {
      long start = System.currentTimeMillis();
      synchronized (this)
      {
        delta = start - currentTime;
        currentTime = start;
        int keys = getKeyStates();
        int pressed = keys & ~heldKeys;
        heldKeys = keys;
        if (polled && pressed != 0) handleKey(pressed, 0);
        if (loop == thread) update();
      }
      if (loop != thread) break;
      repaint();
      serviceRepaints();
      long wait = frameInterval - (System.currentTimeMillis() - start);
      try
      {
        Thread.sleep(wait > 5 ? wait : 5);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  protected synchronized void keyPressed(int keyCode)
  {
    // A screen that has been left takes no more input.
    if (loop == null) return;
    int keys = keyCode == -6 ? KEY_OK : keyCode == -7 ? KEY_BACK : 0;
    if (keys == 0)
    {
      int action = getGameAction(keyCode);
      // A polled screen reads game keys from the key states.
      if (action != 0 && polled) return;
      keys = action != 0 ? 1 << action : 0;
    }
    handleKey(keys, keyCode);
  }

  protected synchronized void pointerPressed(int x, int y)
  {
    if (loop != null) handleKey(0, 0);
  }

  public synchronized void commandAction(Command command, Displayable displayable)
  {
    if (loop != null) handleKey(command.getCommandType() == Command.OK ? KEY_OK : KEY_BACK, 0);
  }

  public void addCommand(Command command)
  {
    super.addCommand(command);
    commands.addElement(command);
  }

  /** Removes every command added to this screen. */
  public final void removeCommands()
  {
    for (int i = commands.size(); --i >= 0; ) removeCommand((Command)commands.elementAt(i));
    commands.removeAllElements();
  }

  /** Draws the region sx, sy, w, h of the image at x, y with the given anchor. */
  public static void drawImage(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y, int anchor)
  {
    if (anchor == 0) anchor = Graphics.TOP | Graphics.LEFT;
    g.drawRegion(image, sx, sy, w, h, 0, x, y, anchor);
  }

  /**
   * Draws one line of text and returns its width; a null Graphics only measures. VCENTER anchors
   * are placed here, since drawString refuses them.
   */
  public static int drawText(Graphics g, String text, int x, int y, int anchor)
  {
    int width = font.stringWidth(text);
    if (g == null) return width;
    if ((anchor & Graphics.VCENTER) != 0)
    {
      y -= FONT_HEIGHT / 2;
      anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
    }
    if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) anchor |= Graphics.LEFT;
    if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) anchor |= Graphics.TOP;
    g.setFont(font);
    g.setColor(TEXT_COLOR);
    g.drawString(text, x, y, anchor);
    return width;
  }

  /**
   * Draws as many lines from first on as fit into the box, aligned by anchor, and returns first
   * kept within the lines that can be scrolled to. The last flag is not used by any caller.
   */
  public static int drawLines(Graphics g, String[] lines, int first, int x, int y, int w, int h, int anchor, boolean flag)
  {
    int rows = h / lineHeight;
    if (first > lines.length - rows) first = lines.length - rows;
    if (first < 0) first = 0;
    int count = lines.length - first < rows ? lines.length - first : rows;
    if ((anchor & Graphics.VCENTER) != 0) y += (h - count * lineHeight) / 2;
    if ((anchor & Graphics.HCENTER) != 0) x += w / 2;
    else if ((anchor & Graphics.RIGHT) != 0) x += w - margin;
    else x += margin;
    anchor = anchor & (Graphics.HCENTER | Graphics.RIGHT) | Graphics.TOP;
    for (int i = 0; i < count; i++) drawText(g, lines[first + i], x, y + i * lineHeight, anchor);
    return first;
  }

  /** Fills the box in bands of band pixels that blend from one colour to the other along dir. */
  public static void fillGradient(Graphics g, int x, int y, int w, int h, int from, int to, int band, int dir)
  {
    boolean vertical = (dir & (Graphics.TOP | Graphics.BOTTOM)) != 0;
    int length = vertical ? h : w;
    for (int pos = 0; pos < length; pos += band)
    {
      g.setColor(blendColor(from, to, 100 - 100 * pos / length));
      int size = pos + band > length ? length - pos : band;
      if (vertical) g.fillRect(x, y + pos, w, size);
      else g.fillRect(x + pos, y, size, h);
    }
  }

  /** Mixes two colours: amount 100 gives the first, 0 the second. */
  public static int blendColor(int first, int second, int amount)
  {
    int color = 0;
    for (int shift = 0; shift < 24; shift += 8)
    {
      int a = first >> shift & 0xFF;
      int b = second >> shift & 0xFF;
      color |= (a * amount + b * (100 - amount)) / 100 << shift;
    }
    return color;
  }
}
