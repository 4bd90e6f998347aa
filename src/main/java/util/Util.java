package util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.Point;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

/**
 * This class contains useful utility methods that can be called statically.
 * Hopefully, these methods that are commonly used throughout the
 * application should be generic and useful enough that we don't need to write them again.
 */
public class Util {

    /**
     * Converts a string to a double.
     *
     * @param s the string
     * @param dflt the default value, to use when the string isn't parsable as a double
     */
    public static double parseDouble(String s, double dflt) {
        // Double.parseDouble also accepts surrounding whitespace, "NaN", "Infinity" and hex forms,
        // so these do not fall back to dflt. A null string does fall back, through the caught
        // NullPointerException.
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException nfe) {
        } catch (NullPointerException npe) {
        }
        return dflt;
    }

    /**
     * Converts a string to a double, ignoring trailing characters that aren't
     * valid.
     *
     * @param s the string
     * @param dflt the default value, to use when the string isn't parsable as a double
     */
    public static double parseDoubleLax(String s, double dflt) {
        try {
            // start from the beginning of the string, and cut off at the first character that isn't valid.
            // this means we can take something like 100mm and end up with only 100
            s = s.trim();
            int i;
            for (i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '1' || c == '2' || c == '3' || c == '4' || c == '5'
                        || c == '6' || c == '7' || c == '8' || c == '9' || c == '0') {
                    continue;
                }
                if (c == '.') {
                    continue;
                }
                if (c == '-' && i == 0) {
                    // just the first character may be a minus
                    continue;
                }
                break;
            }
            // The scan stops at exponents and '+'. "100mm" gives 100 and "1e5" gives 1. "+3", "-"
            // and "1.2.3" leave text that does not parse, so they return dflt.
            s = s.substring(0, i);
            return Double.parseDouble(s);
        } catch (NumberFormatException nfe) {
        }
        return dflt;
    }

    /**
     * Converts a string to a double, ignoring trailing characters that aren't
     * valid. Units are not converted.
     *
     * @param s the string
     * @param dflt the default value, to use when the string isn't parsable as a double
     */
    public static double parseLengthUnits(String s, double dflt) {
        // Units are ignored, so "12pt" and "12mm" both give 12.0.
        return parseDoubleLax(s, dflt);
    }

    /**
     * Extracts a range of values from a Vector and returns it as an array of doubles.
     *
     * @param v the Vector
     * @param start the starting index (inclusive)
     * @param end the ending index (exclusive)
     */
    public static double[] getDoubleArray(Vector v, int start, int end) {
        // The bounds are clamped rather than rejected: on a Vector of size 5, start -2 and end 9
        // read indices 0 to 4. Each element read must be a Double.
        if (start < 0) {
            start = 0;
        }
        if (end < start) {
            end = start;
        }
        if (end > v.size()) {
            end = v.size();
        }
        double[] ret = new double[end - start];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = ((Double) (v.elementAt(i + start))).doubleValue();
        }
        return ret;
    }

    /**
     * Returns all values of a Vector as an array of doubles.
     *
     * @param v the Vector
     */
    public static double[] getDoubleArray(Vector v) {
        return getDoubleArray(v, 0, v.size());
    }

    /**
     * Extracts a range of values from a Vector and returns it as an array of
     * booleans.
     *
     * @param v the Vector
     * @param start the starting index (inclusive)
     * @param end the ending index (exclusive)
     */
    public static boolean[] getBooleanArray(Vector v, int start, int end) {
        // Same clamping as getDoubleArray, and each element read must be a Boolean.
        if (start < 0) {
            start = 0;
        }
        if (end < start) {
            end = start;
        }
        if (end > v.size()) {
            end = v.size();
        }
        boolean[] ret = new boolean[end - start];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = ((Boolean) (v.elementAt(i + start))).booleanValue();
        }
        return ret;
    }

    /**
     * Returns all values of a Vector as an array of booleans.
     *
     * @param v the Vector
     */
    public static boolean[] getBooleanArray(Vector v) {
        return getBooleanArray(v, 0, v.size());
    }

    /**
     * Converts a Color object to its hex representation. Sadly, Java does not
     * appear to have its own function to do this.
     */
    public static String colorToHex(Color c) {
        // Alpha is dropped. Color(255,128,0) gives "ff8000", in lowercase with no leading '#'.
        return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    /**
     * Obtains the size of an image, unless the file is not a valid image or some
     * error occurs while reading the file, in which case null is returned.
     * Usually, this will correspond to the height and width of the image.
     *
     */
    public static Dimension getImageDimensions(URL filename) {
        // A URL without an extension returns null before anything is read.
        String ext = FileUtils.getExtension(filename);
        if (ext == null) {
            return null;
        } else {
            Dimension ret = new Dimension();

            // The SVG size comes from the width and height attributes, not from rendering. "100mm"
            // reads as 100 and "50%" as 50. A missing attribute reads as "", which becomes -1 and
            // makes the result null.
            if (ext.compareToIgnoreCase("svg") == 0) {

                try {
                    SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
                    SVGDocument doc = (SVGDocument) factory.createDocument(filename.toString());
                    // get the root element (the svg element)
                    SVGSVGElement svgRoot = doc.getRootElement();
                    // get the width attribute
                    ret.width = (int)parseDoubleLax(svgRoot.getAttribute("width"), -1);
                    // get the height attribute
                    ret.height = (int)parseDoubleLax(svgRoot.getAttribute("height"), -1);
                    if (ret.width == -1 || ret.height == -1) {
                        return null;
                    } else {
                        return ret;
                    }
                } catch (Exception e) {
                    return null;
                }

            } else {
                // if this is not an svg, use the usual method for reading image sizes.
                URL url = filename;
                if (url == null) {
                    return null;
                }
                // The ImageIcon constructor waits for loading to finish, so the status is final
                // here. Any status other than COMPLETE returns null.
                ImageIcon icon = new ImageIcon(url);
                if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
                    return null;
                }
                ret.width = icon.getIconWidth();
                ret.height = icon.getIconHeight();
                return ret;
            }
        }
    }

    /**
     * Translates a point expressed in coordinates local to a component into
     * coordinates relative to the main frame window.
     */
    public static Point getGlobalCoord(Point local, Component c) {
        // The offsets of c and of every ancestor below the root container are added; the root's
        // own location is not. c must not be null.
        Point global = new Point(local);
        while (c.getParent() != null) {
            global.translate(c.getX(), c.getY());
            c = c.getParent();
        }
        return global;
    }
}
