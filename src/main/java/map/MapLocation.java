package map;

import java.awt.Color;
import java.awt.Point;

/**
 * A place on a map at a longitude/latitude; its name selects the column of the same name.
 * The center is a pixel in the scaled map image.
 */
public abstract class MapLocation {
	public static final Color COLOR_AVAILABLE = new Color(255, 0, 0);
	public static final Color COLOR_INFORMATIONAL = new Color(255, 255, 255);
	public static final Color COLOR_NO_INTERVAL_DATA = new Color(128, 128, 128);
	public static final Color COLOR_SELECTED = new Color(0, 200, 0);

	public double latitude, longitude;
	public String locationName;
	public String note;
	protected boolean selected = false;
	protected Point center = new Point(0, 0);

	public MapLocation(double longitude, double latitude, String locationName, String note) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.locationName = locationName;
		this.note = (note == null) ? "" : note;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getNote() {
		return (note == null) ? "" : note;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void changeSelected() {
		selected = !selected;
	}

	public Point getCenter() {
		return center;
	}

	public void setCenter(Point center) {
		this.center = center;
	}
}
