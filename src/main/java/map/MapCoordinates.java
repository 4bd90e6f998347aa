package map;

import java.util.HashMap;

/**
 * A map's coordinate system: parsed from a table row (header: upper-case column title to index)
 * and converting {Double lon, Double lat, Integer width, Integer height} into a java.awt.Point
 * pixel. Each subclass has a static getTypeKeyword() giving its type keyword.
 */
public abstract class MapCoordinates {
	public MapCoordinates() { }

	public abstract void parseCoordinates(HashMap<String, Integer> header, String[] values);

	public abstract void parseCoordinates(HashMap<String, Integer> header, String[] values, int lineNumber, String fileName);

	public abstract Object convertCoordinates(Object[] params);
}
