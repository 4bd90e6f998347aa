package datastore.ages;

import java.util.List;
import java.util.Vector;

/**
 * Converts ages (e.g. depths) by linear interpolation between (from, to) points given in order
 * (an "ageconvert-interpolate" block). Two points with the same "from" value make a gap: an age
 * at that key converts to the upper value as a base age (dir 1) and the lower one as a top age
 * (dir -1). Outside the table the end segments are extended.
 */
public class AgeConverter {
	public static class Gap {
		public double gapKey;
		public double gapValueTop;
		public double gapValueBase;
	}

	protected Vector from = new Vector();
	protected Vector to = new Vector();
	protected List gaps = null;

	public AgeConverter() {
	}

	/** Adds one row of the table; rows come in ascending "from" order. */
	public void addPoint(double f, double t) {
		int n = from.size();
		if (n > 0 && ((Double) from.get(n - 1)).doubleValue() == f) {
			Gap g = new Gap();
			g.gapKey = f;
			g.gapValueTop = ((Double) to.get(n - 1)).doubleValue();
			g.gapValueBase = t;
			if (gaps == null) gaps = new Vector();
			gaps.add(g);
		}
		from.add(new Double(f));
		to.add(new Double(t));
	}

	/** The gaps in ascending key order, or null when there are none. */
	public List getGaps() {
		return gaps;
	}

	/**
	 * @param dir -1 converts the age as the top of an interval, 1 as its base.
	 */
	public double convertAge(double age, int dir) {
		int n = from.size();
		if (n == 0) return age;
		if (n == 1) return age - f(0) + t(0);
		if (gaps != null) {
			for (int i = 0; i < gaps.size(); i++) {
				Gap g = (Gap) gaps.get(i);
				if (g.gapKey == age)
					return dir < 0 ? g.gapValueBase : g.gapValueTop;
			}
		}
		int i = 1;
		while (i < n - 1 && (f(i) < age || f(i) == f(i - 1)))
			i++;
		int j = i - 1;
		if (f(i) == f(j)) {
			if (j > 0) j--; else if (i < n - 1) i++;
		}
		if (f(i) == f(j)) return t(j);
		return t(j) + (age - f(j)) * (t(i) - t(j)) / (f(i) - f(j));
	}

	private double f(int i) {
		return ((Double) from.get(i)).doubleValue();
	}

	private double t(int i) {
		return ((Double) to.get(i)).doubleValue();
	}
}
