package map;

import java.awt.Point;
import java.awt.Polygon;

/**
 * A transect between two locations of the same map (their centers are kept current by the
 * map panel), drawn as a band; it sits at their midpoint.
 */
public class MapTransect extends MapLocation {
	private static final int WIDTH = 6;
	MapLocation start, end;
	private Polygon transect = new Polygon();

	public MapTransect(String locationName, MapLocation start, MapLocation end, String note) {
		super((start.longitude + end.longitude) / 2, (start.latitude + end.latitude) / 2, locationName, note);
		this.start = start;
		this.end = end;
	}

	public Polygon getTransect() {
		return transect;
	}

	/**
	 * Rebuilds the band in screen coordinates for the view centered at viewCenter in a panel of
	 * panelWidth x panelHeight.
	 */
	public void scaleTransect(Point viewCenter, int panelWidth, int panelHeight) {
		int dx = viewCenter.x - panelWidth / 2, dy = viewCenter.y - panelHeight / 2;
		double ax = start.getCenter().x - dx, ay = start.getCenter().y - dy;
		double bx = end.getCenter().x - dx, by = end.getCenter().y - dy;
		double len = Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay));
		double px = 0, py = WIDTH / 2.0;
		if (len > 0) {
			px = -(by - ay) / len * WIDTH / 2.0;
			py = (bx - ax) / len * WIDTH / 2.0;
		}
		transect = new Polygon();
		transect.addPoint((int) Math.round(ax + px), (int) Math.round(ay + py));
		transect.addPoint((int) Math.round(bx + px), (int) Math.round(by + py));
		transect.addPoint((int) Math.round(bx - px), (int) Math.round(by - py));
		transect.addPoint((int) Math.round(ax - px), (int) Math.round(ay - py));
	}
}
