/*
 * Tests page setup, print preview and printing. preview selects a data tab, starts Print and waits
 * until the preview dialog has built its book of pages. The preview's private fields book,
 * currentPage (zero-based) and zoom are then read through Ui.get. Page setup must persist in the
 * settings file and relay out a preview that is already open. The print test counts the files in a
 * PDF folder in the user's home directory and waits for a new one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.print.PageFormat;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 10 and 11: page setup, print preview and print, through the system's print service. */
public class PrintJobsTest {
  /**
   * Main window built fresh by setUp for each test.
   */
  MainFrame frame;

  @Before
  public void setUp() {
    Ui.reset();
    frame = Ui.frame();
  }

  @After
  public void tearDown() {
    Ui.reset();
  }

  JDialog preview(int tab) {
    Ui.onEdt(() -> { ((JTabbedPane)Ui.get(Ui.get(frame, "dataPanel"), "tabbedPane")).setSelectedIndex(tab); return null; });
    Ui.click(frame, "printMenuItem");
    JDialog d = Ui.dialog("Print preview");
    // The book field stays null until the pages are laid out.
    Ui.waitFor("pages", () -> Ui.get(d, "book") != null);
    return d;
  }

  static String pages(JDialog d) {
    // The label showing the total page count, as text.
    return Ui.onEdt(() -> ((JLabel)Ui.get(d, "pageLabel3")).getText());
  }

  /** Answers the shown Page Setup dialog with the given orientation and OK. */
  static void pageSetup(String orientation) {
    JDialog d = Ui.dialog("Page Setup");
    // The orientation is chosen by the radio button's label.
    Ui.onEdt(() -> { Ui.find(d, JRadioButton.class, b -> b.getText().equals(orientation)).doClick(); return null; });
    Ui.press(d, "OK");
    Ui.closed(d);
  }

  static int page(JDialog d) {
    // Zero-based: 0 is the first page.
    return (Integer)Ui.get(d, "currentPage");
  }

  @Test
  public void pageSetupIsKeptInTheSettings() {
    Ui.click(frame, "pageMenuItem");
    pageSetup("Landscape");
    // The format is set on the event thread, so the test polls until it reads as landscape.
    Ui.waitFor("page format", () -> Global.pageFormat != null && Global.pageFormat.getOrientation() == PageFormat.LANDSCAPE);
    assertTrue(Ui.read(new File(Global.CONFIG_FILE_NAME)).contains("pageOrientation=landscape"));

    // The next start reads it back, and the preview uses it.
    Global.pageFormat = null;
    // Reads the settings file again, as a new start would.
    Global.load();
    assertEquals(PageFormat.LANDSCAPE, Global.getPageFormat().getOrientation());
    FileJobsTest.open(frame, longDescription());
    JDialog p = preview(1);
    // The first page of the preview's book must use the landscape format.
    assertEquals(PageFormat.LANDSCAPE, ((java.awt.print.Book)Ui.get(p, "book")).getPageFormat(0).getOrientation());
    Ui.onEdt(() -> { p.setVisible(false); return null; });

    // Back to portrait from the last landscape page: the preview moves to the new last page.
    JDialog q = preview(0);
    Ui.click(q, "lastPageButton");
    // In landscape the long description runs past three pages, so the last page index is above 2.
    Ui.waitFor("last page", () -> page(q) > 2);
    Ui.click(q, "printerSetupButton");
    pageSetup("Portrait");
    // Portrait brings the count back to 3, and the current page moves to index 2, the new last
    // page.
    Ui.waitFor("3 pages", () -> ((JLabel)Ui.get(q, "pageLabel3")).getText().equals("3"));
    assertEquals(2, page(q));
  }

  static File longDescription() {
    StringBuilder description = new StringBuilder();
    // 150 short lines fill three portrait pages.
    for (int i = 1; i <= 150; i++) description.append("Line ").append(i).append('\n');
    return Ui.write("long.xml", "<PULSAR-1.3-FACTORS><DESCRIPTION>" + description + "</DESCRIPTION></PULSAR-1.3-FACTORS>");
  }

  @Test
  public void previewZoomsAndTurnsPages() {
    FileJobsTest.open(frame, longDescription());
    JDialog d = preview(0);
    assertEquals("3", pages(d));
    // On the first page, Previous is disabled.
    assertFalse(Ui.onEdt(() -> ((javax.swing.JButton)Ui.get(d, "prevPageButton")).isEnabled()));
    Ui.click(d, "nextPageButton");
    Ui.waitFor("page 2", () -> page(d) == 1);
    Ui.click(d, "lastPageButton");
    Ui.waitFor("page 3", () -> page(d) == 2);
    assertFalse(Ui.onEdt(() -> ((javax.swing.JButton)Ui.get(d, "nextPageButton")).isEnabled()));
    Ui.click(d, "firstPageButton");
    Ui.waitFor("page 1", () -> page(d) == 0);
    // The spinner counts from 1, so the value 2 sets currentPage to 1.
    Ui.onEdt(() -> { ((JSpinner)Ui.get(d, "pageSpinner")).setValue(2); return null; });
    assertEquals(1, page(d));

    Ui.click(d, "zoomInButton");
    // One step in from 100 gives 125.
    Ui.waitFor("zoom 125", () -> (Integer)Ui.get(d, "zoom") == 125);
    for (int i = 0; i < 8; i++) Ui.click(d, "zoomOutButton");
    // Eight steps out reach 25, where zoom-out turns off.
    Ui.waitFor("zoom 25", () -> (Integer)Ui.get(d, "zoom") == 25);
    assertFalse(Ui.onEdt(() -> ((javax.swing.JButton)Ui.get(d, "zoomOutButton")).isEnabled()));
    // Typing 300 into the combo box editor and firing its action limits the zoom to 200.
    Ui.onEdt(() -> { JComboBox<?> box = Ui.get(d, "zoomComboBox"); box.getEditor().setItem("300"); box.actionPerformed(null); return null; });
    assertEquals(200, (int)(Integer)Ui.get(d, "zoom"));
    Ui.onEdt(() -> { d.setVisible(false); return null; });

    // Each table fits one page.
    for (int tab = 1; tab <= 4; tab++) {
      // Tabs 1 to 4 are the tables; each must preview as a single page.
      JDialog t = preview(tab);
      assertEquals("1", pages(t));
      Ui.onEdt(() -> { t.setVisible(false); return null; });
    }
  }

  @Test
  public void printSendsThePagesToThePrinter() throws Exception {
    File out = new File(System.getProperty("user.home"), "PDF");
    // Number of files in the folder before printing, so a new one can be detected.
    int before = out.exists() ? out.list().length : 0;
    FileJobsTest.open(frame, FileJobsTest.factorsFile("print.xml", "PULSAR-1.3-FACTORS"));
    JDialog d = preview(1);
    Ui.click(d, "printButton");
    // Polls every 200 ms for up to 60 seconds until a new file appears.
    long end = System.currentTimeMillis() + 60000;
    while ((out.exists() ? out.list().length : 0) == before && System.currentTimeMillis() < end) Thread.sleep(200);
    assertTrue("a PDF printed into " + out, out.exists() && out.list().length > before);
  }
}
