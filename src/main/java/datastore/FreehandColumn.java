/*
 * Holds freehand drawings, polygons and images, placed by age on the vertical axis and, for
 * polygons, by an x coordinate scaled from the xLow to xHigh range onto the drawing width. Each
 * shape is added through addPrimitive, which widens the column's minAge and maxAge. convertAges
 * rewrites every shape's ages and then recomputes that range. drawData clips to the column
 * rectangle and draws only the shapes that overlap the visible band, then draws the overlays.
 * write emits a header followed by each shape's own tab-separated lines. The inner classes read
 * the enclosing column's unit, fileInfo, data and x range.
 */
package datastore;

import datastore.ages.AgeConverter;
import datastore.editor.AbstractGroupingStewardGenerator;
import datastore.editor.GroupingSteward;

import gui.ImageGenerator;
import gui.LinkProcessor;
import gui.editor.SpreadSheet;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.Vector;

import util.Debug;
import util.FileUtils;

public class FreehandColumn extends DataColumn {
	private static final long serialVersionUID = 1L;
	public FreehandColumn(String colName) { this(colName, null); }
	public DataColumn underlay = null;
	/**
	 * xHigh starts equal to the column width, so polygon x values default to the same units as the
	 * width; setWidth keeps that link.
	 */
	public FreehandColumn(String colName, DataColumn underlayCol) {
		super(colName);
		xLow = 0;
		xHigh = myWidth;
		setColor(new Coloring(java.awt.Color.white));
		underlay = underlayCol;
	}
	public double xLow = 0;
	public double xHigh = 100;
	public void setWidth(double newWidth) {
		super.setWidth(newWidth);
		xHigh = myWidth;
	}
	/**
	 * The extent starts at +infinity and -infinity, so the first min or max comparison takes any
	 * real age.
	 */
	public abstract class Primitive {
		public double topAge = Double.POSITIVE_INFINITY;
		public double baseAge = Double.NEGATIVE_INFINITY;
		// Padding of half the stroke width at each end.
		public double topUnitsAdd;
		public double baseUnitsAdd;
		public String popup;
		/**
		 * With a negated unit the top comes from the negated base, so the top stays above the base
		 * after flipping: topAge 2 and baseAge 8 give topUse -8.
		 */
		public double getTop(ImageGenerator ig, gui.Settings settings, double starty) {
			double topUse = topAge;
			if (unit.isNegated()) topUse = -baseAge;
			// topUse 10, settings.topAge 5, unitsPerMY 2, topUnitsAdd 0.5, starty 100 gives
			// (10 - 5) * 2 - 0.5 + 100 = 109.5.
			return ((topUse - settings.topAge) * settings.unitsPerMY) - topUnitsAdd + starty;
		}
		
		/**
		 * Adds the half-stroke padding where getTop subtracts it, so the extent grows at both
		 * ends; it swaps negated ages the same way getTop does.
		 */
		public double getBase(ImageGenerator ig, gui.Settings settings, double starty) {
			double baseUse = baseAge;
			if (unit.isNegated()) baseUse = -topAge;
			return ((baseUse - settings.topAge) * settings.unitsPerMY) + baseUnitsAdd + starty;
		}
		public double strokeWidth = 1;
		public Map style;
		public String stroke = "black";
		public String fill = "none";
		public String patternFill = null;
		/**
		 * The stroke-width, stroke and fill keys move into fields, with the current values as
		 * defaults, and are removed from the map so getStyleString does not emit them twice;
		 * stroke-width 4 gives padding of 2 at each end.
		 */
		public void setStyle(String SVGStyle) {
			style = gui.SVGStyleParser.parseSVGStyle(SVGStyle);
			strokeWidth = gui.SVGStyleParser.getDouble(style, "stroke-width", strokeWidth);
			stroke = gui.SVGStyleParser.getString(style, "stroke", stroke);
			fill = gui.SVGStyleParser.getString(style, "fill", fill); 
			style.remove("stroke-width");
			style.remove("stroke");
			style.remove("fill");
			topUnitsAdd = baseUnitsAdd = strokeWidth / 2;
		}
		public void convertAges(AgeConverter conv) {
			// -1 converts as a top age, 1 as a base age
			topAge = conv.convertAge(topAge, -1);
			baseAge = conv.convertAge(baseAge, 1);
		}
		public void draw(ImageGenerator ig, double startx, double starty, double width, double height, gui.Settings settings) {
			Debug.print("Parent primitive class draw");
		}
		public void write(Writer w) throws IOException {
			
		}
		/**
		 * The remaining map entries come first, then the three fields; a pattern replaces fill,
		 * and the fill field keeps the pattern's value afterwards.
		 */
		public String getStyleString(ImageGenerator ig) {
			String ret = gui.SVGStyleParser.getStyleString(style);
			ret += gui.SVGStyleParser.getStyleString("stroke-width", "" + strokeWidth);
			ret += gui.SVGStyleParser.getStyleString("stroke", stroke);
			if (patternFill != null) fill = ig.patMan.getPatternFill(patternFill);
			ret += gui.SVGStyleParser.getStyleString("fill", fill);
			return ret;
		}
	}
	public class Polygon extends Primitive {
		public class Point {
			double x;
			double y;
			boolean smooth = true;
		}
		public List points = new Vector();
		public boolean smoothed = true;
		public boolean closed = true;
		/**
		 * y is an age and widens the shape's extent: points at ages 5 and 12 give topAge 5 and
		 * baseAge 12.
		 */
		public void addPoint(double x, double y, boolean smooth) {
			Point p = new Point();
			p.x = x; p.y = y; p.smooth = smooth;
			points.add(p);
			
			if (y > baseAge) baseAge = y;
			if (y < topAge) topAge = y;
		}
		public int getNumPoints() { return points.size(); }
		public void setPattern(String pat) {
			patternFill = pat;
		}
		
		/**
		 * Every point age is converted as a top age (-1), whatever its place in the shape.
		 */
		public void convertAges(AgeConverter conv) {
			super.convertAges(conv);
			Iterator iter = points.iterator();
			while(iter.hasNext()) {
				Point p = (Point) iter.next();
				p.y = conv.convertAge(p.y, -1);
			}
		}
		
		/**
		 * Draws nothing with fewer than two points. A negated unit reverses the point order and
		 * negates each age. For x, p.x 25, xLow 0, xHigh 100, width 200 and startx 10 give 25 *
		 * 200 / 100 + 10 = 60.
		 */
		public void draw(ImageGenerator ig, double startx, double starty, double width, double height, gui.Settings settings) {
			if (points.size() < 2) return;
			double[] x = new double[points.size()];
			double[] y = new double[points.size()];
			boolean sharp[] = new boolean[points.size()];
			boolean negated = false;
			if (unit != null && unit.isNegated()) negated = true;
			for(int i=0; i<points.size(); i++) {
				Point p = (Point) points.get(negated ? (points.size() - i - 1) : i);
				x[i] = ((p.x - xLow) * width / (xHigh - xLow)) + startx;
				double useY = p.y;
				if (unit != null && unit.isNegated()) useY = -p.y;
				y[i] = ImageGenerator.getYFromYear(useY, starty, settings);
				sharp[i] = !p.smooth;
			}
			ig.drawSmoothPolyline(x, y, sharp, getStyleString(ig), closed);
			// The popup target is a translucent red copy of the same outline, always closed, drawn
			// in its own group after doPopupThings.
			if (popup != null && settings.doPopups) {
				ig.pushGrouping();
				ig.doPopupThings(popup, fileInfo);
				ig.drawSmoothPolyline(x, y, sharp,
						"stroke-width: 0; opacity: 0.5; fill: red;", true);
				ig.popGrouping();
			}
		}
		/**
		 * A header line holds polygon, the smoothed flag, the pattern, the style and the popup,
		 * separated by tabs; then comes one tab-indented line per point with x, age and smoothed
		 * or sharp. Fill is written only without a pattern, since the pattern field stands in for
		 * it.
		 */
		public void write(Writer w) throws IOException {
			w.write("polygon\t");
			if (smoothed) w.write("smoothed\t");
			else w.write('\t');
			if (patternFill != null) w.write(patternFill);
			w.write('\t');
			if (style != null) w.write(gui.SVGStyleParser.getStyleString(style));
			// setStyle moved these keys into fields, so they are written from there
			w.write(gui.SVGStyleParser.getStyleString("stroke-width", "" + strokeWidth) + gui.SVGStyleParser.getStyleString("stroke", stroke));
			if (patternFill == null) w.write(gui.SVGStyleParser.getStyleString("fill", fill));
			w.write('\t');
			if (popup != null) writeRichText(w, popup);
			w.write("\r\n");
			Iterator iter = points.iterator();
			while (iter.hasNext()) {
				Point p = (Point) iter.next();
				w.write("\t" + Double.toString(p.x) + "\t" + Double.toString(p.y) + "\t");
				if (p.smooth) w.write("smoothed");
				else w.write("sharp");
				w.write("\r\n");
			}
		}
	}
	public class Image extends Primitive {
		String filename = null;
		/**
		 * Throws when the filename cannot be resolved to an absolute image URL through the
		 * column's fileInfo; ageType and xType take FIT, START, CENTER or END.
		 */
		public Image(String filename, int ageType, double topAge, double baseAge, int xType) throws Exception {
			this.filename = filename;
			this.topAge = topAge;
			this.baseAge = baseAge;
			this.ageType = ageType;
			this.xType = xType;
			if (FileUtils.getAbsoluteImageURL(filename, fileInfo) == null) throw new Exception("Image not found!");
		}
		public static final int FIT = 1;
		public static final int START = 2;
		public static final int CENTER = 3;
		public static final int END = 4;
		int ageType = CENTER;
		int xType = CENTER;
	
		public void convertAges(AgeConverter conv) {
			super.convertAges(conv);
		}
		/**
		 * Age order is swapped for negated units as in getTop and getBase, and the image is
		 * skipped when it lies wholly above or below the drawing area.
		 */
		public void draw(ImageGenerator ig, double startx, double starty, double width, double height, gui.Settings settings) {
			double topAgeUse = topAge;
			double baseAgeUse = baseAge;
			if (unit != null && unit.isNegated()) {
				topAgeUse = -baseAge; baseAgeUse = -topAge;
			}
			System.out.println("topUse: " + topAgeUse + "  baseUse: " + baseAgeUse);
			double y = ImageGenerator.getYFromYear(topAgeUse, starty, settings);
			double h = ImageGenerator.getYFromYear(baseAgeUse, starty, settings) - y;
			if (y + h < starty || y > starty + height) return;
			String preserveAspectRatio = "none";
			String yPart = null;
			String xPart = null;
			switch(ageType) {
			case START:
		        yPart = "YMin";
		        break;
			case CENTER:
		        yPart = "YMid";
		        break;
			case END:
		        yPart = "YMax";
		        break;
			}
			// FIT, or any unmatched ageType, leaves yPart null, so preserveAspectRatio stays none
			// and the image is stretched to fit; START with an xType of END gives xMaxYMin.
			if (yPart != null) {
				switch(xType) {
				case START:
					xPart = "xMin";
					break;
				case CENTER:
					xPart = "xMid";
					break;
				case END:
					xPart = "xMax";
					break;
				}
			}
			if (xPart != null && yPart != null) preserveAspectRatio = xPart + yPart;
			ig.drawImage(startx, y, width, h, FileUtils.getAbsoluteImageURL(filename, fileInfo), preserveAspectRatio);
		}
		/**
		 * Writes three lines: the filename, the ageType keyword with the top and base ages, and
		 * the xtype keyword.
		 */
		public void write(Writer w) throws IOException {
			w.write("image\t" + filename + "\r\n");
			w.write("\tageType\t");
			switch(ageType) {
			case FIT: w.write("fit\t"); break;
			case START: w.write("start\t"); break;
			case CENTER: w.write("center\t"); break;
			case END: w.write("end\t"); break;
			}
			w.write(Double.toString(topAge) + "\t" + Double.toString(baseAge) + "\r\n");
			w.write("\txtype\t");
			switch(xType) {
			case FIT: w.write("fit\r\n"); break;
			case START: w.write("start\r\n"); break;
			case CENTER: w.write("center\r\n"); break;
			case END: w.write("end\r\n"); break;
			}
		}
	}
	public class FreehandStewardGenerator extends AbstractGroupingStewardGenerator {
		public GroupingSteward createGroupingSteward(String type) {
			if (type.compareToIgnoreCase("polygon") == 0) {
				return null;
			} else if (type.compareToIgnoreCase("image") == 0) {
				return null;
			}
			return null;
		}
	}
	/**
	 * Groups column datapoints under one series name; renaming the group rewrites the series of
	 * every member so they stay together.
	 */
	public class PolygonGroupingSteward extends GroupingSteward {
		public PolygonGroupingSteward(Collection group, String title) {
			super(data, group, new PolygonTableInterpreter(), title);
		}
		public void setTitle(String title) {
			super.setTitle(title);
			Iterator iter = iterator();
			while(iter.hasNext()) {
				Datapoint p = (Datapoint) iter.next();
				p.series = title;
			}
		}
		/**
		 * Removes the members from the column's data, then empties the group.
		 */
		public void delete() {
			data.removeAll(groupData);
			groupData = new Vector();
		}
		protected void callForNewDatapoints(Datapoint p) {
			p.series = getTitle();
		}
	}
	/**
	 * Each table row is one point with X, Y and Smoothed columns.
	 */
	public class PolygonTableInterpreter extends TableInterpreter {
		public String[] myNames = {"X", "Y", "Smoothed"};
		public String[] myToolTips = {
			"Point's x coordinate",
			"Point's y coordinate, as a percentage of the column width",
			"Whether or not this point should be smoothed. Blank uses the polygon's setting."
		};
		public Class[] myClasses = {Double.class, Double.class, Boolean.class};
		public PolygonTableInterpreter() {
			names = myNames;
			classes = myClasses;
			toolTips = myToolTips;
		}
		public void registerEditorsAndRenderers(SpreadSheet spread) {}
		public Object getValue(Datapoint p, int col) {
			// A point keeps x in value, y in baseAge and its smoothed flag, or null for blank, in
			// parameter.
			switch(col) {
				case 0: return p.value;
				case 1: return new Double(p.baseAge);
				case 2: return p.parameter;
					
				case 3:
					return p.popup;
			}
			return null;
		}
		/**
		 * Null becomes an empty string. In column 0 blank gives 0, and any other text goes to
		 * Double.valueOf, which throws on non-numeric text. In column 1 unparseable text gives 0.
		 * In column 2 blank gives null, and Boolean.valueOf returns true only for true in any
		 * case, so yes becomes false.
		 */
		public void setValue(Datapoint p, Object value, int col) {
			if (value == null) value = "";
			switch(col) {
			case 0:
				if (value.toString().length() == 0) p.value = new Double(0.0);
				else p.value = Double.valueOf(value.toString());
				break;
			case 1:
				double age = Double.NaN;
				if (value instanceof Double) age = ((Double) value).doubleValue();
				else {
					try {
						age = Double.parseDouble(value.toString());
					} catch(Exception e) {
						age = Double.NaN;
					}
				}
				if (Double.isNaN(age)) {
					p.baseAge = 0;
				} else {
					p.baseAge = age;
				}
				break;
			case 2:
				String s = value.toString().trim();
				if (s.length() == 0) p.parameter = null;
				else p.parameter = Boolean.valueOf(s);
				break;
			case 3:
				p.popup = value.toString();
				break;
			}
		}
	}
	/**
	 * Only widens the range, so removing or shrinking a shape later needs updateMinMaxAges.
	 */
	public void addPrimitive(Primitive p) {
		primitives.add(p);
		if (p.baseAge > maxAge) maxAge = p.baseAge;
		if (p.topAge < minAge) minAge = p.topAge;
	}

	public List primitives = new Vector();
	public SortedSet negateAges() {
		return null;
	}
	/**
	 * The range is rebuilt from scratch afterwards because converted ages may shrink it.
	 */
	public void convertAges(AgeConverter translator) {
		Iterator iter = primitives.iterator();
		while(iter.hasNext()) {
			Primitive prim = (Primitive) iter.next();
			prim.convertAges(translator);
		}
		updateMinMaxAges();
	}
	/**
	 * Counts four per shape per age unit: three shapes over ages 0 to 6 give 12 / 6 = 2.
	 */
	public double getDataDensity() {
		return 4 * primitives.size() / (maxAge - minAge);
	}
	/**
	 * minAge comes from the tops and maxAge from the bases; with no shapes both stay at their
	 * infinities.
	 */
	public void updateMinMaxAges() {
		minAge = Double.POSITIVE_INFINITY;
		maxAge = Double.NEGATIVE_INFINITY;
		Iterator iter = primitives.iterator();
		while(iter.hasNext()) {
			Primitive prim = (Primitive) iter.next();
			if (prim.topAge < minAge) minAge = prim.topAge;
			if (prim.baseAge > maxAge) maxAge = prim.baseAge;
		}
	}
	/**
	 * Without an underlay the base class draws first; with one, only the link processor is set
	 * from fileInfo.
	 */
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, gui.Settings settings) {
		if (underlay == null) {
				super.drawData(ig, startx, starty, width, height, settings);
		} else {
			if (fileInfo != null) ig.linkProc = new LinkProcessor(fileInfo);
			else ig.linkProc = null;
		}
		// The clip path is built from the column rectangle and then applied to the group, so
		// shapes are cut at the column edges.
		String cp = ig.pushClipPath();
		ig.drawRect(startx, starty, width, height, null);
		ig.popClipPath();
		ig.pushGrouping();
		ig.setClipPath(cp);
		Iterator iter = primitives.iterator();
		while(iter.hasNext()) {
			Primitive prim = (Primitive) iter.next();
			// only draw primitives that overlap the visible area
			if (prim.getBase(ig, settings, starty) - 1e-6 > starty && prim.getTop(ig, settings, starty) < starty + height + 1e-6)
				prim.draw(ig, startx, starty, width, height, settings);
		}
		ig.popGrouping();
		drawOverlays(ig, startx, starty, width, height, settings);
	}
	
	/**
	 * Overlay, underlay and plain columns share one writer and differ only in the header type.
	 */
	public void writeOverlay(Writer w) throws IOException {
		write(w, "freehand-overlay");
	}
	public void writeUnderlay(Writer w) throws IOException {
		write(w, "freehand-underlay");
	}
	public void write(Writer w) throws IOException {
		write(w, "freehand");
	}
	/**
	 * The header comes first, then each shape in the order it was added.
	 */
	protected void write(Writer w, String type) throws IOException {
		writeHeader(w, type);
		Iterator iter = primitives.iterator();
		while(iter.hasNext()) {
			Primitive p = (Primitive) iter.next();
			p.write(w);
		}
	}
}
