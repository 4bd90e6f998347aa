/*
 * Draws each taxon's range as a vertical line in its own slot. drawData first buckets the points
 * by label in the order getData yields them, and each distinct label gets a slot of width divided
 * by the number of labels. The first and last point of a bucket bound the range; under a negated
 * unit the ages are negated and the two ends swapped. Each later point draws the stretch from the
 * previous point down to it in the style of its type, while "sample" points draw a short tick
 * instead. The label is written to the right of the range's top end.
 */
package datastore;

import gui.ImageGenerator;
import gui.RichText;
import gui.Settings;
import gui.StringWrappingInfo;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import path.ResPath;

/**
 * Ranges of taxa: the points of one label (oldest base to youngest top) make one vertical bar.
 * A point's type ("rare", "common", "frequent", "abundant", "flood", "conjectured", "missing",
 * "sample", "TOP" or "") styles the stretch of the bar from the point above it down to it.
 */
public class RangeColumn extends DataColumn {
	private static final long serialVersionUID = 1L;

	/** Set while the Species Phenon Tree Drawing tool's labels ("a|b") are in use. */
	public static boolean speciesPhenonTreeDrawing = false;

	public static class RCDatapoint extends Datapoint {
		public String type = null;

		public RCDatapoint() {
			super();
		}

		public RCDatapoint(Datapoint dp) {
			super(dp);
			// Copying a plain Datapoint leaves type null, which draws with the default width 2.
			if (dp instanceof RCDatapoint) type = ((RCDatapoint) dp).type;
		}

		public Datapoint copy() {
			return new RCDatapoint(this);
		}
	}

	public RangeColumn(String colName) {
		super(colName);
		iconPath = ResPath.getPath("icons.col_icon_range");
		color = new Coloring(java.awt.Color.white);
	}

	public void addData(Datapoint dp) {
		// Wrapping here lets write, the table interpreter and drawData cast every point to
		// RCDatapoint.
		if (!(dp instanceof RCDatapoint)) dp = new RCDatapoint(dp);
		super.addData(dp);
	}

	/** Header, then rows label, age, type, popup. */
	public void write(Writer w) throws IOException {
		writeHeader(w, "range");
		Iterator iter = getData();
		while (iter.hasNext()) {
			RCDatapoint p = (RCDatapoint) iter.next();
			// The trailing tab is written even without a popup, so each row keeps the popup
			// column.
			w.write("\t" + (p.label == null ? "" : p.label) + "\t" + Double.toString(p.baseAge) + "\t"
					+ (p.type == null ? "" : p.type) + "\t");
			if (p.popup != null) writeRichText(w, p.popup);
			w.write("\r\n");
		}
		writeOverlaysAndUnderlays(w);
	}

	protected DataColumn.TableInterpreter getTableInterpreter() {
		return new TableInterpreter();
	}

	public static class TableInterpreter extends DataColumn.TableInterpreter {
		public TableInterpreter() {
			// Columns 2 and 3 are handled below; Label and Age go to the base interpreter.
			names = new String[] {"Label", "Age", "Type", "Popup"};
			classes = new Class[] {String.class, Double.class, String.class, String.class};
			toolTips = new String[] {"Name of the taxon", "Age of the point",
					"rare, common, frequent, abundant, flood, conjectured, missing, sample or TOP",
					"Text of popup window"};
		}

		public Object getValue(Datapoint p, int col) {
			switch (col) {
			case 2:
				return ((RCDatapoint) p).type;
			case 3:
				return p.popup;
			}
			return super.getValue(p, col);
		}

		public void setValue(Datapoint p, Object value, int col) {
			// A cleared cell becomes "", so an emptied type draws like "common".
			if (value == null) value = "";
			switch (col) {
			case 2:
				((RCDatapoint) p).type = value.toString();
				break;
			case 3:
				p.popup = value.toString();
				break;
			default:
				super.setValue(p, value, col);
			}
		}

		public Datapoint createEmptyDatapoint() {
			return new RCDatapoint();
		}
	}

	/** The stroke style of the stretch above a point of that type, null for none. */
	static String getRangeStyle(String type) {
		// For example, " Flood " trims and lowercases to "flood", which gives width 6.
		String t = (type == null) ? "" : type.trim().toLowerCase();
		// A missing stretch draws nothing, which leaves a gap in the range.
		if (t.equals("missing")) return null;
		if (t.equals("conjectured")) return "stroke-width: 1; stroke: black; " + Settings.getStroke(Datapoint.DASHED_LINE);
		// "common", "", "TOP", null and any unknown word all fall through to width 2.
		int w = 2;
		if (t.equals("rare")) w = 1;
		else if (t.equals("frequent")) w = 3;
		else if (t.equals("abundant")) w = 4;
		else if (t.equals("flood")) w = 6;
		return "stroke-width: " + w + "; stroke: black; fill: none;";
	}

	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		super.drawData(ig, startx, starty, width, height, settings);
		// LinkedHashMap keeps the order in which labels are first seen as the slot order; all null
		// labels share the "" bucket.
		Map ranges = new LinkedHashMap();
		Iterator iter = getData();
		while (iter.hasNext()) {
			RCDatapoint p = (RCDatapoint) iter.next();
			String key = (p.label == null) ? "" : p.label;
			Vector v = (Vector) ranges.get(key);
			if (v == null) ranges.put(key, v = new Vector());
			v.add(p);
		}
		// With no points, overlays are still drawn.
		if (ranges.isEmpty()) {
			drawOverlays(ig, startx, starty, width, height, settings);
			return;
		}
		boolean neg = unit != null && unit.isNegated();
		// For width 120 and 3 labels, each slot is 40 wide and the lines sit at startx + 20, 60
		// and 100.
		double slot = width / ranges.size();
		double x = startx + slot / 2;
		Iterator rIter = ranges.values().iterator();
		while (rIter.hasNext()) {
			Vector v = (Vector) rIter.next();
			RCDatapoint first = (RCDatapoint) v.get(0);
			RCDatapoint last = (RCDatapoint) v.get(v.size() - 1);
			// The first point gives the top and the last point gives the base; negating reverses
			// the age order, so the ends swap.
			double top = neg ? -last.baseAge : first.baseAge;
			double base = neg ? -first.baseAge : last.baseAge;
			// A range wholly outside the window is skipped, but x still advances below, so the
			// other slots do not shift.
			if (!settings.isBelow(top) && !settings.isAbove(base)) {
				double yTop = clampY(ImageGenerator.getYFromYear(top, starty, settings), starty, height);
				double yBase = clampY(ImageGenerator.getYFromYear(base, starty, settings), starty, height);
				for (int k = 0; k < v.size(); k++) {
					RCDatapoint p = (RCDatapoint) v.get(k);
					double y = clampY(ImageGenerator.getYFromYear(neg ? -p.baseAge : p.baseAge, starty, settings), starty, height);
					// A sample gets a 6-wide tick and no stretch from the previous point.
					if (p.type != null && p.type.trim().equalsIgnoreCase("sample")) {
						ig.drawLine(x - 3, y, x + 3, y, "stroke-width: 1; stroke: black;");
					} else if (k > 0) {
						RCDatapoint prev = (RCDatapoint) v.get(k - 1);
						double y0 = clampY(ImageGenerator.getYFromYear(neg ? -prev.baseAge : prev.baseAge, starty, settings), starty, height);
						String style = getRangeStyle(p.type);
						// Zero-length stretches are skipped, for example when both ends clamp to
						// the same edge.
						if (style != null && y0 != y) ig.drawLine(x, y0, x, y, style);
					}
				}
				StringWrappingInfo swi = ig.getSWI(new RichText(first.label == null ? "" : first.label, fileInfo), fonts.getFont(5), 4);
				// The label may use half the slot minus 2, and never less than 1.
				ig.drawString(swi, x + 2, yTop, Math.max(slot / 2 - 2, 1), swi.getHeight(), 3);
				String pop = null;
				// The range uses the first non-null popup among its points.
				for (int k = 0; k < v.size() && pop == null; k++)
					pop = ((RCDatapoint) v.get(k)).popup;
				if (pop != null && settings.doPopups) {
					ig.pushGrouping();
					ig.doPopupThings(pop, fileInfo);
					// The highlight is at least 2 high, so a single-point range can still be
					// clicked.
					ig.drawRect(x - 3, yTop, 6, Math.max(yBase - yTop, 2), "stroke-width: 0; opacity: 0.5; fill: red;");
					ig.popGrouping();
				}
			}
			x += slot;
		}
		drawOverlays(ig, startx, starty, width, height, settings);
	}

	static double clampY(double y, double starty, double height) {
		// With starty 100 and height 500, y = 50 becomes 100 and y = 700 becomes 600.
		return Math.max(starty, Math.min(starty + height, y));
	}
}
