/*
 * Builds a small modal, fixed-size dialog with a bold title line, a gap and two further text lines
 * on the left, and one OK button in a bevelled panel on the right. The constructor lays out the
 * panels, fills every text from the language resources, then packs and centres the dialog on the
 * screen. OK or Enter hides the dialog, which returns control to the code that showed it.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog with the program's title, the maker and device lines and an OK button.
 */
class AboutDialog extends JDialog
	{
	private JPanel mainPanel					= new JPanel();
	private JPanel textPanel0					= new JPanel();
	private JLabel titleLabel					= new JLabel();
	private JLabel manufacturerLabel			= new JLabel();
	private JLabel deviceLabel					= new JLabel();
	private JPanel buttonsPanel0				= new JPanel();
	private JButton okButton					= new JButton();

	public AboutDialog(Frame frame)
		{
		super(frame);
		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);
		createMainPanel();
		// Makes Enter press OK, so the keyboard alone can close the dialog.
		getRootPane().setDefaultButton(okButton);
		useLanguage();
		// Packing must come before centring, because getWidth and getHeight are only final once
		// the dialog is sized; a 400-pixel-wide dialog on a 1920-pixel screen lands at x 760.
		pack();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int) (dim.getWidth() - getWidth()) / 2, (int) (dim.getHeight() - getHeight()) / 2);
		}

	private void createMainPanel()
		{
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(textPanel0, BorderLayout.CENTER);
		mainPanel.add(buttonsPanel0, BorderLayout.EAST);
		createTextPanel0();
		createButtonsPanel0();
		}

	private void createTextPanel0()
		{
		textPanel0.setBorder(new EmptyBorder(16, 16, 16, 16));
		textPanel0.setLayout(new BoxLayout(textPanel0, BoxLayout.Y_AXIS));
		textPanel0.add(titleLabel);
		textPanel0.add(Box.createVerticalStrut(8));
		textPanel0.add(manufacturerLabel);
		textPanel0.add(deviceLabel);
		// The derived font keeps the label's family and only changes it to bold at 16 points.
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 16f));
		}

	private void createButtonsPanel0()
		{
		BzBorder border = new BzBorder();
		border.setOuterBevelType(BzBorder.LOWERED);
		buttonsPanel0.setBorder(BorderFactory.createCompoundBorder(border, new EmptyBorder(8, 8, 8, 8)));
		buttonsPanel0.setLayout(new BoxLayout(buttonsPanel0, BoxLayout.Y_AXIS));
		buttonsPanel0.add(okButton);
		// The glue below the button takes the panel's spare height, which keeps OK at the top.
		buttonsPanel0.add(Box.createGlue());
		okButton.addActionListener
			(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					// Hides instead of disposing; as the dialog is modal, this ends the caller's
					// blocked setVisible(true).
					setVisible(false);
					}
				}
			);
		}

	private void useLanguage()
		{
		// One resource text serves as both the window title and the big title label.
		setTitle(Global.getResourceText(1140));
		titleLabel.setText(Global.getResourceText(1140));
		manufacturerLabel.setText(Global.getResourceText(2913));
		deviceLabel.setText(Global.getResourceText(2915));
		okButton.setText(Global.getResourceText(1000));
		}
	}
