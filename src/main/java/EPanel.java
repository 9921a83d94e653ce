/*
 * Shows an editable table of per-row phi and gamma factors above a comments text area, both backed
 * by Global.data.eList. The inner FactorsTableModel reads rows from eList on each request and
 * writes parsed, clamped edits straight into its items, reporting them through onChange. The
 * comments area reports every text edit the same way. dataChanged reloads the comments and tells
 * the table to requery all rows. commitData copies only the comments back, since factor edits are
 * already stored when they are made.
 */
import java.awt.BorderLayout;
import java.text.DecimalFormat;
import java.text.NumberFormat;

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

class EPanel extends JPanel {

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

	public EPanel () {
		createMainPanel();
	}

	private void createMainPanel () {
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(splitPane, BorderLayout.CENTER);
		createSplitPane();
	}

	private void createSplitPane () {
		splitPane.setOneTouchExpandable(true);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A resize weight of 0.75 gives the table three quarters of any extra height and the
		// comments the rest.
		splitPane.setResizeWeight(0.75);
		splitPane.setTopComponent(factorsPanel);
		splitPane.setBottomComponent(commentsPanel);
		createFactorsPanel();
		createCommentsPanel();
	}

	private void createFactorsPanel () {
		factorsPanel.setLayout(new BorderLayout());
		factorsPanel.add(factorsScrollPane, BorderLayout.CENTER);
		createFactorsScrollPane();
	}

	private void createFactorsScrollPane () {
		factorsScrollPane.setViewportView(factorsTable);
		createFactorsTable();
	}

	private void createFactorsTable () {
		factorsTable.setModel(factorsTableModel);
		factorsTable.getTableHeader().setReorderingAllowed(false);
		// With auto-resize off, the preferred widths below are kept as set, and a view that is too
		// narrow scrolls sideways instead of squeezing the columns.
		factorsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		TableColumn column = null;
		DefaultTableCellRenderer cellRenderer = null;

		// The row number column is fixed at 25 pixels: min, max and preferred width are equal, and
		// resizing is off.
		column = factorsTable.getColumnModel().getColumn(0);
		cellRenderer = new DefaultTableCellRenderer();
		cellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		column.setCellRenderer(cellRenderer);
		column.setResizable(false);
		column.setPreferredWidth(25);
		column.setMinWidth(column.getPreferredWidth());
		column.setMaxWidth(column.getPreferredWidth());

		column = factorsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(160);

		// Columns 2 and 3 hold the editable numbers and are right-aligned.
		column = factorsTable.getColumnModel().getColumn(2);
		cellRenderer = new DefaultTableCellRenderer();
		cellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		column.setCellRenderer(cellRenderer);
		column.setPreferredWidth(60);

		column = factorsTable.getColumnModel().getColumn(3);
		cellRenderer = new DefaultTableCellRenderer();
		cellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		column.setCellRenderer(cellRenderer);
		column.setPreferredWidth(60);
	}

	private void createCommentsPanel () {
		commentsPanel.setLayout(new BorderLayout());
		commentsPanel.add(commentsLabel, BorderLayout.NORTH);
		commentsPanel.add(commentsScrollPane, BorderLayout.CENTER);
		createCommentsScrollPane();
	}

	private void createCommentsScrollPane () {
		commentsScrollPane.setViewportView(commentsTextArea);
		createCommentsTextArea();
	}

	private void createCommentsTextArea () {
		commentsTextArea.getDocument().addDocumentListener(new DocumentListener () {
			public void changedUpdate (DocumentEvent e) {
				commentsTextArea_changeUpdate(e);
			}

			public void removeUpdate (DocumentEvent e) {
				commentsTextArea_removeUpdate(e);
			}

			public void insertUpdate (DocumentEvent e) {
				commentsTextArea_insertUpdate(e);
			}
		});
	}

	private void commentsTextArea_changeUpdate (DocumentEvent e) {
		changed();
	}

	private void commentsTextArea_removeUpdate (DocumentEvent e) {
		changed();
	}

	private void commentsTextArea_insertUpdate (DocumentEvent e) {
		changed();
	}

	public void languageChanged () {
		commentsLabel.setText(Global.getResourceText(1179));
		int col = 0;
		// Headers are set on view columns but named from the model column each one maps to, via
		// getModelIndex, so the right name is used even if view and model order differ.
		for (col = factorsTable.getColumnCount() - 1; col >= 0; col--) {
			int colIndex = factorsTable.getColumnModel().getColumn(col).getModelIndex();
			factorsTable.getColumnModel().getColumn(col).setHeaderValue(
				factorsTableModel.getColumnName(colIndex));
		}
	}

	public void setOnChange (Changeable obj) {
		onChange = obj;
	}

	public void changed () {
		if (onChange != null) {
			onChange.changed();
		}
	}

	public void dataChanged () {
		// As in DescriptionPanel, the listener is detached while loading, so filling the comments
		// is not reported as a user edit.
		Changeable temp = onChange;
		onChange = null;
		commentsTextArea.setText(Global.data.eList.comments);
		onChange = temp;
		// A TableModelEvent built from the model alone means all row data changed, so the table
		// requeries the row count and cells while keeping the column widths and renderers set up
		// in createFactorsTable.
		factorsTable.tableChanged(new TableModelEvent(factorsTableModel));
	}

	public void gotoFirstRecord () {
		commentsTextArea.setCaretPosition(0);
		// The guard avoids selecting row 0 in an empty table.
		if (factorsTable.getRowCount() > 0) {
			factorsTable.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	public void clear () {
		commentsTextArea.setText("");
	}

	/**
	 * Only the comments are copied here, because setValueAt already wrote the factor cells into
	 * the eList items.
	 */
	public void commitData () {
		Global.data.eList.comments = commentsTextArea.getText();
	}

	private class FactorsTableModel extends AbstractTableModel {

		/**
		 * Resource text ids for the name column, one per row: row 0 reads 4000 and row 29 reads
		 * 4029. From row 30 on, the name is empty.
		 */
		private int[] materialIndexes = new int[] {
			4000, 4001, 4002, 4003, 4004,
			4005, 4006, 4007, 4008, 4009,
			4010, 4011, 4012, 4013, 4014,
			4015, 4016, 4017, 4018, 4019,
			4020, 4021, 4022, 4023, 4024,
			4025, 4026, 4027, 4028, 4029
		};

		public int getColumnCount () {
			return 4;
		}

		public int getRowCount () {
			// The row count follows eList and is 0 while Global.data is null.
			return (Global.data == null) ? 0 : Global.data.eList.getCount();
		}

		/**
		 * Only the phi and gamma columns can be edited, since the number and name columns are
		 * derived from the row.
		 */
		public boolean isCellEditable (int row, int column) {
			switch (column) {
			case 2:
			case 3:
				return true;

			default:
				return false;
			}
		}

		public String getColumnName (int column) {
			switch (column) {
			case 0:
				return Global.getResourceText(1181);

			case 1:
				return Global.getResourceText(1180);

			case 2:
				return Global.getResourceText(1187);

			case 3:
				return Global.getResourceText(1188);

			default:
				return "";
			}
		}

		public Object getValueAt (int row, int column) {
			switch (column) {
			case 0:
				// Rows are shown counting from 1, so row 0 displays as 1.
				return (row + 1) + "";

			case 1:
				if (row < materialIndexes.length) {
					return Global.getResourceText(materialIndexes[row]);
				} else {
					return "";
				}

			case 2:
				// Checking the row against the eList count leaves a cell blank rather than reading
				// past the list.
				if (row < Global.data.eList.getCount()) {
					Data.EItem item = (Data.EItem) Global.data.eList.getItem(row);
					return Global.ePhiToStr(item.phi);
				} else {
					return "";
				}

			case 3:
				if (row < Global.data.eList.getCount()) {
					Data.EItem item = (Data.EItem) Global.data.eList.getItem(row);
					return Global.eGammaToStr(item.gamma);
				} else {
					return "";
				}
			}

			return "";
		}

		public void setValueAt (Object value, int row, int column) {
			Data.EItem item = null;
			String strValue = null;
			NumberFormat format = null;
			float fValue = 0f;

			switch (column) {
			case 2: // phi
				// DecimalFormat uses the default locale and parses a leading number, ignoring
				// trailing text. With an English locale, " 2.5x " trims to "2.5x" and yields 2.5.
				// The result is then clamped to PHI_MIN..PHI_MAX before it is stored.
				format = new DecimalFormat();
				strValue = value.toString();
				// If parsing or the item lookup throws, the catch leaves the item unchanged and no
				// change is reported.
				try {
					fValue = format.parse(strValue.trim()).floatValue();
					if (fValue < Data.EItem.PHI_MIN) {
						fValue = Data.EItem.PHI_MIN;
					}
					if (fValue > Data.EItem.PHI_MAX) {
						fValue = Data.EItem.PHI_MAX;
					}
					item = (Data.EItem) Global.data.eList.getItem(row);
					item.phi = fValue;
					changed();
				} catch (Exception ee) {
				}
				break;

			// Uses the same parse and clamp as phi, within GAMMA_MIN..GAMMA_MAX.
			case 3: // gamma
				format = new DecimalFormat();
				strValue = value.toString();
				try {
					fValue = format.parse(strValue.trim()).floatValue();
					if (fValue < Data.EItem.GAMMA_MIN) {
						fValue = Data.EItem.GAMMA_MIN;
					}
					if (fValue > Data.EItem.GAMMA_MAX) {
						fValue = Data.EItem.GAMMA_MAX;
					}
					item = (Data.EItem) Global.data.eList.getItem(row);
					item.gamma = fValue;
					changed();
				} catch (Exception ee) {
				}
				break;
			}
		}

	}

}
