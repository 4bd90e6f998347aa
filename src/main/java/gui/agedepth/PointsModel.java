package gui.agedepth;

import datastore.RootColumn;

import gui.editor.SpreadSheetTableModel;

import java.util.Vector;

public class PointsModel extends SpreadSheetTableModel {
	
	RootColumn baseCol;
	Vector items = new Vector();
	
	public class PointsRow extends SpreadSheetTableModel.Row {
		/**
		 * Three cells, matching the Name, X and Y columns.
		 */
		public PointsRow() { super(); cells.setSize(3); }
	}
	
	/**
	 * Create a model for the points selected by the user
	 */
	public PointsModel() {
		columnNames.add("Name");
		columnNames.add("X");
		columnNames.add("Y");
	}
	
	/**
	 * The Name column takes the X item's name only; the Y item contributes just its age. Duplicate
	 * pairs are added again as new rows.
	 */
	public void addPoint(PickerModel.AgeDepthItem xItem, PickerModel.AgeDepthItem yItem) {
		PointsRow r = new PointsRow();
		r.setCol(0, xItem.name);
		r.setCol(1, new Double(xItem.age));
		r.setCol(2, new Double(yItem.age));
		data.add(r);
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
			case 2: return Double.class;
		}
		return Object.class;
	}
	
	
	
}
