package map;

/**
 * The extent of a child map on its parent; width and height in unscaled pixels.
 */
public class MapRectangle extends MapLocation {
	int width, height;

	public MapRectangle(double longitude, double latitude, int pixelWidth, int pixelHeight, String mapName) {
		super(longitude, latitude, mapName, "");
		width = pixelWidth;
		height = pixelHeight;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
