/*
 * Shows the ro factors of Global.data.roList as a table of material rows with three editable value
 * columns, above a free-text comment area for that list. Cell edits are parsed, clamped and
 * written straight into the roList items, while the comments go back only through commitData.
 * dataChanged reloads both parts from Global.data, and user changes in either part are reported
 * through the Changeable set with setOnChange. The comments label stays empty until
 * languageChanged is called.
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
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

class RoPanel extends JPanel {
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
	private Changeable onChange = null;

	

	public RoPanel() {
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
		// The top table gets 75% of any extra height when the split pane grows.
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
		JTableHeader tableHeader = factorsTable.getTableHeader();
		tableHeader.setReorderingAllowed(false);
		// With auto resize off the columns keep their set widths, 25 + 160 + 3 * 60 = 365 pixels
		// preferred, and the scroll pane scrolls sideways when they exceed the view.
		factorsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		DefaultTableCellRenderer renderer = null;
		TableColumn column = null;
		column = factorsTable.getColumnModel().getColumn(0);
		renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(JLabel.CENTER);
		column.setCellRenderer(renderer);
		// The number column is fixed at 25 pixels: minimum, maximum and preferred widths are equal
		// and resizing is off.
		column.setResizable(false);
		column.setPreferredWidth(25);
		column.setMinWidth(column.getPreferredWidth());
		column.setMaxWidth(column.getPreferredWidth());
		column = factorsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(160);
		column = factorsTable.getColumnModel().getColumn(2);
		renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		column.setCellRenderer(renderer);
		column.setPreferredWidth(60);
		column = factorsTable.getColumnModel().getColumn(3);
		renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		column.setCellRenderer(renderer);
		column.setPreferredWidth(60);
		column = factorsTable.getColumnModel().getColumn(4);
		renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		column.setCellRenderer(renderer);
		column.setPreferredWidth(60);
	}

	private class FactorsTableModel extends AbstractTableModel {
		// Resource ids of the material names, one per table row.
		private int materialIndexes[] = {
			4000, 4001, 4002, 4003, 4004, 4005, 4006, 4007, 4008, 4009,
			4010, 4011, 4012, 4013, 4014, 4015, 4016, 4017, 4018, 4019,
			4020, 4021, 4022, 4023, 4024, 4025, 4026, 4027, 4028, 4029,
		};

		 

		public String getColumnName(int column) {
			switch (column) {
			case 0: return Global.getResourceText(1181);
			case 1: return Global.getResourceText(1180);
			case 2: return Global.getResourceText(1189);
			case 3: return Global.getResourceText(1190);
			case 4: return Global.getResourceText(1191);
			default: return "";
			}
		}

		public int getColumnCount() {return 5;}

		/**
		 * Rows follow roList's count, so the table is empty until data exists.
		 */
		public int getRowCount() {
			if (Global.data == null) return 0;
			return Global.data.roList.getCount();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			// One-based row number: row 0 shows "1".
			case 0: return (rowIndex + 1) + "";
			// Rows beyond the 30 listed names show a blank name.
			case 1: if (rowIndex < materialIndexes.length) return Global.getResourceText(materialIndexes[rowIndex]); break;
			case 2:
			case 3:
			case 4:
				if (rowIndex < Global.data.eList.getCount()) {
					Data.RoItem roItem = (Data.RoItem)Global.data.roList.getItem(rowIndex);
					// Columns 2, 3 and 4 map to b[0], b[1] and b[2].
					float value = roItem.b[columnIndex - 2];
					return Global.roBtoStr(value);
				}
				break;
			}
			return "";
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			String val = null;
			float floatValue = 0.0f;

			switch (columnIndex) {
			case 2: case 3: case 4:
				// DecimalFormat follows the default locale's decimal and grouping signs, and parse
				// reads the leading number and ignores trailing text, so "2.5x" stores 2.5.
				DecimalFormat format = new DecimalFormat();
				val = value.toString();
				try {
					floatValue = format.parse(val.trim()).floatValue();
					// Out-of-range input is clamped to B_MIN..B_MAX rather than rejected.
					if (floatValue < Data.RoItem.B_MIN) floatValue = Data.RoItem.B_MIN;
					if (floatValue > Data.RoItem.B_MAX) floatValue = Data.RoItem.B_MAX;
					Data.RoItem roItem = (Data.RoItem)Global.data.roList.getItem(rowIndex);
					roItem.b[columnIndex - 2] = floatValue;
					changed();
				} catch (Exception e) {}
				break;
			}
		}

		 
		 
		/**
		 * Only the three factor columns accept edits; number and name stay read-only.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 2: case 3: case 4: return true;
			default: return false;
			}
		}
	}

    private void createCommentsPanel() {
    	commentsPanel.setLayout(new BorderLayout());
    	commentsPanel.add(commentsLabel, BorderLayout.NORTH);
    	commentsPanel.add(commentsScrollPane, BorderLayout.CENTER);
    	createCommentScrollPane();
	}

	private void createCommentScrollPane() {
		commentsScrollPane.setViewportView(commentsTextArea);
		createCommentTextArea();
	}

	private void createCommentTextArea() {
		// Any edit, setText from clear among them, reports a change; dataChanged detaches the
		// listener while loading.
		commentsTextArea.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {commentsTextArea_changeUpdate(e);}
			public void removeUpdate(DocumentEvent e) {commentsTextArea_removeUpdate(e);}
			public void insertUpdate(DocumentEvent e) {commentsTextArea_insertUpdate(e);}
		});
	}

	private void commentsTextArea_changeUpdate(DocumentEvent e) {changed();}
	private void commentsTextArea_removeUpdate(DocumentEvent e) {changed();}
	private void commentsTextArea_insertUpdate(DocumentEvent e) {changed();}

	

	public void languageChanged() {
		commentsLabel.setText(Global.getResourceText(1179));
		// Header values are copied into the column model when the table builds its columns, so
		// they are reset here after a language switch; the model index keeps each header matched
		// to its model column.
		for (int i = factorsTable.getColumnCount() - 1; i >= 0; i--) {
			int modelIndex = factorsTable.getColumnModel().getColumn(i).getModelIndex();
			factorsTable.getColumnModel().getColumn(i).setHeaderValue(factorsTableModel.getColumnName(modelIndex));
		}
	}

	

	public void setOnChange(Changeable onChange) {
		this.onChange = onChange;
	}

	/**
	 * Public so other code can report a change of this panel; does nothing while no listener is
	 * set.
	 */
	public void changed() {
		if (onChange != null) onChange.changed();
	}

	public void dataChanged() {
		Changeable temp = onChange;
		onChange = null;
		// Global.data must be set before this is called.
		commentsTextArea.setText(Global.data.roList.comments);
		onChange = temp;
		// An event built only from the model means all row data changed, so the table re-reads
		// every cell but keeps its columns and widths.
		factorsTable.tableChanged(new TableModelEvent(factorsTableModel));
	}

	public void gotoFirstRecord() {
		commentsTextArea.setCaretPosition(0);
		// A selection is set only when rows exist.
		if (factorsTable.getRowCount() > 0) factorsTable.getSelectionModel().setSelectionInterval(0, 0);
	}

	public void clear() {
		// Global.data keeps its comments until commitData copies the emptied text back.
		commentsTextArea.setText("");
	}

	public void commitData() {
		// Only the comments need copying back, since setValueAt already wrote table edits into the
		// roList items.
		Global.data.roList.comments = commentsTextArea.getText();
	}


}
