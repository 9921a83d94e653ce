/*
 * Builds a panel split vertically into a table of per-row k values and a free-text comments area,
 * both backed by the cList in Global.data. The constructor runs a chain of create methods, each
 * adding a component to its parent and then configuring it. This works because every component
 * field is already built by its initializer before the constructor body starts. The table model
 * reads row numbers, names and k values on demand and writes clamped edits back into the list
 * items. The comments text is copied in by dataChanged and copied out by commitData, and any edit
 * is reported through an optional Changeable callback set with setOnChange.
 */
import java.awt.BorderLayout;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

//*****************************************************************************************************************************
// CPanel
//*****************************************************************************************************************************
class CPanel extends JPanel {
  //-------------------------------------------------------------------------------------------------------------------------
  // Constructor
  //-------------------------------------------------------------------------------------------------------------------------
  public CPanel() {
    // All field initializers, including mainPanel = this and every component field, have run
    // before this call, so the create chain can wire those fields together in any order.
    createMainPanel();
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Main Panel
  //-------------------------------------------------------------------------------------------------------------------------
  private JPanel mainPanel = this;
  //-------------------------------------------------------------------------------------------------------------------------
  private void createMainPanel() {
    mainPanel.setLayout(new BorderLayout());
    // The split pane fills the whole panel through the BorderLayout center region; it is added
    // here and configured afterwards by createSplitPane, which is fine because the component
    // object already exists.
    mainPanel.add(splitPane,BorderLayout.CENTER);
    createSplitPane();
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Split Pane
  //-------------------------------------------------------------------------------------------------------------------------
  private JSplitPane splitPane = new JSplitPane();
  //-------------------------------------------------------------------------------------------------------------------------
  private void createSplitPane() {
    splitPane.setOneTouchExpandable(true);
    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    // The resize weight of 0.75 gives three quarters of any extra height to the top table and a
    // quarter to the comments; for example, growing the panel by 200 pixels gives the table 150
    // and the comments 50.
    splitPane.setResizeWeight(0.75);
    splitPane.setTopComponent(factorsPanel);
    splitPane.setBottomComponent(commentsPanel);
    createFactorsPanel();
    createCommentsPanel();
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Factors Panel
  //-------------------------------------------------------------------------------------------------------------------------
  private JPanel factorsPanel = new JPanel();
  //-------------------------------------------------------------------------------------------------------------------------
  private void createFactorsPanel() {
    factorsPanel.setLayout(new BorderLayout());
    // The table sits inside a scroll pane, so rows, and with auto-resize off also columns wider
    // than the panel, can be scrolled.
    factorsPanel.add(factorsScrollPane,BorderLayout.CENTER);
    createFactorsScrollPane();
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Factors Scroll Pane
  //-------------------------------------------------------------------------------------------------------------------------
  private JScrollPane factorsScrollPane = new JScrollPane();
  //-------------------------------------------------------------------------------------------------------------------------
  private void createFactorsScrollPane() {
    factorsScrollPane.setViewportView(factorsTable);
    createFactorsTable();
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Factors Table
  //-------------------------------------------------------------------------------------------------------------------------
  private JTable factorsTable = new JTable();
  /**
   * This single model instance is shared by the table and by languageChanged, which asks it for
   * column names.
   */
  private FactorsTableModel factorsTableModel = new FactorsTableModel();
  //-------------------------------------------------------------------------------------------------------------------------
  private void createFactorsTable() {
    // setModel must come before the column settings below: with JTable's default auto-creation it
    // builds the three TableColumn objects from getColumnCount, and getColumn(0..2) needs them to
    // exist.
    factorsTable.setModel(factorsTableModel);
    factorsTable.getTableHeader().setReorderingAllowed(false);
    // With auto-resize off, columns keep the widths set below; spare width stays blank, and a
    // narrow viewport gets a horizontal scroll bar.
    factorsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    {
      // Column 0 holds the 1-based row number, centered and pinned at 25 pixels by making its
      // minimum and maximum equal to its preferred width, so neither the user nor the layout can
      // change it.
      TableColumn	col = factorsTable.getColumnModel().getColumn(0);
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
      renderer.setHorizontalAlignment(JLabel.CENTER);
      col.setCellRenderer(renderer);
      col.setResizable(false);
      col.setPreferredWidth(25);
      col.setMinWidth(col.getPreferredWidth());
      col.setMaxWidth(col.getPreferredWidth());
    }
    // Column 1 (names) only gets a preferred width and keeps the default renderer and resizing.
    factorsTable.getColumnModel().getColumn(1).setPreferredWidth(160);
    {
      // Column 2 shows the k values right-aligned so the numbers line up; it is the only column
      // the model lets the user edit.
      TableColumn	col = factorsTable.getColumnModel().getColumn(2);
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      col.setCellRenderer(renderer);
      col.setPreferredWidth(60);
    }
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Comments Panel
  //-------------------------------------------------------------------------------------------------------------------------
  private JPanel commentsPanel = new JPanel();
  //-------------------------------------------------------------------------------------------------------------------------
  private void createCommentsPanel() {
    commentsPanel.setLayout(new BorderLayout());
    commentsPanel.add(commentsLabel,BorderLayout.NORTH);
    commentsPanel.add(commentsScrollPane,BorderLayout.CENTER);
    createCommentsScrollPane();
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Comments Label
  //-------------------------------------------------------------------------------------------------------------------------
  private JLabel commentsLabel = new JLabel();
  //-------------------------------------------------------------------------------------------------------------------------
  // Comments Scroll Pane
  //-------------------------------------------------------------------------------------------------------------------------
  private JScrollPane commentsScrollPane = new JScrollPane();
  //-------------------------------------------------------------------------------------------------------------------------
  private void createCommentsScrollPane() {
    commentsScrollPane.setViewportView(commentsTextArea);
    createCommentsTextArea();
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Comments Text Area
  //-------------------------------------------------------------------------------------------------------------------------
  private JTextArea commentsTextArea = new JTextArea();
  //-------------------------------------------------------------------------------------------------------------------------
  private void createCommentsTextArea() {
    // Every insert, removal or attribute change of the text document is forwarded to changed(), so
    // typing reports the panel as modified unless onChange is cleared at that moment, as
    // dataChanged does.
    commentsTextArea.getDocument().addDocumentListener(
      new DocumentListener() {
        public void changedUpdate(DocumentEvent event    ) { commentsTextArea_changeUpdate(event); }
        public void removeUpdate (DocumentEvent event    ) { commentsTextArea_removeUpdate(event); }
        public void insertUpdate (DocumentEvent event    ) { commentsTextArea_insertUpdate(event); }
      }
    );
  }
  //-------------------------------------------------------------------------------------------------------------------------
  private void commentsTextArea_changeUpdate(DocumentEvent event) { changed(); }
  private void commentsTextArea_removeUpdate(DocumentEvent event) { changed(); }
  private void commentsTextArea_insertUpdate(DocumentEvent event) { changed(); }
  //-------------------------------------------------------------------------------------------------------------------------
  public void languageChanged() {
    // Headers are not refreshed on their own: JTable copied them from getColumnName when the
    // columns were created, so the label and each header value are set again here from the
    // resource texts.
    commentsLabel.setText(Global.getResourceText(1179));
    for (int col = factorsTable.getColumnCount()-1; col >= 0; col--) {
      // Each view column is mapped to its model index before the model is asked for a name, which
      // keeps the lookup correct whatever the view order; with reordering disabled the two indexes
      // are equal.
      int i = factorsTable.getColumnModel().getColumn(col).getModelIndex();
      factorsTable.getColumnModel().getColumn(col).setHeaderValue(factorsTableModel.getColumnName(i));
    }
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Methods that can be called by other objects
  //-------------------------------------------------------------------------------------------------------------------------
  private Changeable onChange = null;
  //-------------------------------------------------------------------------------------------------------------------------
  public void setOnChange(Changeable _onChange) { onChange = _onChange; }
  //-------------------------------------------------------------------------------------------------------------------------
  public void changed() { if (onChange != null) onChange.changed(); }
  //-------------------------------------------------------------------------------------------------------------------------
  public void dataChanged() {
    // The listener is detached while loading, so filling the comments is not reported as an edit.
    Changeable temp = onChange;
    onChange = null;
    commentsTextArea.setText(Global.data.cList.comments);
    // setText fires its document events before it returns, so restoring the callback here still
    // skips them, and later typing is reported again.
    onChange = temp;
    // A whole-model TableModelEvent makes the table drop its row state and re-read the row count
    // and every cell, which picks up k values from the newly loaded data.
    factorsTable.tableChanged(new TableModelEvent(factorsTableModel));
  }
  //-------------------------------------------------------------------------------------------------------------------------
  public void gotoFirstRecord() {
    // Moving the caret to position 0 scrolls the comments back to the top; the first table row is
    // selected only when the table has rows.
    commentsTextArea.setCaretPosition(0);
    if (factorsTable.getRowCount() > 0) factorsTable.getSelectionModel().setSelectionInterval(0,0);
  }
  //-------------------------------------------------------------------------------------------------------------------------
  public void clear() {
    // Unlike dataChanged, this leaves the listener attached, so clearing non-empty text reports a
    // change through changed().
    commentsTextArea.setText("");
  }
  //-------------------------------------------------------------------------------------------------------------------------
  public void commitData() {
    // Edits in the text area are not written to the data as they happen; in this panel this copy
    // is the only path from the comments text into cList.comments, which Data.save writes out.
    Global.data.cList.comments = commentsTextArea.getText();
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Factor Table Model
  //-------------------------------------------------------------------------------------------------------------------------
  private class FactorsTableModel extends AbstractTableModel {
  
    // Resource text ids of the material names, one per row
    private int[] materialIndexes = {
      4000,                                   // 0
      4001,                                   // 1
      4002,                                   // 2
      4003,                                   // 3
      4004,                                   // 4
      4005,                                   // 5
      4006,                                   // 6
      4007,                                   // 7
      4008,                                   // 8
      4009,                                   // 9
      4010,                                   // 10
      4011,                                   // 11
      4012,                                   // 12
      4013,                                   // 13
      4014,                                   // 14
      4015,                                   // 15
      4016,                                   // 16
      4017,                                   // 17
      4018,                                   // 18
      4019,                                   // 19
      4020,                                   // 20
      4021,                                   // 21
      4022,                                   // 22
      4023,                                   // 23
      4024,                                   // 24
      4025,                                   // 25
      4026,                                   // 26
      4027,                                   // 27
      4028,                                   // 28
      4029                                    // 29
    };
  
    public FactorsTableModel() { super(); }

    /**
     * Header texts are fetched from the resource table on every call, so a language change shows
     * once languageChanged pushes them into the columns; a column index beyond the three yields an
     * empty name.
     */
    public String getColumnName(int column) {
      switch (column) {
        case 0:   return Global.getResourceText(1181);
        case 1:   return Global.getResourceText(1180);
        case 2:   return Global.getResourceText(1182);
        default:  return "";
      }
    }

    public Object getValueAt(int row, int column) {
      switch (column) {
        // Row numbers are shown 1-based as text; for example, row index 0 displays "1".
        case 0:   return (row+1)+"";
        case 1:
          // Names exist only for the 30 rows that have an entry in materialIndexes; a row past
          // that shows an empty name.
          if (row < materialIndexes.length)
            return Global.getResourceText(materialIndexes[row]);
          else
            return "";
        case 2:
          // The bound check returns an empty cell instead of indexing past the list; getRowCount
          // uses the same cList count.
          if (row < Global.data.cList.getCount()) {
            Data.CItem item = (Data.CItem)Global.data.cList.getItem(row);
            // The display text for k comes from Global.cKtoStr rather than from the float's own
            // string form.
            return Global.cKtoStr(item.k);
          }
          else
            return "";
        default:
          return "";
      }
    }

    public void setValueAt(Object value, int row, int column) {
      DecimalFormat decFormat;
      // A new DecimalFormat for the default locale is made for each edit, so the decimal separator
      // typed must match the user's locale, for example "1,1" rather than "1.1" where a comma is
      // the separator.
      decFormat = new DecimalFormat();
      String s;
      switch (column) {
        case 2:
          s = value.toString();
          try {
            // The text is trimmed before parsing; text that does not start with a number throws,
            // and the catch below drops the edit without changing the item or calling changed().
            float v = decFormat.parse(s.trim()).floatValue();
            // The parsed value is clamped to the CItem range of 1 to 1.2: entering 1.5 stores 1.2,
            // and entering 0.9 stores 1.
            if (v < Data.CItem.K_MIN) v = Data.CItem.K_MIN;
            if (v > Data.CItem.K_MAX) v = Data.CItem.K_MAX;
            Data.CItem item = (Data.CItem)Global.data.cList.getItem(row);
            item.k = v;
            // changed() runs only after the item holds the new value, so the callback sees the
            // updated data.
            changed();
          }
          catch (Exception ex) {
            return;
          }
          break;
      }
    }

    /**
     * There are three fixed columns (number, name and k), matching the cases in getColumnName and
     * getValueAt.
     */
    public int getColumnCount()             { return 3; }
    /**
     * The row count follows the cList size, and the table stays empty while Global.data is still
     * null.
     */
    public int getRowCount()                { return (Global.data == null) ? 0 : Global.data.cList.getCount(); }
    /**
     * Only the k column accepts edits, which is why setValueAt handles column 2 alone.
     */
    public boolean isCellEditable(int row, int column) {
      switch (column) {
        case 2:   return true;
        default:  return false;
      }
    }

  }

}
