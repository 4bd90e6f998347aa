/*
 * Checks the rectangular and polar coordinate classes by parsing a header and one value row, then
 * converting longitude and latitude to pixel points.
 */
package map;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.util.HashMap;

import org.junit.Test;

public class MapCoordinatesTest {
	private static HashMap<String, Integer> header(String... titles) {
		HashMap<String, Integer> h = new HashMap<String, Integer>();
		for (int i = 0; i < titles.length; i++)
			h.put(titles[i], i);
		return h;
	}

	private static Point convert(MapCoordinates c, double lon, double lat, int w, int h) {
		return (Point) c.convertCoordinates(new Object[] { lon, lat, w, h });
	}

	@Test
	public void rectangularPutsKnownLatLonLinearly() {
		MapRectangularCoordinates c = new MapRectangularCoordinates();
		c.parseCoordinates(header("UPPER LEFT LONG", "UPPER LEFT LAT", "LOWER RIGHT LONG", "LOWER RIGHT LAT"),
				new String[] { "-180", "90", "180", "-90" }, 2, "test.txt");
		// On a 720 by 360 image spanning longitude -180..180 and latitude 90..-90, longitude 0
		// gives x = 180/360 × 720 = 360, and latitude 45 gives y = 45/180 × 360 = 90.
		assertEquals(new Point(360, 90), convert(c, 0, 45, 720, 360));
		assertEquals(new Point(540, 270), convert(c, 90, -45, 720, 360));
	}

	@Test
	public void polarPutsPoleInCenterAndMeasuresFromIt() {
		MapPolarCoordinates north = new MapPolarCoordinates();
		north.parseCoordinates(header("CENTER LAT", "CENTER LON", "RADIUS"), new String[] { "90", "0", "30" }, 2, "test.txt");
		assertEquals(new Point(100, 100), convert(north, 45, 90, 200, 200));
		// With a 30-degree radius on 200 by 200, latitude 75 is half the radius from the pole, 50
		// pixels from the centre toward longitude 90; latitude 60 at longitude 0 reaches the
		// bottom edge.
		assertEquals(new Point(150, 100), convert(north, 90, 75, 200, 200));
		assertEquals(new Point(100, 200), convert(north, 0, 60, 200, 200));
		MapPolarCoordinates south = new MapPolarCoordinates();
		south.parseCoordinates(header("CENTER LAT", "CENTER LONG", "RADIUS"), new String[] { "-90", "0", "30" }, 2, "test.txt");
		assertEquals(new Point(100, 0), convert(south, 0, -60, 200, 200));
	}
}
