/*
 * Receives each DataColumnChangeEvent that DataColumn.fireChange sends to registered listeners.
 */
package datastore;

public interface DataColumnChangeListener {
	public void DataColumnChanged(DataColumnChangeEvent evt);
}
