/*
 * Converts SVG style text to key-value maps and back, and reads string, double or int values from
 * such maps, falling back to a default when a key is missing or unparseable.
 */
package gui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class SVGStyleParser {

  public SVGStyleParser() {
  }

  public static Map parseSVGStyle(String svgStyle) {
    Map ret = new HashMap();
    if (svgStyle == null) return ret;
    // A later duplicate key overwrites the earlier one.
    StringTokenizer st = new StringTokenizer(svgStyle, ";");
    while (st.hasMoreTokens()) {
      try {
        String style = st.nextToken();
        StringTokenizer st2 = new StringTokenizer(style, ":");
        // Without a colon the second nextToken throws and the catch drops the piece; with several
        // colons only the text between the first two is kept, so "a:b:c" maps a to b.
        String key = st2.nextToken().trim();
        String value = st2.nextToken().trim();
        ret.put(key,value);
      }
      catch (NoSuchElementException e) {}
    }
    return ret;
  }

  public static String getStyleString(Map style) {
    String ret = "";
    if (style == null) return ret;
    for (Iterator iter = style.keySet().iterator(); iter.hasNext(); ) {
      String key = iter.next().toString();
      String value = style.get(key).toString();
      // Only the first pair gets a leading space, so {fill=red} yields " fill: red;".
      if (ret.length() == 0)
        ret += " ";
      ret += key + ": " + value +";";
    }
    return ret;
  }

  public static String getStyleString(String key, String value) {
    return key + ": " + value + ";";
  }



  //===========================================================================
  // other style convenience functions
  //===========================================================================

  public static String getString(Map style, Object key, String dflt) {
    Object oVal = style.get(key);
    if (oVal == null) return dflt;
    return oVal.toString();
  }

  public static double getDouble(Map style, Object key, double dflt) {
    Object oVal = style.get(key);
    if (oVal == null) return dflt;
    String value = oVal.toString();
    try {
      return Double.parseDouble(value);
    } catch( NumberFormatException e ) {
      return dflt;
    }
  }

  public static double getInt(Map style, Object key, int dflt) {
    Object oVal = style.get(key);
    if (oVal == null) return dflt;
    String value = oVal.toString();
    // Text such as "1.5" fails integer parsing and yields dflt, even though the result type is
    // double.
    try {
      return Integer.parseInt(value);
    } catch( NumberFormatException e ) {
      return dflt;
    }
  }

}
