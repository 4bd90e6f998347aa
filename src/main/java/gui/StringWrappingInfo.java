/*
 * Lays out a RichText string into lines that fit a given width for SVG drawing, and records
 * per-line widths, heights and descents measured with the current font metrics. rewrap is the main
 * entry point: it restores the text to its unwrapped form, reapplies the accumulated scale factor,
 * splits on newlines, then cuts lines that are too wide at break points, or for vertical text
 * splits the widest lines near their middles. calcLineBounds rebuilds the widths, lineHeights and
 * descents arrays after each layout change, and getMaxStringWidth reads widths, so a layout call
 * must come before width queries. Scaling changes the font size together with line-break and
 * letter spacing, and vertical orientations swap the roles of width and height.
 */
package gui;

import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Map;

import org.apache.batik.svggen.SVGGraphics2D;

public class StringWrappingInfo {

			
	public RichText s;

	/**
	 * Per-line measurements indexed like the lines of s; calcLineBounds, makeOneLine or the
	 * zero-width branch of rewrap replace them as a whole.
	 */
	public double widths[];
	public double lineHeights[];
	public double descents[];
	public FontMetrics fm;
	
	/**
	 * Starts as the same object as origFont; setFontSize swaps in a copy before the first resize
	 * so origFont keeps the unscaled size.
	 */
	public TSCFont font = null; //note: this is really used as the SCALED font
	public TSCFont origFont;
	/**
	 * Product of every factor passed to scale; each layout calls s.restore() and then reapplies
	 * this factor through scaleNonText, so rewrapping keeps the accumulated scaling.
	 */
	protected double scaleFactor = 1.0;
	
	public SVGGraphics2D g;
	
	protected int orientation = DEG0;
	/**
	 * Cleared by rewrap when a line has no break point and must be shortened one character at a
	 * time, and in the zero-width case.
	 */
	public boolean cleanBreaks = false;
	
	

	/**
	 * Empty text with no font or metrics; fm and widths stay null until wrapString supplies a font
	 * and a layout.
	 */
	public StringWrappingInfo(SVGGraphics2D graphics) {
		g = graphics;
		s = new RichText("", null);
	}
	
	public StringWrappingInfo (SVGGraphics2D graphics, RichText string, TSCFont f, int orientation) {
		g = graphics;
		origFont = f;
		font = origFont;
		fm = g.getFontMetrics(f.getFont());
		s = string;
		this.orientation = orientation;
	}
	
	/**
	 * Copies the text but shares the graphics and original font; the measurement arrays and scale
	 * factor are not carried over, so the copy needs a new layout before width queries.
	 */
	public StringWrappingInfo(StringWrappingInfo other) {
		this(other.g, new RichText(other.s), other.origFont, other.orientation);
	}
	
	public boolean isHorizontal() {
		if (orientation == DEG0 || orientation == DEG180) return true;
		return false;
	}
	
	public boolean isVertical() {
		if (orientation == DEG90 || orientation == DEG270) return true;
		return false;
	}
	
	/**
	 * Values outside the four constants fall to the default label and report 0.
	 */
	public int getRotateDegrees() {
		switch (orientation) {
		default:
		case DEG0: return 0;
		case DEG90: return 90;
		case DEG180: return 180;
		case DEG270: return 270;
		}
	}
	
	// DEG0 = 1
	// DEG90 = 2
	// DEG180 = 3
	// DEG270 = 4
	public int getOrientation() {
		return orientation;
	}
	
	public void setOrientation(int newOrientation) {
		orientation = newOrientation;
	}
	
	/**
	 * Any horizontal orientation becomes DEG270; vertical or unknown values become DEG0.
	 */
	public void flipOrientation() {
		if (isHorizontal()) {
			setOrientation(DEG270);
		} else {
			setOrientation(DEG0);
		}
	}
	
	/**
	 * Measures only the first line, as a first line, and cuts the arrays and line list down to it;
	 * text with no first line is left untouched.
	 */
	public void makeOneLine () {
		RichText.Line l1 = s.getLine(0);
		if (l1 == null) return;
		
		widths = new double[1];
		lineHeights = new double[1];
		descents = new double[1];
		
		l1.calculateBounds(fm, g, false);
		widths[0] = l1.width;
		lineHeights[0] = l1.getHeight();
		descents[0] = l1.descent;
		
		// Removes from the end so the indices of the remaining lines stay valid.
		while (s.getNumLines() > 1)
			s.lines.remove(s.getNumLines()-1);
	}
	
	/**
	 * Lays the text out only at its own newlines: restore, reapply the scaling, split, then
	 * remeasure every line.
	 */
	public void useOriginalLineBreaks() {
		s.restore();
		scaleNonText(scaleFactor);
		s.splitOnNewlines(-1, fm, g);
		calcLineBounds();
	}
	
	/**
	 * NORMAL is the same value as DEG0 and VERTICAL the same as DEG270, so either name works with
	 * isHorizontal and isVertical.
	 */
	public final static int DEG0 = 1;
	public final static int NORMAL = 1;
	public final static int DEG90 = 2;
	public final static int DEG180 = 3;
	public final static int DEG270 = 4;
	public final static int VERTICAL = 4;

	
	/**
	 * For vertical text the displayed height is the longest line's width; a single blank line or
	 * no lines gives 0, so empty labels take no space.
	 */
	public double getHeight() {
		if (s == null) return 0;
		
		if (isVertical()) {
			return getMaxStringWidth();
		}
		

		if (s.getNumLines() == 1 && s.getVis(0).trim().length() == 0)
			return 0;
		if (s.getNumLines() == 0)
			return 0;

		return getHeightsSum();
	}

	protected double getHeightsSum() {
		double h = 0;
		for (int i = 0; i < s.getNumLines(); i++) {
			h += s.getLine(i).getHeight();
		}
		
		return h;
	}


	/**
	 * Mirrors getHeight: vertical text is as wide as its stacked line heights.
	 */
	public double getWidth() {
		if (s == null) return 0;

		if (isVertical()) {
			return getHeightsSum();

		} else {
			return getMaxStringWidth();
		}
	}

	/**
	 * Reads the cached widths array rather than the lines, so the result reflects the last layout;
	 * widths must already have been built.
	 */
	public double getMaxStringWidth() {
		if (s == null) return 0;
		
		double maxWidth = 0;
		for (int i = 0; i < widths.length; i++) {
			if (widths[i] > maxWidth) maxWidth = widths[i];
		}

		return maxWidth;
	}

	public int getNumLines() {
		if (s == null) return 0;
		
		return s.getNumLines();
	}

	

	public double getFontSize() {
		return font.getSize();
	}

	public double getFontHeight() {
		return fm.getHeight();
	}

	/**
	 * Refreshes the metrics and remeasures the lines at the new size, but does not rewrap them.
	 */
	protected void setFontSize(int newSize) {
		if (font == origFont) font = new TSCFont(origFont);
		font.setSize(newSize);
		fm = g.getFontMetrics(font.getFont());
		calcLineBounds();
	}

	/**
	 * Example: a 12-point font scaled by 0.75 gives 9.0, set as 9, and scaled by 0.7 gives 8.4,
	 * truncated to 8; the factor applies to the current, already scaled size.
	 */
	public void scale(double factor) {
		double newFontSize = getFontSize() * factor;
		scaleNonText(factor);
		//TODO only scale line breaks and letters?

		scaleFactor *= factor;
		setFontSize((int) newFontSize);
	}

	//scale line breaks and letters
	protected void scaleNonText(double factor) {
		for (int i = 0; i < s.getNumLines(); i++) {
			RichText.Line line = s.getLine(i);
			line.scaleNonText(factor);
		}
	}


	/**
	 * A width under 1e-6 yields one zero entry in each array without measuring. Otherwise, while a
	 * line is wider than the window and more than one character remains, the cut moves back to the
	 * last break inside the current cut or, when there is none, by one character; the line is
	 * split only if this made it narrower.
	 */
	public void rewrap(double windowWidth) {
		if (isVertical()) {
			rewrapVertical(windowWidth);
			return;
		}
		
		
		s.restore();
		scaleNonText(scaleFactor);
		
		if (windowWidth < 1e-6) {
			widths = new double[1];
			widths[0] = 0;
			lineHeights = new double[1];
			lineHeights[0] = 0;
			descents = new double[1];
			descents[0] = 0;
			
			cleanBreaks = false;
			return;
		}

		calcLineBounds();

		s.splitOnNewlines(-1, fm, g);

		// A single line that already fits needs no cuts, and the arrays from the measurement above
		// remain in use.
		if (s.getNumLines() == 1 && widths[0] < windowWidth) return;

		RichText.CutInfo cutinfo = new RichText.CutInfo();

		for (int i = 0; i < s.getNumLines(); i++) {
			RichText.Line line = s.getLine(i);

			int cutPoint = line.getVisibleString().length();
			String cut = line.getVisibleString();
			double cutWidth = line.width;
			
			while (cutWidth > windowWidth && cutPoint > 1) {
				int lastIndex = RichText.getLastBreak(cut, cut.length());
				if (lastIndex < 0) {
					cutPoint--;
					cleanBreaks = false;
				} else {
					cutPoint = lastIndex;
				}
				
				// is the subline's new width still too long?
				line.getCutInfo(cutPoint, cutinfo, null, fm, g);
				cutWidth = cutinfo.width;
				cut = cutinfo.visibleString;
			}
			
			if (cutWidth < line.width) {
				line.splitVisibleLine(cutPoint, true, i == 0, fm, g); //cut it!
			}
		}

		calcLineBounds();
	}
	
	/**
	 * Measures every line with the current metrics; the third argument is false only for the first
	 * line.
	 */
	protected void calcLineBounds() {
		widths = new double[s.getNumLines()];
		lineHeights = new double[s.getNumLines()];
		descents = new double[s.getNumLines()];

		for (int i = 0; i < s.getNumLines(); i++) {
			RichText.Line line = s.getLine(i);
			line.calculateBounds(fm, g, (i != 0));
			widths[i] = line.width;
			lineHeights[i] = line.getHeight();
			descents[i] = line.descent;
		}
	}
	
	/**
	 * After a newline split that receives the window width, a single line whose height fits is
	 * measured and returned. Otherwise the loop repeatedly picks the widest unmarked line with
	 * more than two visible characters and splits it near its middle; a line with no break, or
	 * whose split returns null, is marked unsplittable, and the loop ends when no candidate is
	 * left.
	 */
	protected void rewrapVertical(double windowWidth) {
		s.restore();
		scaleNonText(scaleFactor);

		calcLineBounds();
		s.splitOnNewlines(windowWidth, fm, g);


		// @@ change to a get max height
		if (s.getNumLines() == 1 && lineHeights[0] < windowWidth) {
			calcLineBounds();
			return;
		}

		
		// Keyed by line object, so lines created by later splits have no entry and count as
		// unmarked candidates.
		Map noSplit = new HashMap();
		for (int i = 0; i < s.getNumLines(); i++) {
			noSplit.put(s.getLine(i), false);
		}

		getHeightsSum();

		while (true) {
			// find the longest line that may still be split.
			int splitLine = -1;
			double maxLength = 0;
			for (int i = 0; i < s.getNumLines(); i++) {
				RichText.Line line = s.getLine(i);

				Object o = noSplit.get(line);
				if (o != null && ((Boolean) o).booleanValue()) continue;

				String l = s.getVis(i);
				if (l.length() > 2 && line.width > maxLength) {
					splitLine = i;
					maxLength = line.width;
				}
			}

			// are we done?
			if (splitLine == -1) break;


			// split the line
			RichText.Line line = s.getLine(splitLine);
			// Example: with 10 visible characters the last break is sought from index 5, and
			// failing that getBreak searches from index 4.
			int cutPoint = line.getVisibleString().length() / 2;
			cutPoint = line.getLastBreak(cutPoint);
			if (cutPoint < 0) cutPoint = line.getBreak(line.getVisibleString().length() / 2 - 1);

			if (cutPoint < 0) {
				noSplit.put(line, true);
			} else {
				RichText.Line l = line.splitVisibleLine(cutPoint, true, splitLine == 0, fm, g);
				if (l == null) noSplit.put(line, true);
			}

		}

		calcLineBounds();
	}
	
	public void wrap(double width) {
		rewrap(width);
	}
	
	
	/**
	 * Reuses this object for new text and font, resetting the scaled font to the original;
	 * scaleFactor and orientation carry over from earlier use, and the object itself is returned.
	 */
	public StringWrappingInfo wrapString(RichText input, double windowWidth, TSCFont f) {
		origFont = f;
		font = origFont;
		fm = g.getFontMetrics(f.getFont());
		s = input;
		
		rewrap(windowWidth);
		return this;
	}
	
	/**
	 * A separator is added only once the result is non-empty, so leading blank lines disappear;
	 * newline and carriage-return characters inside a line are stripped.
	 */
	public String toString() {
		String ret = "";

		if (s == null) return ret;
		
		for (int i = 0; i < s.getNumLines(); i++) {
			if (ret.length() > 0) ret = ret + "\n";
			String l = s.getVis(i);
			ret += l.replaceAll("\n", "").replaceAll("\r", "");
		}
		
		return ret;
	}
	

}
