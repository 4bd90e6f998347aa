package gui;

import datastore.DataColumn;
import datastore.RangeColumn;
import datastore.loader.ParseException;
import datastore.loader.RichTextParser;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import util.FileUtils;
import util.Util;

/** Holds a string with simple rich text tags (a, br, img), parsed into
 *  lines of "Element"s.  A StringElement is raw text; the other elements
 *  are begin and end tags.  Unmatched tags are turned back into text.
 */

public class RichText {

  String orig;
  boolean parsed;

  Vector lines = new Vector();
  public DataColumn.FileInfo fileInfo = null;

  public RichText(String s, DataColumn.FileInfo fileInfo) {
    this(s, true, fileInfo);
  }
  
  public RichText(String s, boolean parse, DataColumn.FileInfo fileInfo) {
    orig = (s == null ? "" : s);
    this.parsed = parse;
    this.fileInfo = fileInfo;
    // When the flag is on and the text contains '|', only the first space-separated word is kept,
    // plus the text between the first and second " <" if there is one. For example, "a|b c <img
    // src=x> d" becomes "a|b <img src=x> d".
    if (RangeColumn.speciesPhenonTreeDrawing && orig.contains("|")) { // hack for the Species Phenon Tree Drawing tool
      String tmp = new String(orig);
      orig = orig.split(" ")[0];
      if (tmp.contains(" <")) {
          tmp = tmp.split(" <")[1];
          orig += " <" + tmp;
      }
    }
    restore();
  }

  public String getSourceText() { return orig; }
  
  public RichText(RichText other) {
    this(other.orig, other.parsed, other.fileInfo);
  }

  /**
   * Rebuilds the lines from the source text and discards any earlier splits or scaling. Unparsed
   * or empty text becomes one line holding the whole string as a single StringElement.
   */
  public final void restore() {
    lines = new Vector();
    if (parsed && orig.length() > 0) {
      ByteArrayInputStream in =
          new ByteArrayInputStream(orig.getBytes());
      String enc = "UTF-8";
      new UnicodeInputStream(in, enc);
      try {
        RichTextParser parser = new RichTextParser(in);
        parser.parseRichText(this);
        matchTags();
      } catch (ParseException e) {
        ErrorHandler.printException(e, "parse failed:\n"+e.toString()+
                                    "\nstring:\n"+orig+"\nendstring");
      }
    }
    else {
      Line l = new Line();
      l.addElement(new StringElement(orig));
      lines.add(l);
    }
  }

  /**
   * Only line 0 is examined; right after parsing, every element is on that single line. The first
   * pass pairs each end tag with the most recent open begin tag of the same name. An end tag with
   * no open begin tag becomes literal text.
   */
  protected void matchTags() {
    Line l = getLine(0);
    Map types = new HashMap(); // maps tag names to Stacks of BeginTagElements
    // first match plain opens and closes
    for (int i=0; i<l.elements.size(); i++) {
      Element e = (Element)l.elements.get(i);
      if (e instanceof BeginTagElement) {
        BeginTagElement begin = (BeginTagElement) e;
        if (begin.needsEnd) {
          Stack s = (Stack) types.get(begin.tagName);
          if (s == null) {
            s = new Stack();
            types.put(begin.tagName, s);
          }
          s.push(begin);
        }
        // Image sizes and sources are resolved here, once per parse.
        if (e instanceof ImageTag) {
          ((ImageTag) e).calculate();
        }
      }
      else if (e instanceof EndTagElement) {
        EndTagElement end = (EndTagElement) e;
        Stack s = (Stack) types.get(end.tagName);
        if (s == null || s.size() == 0) {
          // an end without a beginning becomes plain text
          l.elements.set(i, new StringElement(end.codeString()));
        }
        else {
          BeginTagElement begin = (BeginTagElement) s.pop();
          begin.endTag = end;
        }
      }
    }

    // now all closed elements have matched opens.
    // the others need to be changed to text.
    Stack s = new Stack();
    for (int i=0; i<l.elements.size(); i++) {
      Element e = (Element)l.elements.get(i);
      if (e instanceof BeginTagElement) {
        BeginTagElement begin = (BeginTagElement) e;
        if (begin.needsEnd && begin.endTag == null) {
          l.elements.set(i, new StringElement(begin.codeString()));
        }
        else if (begin.needsEnd) {
          s.push(begin);
        }
      }
      else if (e instanceof EndTagElement) {
        EndTagElement end = (EndTagElement) e;
        // This stack is never empty here: every EndTagElement left after the first pass matched an
        // earlier begin tag, and that begin tag was pushed above.
        s.pop();
      }
      else if (e instanceof StringElement) {
        StringElement string = (StringElement) e;
        string.openTags.addAll(s);
      }
    } // for
  } // matchtags

  /**
   * Only "img" and "a" are recognised; any other name, including "br", returns null.
   */
  public static BeginTagElement getBeginTag(String tagname,
                                            DataColumn.FileInfo fileInfo) {
    if (tagname.compareToIgnoreCase("img") == 0) {
      return new ImageTag(fileInfo);
    }
    else if (tagname.compareToIgnoreCase("a") == 0) {
      return new BeginTagElement(tagname);
    }
    return null;
  }

  //====================================================
  // accessors
  //====================================================
  public Line getLine(int i) {
    return (Line) lines.get(i);
  }
  public String getVis(int i) {
    return ((Line) lines.get(i)).getVisibleString();
  }
  public int getNumLines() {
    return lines.size();
  }
  public String getOriginalString() { return orig; }


  /** Turns a rich text string with \n and possibly other breaks into multiple lines.
      It does not insert line breaks at edges, and it does not *eliminate* whitespace,
      it just keeps it.
   */
  public void splitOnNewlines(double maxHeight, FontMetrics fm, Graphics g) {
    // Heights are summed only when there is a limit. Splitting stops once the total reaches
    // maxHeight.
    double totalHeight = 0;
    if (maxHeight > 0)
      for (int i=0; i<lines.size(); i++) {
        totalHeight += getLine(i).getHeight();
      }

    CutInfo ci1 = new CutInfo();
    CutInfo ci2 = new CutInfo();
    for (int i=0; i<lines.size() && (maxHeight <= 0 || totalHeight < maxHeight); i++) {
      Line l = getLine(i);
      // check for breaks
      Iterator iter = l.elements.iterator();
      while (iter.hasNext()) {
        Element e = (Element) iter.next();
        if (e instanceof BeginTagElement) {
          BeginTagElement tag = (BeginTagElement) e;
          if (tag.tagName.compareToIgnoreCase("br") == 0) {
            // split on that element
            l.getCutInfo(tag, ci1, ci2, fm, g);
            double newHeight = totalHeight - l.getHeight() + ci1.height + ci2.height;
            // A br splits the line when there is no limit, or if the resulting total height stays
            // within maxHeight. The br itself is removed, and everything after it moves to a new line.
            if (maxHeight <= 0 || newHeight <= maxHeight) {
              iter.remove();
              Line rest = new Line();
              while (iter.hasNext()) {
                e = (Element) iter.next();
                iter.remove();
                rest.addElement(e);
              }
              lines.insertElementAt(rest, i+1);
              l.calculateBounds(fm, g, (i != 0));
              rest.calculateBounds(fm, g, true);
              totalHeight = newHeight;
              // The new line is at i+1, so the loop reaches it next and any further br tags in it
              // are split then.
              break;
            }
          }
        }
      }

      // now look for newlines
      int newline = l.getNewline();
      double oldLHeight = l.getHeight();
      // This splits at the first newline in what remains of l, so each line gives up at most one
      // newline per pass.
      Line rest = l.splitVisibleLine(newline, /*trim*/false, /*amIFirst*/i==0, fm, g);
      if (rest != null) {
        totalHeight = totalHeight - oldLHeight + l.getHeight() +
            rest.getHeight();
      }
    }
  }

  void insertAfter(Line curLine, Line newLine) {
    int i = lines.indexOf(curLine);
    lines.add(i+1, newLine);
  }

  public void addElement(Element e) {
    if (lines.size() == 0)
      lines.add(new Line());
    Line l = (Line) lines.get(lines.size()-1);
    l.addElement(e);
  }


  //===========================================================================
  // inner classes
  //===========================================================================
  public static class CutInfo {
    double width, height;
    String visibleString;
    public void clear() {
      width = height = 0;
      visibleString = "";
    }
  } 


  public class Line {
    List elements = new Vector(5);
    String cachedVisible = null;
    double width, ascent, descent;
    { width = ascent = descent = -1; }

    // splits this line at visible position "where" and returns a line for
    // the other half, or null if nothing was split off.
    // amIFirst tells if this is the first line in the column
    public Line splitVisibleLine(int where, boolean trim, boolean amIFirst, FontMetrics fm, Graphics g) {
      // A position of -1 (no newline) never splits, nor does 0 when wrapping (trim), which would
      // only leave an empty line. A newline at 0 splits off an empty line.
      if (where < 0 || (where == 0 && trim)) return null;
      cachedVisible = null;
      int splitStartIndex = 0;
      String vis = "";
      Iterator iter = elements.iterator();
      int lastVisLength = 0;
      while (iter.hasNext()) {
        Element e = (Element) iter.next();
        splitStartIndex ++;
        lastVisLength = vis.length();
        vis += e.visibleString();
        // True when position "where" falls inside e rather than at its end. For elements "ab","cd"
        // and where=3, "cd" is split at offset 1: "c" stays on this line and "d" starts the new
        // line.
        if (vis.length()-1 >= where) {
          e = e.splitVisible(where-lastVisLength, trim, /*trimRestInitialNewline*/true);
          if (e != null)
            elements.add(splitStartIndex, e);
          break;
        }
        else if (vis.length() == where && where > 0) {
          trim = false;
          break;
        }
      }
      // Nothing lies after the split point, so no new line is made.
      if (splitStartIndex >= elements.size()) {
        return null;
      }
      Line rest = new Line();
      while (splitStartIndex < elements.size()) {
        rest.addElement((Element) elements.remove(splitStartIndex));
      }
      insertAfter(Line.this, rest);
      calculateBounds(fm, g, !amIFirst);
      rest.calculateBounds(fm, g, true);
      return rest;
    }

    /** returns a non-negative number for a newline, or -1 */
    public int getNewline() {
      String s = getVisibleString();
      // Any "\r" or "\n" counts as a line end. Normalising cannot move the first one's index,
      // because no earlier line end exists. A br contributes "\n" here through its visible string.
      s = s.replaceAll("\r\n","\n");
      s = s.replace('\r','\n');
      return s.indexOf('\n');
    }

    /**
     * Gets a breaking position in the visible string.
     * This is for line wrapping, so some characters
     * are more likely than others.
     *
     * @return position of break found, or -1 if none
     */
    public int getBreak() {
      return RichText.getBreak(getVisibleString(), 0); 
    }

    public int getBreak(int start) {
      return RichText.getBreak(getVisibleString(), start); 
    }

    public int getLastBreak() {
      String s = getVisibleString();
      return RichText.getLastBreak(s, s.length());
    }

    public int getLastBreak(int start) {
      String s = getVisibleString();
      return RichText.getLastBreak(s, start);
    }

    public String getVisibleString() {
      if (cachedVisible != null) return cachedVisible;
      Iterator iter = elements.iterator();
      String ret = "";
      while (iter.hasNext()) {
        Element e = (Element) iter.next();
        ret += e.visibleString();
      }
      cachedVisible = ret;
      return ret;
    }

    public void addElement(Element e) {
      elements.add(e);
      cachedVisible = null;
    }

    /**
     * runs through strings and finds widths and heights.
     * used in line wrapping.
     */
    public void calculateBounds(FontMetrics fm, Graphics gContext, boolean addSpacingToHeight) {
      // Ascent starts at the font ascent even for lines with no text. Images can raise both ascent
      // and descent.
      width = 0;
      ascent = fm.getAscent();
      descent = 0;
      Iterator iter = elements.iterator();
      while (iter.hasNext()) {
        Object o = iter.next();
        if (o instanceof StringElement) {
          StringElement se = (StringElement) o;
          Rectangle2D rect = fm.getStringBounds(se.visibleString(), gContext);
          se.width = rect.getWidth();
          width += se.width;
          descent = Math.max(descent, rect.getHeight()-fm.getAscent());
        }
        else if (o instanceof ImageTag) {
          ImageTag imgTag = (ImageTag) o;
          imgTag.computeAboveText(fm.getAscent());
          ascent = Math.max(ascent, imgTag.aboveText);
          descent = Math.max(descent, imgTag.height - imgTag.aboveText);
          width += imgTag.width;
        }
      }
      // Leading is added above every line except the first in the column.
      if (addSpacingToHeight)
        ascent += fm.getLeading();
    }

    public double getHeight() { return ascent+descent; }

    /** cutPoint is the number of characters to drop
      off the left side.
    */
    public void getCutInfo(int cutPoint, CutInfo firstOut, CutInfo secondOut,
                           //in - these are used in getting string bounds
                           FontMetrics fm, Graphics gContext)
    {
      // Each image counts as one character (its visible "*"), matching its place in the visible
      // string. Begin and end tags other than images count for nothing.
      int charCount = 0;
      boolean justLookingAtSecond = false;
      if (firstOut == null) firstOut = new CutInfo();
      if (secondOut == null) secondOut = new CutInfo();
      firstOut.clear();
      secondOut.clear();
      Iterator iter = elements.iterator();
      while (iter.hasNext()) {
        Element o = (Element) iter.next();
        if (charCount < cutPoint)
          justLookingAtSecond = false;
        else justLookingAtSecond = true;

        // incriment counters
        if (o instanceof StringElement) {
          StringElement se = (StringElement) o;
          String vis = se.visibleString();
          if (charCount+vis.length() <= cutPoint) {
            charCount += vis.length();
            firstOut.width += se.width;
            Rectangle2D rect = fm.getStringBounds(vis, gContext);
            firstOut.height = Math.max(firstOut.height, rect.getHeight());
            firstOut.visibleString += vis;
          }
          else if (!justLookingAtSecond) {
            // This string straddles the cut, so both pieces are measured afresh. The second part's
            // values are assigned rather than added because this is its first contribution.
            int viscut = cutPoint-charCount;
            String sub = vis.substring(0, viscut);
            Rectangle2D rect = fm.getStringBounds(sub, gContext);
            firstOut.width += rect.getWidth();
            firstOut.height = Math.max(firstOut.height, rect.getHeight());
            charCount += viscut;
            firstOut.visibleString += sub;
            secondOut.visibleString = vis.substring(viscut);
            rect = fm.getStringBounds(secondOut.visibleString, gContext);
            secondOut.height = rect.getHeight();
            secondOut.width = rect.getWidth();
          }
          else { // just looking at second and already did a partial string
            charCount += vis.length();
            secondOut.width += se.width;
            Rectangle2D rect = fm.getStringBounds(vis, gContext);
            secondOut.height = Math.max(secondOut.height,rect.getHeight());
            secondOut.visibleString += vis;
          }
        }
        else if (o instanceof ImageTag) {
          ImageTag imgTag = (ImageTag) o;
          if (!justLookingAtSecond) {
            firstOut.width += imgTag.width;
            charCount ++;
            firstOut.height = Math.max(firstOut.height, imgTag.height);
            firstOut.visibleString += imgTag.visibleString();
          }
          else {
            secondOut.width += imgTag.width;
            charCount ++;
            secondOut.height = Math.max(secondOut.height, imgTag.height);
            secondOut.visibleString += imgTag.visibleString();
          }
        }
      } // while
    }

    /** same as above but different arg types
     */
    public void getCutInfo(Element cutElement, CutInfo firstOut, CutInfo secondOut,
                           //in - these are used in getting string bounds
                           FontMetrics fm, Graphics gContext)
    {
      if (firstOut == null) firstOut = new CutInfo();
      if (secondOut == null) secondOut = new CutInfo();
      firstOut.clear();
      secondOut.clear();
      // The cut element itself goes into neither part.
      CutInfo accumulator = firstOut;
      Iterator iter = elements.iterator();
      while (iter.hasNext()) {
        Element o = (Element) iter.next();
        if (o == cutElement) {
          accumulator = secondOut;
          continue;
        }

        // incriment counters
        if (o instanceof StringElement) {
          StringElement se = (StringElement) o;
          String vis = se.visibleString();
          accumulator.width += se.width;
          Rectangle2D rect = fm.getStringBounds(vis, gContext);
          accumulator.height = Math.max(accumulator.height,rect.getHeight());
          accumulator.visibleString += vis;
        }
        else if (o instanceof ImageTag) {
          ImageTag imgTag = (ImageTag) o;
          accumulator.width += imgTag.width;
          accumulator.height = Math.max(accumulator.height, imgTag.height);
          accumulator.visibleString += imgTag.visibleString();
        }
      } // while
    }


    /**
     * Only images are scaled; text is remeasured by the next calculateBounds.
     */
    public void scaleNonText(double factor) {
      Iterator iter = elements.iterator();
      while (iter.hasNext()) {
        Object o = iter.next();
        if (o instanceof ImageTag) {
          ImageTag imgTag = (ImageTag) o;
          imgTag.height *= factor;
          imgTag.width *= factor;
          imgTag.aboveText *= factor;
        }
      }
    }
  } // class line

  //===========================================================================
  // inner classes for Elements
  //===========================================================================


  /** Element is a genral base class of elements within a  rich text
      line, not to be confused with SVG "Element"s which are different
  */
  public static class Element {
    double width = 0;
    public String visibleString() {
      return "";
    }
    // the visible text from "where" on is split off into the returned element.
    // trimRestInitialNewline is true iff we want to get rid of the "super" end
    // of line, which comes from MSWord style newlines in file
    public Element splitVisible(int where, boolean trim, boolean trimRestInitialNewline) {
      return null;
    }
  }

  public static class StringElement extends Element {

    public String s;
    public List openTags = new Vector();

    public StringElement(String s) { this.s = s; }

    public String visibleString() { return s; }

    /**
     * @param where visible position to split at; the rest goes into the returned element
     */
    public Element splitVisible(int where, boolean trim, boolean trimRestInitialNewline) {
      // Returns null when "where" is at or past the end, because there is nothing to split off.
      if (where >= s.length()) return null;
      String rest = s.substring(where);
      s = s.substring(0,where);
      // Only spaces are trimmed, not tabs or other whitespace.
      if (trim) {
        while (s.length() > 0 && s.charAt(s.length()-1) == ' ')
          s = s.substring(0,s.length()-1);
        while (rest.length() > 0 && rest.charAt(0) == ' ')
          rest = rest.substring(1);
      }
      // At most one "\r" and then one "\n" are dropped, so "\r\n" is removed as a single line end.
      // For example, "ab\r\ncd" split at 2 leaves "ab" and "cd".
      if (trimRestInitialNewline) {
        if (rest.length() > 0 && rest.startsWith("\r")) {
          rest = rest.substring(1);
        }
        if (rest.length() > 0 && rest.startsWith("\n")) {
          rest = rest.substring(1);
        }
      }
      StringElement ret = new StringElement(rest);
      ret.openTags.addAll(openTags);
      return ret;
    }

  }

  public static class BeginTagElement extends Element {

    public BeginTagElement(String tag) {
      tagName = tag;
      if (tagName.compareToIgnoreCase("a") == 0) {
        meaningful = true;
        needsEnd = true;
        styleChanges = "text-decoration: underline;";
        // These defaults are stored as attributes, so codeString includes them when an unmatched
        // "a" is turned back into text. Attribute order follows the HashMap and is not fixed.
        setAttribute("xlink:show", "other");
        setAttribute("visibility", "visible");
      }
      else if (tagName.compareToIgnoreCase("br") == 0) {
        meaningful = true;
        needsEnd = false;
      }
      else if (tagName.compareToIgnoreCase("img") == 0) {
        meaningful = true;
        needsEnd = false;
      }
    }

    boolean meaningful = false;
    String tagName;
    boolean needsEnd = false;
    EndTagElement endTag = null;
    Map attributes = new HashMap();
    String styleChanges = null;
    public boolean isMeaningful() { return meaningful; }
    public void setAttribute(String attrib, String value) {
      attributes.put(attrib, value);
    }

    public String visibleString() {
      if (tagName.compareToIgnoreCase("br") == 0)
        return "\n";
      else return super.visibleString();
    }

    public String codeString() {
      String ret = "<"+tagName;
      for (Iterator iter = attributes.keySet().iterator(); iter.hasNext(); ) {
        Object key = iter.next(), value = attributes.get(key);
        ret += " " + key.toString() + "=\"" + value.toString() + "\"";
      }
      ret += ">";
      return ret;
    }

  }


  public static class ImageTag extends BeginTagElement {

    { width = -1; }
    /**
     * -1 means the size was not given in the tag.
     */
    double height = -1;
    URL source = null;
    String align = "bottom";
    // only valid after call to calculate.
    boolean isValid = false;
    
    DataColumn.FileInfo fileInfo = null;

    public ImageTag(DataColumn.FileInfo fileInfo) {
      super("img");
      this.fileInfo = fileInfo;
    }

    public String visibleString() { return "*"; }

    public void calculate() {
      Iterator iter = attributes.keySet().iterator();
      String sourceS = null;
      while (iter.hasNext()) {
        String s = iter.next().toString();
        String t = attributes.get(s).toString();
        if (s.compareToIgnoreCase("width") == 0) {
          width = Util.parseLengthUnits(t, width);
        }
        else if (s.compareToIgnoreCase("height") == 0) {
          height = Util.parseLengthUnits(t, height);
        }
        else if (s.compareToIgnoreCase("src") == 0) {
          sourceS = t;
        }
        else if (s.compareToIgnoreCase("align") == 0) {
          align = t;
        }
      }
      // resolve the image and read its dimensions
      source = FileUtils.getAbsoluteImageURL(sourceS, fileInfo);
      Dimension imgDims = null;
      if (source != null) {
        imgDims = Util.getImageDimensions(source);
      }

      // try to get dimensions
      if (height == -1 && width > 0 && imgDims != null) {
        double pxWidth = imgDims.width, pxHeight = imgDims.height;
        height = pxHeight * width/pxWidth;
      }
      else if (width == -1 && height > 0 && imgDims != null) {
        double pxWidth = imgDims.width, pxHeight = imgDims.height;
        width = pxWidth * height/pxHeight;
      }
      else if (width == -1 && height == -1 && imgDims != null) {
        width = imgDims.width;
        height = imgDims.height;
      }
      // without usable dimensions or a source the image is invalid
      if (width <= 0 || height <= 0 || source == null) {
        isValid = false;
      }
      else {
        // This is a provisional value; calculateBounds recomputes it with the real font ascent.
        computeAboveText(5);
        isValid = true;
      }
    }

    double aboveText = 0;

    /**
     * This is the part of the image above the baseline. "middle" is half the height, "top" is the
     * given ascent, and anything else puts the whole image above the baseline.
     */
    public void computeAboveText(double ascent) {
      if (align.compareToIgnoreCase("middle") == 0) {
        aboveText = height/2;
      }
      else if (align.compareToIgnoreCase("top") == 0) {
        aboveText = ascent;
      }
      else // default is bottom
        aboveText = height;
    }


  }

  public static class EndTagElement extends Element {
    public EndTagElement(String tag) {
      tagName = tag;
    }
    String tagName;
    public String codeString() {
      return "</"+tagName+">";
    }
  }




  protected static char[] breakChars = {' ',',','/','\\','*'};
  /**
   * Gets a breaking position in the string.
   * This is for line wrapping, so some characters
   * are more likely than others.
   *
   * @param s String to look at
   * @param start Position to start with
   * @return position of break found, or -1 if none
   */
  public static int getBreak(String s, int start){
    int ret;

    // get position of first break character
    ret = s.indexOf(breakChars[0], start);

    // check all the break characters
    for(int i = 1; i < breakChars.length; i++){
      int index = s.indexOf(breakChars[i], start);
      if(index != -1 && index <= s.length() - 2){
        ret = (ret == -1) ? index + 1 : Math.min(ret, index + 1);
      }
    }

    // return position
    return ret;
  }

  /** a reverse break getter */
  public static int getLastBreak(String s, int start){
    int ret;

    // get position of last break character
    ret = s.lastIndexOf(breakChars[0], start);

    // check all the break characters
    for(int i = 1; i < breakChars.length; i++){
      int index = s.lastIndexOf(breakChars[i], start);
      if(index != -1 && index <= s.length() - 2){
        ret = Math.max(ret, index + 1);
      }
    }

    // return position
    return ret;
  }


} // end class rich text

//=============================================================================
// end RichText.java
//=============================================================================
