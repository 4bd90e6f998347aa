package util;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Simple 3d vector class that is more intuitive than using Point3d and Vector3d
 *
 */
public class Vector3D {
	public double x, y, z;
	
	public Vector3D() {
		this.x = 0;
		this.y = 0;
		this.z = 0;
	}

	public Vector3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3D(Vector3D vector) {
		this.x = vector.x;
		this.y = vector.y;
		this.z = vector.z;
	}

	public static Vector3D cross(Vector3D first, Vector3D second) {
		Vector3d firstVector = getVector(first);
		Vector3d secondVector = getVector(second);

		Vector3d result = new Vector3d();
		result.cross(firstVector, secondVector);

		return new Vector3D(result.x, result.y, result.z);
	}

	public boolean isOrthoganal(Vector3D vector) {
		double angle = getAngleDegrees(vector);
		// Only an angle computing to exactly 90.0 counts; no tolerance is applied.
		if (angle == 90) {
			return true;
		}
		return false;
	}

	public void add(Vector3D vector) {
		this.x += vector.x;
		this.y += vector.y;
		this.z += vector.z;
	}

	/**
	 * Adds both vectors onto this rather than replacing it: (1,0,0) with (1,1,0) and (0,0,2)
	 * becomes (2,1,2).
	 */
	public void add(Vector3D first, Vector3D second) {
		this.x += first.x + second.x;
		this.y += first.y + second.y;
		this.z += first.z + second.z;
	}

	public void sub(Vector3D vector) {
		this.x -= vector.x;
		this.y -= vector.y;
		this.z -= vector.z;
	}

	private void set(Tuple3d tuple) {
		this.x = tuple.x;
		this.y = tuple.y;
		this.z = tuple.z;
	}

	/**
	 * Returns the angle between the input vector and this vector
	 * in degrees.
	 * @param vector to check the angle against
	 */
	public double getAngleDegrees(Vector3D vector) {
		return Math.toDegrees(getAngleRadians(vector));
	}
	
	/**
	 * same as getAngleDegrees, but in radians.
	 */
	public double getAngleRadians(Vector3D vector) {
		Vector3d current = getVector();
		Vector3d comparison = getVector(vector);
		
		// Result lies in 0 to pi.
		return current.angle(comparison);
	}
	
	/**
	 * Treats both as points; gives the same result as distance.
	 */
	public double getDistance(Vector3D vector) {
		Point3d current = getPoint();
		Point3d target = getPoint(vector);
		
		return current.distance(target);
	}

	/**
	 * Returns the length of the vector.
	 */
	public double getLength() {
		Vector3d vector = getVector();
		return vector.length();
	}

	public void setLength(double length) {
		double currentLength = getLength();
		
		// A zero current length makes every component NaN.
		div(currentLength);
		mul(length);
		
		// Checked only when assertions are enabled.
		assert(getLength() == length);
		
		// Prints to standard output on every call, comparing lengths at float precision.
		System.out.println((float)getLength()==(float)length);
	}

	/**
	 * multiplies the lengtsh of the vertex by the amount.
	 */
	public void mul(double value) {
		// A negative value also reverses direction.
		this.x *= value;
		this.y *= value;
		this.z *= value;
	}

	/**
	 * divides the seperate components by the entered value.
	 */
	public void div(double value) {
		// Dividing by zero yields infinite or NaN components.
		this.x /= value;
		this.y /= value;
		this.z /= value;

	}

	/**
	 * reverses the direction of the vector.
	 * Like multiplying the values by -1
	 */
	public void reverseDirection() {
		this.x = -this.x;
		this.y = -this.y;
		this.z = -this.z;
	}

	/**
	 * converts the value to Vector3d
	 * @return Vector3d version of the values
	 */
	private Vector3d getVector() {
		// A fresh copy, so vecmath operations never touch these fields.
		return new Vector3d(x, y, z);
	}
	
	/**
	 * static conversion from Vector3D to Vector3d
	 * @param vector Vector3D value
	 * @return Vector3d
	 */
	private static Vector3d getVector(Vector3D vector) {
		return new Vector3d(vector.x, vector.y, vector.z);
	}

	/**
	 * Converts the components of the class to Point3d
	 */
	private Point3d getPoint() {
		return new Point3d(x, y, z);
	}
	
	/**
	 * returns a static Point3d from Vector3D.
	 * @param vector vector to convert to Point3d
	 */
	private static Point3d getPoint(Vector3D vector) {
		return new Point3d(vector.x, vector.y, vector.z);
	}
	
	
	public double distance(Vector3D vector) {
		Point3d current = getPoint();
		Point3d toGet = getPoint(vector);
		
		return current.distance(toGet);
	}
}
