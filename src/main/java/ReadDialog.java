/*
 * Shows a modal progress dialog while a worker thread reads one record of factors per material
 * from a USB device into Global.data. The constructor opens the connection. Opening the window
 * starts the worker. Closing it, by the close box or by the cancel button, sets abort and joins
 * the worker before hiding the dialog. The worker updates the dialog only by posting custom AWT
 * events with the dialog as source, and processEvent turns these into button and text-area changes
 * on the event thread. Once the modal dialog is hidden, callers read the outcome through isJobDone
 * and getError.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

class ReadDialog extends JDialog {
	private JPanel mainPanel = new JPanel();
	private JPanel readPanel = new JPanel();
	private JScrollPane readScrollPane = new JScrollPane();
	private JTextArea readTextArea = new JTextArea();
	private JPanel buttonsPanel = new JPanel();
	private JButton cancelButton = new JButton();
	

	/**
	 * Created in the constructor and started only when the window opens; a Thread can be started
	 * only once, so one dialog object serves one read.
	 */
	private ReadThread readThread = null;
	/**
	 * Set on the event thread when the window closes and polled by the worker before each device
	 * request; volatile so the worker sees the change without other synchronization.
	 */
	private volatile boolean abort = false;
	private boolean jobDone = false;
	/**
	 * 0 means no error, otherwise one of the codes below; it stays 0 when the connection never
	 * opened or no product specification came back, so a failed job can still report 0.
	 */
	private int error = 0;
	private Changeable onChange = null;

	

	/**
	 * Codes stored in error; USER_ABORT has no case in the worker's report switch, so an aborted
	 * read prints only the general failure lines.
	 */
	public static final int TIMEOUT_ERROR = 1;
	public static final int WRONG_DEVICE = 2;
	public static final int WRONG_VERSION = 3;
	public static final int WRONG_MODEL = 4;
	public static final int USER_ABORT = 5;
	public static final int NOT_SUPPORTED_LANGUAGE = 6;
	public static final int NOT_SUPPORTED_MATERIAL = 7;	

	

	public ReadDialog(Frame frame) {
		super(frame);
		// Being modal, showing the dialog blocks the caller until dialog_windowClosing hides it;
		// the close box does nothing itself and only reaches that handler.
		setModal(true);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setContentPane(mainPanel);
		createMainPanel();
		// Pressing Enter triggers cancel.
		getRootPane().setDefaultButton(cancelButton);
		useLanguage();
		this.setSize(320, 240);
		validate();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres on the screen: on a 1920x1080 screen the 320x240 dialog goes to (800, 420).
		this.setLocation((int)(screen.getWidth() - this.getWidth()) / 2, (int)(screen.getHeight() - this.getHeight()) / 2);
		this.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {dialog_windowOpened(e);}
			public void windowClosing(WindowEvent e) {dialog_windowClosing(e);}
		});

		// The connection opens before the dialog is shown, so a caller can test isConnectionOpened
		// first; the read itself waits for windowOpened.
		readThread = new UsbReadThread();
		readThread.openConnection();
	}

	

	private void createMainPanel() {
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(readPanel, BorderLayout.CENTER);
		mainPanel.add(buttonsPanel, BorderLayout.SOUTH);
		createReadPanel();
		createButtonsPanel();
	}

	private void createReadPanel() {
		readPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
		readPanel.setLayout(new BorderLayout());
		readPanel.add(readScrollPane, BorderLayout.CENTER);
		createReadScrollPane();
	}

	private void createReadScrollPane() {
		readScrollPane.setViewportView(readTextArea);
		
		createReadTextArea();
	}

	private void createReadTextArea() {
		readTextArea.setEditable(false);
	}

	private void createButtonsPanel() {
		BzBorder shadow = new BzBorder();
		shadow.setOuterBevelType(BzBorder.LOWERED);
		buttonsPanel.setBorder(BorderFactory.createCompoundBorder(shadow, new EmptyBorder(8, 8, 8, 8)));
		FlowLayout layout = new FlowLayout(FlowLayout.CENTER);
		buttonsPanel.setLayout(layout);
		buttonsPanel.add(cancelButton);
		createButton(cancelButton);
	}

	private void createButton(JButton button) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {button_actionPerformed(e);}
		});
	}

	private void button_actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == cancelButton) cancelButton_actionPerformed(e);
	}

	private void cancelButton_actionPerformed(ActionEvent e) {
		// Posting WINDOW_CLOSING sends the cancel button through the same path as the close box,
		// so abort and join happen in one place.
		WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(we);
	}

	

	private void dialog_windowOpened(WindowEvent e) {
		cancelButton.requestFocus();
		readThread.start();
	}

	private void dialog_windowClosing(WindowEvent e) {
		abort = true;
		// Blocks the event thread until the worker ends; since abort is checked only between
		// device requests, this waits for any request in progress, and text events posted
		// meanwhile are handled after it returns.
		try {readThread.join();} catch (InterruptedException exception) {}
		this.setVisible(false);
	}

	

	private void useLanguage() {
		cancelButton.setText(Global.getResourceText(1001));
		this.setTitle(Global.getResourceText(2301));
	}

	

	public boolean isConnectionOpened() {
		return readThread.isConnectionOpened();
	}

	public boolean isJobDone() {
		return jobDone;
	}

	public int getError() {
		return error;
	}

	

	public void processEvent(AWTEvent e) {
        // Worker events arrive here on the event thread; AWT passes ids above RESERVED_ID_MAX, the
        // range left for application events, to processEvent. Append events stop here, while any
        // other event, the button-text event included, also goes to the superclass.
        if (e instanceof CancelButtonTextChangeEvent) changeCancelButtonText((CancelButtonTextChangeEvent)e);
        if (e instanceof ReadTextAreaTextAppendEvent) {
        	appendTextToReadTextArea((ReadTextAreaTextAppendEvent)e);
        } else {
        	super.processEvent(e);
        }
	}

	private void changeCancelButtonText(CancelButtonTextChangeEvent e) {
		cancelButton.setText(Global.getResourceText(1002));
	}

	private void appendTextToReadTextArea(ReadTextAreaTextAppendEvent e) {
		// The resource is either an Integer resource id, looked up in the current language, or
		// literal text; anything else is dropped.
		if (e.resource == null) return;
		String text = null;
		if (e.resource instanceof Integer) text = Global.getResourceText(((Integer)e.resource).intValue());
		if (e.resource instanceof String) text = (String)e.resource;
		if (text != null) readTextArea.append(text);
	}

	

	/**
	 * Carries an Integer resource id or a String from the worker to the event thread; its id,
	 * offset differently from the button event's, keeps the two custom types apart.
	 */
	private class ReadTextAreaTextAppendEvent extends AWTEvent {
		public static final int READ_TEXT_AREA_TEXT_APPEND_EVENT = AWTEvent.RESERVED_ID_MAX + 20;
		public Object resource = null;
		public ReadTextAreaTextAppendEvent(Object source, Object resource) {
			super(source, READ_TEXT_AREA_TEXT_APPEND_EVENT);
			this.resource = resource;
		}
	}

	private class CancelButtonTextChangeEvent extends AWTEvent {
		public static final int CANCEL_BUTTON_TEXT_CHANGE_EVENT = AWTEvent.RESERVED_ID_MAX + 10;
		public CancelButtonTextChangeEvent(Object source) {
			super(source, CANCEL_BUTTON_TEXT_CHANGE_EVENT);
		}
	}

	

	/**
	 * Lets the inner thread classes name the dialog as event source, since this inside them is the
	 * thread.
	 */
	private JDialog getDialog() {
		return this;
	}

	

	/**
	 * Base worker with no device: isConnectionOpened is false, so run skips reading and reports
	 * failure; UsbReadThread supplies the device methods.
	 */
	private class ReadThread extends Thread {
		public boolean isConnectionOpened() {return false;}

		public void openConnection() {}
		public void closeConnection() {}

		protected boolean read() {return false;}

		public void run() {
			if (isConnectionOpened()) {
				jobDone = read();
				closeConnection();
			}
			// Sent on every path, success or failure, so the button label changes once the worker
			// is done.
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new CancelButtonTextChangeEvent(getDialog()));
			if (jobDone) {
				appendTextToReadTextArea(2315);
				appendTextToReadTextArea("\n");
			} else {
				appendTextToReadTextArea(2306);
				appendTextToReadTextArea("\n");
				// Each handled code adds the shared 2309 text plus one specific text, with
				// WRONG_DEVICE and WRONG_VERSION sharing one; codes without a case, such as 0, add
				// nothing here.
				switch (error) {
				case TIMEOUT_ERROR:
					appendTextToReadTextArea(2309);
					appendTextToReadTextArea(2310);
					appendTextToReadTextArea("\n");
					break;
				case WRONG_DEVICE:
				case WRONG_VERSION:
					appendTextToReadTextArea(2309);
					appendTextToReadTextArea(2311);
					appendTextToReadTextArea("\n");
					break;
				case WRONG_MODEL:
					appendTextToReadTextArea(2309);
					appendTextToReadTextArea(2313);
					appendTextToReadTextArea("\n");
					break;
				case NOT_SUPPORTED_LANGUAGE:
					appendTextToReadTextArea(2309);
					appendTextToReadTextArea(2307);
					appendTextToReadTextArea("\n");
					break;
				case NOT_SUPPORTED_MATERIAL:
					appendTextToReadTextArea(2309);
					appendTextToReadTextArea(2312);
					appendTextToReadTextArea("\n");
					break;
				}
				appendTextToReadTextArea(2316);
				appendTextToReadTextArea("\n");
			}
		}

		protected void sleep(int b) {
			try {Thread.sleep(b);} catch(InterruptedException e) {}
		}

		protected void appendTextToReadTextArea(int id) {
			// Posting instead of appending keeps JTextArea access on the event thread; the id is
			// turned into text only when handled, in the language current then.
			ReadTextAreaTextAppendEvent e = new ReadTextAreaTextAppendEvent(getDialog(), new Integer(id));
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
		}

		protected void appendTextToReadTextArea(String str) {
			ReadTextAreaTextAppendEvent e = new ReadTextAreaTextAppendEvent(getDialog(), str);
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
		}
	}

	
	
	private class UsbReadThread extends ReadThread {
		/**
		 * Null until openConnection; a handle counts as open only while isValid holds.
		 */
		private UsbDriverCaller.Handle handle = null;

		

		public boolean isConnectionOpened() {
			if (handle == null) return false;
			return handle.isValid();
		}

		public void openConnection() {
			if (isConnectionOpened()) return;
			// If this yields null or an invalid handle, isConnectionOpened stays false and run
			// reports failure without reading.
			handle = Usb.open(null);
		}

		public void closeConnection() {
			if (!isConnectionOpened()) return;
			Usb.close(handle);
		}

		

		protected boolean read() {
			if (!isConnectionOpened()) return false;
			
			appendTextToReadTextArea(2302);
			int deviceReference[] = Usb.getProductSpecification(handle);
			// The spec holds device type, product code and revision as checkDevice reads them; a
			// null spec fails the read with error left at 0.
			if (deviceReference == null) return false;
			error = checkDevice(deviceReference);
			if (error != 0) return false;

			
			// Reads one record for each index 0 to MATERIALS_COUNT-1; the four data lists are
			// indexed with the same i without a count check.
			int tableLength = Global.MATERIALS_COUNT;
			final int readTryCount = 10;

			appendTextToReadTextArea(2303);
			appendTextToReadTextArea("\n");
			for (int i = 0; i < tableLength; i++) {
				boolean ok = false;
				appendTextToReadTextArea(2314);
				appendTextToReadTextArea((i + 1) + "... ");
				byte b[] = null;
				for (int j = 0; j < readTryCount; j++) {
					// Checked before each attempt, so a close takes effect after at most one
					// getBasicFactors call; records stored before the abort stay in Global.data.
					if (abort) {error = ReadDialog.USER_ABORT; return false;}		
					b = Usb.getBasicFactors(handle, i);
					if (b != null) {ok = true; break;}
				}
				// A record with no answer after every attempt ends the read as a timeout failure.
				if (!ok) {error = ReadDialog.TIMEOUT_ERROR; return false;}

				Data.RItem rItem = (Data.RItem)Global.data.rList.getItem(i);
				Data.RoItem roItem = (Data.RoItem)Global.data.roList.getItem(i);
				Data.EItem eItem = (Data.EItem)Global.data.eList.getItem(i);
				Data.CItem cItem = (Data.CItem)Global.data.cList.getItem(i);

				// All factors come from the same record b at fixed Global offsets; each float
				// takes six bytes from its offset.
				rItem.a[0] = bytesToFloat(b, Global.MEM_FACTOR_R_A0);
				rItem.a[1] = bytesToFloat(b, Global.MEM_FACTOR_R_A1);
				rItem.a[2] = bytesToFloat(b, Global.MEM_FACTOR_R_A2);
				rItem.a[3] = bytesToFloat(b, Global.MEM_FACTOR_R_A3);

				roItem.b[0] = bytesToFloat(b, Global.MEM_FACTOR_RO_B0);
				roItem.b[1] = bytesToFloat(b, Global.MEM_FACTOR_RO_B1);
				roItem.b[2] = bytesToFloat(b, Global.MEM_FACTOR_RO_B2);

				// Unsigned 16-bit little-endian hundredths: bytes 0x10 then 0x01 give 16 + 256 =
				// 272, so phi is 2.72.
				eItem.phi = 0.01f * ((b[Global.MEM_FACTOR_E_PHI] & 0xff) | ((b[Global.MEM_FACTOR_E_PHI + 1] & 0xff) << 8));
				// & 0xff reads the byte unsigned: byte -56 (0xC8) gives 200, so gamma is 2.0.
				eItem.gamma = 0.01f* (b[Global.MEM_FACTOR_E_GAMMA] & 0xff);

				cItem.k = 0.01f * (b[Global.MEM_FACTOR_C_K] & 0xff);

				changed();
				appendTextToReadTextArea(2303);
				appendTextToReadTextArea("\n");
			}

			return true;
		}

		

		// Six bytes: mantissa sign, three mantissa digits, exponent sign, exponent digit; result is scaled by 10^-2.
		private float bytesToFloat(byte bytes[], int startIndex) {
			int sign = (bytes[startIndex] == '-') ? -1 : +1;
			int digits = 0;
			for (int i = 0; i < 3; i++) {
				digits = digits * 10 + bytes[startIndex + 1 + i];
			}
			digits *= sign;
			int power = bytes[startIndex + 4] == '-' ? -1 : +1;
			power *= bytes[startIndex + 5];
			// Example: bytes '-', 1, 2, 5, '+', 0 give digits -125 and power 0, so -125 * 10^-2 =
			// -1.25; an exponent byte of 1 would give -12.5. Digit bytes are added as raw values.
			return (float)(digits * Math.pow(10.0, power - 2));
		}

	}

	/**
	 * Returns 0 for a device this program supports, else WRONG_DEVICE, WRONG_VERSION or WRONG_MODEL.
	 * WriteDialog checks the device the same way.
	 */
	static int checkDevice(int deviceReference[]) {
		// Needs at least three entries. Example: {2, 288, 5} passes, {2, 310, 1} gives
		// WRONG_MODEL, {2, 300, 1} gives WRONG_VERSION, and type 3 gives WRONG_DEVICE whatever
		// follows.
		int deviceType = deviceReference[0];
		int productCode = deviceReference[1];
		int revision = deviceReference[2];
		if (deviceType != 2) {
			return ReadDialog.WRONG_DEVICE;
		}
		if (productCode != 288 && productCode != 304 && productCode != 305 && productCode != 309 && productCode != 310) {
			return ReadDialog.WRONG_VERSION;
		}
		if (productCode == 288 && revision != 1 && revision != 5) {
			return ReadDialog.WRONG_MODEL;
		}
		if ((productCode == 304 || productCode == 305 || productCode == 309) && revision != 1 ) {
			return ReadDialog.WRONG_MODEL;
		}
		if (productCode == 310 && revision != 2) {
			return ReadDialog.WRONG_MODEL;
		}
		return 0;
	}

	/**
	 * Called from the worker after each stored record, so the listener runs on that thread, not
	 * the event thread.
	 */
	private void changed() {
		if (onChange != null) onChange.changed();
	}
	
	/**
	 * A listener set after the read has started misses the records already stored.
	 */
	public void setOnChange(Changeable listener) {
		onChange = listener;
	}


}
