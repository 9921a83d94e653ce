/*
 * Lets a file chooser list every file, showing a description that the caller sets and that is
 * empty by default.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows every file.
 */
class AllFilesFilter extends FileFilter {
	private String description = "";

	public boolean accept (File f) {
		return true;
	}

	public String getDescription () {
		return description;
	}

	public void setDescription (String description) {
		this.description = description;
	}
}
