/**
 * Stand-in for the device's USB driver bridge, which can't be had here. It holds only the handle
 * that Usb hands out: the path of the text file that plays the device (see Usb), and whether the
 * connection is open.
 */
class UsbDriverCaller {
	public static class Handle {
		final java.io.File file;
		boolean valid;

		Handle(java.io.File file, boolean valid) {
			this.file = file;
			this.valid = valid;
		}

		public boolean isValid() {
			return valid;
		}
	}
}
