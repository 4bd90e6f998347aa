/*
 * Groups sub columns in one ordered vector that is both the Swing tree's child list and the
 * left-to-right drawing order. Adding a sub column sets its parent, pushes this column's unit
 * (recursively into nested groups) and datastore onto it, and fires a change event with the new
 * index. Layout measures first and then draws: getWidth sums the widths of the drawn sub columns,
 * getHeaderHeight stacks this column's own title over the tallest drawn sub header, and drawHeader
 * and drawData lay the drawn sub columns side by side from startx.
 */
package datastore;

import gui.ImageGenerator;
import gui.Settings;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * A column holding sub columns, drawn side by side under its own title.
 */
public class MetaColumn extends DataColumn {
	private static final long serialVersionUID = 1L;

	protected Vector subColumns = new Vector();

	public MetaColumn(String colName) {
		super(colName);
		iconPath = path.ResPath.getPath("icons.col_icon_group");
	}

	public void addColumn(DataColumn col) {
		addColumn(col, true);
	}

	/**
	 * Adds col as the last sub column; it takes this column's unit and datastore.
	 * @param fireEvent whether listeners (the column trees) hear of it
	 */
	public void addColumn(DataColumn col, boolean fireEvent) {
		// Appended at the end, so the new column's index is size() - 1.
		subColumns.add(col);
		col.parent = this;
		if (unit != null) {
			// A nested group passes the unit down its whole subtree, while a leaf only takes
			// setUnit.
			if (col instanceof MetaColumn) ((MetaColumn) col).setUnitRecurse(unit);
			else col.setUnit(unit);
		}
		if (ds != null) col.setDatastore(ds);
		if (fireEvent) {
			// The event reports the index of the added column, which is the last one because add
			// appends.
			int i = subColumns.size() - 1;
			fireChange(new DataColumnChangeEvent(this, 1, i, i));
		}
	}

	public void removeColumn(DataColumn col) {
		int i = subColumns.indexOf(col);
		// A column that is not held here is ignored and no event fires.
		if (i < 0) return;
		subColumns.remove(i);
		col.parent = null;
		fireChange(new DataColumnChangeEvent(this, 2, i, i));
	}

	public Iterator getSubColumns() {
		return subColumns.iterator();
	}

	/** The direct sub column of that name (ignoring case), or null. */
	public DataColumn getColumnByName(String colName) {
		Iterator iter = subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn c = (DataColumn) iter.next();
			// When two names differ only in case, the first in sub column order wins.
			if (c.name.compareToIgnoreCase(colName) == 0) return c;
		}
		return null;
	}

	public DataColumn getColumnByIndex(int i) {
		return (DataColumn) subColumns.get(i);
	}

	/**
	 * Sets this column's unit too, not only the sub columns' units.
	 */
	public void setUnitRecurse(Unit u) {
		unit = u;
		Iterator iter = subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn c = (DataColumn) iter.next();
			if (c instanceof MetaColumn) ((MetaColumn) c).setUnitRecurse(u);
			else c.setUnit(u);
		}
	}

	public void convertAges(datastore.ages.AgeConverter translator) {
		Iterator iter = subColumns.iterator();
		while (iter.hasNext())
			((DataColumn) iter.next()).convertAges(translator);
	}

	protected void setDatastore(Datastore d) {
		ds = d;
		Iterator iter = subColumns.iterator();
		while (iter.hasNext())
			((DataColumn) iter.next()).setDatastore(d);
	}

	/** Grays out (or clears) every sub column; this one is grayed when all of them are. */
	public boolean grayOutIfEmpty(double topAge, double baseAge, boolean en) {
		// The old state is kept so that the display event fires only when grayedOut actually
		// changes.
		boolean was = grayedOut;
		boolean all = true;
		Iterator iter = subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn c = (DataColumn) iter.next();
			// ZoneColumn grays by its own rule whatever en says
			if (c.grayOutIfEmpty(topAge, baseAge, en) && !en) c.grayedOut = false;
			if (!c.grayedOut) all = false;
		}
		// Emptiness is recorded whatever en is, but graying also needs en. With no sub columns,
		// all stays true, so an empty group reports no data.
		NoDataInDataColumn = all;
		grayedOut = en && all;
		if (was != grayedOut) fireChange(new DataColumnChangeEvent(this, DataColumnChangeEvent.DISPLAY));
		return grayedOut;
	}

	// ---------------------------------------------------------------- tree

	public TreeNode getChildAt(int childIndex) {
		// Tree indexes are vector indexes, so tree order and drawing order match.
		return (TreeNode) subColumns.get(childIndex);
	}

	public int getChildCount() {
		return subColumns.size();
	}

	public int getIndex(TreeNode node) {
		return subColumns.indexOf(node);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		// An empty group shows as a leaf although it allows children.
		return subColumns.isEmpty();
	}

	public Enumeration children() {
		return Collections.enumeration(subColumns);
	}

	// ---------------------------------------------------------------- output

	/** "name\t:\tchild1\tchild2...", then each child after a blank line. */
	public void write(Writer w) throws IOException {
		// For example, group Geo with Stage and Zone writes "Geo\t:\tStage\tZone", then a blank
		// line before each child's own block.
		w.write(name + "\t:");
		Iterator iter = subColumns.iterator();
		while (iter.hasNext())
			w.write("\t" + ((DataColumn) iter.next()).name);
		w.write("\r\n");
		iter = subColumns.iterator();
		while (iter.hasNext()) {
			w.write("\r\n");
			((DataColumn) iter.next()).write(w);
		}
	}

	// ---------------------------------------------------------------- drawing

	protected boolean isDrawn(DataColumn c) {
		// This single filter is shared by width, header and drawing, so all three agree on which
		// columns take space.
		return c.isSelected() && !c.grayedOut;
	}

	public double getWidth(Settings settings, ImageGenerator ig, double height) {
		double w = 0;
		Iterator iter = subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn c = (DataColumn) iter.next();
			if (isDrawn(c)) w += c.getWidth(settings, ig, height);
		}
		myWidth = w;
		return w;
	}

	/** Own title height plus the tallest header of the drawn sub columns. */
	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		// Starts at 0, so with no drawn sub column the header is just this column's own title.
		double maxSub = 0;
		Iterator iter = subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn c = (DataColumn) iter.next();
			if (isDrawn(c)) maxSub = Math.max(maxSub, c.getHeaderHeight(settings, ig));
		}
		// myWidth is refreshed first, and the superclass call is relied on to fill
		// myOwnHeaderHeight, which is read on the next line.
		getWidth(settings, ig, 0);
		super.getHeaderHeight(settings, ig);
		myHeaderHeight = myOwnHeaderHeight + maxSub;
		return myHeaderHeight;
	}

	public void drawHeader(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		// A negative own height means the header was not measured yet.
		if (myOwnHeaderHeight < 0) getHeaderHeight(settings, ig);
		super.drawHeader(ig, startx, starty, width, myOwnHeaderHeight, settings);
		double x = startx;
		Iterator iter = subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn c = (DataColumn) iter.next();
			if (!isDrawn(c)) continue;
			double w = c.getWidth(settings, ig, height);
			// Sub headers start under this column's title and get the rest of the height.
			c.drawHeader(ig, x, starty + myOwnHeaderHeight, w, height - myOwnHeaderHeight, settings);
			// With widths 50 and 80 from startx 10, the sub columns land at 10 and 60.
			x += w;
		}
	}

	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		double x = startx;
		Iterator iter = subColumns.iterator();
		while (iter.hasNext()) {
			DataColumn c = (DataColumn) iter.next();
			if (!isDrawn(c)) continue;
			double w = c.getWidth(settings, ig, height);
			// Each sub column's output goes into its own group.
			ig.pushGrouping();
			c.drawData(ig, x, starty, w, height, settings);
			ig.popGrouping();
			x += w;
		}
	}
}
