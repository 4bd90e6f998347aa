package datastore;

import gui.crossplot.Coordinate2D;
import gui.crossplot.Crossplot;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The accumulation rate (depth per age unit) of a crossplot's age-depth model: one (depth, rate) pair at the top depth
 * of each segment between consecutive model points, and one at the last model depth with the last segment's rate.
 */
public class AccumulationRateColumn extends DataColumn
{
	public static class AccuPair
	{
		public double depth;
		public double rate;

		public AccuPair(double depth, double rate)
		{
			this.depth = depth;
			this.rate = rate;
		}
	}

	public double min = 0;
	public double max = 0;
	public AccuPair[] accuPair = new AccuPair[0];

	public AccumulationRateColumn()
	{
		super("accumulation rate");
	}

	public AccumulationRateColumn setAccuRateCol(Crossplot crossplot)
	{
		ArrayList models = new ArrayList(crossplot.age_depth_models);
		Collections.sort(models);
		accuPair = new AccuPair[models.size() < 2 ? 0 : models.size()];
		for (int i = 0; i + 1 < models.size(); i++) {
			Coordinate2D p = (Coordinate2D) models.get(i);
			Coordinate2D q = (Coordinate2D) models.get(i + 1);
			double rate = q.age == p.age ? 0 : (q.depth - p.depth) / (q.age - p.age);
			accuPair[i] = new AccuPair(p.depth, rate);
			if (i + 2 == models.size())
				accuPair[i + 1] = new AccuPair(q.depth, rate);
			min = i == 0 ? rate : Math.min(min, rate);
			max = i == 0 ? rate : Math.max(max, rate);
		}
		return this;
	}

	/** Writes the rates as a point column, as CrossplotConverter does. */
	public void write(Writer w) throws IOException
	{
		w.write(name + "\tpoint\t150\t255/245/230\n");
		w.write("nopoints\t255/0/0\t\t" + min + "\t" + max + "\tsmoothed\n");
		for (int i = 0; i < accuPair.length; i++)
			w.write("\t" + accuPair[i].depth + "\t" + accuPair[i].rate + "\n");
	}
}
