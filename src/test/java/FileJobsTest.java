/*
 * Tests the main window's file commands (startup dialog, new, open, reopen, edit, save, save as
 * and close) by driving Swing components through Ui. Each test checks both what the tables show
 * and the shared Global fields. Each test begins with Ui.reset, so the settings file, the
 * recent-file list and the flags start empty. Component reads and writes run on the event thread
 * through Ui.onEdt. Clicks that may open a modal dialog are posted with Ui.click, and the dialog
 * is answered afterwards from the test thread. The static helpers here are also called by
 * ExportJobTest and PrintJobsTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 1 to 6: start, new, open, reopen, edit, save and close, through the main window. */
public class FileJobsTest {
  /**
   * Body of a factors file: a description, R comments and one ITEM for each of the four tables.
   * factorsFile wraps it in a root element. The values show the display formats: 40000 shows as
   * 4.00E4 and 0.003 as 3.00E-3.
   */
  static final String FACTORS =
      "<DESCRIPTION>First line</DESCRIPTION>\n"
    + "<R><COMMENTS>r notes</COMMENTS><ITEM><A0>1.5</A0><A1>-2</A1><A2>0.003</A2><A3>40000</A3></ITEM></R>\n"
    + "<RO><ITEM><B0>0.5</B0><B1>7</B1><B2>-8</B2></ITEM></RO>\n"
    + "<E><ITEM><PHI>2.5</PHI><GAMMA>1.5</GAMMA></ITEM></E>\n"
    + "<C><ITEM><K>1.1</K></ITEM></C>\n";

  /**
   * The root name chosen by the caller decides whether open accepts the file. The tests open
   * PULSAR-1.1, 1.2 and 1.3 roots, while OTHER-FACTORS gives the open error.
   */
  static File factorsFile(String name, String root) {
    return Ui.write(name, "<" + root + ">\n" + FACTORS + "</" + root + ">\n");
  }

  /**
   * Follows the private fields dataPanel, then the named panel, then factorsTable, reading each by
   * reflection.
   */
  static JTable table(MainFrame frame, String panel) {
    return Ui.get(Ui.get(Ui.get(frame, "dataPanel"), panel), "factorsTable");
  }

  static Object cell(MainFrame frame, String panel, int row, int column) {
    return Ui.onEdt(() -> table(frame, panel).getValueAt(row, column));
  }

  /**
   * Calls setValueAt directly, without a cell editor. The text therefore reaches the table's model
   * exactly as given, and the model's parsing and clamping rules apply.
   */
  static void edit(MainFrame frame, String panel, int row, int column, String text) {
    Ui.onEdt(() -> { table(frame, panel).setValueAt(text, row, column); return null; });
  }

  /**
   * The cast to AbstractButton covers both menu items and toolbar buttons.
   */
  static boolean enabled(MainFrame frame, String item) {
    return Ui.onEdt(() -> ((javax.swing.AbstractButton)Ui.get(frame, item)).isEnabled());
  }

  /**
   * The click is only posted because Open shows a modal chooser. Ui.choose then picks the file,
   * approves it and waits for the chooser to close.
   */
  static void open(MainFrame frame, File file) {
    Ui.click(frame, "openMenuItem");
    Ui.choose("Open", file);
  }

  @Before
  public void setUp() {
    // Reset both before and after, so windows and settings left by one test do not reach the next.
    Ui.reset();
  }

  @After
  public void tearDown() {
    Ui.reset();
  }

  @Test
  public void startShowsMainWindowAndStartupDialog() {
    PulsarBasicFactors.main(new String[0]);
    JDialog d = Ui.dialog("Startup");
    MainFrame frame = PulsarBasicFactors.mainFrame;
    assertEquals("File", Ui.onEdt(() -> frame.getJMenuBar().getMenu(0).getText()));
    // The toolbar's New button carries a 16-pixel icon.
    assertEquals(16, (int)Ui.onEdt(() -> ((javax.swing.JButton)Ui.get(frame, "newButton")).getIcon().getIconWidth()));
    // Disabled because reset cleared every recent-file entry.
    assertFalse("no last file yet", Ui.onEdt(() -> Ui.find(d, JRadioButton.class, b -> b.getText().equals("Open the last file")).isEnabled()));
    // Both selections run in one event-thread task. find returns the first check box, the only one
    // in this dialog.
    Ui.onEdt(() -> { Ui.find(d, JRadioButton.class, b -> b.getText().equals("Create a new file")).setSelected(true);
                     Ui.find(d, JCheckBox.class, b -> true).setSelected(true); return null; });
    Ui.press(d, "OK");
    // waitFor polls on the event thread every 20 ms and fails after 20 seconds.
    Ui.waitFor("new file", () -> Global.dataFileOpened);
    // Numbering of new files starts at 1, because reset set newDataFileNameCount to 0.
    assertEquals("Untitled1.xml", Global.dataFileName);
    assertFalse(Global.startupDialogEnabled);
    // The ticked box is written to the settings file at once.
    assertTrue(Ui.read(new File(Global.CONFIG_FILE_NAME)).contains("startupDialogEnabled=false"));
  }

  @Test
  public void startupOpensExistingOrLastFile() {
    File file = factorsFile("startup.xml", "PULSAR-1.3-FACTORS");
    // Set by hand because Ui.frame would turn the dialog off.
    Global.startupDialogEnabled = true;
    MainFrame frame = Ui.onEdt(() -> new MainFrame());
    Ui.onEdt(() -> { frame.setVisible(true); return null; });
    // With the default choice, OK leads to the Open file chooser.
    Ui.press(Ui.dialog("Startup"), "OK");
    Ui.choose("Open", file);
    assertEquals(file.getPath(), Global.dataFileName);
    Ui.onEdt(() -> { frame.dispose(); return null; });

    // The file closed last is offered again at the next start.
    Global.mru[0] = file.getPath();
    // No reset runs between the two starts, so the flags are cleared by hand and the wait below
    // sees the new open.
    Global.dataFileOpened = false;
    Global.startupDialogEnabled = true;
    MainFrame second = Ui.onEdt(() -> new MainFrame());
    Ui.onEdt(() -> { second.setVisible(true); return null; });
    JDialog d = Ui.dialog("Startup");
    Ui.onEdt(() -> { Ui.find(d, JRadioButton.class, b -> b.getText().equals("Open the last file")).setSelected(true); return null; });
    Ui.press(d, "OK");
    Ui.waitFor("last file", () -> Global.dataFileOpened);
    assertEquals(file.getPath(), Global.dataFileName);
    // Choosing the last file without ticking the box keeps the startup dialog on.
    assertTrue(Global.startupDialogEnabled);
  }

  @Test
  public void newFileHasDefaultsAndCountsAsEdited() {
    MainFrame frame = Ui.frame();
    Ui.click(frame, "newMenuItem");
    Ui.waitFor("new file", () -> Global.dataFileOpened);
    assertEquals("Untitled1.xml", Ui.onEdt(() -> ((JLabel)Ui.get(frame, "fileNameLabel1")).getText()));
    // Rows 1 to 5 of the R table hold 0.00E0 in a new file, while row 6 (index 5) is blank.
    assertEquals("0.00E0", cell(frame, "rPanel", 0, 2));
    assertEquals("", cell(frame, "rPanel", 5, 2));
    assertEquals("0.00E0", cell(frame, "roPanel", 0, 4));
    // In a new file, E rows default to phi 1.00 and gamma 1.0, and C rows to k 1.00. Column 1
    // holds the names "Material 1" to "Material 30".
    assertEquals("1.00", cell(frame, "ePanel", 0, 2));
    assertEquals("1.0", cell(frame, "ePanel", 0, 3));
    assertEquals("1.00", cell(frame, "cPanel", 29, 2));
    assertEquals("Material 30", cell(frame, "cPanel", 29, 1));
    // A new file counts as edited, so Save is enabled before any change.
    assertTrue(Global.dataFileEdited);
    assertTrue(enabled(frame, "saveMenuItem"));
  }

  @Test
  public void openFillsEveryTab() {
    MainFrame frame = Ui.frame();
    File file = factorsFile("open.xml", "PULSAR-1.2-FACTORS");
    open(frame, file);
    assertEquals(file.getPath(), Global.dataFileName);
    // The description panel's text area gets the file's DESCRIPTION text.
    assertEquals("First line", Ui.onEdt(() -> ((JTextArea)Ui.get(Ui.get(Ui.get(frame, "dataPanel"), "descriptionPanel"), "textArea")).getText()));
    // Mantissa with two decimals and an E exponent: 1.5 shows as 1.50E0.
    assertEquals("1.50E0", cell(frame, "rPanel", 0, 2));
    assertEquals("4.00E4", cell(frame, "rPanel", 0, 5));
    assertEquals("-8.00E0", cell(frame, "roPanel", 0, 4));
    assertEquals("2.50", cell(frame, "ePanel", 0, 2));
    assertEquals("1.5", cell(frame, "ePanel", 0, 3));
    assertEquals("1.10", cell(frame, "cPanel", 0, 2));
    // Table comments go into Global.data rather than a table cell.
    assertEquals("r notes", Global.data.rList.comments);
    // A freshly opened file is not edited, so Save stays off.
    assertFalse(enabled(frame, "saveMenuItem"));
  }

  @Test
  public void openRulesForNamesAndBadFiles() {
    MainFrame frame = Ui.frame();
    // A name typed without .xml finds the .xml file.
    File file = factorsFile("typed.xml", "PULSAR-1.1-FACTORS");
    // The path is given without ".xml"; the file written as typed.xml is still the one opened.
    open(frame, new File(Ui.DIR, "typed").getAbsoluteFile());
    assertEquals(file.getPath(), Global.dataFileName);
    assertEquals("1.50E0", cell(frame, "rPanel", 0, 2));

    // Not XML, and XML of another root: the open error, and no file is open.
    for (File bad : new File[] { Ui.write("bad.xml", "not xml"), factorsFile("other.xml", "OTHER-FACTORS") }) {
      open(frame, bad);
      // answer returns the option pane's message and closes it with its Close button.
      assertEquals("Could not open the file " + bad.getPath() + ".", Ui.answer("Error", "Close"));
      assertFalse(Global.dataFileOpened);
      // A failed open leaves no file open and the name empty.
      assertEquals("", Global.dataFileName);
    }
  }

  @Test
  public void reopenListsClosedFilesNewestFirstAndClears() {
    MainFrame frame = Ui.frame();
    File a = factorsFile("a.xml", "PULSAR-1.3-FACTORS");
    File b = factorsFile("b.xml", "PULSAR-1.3-FACTORS");
    // Opening b puts a into the recent list, and closing b then puts b above it.
    open(frame, a);
    open(frame, b);
    Ui.click(frame, "closeMenuItem");
    Ui.waitFor("close", () -> !Global.dataFileOpened);
    // Private fields of the frame: the recent-file list object and the Reopen menu it fills.
    Mru mru = Ui.get(frame, "mru");
    JMenu reopen = Ui.get(frame, "reopenMenu");
    assertEquals(b.getPath(), Ui.onEdt(() -> reopen.getItem(0).getText()));
    assertEquals(a.getPath(), Ui.onEdt(() -> reopen.getItem(1).getText()));

    // Item 1 is a.
    Ui.onEdt(() -> { mru.getItem(1).doClick(); return null; });
    assertEquals(a.getPath(), Global.dataFileName);
    // Reopening a file removes it from the list, leaving only b.
    assertEquals("the open file leaves the list", 1, (int)Ui.onEdt(mru::getCount));

    // The clear item belongs to the Mru object rather than the frame.
    Ui.onEdt(() -> { ((javax.swing.JMenuItem)Ui.get(mru, "clearMenuItem")).doClick(); return null; });
    assertEquals(0, (int)Ui.onEdt(mru::getCount));
  }

  @Test
  public void recentListKeepsTheNewestEight() {
    // The list is used here without any menu attached.
    Mru mru = new Mru();
    mru.setMaxCount(Global.MRU_COUNT);
    // Nine adds with room for eight drop file1, the oldest: file9 ends at index 0 and file2 at
    // index 7.
    for (int i = 1; i <= 9; i++) mru.addToTop("file" + i);
    assertEquals(8, mru.getCount());
    assertEquals("file9", mru.getItem(0).getText());
    assertEquals("file2", mru.getItem(7).getText());

    // In a menu that holds other items first, the new entry goes to the top of the recent block.
    JMenu menu = new JMenu();
    // Added before setMenu, so it stays above the recent entries.
    menu.add("Other");
    mru.setMenu(menu);
    mru.addToTop("file10");
    assertEquals("Other", menu.getItem(0).getText());
    assertEquals("file10", menu.getItem(1).getText());
  }

  @Test
  public void editsReachTheDataAndEnableSave() {
    MainFrame frame = Ui.frame();
    open(frame, factorsFile("edit.xml", "PULSAR-1.3-FACTORS"));
    assertFalse(enabled(frame, "saveMenuItem"));
    // Column 3 is A1, which is a[1]. The comma grouping is accepted, so "2,500.5" parses to
    // 2500.5.
    edit(frame, "rPanel", 0, 3, "2,500.5");
    // A table edit reaches Global.data immediately and turns on Save.
    assertEquals(2500.5f, ((Data.RItem)Global.data.rList.getItem(0)).a[1], 0f);
    assertTrue(enabled(frame, "saveMenuItem"));
    // Column 2 maps to b[0] in the RO table, phi in E and k in C.
    edit(frame, "roPanel", 1, 2, "-0.25");
    edit(frame, "ePanel", 2, 2, "3.25");
    edit(frame, "cPanel", 3, 2, "1.15");
    JTextArea description = Ui.get(Ui.get(Ui.get(frame, "dataPanel"), "descriptionPanel"), "textArea");
    // Both text areas change here, and commitData runs before their contents are checked in
    // Global.data.
    Ui.onEdt(() -> { description.setText("Changed"); ((JTextArea)Ui.get(Ui.get(Ui.get(frame, "dataPanel"), "ePanel"), "commentsTextArea")).setText("e notes"); return null; });
    Ui.onEdt(() -> { ((DataPanel)Ui.get(frame, "dataPanel")).commitData(); return null; });
    assertEquals(-0.25f, ((Data.RoItem)Global.data.roList.getItem(1)).b[0], 0f);
    assertEquals(3.25f, ((Data.EItem)Global.data.eList.getItem(2)).phi, 0f);
    assertEquals(1.15f, ((Data.CItem)Global.data.cList.getItem(3)).k, 0f);
    assertEquals("Changed", Global.data.description.text);
    assertEquals("e notes", Global.data.eList.comments);
  }

  @Test
  public void editsAreClampedAndUntunedRowsLocked() {
    MainFrame frame = Ui.frame();
    Ui.click(frame, "newMenuItem");
    Ui.waitFor("new file", () -> Global.dataFileOpened);
    JTable r = table(frame, "rPanel");
    // R rows 6 to 10 (indices 5 to 9) are locked and blank, while row 11 can be edited. The
    // material column is never editable.
    for (int row = 5; row <= 9; row++) {
      final int x = row;
      assertFalse(Ui.onEdt(() -> r.isCellEditable(x, 2)));
      assertEquals("", cell(frame, "rPanel", row, 2));
    }
    assertTrue(Ui.onEdt(() -> r.isCellEditable(10, 2)));
    assertFalse(Ui.onEdt(() -> r.isCellEditable(0, 1)));
    // Worked clamps asserted below: 99999999999 gives 9.99e9 and -99999999999 gives -9.99e9. "abc"
    // gives 0. phi 12.5 gives 9.99 and -1 gives 0. gamma 10 gives 9.9. k 3 gives 1.2 and 0.5 gives
    // 1.0.
    edit(frame, "rPanel", 0, 2, "99999999999");
    edit(frame, "rPanel", 0, 3, "abc");
    edit(frame, "roPanel", 0, 2, "-99999999999");
    edit(frame, "ePanel", 0, 2, "12.5");
    edit(frame, "ePanel", 0, 3, "10");
    edit(frame, "ePanel", 1, 2, "-1");
    edit(frame, "cPanel", 0, 2, "3");
    edit(frame, "cPanel", 1, 2, "0.5");
    Data.RItem rItem = (Data.RItem)Global.data.rList.getItem(0);
    assertEquals(9.99e9f, rItem.a[0], 0f);
    assertEquals(0f, rItem.a[1], 0f);
    assertEquals(-9.99e9f, ((Data.RoItem)Global.data.roList.getItem(0)).b[0], 0f);
    assertEquals(9.99f, ((Data.EItem)Global.data.eList.getItem(0)).phi, 0f);
    assertEquals(9.9f, ((Data.EItem)Global.data.eList.getItem(0)).gamma, 0f);
    assertEquals(0f, ((Data.EItem)Global.data.eList.getItem(1)).phi, 0f);
    assertEquals(1.2f, ((Data.CItem)Global.data.cList.getItem(0)).k, 0f);
    assertEquals(1f, ((Data.CItem)Global.data.cList.getItem(1)).k, 0f);
  }

  @Test
  public void saveWritesAFileThatOpensAgain() throws Exception {
    MainFrame frame = Ui.frame();
    File file = new File(Ui.DIR, "saved.xml").getAbsoluteFile();
    // Deleted so Save as does not ask about replacing the file.
    file.delete();
    Ui.click(frame, "newMenuItem");
    Ui.waitFor("new file", () -> Global.dataFileOpened);
    // Shown as 1.23E2 after the reopen: three significant digits.
    edit(frame, "rPanel", 0, 2, "123.4");
    edit(frame, "cPanel", 29, 2, "1.05");
    // Saving a new file that has no name yet goes through the Save as chooser.
    Ui.click(frame, "saveButton");
    Ui.choose("Save as", file);
    // Saving clears the edited flag, so this wait ends when the write is done.
    Ui.waitFor("save", () -> !Global.dataFileEdited);
    assertTrue(Ui.read(file).contains("<PULSAR-1.3-FACTORS>"));
    assertEquals(file.getPath(), Global.dataFileName);
    // On Linux, /proc/self/fd lists this process's open descriptors as symbolic links, and none
    // may point at the saved file. Links that cannot be read count as no match.
    try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
      assertFalse("the saved file is closed", handles.anyMatch(fd -> {
        try { return Files.readSymbolicLink(fd).equals(file.toPath()); } catch (Exception e) { return false; }
      }));
    }

    // Close, then open again from disk, to check the saved values round-trip.
    Ui.click(frame, "closeMenuItem");
    Ui.waitFor("close", () -> !Global.dataFileOpened);
    open(frame, file);
    assertEquals("1.23E2", cell(frame, "rPanel", 0, 2));
    assertEquals("1.05", cell(frame, "cPanel", 29, 2));
  }

  @Test
  public void saveAsAsksBeforeReplacingAndCloseAsksToSave() {
    MainFrame frame = Ui.frame();
    // Text that is not XML, so any overwrite would show.
    File existing = Ui.write("existing.xml", "keep me");
    File named = new File(Ui.DIR, "named.xml").getAbsoluteFile();
    named.delete();
    Ui.click(frame, "newMenuItem");
    Ui.waitFor("new file", () -> Global.dataFileOpened);

    Ui.click(frame, "saveAsMenuItem");
    Ui.choose("Save as", existing);
    // Answering No leaves the file untouched and the data still edited.
    assertEquals("The file already exists. Replace it?", Ui.answer("Basic Factors", "No"));
    assertEquals("keep me", Ui.read(existing));
    assertTrue(Global.dataFileEdited);

    // Close on an edited file: Cancel keeps it open, Yes saves it through Save as.
    Ui.click(frame, "closeMenuItem");
    // Cancel keeps the file open.
    Ui.answer("Basic Factors", "Cancel");
    assertTrue(Global.dataFileOpened);
    Ui.click(frame, "closeMenuItem");
    // Yes goes on to the Save as chooser, and closing follows once the save is done.
    Ui.answer("Basic Factors", "Yes");
    Ui.choose("Save as", named);
    Ui.waitFor("close", () -> !Global.dataFileOpened);
    assertTrue(Ui.read(named).contains("<PULSAR-1.3-FACTORS>"));

    // No closes without saving.
    open(frame, named);
    // The check below looks for the edited value followed by a closing tag.
    edit(frame, "cPanel", 0, 2, "1.2");
    Ui.click(frame, "closeMenuItem");
    Ui.answer("Basic Factors", "No");
    Ui.waitFor("close", () -> !Global.dataFileOpened);
    assertFalse(Ui.read(named).contains("1.2<"));
  }
}
