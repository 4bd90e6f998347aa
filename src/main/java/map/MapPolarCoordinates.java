package map;

import gui.ErrorHandler;

import java.awt.Point;
import java.util.HashMap;

/**
 * A map around a pole (azimuthal equidistant): the pole (CENTER LAT 90 or -90) is the image's
 * center, the meridian CENTER LON points down (north pole) or up (south pole), east lies to the
 * right, and RADIUS degrees of latitude away from the pole reach the image's edges.
 */
public class MapPolarCoordinates extends MapCoordinates {
	public double centerLat, centerLon, radius;

	public MapPolarCoordinates() { }

	@Override
	public void parseCoordinates(HashMap<String, Integer> header, String[] values) {
		centerLat = Double.parseDouble(values[header.get("CENTER LAT")]);
		centerLon = Double.parseDouble(values[header.get(header.get("CENTER LONG") != null ? "CENTER LONG" : "CENTER LON")]);
		radius = Double.parseDouble(values[header.get("RADIUS")]);
	}

	@Override
	public void parseCoordinates(HashMap<String, Integer> header, String[] values, int lineNumber, String fileName) {
		try {
			parseCoordinates(header, values);
		} catch (NullPointerException e) {
			String exceptionMessage = "Expected \"CENTER LAT\", \"CENTER LON\" and \"RADIUS\" on line "
					+ lineNumber + "\n" + "In file: " + fileName;
			ErrorHandler.showError(e, exceptionMessage, "Invalid Header Error Detected", ErrorHandler.ERROR);
		}
	}

	@Override
	public Point convertCoordinates(Object[] params) {
		double longitude = (Double) params[0];
		double latitude = (Double) params[1];
		int frameWidth = (Integer) params[2];
		int frameHeight = (Integer) params[3];
		boolean north = centerLat >= 0;
		double r = (north ? 90 - latitude : 90 + latitude) / radius;
		double a = Math.toRadians(longitude - centerLon);
		double x = frameWidth / 2.0 * (1 + r * Math.sin(a));
		double y = frameHeight / 2.0 * (1 + (north ? 1 : -1) * r * Math.cos(a));
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public static String getTypeKeyword() {
		return "POLAR";
	}
}
