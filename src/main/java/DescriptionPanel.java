/*
 * Edits a single free text, the description in Global.data, in a scrolling text area. Any insert
 * or removal in the area is reported through onChange. dataChanged loads the text from
 * Global.data, and commitData writes it back.
 */
import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DescriptionPanel extends JPanel {

	private JPanel mainPanel = this;
	private JScrollPane scrollPane = new JScrollPane();
	private JTextArea textArea = new JTextArea();
	private Changeable onChange = null;

	public DescriptionPanel () {
		createMainPanel();
	}

	private void createMainPanel () {
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		createScrollPane();
	}

	private void createScrollPane () {
		scrollPane.setViewportView(textArea);
		createTextArea();
	}

	private void createTextArea () {
		// All three document events count as an edit and are reported through changed.
		textArea.getDocument().addDocumentListener(new DocumentListener () {
			public void changedUpdate (DocumentEvent e) {
				descriptionTextArea_changeUpdate(e);
			}

			public void removeUpdate (DocumentEvent e) {
				descriptionTextArea_removeUpdate(e);
			}

			public void insertUpdate (DocumentEvent e) {
				descriptionTextArea_insertUpdate(e);
			}
		});
	}

	private void descriptionTextArea_changeUpdate (DocumentEvent e) {
		changed();
	}

	private void descriptionTextArea_removeUpdate (DocumentEvent e) {
		changed();
	}

	private void descriptionTextArea_insertUpdate (DocumentEvent e) {
		changed();
	}

	public void languageChanged () {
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
		Global.data.description.text = textArea.getText();
	}

	/**
	 * The callback stays attached here, so clearing a non-empty area reports a change.
	 */
	public void clear () {
		textArea.setText("");
	}

	public void dataChanged () {
		// The callback is detached while loading, because setText fires a remove and an insert
		// that would otherwise be reported as user edits. The caret is then moved to 0 so the view
		// starts at the top.
		Changeable temp = onChange;
		onChange = null;
		textArea.setText(Global.data.description.text);
		textArea.setCaretPosition(0);
		onChange = temp;
	}

	public void gotoFirstRecord () {
		textArea.setCaretPosition(0);
	}

}
