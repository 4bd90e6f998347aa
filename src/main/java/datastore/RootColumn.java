package datastore;

/**
 * The top of a column tree: Datastore.rootColumn, and under it one RootColumn per age unit.
 */
public class RootColumn extends MetaColumn {
	private static final long serialVersionUID = 1L;

	public RootColumn(String colName, Unit unit) {
		super(colName);
		this.unit = unit;
		drawTitle = false;
	}
}
