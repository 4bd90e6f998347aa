/*
 * Puts a SpreadSheetBar above the scrolling sheet and tells the sheet about it.
 */
package gui.editor;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A SpreadSheet with its cell bar above it.
 */
public class SpreadSheetPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	protected SpreadSheet sheet;
	protected SpreadSheetBar bar;

	public SpreadSheetPanel(SpreadSheet sheet) {
		super(new BorderLayout());
		this.sheet = sheet;
		bar = new SpreadSheetBar();
		add(bar, BorderLayout.NORTH);
		add(new JScrollPane(sheet), BorderLayout.CENTER);
		// Links the sheet to the same bar shown above it.
		sheet.setSpreadSheetBar(bar);
	}

	public SpreadSheet getSpreadSheet() {
		return sheet;
	}
}
