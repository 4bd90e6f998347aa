package datastore.editor;

import datastore.DataColumn;
import datastore.Datapoint;
import datastore.ZoneColumn;

import java.util.Collection;

/**
 * Keeps the rows of an editor table in step with a column's data: row n is the n-th point of the
 * collection. Points are removed and added again around a change, since the data is sorted by age.
 */
public class DataSteward {
	protected Collection data;
	protected DataColumn.TableInterpreter interpreter;
	private Object[] rows = null;

	public DataSteward(Collection data, DataColumn.TableInterpreter interpreter) {
		this.data = data;
		this.interpreter = interpreter;
	}

	public DataColumn.TableInterpreter getInterpreter() {
		return interpreter;
	}

	/**
	 * The collection the rows come from.
	 */
	protected Collection getCollection() {
		return data;
	}

	/**
	 * Puts a point into every collection that holds this steward's points.
	 */
	protected void store(Datapoint p) {
		getCollection().add(p);
	}

	/**
	 * Takes a point out of every collection that holds this steward's points.
	 */
	protected void unstore(Datapoint p) {
		getCollection().remove(p);
	}

	/**
	 * Called for each point made by this steward, before it is stored.
	 */
	protected void newDatapoint(Datapoint p) {
	}

	protected final Object[] rows() {
		if (rows == null) {
			Collection c = getCollection();
			synchronized (c) {
				rows = c.toArray();
			}
		}
		return rows;
	}

	public int size() {
		return rows().length;
	}

	public Datapoint get(int row) {
		return (Datapoint) rows()[row];
	}

	public int indexOf(Datapoint p) {
		Object[] r = rows();
		for (int i = 0; i < r.length; i++) {
			if (r[i] == p) {
				return i;
			}
		}
		return -1;
	}

	public Object getValue(int row, int col) {
		return interpreter.getValue(get(row), col);
	}

	/**
	 * Sets one cell; the point is taken out and put back so it sorts by its new age.
	 * @return the point's row afterwards
	 */
	public int setValue(int row, Object value, int col) {
		Datapoint p = get(row);
		unstore(p);
		try {
			interpreter.setValue(p, value, col);
		} finally {
			store(p);
			rows = null;
		}
		return indexOf(p);
	}

	/**
	 * Makes count empty points whose age sorts them at row atRow.
	 */
	public void addRows(int count, int atRow) {
		double age = 0;
		int n = size();
		if (n > 0) {
			age = get(Math.max(0, Math.min(atRow, n) - 1)).baseAge;
		}
		for (int i = 0; i < count; i++) {
			Datapoint p = createDatapoint();
			p.baseAge = age;
			store(p);
		}
		rows = null;
	}

	/**
	 * Makes a new point from one cell value, as typed into the blank row below the data.
	 * @return the new point's row
	 */
	public int addRow(Object value, int col) {
		Datapoint p = createDatapoint();
		if (size() > 0) {
			p.baseAge = get(size() - 1).baseAge;
		}
		try {
			interpreter.setValue(p, value, col);
		} finally {
			store(p);
			rows = null;
		}
		return indexOf(p);
	}

	public void removeRows(int[] rowNums) {
		Object[] r = rows();
		for (int i = 0; i < rowNums.length; i++) {
			if (rowNums[i] >= 0 && rowNums[i] < r.length) {
				unstore((Datapoint) r[rowNums[i]]);
			}
		}
		rows = null;
	}

	/**
	 * Drops the cached rows after the collection changed elsewhere.
	 */
	public void refresh() {
		rows = null;
	}

	protected Datapoint createDatapoint() {
		Datapoint p = interpreter.createEmptyDatapoint();
		// A zone column draws and writes only ZCDatapoints.
		if (interpreter instanceof ZoneColumn.TableInterpreter && !(p instanceof ZoneColumn.ZCDatapoint)) {
			p = new ZoneColumn.ZCDatapoint(p);
		}
		newDatapoint(p);
		return p;
	}
}
