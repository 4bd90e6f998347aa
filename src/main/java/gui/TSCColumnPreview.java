/*
 * Swing panel that previews one data column by wrapping it in a separate column tree and rendering
 * that tree to an SVG document. setColumn builds the tree and draw renders it with the panel's own
 * settings, reporting generation errors and running out of memory instead of throwing.
 */
package gui;

import datastore.DataColumn;
import datastore.MetaColumn;
import datastore.RootColumn;
import datastore.Unit;

public class TSCColumnPreview extends TSCSVGViewPanel {

	protected DataColumn col;
	protected RootColumn root = new RootColumn("", null);

	public Settings settings;

	public TSCColumnPreview(DataColumn col) {
		this(col, null);
	}

	public TSCColumnPreview(DataColumn col, TSCSVGUserAgent agent) {
		super(null, agent);
	
		settings = new Settings();
		
		setColumn(col);
	}

	/**
	 * Rebuilds the whole tree on each call, with a selected meta column holding only col, so just
	 * the latest column is previewed.
	 */
	public final void setColumn(DataColumn col) {
		this.col = col;

		Unit unit = new Unit("Ma");
		root = new RootColumn("", unit);
		MetaColumn metacol = new MetaColumn("Transect Preview");
		metacol.setUnit(unit);
		metacol.addColumn(col);
		metacol.setSelected(true);
		root.addColumn(metacol);
	}

	@Override
	public void draw() {
		if (col == null) return;

		try {
			ImageGenerator ig = new ImageGenerator(root, settings, TSCreator.db.patMan);
			doc = ig.drawImage();
		} catch (Exception e) {
			ErrorHandler.printException(e, "Internal error while generating preview! (" + e.getMessage() + ")");
			return;
		} catch (OutOfMemoryError oeme) {
			TSCreator.showInLabel("Out of Memory!", ErrorHandler.ERROR);
			return;
		}

		// If showing the document runs out of memory, the panel is cleared with a null document.
		try {
			setDocument(doc);
		} catch (OutOfMemoryError oeme) {
			TSCreator.showInLabel("Out of Memory!", ErrorHandler.ERROR);
			setDocument(null);
			ErrorHandler.log("Out of Memory!\n");
		}
	}

}
