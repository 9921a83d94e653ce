/*
 * Builds the main window and runs the life cycle of one data file at a time. Menu items and
 * toolbar buttons share one listener, which passes each event to a handler chosen by its source;
 * the handlers create, open, save, close, export, print, or exchange the data with a device. The
 * file's state lives in Global flags (dataFileOpened, dataFileEdited, dataFileName,
 * dataFileNameEnabled) and in Global.data, and the handlers that change those flags then call
 * setMenuItemsState so the enabled actions match. Any action that replaces the current file first
 * calls closeDataFile, which may ask to save and can cancel the action. The Mru list is filled
 * from Global.mru at startup and written back when the window closes.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Holds only widgets and the Mru list; the open file's name, flags and data are static fields of
 * Global, shared with the dialogs this frame opens.
 */
class MainFrame extends JFrame
{
	private JPanel mainPanel = new JPanel();

	private JMenuBar menuBar = new JMenuBar();
	private JMenu fileMenu = new JMenu();
	private JMenuItem newMenuItem = new JMenuItem();
	private JMenuItem openMenuItem = new JMenuItem();
	private JMenu reopenMenu = new JMenu();
	private JMenuItem closeMenuItem = new JMenuItem();
	private JMenuItem saveMenuItem = new JMenuItem();
	private JMenuItem saveAsMenuItem = new JMenuItem();
	private JMenuItem exportToExcelMenuItem = new JMenuItem();
	private JMenuItem readFromDeviceMenuItem = new JMenuItem();
	private JMenuItem writeToDeviceMenuItem = new JMenuItem();
	private JMenuItem pageMenuItem = new JMenuItem();
	private JMenuItem printMenuItem = new JMenuItem();
	private JMenuItem exitMenuItem = new JMenuItem();
	private JMenu optionsMenu = new JMenu();
	private JMenuItem languageMenuItem = new JMenuItem();
	private JMenu helpMenu = new JMenu();
	private JMenuItem aboutMenuItem = new JMenuItem();

	private JToolBar toolBar = new JToolBar();
	private JButton newButton = new JButton();
	private JButton openButton = new JButton();
	private JButton closeButton = new JButton();
	private JButton saveButton = new JButton();
	private JButton exportToExcelButton = new JButton();
	private JButton readFromDeviceButton = new JButton();
	private JButton writeToDeviceButton = new JButton();
	private JButton printButton = new JButton();

	private JPanel filePanel = new JPanel();
	private JPanel fileNamePanel = new JPanel();
	private JLabel fileNameLabel0 = new JLabel();
	private JLabel fileNameLabel1 = new JLabel();
	/**
	 * Not part of the layout at startup; it is added to filePanel when a file is created or opened
	 * and removed when the file is closed.
	 */
	private DataPanel dataPanel = new DataPanel();

	/**
	 * Backs the reopen submenu: its items carry file paths as text, are clicked through
	 * mru_actionPerformed, and are copied to Global.mru on exit.
	 */
	private Mru mru = new Mru();

	public MainFrame() throws HeadlessException
	{
		super();

		// Closing is handled by the window listener.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setContentPane(mainPanel);
		setJMenuBar(menuBar);

		// Create and layout menu, tool, data and status bars.
		createMenuBar();
		// The menus and panels must exist before languageChanged, which sets the text of every
		// menu, item, tooltip and label built here.
		createMainPanel();
		languageChanged();

		setSize(Global.mainFrameWidth, Global.mainFrameHeight);
		setIconImage((new ImageIcon(getClass().getResource("/resources/pulsarfactors.gif"))).getImage());

		validate();

		// Center the window.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Half the free space on each side. For example, a 1280-pixel-wide screen and an
		// 800-pixel-wide frame give an x of (1280 - 800) / 2 = 240.
		setLocation((int)(screenSize.getWidth() - getWidth())/2, (int)(screenSize.getHeight() - getHeight())/2);

		// To perform tasks when the main frame is opened and closed.
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e){ frame_windowOpened(e); }
			public void windowClosing(WindowEvent e){ frame_windowClosing(e); }
		});

		// Sets the enabled state of each file action from the Global flags, so the actions that
		// need an open file follow the state Global starts with.
		setMenuItemsState();
	}

	private void frame_windowOpened(WindowEvent e)
	{
		if(Global.startupDialogEnabled)
		{
			// Select file to open when program is started.
			StartupDialog dlg = new StartupDialog(this);
			// Case 1 below reads item 0, so when the list is empty the dialog is told to disable
			// that choice.
			if(mru.getCount() == 0)
				dlg.disableOpenLastRadioButton();
			dlg.setVisible(true);
			// Choice 0 opens a file chooser, 1 reopens the first listed file, and 2 creates a new
			// file. Any other value, such as a dismissed dialog, leaves the window empty.
			switch(dlg.getChoice())
			{
				case 0:
					openMenuItem_actionPerformed(null);
					break;

				case 1:
					// Goes through the same path as a click on the first reopen item: the item is
					// the event source and its text is the file name.
					mru_actionPerformed(new ActionEvent(mru.getItem(0), ActionEvent.ACTION_PERFORMED, ""));
					break;

				case 2:
					newMenuItem_actionPerformed(null);
					break;
			}
		}
	}

	private void frame_windowClosing(WindowEvent e)
	{
		// If the user cancels the save prompt or a save fails, the method returns and the window
		// stays open with the file unchanged.
		if(!closeDataFile())
			return;

		Global.mainFrameWidth = getWidth();
		Global.mainFrameHeight = getHeight();

		// Copies up to MRU_COUNT item texts into Global.mru and fills the remaining slots with
		// empty strings, which createMru skips on the next start. For example, with a limit of 4
		// and two items, slots 0 and 1 get the paths and slots 2 and 3 get "".
		int i = 0;
		int k = Global.MRU_COUNT;
		if(mru.getCount() < k)
			k = mru.getCount();
		for(;i < k;i++)
			Global.mru[i] = mru.getItem(i).getText();
		for(;i < Global.MRU_COUNT;i++)
			Global.mru[i] = "";
		Global.save();

		// Reached only after the file was closed and the settings saved, so nothing is lost on
		// exit.
		System.exit(0);
	}

	//-----------------------------------------------------------------------------
	// Menu bar creation procedures and classes:

	private void createMenuBar()
	{
		BzBorder bb = new BzBorder();
		bb.setOuterBevelType(BzBorder.LOWERED);
		bb.setInnerBevelType(BzBorder.RAISED);
		bb.setLeftEnabled(false);
		bb.setRightEnabled(false);
		bb.setTopEnabled(false);
		menuBar.setBorder(bb);

		menuBar.add(fileMenu);
		menuBar.add(optionsMenu);
		menuBar.add(helpMenu);

		// Create file menu, options menu etc.
		createFileMenu();
		createOptionsMenu();
		createHelpMenu();
		createReopenMenu();
	}

	private void createFileMenu()
	{
		fileMenu.add(newMenuItem);
		fileMenu.add(openMenuItem);
		fileMenu.add(reopenMenu);
		fileMenu.add(closeMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(saveMenuItem);
		fileMenu.add(saveAsMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exportToExcelMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(writeToDeviceMenuItem);
		fileMenu.add(readFromDeviceMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(pageMenuItem);
		fileMenu.add(printMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);

		createMenuItem(newMenuItem, "new.gif");
		createMenuItem(openMenuItem, "open.gif");
		createMenuItem(closeMenuItem, "close.gif");
		createMenuItem(saveMenuItem, "save.gif");
		createMenuItem(saveAsMenuItem, "empty.gif");
		createMenuItem(exportToExcelMenuItem, "excel.gif");
		createMenuItem(readFromDeviceMenuItem, "readfromdevice.gif");
		createMenuItem(writeToDeviceMenuItem, "writetodevice.gif");
		createMenuItem(pageMenuItem, "empty.gif");
		createMenuItem(printMenuItem, "print.gif");
		createMenuItem(exitMenuItem, "empty.gif");

		createMru();
	}

	private void createMru()
	{
		// The limit and the target menu are set before any add, so entries loaded from Global.mru
		// are placed in reopenMenu.
		mru.setMaxCount(Global.MRU_COUNT);
		mru.setMenu(reopenMenu);

		for(int i = 0;i < Global.MRU_COUNT;i++)
		{
			// Entries are trimmed, and blank ones are skipped, so the empty slots written on exit
			// do not become menu items.
			String s = Global.mru[i].trim();
			if(s.length() > 0)
            	mru.add(s);
        }

		mru.setActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e){ mru_actionPerformed(e); }
		});
	}

	private void mru_actionPerformed(ActionEvent e)
	{
		// The current file is closed first; if the user cancels that, the clicked file is not
		// opened.
		if(!closeDataFile())
			return;
		// The item's text is the full path, as stored by add or addToTop, so it is passed to
		// openDataFile unchanged.
		openDataFile(((JMenuItem)e.getSource()).getText());
	}

	private void createOptionsMenu()
	{
		optionsMenu.add(languageMenuItem);

		// An empty file name means no icon, but the shared action listener is still attached.
		createMenuItem(languageMenuItem, "");
	}

	private void createHelpMenu()
	{
		helpMenu.add(aboutMenuItem);

		createMenuItem(aboutMenuItem, "");
	}

	private void createReopenMenu()
	{
		reopenMenu.setIcon(
			new ImageIcon(getClass().getResource("/resources/empty.gif")));
	}

	private void createMenuItem(JMenuItem mi, String fileName)
	{
		// Icons load from the /resources folder on the class path; the listener is added either
		// way.
		if(fileName.length() > 0)
			mi.setIcon(
				new ImageIcon(getClass().
					getResource("/resources/" + fileName)));

		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e){ menuItem_actionPerformed(e); }
		});
	}

	//-----------------------------------------------------------------------------
	// Menu items events:

	private void menuItem_actionPerformed(ActionEvent e)
	{
		// A single listener serves every menu item and toolbar button, so the handler is chosen by
		// comparing the event source by identity. The toolbar buttons call the same handlers as
		// their menu items, so both paths behave the same. Save As, page setup, language, about
		// and exit have no button.
		Object src = e.getSource();

		if(src == aboutMenuItem) aboutMenuItem_actionPerformed(e);
		if(src == languageMenuItem) languageMenuItem_actionPerformed(e);
		if(src == newMenuItem) newMenuItem_actionPerformed(e);
		if(src == openMenuItem) openMenuItem_actionPerformed(e);
		if(src == closeMenuItem) closeMenuItem_actionPerformed(e);
		if(src == saveMenuItem) saveMenuItem_actionPerformed(e);
		if(src == saveAsMenuItem) saveAsMenuItem_actionPerformed(e);
		if(src == exportToExcelMenuItem) exportToExcelMenuItem_actionPerformed(e);
		if(src == readFromDeviceMenuItem) readFromDeviceMenuItem_actionPerformed(e);
		if(src == writeToDeviceMenuItem) writeToDeviceMenuItem_actionPerformed(e);
		if(src == pageMenuItem) pageMenuItem_actionPerformed(e);
		if(src == printMenuItem) printMenuItem_actionPerformed(e);
		if(src == exitMenuItem) exitMenuItem_actionPerformed(e);

		if(src == newButton) newMenuItem_actionPerformed(e);
		if(src == openButton) openMenuItem_actionPerformed(e);
		if(src == closeButton) closeMenuItem_actionPerformed(e);
		if(src == saveButton) saveMenuItem_actionPerformed(e);
		if(src == exportToExcelButton) exportToExcelMenuItem_actionPerformed(e);
		if(src == readFromDeviceButton) readFromDeviceMenuItem_actionPerformed(e);
		if(src == writeToDeviceButton) writeToDeviceMenuItem_actionPerformed(e);
		if(src == printButton) printMenuItem_actionPerformed(e);
	}

	private void aboutMenuItem_actionPerformed(ActionEvent e)
	{
		// Show about dialog.
		new AboutDialog(this).setVisible(true);
	}

	private void languageMenuItem_actionPerformed(ActionEvent e)
	{
		// Select language.
		new LanguageDialog(this).setVisible(true);
		// Resources are reloaded after the dialog closes, and every visible text is then
		// reapplied, so the new language shows at once without a restart.
		Global.languageResource.load();
		languageChanged();
	}

	private void newMenuItem_actionPerformed(ActionEvent e)
	{
		// Create new file.
		if(!closeDataFile())
			return;
		newDataFile();
	}

	/**
	 * The dialog is built fresh on each call, starting in Global.currentPath, with only the two
	 * filters added here.
	 */
	private void openMenuItem_actionPerformed(ActionEvent e)
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(Global.getResourceText(1162));
		fc.setApproveButtonText(Global.getResourceText(1164));
		fc.setCurrentDirectory(new File(Global.currentPath));
		fc.setAcceptAllFileFilterUsed(false);

		AllFilesFilter ff = new AllFilesFilter();
		ff.setDescription(Global.getResourceText(1160));
		fc.addChoosableFileFilter(ff);
		DataFileFilter dff = new DataFileFilter();
		dff.setDescription(Global.getResourceText(1159));
		fc.addChoosableFileFilter(dff);

		// Replaces the chooser's built-in English captions with resource texts before the dialog
		// is shown.
		setOpenFileChooserText(fc);

		int rv = fc.showDialog(this, null);
		// The folder is stored and saved even when the dialog is canceled, so the next chooser
		// starts where the user left off.
		Global.currentPath = fc.getCurrentDirectory().getAbsolutePath();
		Global.save();

		if(rv != JFileChooser.APPROVE_OPTION)
			return;

		// The current file is closed only after a file was chosen, so canceling the chooser never
		// asks about unsaved changes.
		if(!closeDataFile())
			return;

		File f = fc.getSelectedFile();
		String s = f.getAbsolutePath();
		// A path that is not an existing file and does not end in ".xml" (compared in lower case)
		// gets ".xml" appended. For example, "data" becomes "data.xml", while "Data.XML" and an
		// existing file named "notes" are used as they are.
		if(!f.isFile() && !s.toLowerCase().endsWith(".xml"))
			s = f.getAbsolutePath() + ".xml";
		openDataFile(s);
	}

	private void setOpenFileChooserText(Component cmp)
	{
		// Walks the chooser's component tree and matches captions by their English text. JLabel
		// and JButton are also Containers, so the else-if order keeps the walk from descending
		// into them. The label tests run in sequence, so a caption matching more than one test
		// gets the text of the last match. Every button has its tooltip cleared, not just Cancel.
		if(cmp instanceof JLabel)
		{
			JLabel lb = (JLabel)cmp;
			String s = lb.getText();
			if(s != null)
			{
				if(s.startsWith("File "))
					lb.setText(Global.getResourceText(1165));
				if(s.startsWith("Files"))
					lb.setText(Global.getResourceText(1166));
				if(s.endsWith("In:"))
					lb.setText(Global.getResourceText(1167));
			}
		}
		else
		if(cmp instanceof JButton)
		{
			JButton bt = (JButton)cmp;
			String s = bt.getText();
			if(s != null && s.equalsIgnoreCase("Cancel"))
				bt.setText(Global.getResourceText(1001));
			bt.setToolTipText(null);
		}
		else
		if(cmp instanceof Container)
		{
			Container c = (Container)cmp;
			for(int i = c.getComponentCount()-1;i >= 0;i--)
				setOpenFileChooserText(c.getComponent(i));
		}
	}

	private void closeMenuItem_actionPerformed(ActionEvent e)
	{
		// Close file.
		closeDataFile();
	}

	/**
	 * A new file has only a generated name (dataFileNameEnabled is false), so saving it goes
	 * through Save As to choose a real path.
	 */
	private void saveMenuItem_actionPerformed(ActionEvent e)
	{
		// Save file.
		if(Global.dataFileNameEnabled)
			saveDataFile();
		else
			saveAsMenuItem_actionPerformed(null);
	}

	private void saveAsMenuItem_actionPerformed(ActionEvent e)
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(Global.getResourceText(1163));
		fc.setApproveButtonText(Global.getResourceText(1168));
		fc.setCurrentDirectory(new File(Global.currentPath));
		fc.setAcceptAllFileFilterUsed(false);
		// Starts the chooser with the current name, which for a new file is the generated one.
		fc.setSelectedFile(new File(Global.dataFileName));

		AllFilesFilter ff = new AllFilesFilter();
		ff.setDescription(Global.getResourceText(1160));
		fc.addChoosableFileFilter(ff);
		DataFileFilter dff = new DataFileFilter();
		dff.setDescription(Global.getResourceText(1159));
		fc.addChoosableFileFilter(dff);

		setSaveFileChooserText(fc);

		int rv = fc.showDialog(this, null);
		Global.currentPath = fc.getCurrentDirectory().getAbsolutePath();
		Global.save();

		if(rv != JFileChooser.APPROVE_OPTION)
			return;

		File f = fc.getSelectedFile();
		// An existing file asks for confirmation. Closing that dialog gives a null value, and any
		// answer other than the first option cancels the save.
		if(f.exists())
		{
			Object[] options = {
				Global.getResourceText(1004),
				Global.getResourceText(1005)};
			JOptionPane op = new JOptionPane(
				Global.getResourceText(1178),
				JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				null,
				options,
				options[0]);
			op.createDialog(this,
				Global.getResourceText(1140)).setVisible(true);
			Object v = op.getValue();
			if(v == null)
				return;
			if(!options[0].equals(v))
				return;
		}

		// The chosen path is stored exactly as selected, with no extension added, and from now on
		// plain Save writes to it directly.
		Global.dataFileName = f.getAbsolutePath();
		Global.dataFileNameEnabled = true;
		setFileNameLabel();
		saveDataFile();
	}

	/**
	 * Same walk and replacements as setOpenFileChooserText, used by both Save As choosers.
	 */
	private void setSaveFileChooserText(Component cmp)
	{
		if(cmp instanceof JLabel)
		{
			JLabel lb = (JLabel)cmp;
			String s = lb.getText();
			if(s != null)
			{
				if(s.startsWith("File "))
					lb.setText(Global.getResourceText(1165));
				if(s.startsWith("Files"))
					lb.setText(Global.getResourceText(1166));
				if(s.endsWith("In:"))
					lb.setText(Global.getResourceText(1167));
			}
		}
		else
		if(cmp instanceof JButton)
		{
			JButton bt = (JButton)cmp;
			String s = bt.getText();
			if(s != null && s.equalsIgnoreCase("Cancel"))
				bt.setText(Global.getResourceText(1001));
			bt.setToolTipText(null);
		}
		else
		if(cmp instanceof Container)
		{
			Container c = (Container)cmp;
			for(int i = c.getComponentCount()-1;i >= 0;i--)
				setSaveFileChooserText(c.getComponent(i));
		}
	}

	/**
	 * Pending edits in the data panel are committed first, so the export sees what is on screen.
	 */
	private void exportToExcelMenuItem_actionPerformed(ActionEvent e)
	{
		// Export data to Excel.
		commitData();

		ExportToExcelDialog dlg = new ExportToExcelDialog(this);

		// Each panel exports its own table. Any other index leaves the dialog's default setting.
		switch(dataPanel.getActivePanel())
		{
			case DataPanel.DESCRIPTION:
				dlg.setWhat(ExportToExcelDialog.DESCRIPTION);
				break;

			case DataPanel.R:
				dlg.setWhat(ExportToExcelDialog.R);
				break;

			case DataPanel.RO:
				dlg.setWhat(ExportToExcelDialog.RO);
				break;

			case DataPanel.E:
				dlg.setWhat(ExportToExcelDialog.E);
				break;

			case DataPanel.C:
				dlg.setWhat(ExportToExcelDialog.C);
				break;
		}

		dlg.setVisible(true);
	}

	private void readFromDeviceMenuItem_actionPerformed(ActionEvent e)
	{
		// Read record from device.
		commitData();

		ReadDialog dlg = new ReadDialog(this);
		// Records received from the device mark the file as edited through dataChanged, which
		// enables Save.
		dlg.setOnChange(new Changeable(){ public void changed(){ dataChanged(); } });

		// If no connection could be opened, an error is shown and the dialog itself is never
		// displayed.
		if(!dlg.isConnectionOpened())
		{
			Object[] options = {
				Global.getResourceText(1006)
			};
			JOptionPane op = new JOptionPane(
				Global.getResourceText(2102),
				JOptionPane.ERROR_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				null,
				options,
				options[0]);
			op.createDialog(this,
				Global.getResourceText(2101)).setVisible(true);
			return;
		}

		dlg.setVisible(true);
		// The panel is refreshed and moved to the first record after every read attempt, since a
		// partly finished read may already have changed the data.
		dataPanel.dataChanged();
		dataPanel.gotoFirstRecord();

		// Errors are reported only after the dialog closes, based on the code it kept.
		if(!dlg.isJobDone())
		{
			// The operation has not been finished.
			// Handle the error code.
			Object[] options = {
				Global.getResourceText(1006)
			};
			JOptionPane op = null;
			switch(dlg.getError())
			{
				// A wrong device and a wrong version share one message. A user abort shows nothing,
				// and any other code gets a general read error.
				case ReadDialog.WRONG_DEVICE:
				case ReadDialog.WRONG_VERSION:
					op = new JOptionPane(
						Global.getResourceText(2108),
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.DEFAULT_OPTION,
						null,
						options,
						options[0]);
					op.createDialog(this,
						Global.getResourceText(2107)).setVisible(true);
					break;

				case ReadDialog.WRONG_MODEL:
					op = new JOptionPane(
								Global.getResourceText(2110),
								JOptionPane.ERROR_MESSAGE,
								JOptionPane.DEFAULT_OPTION,
								null,
								options,
								options[0]);
					op.createDialog(this,
						Global.getResourceText(2109)).setVisible(true);
					break;

				case ReadDialog.USER_ABORT:
					break;

				default:
					op = new JOptionPane(
						Global.getResourceText(2104),
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.DEFAULT_OPTION,
						null,
						options,
						options[0]);
					op.createDialog(this,
						Global.getResourceText(2103)).setVisible(true);
			}
		}
	}

	private void writeToDeviceMenuItem_actionPerformed(ActionEvent e)
	{
		// Write record to device.
		commitData();
		// Unlike reading, writing attaches no change callback and does not refresh the panel
		// afterwards.
		WriteDialog dlg = new WriteDialog(this);

		if(!dlg.isConnectionOpened())
		{
			Object[] options = {
				Global.getResourceText(1006)
			};
			JOptionPane op = new JOptionPane(
				Global.getResourceText(2102),
				JOptionPane.ERROR_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				null,
				options,
				options[0]);
			op.createDialog(this,
				Global.getResourceText(2101)).setVisible(true);

			return;
		}

		dlg.setVisible(true);

		if(!dlg.isJobDone())
		{
			// The operation has not been finished.
			// Handle the error code.
			Object[] options = {
				Global.getResourceText(1006)
			};
			JOptionPane op = null;
			// Mapped as in the read handler, except that other codes use resource texts 2113 and
			// 2112 instead of 2104 and 2103.
			switch(dlg.getError())
			{
				case ReadDialog.WRONG_DEVICE:
				case ReadDialog.WRONG_VERSION:
					op = new JOptionPane(
						Global.getResourceText(2108),
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.DEFAULT_OPTION,
						null,
						options,
						options[0]);
					op.createDialog(this,
						Global.getResourceText(2107)).setVisible(true);
					break;

				case ReadDialog.WRONG_MODEL:
					op = new JOptionPane(
								Global.getResourceText(2110),
								JOptionPane.ERROR_MESSAGE,
								JOptionPane.DEFAULT_OPTION,
								null,
								options,
								options[0]);
					op.createDialog(this,
						Global.getResourceText(2109)).setVisible(true);
					break;

				case ReadDialog.USER_ABORT:
					break;

				default:
					op = new JOptionPane(
						Global.getResourceText(2113),
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.DEFAULT_OPTION,
						null,
						options,
						options[0]);
					op.createDialog(this,
						Global.getResourceText(2112)).setVisible(true);
			}
		}
	}

	private void pageMenuItem_actionPerformed(ActionEvent e)
	{
		// Show page setup dialog.
		PageFormat pf = PrinterJob.getPrinterJob().pageDialog(Global.getPageFormat());
		// PrinterJob.pageDialog returns the same object it was given when the user cancels, so the
		// identity comparison saves settings only when a new format came back.
		if(pf != Global.getPageFormat())
		{
			// Save page setup.
			Global.setPageFormat(pf);
			Global.save();
		}
	}

	private void printMenuItem_actionPerformed(ActionEvent e)
	{
		// Preview and print report.
		commitData();

		ReportPreviewDialog dlg = new ReportPreviewDialog(this);

		switch(dataPanel.getActivePanel())
		{
			case DataPanel.DESCRIPTION:
				dlg.setWhat(ReportPreviewDialog.DESCRIPTION);
				break;

			case DataPanel.R:
				dlg.setWhat(ReportPreviewDialog.R);
				break;

			case DataPanel.RO:
				dlg.setWhat(ReportPreviewDialog.RO);
				break;

			case DataPanel.E:
				dlg.setWhat(ReportPreviewDialog.E);
				break;

			case DataPanel.C:
				dlg.setWhat(ReportPreviewDialog.C);
				break;
		}

		// Failures while building or showing the preview are caught and shown as an error dialog
		// instead of reaching the event thread.
		try
		{
			dlg.setVisible(true);
		}
		catch(Exception ex)
		{
			Object[] options = {Global.getResourceText(1006)};
			JOptionPane op = new JOptionPane(
				Global.getResourceText(2923),
				JOptionPane.ERROR_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				null,
				options,
				options[0]);
			op.createDialog(this,
				Global.getResourceText(2922)).setVisible(true);
		}
	}

	private void exitMenuItem_actionPerformed(ActionEvent e)
	{
		// Close the main window.
		// To continue, handle this event
		// in window closing event handler.
		WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(we);
	}

	//-----------------------------------------------------------------------------
	// Main panel creation procedures:

	private void createMainPanel()
	{
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(toolBar, BorderLayout.NORTH);
		// filePanel fills the center; dataPanel is later added to it without a constraint, which
		// BorderLayout places in CENTER below fileNamePanel.
		mainPanel.add(filePanel, BorderLayout.CENTER);

		// Create toolbar and file panel.
		createToolBar();
		createFilePanel();
	}

	private void createToolBar()
	{
		// A fixed toolbar keeps the layout set here; it cannot be dragged off.
		toolBar.setFloatable(false);

		toolBar.add(newButton);
		toolBar.add(openButton);
		toolBar.add(closeButton);
		toolBar.add(saveButton);
		toolBar.addSeparator();
		toolBar.add(exportToExcelButton);
		toolBar.addSeparator();
		toolBar.add(writeToDeviceButton);
		toolBar.add(readFromDeviceButton);
		toolBar.addSeparator();
		toolBar.add(printButton);

		createToolBarButton(newButton, "new.gif");
		createToolBarButton(openButton, "open.gif");
		createToolBarButton(closeButton, "close.gif");
		createToolBarButton(saveButton, "save.gif");
		createToolBarButton(exportToExcelButton, "excel.gif");
		createToolBarButton(readFromDeviceButton, "readfromdevice.gif");
		createToolBarButton(writeToDeviceButton, "writetodevice.gif");
		createToolBarButton(printButton, "print.gif");
	}

	private void createToolBarButton(JButton b, String fileName)
	{
		// Unlike menu items, every button must have an icon, since buttons get no text; their
		// tooltips are set in languageChanged.
		b.setIcon(new ImageIcon(getClass().getResource("/resources/" + fileName)));

		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e){ menuItem_actionPerformed(e); }
		});
	}

	private void createFilePanel()
	{
		BzBorder bb = new BzBorder();
		bb.setOuterBevelType(BzBorder.LOWERED);

		// The empty inner border adds no space; the outer border draws the frame.
		filePanel.setBorder(BorderFactory.createCompoundBorder(bb, new EmptyBorder(0, 0, 0, 0)));
		filePanel.setLayout(new BorderLayout());
		filePanel.add(fileNamePanel, BorderLayout.NORTH);

		// Create file name and data panels.
		createFileNamePanel();
		createDataPanel();
	}

	private void createFileNamePanel()
	{
		BzBorder bb = new BzBorder();
		bb.setOuterBevelType(BzBorder.RAISED);
		bb.setLeftEnabled(false);
		bb.setRightEnabled(false);

		fileNamePanel.setBorder(BorderFactory.createCompoundBorder(bb, new EmptyBorder(2, 2, 2, 2)));
		fileNamePanel.setLayout(new BorderLayout());
		// fileNameLabel0 holds a fixed caption on the left, and fileNameLabel1 fills the rest with
		// the current path, set by setFileNameLabel.
		fileNamePanel.add(fileNameLabel0, BorderLayout.WEST);
		fileNamePanel.add(fileNameLabel1, BorderLayout.CENTER);

		createFileNameLabel(fileNameLabel0);
		createFileNameLabel(fileNameLabel1);
	}

	private void createFileNameLabel(JLabel lb)
	{
		lb.setBackground(Color.BLACK);
		lb.setForeground(Color.WHITE);
		// A JLabel paints its background only when it is opaque, so without this the black
		// background would not appear.
		lb.setOpaque(true);
		lb.setFont(new Font("SansSerif", Font.PLAIN, 11));
	}

	private void createDataPanel()
	{
		// Every edit in the panel reports back here, which is how the edited flag and the Save
		// action follow user input.
		dataPanel.setOnChange(new Changeable(){ public void changed(){ dataChanged(); } });
	}

	private void dataChanged()
	{
		// Only the first change after an open or save updates the flag and menu state; later
		// changes find the flag already set.
		if(!Global.dataFileEdited)
		{
			Global.dataFileEdited = true;
			setMenuItemsState();
		}
	}

	//-----------------------------------------------------------------------------
	// Utility procedures:

	private void languageChanged()
	{
		// Reapplies every text from the current resources. It runs in the constructor and again
		// after a language change.
		setTitle(Global.getResourceText(1140));

		setMenuText(fileMenu, 1100);
		setMenuText(optionsMenu, 1102);
		setMenuText(helpMenu, 1104);
		setMenuText(reopenMenu, 1141);

		setMenuItemText(languageMenuItem, 1108);
		setMenuItemText(aboutMenuItem, 1110);
		setMenuItemText(exitMenuItem, 1112);
		setMenuItemText(newMenuItem, 1116);
		setMenuItemText(openMenuItem, 1118);
		setMenuItemText(closeMenuItem, 1120);
		setMenuItemText(saveMenuItem, 1122);
		setMenuItemText(exportToExcelMenuItem, 1124);
		setMenuItemText(pageMenuItem, 1134);
		setMenuItemText(printMenuItem, 1136);
		setMenuItemText(saveAsMenuItem, 1138);
		setMenuItemText(readFromDeviceMenuItem, 1126);
		setMenuItemText(writeToDeviceMenuItem, 1128);

		newButton.setToolTipText(Global.getResourceText(1143));
		openButton.setToolTipText(Global.getResourceText(1144));
		closeButton.setToolTipText(Global.getResourceText(1145));
		saveButton.setToolTipText(Global.getResourceText(1146));
		exportToExcelButton.setToolTipText(Global.getResourceText(1147));
		readFromDeviceButton.setToolTipText(Global.getResourceText(1148));
		writeToDeviceButton.setToolTipText(Global.getResourceText(1149));
		printButton.setToolTipText(Global.getResourceText(1150));

		fileNameLabel0.setText(Global.getResourceText(1151));

		mru.setEmptyMenuItemText(Global.getResourceText(1153));

		dataPanel.languageChanged();
	}

	private void setMenuText(JMenu mnu, int textId)
	{
		mnu.setText(Global.getResourceText(textId));
		// The resource after the text id holds the mnemonic, so ids are paired. For example, the
		// file menu uses 1100 for its caption and the first character of 1101 as its mnemonic; an
		// empty 1101 leaves no mnemonic.
		String s = Global.getResourceText(textId+1);
		if(s.length() > 0)
			mnu.setMnemonic(s.charAt(0));
	}

	private void setMenuItemText(JMenuItem mi, int textId)
	{
		mi.setText(Global.getResourceText(textId));
		String s = Global.getResourceText(textId+1);
		if(s.length() > 0)
			mi.setMnemonic(s.charAt(0));
	}

	private void setFileNameLabel()
	{
		fileNameLabel1.setText(Global.dataFileName);
	}

	private void setMenuItemsState()
	{
		closeMenuItem.setEnabled(Global.dataFileOpened);
		// Save needs both an open file and unsaved edits; the other file actions need only an open
		// file.
		saveMenuItem.setEnabled(Global.dataFileOpened && Global.dataFileEdited);
		saveAsMenuItem.setEnabled(Global.dataFileOpened);
		exportToExcelMenuItem.setEnabled(Global.dataFileOpened);
		readFromDeviceMenuItem.setEnabled(Global.dataFileOpened);
		writeToDeviceMenuItem.setEnabled(Global.dataFileOpened);
		printMenuItem.setEnabled(Global.dataFileOpened);

		// Each toolbar button copies the state of its menu item, so the two always agree.
		closeButton.setEnabled(closeMenuItem.isEnabled());
		saveButton.setEnabled(saveMenuItem.isEnabled());
		exportToExcelButton.setEnabled(exportToExcelMenuItem.isEnabled());
		readFromDeviceButton.setEnabled(readFromDeviceMenuItem.isEnabled());
		writeToDeviceButton.setEnabled(writeToDeviceMenuItem.isEnabled());
		printButton.setEnabled(printMenuItem.isEnabled());
	}

	//-----------------------------------------------------------------------------
	// Data file procedures:

	private void newDataFile()
	{
		// Initialize data file.
		Global.dataFileOpened = true;
		// A new file starts as edited, so closing it always asks whether to save, even with no
		// changes.
		Global.dataFileEdited = true;
		Global.dataFileName = Global.generateNewDataFileName();
		// Marks the generated name as not chosen by the user; Save then goes through Save As, and
		// closeDataFile does not list this name.
		Global.dataFileNameEnabled = false;
		// A fresh Data object replaces whatever the previous file loaded.
		Global.data = new Data();

		// Initialize the data panel.
		dataPanel.clear();

		// Show file name.
		setFileNameLabel();

		// Display the data panel in the file panel.
		filePanel.add(dataPanel);
		filePanel.validate();
		filePanel.repaint();

		setMenuItemsState();
	}

	private boolean openDataFile(String dataFileName)
	{
		// Load and display data file specified by file name.
		// Handle data loading error.
		if(!Global.data.load(dataFileName))
		{
			// Display error dialog.
			// The file could not be loaded.
    		Object[] options = {
    			Global.getResourceText(1002)
    		};
    		JOptionPane op = new JOptionPane(
        		Global.getResourceText(1176) + dataFileName + ".",
        		JOptionPane.ERROR_MESSAGE,
        		JOptionPane.DEFAULT_OPTION,
        		null,
        		options,
        		options[0]);
    		op.createDialog(this,
        		Global.getResourceText(1175)).setVisible(true);

    		return false;
		}

		// Display the data panel.
		filePanel.add(dataPanel);
		filePanel.validate();
		filePanel.repaint();

		// Remove opened file name from list if it is there.
		// Do not add the file name to the top of the list
		// as the file is not yet closed.
		for(int i = mru.getCount()-1;i >= 0;i--)
		{
			JMenuItem mi = mru.getItem(i);
			if(mi.getText().equals(dataFileName))
				mru.remove(mi);
		}

		// Cause the data panel to refresh,
		// display the first record.
		dataPanel.dataChanged();
		dataPanel.gotoFirstRecord();

		// Set data file flags and other properties.
		Global.dataFileOpened = true;
		// A freshly loaded file is unedited and has a user-chosen path, so plain Save writes
		// straight back to it.
		Global.dataFileEdited = false;
		Global.dataFileName = dataFileName;
		Global.dataFileNameEnabled = true;
		setFileNameLabel();
		setMenuItemsState();

		return true;
	}

	private boolean closeDataFile()
	{
		// With no file open there is nothing to save, so callers may go ahead at once.
		if(!Global.dataFileOpened)
			return true;

		// If the data has been changed, ask to save it.
		int answer = 0;

		if(Global.dataFileEdited)
		{
    		Object[] options = {
    			Global.getResourceText(1004),
    			Global.getResourceText(1005),
    			Global.getResourceText(1001)
    		};
    		JOptionPane op = new JOptionPane(
        		Global.getResourceText(1173),
        		JOptionPane.QUESTION_MESSAGE,
        		JOptionPane.DEFAULT_OPTION,
        		null,
        		options,
        		options[0]);
    		op.createDialog(this,
        		Global.getResourceText(1140)).setVisible(true);
    		Object v = op.getValue();

    		// Starts as cancel, so closing the prompt without a choice (a null value) keeps the
    		// file open. Only the first two options change the answer.
    		answer = 2;	// Cancel.

    		if(v != null)
    			if(options[0].equals(v))
    				answer = 0;	// Yes, save the data file and then close it.
    			if(options[1].equals(v))
    				answer = 1;	// No, close without saving.

    		switch(answer)
    		{
    			case 0:
    				// Save data file.
            		if(!Global.dataFileNameEnabled)
            		{
            			// Display save as dialog before save operation.
            			// Select data file name and folder.
            			JFileChooser fc = new JFileChooser();
            			fc.setDialogTitle(Global.getResourceText(1163));
            			fc.setApproveButtonText(Global.getResourceText(1168));
            			fc.setCurrentDirectory(new File(Global.currentPath));
            			fc.setAcceptAllFileFilterUsed(false);
            			fc.setSelectedFile(new File(Global.dataFileName));

            			AllFilesFilter ff = new AllFilesFilter();
            			ff.setDescription(Global.getResourceText(1160));
            			fc.addChoosableFileFilter(ff);
            			DataFileFilter dff = new DataFileFilter();
            			dff.setDescription(Global.getResourceText(1159));
            			fc.addChoosableFileFilter(dff);

            			setSaveFileChooserText(fc);

            			int rv = fc.showDialog(this, null);
            			// The chosen folder is kept and saved even when the dialog is canceled,
            			// just as in the other choosers.
            			Global.currentPath = fc.getCurrentDirectory().getAbsolutePath();
            			Global.save();

            			// The user canceled the dialog.
            			if(rv != JFileChooser.APPROVE_OPTION)
            				return false;

            			File f = fc.getSelectedFile();
            			if(f.exists())
            			{
            				// The selected file already exists, ask to overwrite.
                    		Object[] xoptions = {
	                			Global.getResourceText(1004),
	                			Global.getResourceText(1005)
                    		};
                    		JOptionPane xop = new JOptionPane(
	                    		Global.getResourceText(1178),
	                    		JOptionPane.QUESTION_MESSAGE,
	                    		JOptionPane.DEFAULT_OPTION,
	                    		null,
	                    		xoptions,
	                    		xoptions[0]);
                    		xop.createDialog(this,
	                    		Global.getResourceText(1140)).setVisible(true);
                    		Object xv = xop.getValue();
                    		if(xv == null)
                    			return false;
            				if(!xoptions[0].equals(xv))
            					return false;
            			}

            			// The specified name is acceptable.
                		Global.dataFileName = f.getAbsolutePath();
                		Global.dataFileNameEnabled = true;
                		setFileNameLabel();
            		}

            		// Save the data and handle error if any.
            		if(!saveDataFile())
            			return false;
            		break;

    			case 1:
    				// No, close the data file without saving.
    				break;

    			default:
    				// User canceled close operation.
    				return false;
    		}
		}

		// Remove the data panel.
		dataPanel.clear();

		// Remove closed file name from the list if it exists
		// and add the file name to the top of the list to reopen later.
		for(int i = mru.getCount()-1;i >= 0;i--)
		{
			JMenuItem mi = mru.getItem(i);
			if(mi.getText().equals(Global.dataFileName))
				mru.remove(mi);
		}
		// A new file's generated name is not listed until the file is written.
		if(Global.dataFileNameEnabled)
			mru.addToTop(Global.dataFileName);

		// Set data file flags and other properties.
		Global.dataFileEdited = false;
		// All four flags are reset together; openDataFile and newDataFile both expect this closed
		// state.
		Global.dataFileOpened = false;
		Global.dataFileName = "";
		Global.dataFileNameEnabled = false;
		setFileNameLabel();

		// Remove the data panel from the main frame,
		// update window.
		filePanel.remove(dataPanel);
		filePanel.repaint();

		setMenuItemsState();

		return true;
	}

	private boolean saveDataFile()
	{
		// Pending edits are committed before writing, so changes still being edited in the panel
		// are saved too.
		commitData();

		// Save the data to file with name specified by dataFileName variable.
		// If saved successfully, set the file edited mark to false.
		// Handle data save error if any.
		if(Global.data.save(Global.dataFileName))
		{
			// Data file saved successfully.
			Global.dataFileEdited = false;
			setMenuItemsState();

			return true;
		}

		// An error occured while saving the file.
		Object[] options = {
			Global.getResourceText(1002)
		};
		JOptionPane op = new JOptionPane(
			Global.getResourceText(1174) + Global.dataFileName + ".",
			JOptionPane.ERROR_MESSAGE,
			JOptionPane.DEFAULT_OPTION,
			null,
			options,
			options[0]);
		op.createDialog(this,
			Global.getResourceText(1175)).setVisible(true);

		return false;
	}

	/**
	 * Pushes any pending edits in the panel into the data before an export, print, device transfer
	 * or save uses it.
	 */
	private void commitData()
	{
		// Commit edits from the data panel.
		dataPanel.commitData();
	}
}
