/*
 * Reads the upper-left and lower-right corners of a rectangular map, as longitude and latitude,
 * from one row of header-indexed values. It then scales a longitude/latitude pair linearly into a
 * pixel position inside a frame. A parseCoordinates overload must run before convertCoordinates,
 * which reads both corner fields.
 */
package map;

import gui.ErrorHandler;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.HashMap;

public class MapRectangularCoordinates extends MapCoordinates
{
	/**
	 * Each corner holds longitude in x and latitude in y, and both stay null until a parse sets
	 * them.
	 */
	public java.awt.geom.Point2D.Double upperLeft;
	public java.awt.geom.Point2D.Double lowerRight;
	public MapRectangularCoordinates() { }
	
	/**
	 * If a column is missing, header.get returns null and unboxing it throws NullPointerException,
	 * which this overload does not catch; a non-numeric cell throws NumberFormatException.
	 */
	@Override
	public void parseCoordinates(HashMap<String, Integer> header, String[] values) 
	{
		double lon = Double.parseDouble(values[header.get("UPPER LEFT LON")]);
		double lat = Double.parseDouble(values[header.get("UPPER LEFT LAT")]);
		upperLeft = new java.awt.geom.Point2D.Double(lon, lat);
		lon = Double.parseDouble(values[header.get("LOWER RIGHT LON")]);
		lat = Double.parseDouble(values[header.get("LOWER RIGHT LAT")]);
		lowerRight = new java.awt.geom.Point2D.Double(lon, lat);
	}

	/**
	 * Accepts LONG or LON column names and prefers LONG; if neither is present, lon keeps its
	 * previous value, which is 0 for the upper-left corner. A missing LAT column is reported
	 * through ErrorHandler with the line and file, and a corner assigned before the failure keeps
	 * its new value.
	 */
	@Override
	public void parseCoordinates(HashMap<String, Integer> header, String[] values, int lineNumber, String fileName) 
	{
		try
		{
		double lon = 0;
		if (header.get("UPPER LEFT LONG") != null)
		{
			lon = Double.parseDouble(values[header.get("UPPER LEFT LONG")]);
		}
		else if (header.get("UPPER LEFT LON") != null)
		{
			lon = Double.parseDouble(values[header.get("UPPER LEFT LON")]);
		}
		
		double lat = Double.parseDouble(values[header.get("UPPER LEFT LAT")]);
		upperLeft = new java.awt.geom.Point2D.Double(lon, lat);
		
		if (header.get("LOWER RIGHT LONG") != null)
		{
			lon = Double.parseDouble(values[header.get("LOWER RIGHT LONG")]);
		}
		else if (header.get("LOWER RIGHT LON") != null)
		{
			lon = Double.parseDouble(values[header.get("LOWER RIGHT LON")]);
		}
		
		lat = Double.parseDouble(values[header.get("LOWER RIGHT LAT")]);
		lowerRight = new java.awt.geom.Point2D.Double(lon, lat);
		}
		catch (NullPointerException e)
		{
			String exceptionMessage = "Expected \"UPPER LEFT LON\", \"UPPER LEFT LAT\", \"LOWER RIGHT LON\" OR \"LOWER RIGHT LAT\" on line "
					+ lineNumber + "\n" + "In file: " + fileName;
			String exceptionMessageTitle = "Invalid Header Error Detected";
			ErrorHandler.showError(e, exceptionMessage, exceptionMessageTitle, ErrorHandler.ERROR);
		}
	}
	
	/**
	 * params must hold Double, Double, Integer, Integer: longitude, latitude, width, height. Each
	 * axis is the distance from the upper-left corner divided by the corner span, scaled to the
	 * frame and truncated. For example, corners (-10, 50) and (10, 30), frame 200x100 and point
	 * (0, 40) give x = 200*10/20 = 100 and y = 100*10/20 = 50.
	 */
	@Override
	public Point convertCoordinates(Object[] params)
	{
		double longitude = (double)params[0];
		double latitude = (double)params[1];
		int frameWidth = (int)params[2];
		int frameHeight = (int)params[3];
		int newLong;
		if(upperLeft.x < 0)
		{
			newLong = (int) ((frameWidth * Math.abs(longitude - upperLeft.x)) / Math.abs(upperLeft.x - lowerRight.x));
		}
		else
		{
			newLong = (int) ((frameWidth * Math.abs(longitude - upperLeft.x)) / Math.abs(upperLeft.x - lowerRight.x));
		}
		int newLat;
		if(upperLeft.y > 0)
		{
			newLat = (int) ((frameHeight * Math.abs(upperLeft.y - latitude)) / Math.abs(upperLeft.y - lowerRight.y)); 
		}
		else
		{
			newLat = (int) ((frameHeight * Math.abs(upperLeft.y - latitude)) / Math.abs(lowerRight.y - upperLeft.y)); 
		}
		
		return new Point(newLong, newLat);
	}
	
	public static String getTypeKeyword()
	{
		return "RECTANGULAR";
	}
	
}
