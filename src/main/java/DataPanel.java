/*
 * Groups five editor panels as tabs down the left side and acts as a single front for them.
 * commitData, clear, dataChanged, gotoFirstRecord and languageChanged are passed on to every child
 * in tab order. Edits in any child go through one shared listener into this panel's own onChange
 * callback. getActivePanel maps the selected tab back to the index constants, which must stay in
 * step with the order the tabs are added.
 */
import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class DataPanel extends JPanel {

	/**
	 * Tab indexes: each value equals the position at which createTabbedPane adds the matching
	 * panel, and languageChanged titles the tabs by the same positions.
	 */
	public static final int DESCRIPTION = 0;
	public static final int R = 1;
	public static final int RO = 2;
	public static final int E = 3;
	public static final int C = 4;

	private JPanel mainPanel = this;
	private JTabbedPane tabbedPane = new JTabbedPane();
	private DescriptionPanel descriptionPanel = new DescriptionPanel();
	private RPanel rPanel = new RPanel();
	private RoPanel roPanel = new RoPanel();
	private EPanel ePanel = new EPanel();
	private CPanel cPanel = new CPanel();
	private Changeable onChange = null;

	public DataPanel () {
		createMainPanel();
	}

	private void createMainPanel () {
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		createTabbedPane();
	}

	private void createTabbedPane () {
		tabbedPane.setTabPlacement(JTabbedPane.LEFT);
		// Tabs start with empty titles and only get text when languageChanged runs.
		tabbedPane.addTab("", descriptionPanel);
		tabbedPane.addTab("", rPanel);
		tabbedPane.addTab("", roPanel);
		tabbedPane.addTab("", ePanel);
		tabbedPane.addTab("", cPanel);

		// One listener is shared by all five children, so an edit in any child ends up calling
		// this panel's onChange.
		Changeable changeListener = new Changeable () {
			public void changed () {
				childrenChanged();
			}
		};
		descriptionPanel.setOnChange(changeListener);
		rPanel.setOnChange(changeListener);
		roPanel.setOnChange(changeListener);
		ePanel.setOnChange(changeListener);
		cPanel.setOnChange(changeListener);
	}

	private void childrenChanged () {
		changed();
	}

	public void languageChanged () {
		descriptionPanel.languageChanged();
		rPanel.languageChanged();
		roPanel.languageChanged();
		ePanel.languageChanged();
		cPanel.languageChanged();

		// Title positions 0 to 4 assume the insertion order in createTabbedPane, so reordering the
		// addTab calls without changing these would put titles on the wrong tabs.
		tabbedPane.setTitleAt(0, Global.getResourceText(1154));
		tabbedPane.setTitleAt(1, Global.getResourceText(1155));
		tabbedPane.setTitleAt(2, Global.getResourceText(1156));
		tabbedPane.setTitleAt(3, Global.getResourceText(1157));
		tabbedPane.setTitleAt(4, Global.getResourceText(1158));
	}

	public void setOnChange (Changeable obj) {
		onChange = obj;
	}

	private void changed () {
		if (onChange != null) {
			onChange.changed();
		}
	}

	public void commitData () {
		descriptionPanel.commitData();
		rPanel.commitData();
		roPanel.commitData();
		ePanel.commitData();
		cPanel.commitData();
	}

	public void clear () {
		descriptionPanel.clear();
		rPanel.clear();
		roPanel.clear();
		ePanel.clear();
		cPanel.clear();
	}

	public void dataChanged () {
		descriptionPanel.dataChanged();
		rPanel.dataChanged();
		roPanel.dataChanged();
		ePanel.dataChanged();
		cPanel.dataChanged();
	}

	public void gotoFirstRecord () {
		descriptionPanel.gotoFirstRecord();
		rPanel.gotoFirstRecord();
		roPanel.gotoFirstRecord();
		ePanel.gotoFirstRecord();
		cPanel.gotoFirstRecord();
	}

	public int getActivePanel () {
		Component selected = tabbedPane.getSelectedComponent();
		if (selected == descriptionPanel) {
			return DESCRIPTION;
		} else if (selected == rPanel) {
			return R;
		} else if (selected == roPanel) {
			return RO;
		} else if (selected == ePanel) {
			return E;
		} else if (selected == cPanel) {
			return C;
		} else {
			// -1 covers the case of no selection, where getSelectedComponent returns null and
			// matches no panel.
			return -1;
		}
	}


}
