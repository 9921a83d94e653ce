import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and factor files, those ending in .xml in any case.
 */
class DataFileFilter extends FileFilter {
	private String description = "";

	public boolean accept (File f) {
		// Folders stay visible so the user can move through them; "DATA.XML" matches as well.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
	}

	public String getDescription () {
		return description;
	}

	public void setDescription (String description) {
		this.description = description;
	}
}
