package datastore.editor;

/**
 * Makes a new, empty grouping for a series (the editor's "new grouping" control).
 */
public abstract class AbstractGroupingStewardGenerator {
	public abstract GroupingSteward createGroupingSteward(String type);
}
