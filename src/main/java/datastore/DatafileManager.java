package datastore;

import java.util.Vector;

/**
 * Deals with datafiles, which can stand alone, or be packaged with (multiple)
 * images in a zip file.
 */
public class DatafileManager {
    // Whether this datafile uses a zip file to host datafile and image content
    boolean zipFile = false;
    // Where the tsc/zip file is located on the disk
    String datafilePath = null;
    
    // Files to include in zip file upon write
    Vector includeFiles = new Vector();
    
    public DatafileManager(String path) {
        datafilePath = path;
    }
    
    public void write(DataColumn root) {
        
    }
    
    public void addFile(String path) {
        
    }
}
