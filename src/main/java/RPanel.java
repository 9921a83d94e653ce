/*
 * Panel split vertically into a table of per-material factors on top and a free-text comments area
 * below, both bound to Global.data.rList. dataChanged copies the stored comments into the text
 * area and refreshes the table. commitData writes the text back, so comment edits reach the data
 * only through commitData, while table edits write into rList items at once. User edits are
 * reported through changed to the Changeable set by setOnChange. languageChanged reapplies the
 * translated label and column headers after a language switch.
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

class RPanel extends JPanel {
    /**
     * Refers to the panel itself, so the create methods configure it under this name.
     */
    private JPanel mainPanel = this;
    private JSplitPane splitPane = new JSplitPane(); 
    private JPanel factorsPanel = new JPanel();
	private JScrollPane factorsScrollPane = new JScrollPane();
	private JTable factorsTable = new JTable();
    private FactorsTableModel factorsTableModel = new FactorsTableModel();
	private JPanel commentsPanel = new JPanel();
    private JLabel commentsLabel = new JLabel();
    private JScrollPane commentsScrollPane = new JScrollPane();
    private JTextArea commentsTextArea = new JTextArea();
    /**
     * While null, changes are not reported. dataChanged sets it to null briefly to mute its own
     * setText.
     */
    private Changeable onChange = null;
    
    public RPanel() {
        super();
        createMainPanel();
    }

    private void createMainPanel() {
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(splitPane, BorderLayout.CENTER);
        createSplitPane();
    }

    private void createSplitPane() {
        splitPane.setOneTouchExpandable(true);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 0.75 gives the table three quarters of any extra height.
        splitPane.setResizeWeight(0.75);
        splitPane.setTopComponent(factorsPanel);
        splitPane.setBottomComponent(commentsPanel);

        createFactorsPanel();
        createCommentsPanel();
    }

    private void createFactorsPanel() {
        factorsPanel.setLayout(new BorderLayout());
        factorsPanel.add(factorsScrollPane, BorderLayout.CENTER);
        createFactorsScrollPane();
    }

    private void createFactorsScrollPane() {
        factorsScrollPane.setViewportView(factorsTable);
        createFactorsTable();
    }

    private void createFactorsTable() {
        factorsTable.setModel(factorsTableModel);
        factorsTable.getTableHeader().setReorderingAllowed(false);
        // With auto-resize off, columns keep their preferred widths and the scroll pane scrolls
        // sideways instead of squeezing them.
        factorsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        DefaultTableCellRenderer renderer;
        TableColumn column;
        
        // Column 0 shows the row number. Its width is fixed at 25 pixels because its min, max and
        // preferred widths are equal.
        column = factorsTable.getColumnModel().getColumn(0);
        column.setCellRenderer(renderer = new DefaultTableCellRenderer());
        renderer.setHorizontalAlignment(JLabel.CENTER);
        column.setResizable(false);
        column.setPreferredWidth(25);
        column.setMinWidth(column.getPreferredWidth());
        column.setMaxWidth(column.getPreferredWidth());
        
        column = factorsTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(160);
        
        // Columns 2 to 5 hold numbers and are right-aligned, each with its own renderer instance.
        column = factorsTable.getColumnModel().getColumn(2);
        column.setCellRenderer(renderer = new DefaultTableCellRenderer());
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        column.setPreferredWidth(60);
        
        column = factorsTable.getColumnModel().getColumn(3);
        column.setCellRenderer(renderer = new DefaultTableCellRenderer());
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        column.setPreferredWidth(60);
        
        column = factorsTable.getColumnModel().getColumn(4);
        column.setCellRenderer(renderer = new DefaultTableCellRenderer());
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        column.setPreferredWidth(60);
        
        column = factorsTable.getColumnModel().getColumn(5);
        column.setCellRenderer(renderer = new DefaultTableCellRenderer());
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        column.setPreferredWidth(60);
    }
        
    private void createCommentsPanel() {
        commentsPanel.setLayout(new BorderLayout());
        commentsPanel.add(commentsLabel, BorderLayout.NORTH);
        commentsPanel.add(commentsScrollPane, BorderLayout.CENTER);
        createCommentsScrollPane();
    }

    private void createCommentsScrollPane() {
        commentsScrollPane.setViewportView(commentsTextArea);
        createCommentsTextArea();
    }

    private void createCommentsTextArea() {
        // Every edit, including the setText in clear, fires changed(); dataChanged detaches the
        // listener while loading.
        commentsTextArea.getDocument().addDocumentListener(new DocumentListener() {
                     public void changedUpdate(DocumentEvent e) {
                         commentsTextArea_changeUpdate(e);
                     }
                     public void removeUpdate(DocumentEvent e) {
                         commentsTextArea_removeUpdate(e);
                     }
                     public void insertUpdate(DocumentEvent e) {
                         commentsTextArea_insertUpdate(e);
                     }
        });
    }
        
    private void commentsTextArea_changeUpdate(DocumentEvent e) {
        changed();
    }
    
    private void commentsTextArea_removeUpdate(DocumentEvent e) {
        changed();
    }
    
    private void commentsTextArea_insertUpdate(DocumentEvent e) {
        changed();
    }
    
    public void languageChanged() {
        commentsLabel.setText(Global.getResourceText(1179));
        // TableColumn keeps its own header value, so headers must be reset after a language
        // change. getModelIndex picks the name of each view column's model column.
        for (int i = factorsTable.getColumnCount() - 1; i >= 0; i--) {
            int n = factorsTable.getColumnModel().getColumn(i).getModelIndex();
            factorsTable.getColumnModel().getColumn(i).setHeaderValue(factorsTableModel.getColumnName(n));
        }
    }
    
    public void setOnChange(Changeable onChange) {
        this.onChange = onChange;
    }

    public void changed() {
        if (onChange != null) {
            onChange.changed();
        }
    }
    
    /**
     * The listener is detached around setText so that loading data does not report an edit. A
     * TableModelEvent built from only the model marks all rows as changed, so the table rereads
     * the row count and every cell.
     */
    public void dataChanged() {
        Changeable temp = onChange;
        onChange = null;
        commentsTextArea.setText(Global.data.rList.comments);
        onChange = temp;
        factorsTable.tableChanged(new TableModelEvent(factorsTableModel));
    }
    
    public void gotoFirstRecord() {
        // Scrolls the comments to the start and selects the first table row. An empty table gets
        // no selection.
        commentsTextArea.setCaretPosition(0);
        if (factorsTable.getRowCount() > 0) {
            factorsTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }
    
    /**
     * Leaves Global.data untouched. Calling commitData after clear would store an empty comment.
     */
    public void clear() {
        commentsTextArea.setText("");
    }
    
    public void commitData() {
        // Must run before the data is saved or replaced, because typing in the area does not
        // update rList.comments.
        Global.data.rList.comments = commentsTextArea.getText();
    }

    /**
     * Reads Global.data on every call instead of holding a copy, so after dataChanged it shows
     * whatever data is current.
     */
    private class FactorsTableModel extends AbstractTableModel {
        /**
         * Resource ids of the material names shown in column 1, one per row. Rows beyond its
         * length get an empty name.
         */
        private int[] materialIndexes = new int[]{4000, 4001, 4002, 4003, 4004, 4005, 4006,
                                                  4007, 4008, 4009, 4010, 4011, 4012, 4013,
                                                  4014, 4015, 4016, 4017, 4018, 4019, 4020,
                                                  4021, 4022, 4023, 4024, 4025, 4026, 4027,
                                                  4028, 4029}; 
        
        public int getColumnCount() {
            return 6;
        }

        /**
         * Gives zero rows while no data is loaded. getValueAt and setValueAt assume data exists
         * once rows are shown.
         */
        public int getRowCount() {
            if (Global.data == null) {
                return 0;
            }
            return Global.data.rList.getCount();
        }

        public String getColumnName(int column) {
            switch (column) {
                case 0: return Global.getResourceText(1181);
                case 1: return Global.getResourceText(1180);
                case 2: return Global.getResourceText(1192);
                case 3: return Global.getResourceText(1193);
                case 4: return Global.getResourceText(1194);
                case 5: return Global.getResourceText(1195);
            }
            return "";
        }

        public Object getValueAt(int row, int column) {
            switch (column) {
                // Row numbers start at 1, so row 0 shows "1".
                case 0: return "" + (row + 1);
                case 1: if (row < materialIndexes.length) {
                            return Global.getResourceText(materialIndexes[row]);
                        }
                        break;
                case 2:
                case 3:
                case 4:
                // Columns 2 to 5 map to a[0] to a[3] of the row's item; for example, column 4
                // shows a[2]. Rows of materials that are not tuned show empty cells.
                case 5: if (row < Global.data.rList.getCount()) {
                            if (Global.isMaterialTuned(row)) {
                                return Global.rAtoStr(((Data.RItem)Global.data.rList.getItem(row)).a[column - 2]);
                            }
                        }
                        break;
            }
            return "";
        }
        
        public void setValueAt(Object value, int row, int column) {
            float f = 0;
            
            switch (column) {
                case 2:
                case 3:
                case 4:
                // DecimalFormat uses the default locale, so the decimal separator typed must
                // follow that locale. The value is parsed after trimming.
                case 5: DecimalFormat decimalFormat = new DecimalFormat();
                        String s = value.toString();
                        try {
                            f = decimalFormat.parse(s.trim()).floatValue();
                            // Out-of-range input is clamped rather than rejected. For example, a
                            // value above A_MAX is stored as A_MAX.
                            f = f < Data.RItem.A_MIN ? Data.RItem.A_MIN : f;
                            f = f > Data.RItem.A_MAX ? Data.RItem.A_MAX : f;
                            ((Data.RItem)Global.data.rList.getItem(row)).a[column - 2] = f;
                            // Reports the edit even when the clamped value equals the old one.
                            changed();
                        } catch (Exception e) {
                            // unparsable input leaves the value unchanged
                        }
                        break;
            }
        }
        
        /**
         * Cells are editable only for tuned materials and only in columns 2 to 5, which limits
         * which cells setValueAt is called for.
         */
        public boolean isCellEditable(int row, int column) {
            if (!Global.isMaterialTuned(row)) {
                return false;
            }
            switch (column) {
                case 2:
                case 3:
                case 4:
                case 5: return true;
                default: return false;
            }
        }
    }
}
