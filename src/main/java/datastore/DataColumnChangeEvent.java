package datastore;

import java.util.EventObject;

/**
 * A change of a DataColumn (the source). Types: 2 structure, 3 selection, 4 display (name, gray-out).
 * Structure subtypes: 0 generic, 1 children structFrom..structTo added, 2 removed, 3 child moved
 * from structFrom to structTo.
 */
public class DataColumnChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public static final int STRUCTURE = 2;
	public static final int SELECTION = 3;
	public static final int DISPLAY = 4;

	protected int type;
	protected int structChangeType = 0;
	public int structFrom = 0;
	public int structTo = 0;

	public DataColumnChangeEvent(DataColumn source, int type) {
		super(source);
		this.type = type;
	}

	public DataColumnChangeEvent(DataColumn source, int structChangeType, int from, int to) {
		super(source);
		this.type = STRUCTURE;
		this.structChangeType = structChangeType;
		structFrom = from;
		structTo = to;
	}

	public int getType() {
		return type;
	}

	public int getStructChangeType() {
		return structChangeType;
	}
}
