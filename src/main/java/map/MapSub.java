package map;

/**
 * A small marker on a map (a sub-location), toggled directly.
 */
public class MapSub extends MapLocation {
	public static final int SIZE = 10;
	public static final int OFFSET = SIZE / 2;

	public MapSub(double longitude, double latitude, String locationName, String note) {
		super(longitude, latitude, locationName, note);
	}
}
