/*
 * Modal startup dialog offering three options: open an existing item, open the last one, or create
 * a new one, plus a checkbox to stop the dialog appearing. The constructor builds the nested
 * panels, fills labels from numeric resource ids, sizes and centres the window. The caller shows
 * the dialog and then reads getChoice. OK maps the selected radio button to 0, 1 or 2; Cancel or
 * closing the window leaves -1. OK, Cancel and window close all save the checkbox state through
 * Global.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class StartupDialog extends JDialog
	{
	private JPanel mainPanel					= new JPanel();
	private JPanel choicePanel0					= new JPanel();
	private JPanel choicePanel01				= new JPanel();
	private TitledBorder choicePanel01TitledBorder = BorderFactory.createTitledBorder("");
	private JRadioButton openExistingRadioButton = new JRadioButton();
	private JRadioButton openLastRadioButton	= new JRadioButton();
	private JRadioButton createNewRadioButton	= new JRadioButton();
	private JCheckBox startupDisabledCheckBox	= new JCheckBox();
	private JPanel buttonsPanel0				= new JPanel();
	private JButton okButton					= new JButton();
	private JButton cancelButton				= new JButton();
	/**
	 * Stays -1 unless OK is pressed: 0 is open existing, 1 is open last, 2 is create new.
	 */
	private int choice							= -1;

	public StartupDialog(Frame frame)
		{
		super(frame);
		// Being modal, setVisible(true) blocks the caller until the dialog hides, after which
		// getChoice holds the result.
		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);
		createMainPanel();
		// Enter activates OK.
		getRootPane().setDefaultButton(okButton);
		// One option is preselected, so OK always stores 0, 1 or 2.
		openExistingRadioButton.setSelected(true);
		useLanguage();
		this.addWindowListener
			(
			new WindowAdapter()
				{
				public void windowClosing(WindowEvent e)
					{
					startupDialog_windowClosing(e);
					}
				}
			);
		// pack must run first, because the centring below needs the final size. For example, a
		// 1920-wide screen and a 400-wide dialog give x = 760.
		pack();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int) (dim.getWidth() - getWidth()) / 2, (int) (dim.getHeight() - getHeight()) / 2);
		}

	private void startupDialog_windowClosing(WindowEvent e)
		{
		// Closing from the title bar saves the checkbox but leaves choice at -1, the same as
		// Cancel.
		saveState();
		}

	private void createMainPanel()
		{
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(choicePanel0, BorderLayout.CENTER);
		mainPanel.add(buttonsPanel0, BorderLayout.EAST);
		createChoicePanel0();
		createButtonsPanel0();
		}

	private void createChoicePanel0()
		{
		choicePanel0.setBorder(new EmptyBorder(8, 8, 8, 8));
		choicePanel0.setLayout(new BorderLayout());
		choicePanel0.add(choicePanel01, BorderLayout.CENTER);
		choicePanel0.add(startupDisabledCheckBox, BorderLayout.SOUTH);
		createChoicePanel01();
		}

	private void createChoicePanel01()
		{
		// The titled border is created with an empty title; the inner empty border adds padding
		// around the radio buttons.
		choicePanel01.setBorder(BorderFactory.createCompoundBorder(choicePanel01TitledBorder, new EmptyBorder(8, 16, 8, 16)));
		choicePanel01.setLayout(new BoxLayout(choicePanel01, BoxLayout.Y_AXIS));
		choicePanel01.add(openExistingRadioButton);
		choicePanel01.add(openLastRadioButton);
		choicePanel01.add(createNewRadioButton);
		// The group makes the three radio buttons mutually exclusive.
		ButtonGroup bg = new ButtonGroup();
		bg.add(openExistingRadioButton);
		bg.add(openLastRadioButton);
		bg.add(createNewRadioButton);
		}

	private void createButtonsPanel0()
		{
		BzBorder border = new BzBorder();
		border.setOuterBevelType(BzBorder.LOWERED);
		buttonsPanel0.setBorder(BorderFactory.createCompoundBorder(border, new EmptyBorder(8, 8, 8, 8)));
		buttonsPanel0.setLayout(new BoxLayout(buttonsPanel0, BoxLayout.Y_AXIS));
		buttonsPanel0.add(okButton);
		buttonsPanel0.add(Box.createVerticalStrut(8));
		buttonsPanel0.add(cancelButton);
		// The glue takes the spare height, keeping both buttons at the top of the column.
		buttonsPanel0.add(Box.createGlue());
		createButton(okButton);
		createButton(cancelButton);
		}

	private void createButton(JButton button)
		{
		Dimension dim = button.getMaximumSize();
		// An unbounded maximum width lets the Y-axis BoxLayout stretch each button to the column
		// width, so OK and Cancel end up equally wide.
		dim.width = Integer.MAX_VALUE;
		button.setMaximumSize(dim);
		button.addActionListener
			(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					button_actionPerformed(e);
					}
				}
			);
		}

	private void button_actionPerformed(ActionEvent e)
		{
		// One listener serves both buttons and dispatches by source identity.
		Object obj = e.getSource();
		if (obj == okButton)
			okButton_actionPerformed(e);
		if (obj == cancelButton)
			cancelButton_actionPerformed(e);
		}

	private void okButton_actionPerformed(ActionEvent e)
		{
		if (openExistingRadioButton.isSelected())
			choice = 0;
		if (openLastRadioButton.isSelected())
			choice = 1;
		if (createNewRadioButton.isSelected())
			choice = 2;
		saveState();
		setVisible(false);
		}

	private void cancelButton_actionPerformed(ActionEvent e)
		{
		saveState();
		setVisible(false);
		}
	
	private void useLanguage()
		{
		// Every visible label is looked up by numeric id through Global.
		setTitle(Global.getResourceText(2200));
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));
		startupDisabledCheckBox.setText(Global.getResourceText(2204));
		openExistingRadioButton.setText(Global.getResourceText(2201));
		openLastRadioButton.setText(Global.getResourceText(2202));
		createNewRadioButton.setText(Global.getResourceText(2203));
		}

	public void disableOpenLastRadioButton()
		{
		openLastRadioButton.setEnabled(false);
		}

	public int getChoice()
		{
		return choice;
		}

	private void saveState()
		{
		// The checkbox means "disable", so the stored flag is its inverse. Global.save persists
		// the flag immediately.
		Global.startupDialogEnabled = !startupDisabledCheckBox.isSelected();
		Global.save();
		}
	}
