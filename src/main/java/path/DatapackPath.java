package path;

import java.util.HashMap;

public class DatapackPath {
	
	// Stores a translation between datapack-relative image-set filepaths
	// and their real location.
	//
	//   eg, Blakey/example.jpg is really
	//       resources/builtin_imagesets/Global_reconstructions_Blakey/example.jpg
	//
	public static final HashMap<String, String> imageset_paths;
	/**
	 * Keys keep their trailing slash, because the prefix cut from the filepath includes it.
	 */
	static
	{
		imageset_paths = new HashMap<String, String>();
		imageset_paths.put("Blakey/", "Global_reconstructions_Blakey/");
		imageset_paths.put("Impact_and_LIPs/", "Other/");
	}
	
	/**
	 * Resolved once, when this class loads, from the ResPath entry "basedir.builtin_imagesets".
	 */
	public static final String imageset_basedir = ResPath.getPath("basedir.builtin_imagesets");
	
	/**
	 * Only the first segment is translated: "Blakey/example.jpg" becomes imageset_basedir +
	 * "Global_reconstructions_Blakey/example.jpg". Unknown prefixes pass through unchanged.
	 */
	public static String resolveImageSetFilepath(String filepath) {
		
		// Find position of the first "/".  Anything before is the imageset-specific
		// string, whatever comes after is the actual filepath to that imageset.
		int index_of_first_slash = filepath.indexOf("/");
		
		// No slash in given filepath.  Assume that it is already a real filepath.
		if (index_of_first_slash < 0) {
			return imageset_basedir + filepath;
		}
		
		// Paranoia check: Is the index of first slash at the end?
		if (index_of_first_slash >= filepath.length()-1) {
			// A bare "Blakey/" with nothing after the slash is not translated.
			return imageset_basedir + filepath;
		}
		
		// Translate the directory string.
		String dirname = filepath.substring(0, index_of_first_slash+1);
		String filename = filepath.substring(index_of_first_slash+1);
		if (imageset_paths.containsKey(dirname)) {
			return imageset_basedir + imageset_paths.get(dirname) + filename;
		}
		
		// Default case
		return imageset_basedir + filepath;
		
	}
	
}
