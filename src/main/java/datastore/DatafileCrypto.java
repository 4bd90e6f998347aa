package datastore;

import datastore.loader.Loader1;
import datastore.loader.ParseException;

import gui.UnicodeInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.Debug;
import util.FileUtils;

/**
 * Datafile encryption/decryption and content verification.
 * Version-specific encryption uses a hash of a fixed list of class files
 * and their names as additional key material.
 * The encrypted datafile starts with a plain text header:
 * 
 * "TSCreator Encrypted Datafile" - identifies the file format
 * "content hash" - contains the SHA-256 hash of the encrypted stream
 * "message" - if present contains a message stored with the file
 * "version specific" - if present indicates that the key also depends on the program hash
 * Each header line is a tab separated key-value pair ending with "\r\n";
 * an empty line ends the header.
 */
public class DatafileCrypto
{
    /**
     * Header fields of an encrypted datafile.
     */
    public static class HeaderInfo
    {
        // The message, if any
        public String message;
        // The integrity hash. Imported from the "content hash" field in the header, null if absent.
        public byte[] integrityHash = null;
        // Imported from "version specific" line in header
        public boolean versionSpecific = false;
        // The version specific version string
        public String versionSpecificVersion = "";
    }
    
    // The files that are hashed to generate the program hash
    public static final String[] hashFiles = {
        "datastore/AgeAgeColumn.class",
        "datastore/BlockSeriesMetaColumn.class",
        "datastore/CollisionAvoider.class",
        "datastore/Coloring.class",
        "datastore/DataColumn.class",
        "datastore/DatafileCrypto.class",
        "datastore/Datapoint.class",
        "datastore/Datastore.class",
        "datastore/EventColumn.class",
        "datastore/FaciesColumn.class",
        "datastore/FreehandColumn.class",
        "datastore/loader/Loader1.class",
        "datastore/MetaColumn.class",
        "datastore/PointColumn.class",
        "datastore/loader/RichTextParser.class",
        "datastore/RulerColumn.class",
        "datastore/SequenceColumn.class",
        "datastore/ZoneColumn.class"
    };
    
    // The header lines that are NOT encrypted
    public static final String[] decryptedHeaders = {
        "format version:",
        "date:",
        "age units:"
    };
    
    // The string that identifies the file as an encrypted datafile
    public static final String ENCRYPTED_MARKER_STRING = "TSCreator Encrypted Datafile";
    
    /**
     * Encrypts the given data and writes the result to the output stream
     * @param outStream The stream to which to write the encrypted data.
     * @param dataStream A stream delivering the decrypted data.
     * @param password The user input.
     * @param header The header fields that have to be written to the output stream.
     *   HeaderInfo.message is the message to be stored with the file,
     *   HeaderInfo.integrityHash is not used,
     *   HeaderInfo.versionSpecific is whether the key also depends on the program hash,
     *   HeaderInfo.versionSpecificVersion is written to the "version specific" header line.
     * @return null for success, an error message, if something failed.
     * @throws IOException
     */
    public static String encrypt(OutputStream outStream, InputStream dataStream,
        String password, HeaderInfo header) throws IOException 
    {
        OutputStreamWriter out = new OutputStreamWriter(outStream);
        
        byte data[] = new byte[dataStream.available()];
        {
            int read = dataStream.read(data, 0, data.length);  // maybe fewer than available bytes
            int totalRead;
            for (totalRead=read; totalRead < data.length; totalRead += read) {
                if (dataStream.available() <= 0)
                    break;
                read = dataStream.read(data, totalRead, data.length - totalRead);
                if (read == -1)
                    break;
            }
            if (totalRead != data.length)
                return "Entire datafile couldn't be read. Read "+totalRead+" of "+data.length+" bytes.";
        }
        
        // Encrypt the data
        try {
            Cipher cipher = getCipher(password, header, true);
            data = cipher.doFinal(data);
        }
        catch (IllegalBlockSizeException e) {
            return "No such padding";
        }
        catch (BadPaddingException e) {
            return "bad padding";
        }
        catch (NullPointerException e) {
            return "Null pointer exception during encryption.";
        }
        catch (Exception e) {
            String message = e.getMessage();
            if (message == null)
                message = "unknown error during encryption.";
            return message;
        }
        
        // Write the decrypted header
        MessageDigest md = getIntegrityHashFunction();
        md.update(data);
        byte encryptedHash[] = md.digest();
        out.write(ENCRYPTED_MARKER_STRING + "\r\n");
        out.write("content hash:\t" + byteToHexString(encryptedHash) + "\r\n");
        if (header.message != null && header.message.trim().length() > 0)
            out.write("message:\t" + header.message + "\r\n");
        if (header.versionSpecific)
            out.write("version specific:\t" + header.versionSpecificVersion + "\r\n");
        out.write("\r\n");
        out.flush();
        
        // Write the encrypted data
        outStream.write(data);
        
        // return success
        return null;
    }
    
    /**
     * Get the cipher needed to encrypt and decrypt.
     * @param password The password to use in encryption.
     * @param header The header info to extract crucial values from.
     * @param encrypt if true, the cipher is set up to encrypt. if false, to decrypt.
     */
    public static Cipher getCipher(String password, HeaderInfo header, boolean encrypt) throws Exception {
        byte extraHash[] = null;
        if (header.versionSpecific)
            extraHash = DatafileCrypto.getProgramHash();
        KeyIV keyIV = getKeyFromPasswordAndHash(password, extraHash);
        
        // Create and initialize the cipher
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(keyIV.iv);
            if (encrypt)
                cipher.init(Cipher.ENCRYPT_MODE, keyIV.key, ivSpec);
            else
                cipher.init(Cipher.DECRYPT_MODE, keyIV.key, ivSpec);
            return cipher;
        } catch (NoSuchPaddingException e) {
            throw new Exception("No such padding");
        } catch (InvalidKeyException e) {
            throw new Exception("Invalid key");
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("AES not available");
        }
    }
    
    /**
     * Returns the integrity hash function (SHA-256).
     * @return the hash function, or null if SHA-256 is not available
     */
    public static MessageDigest getIntegrityHashFunction() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
    
    /**
     * Compares two hashes, true if equal, false otherwise.
     * @param hash1 The first hash value
     * @param hash2 The second hash value
     * @return true if equal, false otherwise
     */
    public static boolean verifyHash(byte hash1[], byte hash2[]) {
       if (hash1 == null || hash2 == null || hash1.length != hash2.length)
           return false;
       for (int i=0; i<hash1.length; i++)
           if (hash1[i] != hash2[i])
               return false;
       return true;
    }

    public static String byteToHexString(byte b[]) {
        BigInteger bi = new BigInteger(b);
        return bi.toString(16);
    }
    
    public static byte[] hexStringToByte(String s) {
        BigInteger bi = new BigInteger(s, 16);
        byte b[] = bi.toByteArray();
        // The signed round trip drops leading 00 (FF if negative) bytes of a 32-byte hash: put them back
        byte ret[] = new byte[Math.max(32, b.length)];
        Arrays.fill(ret, 0, ret.length - b.length, (byte) (bi.signum() < 0 ? -1 : 0));
        System.arraycopy(b, 0, ret, ret.length - b.length, b.length);
        return ret;
    }
    
    /**
     * Gets the hash used for version-specific encryption,
     * which is a SHA-256 hash of the contents of the files in hashFiles
     * followed by the list of their names.
     * @return the hash
     */
    protected static byte[] getProgramHash() {
        // Open all the files
        Vector streams = new Vector();
        
        String fileList = "";
        for (int i=0; i<hashFiles.length; i++) {
            InputStream fis = DatafileCrypto.class.getResourceAsStream("/" + hashFiles[i]);
            if (fis != null)
                streams.add(fis);
            
            fileList += hashFiles[i];
        }
        
        // Add the list of the file names
        try { streams.add(new ByteArrayInputStream(fileList.getBytes("UTF8"))); }
        catch (UnsupportedEncodingException e) { } // won't happen.
        
        Enumeration streamEnum = new IteratorEnumeration(streams.iterator());
        SequenceInputStream hashStream = new SequenceInputStream(streamEnum);
           
        // Run the stream through the hash machine
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            
            DigestInputStream dis = new DigestInputStream(hashStream, md);
            byte b[] = new byte[10240];
            while (dis.read(b, 0, b.length) >= 0)
                ;  // discard it.
            
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
    
    public static class IteratorEnumeration implements Enumeration {
        Iterator iter;
        public IteratorEnumeration(Iterator iterator) {
            iter = iterator;
        }
        
        public boolean hasMoreElements() {
            return iter.hasNext();
        }
        
        public Object nextElement() {
            return iter.next();
        }
    }
    
    /**
     * Derives the encryption/decryption key and IV from the password
     * and an optional extra hash.
     */
    public static KeyIV getKeyFromPasswordAndHash(String password, byte xtra_hash[]) {
        // Convert the user input to bytes
        byte pw_buff[];
        try {
            if (password != null && password.length() != 0)
                pw_buff = password.getBytes("UTF8");
            else {
                pw_buff = new byte[1];
                pw_buff[0] = 0;
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            
            // version specific encryption
            if (xtra_hash != null)
                md.update(xtra_hash);
            
            // The hash
            byte hash[] = md.digest(pw_buff);
            for (int i=0; i<1024; i++) {
                md.reset();
                hash = md.digest(hash);
            }
            
            // Split the hash into a key and an IV
            byte key[] = new byte[16];
            byte iv[] = new byte[16];
            for (int i=0; i<hash.length; i++) {
                if (i < 16)
                    key[i] = hash[i];
                else
                    iv[i-16] = hash[i];
            }
            
            return new KeyIV(new SecretKeySpec(key, "AES"), iv);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
    
    /**
     * Reads the header of an encrypted datafile.
     * @return the header, or null if the file is not an encrypted datafile
     */
    public static HeaderInfo readEncryptedHeader(InputStream file) {
        HeaderInfo header = new HeaderInfo();
        
        BufferedReader in = new BufferedReader(new InputStreamReader(file));
        try {
            String line = in.readLine().trim();
            if (line.compareTo(ENCRYPTED_MARKER_STRING) != 0) {
                return null;
            }
            
            for (line=in.readLine().trim(); line.length() > 0; line=in.readLine().trim()) {
                String s[] = splitHeaderLine(line);
                if (s[0].compareToIgnoreCase("message:") == 0)
                    header.message = s[1];
                
                if (s[0].compareToIgnoreCase("content hash:") == 0)
                    header.integrityHash = hexStringToByte(s[1]);
                
                if (s[0].compareToIgnoreCase("version specific:") == 0) {
                    header.versionSpecific = true;
                    if (s.length > 1)
                        header.versionSpecificVersion = s[1];
                }
            }
            
            return header;
        } catch (IOException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }
    
    /**
     * Determines whether the given file is a regular (decrypted)
     * datafile or not. This is done by trying to load the file.
     * @param input
     * @return true if the file could be loaded
     */
    public static boolean isDecryptedFile(InputStream input) {
        try {
            String enc = null;
            UnicodeInputStream uin = new UnicodeInputStream(input, enc);
            enc = uin.getEncoding();
            Debug.print("Encoding = " + enc);
            if (enc == null) {
                Debug.print("Encoding is null, defaulting to UTF-8");
                enc = "UTF-8";
            }
            
            Loader1 loader = new Loader1(uin, enc);
            loader.loadData(null, null);
            
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Decrypts an encrypted datafile and loads it like a plain one.
     * The header ends at the first empty line; the SHA-256 of the rest must match its content hash.
     * @param file The encrypted datafile.
     * @param password The user input.
     * @param ds The datastore to load into, null to validate only.
     * @param fileInfo The datafile's location, may be null.
     * @throws ParseException for a damaged file, a wrong password or bad content
     */
    public static void decryptAndLoad(InputStream file, String password, Datastore ds,
        DataColumn.FileInfo fileInfo) throws ParseException, IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte buf[] = new byte[10240];
        for (int n; (n = file.read(buf)) >= 0; )
            bytes.write(buf, 0, n);
        byte all[] = bytes.toByteArray();
        int end = -1;
        for (int i=0; end < 0 && i+3 < all.length; i++)
            if (all[i] == '\r' && all[i+1] == '\n' && all[i+2] == '\r' && all[i+3] == '\n')
                end = i+4;
        HeaderInfo header = (end < 0 ? null : readEncryptedHeader(new ByteArrayInputStream(all, 0, end)));
        if (header == null)
            throw new ParseException("Not an encrypted datafile.");
        byte data[] = new byte[all.length - end];
        System.arraycopy(all, end, data, 0, data.length);
        MessageDigest md = getIntegrityHashFunction();
        if (!verifyHash(header.integrityHash, md.digest(data)))
            throw new ParseException("The encrypted datafile is damaged (its content hash does not match).");
        try {
            data = getCipher(password, header, false).doFinal(data);
        } catch (BadPaddingException e) {
            throw new ParseException("Wrong password.");
        } catch (Exception e) {
            throw new ParseException("Decryption failed: " + e.getMessage());
        }
        UnicodeInputStream uin = new UnicodeInputStream(new ByteArrayInputStream(data), "UTF-8");
        String enc = uin.getEncoding();
        Loader1 loader = new Loader1(uin, enc);
        try {
            loader.loadData(ds, fileInfo);
        } catch (ParseException e) {
            // garbage from a wrong key fails before the datafile's first line is read
            if (!loader.headerRead)
                throw new ParseException("Wrong password.");
            throw e;
        }
    }
    
    /**
     * Splits a header line from the encrypted file at the first tab
     * into a key-value pair.
     * @param line The line to split
     * @return An array of two entries. The second entry is null if
     * the line has no value after a tab.
     */
    protected static String[] splitHeaderLine(String line) {
        String[] ret = new String[2];
        ret[0] = line;
        
        int tabPos = line.indexOf('\t');
        if (tabPos < 0)
            return ret;
        ret[0] = line.substring(0, tabPos);
        if (tabPos + 1 < line.length())
            ret[1] = line.substring(tabPos + 1);
        return ret;
    }
    
    /**
     * Holds a cipher key and its IV.
     */
    public static class KeyIV {
        public Key key;
        public byte[] iv;

        public KeyIV(Key key, byte[] iv) {
            this.key = key;
            this.iv = iv;
        }
    }
}
