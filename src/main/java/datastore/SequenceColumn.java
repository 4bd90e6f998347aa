/*
 * Stores each surface's magnitude in value as a Double. getMagnitudeName and getMagnitude map the
 * names Major, Medium and Minor both ways for writing and table editing. drawData walks
 * getDrawingData in order, skipping points above the window and stopping at the first one below
 * it. Each drawn point is a horizontal line from the left edge whose length and stroke width grow
 * with the magnitude, with the label and direction written to its right, centered on the line.
 */
package datastore;

import gui.ImageGenerator;
import gui.RichText;
import gui.Settings;
import gui.StringWrappingInfo;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import path.ResPath;

/**
 * Sequence surfaces: a label, a direction (e.g. "SB", "MFS") and a magnitude (value 0.25 Minor,
 * 0.5 Medium, 0.75 Major) at an age, drawn as a line whose length follows the magnitude.
 */
public class SequenceColumn extends DataColumn {
	private static final long serialVersionUID = 1L;

	public SequenceColumn(String colName) {
		super(colName);
		iconPath = ResPath.getPath("icons.col_icon_sequence");
		color = new Coloring(java.awt.Color.white);
	}

	static String getMagnitudeName(Object value) {
		if (value == null) return "";
		// The literal autoboxes to Double, so only a Double of exactly that value matches; 0.6
		// comes back as "0.6".
		if (value.equals(0.75)) return "Major";
		if (value.equals(0.5)) return "Medium";
		if (value.equals(0.25)) return "Minor";
		return value.toString();
	}

	/** "Major", "Medium", "Minor" or a number; null when empty or unreadable. */
	public static Double getMagnitude(String s) {
		s = (s == null) ? "" : s.trim();
		if (s.equalsIgnoreCase("Major")) return 0.75;
		if (s.equalsIgnoreCase("Medium")) return 0.5;
		if (s.equalsIgnoreCase("Minor")) return 0.25;
		try {
			// Other numbers are kept as they are, for example "0.6" gives 0.6; text that is not a
			// number gives null.
			return Double.valueOf(s);
		} catch (Exception e) {
			return null;
		}
	}

	/** Header, then rows label, direction, age, magnitude, popup. */
	public void write(Writer w) throws IOException {
		writeHeader(w, "sequence");
		Iterator iter = getData();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			// The trailing tab is written even without a popup, so the popup column stays in
			// place.
			w.write("\t" + (p.label == null ? "" : p.label) + "\t" + (p.direction == null ? "" : p.direction) + "\t"
					+ Double.toString(p.baseAge) + "\t" + getMagnitudeName(p.value) + "\t");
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
			names = new String[] {"Label", "Direction", "Age", "Magnitude", "Popup"};
			classes = new Class[] {String.class, String.class, Double.class, String.class, String.class};
			toolTips = new String[] {"Name of the surface", "SB, MFS, ...", "Age", "Major, Medium or Minor", "Text of popup window"};
		}

		public Object getValue(Datapoint p, int col) {
			switch (col) {
			case 0:
				return p.label;
			case 1:
				return p.direction;
			case 2:
				return new Double(p.baseAge);
			case 3:
				return getMagnitudeName(p.value);
			case 4:
				return p.popup;
			}
			// Columns outside 0 to 4 show as empty.
			return null;
		}

		public void setValue(Datapoint p, Object value, int col) {
			if (value == null) value = "";
			switch (col) {
			case 0:
				p.label = value.toString();
				break;
			case 1:
				p.direction = value.toString();
				break;
			case 2:
				// The base interpreter is given column 1, the index at which it sets the age, as
				// RangeColumn's Label, Age layout also relies on.
				super.setValue(p, value, 1);
				break;
			case 3:
				// An unreadable magnitude stores null, which drawData treats as 0.5.
				p.value = getMagnitude(value.toString());
				break;
			case 4:
				p.popup = value.toString();
				break;
			}
		}
	}

	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		super.drawData(ig, startx, starty, width, height, settings);
		Iterator iter = getDrawingData();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			if (settings.isAbove(p.baseAge)) continue;
			// Stopping here rather than skipping relies on the drawing data coming in age order.
			if (settings.isBelow(p.baseAge)) break;
			double y = ImageGenerator.getYFromYear(p.baseAge, starty, settings);
			double mag = (p.value instanceof Double) ? ((Double) p.value).doubleValue() : 0.5;
			// For width 100, magnitude 0.75 gives length 37.5 and 0.25 gives 12.5. The clamp keeps
			// magnitude 0 at length 5, while the stroke width 1 + 2 * mag uses the unclamped
			// value, so 0.75 gives 2.5.
			double len = width * Math.max(0.1, Math.min(1, mag)) / 2;
			ig.drawLine(startx, y, startx + len, y, "stroke-width: " + (1 + 2 * mag) + "; stroke: black; " + Settings.getStroke(p.lineType));
			String text = (p.label == null ? "" : p.label) + (p.direction == null ? "" : " " + p.direction);
			StringWrappingInfo swi = ig.getSWI(new RichText(text, fileInfo), fonts.getFont(6), 1);
			// The text wraps to the width left after the line and a 2 unit gap.
			swi.wrap(width - len - 2);
			double h = swi.getHeight();
			// The text block is centered vertically on the line.
			ig.drawString(swi, startx + len + 2, y - h / 2, width - len - 2, h, 3);
			if (p.popup != null && settings.doPopups) {
				ig.pushGrouping();
				ig.doPopupThings(p.popup, fileInfo);
				// The highlight spans the whole column and is at least 4 high, so a surface with
				// empty text can still be clicked.
				ig.drawRect(startx, y - Math.max(h, 4) / 2, width, Math.max(h, 4), "stroke-width: 0; opacity: 0.5; fill: red;");
				ig.popGrouping();
			}
		}
		drawOverlays(ig, startx, starty, width, height, settings);
	}
}
