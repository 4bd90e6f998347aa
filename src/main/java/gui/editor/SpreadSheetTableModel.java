package gui.editor;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a SpreadSheet: a Vector of column names and a Vector of Rows.
 */
public class SpreadSheetTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	protected Vector columnNames = new Vector();
	protected Vector data = new Vector();

	/**
	 * One row of cells.
	 */
	public class Row {
		protected Vector cells = new Vector();

		public Row() {
		}

		public void setCol(int col, Object value) {
			if (col >= cells.size()) {
				cells.setSize(col + 1);
			}
			cells.set(col, value);
		}

		public Object getCol(int col) {
			if (col >= cells.size()) {
				return null;
			}
			return cells.get(col);
		}
	}

	public SpreadSheetTableModel() {
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public String getColumnName(int col) {
		Object o = columnNames.get(col);
		return o == null ? "" : o.toString();
	}

	/**
	 * @return the header's tool tip, or null for none
	 */
	public String getColumnToolTip(int col) {
		return null;
	}

	public Row getRow(int row) {
		return (Row) data.get(row);
	}

	public Object getValueAt(int row, int col) {
		return getRow(row).getCol(col);
	}

	public void setValueAt(Object value, int row, int col) {
		getRow(row).setCol(col, value);
		fireTableCellUpdated(row, col);
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	/**
	 * Inserts count empty rows before row atRow.
	 * @return null, or an error text
	 */
	public String addRows(int count, int atRow) {
		if (atRow < 0 || atRow > data.size()) {
			atRow = data.size();
		}
		for (int i = 0; i < count; i++) {
			Row r = new Row();
			r.cells.setSize(columnNames.size());
			data.add(atRow, r);
		}
		if (count > 0) {
			fireTableRowsInserted(atRow, atRow + count - 1);
		}
		return null;
	}

	/**
	 * Removes the given rows.
	 * @return null, or an error text
	 */
	public String removeRows(int[] rows) {
		int[] r = rows.clone();
		java.util.Arrays.sort(r);
		for (int i = r.length - 1; i >= 0; i--) {
			if (r[i] >= 0 && r[i] < data.size()) {
				data.remove(r[i]);
			}
		}
		fireTableDataChanged();
		return null;
	}
}
