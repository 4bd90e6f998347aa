package datastore;

import java.io.Serializable;

/**
 * The unit of the ages in a column tree, e.g. "Ma" or "meters". Units whose first word starts with
 * "up" (e.g. "Upmeters") count upward, so their ages are negated for drawing.
 */
public class Unit implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String name;

	public Unit(String name) {
		this.name = (name == null) ? "" : name.trim();
	}

	public String getName() {
		return name;
	}

	public String getFirstWord() {
		String[] words = name.split("\\s+");
		return words.length > 0 ? words[0] : "";
	}

	public boolean isNegated() {
		return getFirstWord().toLowerCase().startsWith("up");
	}

	/** Names of the interval (ZoneColumn) columns whose blocks offer top/base choices. */
	public String[] getIntervalColNames() {
		String w = getFirstWord();
		if (w.equalsIgnoreCase("Ma") || w.equalsIgnoreCase("Myr"))
			return new String[] {"Stage", "Series", "Period"};
		return new String[] {"Stage", "Interval"};
	}

	/** Equal to a Unit or a String of the same name, ignoring case. */
	public boolean equals(Object o) {
		if (o instanceof Unit)
			return name.equalsIgnoreCase(((Unit) o).name);
		if (o instanceof String)
			return name.equalsIgnoreCase((String) o);
		return false;
	}

	public int hashCode() {
		return name.toLowerCase().hashCode();
	}

	public String toString() {
		return name;
	}
}
