/*
 * Locates and opens classpath resources, local files and URLs, and resolves image names for
 * datapacks, usually signalling failure with null rather than an exception. Lookups try a resource
 * inside the running jar first, then the disk, then the string as a URL. getAbsoluteImageURL
 * drives image resolution: a string that already parses as a URL, then the datapack base URL, then
 * the built-in lookup in getAbsoluteImageURL_Builtin, each searched candidate confirmed by opening
 * and closing a stream. Also provides name helpers, a recursive directory search, zip name
 * matching, whole-stream reading and temporary directories.
 */
package util;

import datastore.DataColumn;

import gui.TSCreator;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

import path.DatapackPath;

public class FileUtils {

		static public String getExtension(URL url)
		{
			return getExtension(url.toString());
		}
		static public String getName(URL url)
		{
			return getName(url.toString());
		}
        /**
         * Only the last path component is inspected, so dots in directory names are ignored; e.g.
         * "a.b/c" gives null and "a/c.tar.gz" gives "gz".
         */
        static public String getExtension(String filename)
        {
    		File f = new File(filename);
    		filename = f.getName();

            int dot = filename.lastIndexOf('.');
            if (dot < 0)
            	return null;
            return filename.substring(dot+1);
        }
        static public String getName(String filename)
        {
    		File f = new File(filename);
    		filename = f.getName();
    		return filename;
        }
        static public String appendExtension(String path, String ext)
        {
        	// Compares the last ext.length()+1 characters case-insensitively with "."+ext; e.g.
        	// ("img.PNG","png") comes back unchanged and ("img","png") becomes "img.png". A path
        	// shorter than the suffix gives a negative offset, which regionMatches treats as no
        	// match, so the extension is appended.
        	if (path.regionMatches(true,path.length()-ext.length()-1,"."+ext,0,ext.length()+1))
        		return path;
        	return path + "." + ext;
        }
        
		/**
		 * Return the directory portion of a full path
		 * @param path
		 * @return
		 */
		static public String getDirname(String path) {
			if (path == null)
				return null;
			File f = new File(path);
			return f.getParent();
		}

		static public ImageIcon getImageIcon(String filename)
		{
			if (filename == null)
				return null;

			return new ImageIcon(getURL(filename));
		}
		
		protected static String getAbsoluteImageFilename_File(String filename,DataColumn.FileInfo fileInfo)
		{
			if (fileInfo == null || fileInfo.workingDir == null)
				return null;
			
			String workingDir = fileInfo.workingDir;

			File fn;
			// Plain concatenation suits a workingDir that already ends in a separator; the second
			// attempt inserts one for a workingDir that does not.
			fn = new File(workingDir + filename);
			if (fn.isFile())
				return fn.getAbsolutePath();
			fn = new File(workingDir + System.getProperty("file.separator") + filename);
			if (fn.isFile())
				return fn.getAbsolutePath();
			return null;
		}
		protected static URL getAbsoluteImageURL_Builtin(String filename)
		{
			// The five-character "$TSC/" prefix is dropped before DatapackPath resolves the name.
			if (filename.startsWith("$TSC/") == true)
				filename = filename.substring(5);
			String resolvedPath = DatapackPath.resolveImageSetFilepath(filename);
			if (getExtension(resolvedPath) == null) {
				// no extension given, so try the known image types in order
				StringTokenizer exts = new StringTokenizer("svg,png,jpg",",");
				while (exts.hasMoreTokens()) {
					String ext = exts.nextToken();
					String tryPath = appendExtension(resolvedPath,ext);
					try {
						URL url = FileUtils.getURL(tryPath);
						if (url == null)
							continue;
						// Opening and closing the stream proves the candidate is readable, since
						// getURL can build a file URL for a path that doesn't exist; any failure
						// moves to the next extension, so svg wins over png over jpg.
						InputStream is = url.openStream();
						is.close();
						return url;
					} catch (Exception e) {
						continue;
					}					
				}
				return null;
			}
			else {
				try {
					URL url = FileUtils.getURL(resolvedPath);
					if (url == null)
						return null;
					InputStream is = url.openStream();
					is.close();
					return url;
				} catch (Exception e) {
					return null;
				}
			}

		}

		/**
		 * Return the absolute URL of a (potential) image filename.  This function will look relative to the datapack's
		 * base URL and in the builtin image sets for a file that matches the filename.
		 * 
		 * @param filename
		 * @param fileInfo
		 * @return
		 */
		public static URL getAbsoluteImageURL(String filename,DataColumn.FileInfo fileInfo)
		{
			// first see if it's a URL already
			String path = null;
			// A filename that parses as a URL is returned without checking that it opens; only a
			// MalformedURLException starts the search.
			try {
				return new URL(filename);
			} catch (MalformedURLException e) {
				// then we append it to the datapack URL
				if (fileInfo.baseURL != null) {
					// use the datapacks baseurl
					path = fileInfo.baseURL.toString() + filename;
					try {
						URL url = new URL(path);
						InputStream is = url.openStream();
						is.close();
						return url;
					} catch (Exception e1) {
					}
				}

				// try to find one of the builtin images that matches the filename given
				URL url = getAbsoluteImageURL_Builtin(filename);
				if (url != null)
					return url;

				Debug.critical("Unable to find image URL '" + filename + "' from the datapack. baseURL=" + fileInfo.baseURL);
				return null;
			}
		}

		public static URL getURL(String filename) {
			// Inside a jar the classpath resource wins and the disk or URL form is the fallback;
			// outside a jar the classpath is not consulted.
			if (JavaVMOptions.isJar() == true) {
				URL url = FileUtils.class.getResource("/" + filename);
				if (url == null) // if it's not in the jar, look for it on the disk
					return getURLExternOnly(filename);
				else {
					return url;
				}
			} else {
				return getURLExternOnly(filename);
			}
		}
		
		public static boolean isURL(String s) {
			try {
				@SuppressWarnings("unused")
				URL url = new URL(s);
				return true;
			} catch (MalformedURLException mue) {
				return false;
			}
		}
		public static URL getURLExternOnly(String filename) {
			try {
				return new URL(filename);
			} catch (MalformedURLException e) {
				try {
					// A non-URL string gets a "file:" prefix, e.g. "/tmp/a.png" becomes
					// "file:/tmp/a.png"; null only if that also fails.
					return new URL("file:" + filename);
				} catch (Exception e1) {
					return null;
				}
			}
		}
		/**
		 * Returns the first stream that opens, jar resource (jar runs only), then file, then URL,
		 * or null; the caller must close it.
		 */
		public static InputStream getInputStream(String filename) {
			InputStream in = null;
			if (JavaVMOptions.isJar() == true) { 
				in = (TSCreator.class).getResourceAsStream("/" + filename);
				if (in != null)
					return in;
			}
			try {
				in = new FileInputStream(filename);
				return in;
			} catch (FileNotFoundException fnfe) {
				try {
					URL url = new URL(filename);
					return url.openStream();
				} catch (Exception e) {
					return null;
				}
			}								
		}
		/**
		 * With resource true this is the fallback chain above but throws instead of returning
		 * null; with resource false the jar lookup is skipped and, if file and URL both fail, the
		 * file error is reported.
		 */
		public static InputStream getInputStream(String filename,boolean resource) throws Exception
		{
			InputStream in;
			if (resource) { // a resource, i.e. a local, internal file
				in = getInputStream(filename);
				if (in == null) {
					throw new Exception("failed to open resource!");
				}		
			} else { // a URL or absolute local file
				try {
					in = new FileInputStream(filename);		
				} catch (Exception e) {
					try {
						URL url = new URL(filename);
						return url.openStream();
					} catch (Exception e2) {
						throw new Exception("open file failed:\n" + e.toString());
					}
				}
        	}
			return in;
		}
		
		private static class LFFIDFileFilter implements FileFilter {
			public String filename;
			public LFFIDFileFilter(String f) {
				filename = f;
			}
			public boolean accept(File file) {
				 if (file.getName().compareToIgnoreCase(filename) == 0)
					 return true;
				 return false;
			}
		}
		/**
		 * Depth-first: a case-insensitive name match among direct children wins before any
		 * subdirectory is entered, then subdirectories are searched in listing order. listFiles
		 * gives null on I/O error, which the checks treat as empty.
		 */
		public static File lookForFileInDirectory(File dir,String filename)
		{
			if (!dir.isDirectory())
				return null;

			FileFilter fileFilter = new LFFIDFileFilter(filename);

			File[] files = dir.listFiles(fileFilter);
			if (files != null && files.length >= 1) {
				return files[0];
			}

			files = dir.listFiles();
			for (int i=0; files != null && i<files.length; i++) {
				if (files[i].isDirectory()) {
					File ret = lookForFileInDirectory(files[i],filename);
					if (ret != null)
						return ret;
				}
			}
			return null;
		}
		
		/**
		 * Returns true if the zip file contains a filename with a matching name.  The match is done via endsWith.
		 * @param zip
		 * @param filename
		 */
		public static boolean containsFile(ZipFile zip,String filename)
		{
		    for (Enumeration enum1 = zip.entries(); enum1.hasMoreElements();) {
		      ZipEntry entry = (ZipEntry)enum1.nextElement();
		      String name = entry.getName();
		      // endsWith already covers equality, so "logo.png" matches "img/logo.png" but also
		      // "mylogo.png".
		      if (name.equals(filename) || name.endsWith(filename))
	    		  return true;
		    }
		    return false;
		}
		public static boolean doesFileExist(String filename) {
			try {
				// Resource mode means a jar resource, a disk file or an openable URL all count as
				// existing.
				InputStream is = getInputStream(filename,true);
				is.close();
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		/**
		 * Reads a whole text file over an InputStream into a string.
		 * @param in
		 * @return
		 */
		static public String readWholeTextFile(InputStream in)
		{
			String s = "";
			try {
				Reader r = new InputStreamReader(in);
				// available() only sizes the buffer, at least 1000 chars; the loop reads to end of
				// stream regardless. An IOException returns the text read so far, decoded with the
				// platform default charset.
				int size = in.available();
				if (size < 1000)
					size = 1000;
				char[] chars = new char[size];
				int numRead = 0;
				while (numRead != -1) {
					numRead = r.read(chars,0,size);
					if (numRead == -1)
						break;
					String part = String.copyValueOf(chars,0,numRead);
					s = s + part;
				}
			} catch (IOException e) {
			}
			return s;
		}
	
	public static File createTempDir()
	{
		final File temp;

	    try {
	        // createTempFile reserves a unique name; deleting that file and making a directory of
	        // the same name turns it into a temporary directory, with null on any failure.
	        temp = File.createTempFile("temp", Long.toString(System.nanoTime()));
	    } catch (IOException e) {
	    	return null;
	    }

	    if (!(temp.delete()))
	    	return null;

	    if (!(temp.mkdir()))
	    	return null;
	    // deleteOnExit removes the directory at JVM exit only if it is empty by then.
	    temp.deleteOnExit();
	    
	    return temp;
	}
}
