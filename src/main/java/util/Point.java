package util;

/**
 * A 2D point; kept without equals/hashCode, since points serve as identity keys.
 */
public class Point extends Vector2D {
	public Point(double x, double y) {
		super(x, y);
	}
	public Point(Point p) {
		super(p);
	}
	public double distance(Point p) {
		return distance(p.x, p.y);
	}
	public double distance(double px, double py) {
		return Math.sqrt((x-px)*(x-px) + (y-py)*(y-py));
	}
	public double distanceSquared(Point p) {
		return (x-p.x)*(x-p.x) + (y-p.y)*(y-p.y);
	}
	public Point addRp(Vector2D o) {
		return new Point(x+o.x, y+o.y);
	}
	public Point subRp(Vector2D o) {
		return new Point(x-o.x, y-o.y);
	}
}
