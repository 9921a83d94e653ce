/**
 * Wraps a native serial-port library, loaded once per class, behind a numeric handle, and adds a
 * simple framed packet protocol on top of it. Port settings are kept in fields. Setters push them
 * to the device at once when the port is open, and open() replays them all when it is not. write
 * sends a frame made of head text, one length byte, the payload, one checksum byte and tail text.
 * read parses the same layout one byte at a time with a state machine kept in fields, so a frame
 * split across several calls resumes where the last call stopped. Both ends must use the same head
 * and tail.
 */
public class SerialPort
{
	public static final int NOPARITY			= 0;
	public static final int ODDPARITY			= 1;
	public static final int EVENPARITY			= 2;
	public static final int SPACEPARITY			= 3;

	public static final int ONESTOPBIT			= 0;
	public static final int ONE5STOPBITS		= 1;
	public static final int TWOSTOPBITS			= 2;

	/**
	 * A value of -1 means closed; isOpened treats any non-negative handle as open.
	 */
	private long handle							= -1;
	private int port							= 1;

	private int byteSize						= 8 ;
	private int baudRate						= 9600;
	private boolean parityEnabled				= false;
	private int parity							= NOPARITY;
	private int stopBits						= ONESTOPBIT;
	private String head							= "<<breeze>>";
	private String tail							= "done";

	/**
	 * Each flag marks a frame stage already passed (head, length, payload plus checksum). readPtr
	 * indexes into the head, the payload or the tail depending on the current stage.
	 */
	private boolean readHead					= false, readSize = false, readData = false;
	private int readPtr							= 0, readCnt = 0;
	private final static int READ_BUFFER_SIZE	= 1024;
	/**
	 * readCnt comes from a single unsigned length byte, so a frame never announces more than 255
	 * payload bytes.
	 */
	private byte readBuffer[]					= new byte[READ_BUFFER_SIZE];

	static
		{
		System.loadLibrary("SerialPort");
		}

	private native long open(int port);
	private native boolean close(long handle);
	private native int read(long handle, byte[] data, int nBytes);
	private native int write(long handle, byte[] data, int nBytes);
	private native boolean purgeReadQueue(long handle);
	private native boolean purgeWriteQueue(long handle);
	private native boolean setBaudRate(long handle, int baudRate);
	private native boolean setStopBits(long handle, int stopBits);
	private native boolean setParityEnabled(long handle, boolean parityEnabled);
	private native boolean setParity(long handle, int parity);
	private native boolean setByteSize(long handle, int byteSize);

	public boolean isOpened()
		{
		return handle >= 0;
		}

	public boolean open()
		{
		// Closing first means a handle from an earlier open is released rather than overwritten.
		close();
		handle = open(port);
		if (!isOpened())
			return false;
		try
			{
			// Replays the cached settings in this order. A native failure throws
			// SerialPortException, which closes the port again and reports false.
			setByteSize(byteSize);
			setBaudRate(baudRate);
			setStopBits(stopBits);
			setParityEnabled(parityEnabled);
			setParity(parity);
			return true;
			}
		catch (SerialPortException e)
			{
			close();
			return false;
			}
		}

	public void close()
		{
		if (isOpened())
			{
			close(handle);
			handle = -1;
			}
		}

	public int getPort()
		{
		return port;
		}

	public void setPort(int port) throws SerialPortException
		{
		// The port number is only read by open(), so changing it is refused while a handle is
		// held.
		if (isOpened())
			throw new SerialPortException();
		this.port = port;
		}

	public int getByteSize()
		{
		return byteSize;
		}

	public void setByteSize(int byteSize) throws SerialPortException
		{
		// The field is updated before the open check, so a value set while closed is applied by
		// the next open(). If the native call fails, the field already holds the new value.
		this.byteSize = byteSize;
		if (!isOpened())
			return;
		if (!setByteSize(handle, byteSize))
			throw new SerialPortException();
		}

	public int getBaudRate()
		{
		return baudRate;
		}

	public void setBaudRate(int baudRate) throws SerialPortException
		{
		this.baudRate = baudRate;
		if (!isOpened())
			return;
		if (!setBaudRate(handle, baudRate))
			throw new SerialPortException();
		}

	public boolean isParityEnabled()
		{
		return parityEnabled;
		}

	public void setParityEnabled(boolean parityEnabled) throws SerialPortException
		{
		this.parityEnabled = parityEnabled;
		if (!isOpened())
			return;
		if (!setParityEnabled(handle, parityEnabled))
			throw new SerialPortException();
		}

	public int getParity()
		{
		return parity;
		}

	public void setParity(int parity) throws SerialPortException
		{
		this.parity = parity;
		if (!isOpened())
			return;
		if (!setParity(handle, parity))
			throw new SerialPortException();
		}

	public int getStopBits()
		{
		return stopBits;
		}

	public void setStopBits(int stopBits) throws SerialPortException
		{
		this.stopBits = stopBits;
		if (!isOpened())
			return;
		if (!setStopBits(handle, stopBits))
			throw new SerialPortException();
		}

	public String getHead()
		{
		return head;
		}

	public void setHead(String head)
		{
		this.head = head;
		}

	public String getTail()
		{
		return tail;
		}

	public void setTail(String tail)
		{
		this.tail = tail;
		}

	// Frame layout: head, length byte, data, checksum byte, tail
	public void write(byte[] data, int nBytes)
		{
		int i;
		byte[] start, len, checksum, stop;

		// Does nothing when closed or when the count is negative, and reports neither case to the
		// caller.
		if (!isOpened())
			return;
		if (nBytes < 0)
			return;
		start = null;
		if (head.length() > 0)
			{
			start = new byte[head.length()];
			// Each char is cut to its low 8 bits, so head and tail should be single-byte
			// characters for read() to match them.
			for (i = head.length() - 1; i >= 0; i--)
				start[i] = (byte) head.charAt(i);
			write(handle, start, start.length);
			}
		len = new byte[1];
		len[0] = (byte) nBytes;
		write(handle, len, 1);
		if (nBytes > 0)
			write(handle, data, nBytes);
		// The checksum is the unsigned byte sum kept to 8 bits. For example, payload 0x10, 0xF0,
		// 0x05 sums to 0x105 and sends 0x05.
		i = 0;
		for (int j = 0; j < nBytes; j++)
			i += data[j] & 0xff;
		checksum = new byte[1];
		checksum[0] = (byte) i;
		write(handle, checksum, 1);
		if (tail.length() > 0)
			{
			stop = new byte[tail.length()];
			for (i = tail.length() - 1; i >= 0; i--)
				stop[i] = (byte) tail.charAt(i);
			write(handle, stop, stop.length);
			}
		}

	public int read(byte[] data, int nBytes)
		{
		int i;
		byte[] b = new byte[1];

		// Needs an open port and non-empty head and tail, because the head and tail are the only
		// frame delimiters.
		if (!isOpened())
			return -1;
		if (head.length() == 0)
			return -1;
		if (tail.length() == 0)
			return -1;
		// Consumes bytes until the native read returns something other than 1. Running out of
		// input returns -1 but keeps the partial frame state for the next call.
		while (read(handle, b, 1) == 1)
			if (!readHead)
				{
				// On a mismatch the head match restarts from scratch, and the mismatched byte is
				// dropped rather than tested as the start of a new head.
				if ((byte) head.charAt(readPtr) != b[0])
					{
					resetRead();
					continue;
					}
				++readPtr;
				if (readPtr == head.length())
					{
					readHead = true;
					readSize = false;
					}
				}
			else if (!readSize)
				{
				readSize = true;
				readData = false;
				// The length byte is read unsigned, giving 0 to 255.
				readCnt = b[0] & 0xff;
				readPtr = 0;
				}
			else if (!readData)
				{
				if (readPtr < readCnt)
					{
					if (readPtr >= READ_BUFFER_SIZE)
						{
						resetRead();
						continue;
						}
					readBuffer[readPtr++] = b[0];
					}
				else
					{
					// The byte after readCnt payload bytes is the checksum. It must equal the low
					// 8 bits of the payload sum, otherwise the whole frame is dropped.
					i = 0;
					for (int j = 0; j < readCnt; j++)
						i += readBuffer[j] & 0xff;
					if ((byte) (i & 0xff) == b[0])
						readData = true;
					else
						resetRead();
					// From here on readPtr indexes the tail.
					readPtr = 0;
					}
				}
			else if ((byte) tail.charAt(readPtr) != b[0])
				resetRead();
			else
				{
				readPtr++;
				if (readPtr == tail.length())
					{
					// State is reset before the size check, so a frame larger than the caller's
					// nBytes is discarded and scanning continues for the next frame.
					resetRead();
					if (readCnt > nBytes)
						continue;
					for (i = 0; i < readCnt; i++)
						data[i] = readBuffer[i];
					// Returns the payload length; a frame with no payload yields 0.
					return readCnt;
					}
				}
		return -1;
		}

	private void resetRead()
		{
		// Only readPtr and readHead need clearing; the later stage flags are set again as each
		// stage is passed.
		readPtr = 0;
		readHead = false;
		}

	public void purgeWriteQueue()
		{
		// The handle is passed without an open check, so the native side receives -1 when the port
		// is closed.
		purgeWriteQueue(handle);
		}

	public void purgeReadQueue()
		{
		purgeReadQueue(handle);
		}

	public void purge()
		{
		purgeReadQueue();
		purgeWriteQueue();
		}

	public static class SerialPortException extends Exception
		{
		}
}
