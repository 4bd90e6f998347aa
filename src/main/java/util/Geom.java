package util;

import java.util.Comparator;

public class Geom {
	/**
	 * Returns a vector perpendicular to the line defined by a and b
	 * @return
	 */
	public static Vector2D getVectorPerpToLine(Point a,Point b) {
		return new Vector2D(
				-(b.y - a.y),
				b.x - a.x);
	}
	public static double getPointLineDistance(Point p,Point a,Point b) {
		Vector2D v = getVectorPerpToLine(a,b);
		Vector2D r = new Vector2D(a.x - p.x, a.y - p.y);
		return Math.abs(r.compThisInA(v));
	}
	
	/**
	 * Vertices must be given in order around a convex quad. For each edge, p must lie on the same
	 * side as the vertex two places ahead. Points on an edge count as inside.
	 */
	public static boolean isPointInsideQuad(Point p,Point p1,Point p2,Point p3,Point p4) {
		Point[] ps = new Point[] {p1,p2,p3,p4};
		for (int i=0; i<ps.length; i++) {
			int me = i;
			int next = (i+1) % ps.length;
			int test = (i+2) % ps.length;
			if (isSameSide(ps[me],ps[next], ps[test], p) == false)
				return false;
		}
		return true;
	}
	
	/**
	 * Returns the point that two segments intersect at or null if they don't
	 * @param p1
	 * @param p2
	 * @param p3
	 * @param p4
	 * @return
	 */
	public static Point getLineSegmentIntersection(Point p1,Point p2,Point p3,Point p4)
	{
		double uaNum = (p4.x-p3.x)*(p1.y-p3.y) - (p4.y-p3.y)*(p1.x-p3.x);
		double ubNum = (p2.x-p1.x)*(p1.y-p3.y) - (p2.y-p1.y)*(p1.x-p3.x);
		// ua is the position along p1-p2 (0 at p1, 1 at p2) and ub the position along p3-p4.
		double den    = (p4.y-p3.y)*(p2.x-p1.x) - (p4.x-p3.x)*(p2.y-p1.y);
		
		if (den == 0) // they're parallel, or the same line
			return null;
		
		double ua = uaNum / den;
		double ub = ubNum / den;
		
		// The 1e-6 tolerance lets segments that just touch at an endpoint still intersect despite
		// rounding. ua is clamped so the returned point stays on p1-p2.
		if (ua < - .000001 || ua > 1.000001 || ub < - .000001 || ub > 1.000001) // out of range
			return null;
		
		if (ua < 0)
			ua = 0;
		if (ua > 1.0)
			ua = 1.0;
		
		double x = p1.x + ua * (p2.x-p1.x);
		double y = p1.y + ua * (p2.y-p1.y);
		
		return new Point(x,y); 		
	}

	/**
	 * Returns the point that two lines intersect at.  This is different
	 * than getLineSegmentIntersection in that these are lines:  this returns
	 * a non-null if the lines through p1,p2 and p3,p4 intersect, even if the segments
	 * themselves don't intersect.  Returns null if the lines are parallel.
	 * @param p1
	 * @param p2
	 * @param p3
	 * @param p4
	 * @return
	 */
	public static Point getLineIntersection(Point p1,Point p2,Point p3,Point p4)
	{
		double uaNum = (p4.x-p3.x)*(p1.y-p3.y) - (p4.y-p3.y)*(p1.x-p3.x);
		double ubNum = (p2.x-p1.x)*(p1.y-p3.y) - (p2.y-p1.y)*(p1.x-p3.x);
		double den    = (p4.y-p3.y)*(p2.x-p1.x) - (p4.x-p3.x)*(p2.y-p1.y);
		
		if (den == 0) // they're parallel, or the same line
			return null;
		
		// ua is not range-checked, so the point can lie beyond either segment.
		double ua = uaNum / den;
		double x = p1.x + ua * (p2.x-p1.x);
		double y = p1.y + ua * (p2.y-p1.y);
		
		return new Point(x,y); 		
	}	
	
	protected static class CWComparator implements Comparator {
	    public Point center;
	    public CWComparator(Point center) {
	      this.center = center;
	    }

	    public int compare(Object o1, Object o2) {
	      Point p1 = (Point) o1;
	      Point p2 = (Point) o2;
	      return Geom.ccw(center, p1, p2);
	    }
	}	
	protected static int ccw(Point a,Point b,Point c) {
		int n = 3;
		Point[] v = new Point[] {a,b,c};
	    // Shoelace sum, giving twice the signed triangle area. For a=(0,0), b=(1,0), c=(0,1) it is
	    // 1. Below 1e-5 in magnitude, the points are treated as collinear.
	    double area = v[n-1].getX() * v[0].getY() - v[0].getX() * v[n-1].getY();
	    for (int i=0; i<n-1; i++) {
	       area += (v[i].getX() * v[i+1].getY() - v[i+1].getX() * v[i].getY());
	    }
	    
	    if (area < .00001 && area > -0.00001)
	    	return 0;
	     
	    if (area >= 0)
	    	return -1; // in TS's graphic API, y values increase as you go down, so -1=CW
	    else
	    	return 1;
	}
	
	protected static boolean isSameSide(Point a,Point b,Point main,Point test) {
		int ccw1 = ccw(a,b,main);
		int ccw2 = ccw(a,b,test);
		
		if (ccw1 != 0 && ccw2 != 0) { // test whether on the line
			if (ccw1 == ccw2) // same side
				return true;
			else
				return false;
		}
		
		// A point on the line (ccw 0) counts as being on the same side.
		return true;
	}
}
