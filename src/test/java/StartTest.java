import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest
{
  @BeforeClass
  public static void start()
  {
    Phone.start();
  }

  @Test
  public void introGoesOnToTheMainMenuOnAKey()
  {
    Phone.press('5');
    Phone.waitForScreen(3);
    ListMenu menu = (ListMenu)Phone.screen();
    assertEquals(7, menu.itemCount);
    assertEquals(CatMain.midlet.texts[1], menu.labels[0]);
  }
}
