/*
 * Holds a column of aged data points and draws each interval between consecutive points as a
 * filled rectangle: black for value "N", white for "R", and a grey hatched pattern otherwise.
 * Breaker points start a new top without drawing, so they leave a blank span. setupPatterns must
 * run on the image generator before drawing, because the unknown fill refers to the pattern it
 * registers. Age conversion with gaps moves points and inserts extra ones around each gap, then
 * recomputes the min and max ages.
 */
package datastore;

import datastore.ages.AgeConverter;

import gui.ImageGenerator;
import gui.Settings;

import java.awt.Color;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;

import path.ResPath;

import util.NumberUtils;

public class ChronColumn extends FaciesColumn {

	private static final long serialVersionUID = 1L;

	public static String CHRON_NORMAL_STYLE = "stroke-width: 0; fill: black;";
	public static String CHRON_REVERSED_STYLE = "stroke-width: 0; fill: white;";
	/**
	 * The url fill resolves only after setupPatterns has registered a pattern under this same tag.
	 */
	public static String CHRON_UNKNOWN_STYLE = "stroke-width: 0; fill: url(#ChronColumn_Unknown);";
	public static String CHRON_UNKNOWN_PATTERN_LINE_STYLE = "stroke-width: 1; stroke: black; fill: none;";
	public static String CHRON_UNKNOWN_PATTERN_BACKGROUND_STYLE = "stroke-width: 0; fill: rgb(192, 192, 192);";

	public static final Color defaultBackground = new Color(192,192,192);

	/**
	 * The 10x10 tile is grey with two diagonal lines drawn past its edges, so the hatching joins
	 * up across neighbouring tiles.
	 */
	public static void setupPatterns(ImageGenerator ig) {
		String tag = "ChronColumn_Unknown";
		ig.pushPattern(tag, 10, 10);
		ig.drawRect(0, 0, 10, 10, CHRON_UNKNOWN_PATTERN_BACKGROUND_STYLE);
		ig.drawLine(10, -5, -5, 10, CHRON_UNKNOWN_PATTERN_LINE_STYLE);
		ig.drawLine(15, 0, 0, 15, CHRON_UNKNOWN_PATTERN_LINE_STYLE);
		ig.popPattern();
		
		ig.pushGradient();
		ig.setStop(0, "stop-color:"+Coloring.getStyleRGB(new Color(100,100,200))+";stop-opacity:1");
		ig.setStop(1, "stop-color:"+Coloring.getStyleRGB(new Color(255,50,50))+";stop-opacity:1");
		ig.popGradient();
		
		ig.pushGradient();
		ig.setStop(0, "stop-color:"+Coloring.getStyleRGB(new Color(100,100,200))+";stop-opacity:1");
		ig.setStop(1, "stop-color:"+Coloring.getStyleRGB(new Color(255,50,50))+";stop-opacity:1");
		ig.popGradient();
	}

	public ChronColumn(String colName) { 
		super(colName, true);
		iconPath = ResPath.getPath("icons.col_icon_chron");
		setWidth(40);
		// The background matches the grey of the unknown pattern's tile.
		color = new Coloring(defaultBackground);
	}

	@Override
	public SortedSet negateAges() {
		return negateAgesBreakerBased();
	}
	@Override
	public void convertAges(AgeConverter translator) {
		List gaps = translator.getGaps();
		if (gaps != null) {
			Vector addBreakers = new Vector();
			Iterator gapIter = gaps.iterator();
			AgeConverter.Gap gap = (AgeConverter.Gap)gapIter.next();
			Datapoint lastP = null;
			// Holds the age from before conversion, because p.baseAge is overwritten below and the
			// straddle test needs the original value.
			double lastAge = 0; // lastP's age before conversion
			Iterator iter = getData();
			while (iter.hasNext()) {
				Datapoint p = (Datapoint)iter.next();
				double age = p.baseAge;
				
				if (gap == null) {
					p.baseAge = translator.convertAge(p.baseAge, 1);
					continue;
				}
				
				// A non-breaker point with more points after it, sitting exactly on the gap key,
				// becomes the gap's top. A new unknown-style breaker placed at the gap's base then
				// marks the hidden span.
				if (NumberUtils.isEqual(p.baseAge, gap.gapKey)) {
					if (!p.breaker && iter.hasNext()) {
						Datapoint newBreaker = new Datapoint();
						newBreaker.value = CHRON_UNKNOWN_STYLE;
						newBreaker.baseAge = gap.gapValueBase;
						addBreakers.add(newBreaker);
						p.baseAge = gap.gapValueTop;
						if (gapIter.hasNext()) {
							gap = (AgeConverter.Gap)gapIter.next();
						} else {
							gap = null;
						}
					} else {
						// a breaker there tops the interval below the gap; a last point is a base
						p.baseAge = (p.breaker ? gap.gapValueBase : gap.gapValueTop);
					}
				} else {
					if (lastP != null) {
						if (p.baseAge < gap.gapKey) {
							//before the gap. regular translate.
							p.baseAge = translator.convertAge(p.baseAge, 1);
						} else {
							// The previous point lay above the key and this one lies below it, so
							// the interval straddles the gap. It is split into a copy ending at
							// the gap top and a "Gap" point at the gap base, and p is converted
							// with direction -1.
							if (lastAge < gap.gapKey && p.baseAge > gap.gapKey) {
								//this one is on the other side. break into two.
								Datapoint topHalf = new Datapoint(p);
								topHalf.value = p.value;
								topHalf.baseAge = gap.gapValueTop;
								addBreakers.add(topHalf);
								Datapoint newGap = new Datapoint();
								newGap.baseAge = gap.gapValueBase;
								newGap.value = "Gap";
								addBreakers.add(newGap);
								p.baseAge = translator.convertAge(p.baseAge, -1);
								if (gapIter.hasNext()) {
									gap = (AgeConverter.Gap)gapIter.next();
								} else {
									gap = null;
								}
							} else {
								//past the gap! onward to the next gap.
								p.baseAge = translator.convertAge(p.baseAge, 1);
								// The previous point was already at or past the key, so this gap
								// is finished.
								if (gapIter.hasNext()) {
									gap = (AgeConverter.Gap)gapIter.next();
								} else {
									gap = null;
								}
							}
						}
					} else {
						p.baseAge = translator.convertAge(p.baseAge, 1);
					}
				}
				lastP = p;
				lastAge = age;
			}
			// New points are collected separately and added only after the loop, so the iteration
			// over the data is not changed mid-walk.
			data.addAll(addBreakers);
			updateMinMaxAges();
		} else {
			super.convertAges(translator);
		}
	}
	
	@Override
	public void drawData(ImageGenerator ig, double startx, double starty,
			double width, double height, Settings settings) {
		super.drawData(ig, startx, starty, width, height, settings);
		Iterator iter = getDrawingData();
		double curTop = settings.topAge;
		double curBase = settings.baseAge;
		double ageLabelHeight = 0;
		if (drawAgeLabel) {
			FontMetrics fm = ig.getFontMetrics(fonts.getFont(1));
			ageLabelHeight = fm.getAscent();
		}
		// Stops once the running top falls below the visible base; points above the visible top
		// are skipped.
		while (iter.hasNext() && !settings.isBelow(curTop)) {
			Datapoint p = (Datapoint)iter.next();
			if (settings.isAbove(p.baseAge)) continue;
			// Example: with a top of 10 and points N at 12 and R at 15, this draws black from 10
			// to 12, then white from 12 to 15. A breaker only resets curTop.
			if (p.breaker) {
				curTop = p.baseAge;
			} else {
				curBase = p.baseAge;
				if (settings.isBelow(curBase)) {
					curBase = settings.baseAge;
				}
				String styleToUse = CHRON_UNKNOWN_STYLE;
				if (p.value.toString().compareToIgnoreCase("R") == 0) {
					styleToUse = CHRON_REVERSED_STYLE;
				} else if (p.value.toString().compareToIgnoreCase("N") == 0) {
					styleToUse = CHRON_NORMAL_STYLE;
				}
				
				ig.drawRectYear(startx, curTop, width, curBase-curTop, styleToUse, starty);
				if (drawAgeLabel) {
					// The label sits just above the rectangle's base line, offset by the font
					// ascent.
					ig.drawString(ig.getSWIOneLine(getAgeLabel(p.baseAge), fonts.getFont(1), 
							1, fileInfo),
							startx+10, starty + (curBase-settings.topAge)*settings.unitsPerMY - ageLabelHeight,
							20, ageLabelHeight, 3,
							0, 12, 
							color.getColor(p.baseAge, p.baseAge));
				}

				// The popup rectangle is drawn half-transparent in red inside its own grouping.
				if ((p.popup != null) && settings.doPopups) {
					ig.pushGrouping();
					ig.doPopupThings(p.popup, fileInfo);
					ig.drawRectYear(startx, curTop, width, curBase-curTop, 
							"stroke-width: 0; opacity: 0.5; fill: red;",
							starty);
					ig.popGrouping();
				}
				
				// The next rectangle starts where this one ended.
				curTop = curBase;
			}
		}
		
		// Overlays are drawn last, so they lie on top of the rectangles.
		drawOverlays(ig, startx, starty,
				width, height, settings);
	}
}
