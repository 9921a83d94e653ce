/*
 * The constructor builds the text area and a Cancel button, centres the dialog and opens the
 * connection at once, so a caller can test isConnectionOpened() before showing it. The worker
 * thread starts only when the window opens. It posts custom AWT events back to the dialog, and
 * processEvent turns them into progress text and a relabelled button, which keeps every Swing
 * change on the event thread. Closing, by the button or the close box, sets abort and joins the
 * worker before hiding, so jobDone and error are final when the modal show returns.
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

/**
 * Modal dialog that writes the table of factors to a USB device on a background thread and shows
 * progress text; callers check isJobDone() and getError() once it closes. The error codes are
 * ReadDialog's.
 */
class WriteDialog extends JDialog {
	private JPanel mainPanel = new JPanel();
	private JPanel writePanel = new JPanel();
	private JScrollPane writeScrollPane = new JScrollPane();
	private JTextArea writeTextArea = new JTextArea();
	private JPanel buttonsPanel = new JPanel();
	private JButton cancelButton = new JButton();

	/**
	 * Created in the constructor, started in windowOpened and joined on close; a Thread can be
	 * started only once, so each dialog serves one write.
	 */
	private WriteThread writeThread = null;
	/**
	 * Set on the event thread and polled by the write thread between write attempts.
	 */
	private volatile boolean abort = false;
	/**
	 * jobDone and error are written by the worker and read by callers after the join in
	 * dialog_windowClosing, and that join makes the writes visible to them.
	 */
	private boolean jobDone = false;
	private int error = 0;

	public WriteDialog(Frame frame) {
		super(frame);
		setModal(true);
		// The close box then only raises windowClosing, handled below, so the window cannot
		// disappear while the worker is still running.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setContentPane(mainPanel);
		createMainPanel();
		getRootPane().setDefaultButton(cancelButton);
		useLanguage();
		// A fixed 320x240 size is used instead of pack, and validate then lays out the children at
		// that size.
		this.setSize(320, 240);
		validate();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation((int)(screen.getWidth() - this.getWidth()) / 2, (int)(screen.getHeight() - this.getHeight()) / 2);
		this.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {dialog_windowOpened(e);}
			public void windowClosing(WindowEvent e) {dialog_windowClosing(e);}
		});

		writeThread = new WriteThread();
		// Opened before the dialog is shown, so a failed open can be seen through
		// isConnectionOpened() without starting any work.
		writeThread.openConnection();
	}

	private void createMainPanel() {
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(writePanel, BorderLayout.CENTER);
		mainPanel.add(buttonsPanel, BorderLayout.SOUTH);
		writePanel.setBorder(new EmptyBorder(8, 8, 8, 8));
		writePanel.setLayout(new BorderLayout());
		writePanel.add(writeScrollPane, BorderLayout.CENTER);
		writeScrollPane.setViewportView(writeTextArea);
		writeTextArea.setEditable(false);
		createButtonsPanel();
	}

	private void createButtonsPanel() {
		BzBorder shadow = new BzBorder();
		shadow.setOuterBevelType(BzBorder.LOWERED);
		buttonsPanel.setBorder(BorderFactory.createCompoundBorder(shadow, new EmptyBorder(8, 8, 8, 8)));
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonsPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {cancelButton_actionPerformed(e);}
		});
	}

	private void cancelButton_actionPerformed(ActionEvent e) {
		// Shares the abort-and-join path with the window close box.
		WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		// Posted to the queue rather than handled directly, so the blocking join runs after the
		// click event has finished; once the job is over the button reads Close and takes this
		// same path, and the join then returns at once.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(we);
	}

	private void dialog_windowOpened(WindowEvent e) {
		// Puts focus on the button so the keyboard reaches it straight away.
		cancelButton.requestFocus();
		// Started only now, so the first progress text goes to a window that is already shown.
		writeThread.start();
	}

	private void dialog_windowClosing(WindowEvent e) {
		// abort is set before the join so the worker stops at its next check; the join blocks the
		// event thread until run returns. An interrupt is ignored and the dialog hides anyway.
		abort = true;
		try {writeThread.join();} catch (InterruptedException exception) {}
		this.setVisible(false);
	}

	private void useLanguage() {
		cancelButton.setText(Global.getResourceText(1001));
		this.setTitle(Global.getResourceText(2401));
	}

	public boolean isConnectionOpened() {
		return writeThread.isConnectionOpened();
	}

	public boolean isJobDone() {
		return jobDone;
	}

	public int getError() {
		return error;
	}

	/**
	 * Events from the write thread arrive here on the event thread.
	 */
	public void processEvent(AWTEvent e) {
		// Posted once by the worker when the job ends, replacing the Cancel label; in the device
		// tests it reads Close.
		if (e instanceof CancelButtonTextChangeEvent) cancelButton.setText(Global.getResourceText(1002));
		if (e instanceof WriteTextAreaTextAppendEvent) {
			appendTextToWriteTextArea((WriteTextAreaTextAppendEvent)e);
		} else {
			super.processEvent(e);
		}
	}

	private void appendTextToWriteTextArea(WriteTextAreaTextAppendEvent e) {
		// An Integer is looked up as a resource text and a String is appended as it is; both
		// arrive in the order they were posted, since one queue carries them.
		if (e.resource instanceof Integer) writeTextArea.append(Global.getResourceText(((Integer)e.resource).intValue()));
		if (e.resource instanceof String) writeTextArea.append((String)e.resource);
	}

	private class WriteTextAreaTextAppendEvent extends AWTEvent {
		/**
		 * Ids above RESERVED_ID_MAX cannot clash with AWT's own event ids, and the two custom
		 * events use different offsets.
		 */
		public static final int WRITE_TEXT_AREA_TEXT_APPEND_EVENT = AWTEvent.RESERVED_ID_MAX + 20;
		public Object resource = null;
		public WriteTextAreaTextAppendEvent(Object source, Object resource) {
			super(source, WRITE_TEXT_AREA_TEXT_APPEND_EVENT);
			this.resource = resource;
		}
	}

	private class CancelButtonTextChangeEvent extends AWTEvent {
		public static final int CANCEL_BUTTON_TEXT_CHANGE_EVENT = AWTEvent.RESERVED_ID_MAX + 10;
		public CancelButtonTextChangeEvent(Object source) {
			super(source, CANCEL_BUTTON_TEXT_CHANGE_EVENT);
		}
	}

	private class WriteThread extends Thread {
		/**
		 * Null until openConnection; a handle that is present can still be invalid, so
		 * isConnectionOpened checks isValid as well.
		 */
		private UsbDriverCaller.Handle handle = null;

		public boolean isConnectionOpened() {
			if (handle == null) return false;
			return handle.isValid();
		}

		public void openConnection() {
			if (isConnectionOpened()) return;
			handle = Usb.open(null);
		}

		public void closeConnection() {
			if (!isConnectionOpened()) return;
			Usb.close(handle);
		}

		public void run() {
			// Without an open connection, write is skipped, jobDone stays false and error stays 0,
			// so the report shows failure with no reason line.
			if (isConnectionOpened()) {
				jobDone = write();
				closeConnection();
			}
			// The relabel is posted before the report lines, so it reaches the dialog first.
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new CancelButtonTextChangeEvent(WriteDialog.this));
			if (jobDone) {
				append(2415);
				append("\n");
			} else {
				append(2406);
				append("\n");
				// Only a timeout, a wrong device or version (which share one text) and a wrong
				// model add a reason line; USER_ABORT and error 0 go straight to the closing line.
				switch (error) {
				case ReadDialog.TIMEOUT_ERROR:
					append(2409);
					append(2410);
					append("\n");
					break;
				case ReadDialog.WRONG_DEVICE:
				case ReadDialog.WRONG_VERSION:
					append(2409);
					append(2411);
					append("\n");
					break;
				case ReadDialog.WRONG_MODEL:
					append(2409);
					append(2413);
					append("\n");
					break;
				}
				append(2416);
				append("\n");
			}
		}

		private void append(Object resource) {
			// Posting keeps every JTextArea change on the event thread.
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WriteTextAreaTextAppendEvent(WriteDialog.this, resource));
		}

		private boolean write() {
			append(2402);
			// A null specification fails without setting error, while a non-zero result of
			// checkDevice passes its code through.
			int deviceReference[] = Usb.getProductSpecification(handle);
			if (deviceReference == null) return false;
			error = ReadDialog.checkDevice(deviceReference);
			if (error != 0) return false;

			// One record is written for each of 30 table rows, and each record gets up to 10
			// attempts.
			int tableLength = Global.MATERIALS_COUNT;
			final int writeTryCount = 10;

			append(2403);
			append("\n");
			for (int i = 0; i < tableLength; i++) {
				boolean ok = false;
				append(2414);
				// Rows count from 1 on screen, so row index 0 shows as record 1.
				append((i + 1) + "... ");
				// Built once per row and reused for each attempt.
				byte b[] = toRecord(i);
				for (int j = 0; j < writeTryCount; j++) {
					// abort is checked before each attempt, so a cancel waits for at most one
					// pending setBasicFactors call.
					if (abort) {error = ReadDialog.USER_ABORT; return false;}
					if (Usb.setBasicFactors(handle, i, b)) {ok = true; break;}
				}
				// When a row fails every attempt, the whole write ends as a timeout; rows already
				// written are not undone.
				if (!ok) {error = ReadDialog.TIMEOUT_ERROR; return false;}
				append(2403);
				append("\n");
			}
			return true;
		}
	}

	/**
	 * Builds device record i from row i of the R, Ro, E and C lists; the inverse of ReadDialog's
	 * decoding.
	 */
	static byte[] toRecord(int i) {
		// Takes row i of each of the four lists; the casts rely on each list holding items of that
		// type.
		Data.RItem rItem = (Data.RItem)Global.data.rList.getItem(i);
		Data.RoItem roItem = (Data.RoItem)Global.data.roList.getItem(i);
		Data.EItem eItem = (Data.EItem)Global.data.eList.getItem(i);
		Data.CItem cItem = (Data.CItem)Global.data.cList.getItem(i);

		// The buffer is MEM_FACTORS_SIZE long, and any byte not set below stays 0.
		byte b[] = new byte[Global.MEM_FACTORS_SIZE];
		floatToBytes(rItem.a[0], b, Global.MEM_FACTOR_R_A0);
		floatToBytes(rItem.a[1], b, Global.MEM_FACTOR_R_A1);
		floatToBytes(rItem.a[2], b, Global.MEM_FACTOR_R_A2);
		floatToBytes(rItem.a[3], b, Global.MEM_FACTOR_R_A3);

		floatToBytes(roItem.b[0], b, Global.MEM_FACTOR_RO_B0);
		floatToBytes(roItem.b[1], b, Global.MEM_FACTOR_RO_B1);
		floatToBytes(roItem.b[2], b, Global.MEM_FACTOR_RO_B2);

		// Little-endian unsigned 16-bit count of hundredths.
		int phi = Math.round(eItem.phi * 100);
		// For example, phi 9.99 gives 999, stored as the bytes 231 and 3.
		b[Global.MEM_FACTOR_E_PHI] = (byte)phi;
		b[Global.MEM_FACTOR_E_PHI + 1] = (byte)(phi >> 8);
		// One unsigned byte of hundredths holds at most 2.55, so larger values are stored as 2.55.
		b[Global.MEM_FACTOR_E_GAMMA] = (byte)Math.min(255, Math.round(eItem.gamma * 100));
		// k uses the same one-byte cap as gamma; 1.05 is stored as 105.
		b[Global.MEM_FACTOR_C_K] = (byte)Math.min(255, Math.round(cItem.k * 100));
		return b;
	}

	/**
	 * Six bytes: mantissa sign, three mantissa digits, exponent sign, exponent digit, so that the
	 * value is the digits times 10^(exponent-2); 12.3 gives '+',1,2,3,'+',1. Values too small for a
	 * one-digit exponent are written as 0.
	 */
	static void floatToBytes(float value, byte bytes[], int startIndex) {
		// For a zero value, digits and power stay 0, which writes '+',0,0,0,'+',0.
		int digits = 0;
		int power = 0;
		if (value != 0) {
			power = (int)Math.floor(Math.log10(Math.abs(value)));
			// The digits are scaled to three figures: 0.0456 gives power -2 and digits
			// round(0.0456 / 10^-4) = 456, written as '+',4,5,6,'-',2.
			digits = (int)Math.round(Math.abs(value) / Math.pow(10.0, power - 2));
			// Rounding can carry to four figures: 999.6 gives power 2 and digits 1000, which
			// becomes 100 with power 3, that is 1.00 times 10^3.
			if (digits > 999) {
				digits /= 10;
				power++;
			}
			// For example, 1e-11 gives power -11 and is stored as zero.
			if (power < -9) {
				digits = 0;
				power = 0;
			}
		}
		// The minus sign is written only when some digits remain, so a tiny negative value that
		// became zero is written with '+'.
		bytes[startIndex] = (byte)(value < 0 && digits != 0 ? '-' : '+');
		bytes[startIndex + 1] = (byte)(digits / 100);
		bytes[startIndex + 2] = (byte)(digits / 10 % 10);
		bytes[startIndex + 3] = (byte)(digits % 10);
		bytes[startIndex + 4] = (byte)(power < 0 ? '-' : '+');
		bytes[startIndex + 5] = (byte)Math.abs(power);
	}
}
