package util;

import gui.editor.DataEditor;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import path.ResPath;

/**
 * This utility class is somewhat similar to ResPath in that it provides a
 * single source for global program information that any one class may need to
 * access, such as the version of the program. The values are loaded from
 * versioninfo.xml.
 *
 */
public class ProgramInfo {

    /**
     * When true and not running from a jar, the static block marks the program public without
     * asking DataEditor.
     */
    private static boolean SIMULATE_PUBLIC_IN_NETBEANS = false;
    private static boolean is_public = false;
    private static boolean is_saving_enabled = true;
    private static HashMap<String, String> info = new HashMap<String, String>();
    private static String version_num = "7.1";

    /**
     * Returns true if this is the public version of the program, or false if
     * this is the full version of the program.
     */
    public static boolean isPublic() {
        return is_public;
    }

    /**
     * If this version of the software has disk writing enabled, or not.
     */
    public static boolean isSavingEnabled() {
        return is_saving_enabled;
    }

    /**
     * Will enable/disable saving, depending on the boolean it is given.
     */
    public static void setSavingEnabled(boolean new_status) {
        is_saving_enabled = new_status;
    }

    /**
     * Only keys registered in the static initializer can be set. Unknown keys are logged and
     * rejected with false, so versioninfo.xml cannot add new keys.
     */
    public static boolean put(String key, String value) {
        if (info.containsKey(key)) {
            info.put(key, value);
            return true;
        } else {
            Debug.print("WARNING: attempted to add an unknown ProgramInfo key: " + key + " with value: " + value);
            return false;
        }
    }

    /**
     * Returns null for an unknown key, and "" for a registered key that was never filled in.
     */
    public static String get(String key) {
        return info.get(key);
    }

    /**
     * For an unknown key, info.get returns null and the File constructor throws
     * NullPointerException.
     */
    public static File getDir(String key) {
        File dir = new File(info.get(key));
        return dir;
    }

    private ProgramInfo() {
    }

    static {

        // register the known keys; put() only accepts keys that already exist.
        // the values are filled in below, partly from versioninfo.xml.
        info.put("TSC_VERSION", "");
        info.put("TSC_VERSION_NUMBER", "");
        info.put("TSC_MEM_AVAILABLE_BYTES", "");
        info.put("TSC_JVM_VERSION", "");
        info.put("TSC_ICON_FILENAME", "");
        info.put("TSC_LICENSEE", "");
        info.put("TSC_ICON_FILENAME", "");
        info.put("TSC_WEBSITE_URL", "");
        info.put("TSC_WEBSITE_USERNAME", "");
        info.put("TSC_WEBSITE_PASSWORD", "");
        info.put("TSC_NOTICE_TEXT", "");
        info.put("TSC_DEFAULT_DATAPACK", "");


        info.put("SERVER_NEW_SETTINGS", "");
        info.put("SERVER_TEMP_SETTINGS", "");
        info.put("SERVER_USED_SETTINGS", "");
        info.put("SERVER_OUTPUT_SETTINGS", "");
        info.put("SERVER_PDF_OUTPUT", "");
        info.put("SERVER_PDF_TEMP", "");
        info.put("SERVER_DATAPACKS", "");
        info.put("SERVER_COL_PACKS", "");
        info.put("SERVER_COL_OUTPUT", "");


        // pro mode is enabled whenever DataEditor is present
        try {
            // The simulation flag counts only outside a jar, so a packaged build ignores it.
            if (!JavaVMOptions.isJar() && SIMULATE_PUBLIC_IN_NETBEANS) {
                is_public = true;
            } else {
                // If DataEditor cannot be loaded at all, the catches below make the program
                // public.
                is_public = !DataEditor.doIExist();
            }
        } catch (ClassNotFoundException cnfe) {
            is_public = true;
        } catch (NoClassDefFoundError e) {
            is_public = true;
        }

        is_saving_enabled = true;

        // anything done here will override existing settings, or keys in some cases

        ProgramInfo.put("TSC_MEM_AVAILABLE_BYTES", Runtime.getRuntime().maxMemory() + "");
        ProgramInfo.put("TSC_JVM_VERSION", System.getProperty("java.vendor") + " " + System.getProperty("java.version"));

        // TSC_VERSION is built from the number set just before it, giving "7.1" for public builds
        // and "PRO7.1" otherwise. Parsing happens afterwards, so a keyval for either key in
        // versioninfo.xml overrides these.
        ProgramInfo.put("TSC_VERSION_NUMBER", version_num);
        if (is_public) {
            ProgramInfo.put("TSC_VERSION", get("TSC_VERSION_NUMBER"));
        } else {
            ProgramInfo.put("TSC_VERSION", "PRO" + get("TSC_VERSION_NUMBER"));
        }

        try {
            XMLReader reader = XMLReaderFactory.createXMLReader();
            ProgramInfoHandler handler = new ProgramInfoHandler();
            reader.setContentHandler(handler);
            // Every external entity resolves to empty content, so a DTD that versioninfo.xml
            // references is neither fetched nor required.
            reader.setEntityResolver(new EntityResolver() {

                public InputSource resolveEntity(String publicId, String systemId) throws org.xml.sax.SAXException, IOException {
                    return new InputSource(new StringReader(""));
                }
            });
            // Entries go through put() as they are parsed, so a later keyval for the same key
            // wins.
            reader.parse(new InputSource(FileUtils.getInputStream(ResPath.getPath("settings_xml.versioninfo"))));
        } catch (Exception e) {
            Debug.critical("Unable to read " + ResPath.getPath("settings_xml.versioninfo") + ".  Exception was: " + e.toString());
            // A read or parse failure aborts class initialization. After that, any use of
            // ProgramInfo fails with NoClassDefFoundError.
            throw new RuntimeException(e.toString());
        }

        if (!FileUtils.doesFileExist(ProgramInfo.get("TSC_ICON_FILENAME"))) {
            ProgramInfo.put("TSC_ICON_FILENAME", "");
        }



    }

    /**
     * Simple wrapper class to handle the parsing of the XML data in
     * versioninfo.xml. Used internally by the versioninfo loader; you should
     * never need this class yourself.
     */
    protected static class ProgramInfoHandler implements ContentHandler {

        String tempText;
        boolean accumulateText = false;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws org.xml.sax.SAXException {
            // Element names match in any case. A keyval without a key attribute is rejected by
            // put(), and one without a value attribute stores null.
            if (qName.equalsIgnoreCase("keyval")) {
                String key = attributes.getValue("key");
                String value = attributes.getValue("value");
                ProgramInfo.put(key, value);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException {
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
        }

        @Override
        public void endDocument() throws org.xml.sax.SAXException {
        }

        @Override
        public void endPrefixMapping(String arg0) throws org.xml.sax.SAXException {
        }

        @Override
        public void ignorableWhitespace(char[] arg0, int arg1, int arg2) throws org.xml.sax.SAXException {
        }

        @Override
        public void processingInstruction(String arg0, String arg1) throws org.xml.sax.SAXException {
        }

        @Override
        public void setDocumentLocator(org.xml.sax.Locator arg0) {
        }

        @Override
        public void skippedEntity(String arg0) throws org.xml.sax.SAXException {
        }

        @Override
        public void startDocument() throws org.xml.sax.SAXException {
        }

        @Override
        public void startPrefixMapping(String arg0, String arg1) throws org.xml.sax.SAXException {
        }
    }
}
