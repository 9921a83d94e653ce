/*
 * Shows a modal progress dialog while a background thread writes one selected table of the global
 * data into a spreadsheet through Java2Excel, one cell at a time. The caller sets the table with
 * setWhat and then shows the dialog. windowOpened starts the export thread and a 100 ms Swing
 * timer. The thread writes its percentage to the shared progress field, which the timer copies to
 * the bar on the event thread, and the shared abort flag lets a cancel stop the row loops early.
 * Cancel and completion both end in the same window-closing handler, which waits for the thread,
 * hides the dialog and reports failure when jobDone is false.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

class ExportToExcelDialog extends JDialog {

  /**
   * Selector values for setWhat, dispatched by Exporter.export; any other value, including the
   * initial -1 of what, makes the export return false.
   */
  public static final int DESCRIPTION = 0;
  public static final int R           = 1;
  public static final int RO          = 2;
  public static final int E           = 3;
  public static final int C           = 4;

  private JPanel         mainPanel       = new JPanel();
  private JPanel         progressPanel0  = new JPanel();
  private JProgressBar   progressBar     = new JProgressBar();
  private JPanel         buttonsPanel0   = new JPanel();
  private JButton        cancelButton    = new JButton();
  private Java2Excel     java2Excel      = new Java2Excel();

  /**
   * Read by the export thread when it starts, so setWhat must be called before the dialog is
   * shown.
   */
  private int            what            = -1;
  private Exporter       exporter        = new Exporter();

  private Timer          timer           = null;
  /**
   * Percentage from 0 to 100, written by the export thread and read by the timer, which is the
   * only code here that updates the progress bar.
   */
  private int            progress        = 0;

  /**
   * Created once with the dialog; windowOpened is delivered only the first time a window is shown,
   * so this thread is started once.
   */
  private ExportThread   exportThread    = new ExportThread(this);
  /**
   * Starts true so that the error message is skipped if the dialog closes before the thread has
   * stored an export result.
   */
  private boolean        jobDone         = true;
  /**
   * Volatile because the event thread sets it while the export thread polls it between rows.
   */
  private volatile boolean abort         = false;

  public ExportToExcelDialog(Frame parent) {
    super(parent);

    // Closing is left to the window listener, so the close box takes the same abort-and-wait path
    // as the cancel button.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // Being modal, showing the dialog blocks the caller until the closing handler hides it.
    setModal(true);
    setResizable(false);

    //Main panel
    setContentPane(mainPanel);
    createMainPanel();

    //language
    useLanguage();

    //Default button
    getRootPane().setDefaultButton(cancelButton);

    //events
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        exportToExcelDialog_windowClosing(e);
      }
      public void windowOpened(WindowEvent e) {
        exportToExcelDialog_windowOpened(e);
      }
    });

    //complete
    pack();

    //center on screen
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    // The double difference is cast to int before halving; a 1920-pixel screen and a 300-pixel
    // dialog give x = 810.
    setLocation((int) (screenSize.getWidth() - getWidth()) / 2,
                (int) (screenSize.getHeight() - getHeight()) / 2);

    //timer
    createTimer();
  }

  private void createMainPanel() {
    mainPanel.setLayout(new BorderLayout());

    //panels to overall layout
    mainPanel.add(progressPanel0, BorderLayout.CENTER);
    mainPanel.add(buttonsPanel0,  BorderLayout.SOUTH);

    createProgressPanel0();
    createButtonsPanel0();
  }

  private void createProgressPanel0() {
    progressPanel0.setBorder(new EmptyBorder(16,16,16,16));
    progressPanel0.setLayout(new BzCenterLayout());

    progressPanel0.add(progressBar);
    createProgressBar();
  }

  private void createProgressBar() {
    // With a 0 to 100 range the bar value equals the percentage, so the timer can show it as text
    // directly.
    progressBar.setPreferredSize(new Dimension(240, 20));
    progressBar.setMinimum(0);
    progressBar.setMaximum(100);
    progressBar.setStringPainted(true);
  }

  private void createButtonsPanel0() {
    BzBorder border0 = new BzBorder();
    border0.setOuterBevelType(BzBorder.LOWERED);
    buttonsPanel0.setBorder(BorderFactory.createCompoundBorder(border0, new EmptyBorder(8,8,8,8)));
    buttonsPanel0.setLayout(new FlowLayout());

    buttonsPanel0.add(cancelButton);

    createButton(cancelButton);
  }

  private void createButton(JButton button) {
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });
  }

  private void button_actionPerformed(ActionEvent e) {
    // Only the cancel button is registered through createButton, so this dispatch has a single
    // branch.
    if (e.getSource() == cancelButton) cancelButton_actionPerformed(e);
  }

  private void cancelButton_actionPerformed(ActionEvent e) {
    //kill!
    processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
  }

  private void useLanguage() {
    setTitle(Global.getResourceText(2800));
    cancelButton.setText(Global.getResourceText(1001));
  }

  private void exportToExcelDialog_windowClosing(WindowEvent e) {
    // Set before waiting so that a running row loop breaks at its next check and the thread skips
    // posting another closing event.
    abort = true;

    //oncancel!
    try {
      // Blocks the event thread until the export thread ends; an interrupt is ignored and the
      // handler carries on.
      exportThread.join();
    } catch (InterruptedException ie) {}
    timer.stop();
    setVisible(false);

    // A row loop that broke on abort still returns true, so cancelling during the rows shows no
    // message; only a false result from Exporter reaches the error dialog.
    if (jobDone) return;
    Object[] options = { Global.getResourceText(1006) };
    JOptionPane pane = new JOptionPane(
      Global.getResourceText(2801),
      JOptionPane.ERROR_MESSAGE,
      JOptionPane.DEFAULT_OPTION,
      null,
      options,
      options[0]);
    // The dialog returned by createDialog is modal and owned by this dialog, and it appears after
    // the progress dialog is hidden.
    JDialog dialog = pane.createDialog(this, Global.getResourceText(2802));
    dialog.setVisible(true);
  }

  private void exportToExcelDialog_windowOpened(WindowEvent e) {
    //start job
    exportThread.start();

    //start timer
    timer.start();
  }

  private void createTimer() {
    // Fires every 100 ms on the event thread, so the bar is refreshed at most ten times a second.
    timer = new Timer(100, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        timer_actionPerformed(e);
      }
    });
  }

  private void timer_actionPerformed(ActionEvent e) {
    //job progress
    if (progressBar.getValue() != progress) {
      progressBar.setValue(progress);
      progressBar.setString(progress + "%");
    }
  }

  public void setWhat(int what) {
    this.what = what;
  }

  public int getWhat() {
    return what;
  }

  //private:
  private class ExportThread extends Thread {

    /**
     * The dialog that a finished export posts its closing event to; when null, nothing is posted.
     */
    private JDialog dialog = null;

    public ExportThread(JDialog dialog) {
      this.dialog = dialog;
    }

    /**
     * Runs the selected export, releases the Java2Excel resources whether it returned true or
     * false, and then asks the dialog to close unless a close is already under way.
     */
    public void run() {
      //process request
        jobDone = exporter.export(what);

      //free resources
        java2Excel.freeApplication();
        Java2Excel.uninitializeOle();

      //stop
      if (abort) return;

      //finished
      if (dialog != null) {
        // An abort means the closing handler is already running and waiting in join, so the early
        // return above skips this; otherwise the event queued here runs that handler on the event
        // thread.
        WindowEvent event = new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        EventQueue queue = toolkit.getSystemEventQueue();
        queue.postEvent(event);
      }
    }
  }

  private class Exporter {

    public Exporter() {
    }

    /**
     * Returns whether every spreadsheet call succeeded; the first failing call ends the export
     * with false.
     */
    public boolean export(int what) {
      switch (what) {
        case DESCRIPTION: return exportDescription();
        case R:		      return exportR();
        case RO:          return exportRo();
        case E:		      return exportE();
        case C:		      return exportC();
      }
      return false;
    }
    /**
     * Writes the description text into cell (1, 1) and sets progress straight to 100.
     */
    private boolean exportDescription() {
      //create application
      if (!java2Excel.createApplication()) return false;

      //set visible
      if (!java2Excel.setVisible()) return false;

      //add workbook
      if (!java2Excel.addWorkbook()) return false;

      //set cells
      if (!java2Excel.setCell(1, 1, Global.data.description.text)) return false;
      progress = 100;

      return true;
    }

    /**
     * Builds a table with a title in row 1, headers in row 3 and one row per list item from row 4;
     * columns 3 to 6 hold a[0] to a[3].
     */
    private boolean exportR() {
      //create application
      if (!java2Excel.createApplication()) return false;

      //set visible
      if (!java2Excel.setVisible()) return false;

      //add workbook
      if (!java2Excel.addWorkbook()) return false;

      //resources
      int[] resources = { 1181, 1180, 1192, 1193, 1194, 1195 };

      //widths
      int[] widths = { 4, 20, 10, 10, 10, 10 };

      //align
      int[] aligns = { 3, 2, 4, 4, 4, 4 };

      //cells
      for (int x = 0; x < resources.length; x++) {
        // Header x goes to column x + 1 of row 3; resources, widths and aligns are parallel arrays
        // and must keep the same length.
        if (!java2Excel.setCell(
          x + 1,
          3,
          Global.getResourceText(resources[x]))) return false;

        if (!java2Excel.setColumnWidth(x + 1, widths[x])) return false;

        if (!java2Excel.setColumnAlignment(x + 1, aligns[x])) return false;

        // Each header cell gets its own alignment after its column's alignment has been set.
        if (!java2Excel.setCellAlignment(x + 1, 3, 2)) return false;
      }

      //title
      if (!java2Excel.setCell(1, 1, Global.getResourceText(1183))) return false;
      if (!java2Excel.setCellAlignment(1, 1, 2)) return false;

      //factors
      Data.RList rList = Global.data.rList;
      int count = rList.getCount();
      int y = 4;
      Data.RItem rItem = null;
      // With a count of 0 the body never runs, so the percentage division below is never reached
      // with a zero divisor.
      for (int x = 0; x < count; x++) {
        if (abort) break;
        rItem = (Data.RItem)rList.getItem(x);

        // x + 1 + "" adds before converting, so x = 2 gives "3"; item numbers start at 1.
        if (!java2Excel.setCell(1, y, x + 1 + "")) return false;
        // Material names are resource texts numbered from 4000, so item 2 uses text 4002.
        if (!java2Excel.setCell(2, y, Global.getResourceText(4000 + x))) return false;  //material

        String rA0 = "";
        // For material indices 5 to 9 isMaterialTuned is false, and all four value cells stay
        // empty strings.
        if (Global.isMaterialTuned(x)) rA0 = Global.rAtoStr(rItem.a[0]);
        if (!java2Excel.setCell(3, y, rA0)) return false;

        String rA1 = "";
        if (Global.isMaterialTuned(x)) rA1 = Global.rAtoStr(rItem.a[1]);
        if (!java2Excel.setCell(4, y, rA1)) return false;

        String rA2 = "";
        if (Global.isMaterialTuned(x)) rA2 = Global.rAtoStr(rItem.a[2]);
        if (!java2Excel.setCell(5, y, rA2)) return false;

        String rA3 = "";
        if (Global.isMaterialTuned(x)) rA3 = Global.rAtoStr(rItem.a[3]);
        // The post-increment moves to the next sheet row only after the row's last cell is
        // written.
        if (!java2Excel.setCell(6, y++, rA3)) return false;

        // Integer division: with 30 items the first row gives 100 / 30 = 3 and the last gives 3000
        // / 30 = 100.
        progress = (x + 1) * 100 / count;
      }

      return true;
    }

    /**
     * Same layout as exportR with three value columns, b[0] to b[2], formatted by roBtoStr.
     */
    private boolean exportRo() {
      //create application
      if (!java2Excel.createApplication()) return false;

      //set visible
      if (!java2Excel.setVisible()) return false;

      //add workbook
      if (!java2Excel.addWorkbook()) return false;

      //resources
      int[] resources = { 1181, 1180, 1189, 1190, 1191 };

      //widths
      int[] widths = { 4, 20, 10, 10, 10 };

      //align
      int[] aligns = { 3, 2, 4, 4, 4 };

      //cells
      for (int x = 0; x < resources.length; x++) {
        if (!java2Excel.setCell(
          x + 1,
          3,
          Global.getResourceText(resources[x]))) return false;
        if (!java2Excel.setColumnAlignment(x + 1, aligns[x])) return false;
        if (!java2Excel.setColumnWidth(x + 1, widths[x])) return false;
        if (!java2Excel.setCellAlignment(x + 1, 3, 2)) return false;
      }

      //title
      if (!java2Excel.setCell(1, 1, Global.getResourceText(1184))) return false;
      if (!java2Excel.setCellAlignment(1, 1, 2)) return false;

      //factors
      Data.RoList roList = Global.data.roList;
      int count = roList.getCount();
      int y = 4;
      Data.RoItem roItem = null;
      for (int x = 0; x < count; x++) {
        if (abort) break;
        roItem = (Data.RoItem)roList.getItem(x);

        if (!java2Excel.setCell(1, y, x + 1 + "")) return false;
        if (!java2Excel.setCell(2, y, Global.getResourceText(4000 + x))) return false;  //material

        if (!java2Excel.setCell(3, y, Global.roBtoStr(roItem.b[0]))) return false;
        if (!java2Excel.setCell(4, y, Global.roBtoStr(roItem.b[1]))) return false;
        if (!java2Excel.setCell(5, y++, Global.roBtoStr(roItem.b[2]))) return false;

        progress = (x + 1) * 100 / count;
      }

      return true;
    }

    /**
     * Same layout with two value columns, phi and gamma, each formatted with its own number of
     * decimals.
     */
    private boolean exportE() {
      //create application
      if (!java2Excel.createApplication()) return false;

      //set visible
      if (!java2Excel.setVisible()) return false;

      //add workbook
      if (!java2Excel.addWorkbook()) return false;

      //resources
      int[] resources = { 1181, 1180, 1187, 1188 };

      //widths
      int[] widths = { 4, 20, 10, 10 };

      //align
      int[] aligns = { 3, 2, 4, 4 };

      //cells
      for (int x = 0; x < resources.length; x++) {
        if (!java2Excel.setCell(
          x + 1,
          3,
          Global.getResourceText(resources[x]))) return false;
        if (!java2Excel.setColumnAlignment(x + 1, aligns[x])) return false;
        if (!java2Excel.setCellAlignment(x + 1, 3, 2)) return false;
        if (!java2Excel.setColumnWidth(x + 1, widths[x])) return false;
      }

      //title
      if (!java2Excel.setCell(1, 1, Global.getResourceText(1185))) return false;
      if (!java2Excel.setCellAlignment(1, 1, 2)) return false;

      //factors
      Data.EList eList = Global.data.eList;
      int count = eList.getCount();
      int y = 4;
      Data.EItem eItem = null;
      for (int x = 0; x < count; x++) {
        if (abort) break;
        eItem = (Data.EItem)eList.getItem(x);

        if (!java2Excel.setCell(1, y, x + 1 + "")) return false;
        if (!java2Excel.setCell(2, y, Global.getResourceText(4000 + x))) return false;
        if (!java2Excel.setCell(3, y, Global.ePhiToStr(eItem.phi))) return false;
        if (!java2Excel.setCell(4, y++, Global.eGammaToStr(eItem.gamma))) return false;

        progress = (x + 1) * 100 / count;
      }

      return true;
    }

    /**
     * Same layout with a single value column for k.
     */
    private boolean exportC() {
      //create application
      if (!java2Excel.createApplication()) return false;

      //set visible
      if (!java2Excel.setVisible()) return false;

      //add workbook
      if (!java2Excel.addWorkbook()) return false;

      //resources
      int[] resources = { 1181, 1180, 1182 };

      //widths
      int[] widths = { 4, 20, 10 };

      //align
      int[] aligns = { 3, 2, 4 };

      //cells
      for (int x = 0; x < resources.length; x++) {
        if (!java2Excel.setCell(
          x + 1,
          3,
          Global.getResourceText(resources[x]))) return false;
        if (!java2Excel.setColumnAlignment(x + 1, aligns[x])) return false;
        if (!java2Excel.setCellAlignment(x + 1, 3, 2)) return false;
        if (!java2Excel.setColumnWidth(x + 1, widths[x])) return false;
      }

      //title
      if (!java2Excel.setCell(1, 1, Global.getResourceText(1186))) return false;
      if (!java2Excel.setCellAlignment(1, 1, 2)) return false;

      //factors
      Data.CList cList = Global.data.cList;
      int count = cList.getCount();
      int y = 4;
      Data.CItem cItem = null;
      for (int x = 0; x < count; x++) {
        if (abort) break;
        cItem = (Data.CItem)cList.getItem(x);

        if (!java2Excel.setCell(1, y, x + 1 + "")) return false;
        if (!java2Excel.setCell(2, y, Global.getResourceText(4000 + x))) return false;  //material
        if (!java2Excel.setCell(3, y++, Global.cKtoStr(cItem.k))) return false;

        progress = (x + 1) * 100 / count;
      }

      return true;
    }
  }
}
