package datastore.editor;

import java.util.Iterator;
import java.util.Vector;

/**
 * One series of a column as the data editor shows it: either a single steward over the whole
 * data, or a list of groupings.
 */
public class DataSeries {
	protected DataSteward single = null;
	protected Vector groupings = new Vector();
	protected AbstractGroupingStewardGenerator generator = null;

	public DataSeries() {
	}

	public void setSingle(DataSteward steward) {
		single = steward;
	}

	public DataSteward getSingle() {
		return single;
	}

	public boolean isSingle() {
		return single != null;
	}

	public void addGrouping(GroupingSteward g) {
		groupings.add(g);
	}

	public void removeGrouping(GroupingSteward g) {
		groupings.remove(g);
	}

	public int getNumGroupings() {
		return groupings.size();
	}

	public Iterator groupingIterator() {
		return groupings.iterator();
	}

	public void setGroupingGenerator(AbstractGroupingStewardGenerator generator) {
		this.generator = generator;
	}

	public AbstractGroupingStewardGenerator getGroupingGenerator() {
		return generator;
	}
}
