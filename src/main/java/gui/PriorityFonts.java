package gui;

import java.awt.Color;
import java.awt.Font;

/**
 * The fonts of one column, one per priority (kind of text). Index 0 column header, 1 age label,
 * 2 uncertainty label, 3 zone label, 4 event label, 5 range label, 6 sequence label, 7 ruler
 * label, 8 point scale label.
 */
public class PriorityFonts {
	public String[] priorityLabels = {
		"Column Header", "Age Label", "Uncertainty Label", "Zone Column Label",
		"Event Column Label", "Range Column Label", "Sequence Column Label",
		"Ruler Label", "Point Column Scale Label" };

	protected static final double[] DEFAULT_SIZES = { 12, 6, 5, 11, 7, 7, 7, 6, 6 };

	protected TSCFont[] fonts;

	public PriorityFonts() {
		fonts = new TSCFont[priorityLabels.length];
		for (int i = 0; i < fonts.length; i++)
			fonts[i] = new TSCFont("Arial", (i == 0) ? Font.BOLD : Font.PLAIN, DEFAULT_SIZES[i], Color.BLACK);
	}

	public PriorityFonts(PriorityFonts other) {
		fonts = new TSCFont[other.fonts.length];
		for (int i = 0; i < fonts.length; i++)
			fonts[i] = new TSCFont(other.fonts[i]);
	}

	public TSCFont getFont(int priority) {
		return fonts[priority];
	}

	public void setFont(int priority, TSCFont f) {
		fonts[priority] = f;
	}

	public String getLabelbyPriority(int priority) {
		return Language.translate(priorityLabels[priority], true);
	}
}
