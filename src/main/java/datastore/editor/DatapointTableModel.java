package datastore.editor;

import datastore.DataColumn;
import datastore.Datapoint;

import gui.editor.SpreadSheet;
import gui.editor.SpreadSheetTableModel;

/**
 * Editor table over a column's points: the columns come from the column's TableInterpreter, row n
 * is the steward's n-th point. A blank row below the data takes new points.
 */
public class DatapointTableModel extends SpreadSheetTableModel {
	private static final long serialVersionUID = 1L;

	protected DataSteward steward;
	protected DataColumn.TableInterpreter interpreter;

	public DatapointTableModel(DataSteward steward) {
		this.steward = steward;
		this.interpreter = steward.getInterpreter();
	}

	public void registerEditorsAndRenderers(SpreadSheet sheet) {
		interpreter.registerEditorsAndRenderers(sheet);
	}

	public int getRowCount() {
		return steward.size() + 1;
	}

	public int getColumnCount() {
		return interpreter.names.length;
	}

	public String getColumnName(int col) {
		return interpreter.names[col];
	}

	public Class getColumnClass(int col) {
		return interpreter.classes[col];
	}

	public String getColumnToolTip(int col) {
		if (interpreter.toolTips == null || col >= interpreter.toolTips.length) {
			return null;
		}
		return interpreter.toolTips[col];
	}

	public Object getValueAt(int row, int col) {
		if (row >= steward.size()) {
			return null;
		}
		return steward.getValue(row, col);
	}

	public void setValueAt(Object value, int row, int col) {
		if (row >= steward.size()) {
			if (value == null || value.toString().length() == 0) {
				return;
			}
			steward.addRow(value, col);
			fireTableRowsInserted(row, row);
			fireTableRowsUpdated(0, steward.size() - 1);
			return;
		}
		int newRow = steward.setValue(row, value, col);
		if (newRow == row) {
			fireTableCellUpdated(row, col);
		} else {
			fireTableRowsUpdated(Math.min(row, newRow), Math.max(row, newRow));
		}
	}

	/**
	 * A row that keeps to its point while the point sorts to other rows; the blank row makes its
	 * point from its first value. The caller fires the table change.
	 */
	public Row getRow(final int row) {
		return new Row() {
			Datapoint p = row < steward.size() ? steward.get(row) : null;

			public void setCol(int col, Object value) {
				if (p != null) {
					steward.setValue(steward.indexOf(p), value, col);
				} else if (value != null && value.toString().length() > 0) {
					p = steward.get(steward.addRow(value, col));
				}
			}
		};
	}

	public String addRows(int count, int atRow) {
		steward.addRows(count, atRow);
		fireTableDataChanged();
		return null;
	}

	public String removeRows(int[] rows) {
		steward.removeRows(rows);
		fireTableDataChanged();
		return null;
	}
}
