/*
 * Stores single dated events whose value names their type, writes them as datapack rows grouped
 * into runs of one type, and edits them through a five-column table. drawData draws each event in
 * the shown range as a tick with its wrapped label, pushing labels down so they do not overlap.
 * Line types map to and from text through lineTypeName and lineTypeOf.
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
 * Single events at an age (value = event type such as "FAD", "LAD", "EVENT"), drawn as a tick with
 * its label.
 */
public class EventColumn extends DataColumn {
	private static final long serialVersionUID = 1L;

	public EventColumn(String colName) {
		super(colName);
		iconPath = ResPath.getPath("icons.col_icon_event");
		// New event columns start with a white background.
		color = new Coloring(java.awt.Color.white);
	}

	/** Header, then per run of one type a line with the type, then rows label, age, line, popup. */
	public void write(Writer w) throws IOException {
		writeHeader(w, "event");
		String curType = null;
		Iterator iter = getData();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			// A point without a value counts as EVENT. A type line is written only when the type
			// changes, so in age order FAD, FAD, LAD, FAD gives the lines FAD, LAD, FAD.
			String type = (p.value == null) ? "EVENT" : p.value.toString();
			if (curType == null || curType.compareTo(type) != 0) {
				w.write(type + "\r\n");
				curType = type;
			}
			w.write("\t" + (p.label == null ? "" : p.label) + "\t" + Double.toString(p.baseAge) + "\t"
					+ lineTypeName(p.lineType) + "\t");
			if (p.popup != null) writeRichText(w, p.popup);
			w.write("\r\n");
		}
		writeOverlaysAndUnderlays(w);
	}

	/**
	 * Any other line type writes an empty field.
	 */
	static String lineTypeName(int lineType) {
		switch (lineType) {
		case Datapoint.SOLID_LINE:
			return "solid";
		case Datapoint.DASHED_LINE:
			return "dashed";
		case Datapoint.DOTTED_LINE:
			return "dotted";
		}
		return "";
	}

	public static int lineTypeOf(String s) {
		// Anything but "dashed" or "dotted" (ignoring case and spaces), including "solid", "" and
		// null, means a solid line.
		s = (s == null) ? "" : s.trim();
		if (s.compareToIgnoreCase("dashed") == 0) return Datapoint.DASHED_LINE;
		if (s.compareToIgnoreCase("dotted") == 0) return Datapoint.DOTTED_LINE;
		return Datapoint.SOLID_LINE;
	}

	protected DataColumn.TableInterpreter getTableInterpreter() {
		return new TableInterpreter();
	}

	public static class TableInterpreter extends DataColumn.TableInterpreter {
		public TableInterpreter() {
			names = new String[] {"Label", "Age", "Type", "Line", "Popup"};
			classes = new Class[] {String.class, Double.class, String.class, LineType.class, String.class};
			toolTips = new String[] {"Name of the event", "Age of the event", "FAD, LAD or EVENT", "Style of the line", "Text of popup window"};
		}

		public Object getValue(Datapoint p, int col) {
			switch (col) {
			case 0:
				return p.label;
			case 1:
				return new Double(p.baseAge);
			case 2:
				return p.value;
			case 3:
				// Solid shows as "" to match the blank entry of the LineType combo box.
				return p.lineType == Datapoint.SOLID_LINE ? "" : lineTypeName(p.lineType);
			case 4:
				return p.popup;
			}
			return null;
		}

		public void setValue(Datapoint p, Object value, int col) {
			if (value == null) value = "";
			switch (col) {
			case 0:
				p.label = value.toString();
				break;
			case 1:
				// Delegates so an unparsable age becomes 0 as in the base interpreter.
				super.setValue(p, value, 1);
				break;
			case 2:
				p.value = value.toString();
				break;
			case 3:
				p.lineType = lineTypeOf(value.toString());
				break;
			case 4:
				p.popup = value.toString();
				break;
			}
		}

		public Datapoint createEmptyDatapoint() {
			Datapoint p = new Datapoint();
			// New rows get type EVENT, the same default write uses for a missing value.
			p.value = "EVENT";
			return p;
		}
	}

	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		super.drawData(ig, startx, starty, width, height, settings);
		// The tick is 10 px, or a quarter of the width when the column is narrower than 40 px.
		double tick = Math.min(10, width / 4);
		double lastBottom = Double.NEGATIVE_INFINITY;
		Iterator iter = getDrawingData();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			// Relies on age order: points above the range are skipped and the first point below it
			// ends the loop.
			if (settings.isAbove(p.baseAge)) continue;
			if (settings.isBelow(p.baseAge)) break;
			double y = ImageGenerator.getYFromYear(p.baseAge, starty, settings);
			ig.drawLine(startx, y, startx + tick, y, "stroke-width: 1; stroke: black; " + Settings.getStroke(p.lineType));
			String label = p.label == null ? "" : p.label;
			StringWrappingInfo swi = ig.getSWI(new RichText(label, fileInfo), fonts.getFont(4), 1);
			swi.wrap(width - tick - 2);
			double h = swi.getHeight();
			// The label centres on its tick unless that would overlap the previous label. Example:
			// y 100, height 12 gives top 94; with the last label ending at 105 it moves down to
			// 105.
			double ty = Math.max(y - h / 2, lastBottom);
			// Pulled back up to fit the column's bottom, even if it then overlaps the label above.
			if (ty + h > starty + height) ty = starty + height - h;
			// A short leader joins the tick to a label that was moved.
			if (ty != y - h / 2)
				ig.drawLine(startx + tick, y, startx + tick + 2, ty + h / 2, "stroke-width: 0.5; stroke: black; fill: none;");
			ig.drawString(swi, startx + tick + 2, ty, width - tick - 2, h, 3);
			lastBottom = ty + h;
			if (p.popup != null && settings.doPopups) {
				ig.pushGrouping();
				ig.doPopupThings(p.popup, fileInfo);
				ig.drawRect(startx, ty, width, Math.max(h, 2), "stroke-width: 0; opacity: 0.5; fill: red;");
				ig.popGrouping();
			}
		}
		// Overlays are drawn last so they lie on top of the events.
		drawOverlays(ig, startx, starty, width, height, settings);
	}
}
