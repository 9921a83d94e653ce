/*
 * Checks the read and write device dialogs end to end from the menus, with the device given as a
 * text file made of a specification line followed by one line per record. device() writes that
 * file and points the usb.device system property at it. run() opens a dialog, waits for its button
 * to read Close and returns the progress text. Every test starts on a new untitled file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 8 and 9: read from and write to the device, here the device file of the Usb stand-in. */
public class DeviceJobsTest {
  /** A0 1.23, A1 0.0456, A2 0, A3 12300, B0 1, B1 -2.5, B2 0, phi 1.00, gamma 1.0, k 1.05. */
  static final String RECORD = "2b0102032b002b0405062d022b0000002b002b0102032b042b0100002b002d0205002b002b0000002b0064006469";

  MainFrame frame;

  /**
   * Each call overwrites device.txt and sets the property again; a write test passes no records
   * and lets the dialog add them.
   */
  static File device(String specification, String... records) {
    StringBuilder text = new StringBuilder(specification + "\n");
    for (String record : records) text.append(record).append("\n");
    File file = Ui.write("device.txt", text.toString());
    System.setProperty("usb.device", file.getPath());
    return file;
  }

  static String[] records(int count) {
    String[] records = new String[count];
    // The same record is used for every row.
    Arrays.fill(records, RECORD);
    return records;
  }

  /** Runs a device dialog from its menu item until it ends, closes it and returns its progress text. */
  String run(String item, String title) {
    Ui.click(frame, item);
    JDialog d = Ui.dialog(title);
    JButton button = Ui.get(d, "cancelButton");
    // The button changes to Close when the job ends, which marks the end of the run.
    Ui.waitFor("end of " + title, () -> button.getText().equals("Close"));
    String text = Ui.onEdt(() -> Ui.find(d, JTextArea.class, x -> true).getText());
    Ui.press(d, "Close");
    Ui.closed(d);
    return text;
  }

  void newFile() {
    Ui.click(frame, "newMenuItem");
    // When a file is already open, New asks a question first, and No discards that file.
    if (Global.dataFileOpened) Ui.answer("Basic Factors", "No");
    // The name Untitled<count>.xml shows that the new file has taken effect.
    Ui.waitFor("new file", () -> Global.dataFileOpened && Global.dataFileName.equals("Untitled" + Global.newDataFileNameCount + ".xml"));
  }

  @Before
  public void setUp() {
    Ui.reset();
    frame = Ui.frame();
    newFile();
  }

  @After
  public void tearDown() {
    Ui.reset();
  }

  @Test
  public void readFillsTheTablesAndMarksTheFileEdited() {
    device("2 288 1", records(30));
    // Cleared first, so the check below shows that the read set it.
    Global.dataFileEdited = false;
    String text = run("readFromDeviceMenuItem", "Read from device");
    assertTrue(text, text.contains("Reading record 30... done\nReading finished."));
    assertTrue(Global.dataFileEdited);
    // Row 29 shows that the last record was applied as well as the first.
    assertEquals("1.23E0", FileJobsTest.cell(frame, "rPanel", 29, 2));
    assertEquals("4.56E-2", FileJobsTest.cell(frame, "rPanel", 0, 3));
    assertEquals("1.23E4", FileJobsTest.cell(frame, "rPanel", 0, 5));
    assertEquals("-2.50E0", FileJobsTest.cell(frame, "roPanel", 0, 3));
    assertEquals("1.00", FileJobsTest.cell(frame, "ePanel", 0, 2));
    assertEquals("1.0", FileJobsTest.cell(frame, "ePanel", 0, 3));
    assertEquals("1.05", FileJobsTest.cell(frame, "cPanel", 0, 2));
  }

  @Test
  public void readErrorsEndAsTheCodeSays() {
    Ui.click(frame, "readFromDeviceMenuItem");
    // With no device file set up in this test yet, the menu item reports no connection instead of
    // running the dialog.
    assertEquals("The device is not connected.", Ui.answer("Device", "OK"));

    // Each case gives a specification line, the title of the message box shown afterwards and the
    // reason the progress text must end with.
    String[][] cases = { { "3 288 1", "Wrong device", "wrong device or version." },
                         { "2 300 1", "Wrong device", "wrong device or version." },
                         { "2 288 2", "Wrong model", "wrong model." },
                         { "2 310 1", "Wrong model", "wrong model." } };
    for (String[] c : cases) {
      device(c[0], records(30));
      String text = run("readFromDeviceMenuItem", "Read from device");
      assertTrue(text, text.endsWith("Reading failed.\nReason: " + c[2] + "\nPress Close.\n"));
      Ui.answer(c[1], "OK");
    }

    // Record 11 gives no answer: the rows before it are read, then the read fails as a timeout.
    String[] records = records(30);
    // An empty line stands for a record that gets no answer.
    records[10] = "";
    device("2 310 2", records);
    String text = run("readFromDeviceMenuItem", "Read from device");
    assertTrue(text, text.endsWith("Reading record 11... Reading failed.\nReason: no answer from the device.\nPress Close.\n"));
    assertEquals("Could not read the factors from the device.", Ui.answer("Reading failed", "OK"));
    // Row index 9 holds the k read from the record, while row index 10 keeps the value the new
    // file gave it.
    assertEquals("1.05", FileJobsTest.cell(frame, "cPanel", 9, 2));
    assertEquals("1.00", FileJobsTest.cell(frame, "cPanel", 10, 2));
  }

  @Test
  public void writeStoresEveryRecord() {
    // Only the specification is given, so every record line in the file afterwards comes from the
    // write.
    File file = device("2 304 1");
    // These edits make row 0 match the values listed for RECORD, so the first record written must
    // equal it.
    FileJobsTest.edit(frame, "rPanel", 0, 2, "1.23");
    FileJobsTest.edit(frame, "rPanel", 0, 3, "0.0456");
    FileJobsTest.edit(frame, "rPanel", 0, 5, "12300");
    FileJobsTest.edit(frame, "roPanel", 0, 2, "1");
    FileJobsTest.edit(frame, "roPanel", 0, 3, "-2.5");
    FileJobsTest.edit(frame, "cPanel", 0, 2, "1.05");
    Global.dataFileEdited = false;
    String text = run("writeToDeviceMenuItem", "Write to device");
    assertTrue(text, text.contains("Writing record 30... done\nWriting finished."));
    String[] lines = Ui.read(file).split("\n");
    // 31 lines are one specification line plus one line for each of the 30 rows.
    assertEquals(31, lines.length);
    assertEquals("2 304 1", lines[0]);
    assertEquals(RECORD, lines[1]);
    // Writing to the device must not mark the file as edited.
    assertFalse("writing changes no data", Global.dataFileEdited);
  }

  @Test
  public void writtenValuesReadBackTheSame() {
    device("2 309 1");
    // The edits use values near the edges of the stored number formats: large, tiny, negative and
    // close to a rounding carry.
    String[][] edits = { { "rPanel", "0", "2", "-9990000000" }, { "rPanel", "0", "3", "0.0000123" }, { "rPanel", "0", "4", "999.6" },
                         { "rPanel", "29", "5", "-0.5" }, { "roPanel", "3", "2", "-0.001" }, { "roPanel", "3", "4", "1000000000" },
                         { "ePanel", "4", "2", "9.99" }, { "ePanel", "4", "3", "2.5" }, { "cPanel", "5", "2", "1.2" } };
    for (String[] e : edits) FileJobsTest.edit(frame, e[0], Integer.parseInt(e[1]), Integer.parseInt(e[2]), e[3]);
    String[] shown = new String[edits.length];
    // The table's shown text is saved after editing, because that, not the typed text, is what
    // must come back from the device.
    for (int i = 0; i < edits.length; i++) shown[i] = (String)FileJobsTest.cell(frame, edits[i][0], Integer.parseInt(edits[i][1]), Integer.parseInt(edits[i][2]));
    run("writeToDeviceMenuItem", "Write to device");

    // A new file resets the tables, so the read that follows must restore every edited cell.
    newFile();
    assertEquals("0.00E0", FileJobsTest.cell(frame, "rPanel", 0, 2));
    run("readFromDeviceMenuItem", "Read from device");
    for (int i = 0; i < edits.length; i++)
      assertEquals(Arrays.toString(edits[i]), shown[i], FileJobsTest.cell(frame, edits[i][0], Integer.parseInt(edits[i][1]), Integer.parseInt(edits[i][2])));
  }

  @Test
  public void writeErrorsEndAsTheCodeSays() {
    Ui.click(frame, "writeToDeviceMenuItem");
    assertEquals("The device is not connected.", Ui.answer("Device", "OK"));

    // This specification line must fail the device check before any record is written.
    device("1 288 1");
    assertTrue(run("writeToDeviceMenuItem", "Write to device").endsWith("Writing failed.\nReason: wrong device or version.\nPress Close.\n"));
    assertEquals("The device is of another type or version.", Ui.answer("Wrong device", "OK"));

    device("2 305 5");
    assertTrue(run("writeToDeviceMenuItem", "Write to device").endsWith("Reason: wrong model.\nPress Close.\n"));
    assertEquals("This model of the device is not supported.", Ui.answer("Wrong model", "OK"));

    // The device stops answering once the dialog has opened it: the file is removed before the
    // dialog's thread starts, which waits for the window to open.
    File file = device("2 288 5");
    Ui.click(frame, "writeToDeviceMenuItem");
    SwingUtilities.invokeLater(file::delete);
    JDialog d = Ui.dialog("Write to device");
    JButton button = Ui.get(d, "cancelButton");
    // Here only the end of the job and the message box are checked, not the progress text.
    Ui.waitFor("end of write", () -> button.getText().equals("Close"));
    Ui.press(d, "Close");
    assertEquals("Could not write the factors to the device.", Ui.answer("Writing failed", "OK"));
  }
}
