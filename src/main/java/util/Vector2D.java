package util;

/**
 * Easy to use, optimized 2D vector class for java
 * methods marked returning R will not modify the instance
 */
public class Vector2D {
	public double x, y;
	public Vector2D(double x, double y){
		this.x = x;
		this.y = y;
	}
	public Vector2D(Vector2D s) {
		this.x = s.x;
		this.y = s.y;
	}
	/**
	 * Vector from point a to point b, e.g. a=(1,1), b=(4,5) gives (3,4).
	 */
	public Vector2D(Vector2D a, Vector2D b) {
		this.x = b.x-a.x;
		this.y = b.y-a.y;
	}
	public double getX() {
		return x;
	}
	public double getY() {
		return y;
	}
	public double length() {
		return Math.sqrt(x*x+y*y);
	}
	public double lengthSquared() {
		return x*x+y*y;
	}
	/**
	 * A zero-length vector ends with NaN components.
	 */
	public void normalize() {
		double l = length();
		this.x/=l;
		this.y/=l;
	}
	/**
	 * Scales by l over the current length; a negative l also reverses direction.
	 */
	public void setLength(double l) {
		double cl = length();
		double mul = l/cl;
		this.x*=mul;
		this.y*=mul;
	}
	public Vector2D setLengthR(double l) {
		Vector2D ret = new Vector2D(this);
		ret.setLength(l);
		return ret;
	}
	public void mul(double factor) {
		this.x*=factor;
		this.y*=factor;
	}
	public Vector2D mulR(double factor) {
		return new Vector2D(this.x*factor, this.y*factor);
	}
	public Vector2D addR(Vector2D o) {
		return new Vector2D(this.x+o.x, this.y+o.y);
	}
	public Vector2D subR(Vector2D o) {
		return new Vector2D(this.x-o.x, this.y-o.y);
	}
	public void add(double xa, double ya) {
		this.x += xa;
		this.y += ya;
	}
	public void add(Vector2D o) {
		this.x += o.x;
		this.y += o.y;
	}
	public double dotProduct(Vector2D o) {
		return this.x*o.x+this.y*o.y;
	}
	
	/**
	 * Turn this vector 90 degrees
	 */
	public void perpSlope() {
		// Maps (x, y) to (y, -x), a clockwise turn: (1,0) becomes (0,-1).
		double temp = this.x;
		this.x = this.y;
		this.y = temp;
		this.x*=1;
		this.y*=-1;
	}
	public Vector2D perpSlopeR() {
		Vector2D ret = new Vector2D(this);
		ret.perpSlope();
		return ret;
	}
	/**
	 * Signed length of this along a; a must be non-zero. E.g. (3,4) in (1,0) gives 3.
	 */
	public double compThisInA(Vector2D a) {
		return a.dotProduct(this)/a.length();
	}
	/**
	 * Returns this vector projected onto a
	 */
	public Vector2D projThisOntoA(Vector2D a) {
		Vector2D ret = new Vector2D(a);
		ret.setLength(compThisInA(a));
		return ret;
	}
	/**
	 * Equal when the squared distance is under 1e-6, i.e. within 0.001. Overloads rather than
	 * overrides Object.equals.
	 */
	public boolean equals(Vector2D other) {
		double norm = (other.x-this.x)*(other.x-this.x)+(other.y-this.y)*(other.y-this.y);
		if(norm<0.000001) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public String toString() {
		return "x=" + this.x + " y=" + this.y;
	}
	
	/*
	 * Project a point onto a line and return the vector form the project point to tte external point
	 */
	public Vector2D perpVectorFromLineToPoint(Point starting_point_for_vector,Point external_point) {
		// Line through the start point with this direction: A*x+B*y+C=0, where (A,B) is the
		// direction of perpSlopeR(), so a positive distance lies on that side.
		double A = this.y;
		double B = -this.x;
		double C = -(A*starting_point_for_vector.x+B*starting_point_for_vector.y);
		// Signed point-to-line distance, its sign giving the side. Line y=x and point (0,2) give
		// about -1.414.
		double distance = (A*external_point.x+B*external_point.y+C)/Math.sqrt(A*A+B*B);
		Vector2D ret = perpSlopeR();
		ret.setLength(distance);
		return ret;
	}
}
