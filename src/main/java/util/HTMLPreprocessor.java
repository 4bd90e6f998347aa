/*
 * Expands a fixed set of $-placeholders in HTML and rewrites relative href and src links in
 * datapack HTML. The static initializer builds the replacement rules once at class load, choosing
 * licence, expiry and icon texts from ProgramInfo and Dater and directory values from ResPath.
 * process loads the HTML from a file or takes it as given and applies every rule in order.
 * findAndFixDatapackLinks works separately on text split around '=' characters, pointing relative
 * links at the working directory or at image URLs from FileUtils.
 */
package util;

import datastore.DataColumn;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import path.ResPath;

public class HTMLPreprocessor {

	/**
	 * Rules run in insertion order over the whole text, so a later rule also acts on text inserted
	 * by an earlier one.
	 */
	static private Vector<ReplaceRule> replace_rules = new Vector<ReplaceRule>();

	static {
		// make sure completely specify rules where one rule's pattern totally enscapulates
		// another (e.g. like $TSC_VERSION and $TSC_LICENSEE_INFO):
		replace_rules.add(new ReplaceRule("$TSC_VERSION",ProgramInfo.get("TSC_VERSION")));
		// Both branches add the same three patterns, so these placeholders are replaced in either
		// case; only the texts differ.
		if (ProgramInfo.isPublic() == false) {
			replace_rules.add(new ReplaceRule("$TSC_LICENSEE_INFO","Licensed to " + ProgramInfo.get("TSC_LICENSEE") + 
																	"<br>" +
																	"website: " + "<a href=\"" + ProgramInfo.get("TSC_WEBSITE_URL") + "\"" + 
																	">" + ProgramInfo.get("TSC_WEBSITE_URL") + "</a><br>" + 
																	"username and password can be found in Help-&gt;Website."
															));
			replace_rules.add(new ReplaceRule("$TSC_PROGNAME","TSCreator Pro"));
			replace_rules.add(new ReplaceRule("$TSC_LICENSE_FINE_PRINT","Under this license agreement TSCreator Pro can be licensed for commercial use at a fee.<br><br>You may not give copies of the Software to others. You must not charge any money for the Software itself or the act of copying the Software. You may not distribute the Software, single or as part of a larger package."));
		}
		else {
			replace_rules.add(new ReplaceRule("$TSC_LICENSEE_INFO",""));
			replace_rules.add(new ReplaceRule("$TSC_PROGNAME","TSCreator"));
			replace_rules.add(new ReplaceRule("$TSC_LICENSE_FINE_PRINT","Under this license agreement, TSCreator can be used by private persons for purposes that do not generate any income and by registered not-for-profit organizations which are not primarily funded with proceeds "+
""+
"from any kind of taxes imposed by a government on its people.<br><br>You may give copies of the Software to others. You must not charge any money for the Software itself or the act of copying the Software."));
		}
		replace_rules.add(new ReplaceRule("$TSC_LOGO",ResPath.getPath("logos.default_tscreator")));
		// An empty icon filename gives an empty replacement rather than an img tag with an empty
		// src.
		if (ProgramInfo.get("TSC_ICON_FILENAME").length() == 0)
			replace_rules.add(new ReplaceRule("$TSC_ICON_IMG_TAG",""));
		else
			replace_rules.add(new ReplaceRule("$TSC_ICON_IMG_TAG","<img src=\"" + ProgramInfo.get("TSC_ICON_FILENAME") + "\">"));
		if (Dater.doesExpire()) {
			Calendar date = Dater.getExpireDate();
			// Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded, so month 3
			// day 5 prints as "-3-5".
			replace_rules.add(new ReplaceRule("$TSC_EXPIRATION_INFO","<strong><font color=\"red\">Trial expires "
					+ date.get(Calendar.YEAR) + "-"
					+ (date.get(Calendar.MONTH) + 1) + "-"
					+ date.get(Calendar.DAY_OF_MONTH) + "</font></strong> "));
		}
		else {
			replace_rules.add(new ReplaceRule("$TSC_EXPIRATION_INFO",""));
		}
		replace_rules.add(new ReplaceRule("$TSC_NOTICE_TEXT",ProgramInfo.get("TSC_NOTICE_TEXT")));
        // The year is fixed when the class loads, not each time process runs.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		replace_rules.add(new ReplaceRule("$CUR_YEAR",formatter.format(new Date())));
		replace_rules.add(new ReplaceRule("$RESOURCES_HTML_BASEDIR",ResPath.getPath("basedir.resources_html")));
		replace_rules.add(new ReplaceRule("$FEATURES_SUMMARY_IMAGES_BASEDIR",ResPath.getPath("basedir.features_summary_images")));
		replace_rules.add(new ReplaceRule("$FILE_FORMAT_GUIDE_IMAGES_BASEDIR",ResPath.getPath("basedir.file_format_images")));
	}

	private HTMLPreprocessor() {}

	static public String process(String html_filename)
	{
		return process(html_filename,true); // html_filename points to the file to load
	}

	// if isFile is set to true, than html_source_or_filename means a filename
	static public String process(String html_source_or_filename,boolean isFile)
	{
		String html_source = html_source_or_filename;

		// Existence check and open are separate calls; failure at either logs and returns an empty
		// string, never the raw name.
		if (isFile) {
			if (FileUtils.doesFileExist(html_source_or_filename) == false) {
				Debug.critical("Unable to open HTML file " + html_source_or_filename + "!");	
			    return "";
			}
	
			InputStream is = FileUtils.getInputStream(html_source_or_filename); 
			if (is == null) {
				Debug.critical("Unable to open html file " + html_source_or_filename);
			    return "";
			}
	
			html_source = FileUtils.readWholeTextFile(is);
		}

		Iterator<ReplaceRule> i = replace_rules.iterator();
		while (i.hasNext()) {
			html_source = (i.next()).performReplace(html_source);
		}

		return html_source;
	}

	public static URL getGlobalBaseDirectory() { 
		try {
    			// Inside a jar the URL has the form jar:file:<jar path>!/<global root>, otherwise
    			// file:<global root>. Any exception ends the JVM with status 1, so the null return
    			// is never reached.
    			if (JavaVMOptions.isJar())
		    		return new URL("jar:file:" + JavaVMOptions.getJarfile() + "!/" + ResPath.getPath("root.global"));
	    		else
			    	return new URL("file:" + ResPath.getPath("root.global"));
    		} catch (Exception e) {
	    		Debug.critical("Unable to get URL for global base directory for HTML resources! Exception was: " + e.toString());
    			System.exit(1); // hmm, maybe not the best way to handle things!
		    	return null;
	    	}
    }

	// html_source --> the source contents of the HTML (acutally can be source for any filetype for which .src points to local files)
    // fileInfo --> information about the permanent working directory (where files are pulled from)
    public static String findAndFixDatapackLinks(String html_source,DataColumn.FileInfo fileInfo)
    {
    	String base_directory = fileInfo.workingDir;
    	// Href values are built by string concatenation, so the directory first gets a trailing
    	// separator.
    	if (base_directory.endsWith(File.separator) == false)
    		base_directory += File.separator;

    	// Each attribute name ends one piece and its value starts the next; e.g. <img src="a.png">
    	// gives <img src and "a.png">. Only a value written straight after '=' in double quotes is
    	// handled.
    	String parts[] = html_source.split("=");
    	for (int i=1; i<parts.length; i++) { // if i==0 then it isn't quite the ".src" part.
    		
    		if (parts[i-1].endsWith("href") || parts[i-1].endsWith("src")) {
    			String quote_parts[] = parts[i].split("\"");
    			// Splitting on double quotes puts the value at index 1: "a.png"> gives "", a.png
    			// and >. split drops trailing empty strings, so a value ending the whole text
    			// yields two pieces and is skipped, as are values that already parse as URLs.
    			if (quote_parts.length < 3 || FileUtils.isURL(quote_parts[1]))
    				continue;
    			
    			String filename = quote_parts[1];
    			String new_part = "";
    			if (parts[i-1].endsWith("href")) {
    				// href values become plain filesystem paths under the working directory; src
    				// values go through getAbsoluteImageURL and stay unchanged when it returns
    				// null.
    				quote_parts[1] = base_directory + filename;
    			} else if (parts[i-1].endsWith("src")) {
    				URL url = FileUtils.getAbsoluteImageURL(filename,fileInfo);
    				if (url != null)
    					quote_parts[1] = url.toString();
    			}

    			// rebuild the pieces
    			for (int j=0; j<quote_parts.length; j++) {
    				new_part += quote_parts[j];
    				if (j<quote_parts.length-1)
    					new_part += "\""; // add the quote back in
    			}

    			// and replace this part with the new URL
    			parts[i] = new_part;
    		}
    	}
    	

		// rebuild
		String ret = "";
		// Restores the '=' characters removed by the first split.
		for (int i=0; i<parts.length; i++) {
			ret += parts[i];
			if (i<parts.length-1)
				ret += "="; // add the equal back in
		}


    	return ret;
    }
    
	private static class ReplaceRule {
    	private String pattern = "";
    	private String replace_with = "";
    
    	public ReplaceRule(String pattern_param,String replace_with_param)
    	{
    		this.pattern = pattern_param;
    		this.replace_with = replace_with_param;
    	}
    
    	public String performReplace(String input)
    	{
    		// String.replace substitutes every literal occurrence without regular expressions, so
    		// the leading '$' needs no escaping.
    		return input.replace(this.pattern,this.replace_with);
    	}
    }    
}
