/*
 * Tests the English and Russian language files. Each must load completely and return the expected
 * texts through Global.getResourceText, and both must carry the same keys in the same order.
 * TextResource.save must report a write that fails. Report titles must fit beside the device line
 * within a page's printable width. Tests replace Global.languageResource, so tearDown loads a
 * default-language resource back for later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The language files, read through LanguageResource and Global. */
public class LanguageResourceTest {
  @After
  public void tearDown() {
    Global.languageResource = new LanguageResource();
    Global.languageResource.load();
  }

  /**
   * Keys come in the order the resource holds them, so comparing the lists also compares order.
   */
  static List<String> keys(String language) {
    LanguageResource resource = new LanguageResource(language);
    assertTrue(language + " loads whole", resource.load());
    List<String> keys = new ArrayList<String>();
    for (int i = 0; i < resource.getCount(); i++) keys.add(resource.getKey(i));
    return keys;
  }

  @Test
  public void eachLanguageLoadsItsOwnTexts() {
    String[][] expected = { { LanguageResource.ENGLISH, "File", "%", "Material 30" },
                            { LanguageResource.RUSSIAN, "Файл", "%", "Материал 30" } };
    for (String[] e : expected) {
      Global.languageResource = new LanguageResource(e[0]);
      assertTrue(Global.languageResource.load());
      assertEquals(e[1], Global.getResourceText(1100));
      // Both languages must give exactly a single "%".
      assertEquals("escaped %", e[2], Global.getResourceText(2912));
      assertEquals(e[3], Global.getResourceText(4029));
    }
  }

  @Test
  public void bothFilesHoldTheSameIds() {
    List<String> english = keys(LanguageResource.ENGLISH);
    // The lower bound catches a file that stops loading partway.
    assertTrue(english.size() > 180);
    assertEquals(english, keys(LanguageResource.RUSSIAN));
  }

  @Test
  public void saveReportsAWriteThatFails() {
    TextResource resource = new TextResource("resources/resource_english.txt");
    assertTrue(resource.load());
    // On Linux, /dev/full can be opened but every write fails for lack of space, so save must
    // return false.
    resource.setFileName("/dev/full");
    assertFalse("a full disk is no success", resource.save());
  }

  @Test
  public void reportTitlesFitBesideTheDeviceLine() {
    Font font = new Font("Serif", Font.BOLD, 18);
    // Identity transform, antialiasing on and fractional metrics on.
    FontRenderContext frc = new FontRenderContext(null, true, true);
    // The printable width of a default PageFormat.
    double width = new PageFormat().getImageableWidth();
    for (String language : new String[] { LanguageResource.ENGLISH, LanguageResource.RUSSIAN }) {
      Global.languageResource = new LanguageResource(language);
      assertTrue(Global.languageResource.load());
      double device = font.getStringBounds(Global.getResourceText(2915), frc).getWidth();
      // Each of the ids 2918 to 2921, measured in the same bold 18-point font, plus the width of
      // text 2915, must stay below the printable width.
      for (int id = 2918; id <= 2921; id++) {
        String title = Global.getResourceText(id);
        assertTrue(language + " " + title,
            font.getStringBounds(title, frc).getWidth() + device < width);
      }
    }
  }
}
