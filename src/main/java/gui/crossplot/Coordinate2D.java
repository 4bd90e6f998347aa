package gui.crossplot;

/**
 * One age/depth point of the crossplot: its SVG id and pixel position, its age and depth, and how it
 * is drawn. Points sort by age, then by x.
 */
public class Coordinate2D implements Comparable<Coordinate2D>
{
	public String id;
	public int x;
	public int y;
	public double age;
	public double depth;
	public String comment;
	public String fill;
	public int type;
	public int columnType;

	public Coordinate2D(String id, int x, int y, double age, double depth, String comment, String fill,
			int type, int columnType)
	{
		this.id = id;
		this.x = x;
		this.y = y;
		this.age = age;
		this.depth = depth;
		this.comment = comment;
		this.fill = fill;
		this.type = type;
		this.columnType = columnType;
	}

	public int compareTo(Coordinate2D o)
	{
		if (age != o.age)
			return age < o.age ? -1 : 1;
		return x < o.x ? -1 : (x == o.x ? 0 : 1);
	}
}
