import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 7: export to Excel, here the Java2Excel stand-in that prints the sheet. */
public class ExportJobTest {
  /**
   * Main window shown by setUp with the factors file already open; every test drives it.
   */
  MainFrame frame;

  /** Exports the given tab of the open file and returns the sheet's lines. */
  String[] export(int tab) {
    // The selected tab decides which table is written: 0 gives the description, 1 the R table, 3
    // the E table.
    Ui.onEdt(() -> { ((JTabbedPane)Ui.get(Ui.get(frame, "dataPanel"), "tabbedPane")).setSelectedIndex(tab); return null; });
    PrintStream out = System.out;
    ByteArrayOutputStream sheet = new ByteArrayOutputStream();
    // Autoflush pushes each println straight into the buffer.
    System.setOut(new PrintStream(sheet, true));
    try {
      Ui.click(frame, "exportToExcelMenuItem");
      // System.out is restored only after the export dialog has gone.
      Ui.closed(Ui.dialog("Export to Excel"));
    } finally {
      // Restored in finally, because a timed-out wait throws and would otherwise leave later
      // output captured.
      System.setOut(out);
    }
    // A limit of -1 keeps the trailing empty string. For the R table that gives title, blank line,
    // header, 30 rows and one final empty entry: 34 lines in all.
    return sheet.toString().split("\r?\n", -1);
  }

  static String[] words(String line) {
    // Splitting on runs of whitespace removes column padding, so a blank cell adds no word.
    // "Material 1" becomes two words.
    return line.trim().split("\\s+");
  }

  @Before
  public void setUp() {
    Ui.reset();
    frame = Ui.frame();
    FileJobsTest.open(frame, FileJobsTest.factorsFile("export.xml", "PULSAR-1.3-FACTORS"));
  }

  @After
  public void tearDown() {
    Ui.reset();
  }

  @Test
  public void exportShowsTheActiveTable() {
    String[] lines = export(1);
    assertEquals("R table (response)", lines[0]);
    assertEquals("", lines[1]);
    assertArrayEquals(new String[] { "No.", "Material", "A0", "A1", "A2", "A3" }, words(lines[2]));
    // A data row has one word more than the header because the material name splits in two.
    assertArrayEquals(new String[] { "1", "Material", "1", "1.50E0", "-2.00E0", "3.00E-3", "4.00E4" }, words(lines[3]));
    assertArrayEquals("untuned rows stay blank", new String[] { "6", "Material", "6" }, words(lines[8]));
    assertArrayEquals(new String[] { "30", "Material", "30", "0.00E0", "0.00E0", "0.00E0", "0.00E0" }, words(lines[32]));
    assertEquals(34, lines.length);
  }

  @Test
  public void eachTabExportsItsTitleAndHeaders() {
    assertArrayEquals(new String[] { "No.", "Material", "B0", "B1", "B2" }, words(export(2)[2]));
    String[] e = export(3);
    assertEquals("E table (register non-uniformity)", e[0]);
    // The E headers are the Greek letters phi and gamma, written as escapes.
    assertArrayEquals(new String[] { "No.", "Material", "\u03c6", "\u03b3" }, words(e[2]));
    assertArrayEquals(new String[] { "1", "Material", "1", "2.50", "1.5" }, words(e[3]));
    String[] c = export(4);
    assertArrayEquals(new String[] { "No.", "Material", "k" }, words(c[2]));
    // The file gives k only for its first item; row 30 shows 1.00.
    assertTrue(c[32].endsWith("1.00"));
    assertEquals("First line", export(0)[0]);
  }
}
