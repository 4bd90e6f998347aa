/*
 * Rewrites relative link targets against the source file's working directory and leaves absolute
 * URIs, unparsable strings and links without a working directory unchanged; shouldProcess limits
 * this to href attributes of a tags, ignoring case.
 */
package gui;

import datastore.DataColumn;

import java.net.URI;
import java.net.URISyntaxException;

public class LinkProcessor {

	protected DataColumn.FileInfo fileInfo;

	public LinkProcessor(DataColumn.FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
	
	public String processLink(String link) {
		try {
			URI uri = new URI(link);
			if(uri.isAbsolute())
				return link;
			else {
				if(fileInfo == null)
					return link;
				if(fileInfo.workingDir == null)
					return link;
				// This is plain string concatenation, so workingDir must already end in a
				// separator.
				return fileInfo.workingDir + link;
			}
		} catch (URISyntaxException e) {
			return link;
		}
	}
	public static boolean shouldProcess(String tagName, String keyName) {
		if(tagName.compareToIgnoreCase("a") == 0 &&
				keyName.compareToIgnoreCase("href") == 0)
			return true;
		return false;
	}

}
