package datastore;

import gui.ImageGenerator;
import gui.Settings;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import path.ResPath;

/**
 * Intervals filled with a pattern: each point is the base of an interval (value = pattern name
 * or "No Data"), topped by the point before it; "TOP" points are breakers.
 */
public class FaciesColumn extends DataColumn {
	private static final long serialVersionUID = 1L;

	/** True when a subclass draws the intervals itself (ChronColumn). */
	protected boolean subclassDraws = false;

	public FaciesColumn(String colName) {
		this(colName, false);
	}

	public FaciesColumn(String colName, boolean subclassDraws) {
		super(colName);
		this.subclassDraws = subclassDraws;
		iconPath = ResPath.getPath("icons.col_icon_chron");
		color = new Coloring(java.awt.Color.white);
	}

	public java.util.SortedSet negateAges() {
		return negateAgesBreakerBased();
	}

	/** Header, then rows pattern, label, age, popup (as a level-2 block series column). */
	public void write(Writer w) throws IOException {
		writeHeader(w, "facies");
		Iterator iter = getData();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			w.write("\t" + (p.breaker ? "TOP" : String.valueOf(p.value)) + "\t" + (p.label == null ? "" : p.label)
					+ "\t" + Double.toString(p.baseAge));
			if (p.popup != null) {
				w.write("\t");
				writeRichText(w, p.popup);
			}
			w.write("\r\n");
		}
		writeOverlaysAndUnderlays(w);
	}

	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		super.drawData(ig, startx, starty, width, height, settings);
		if (subclassDraws) return;
		double curTop = settings.topAge;
		Iterator iter = getDrawingData();
		while (iter.hasNext() && !settings.isBelow(curTop)) {
			Datapoint p = (Datapoint) iter.next();
			if (settings.isAbove(p.baseAge)) {
				curTop = p.baseAge;
				continue;
			}
			if (!p.breaker) {
				double curBase = Math.min(p.baseAge, settings.baseAge);
				double top = Math.max(curTop, settings.topAge);
				String fill = (p.value == null || ig.patMan == null) ? null : ig.patMan.getPatternFill(p.value.toString());
				ig.drawRectYear(startx, top, width, curBase - top,
						"stroke-width: 0.5; stroke: black; fill: " + (fill == null ? "none" : fill) + ";", starty);
				if (p.popup != null && settings.doPopups) {
					ig.pushGrouping();
					ig.doPopupThings(p.popup, fileInfo);
					ig.drawRectYear(startx, top, width, curBase - top, "stroke-width: 0; opacity: 0.5; fill: red;", starty);
					ig.popGrouping();
				}
			}
			curTop = p.baseAge;
		}
		drawOverlays(ig, startx, starty, width, height, settings);
	}
}
