import java.util.Vector;

/**
 * Breaks texts into lines that fit a width, and holds the shown screen to which callers add
 * commands.
 */
public final class TextWrapper
{
  /** The screen on show; callers add their commands to it. */
  public static BaseCanvas screen;

  /**
   * Breaks the text at spaces into lines no wider than width; '\u00ac' forces a break. With
   * scrollBar set the lines leave room for a scroll bar.
   */
  public static String[] wrap(String text, int width, boolean scrollBar)
  {
    if (scrollBar) width -= BaseCanvas.scrollBarWidth + BaseCanvas.margin;
    Vector lines = new Vector();
    String line = "";
    int start = 0;
    for (int i = 0; i <= text.length(); i++)
    {
      char c = i < text.length() ? text.charAt(i) : '\u00ac';
      if (c != ' ' && c != '\u00ac') continue;
      String word = text.substring(start, i);
      start = i + 1;
      if (word.length() > 0)
      {
        String joined = line.length() == 0 ? word : line + " " + word;
        if (line.length() > 0 && BaseCanvas.drawText(null, joined, 0, 0, 0) > width)
        {
          lines.addElement(line);
          joined = word;
        }
        line = joined;
      }
      if (c == '\u00ac' && (i < text.length() || line.length() > 0))
      {
        lines.addElement(line);
        line = "";
      }
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /** Drops the commands added to the shown screen. */
  public static void clear()
  {
    if (screen != null) screen.removeCommands();
  }
}
