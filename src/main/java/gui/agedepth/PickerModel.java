package gui.agedepth;

import datastore.DataColumn;
import datastore.Datapoint;
import datastore.EventColumn;
import datastore.MetaColumn;
import datastore.RootColumn;

import gui.editor.SpreadSheetTableModel;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class PickerModel extends SpreadSheetTableModel {

	RootColumn baseCol;
	Vector items = new Vector();
	
	/**
	 * One item is created per comma-separated name in an event's label. All names from one
	 * datapoint share its baseAge and source.
	 */
	public class AgeDepthItem {
		public String name;
		public double age;
		public Datapoint source;
	}
	
	public class PickerRow extends SpreadSheetTableModel.Row {
		/**
		 * Two cells, matching the Name and unit columns.
		 */
		public PickerRow() { super(); cells.setSize(2); }
		public AgeDepthItem item;
	}
	
	/**
	 * Create a Picker model for RootColumn baseCol, containing all the events in the root column.
	 * @param baseCol
	 */
	public PickerModel(RootColumn baseCol) {
		this.baseCol = baseCol;
		columnNames.add("Name");
		// The second header is only the first word of the unit text.
		columnNames.add(baseCol.unit.getFirstWord());
		
		spider(baseCol);
		showSubsetMatching(null);
	}
	
	
	/**
	 * Recurses depth-first through nested MetaColumns and collects only EventColumn data. Every
	 * subcolumn must be a DataColumn, or the cast throws.
	 */
	protected final void spider(MetaColumn col) {
		Iterator subs = col.getSubColumns();
		while(subs.hasNext()) {
			DataColumn dc = (DataColumn) subs.next();
			if(dc instanceof MetaColumn) {
				spider( (MetaColumn) dc);
			} else if(dc instanceof EventColumn) {
				Iterator points = dc.getData();
				while(points.hasNext()) {
					Datapoint dp = (Datapoint) points.next();
					// StringTokenizer skips empty tokens, so "A,,B" yields two items, "A" and "B".
					// Surrounding spaces are kept in the names.
					StringTokenizer st = new StringTokenizer(dp.label, ",");
					while(st.hasMoreTokens()) {
						String name = st.nextToken();
						AgeDepthItem item = new AgeDepthItem();
						item.name = name;
						item.age = dp.baseAge;
						item.source = dp;
						items.add(item);
					}
				}
			}
		}
	}
	
	/**
	 * Display Age/Depth items with names matching match.name
	 * @param match
	 */
	protected final void showSubsetMatching(AgeDepthItem match) {
		// Rebuilds the rows from the full item list every time. A null match shows everything;
		// name comparison ignores case.
		Iterator iter = items.iterator();
		data.removeAllElements();
		while(iter.hasNext()) {
			AgeDepthItem item = (AgeDepthItem) iter.next();
			if(match == null || item.name.compareToIgnoreCase(match.name) == 0) {
				PickerRow r = new PickerRow();
				r.setCol(0, item.name);
				r.setCol(1, new Double(item.age));
				r.item = item;
				data.add(r);
			}
		}
		fireTableDataChanged();
	}
	
	/**
	 * Declares all cells as uneditable
	 * @param row
	 * @param col
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	/**
	 * Specifies which value-types belong to each column
	 * @param c Column number to retrieve class for
	 */
	public Class getColumnClass(int c) {
		switch(c) {
			case 0: return String.class;
			case 1: return Double.class;
		}
		return Object.class;
	}
	
	
	
}
