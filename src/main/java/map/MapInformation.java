package map;

import java.util.ArrayList;

/**
 * One map of a datapack: its image, coordinates, parent map and locations.
 * parentName is null for a root map; parentCoordinates give the map's extent on its parent.
 */
public class MapInformation {
	public String mapName, imageName, parentName;
	public MapCoordinates coordinates, parentCoordinates;
	public ArrayList<MapLocation> locations = new ArrayList<MapLocation>();

	public MapInformation() { }
}
