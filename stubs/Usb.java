import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * Stand-in for the measuring device on USB and its driver, which can't be had here. The device is a
 * text file named by the system property usb.device: line 1 holds the device type, product code and
 * revision ("2 288 1"), and lines 2 to 31 hold records 0 to 29, each 46 bytes as 92 hex digits. A
 * blank, bad or missing line is a record the device does not answer. Every call reads the file
 * afresh, so once it is gone the device no longer answers.
 */
class Usb {
	public static final int RECORD_COUNT = 30;

	/**
	 * Opens the device file given, or the one named by usb.device when device is null. The handle is
	 * not valid when there is no such file.
	 */
	public static UsbDriverCaller.Handle open(String device) {
		String path = (device != null) ? device : System.getProperty("usb.device");
		File file = (path == null) ? null : new File(path);
		return new UsbDriverCaller.Handle(file, file != null && file.isFile());
	}

	public static void close(UsbDriverCaller.Handle handle) {
		handle.valid = false;
	}

	/**
	 * Returns device type, product code and revision, or null when the device does not answer.
	 */
	public static int[] getProductSpecification(UsbDriverCaller.Handle handle) {
		List<String> lines = readLines(handle);
		if (lines == null || lines.isEmpty()) return null;
		String[] words = lines.get(0).trim().split("\\s+");
		if (words.length < 3) return null;
		try {
			int[] specification = new int[3];
			for (int i = 0; i < 3; i++) specification[i] = Integer.parseInt(words[i]);
			return specification;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Returns record index, Global.MEM_FACTORS_SIZE bytes, or null when the device gives none.
	 */
	public static byte[] getBasicFactors(UsbDriverCaller.Handle handle, int index) {
		List<String> lines = readLines(handle);
		if (lines == null || index < 0 || index >= RECORD_COUNT || index + 1 >= lines.size()) return null;
		try {
			byte[] record = HexFormat.of().parseHex(lines.get(index + 1).trim());
			return (record.length == Global.MEM_FACTORS_SIZE) ? record : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Stores record index in the device file; false when the device does not take it.
	 */
	public static boolean setBasicFactors(UsbDriverCaller.Handle handle, int index, byte[] record) {
		List<String> lines = readLines(handle);
		if (lines == null || lines.isEmpty() || index < 0 || index >= RECORD_COUNT) return false;
		if (record == null || record.length != Global.MEM_FACTORS_SIZE) return false;
		while (lines.size() <= RECORD_COUNT) lines.add("");
		lines.set(index + 1, HexFormat.of().formatHex(record));
		try {
			Files.write(handle.file.toPath(), lines, StandardCharsets.US_ASCII);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static List<String> readLines(UsbDriverCaller.Handle handle) {
		if (handle == null || !handle.isValid()) return null;
		try {
			return new ArrayList<String>(Files.readAllLines(handle.file.toPath(), StandardCharsets.US_ASCII));
		} catch (Exception e) {
			return null;
		}
	}
}
