package map;

/**
 * A station on a map, drawn as a circle.
 */
public class MapCircle extends MapLocation {
	public static final int SIZE = 16;
	public static final int OFFSET = SIZE / 2;

	public MapCircle(double longitude, double latitude, String locationName, String note) {
		super(longitude, latitude, locationName, note);
	}
}
