/*
 * Filters file chooser entries: directories always pass, and a file passes when its name ends in a
 * dot plus any added extension, compared with or without case per extension.
 */
package gui;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter passing directories and files with one of the added extensions.
 */
public class ExtensionFileFilter extends FileFilter {
	private String description = "";
	private ArrayList extensions = new ArrayList();
	private ArrayList ignoreCases = new ArrayList();

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Both lists grow together, so index i of ignoreCases holds the case rule for extension i.
	 */
	public void addExtension(String extension, boolean ignoreCase) {
		extensions.add(extension);
		ignoreCases.add(Boolean.valueOf(ignoreCase));
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName();
		for (int i = 0; i < extensions.size(); i++) {
			String ext = "." + extensions.get(i);
			// A name shorter than the suffix, such as "a" against ".txt", would give substring a
			// negative start.
			if (name.length() < ext.length())
				continue;
			String end = name.substring(name.length() - ext.length());
			if (((Boolean) ignoreCases.get(i)).booleanValue() ? end.equalsIgnoreCase(ext) : end.equals(ext))
				return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
