/*
 * Shows one map image from the Datastore and draws its locations on top: circles, sub-points,
 * child-map rectangles and transect polygons, each coloured or pattern-filled from the selection
 * state and age data of its data column. loadMap must run before the first paint or mouse event,
 * because painting and hit-testing read currentMap and the location pixel centers that setCenters
 * fills in. The fields center and scale are shared by every method. center is the point of the
 * scaled image shown at the panel's middle, and scale is the whole-number zoom. Dragging moves
 * center, scales and zoom rescale it, and painting and hit-testing subtract the same viewport
 * offset from each location. Mouse moves go through mouseClicked to show tooltips, while clicks
 * toggle selections, open child maps or show a popup for stacked circles.
 */
package map;

import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;

import gui.ErrorHandler;
import gui.TSCAction;
import gui.TSCreator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import util.Debug;
import util.FileUtils;

/**
 * Listens to its own mouse events, registered in the constructor. The ActionListener method has an
 * empty body, so menu actions are handled by the anonymous listener built in mouseClicked.
 */
public class MapPanel extends JPanel implements MouseMotionListener, MouseListener, ActionListener {
	
	// Main Frame
	MapFrame mfd;
	/**
	 * Handed to every MapFrame this panel opens, through setMapGenerateAction on the new frame.
	 */
	TSCAction generateAction = null;
	
	// Display Image
	Image mapImage;
	/**
	 * Point of the scaled image that sits at the panel's middle, in scaled-image pixels. The
	 * viewport offset used everywhere is center minus half the panel size.
	 */
	Point center = new Point();
	/**
	 * Last press or drag position, used as the anchor for the next drag offset.
	 */
	Point mousePos = new Point();
	/**
	 * Written by mouseDragged and scales; scales reads it to work out the center's proportion
	 * before rescaling.
	 */
	Point oldCenter = new Point();
	/**
	 * Null until loadMap runs. Its locations list belongs to the Datastore's map, so changes to it
	 * are seen by every panel showing that map.
	 */
	MapInformation currentMap;
	Datastore ds;
	/**
	 * Kept so resetZoom can restore the preferred size and the starting center.
	 */
	Dimension initialSize;
	/**
	 * Last pattern image loaded during paint. It and tp are rebuilt for each location that needs a
	 * pattern fill.
	 */
	BufferedImage myPat = null;
	TexturePaint tp;

	int count =0;
	
	/**
	 * Later column and map lookups go to the new Datastore, but the loaded map and the location
	 * states are kept until the next loadMap or paint.
	 */
	public void setDs(Datastore ds) {
		this.ds = ds;
	}

	// The map's current scaling factor.
	public double scale;
	/**
	 * Replaced at the end of each mouseClicked call by the names and selected flags of the circles
	 * collected under the pointer. The popup listener flips flags in meSelected by name.
	 */
	public ArrayList<String> meLocations;public ArrayList<Boolean> meSelected;
	
	/**
	 * When false, paintComponent fills circles with facies patterns for age myBase. When true,
	 * clicks on stacked circles open a selection popup.
	 */
	public boolean interactive; //variable that decides wether to allow pop up windows
	
	/**
	 * The base age used for pattern fills when interactive is false.
	 */
	public double myBase = 0;
	/**
	 * Filled by newFaciesWindow from every datapoint of the opened map's columns and passed on to
	 * the new MapFrame.
	 */
	public double minAge = 0, maxAge = 0;
	
	/**
	 * Creates a map panel of the given size.
	 */
	public MapPanel(int width, int height, Datastore ds, boolean interactive) {		

//		Set up mouse listeners.
		super();
		// Moves are routed to mouseClicked through mouseMoved, so this single registration serves
		// both tooltips and clicks.
		addMouseListener(this);
		addMouseMotionListener(this);
		
		// Set up the initial size.
		this.initialSize = new Dimension(width, height);
		// Starting at half the size makes the image offset zero at scale 1; for example, width 800
		// gives center.x 400, and the drawImage x offset is -(400 - 400) = 0.
		center.x = width / 2; 
		center.y = height / 2;
		setPreferredSize(new Dimension(width, height));
		
		// Set up the scale.
		this.scale = 1;
		
		this.interactive = interactive;
		// The tooltip window must exist before the first mouse move, because displayTooltip and
		// mouseClicked use it directly.
		initTooltip();
		this.ds = ds;
		
		}

	/**
	 * Loads a new map based on the name. This should always be called to load a map; the constructor will
	 * not do anything. 
	 * 
	 * @param mapName The name of the map to load. This map must already exist in the Datastore ds.
	 */
	public void loadMap(String mapName) {
		// Get the map from the datastore.
		currentMap = ds.getMap(mapName);
		
		// Load the image into the desired map.
		try {
			// Reads the image from the file path stored in the map. If it fails, the message is
			// printed along with the working directory, and the JVM exits with status 1.
			mapImage = ImageIO.read(new File(currentMap.imageName));
			
		} catch (IOException e) {
			// FATAL error.
			System.out.println("FATAL ERROR: could not load map image \"" + currentMap.imageName + "\" in map \"" + currentMap.imageName + "\".");
			System.out.println("Exception was: " + e.toString());
			File f = new File(".");
			System.out.println("Current Directory is: " + f.getAbsolutePath());
			e.printStackTrace();
			System.exit(1);
		}
		
		// Add maps which are children of the current map.
		addChildren();
		// Runs after addChildren so that the rectangles just added also get pixel centers and
		// sizes.
		setCenters();
		
		// Repaint the image.
		repaint();
	}
	
	/**
	 * Finds every map in the Datastore whose parentName matches the current map's name, ignoring
	 * case, and whose parent coordinates are rectangular. Each match becomes a MapRectangle placed
	 * at the center of its bounds.
	 */
	private void addChildren() {
		Iterator<MapInformation> it = ds.getMapIterator();
		while (it.hasNext()) {
			MapInformation mi = it.next();
			if (mi.parentName != null && mi.parentName.equalsIgnoreCase(currentMap.mapName)) {
				if (mi.parentCoordinates instanceof MapRectangularCoordinates) {
					// This is a rectangle, so we will add it as a map.
					MapRectangularCoordinates parentCoords = (MapRectangularCoordinates) mi.parentCoordinates;
					
					// Calculate the logical center coordinates from upperLeft and lowerRight.
					double width = parentCoords.lowerRight.x - parentCoords.upperLeft.x;
					// Center in map units is lowerRight minus half the span; for example,
					// upperLeft.x 10 and lowerRight.x 30 give width 20 and center x 20.
					double height = parentCoords.lowerRight.y - parentCoords.upperLeft.y;
					Point2D.Double centerCoordinate = new Point2D.Double();
					centerCoordinate.x = parentCoords.lowerRight.x - (width / 2);
					centerCoordinate.y = parentCoords.lowerRight.y - (height / 2);
														
					// Calculate pixel coordinates so we can know our height and width.
					Point upLeft = convertCoordinates(parentCoords.upperLeft.x, parentCoords.upperLeft.y);
					// Pixel size comes from the panel's current width and height. Before layout
					// these are 0, but setCenters recomputes the sizes on every paint at scale 1.
					Point lowRight = convertCoordinates(parentCoords.lowerRight.x, parentCoords.lowerRight.y);
					int pixelWidth = lowRight.x - upLeft.x;
					int pixelHeight = lowRight.y - upLeft.y;
					
								
					// Create the rectangle with the information we have.
					MapLocation ml = new MapRectangle(centerCoordinate.x, centerCoordinate.y, pixelWidth, pixelHeight, mi.mapName);
					
					// Add the rectangle to the current map, once (every MapFrame of this map loads it).
					boolean added = false;
					// The |= keeps added true once any existing rectangle with the child's name is
					// found, so a map shared by several frames gets only one rectangle.
					for (MapLocation l : currentMap.locations)
						added |= l instanceof MapRectangle && l.locationName.equals(mi.mapName);
					if (!added)
						currentMap.locations.add(ml);
					
				}
			} // End if.
		} // End while.
	}
	
	/**
	 * Recomputes every location's pixel center from its longitude and latitude at the current
	 * panel size, and copies the selected flag from its data column if there is one. Called by
	 * loadMap and by each paint at scale 1, which overwrites the scaled centers that
	 * resetPointsScale set.
	 */
	private void setCenters() {
		Iterator<MapLocation> it = currentMap.locations.iterator();
		while (it.hasNext()) {
			MapLocation loc = it.next();
			Point newCenter = convertCoordinates(loc.longitude, loc.latitude);
			// Locations with no data column keep whatever selected state they already had.
			if(ds.getColumnByName(loc.locationName) != null) {
				loc.setSelected(ds.getColumnByName(loc.locationName).isSelected());}
			
			if (loc instanceof MapRectangle) {
				MapRectangle r = (MapRectangle) loc;
				MapInformation mi = ds.getMap(r.locationName);
				// Relies on every MapRectangle naming a map with rectangular parent coordinates,
				// which is how addChildren creates them.
				MapRectangularCoordinates parentCoords = (MapRectangularCoordinates) mi.parentCoordinates;
				
				// Calculate the logical center coordinates from upperLeft and lowerRight.
				double width = parentCoords.lowerRight.x - parentCoords.upperLeft.x;
				double height = parentCoords.lowerRight.y - parentCoords.upperLeft.y;
				Point2D.Double centerCoordinate = new Point2D.Double();
				centerCoordinate.x = parentCoords.lowerRight.x - (width / 2);
				centerCoordinate.y = parentCoords.lowerRight.y - (height / 2);
													
				// Calculate pixel coordinates so we can know our height and width.
				Point upLeft = convertCoordinates(parentCoords.upperLeft.x, parentCoords.upperLeft.y);
				Point lowRight = convertCoordinates(parentCoords.lowerRight.x, parentCoords.lowerRight.y);
				int pixelWidth = lowRight.x - upLeft.x;
				int pixelHeight = lowRight.y - upLeft.y;
				// Stores the map-unit center and the scale-1 pixel size; paint and click
				// hit-testing multiply this size by scale.
				r.longitude = centerCoordinate.x; r.latitude = centerCoordinate.y;
				r.width = pixelWidth; r.height = pixelHeight;
			}
			
			loc.setCenter(newCenter);
			
		}
	}
		
	/**
	 * Syncs only the selected flags from the Datastore columns and leaves pixel centers unchanged,
	 * so a selection made elsewhere can be shown after a repaint.
	 */
	public void resetSelected() {
		Iterator<MapLocation> it = currentMap.locations.iterator();
		while (it.hasNext()) {
			MapLocation loc = it.next();
			if(ds.getColumnByName(loc.locationName) != null) {
			loc.setSelected(ds.getColumnByName(loc.locationName).isSelected());}
		}
	}
	
	/**
	 * Both supported coordinate systems get the same arguments: longitude, latitude, and the
	 * panel's unscaled width and height. The result is therefore a scale-1 pixel position. Any
	 * other system prints a notice and maps every location to (0,0).
	 */
	private Point convertCoordinates(double longitude, double latitude) {
		
		// Convert our map coordinates to pixel coordinates.
		Object[] params;
		if (currentMap.coordinates instanceof MapRectangularCoordinates) {
			params = new Object[4];
			params[0] = new Double(longitude);
			params[1] = new Double(latitude);
			params[2] = new Integer(this.getWidth());
			params[3] = new Integer(this.getHeight());
		} else
		if (currentMap.coordinates instanceof MapPolarCoordinates) {
			params = new Object[4];
			params[0] = new Double(longitude);
			params[1] = new Double(latitude);
			params[2] = new Integer(getWidth());
			params[3] = new Integer(getHeight());
		} else {
			System.out.println("A coordinate system is being used which does not have an implementation.");
			return new Point(0,0);
		}
		
		return (Point) currentMap.coordinates.convertCoordinates(params);
	}
	
	/**
	 * Increases or decreases the current zoom factor by 1.
	 * @param zoom True if we wish to increase the zoom, false if we wish to decrease zoom.
	 */
	public void zoom(boolean zoom) {
		// Scale moves in steps of 1 and never drops below 1; for example, zoom(false) at scale 3
		// gives 2, and at scale 1 it does nothing.
		if (zoom) {
			scales(this.scale + 1);
		} else {
			if (this.scale > 1) {
				scales(this.scale - 1);
			}
		}
	}
	/**
	 * Resets the zoom back to 1.
	 *
	 */
	public void resetZoom() {
		// Does not touch location centers; the next paint at scale 1 runs setCenters, which puts
		// them back at their lon/lat positions.
		this.scale = 1;
		this.center.x = initialSize.width / 2;
		this.center.y = initialSize.height / 2;
		this.setPreferredSize(initialSize);
		this.repaint();
	}
	
	/**
	 * Decodes the whole file and discards the result. ImageIO.read returns null without throwing
	 * for an unrecognised format, so such a file still counts as readable.
	 */
	public boolean checkReader(String path) {
		boolean readable = true;
		try {
		ImageIO.read(new File(path));
		} catch (IOException e1) {
			readable = false;
		}
		return readable;
	}
	
	/**
	 * Looks only at the classpath copy, with the upper-case .PNG extension, and reports whether a
	 * stream could be opened.
	 */
	public boolean checkJarReader(String patternName) {
		boolean found = true;
		InputStream in = getClass().getResourceAsStream("/resources/Patterns/" + patternName + ".PNG");
		
		if(in == null) {
			found = false;
		}
		
		return found;
	}
	
	@Override
	public void paintComponent(Graphics screen) {
		Graphics2D screen2d = (Graphics2D) screen;
		// Clamping on every paint keeps the view inside the image after a resize or a direct
		// setCenter call. validateCenter changes the Point in place.
		center =  validateCenter(center); 
		
		// Set up background.
		screen2d.setColor(Color.black);
		screen2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Black fill shows around the map wherever the scaled image does not cover the panel.
		screen2d.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		// Paint the image.
		screen.drawImage(mapImage, -(center.x - (this.getWidth() / 2)), -(center.y - (this.getHeight() / 2)), (int) (this.getWidth() * scale), (int) (this.getHeight() * scale),null);
		
		// Get scaled location points.
		if (scale == 1) {
			// At scale 1, centers follow the current panel size. At other scales, they keep the
			// values resetPointsScale set during zooming.
			setCenters();
		}
		
		// Paint Transects.
		for(int x = 0; x < currentMap.locations.size(); x++){
			// Transects are painted in their own pass before the other locations, so points drawn
			// later stay visible on top of the polygons.
			MapLocation location = currentMap.locations.get(x);
			
			if(location instanceof MapTransect){
				MapTransect mt = (MapTransect) location;
				mt.scaleTransect(center, this.getWidth(), this.getHeight());
				screen2d.setColor(getLocationColor(location));
				screen2d.fillPolygon(mt.getTransect());
				
				screen2d.setColor(Color.black);
				screen2d.drawPolygon(mt.getTransect());
			}
		}
		
		// Draw locations.
		for(int x = 0; x < currentMap.locations.size(); x++){
			MapLocation location = currentMap.locations.get(x);
			
			// Null for informational locations, which have no data column.
			DataColumn d = ds.getColumnByName(location.locationName);

			double meLat = location.latitude;
			double meLong = location.longitude;
			// locCheck and selCheck gather every circle at exactly the same longitude and
			// latitude, including this one, so size 1 means a lone circle and more than 1 means
			// stacked circles.
			ArrayList<String> locCheck = new ArrayList<String>();
			ArrayList<Boolean> selCheck = new ArrayList<Boolean>();
					
			if (location instanceof MapCircle){
				for(int y = 0; y< currentMap.locations.size(); y++){
					MapLocation meLoc = currentMap.locations.get(y);
					
					if(meLoc.longitude == meLong && meLoc.latitude == meLat){
					    if(meLoc instanceof MapCircle){
						locCheck.add(meLoc.locationName);
						selCheck.add(meLoc.isSelected());
					    }
					}
				}
			}
			if (!interactive){
				if(location instanceof MapCircle){
				
				// A colour other than the informational one means getLocationColor found a column,
				// so d can be used below.
				if(getLocationColor(location) != MapLocation.COLOR_INFORMATIONAL){
					DataColumn d1 = null;
					Enumeration e = d.children();
					while (e.hasMoreElements()) {
						d1 = (DataColumn) e.nextElement();
					
						// Each child column's datapoints are scanned for the facies value in
						// effect at the base age myBase.
						Iterator iter = d1.getData();
						double topAge_selected = 0;
						double baseAge_selected = this.myBase;
						double baseAge = 0;
						Datapoint p = null;
						String pattern_name = null;
						boolean reachedBase = false;

						System.out.println("MY FACIES STRING: "+ baseAge_selected);

						while(iter.hasNext()){
							p = (Datapoint) iter.next();
							
							// Only points with baseAge at or above 0's side (≤ 0) or at or past
							// myBase are considered, and pattern_name keeps the last value seen.
							// For example, with myBase 10, a point at 5 is skipped and a point at
							// 12 is used.
							if(p.baseAge <= topAge_selected || p.baseAge >= baseAge_selected){
								if(p.value != null && p.value.toString().toLowerCase() != "top")
									pattern_name = p.value.toString();
									
								// If we have a base age that is at or below the designated base age (including negatives), select the previous.
								if (p.baseAge >= baseAge_selected && pattern_name != null && !pattern_name.toLowerCase().equals("lad") && !pattern_name.toLowerCase().equals("fad")) {
									reachedBase = true;
									break;
								}
								
								baseAge = p.baseAge;
							}
						}
						
						if(reachedBase) {
							if(p != null) {
								System.out.println("The child column name is: " + d1.name);
								System.out.println("Label = " + p.label);
								System.out.println("BaseAge = " + p.baseAge);
								System.out.println("the selected base age is " + baseAge_selected);
								System.out.println("The pattern is "+ pattern_name);
								System.out.println("-------------------------------------" + "\n\n\n");
								System.out.println("-------------------------------------");
								
								try{
								
								// A lone circle is filled from its pattern, while stacked circles
								// are filled by how many of them are selected.
								if(selCheck == null || selCheck.size() == 1){
								if(pattern_name == null || pattern_name.toLowerCase().equals("top") || pattern_name.toLowerCase().equals("lad") || pattern_name.toLowerCase().equals("fad")){
									System.out.println("NULL AREA");
									screen2d.setColor(getLocationColor(location));
								}
								else{
									// Slashes in a pattern name become colons to form the file
									// name.
									pattern_name = pattern_name.replaceAll("/",":");
									String pat_Path = "resources/Patterns/" + pattern_name + ".png";
									// The disk folder is used whenever its No Data image can be
									// read. Otherwise, the classpath copy of the pattern is used,
									// and the No Pattern image if the classpath has no copy.
									boolean onDisk = checkReader("resources/Patterns/No Data.png");
									boolean inJar = checkJarReader(pattern_name);
									
									if(onDisk){
										myPat = ImageIO.read(new File(pat_Path));
									}else if(inJar){
									myPat = ImageIO.read(MapPanel.class.getResourceAsStream("/resources/Patterns/" + pattern_name + ".PNG"));
									}else{
									myPat = ImageIO.read(MapPanel.class.getResourceAsStream("/resources/Patterns/No Pattern.PNG"));
									}
	
									// TexturePaint scales the image into a 5 by 5 pixel tile
									// anchored at the origin and repeats it across the shape.
									tp = new TexturePaint(myPat, new Rectangle(0, 0, 5, 5));
	
									screen2d.setPaint(tp);
								}} // end of check area
								else if(selCheck != null && selCheck.size() != 1){
									// Check how many items in array are TRUE and FALSE
									int selectedCount = 0;
									// When every stacked circle is selected, the plain location
									// colour is used; when only some are, the Partially Full
									// pattern is used.
									for(int i = 0; i < selCheck.size(); i ++){
										if(selCheck.get(i)){
											selectedCount ++;
										}
									}
									
									if(selectedCount == selCheck.size()){
										screen2d.setColor(getLocationColor(location));
									}else{
										String pat_Path = "resources/Patterns/Partially Full.png";
										boolean onDisk = checkReader(pat_Path);
										if(onDisk){
											myPat = ImageIO.read(new File(pat_Path));
										}else{
											myPat = ImageIO.read(MapPanel.class.getResourceAsStream("/resources/Patterns/Partially Full.PNG"));
										}
										
										// Instantiate the TexturePaint object.
					
										tp = new TexturePaint(myPat, new Rectangle(0, 0, 5, 5));
					
										screen2d.setPaint(tp);			
									}
								}
								}
								catch(IOException e1){
									System.out.println("shit happends");
								}
							}
							else {System.out.println("What is this? " + x + " " + location.locationName );
							}
							
							// reachedBase already rules out LAD and FAD, so this always ends the
							// child scan at the first child that reached the base age.
							if(!pattern_name.toLowerCase().equals("lad") && !pattern_name.toLowerCase().equals("fad")){
								break;
							}
						} // End if reachedBase.
						else{
							try{
							// No child point reached the base age, so the last pattern seen
							// decides the fill. The child loop keeps going, and a later child's
							// choice replaces this paint.
							if(selCheck == null || selCheck.size() == 1){
							if(pattern_name == null || pattern_name.toLowerCase().equals("top") || pattern_name.toLowerCase().equals("lad") || pattern_name.toLowerCase().equals("fad")){
								screen2d.setColor(getLocationColor(location));
							
							}
							else{
								pattern_name = pattern_name.replaceAll("/",":");
								String pat_Path = "resources/Patterns/" + pattern_name + ".png";
								boolean onDisk = checkReader("resources/Patterns/No Data.png");
								boolean inJar = checkJarReader(pattern_name);
								
								if(onDisk){
									myPat = ImageIO.read(new File(pat_Path));
								}else if(inJar){
								myPat = ImageIO.read(MapPanel.class.getResourceAsStream("/resources/Patterns/" + pattern_name + ".PNG"));
								}else{
								myPat = ImageIO.read(MapPanel.class.getResourceAsStream("/resources/Patterns/No Pattern.PNG"));
								}
								
								tp = new TexturePaint(myPat, new Rectangle(0, 0, 5, 5));

								screen2d.setPaint(tp);
								}
							} // end if
							else if(selCheck != null && selCheck.size() != 1){
							// Check how many items in array are TRUE and FALSE
							int selectedCount = 0;
							for(int i = 0; i < selCheck.size(); i ++){
								if(selCheck.get(i)){
									selectedCount ++;
								}
							}
							
							if(selectedCount == selCheck.size()){
								screen2d.setColor(getLocationColor(location));
							}else{
								String pat_Path = "resources/Patterns/Partially Full.png";
								boolean onDisk = checkReader(pat_Path);
								if(onDisk){
									myPat = ImageIO.read(new File(pat_Path));
								}else{
									myPat = ImageIO.read(MapPanel.class.getResourceAsStream("/resources/Patterns/Partially Full.PNG"));
								}
								
								// Instantiate the TexturePaint object.
			
								tp = new TexturePaint(myPat, new Rectangle(0, 0, 5, 5));
			
								screen2d.setPaint(tp);	
							}
							}
							}
							catch(IOException e1){
								System.out.println("D'OH! " + pattern_name);
							}

						}
					} // end of the while loop
				}
				else{
					// Informational circles use the informational colour, with no pattern lookup.
					screen2d.setColor(getLocationColor(location));
				}
			} 
				else{
					
					// In interactive mode, a lone circle uses its location colour. Stacked circles
					// use the colour only when none is selected; if one or more is selected, they
					// use Partially Full.
					if(selCheck == null || selCheck.size() == 1){
					
					screen2d.setColor(getLocationColor(location));
					}else{
						// Check how many items in array are TRUE and FALSE
						int selectedCount = 0;
						for(int i = 0; i < selCheck.size(); i ++){
							if(selCheck.get(i)){
								selectedCount ++;
							}
						}
						
						if(selectedCount == 0){
							screen2d.setColor(getLocationColor(location));
						}else{
							try{
								String pat_Path = "resources/Patterns/Partially Full.png";
								boolean onDisk = checkReader(pat_Path);
								if(onDisk){
									myPat = ImageIO.read(new File(pat_Path));
								}else{
									myPat = ImageIO.read(MapPanel.class.getResourceAsStream("/resources/Patterns/Partially Full.PNG"));
								}
								
								// Instantiate the TexturePaint object.
			
								tp = new TexturePaint(myPat, new Rectangle(0, 0, 5, 5));
			
								screen2d.setPaint(tp);	
							}catch(IOException e1){
								System.out.println("shit happends");
							}
						}
					}
				
				}
			}
			else{
				// Non-circle locations have an empty selCheck, so selectedCount equals its size (0) and
				// they always get the location color.
				try{
					// Check how many items in array are TRUE and FALSE
					int selectedCount = 0;
					for(int i = 0; i < selCheck.size(); i ++){
						if(selCheck.get(i)){
							selectedCount ++;
						}
					}
					
					if(selectedCount != selCheck.size() && selectedCount != 0){
						String pat_Path = "resources/Patterns/Partially Full.png";
						boolean onDisk = checkReader(pat_Path);
						if(onDisk){
							myPat = ImageIO.read(new File(pat_Path));
						}else{
							myPat = ImageIO.read(MapPanel.class.getResourceAsStream("/resources/Patterns/Partially Full.PNG"));
						}
						
						// Instantiate the TexturePaint object.
	
						tp = new TexturePaint(myPat, new Rectangle(0, 0, 5, 5));
	
						screen2d.setPaint(tp);
					}else{
						screen2d.setColor(getLocationColor(location));
					}
				}catch(IOException e2){
					System.out.println("D'OH!");
				}
			}
				
			// Draw position is the circle's pixel center minus the viewport offset and OFFSET. For
			// example, center (400,300) in an 800x600 panel gives a zero offset.
			if (location instanceof MapCircle) {
				MapCircle circle = (MapCircle) location;
				
				
				screen2d.fillOval(circle.getCenter().x - ((center.x - (this.getWidth() / 2)) + MapCircle.OFFSET), circle.getCenter().y - ((center.y - (this.getHeight() / 2)) + MapCircle.OFFSET), MapCircle.SIZE, MapCircle.SIZE);
				
				// Draw outside border.
				screen2d.setColor(Color.black);
				screen2d.drawOval(circle.getCenter().x - ((center.x - (this.getWidth() / 2)) + MapCircle.OFFSET), circle.getCenter().y - ((center.y - (this.getHeight() / 2)) + MapCircle.OFFSET), MapCircle.SIZE, MapCircle.SIZE);
			
				// A red half-size dot in the circle's corner marks a spot where several circles
				// share one position.
				if(selCheck.size() > 1){
					screen2d.setColor(Color.red);
					screen2d.fillOval(circle.getCenter().x - ((center.x - (this.getWidth() / 2)) + MapCircle.OFFSET), circle.getCenter().y - ((center.y - (this.getHeight() / 2)) + MapCircle.OFFSET), MapCircle.SIZE/2, MapCircle.SIZE/2);

				}
			}
			
			// Sub-points are drawn like circles with their own size and offset, but they get no
			// pattern lookup and no stack marker.
			if (location instanceof MapSub) {
				MapSub circle = (MapSub) location;
				
				
				screen2d.fillOval(circle.getCenter().x - ((center.x - (this.getWidth() / 2)) + MapSub.OFFSET), circle.getCenter().y - ((center.y - (this.getHeight() / 2)) + MapSub.OFFSET), MapSub.SIZE, MapSub.SIZE);
				
				// Draw outside border.
				screen2d.setColor(Color.black);
				screen2d.drawOval(circle.getCenter().x - ((center.x - (this.getWidth() / 2)) + MapSub.OFFSET), circle.getCenter().y - ((center.y - (this.getHeight() / 2)) + MapSub.OFFSET), MapSub.SIZE, MapSub.SIZE);
			}

			// Rectangles ignore the paint chosen above and are outlined in yellow. Their stored
			// scale-1 size is multiplied by scale; for example, width 40 at scale 2 draws 80
			// pixels wide, with the left edge 40 pixels left of the shifted center.
			if (location instanceof MapRectangle) {
				MapRectangle rectangle = (MapRectangle) location;
				screen2d.setColor(Color.yellow);
				int left = (rectangle.getCenter().x - (center.x - (this.getWidth() / 2)));
				int top = (rectangle.getCenter().y - (center.y - (this.getHeight() / 2)));
				left = (int) (left - (rectangle.getWidth() / 2) * scale);
				top = (int) (top - (rectangle.getHeight() / 2) * scale);
				screen2d.drawRect(left, top, (int) (rectangle.getWidth() * scale), (int) (rectangle.getHeight() * scale));
			}
		} // End for each.
		
	} // End PaintComponent.
	
	/**
	 * Given a URL ending in a three-letter extension, returns the URL of an .svg sibling if one
	 * opens, else a .png sibling. Failing both, it copies the original into a temporary .gif,
	 * re-encodes it to a temporary .png and returns that file's URL, or null on failure.
	 */
	public URL getPatPath(URL gif_url) {
		String gif_string = gif_url.toString();

		URL svg_url = null;
		InputStream svg_stream;
		try {
			// Cutting the last three characters swaps the extension; for example, ".../a.gif"
			// becomes ".../a.svg".
			svg_url = new URL(gif_string.substring(0, gif_string.length() - 3) + "svg");
			svg_stream = FileUtils.getInputStream(svg_url.toString());
		}
		catch(Exception e) {
			// Any failure to build the URL or open the stream counts as the file not existing.
			svg_stream = null;
		}
		if(svg_stream != null) {
			return svg_url;
		}
		
		URL png_url = null;
		InputStream png_stream = null;
		try {
			png_url = new URL(gif_string.substring(0, gif_string.length() - 3) + "png");
			png_stream = FileUtils.getInputStream(png_url.toString());
		}
		catch(Exception e) {
			png_stream = null;
		}
		if(png_stream != null) {
			return png_url;
		}
		
		InputStream gif_stream = null;
		File png_converted_file = null;
		URL png_converted_url = null;		
		try {
			gif_stream = FileUtils.getInputStream(gif_url.toString());
		}
		catch(Exception e) {
			gif_stream = null;
		}
		if(gif_stream != null) {
			// create temp file
			try {
				// Two temporary files are created: the source is copied into the .gif file so
				// ImageIO can decode it, and the result is written as PNG to the other.
				png_converted_file = File.createTempFile("converted_gif", ".png");
				File temp_gif_file = File.createTempFile("copy_of_gif", ".gif");
				FileOutputStream outstream = new FileOutputStream(temp_gif_file);
				byte[] buf = new byte[1024];
				int num_bytes_read = 0; 
			    while ( (num_bytes_read = gif_stream.read(buf)) > 0 ) 
			    	outstream.write(buf, 0, num_bytes_read);
			    outstream.close();
				BufferedImage image = ImageIO.read(temp_gif_file);
				ImageIO.write(image, "png", png_converted_file);
				
				png_converted_url = png_converted_file.toURI().toURL() ;
			} catch (Exception ex) {
				Debug.print("Unable to convert gif file to png.  Exception was: " + ex.toString());
				return null;
			}
			Debug.print("Converted gif " + gif_url.toString() + " to png " + png_converted_url.toString());
			return png_converted_url;
		}
		Debug.print("gif_image_path " + gif_url.toString() + " does not exist!");
		return null;
	}
		
	/**
	 * Returns the color that should be drawn for a location.
	 * @param location
	 * @return
	 */
	private Color getLocationColor(MapLocation location) {
		// No column means informational, a grayed-out column means no interval data, and an
		// unselected column means available. A selected column is shown as selected only if every
		// ancestor is also selected; for example, a selected column under an unselected parent
		// comes back as available.
		DataColumn column = ds.getColumnByName(location.locationName);
		
		// Determine if this location is a purely informational location.
		boolean isInformational = (ds.getColumnByName(location.locationName) == null);
		
		if (isInformational) {		
			return MapLocation.COLOR_INFORMATIONAL;
		}
		
		if (column.grayedOut) {
			return MapLocation.COLOR_NO_INTERVAL_DATA;
		}
		
		if (column.isSelected()) {
			// Determine if ALL flags are selected or if just some are selected.
			boolean allFlagsSelected = true;
			
			while (column != null)
			{
				// If the flag is not selected but the parent is, we need to change the entire flag color.
				if (!column.isSelected()) {
					allFlagsSelected = false;
				}
				
				column = column.getColParent();
			}
			
			if (allFlagsSelected) {
				return MapLocation.COLOR_SELECTED;
			} else {
				return MapLocation.COLOR_AVAILABLE;
			}
		}
		
		return MapLocation.COLOR_AVAILABLE;
	}
	
	/**
	 * Keeps x between half the width and the scaled width minus half the width, and does the same
	 * for y. For example, width 800 at scale 2 allows 400 to 1200, while scale 1 pins x at 400.
	 * The argument itself is changed and returned.
	 */
	public Point validateCenter(Point newCenter) {
		// Validate left edge.
		if (newCenter.x < (this.getWidth() / 2)) { 
			newCenter.x = (this.getWidth() / 2); 
		}
		// Validate right edge.
		if (newCenter.x > (this.getWidth() * scale) - (this.getWidth() / 2)) { 
			newCenter.x = (int) ((this.getWidth() * scale) - (this.getWidth() / 2)); 
		}	
		// Validate top edge.
		if (newCenter.y < (this.getHeight() / 2)) { 
			newCenter.y = (this.getHeight() / 2); 
		}
		// Validate bottom edge.
		if (newCenter.y > (this.getHeight() * scale) - (this.getHeight() / 2)) { 
			newCenter.y = (int) ((this.getHeight() * scale) - (this.getHeight() / 2)); 
		}
		return newCenter;
	}

	public void mouseDragged(MouseEvent e) {
		
		oldCenter = center;
		Point offset = new Point();
		// Offset is the previous position minus the current one, so dragging right by 10 moves
		// center 10 to the left and the image follows the cursor.
		offset.x = (int) (mousePos.getX() - e.getX());
		offset.y = (int) (mousePos.getY() - e.getY());
		mousePos = e.getPoint();
		
		Point newCenter = new Point(center.x + offset.x, center.y + offset.y);
		center = validateCenter(newCenter);
		repaint();
	}

	/**
	 * Both buttons record the press point, so a drag with either button starts from where it was
	 * pressed.
	 */
	public void mousePressed(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			mousePos = e.getPoint();
		} else {
			if (SwingUtilities.isRightMouseButton(e)) {
				mousePos = e.getPoint();
				System.out.println("Right Mouse Pressed: " + e.getPoint().toString());
			}
		}	
	}

	/**
	 * Keeps the same spot of the image under the panel's middle by keeping center's proportion of
	 * the scaled size. For example, width 800, center.x 400 at scale 1 gives 0.5, which becomes
	 * 800 at scale 2.
	 */
	public void scales(double newScale) {
		
		oldCenter = center;
		// Looping, reset locations.
		resetPointsScale(newScale);
		
		// Using old center, reset the center.
		double xproportion = (double) oldCenter.x / (this.getWidth() * scale);
		double yproportion = (double) oldCenter.y / (this.getHeight() * scale);
		scale = newScale;
		
		Point newCenter = new Point((int) (this.getWidth() * newScale * xproportion), (int) (this.getHeight() * newScale * yproportion));
		center = validateCenter(newCenter);
		repaint();
	}

	/**
	 * Moves each location's pixel center by the same proportion; for example, x 200 at scale 1
	 * becomes 400 at scale 2.
	 */
	public void  resetPointsScale(double newScale) {
		for (int x = 0; x < currentMap.locations.size(); x++)
		{
			double xproportion = (double) currentMap.locations.get(x).getCenter().x / (this.getWidth() * scale);
			double yproportion = (double) currentMap.locations.get(x).getCenter().y / (this.getHeight() * scale);
			
			Point newLocation = new Point((int) (this.getWidth() * newScale * xproportion), (int) (this.getHeight() * newScale * yproportion));
			currentMap.locations.get(x).setCenter(newLocation);
		}
	}
	
	public Point scalePoint(Point p, double newScale, double oldScale) {
		// Same proportional mapping as resetPointsScale, but for any point and with both scales
		// given by the caller, so no field is changed.
		double xproportion = p.x / (this.getWidth() * oldScale);
		double yproportion = p.y / (this.getHeight() * oldScale);
		
		Point newLocation = new Point((int) (this.getWidth() * newScale * xproportion), (int) (this.getHeight() * newScale * yproportion));
		return newLocation;
	}
	
	/**
	 * Same age scan as paint, but bounded by the global settings' top and base ages, and LAD and
	 * FAD values also stop it. pattern_name carries over from one child to the next, and the
	 * result is "No Data" when nothing was found or the value is "top". The location must have a
	 * data column; mouseClicked passes only circles that have one.
	 */
	public String getPattern(MapLocation location){
		
		DataColumn d = ds.getColumnByName(location.locationName);
		String pattern_name = null;
		DataColumn d1 = null;
		boolean reachTop = false;
		Enumeration e = d.children();
		while (e.hasMoreElements()) {
			d1 = (DataColumn) e.nextElement();
		
			Iterator iter = d1.getData();
			double topAge_selected = TSCreator.settings.topAge;
			double baseAge_selected = TSCreator.settings.baseAge;
			double baseAge = 0;
			Datapoint p = null;
			boolean reachedBase = false;
			
			while(iter.hasNext()){
				p = (Datapoint) iter.next();
				
				if(p.baseAge <= topAge_selected || p.baseAge >= baseAge_selected){
					if(p.value != null && p.value.toString().toLowerCase() != "top")
						pattern_name = p.value.toString();
						
					// If we have a base age that is at or below the designated base age (including negatives), select the previous.
					if (p.baseAge >= baseAge_selected) {
						reachedBase = true;
						break;
					}
					
					baseAge = p.baseAge;
				}
			}
			if (reachedBase) {
				break;
			}
		}
		if(pattern_name == null || pattern_name.toLowerCase().equals("top")){
			
			pattern_name = "No Data";
	}
	
	return pattern_name;
	}
	
	/**
	 * Opens a MapFrame for the named map at time myTime, after gathering the age range of all its
	 * columns' datapoints. If the image cannot be read, an error dialog is shown and no frame is
	 * opened.
	 */
	public void newFaciesWindow(String myMap, double myTime){
		
		
		MapInformation newMap = ds.getMap(myMap);
		BufferedImage image = null;
		
		
			try{
			image = ImageIO.read(new File(newMap.imageName));
			} catch (Exception e){
				
			}
		if (image == null) {
			ErrorHandler.showError("Could not read the map image \"" + newMap.imageName + "\".", "Error", ErrorHandler.ERROR);
			return;
		}
		minAge = 0;
		maxAge = 0;
		
		for(int x = 0; x < newMap.locations.size(); x++){
		MapLocation location = newMap.locations.get(x);
		DataColumn d = ds.getColumnByName(location.locationName);
		DataColumn d1 = null;
		if(d != null){
			Enumeration e = d.children();
			while (e.hasMoreElements()) {
				d1 = (DataColumn) e.nextElement();
			
				Iterator iter = d1.getData();
				Datapoint p = null;
			
				
				while(iter.hasNext()){
					p = (Datapoint) iter.next();
					
					// 0/0 marks the range as not yet set. For example, ages 0, 5, 3 give 0/0, then
					// 5/5, then a minimum of 3, so a leading 0 never stays as the minimum.
					if(maxAge == 0 && minAge == 0){
						maxAge = p.baseAge;
						minAge = p.baseAge;
					}else{
					
					if(p.baseAge > maxAge){
						maxAge = p.baseAge;
					}else if(p.baseAge < minAge){
						minAge = p.baseAge;
					}}

				}
				
				
			
		}}}
		// The frame is sized to the map image's pixel dimensions.
		mfd = new MapFrame(image.getWidth(),image.getHeight(), ds, newMap.mapName, myTime,minAge, maxAge);
		Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		
		// Placed at the top of the screen, a third of the way across.
		Point myCenter = new Point(screenSize.width / 3, 0);
		mfd.setLocation(myCenter);
		
		mfd.setVisible(true);
		mfd.setMapGenerateAction(generateAction);
	}

	/**
	 * Hit-tests every location at the pointer in viewport coordinates, for clicks and, through
	 * mouseMoved, for moves. A move over a location shows its tooltip and returns at once, so
	 * collection, toggling and popups happen only for other events.
	 */
	public void mouseClicked(MouseEvent e) {
	
		Point clickPoint = e.getPoint();
		
		ArrayList<String> lcLocations = new ArrayList<String>(); ArrayList<Boolean> lSelected = new ArrayList<Boolean>();
		ArrayList<MapLocation> mePicList = new ArrayList<MapLocation>();
	
		Point translationPoint =  new Point((center.x - (this.getWidth() / 2)), (center.y - (this.getHeight() / 2)));
		boolean circleEnc = false;
		
		for (int x = 0; x < currentMap.locations.size(); x++)
		{
			MapLocation location = currentMap.locations.get(x);
			// Determine if this location is a purely informational location.
			boolean isInformational = (ds.getColumnByName(location.locationName) == null);
			if (location instanceof MapRectangle) {
				MapRectangle rectangle = (MapRectangle) location;
				
				// The hit box matches the yellow outline from paint: from the shifted center minus
				// half the scaled width to that edge plus the full scaled width, and the same for
				// height.
				if ((clickPoint.x <= rectangle.getCenter().x - (center.x - (this.getWidth() / 2)) - (rectangle.getWidth() / 2) * scale + (rectangle.getWidth() * scale)) &&
					(clickPoint.x >= rectangle.getCenter().x - (center.x - (this.getWidth() / 2)) - (rectangle.getWidth() / 2) * scale) &&
					(clickPoint.y <= rectangle.getCenter().y - (center.y - (this.getHeight() / 2)) - (rectangle.getHeight() / 2) * scale + (rectangle.getHeight() * scale)) &&
					(clickPoint.y >= rectangle.getCenter().y - (center.y - (this.getHeight() / 2)) - (rectangle.getHeight() / 2) * scale))
				{
					// Options: If the mouse is moved over a rectangle, display a tooltip.
					if (e.getID() == MouseEvent.MOUSE_MOVED) {
						displayTooltip(location, e.getPoint());
						return;
					}
					
					// Options: if clicked, click it.
					if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
						// Open up the map associated with this point.
						MapInformation newMap = ds.getMap(currentMap.locations.get(x).locationName);
						
						BufferedImage image = null;
					
							try{
							image = ImageIO.read(new File(newMap.imageName));
							} catch (Exception e1){
								
							}
						if (image == null) {
							ErrorHandler.showError("Could not read the map image \"" + newMap.imageName + "\".", "Error", ErrorHandler.ERROR);
							break;
						}
						
						mfd = new MapFrame(image.getWidth(),image.getHeight(), ds, newMap.mapName);
						mfd.setLocationRelativeTo(null);
						mfd.setVisible(true);
						mfd.setMapGenerateAction(generateAction);
						break;
					}
					
					// Otherwise, we clicked the checkbox.
					if (e.getModifiers() == InputEvent.BUTTON3_MASK && !isInformational) {
						currentMap.locations.get(x).changeSelected();
						ds.getColumnByName(currentMap.locations.get(x).locationName).checkboxClick();
					}
					
				}
			} else	// End if is rectangle.
			// Informational locations are skipped on click.
			if (isInformational && e.getID() == MouseEvent.MOUSE_CLICKED) {
				// Only actual clicks skip informational locations; moves still reach the hit tests
				// below, so tooltips show for them.
				continue;
			} else {
				if (location instanceof MapCircle) {
					MapCircle circle = (MapCircle) location;
					// Circles use a square of plus or minus OFFSET around the shifted center. A
					// hit is only collected for the popup pass, not toggled here.
					if ((clickPoint.x <= circle.getCenter().x - (center.x - (this.getWidth() / 2)) + MapCircle.OFFSET) &&
						(clickPoint.x >= circle.getCenter().x - (center.x - (this.getWidth() / 2)) - MapCircle.OFFSET) &&
						(clickPoint.y <= circle.getCenter().y - (center.y - (this.getHeight() / 2)) + MapCircle.OFFSET) &&
						(clickPoint.y >= circle.getCenter().y - (center.y - (this.getHeight() / 2)) - MapCircle.OFFSET))
					{
						
						if (e.getID() == MouseEvent.MOUSE_MOVED) {
							displayTooltip(location, e.getPoint());
							return;
						}
						
						if (ds.getColumnByName(circle.locationName) != null) {
							lcLocations.add(circle.locationName); lSelected.add(circle.isSelected());
							mePicList.add(location);
						circleEnc = true;
						}
					}
				} else
				if (location instanceof MapSub){
					MapSub circle = (MapSub) location;
					// A sub-point under the pointer is toggled at once, and the break stops the
					// scan.
					if ((clickPoint.x <= circle.getCenter().x - (center.x - (this.getWidth() / 2)) + MapSub.OFFSET) &&
						(clickPoint.x >= circle.getCenter().x - (center.x - (this.getWidth() / 2)) - MapSub.OFFSET) &&
						(clickPoint.y <= circle.getCenter().y - (center.y - (this.getHeight() / 2)) + MapSub.OFFSET) &&
						(clickPoint.y >= circle.getCenter().y - (center.y - (this.getHeight() / 2)) - MapSub.OFFSET))
						{
						
						if (e.getID() == MouseEvent.MOUSE_MOVED) {
							displayTooltip(location, e.getPoint());
							return;
						}
						
						
						if (ds.getColumnByName(circle.locationName) != null) {							
							circle.changeSelected();
							ds.getColumnByName(circle.locationName).checkboxClick();
							break;
						}
				} // End if.
				} else
				if (location instanceof MapTransect){
					MapTransect transect = (MapTransect) location;
					
					// A transect toggles only if no circle was collected earlier in this pass, so
					// a circle listed after the transect does not block it.
					if(transect.getTransect().contains(clickPoint)){
						// Options: If the mouse is moved over a transect, display a tooltip.
						if (e.getID() == MouseEvent.MOUSE_MOVED) {
							displayTooltip(location, e.getPoint());
							return;
						}
						if (ds.getColumnByName(transect.locationName) != null && !circleEnc) {
							transect.changeSelected();
							ds.getColumnByName(transect.locationName).checkboxClick();
						}
					}
				} // End if.
			}
		} // End for loop.
		
		for (int y = 0; y < currentMap.locations.size(); y++){
			MapLocation location = currentMap.locations.get(y);
			// Runs only in interactive mode when at least one circle was collected. Each circle
			// containing the point either toggles the single collected circle or opens a menu of
			// all collected ones.
			if (location instanceof MapCircle && interactive && !lSelected.isEmpty()){
				MapCircle circle = (MapCircle) location;
				if ((clickPoint.x <= circle.getCenter().x - (center.x - (this.getWidth() / 2)) + MapCircle.OFFSET) &&
						(clickPoint.x >= circle.getCenter().x - (center.x - (this.getWidth() / 2)) - MapCircle.OFFSET) &&
						(clickPoint.y <= circle.getCenter().y - (center.y - (this.getHeight() / 2)) + MapCircle.OFFSET) &&
						(clickPoint.y >= circle.getCenter().y - (center.y - (this.getHeight() / 2)) - MapCircle.OFFSET))
				{		
				
				System.out.println("Left Locations: " + lcLocations.toString());
				JPopupMenu popup = new JPopupMenu();
				
				ActionListener menuListener = new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						String command;
					      System.out.println("Popup menu item " + event.getActionCommand() + " was pressed.");
					      System.out.println("Locations: " + lcLocations.toString() + " " + lcLocations.size());
					      System.out.println("Location size: " + currentMap.locations.size());
					       command = event.getActionCommand();
					       System.out.println("AAGR: " + command);
					       
					       // Menu text is "ON|OFF, name, pattern", so the second comma-separated
					       // part gives the column name used to find the collected location.
					       String[] split = command.split(", ");
					       String columnName = split[1];
					      
					       mePicList.get(lcLocations.indexOf(columnName)).changeSelected();
							ds.getColumnByName(columnName).checkboxClick();
					       if(meLocations.size() > 1) {
					    	   
					    	   for(int z = 0; z < meLocations.size(); z++){
					    		   if(columnName.equals(meLocations.get(z))){
					    			   if(!meSelected.get(z)){
					    				   meSelected.set(z, true);
					    				   
					    			   }else{
					    				   meSelected.set(z, false);
					    			   }
					    		   }
					    	   }
					       }
					       
					       
					    }
				  };
		
				// A single circle under the pointer is toggled directly with no popup, and the
				// pass ends.
				if(lSelected.size() == 1){
					mePicList.get(0).changeSelected();
					ds.getColumnByName(lcLocations.get(0)).checkboxClick();
					
					break;
				}
			
					for(int i = 0; i < lSelected.size(); i++){	
					String columnName = lcLocations.get(i);
					String patternFileName = getPattern(mePicList.get(i));
					patternFileName = patternFileName.replaceAll("/",":");
					JMenuItem item;
					if(lSelected.get(i) != true){	
						// Icon source follows the same order as paint: the disk folder if its No
						// Data image reads, then the classpath copy, then No Pattern.
						boolean onDisk = checkReader("resources/Patterns/No Data.PNG");
						boolean inJar = checkJarReader(getPattern(mePicList.get(i)));
						if(onDisk){
						item = new JMenuItem("OFF, " + columnName + ", " + getPattern(mePicList.get(i)),new ImageIcon("resources/Patterns/" + patternFileName +  ".PNG" ));
						}else if(inJar){
							item = new JMenuItem("OFF, " + columnName + ", " + getPattern(mePicList.get(i)),new ImageIcon(getClass().getResource("/resources/Patterns/" + patternFileName + ".PNG")));
						}else{
						item = new JMenuItem("OFF, " + columnName + ", " + getPattern(mePicList.get(i)),new ImageIcon("resources/Patterns/No Pattern" + ".PNG" ));	
						}
					popup.add(item);
					}else{
							boolean onDisk = checkReader("resources/Patterns/No Data.PNG");
							boolean inJar = checkJarReader(getPattern(mePicList.get(i)));
							if(onDisk){
							item = new JMenuItem("ON, " + columnName + ", " + getPattern(mePicList.get(i)), new ImageIcon("resources/Patterns/" + patternFileName + ".PNG"));
							}else if(inJar){
								item = new JMenuItem("ON, " + columnName + ", " + getPattern(mePicList.get(i)), new ImageIcon(getClass().getResource("/resources/Patterns/" + patternFileName + ".PNG")));
							}else{
							item = new JMenuItem("ON, " + columnName + ", " + getPattern(mePicList.get(i)), new ImageIcon("resources/Patterns/No Pattern" + ".PNG"));
							}
						// Selected columns are listed in green with an ON prefix.
						item.setForeground(new Color(0,150,50));
					popup.add(item);
					}
				
				item.setMnemonic(KeyEvent.VK_B);
				item.addActionListener(menuListener);
				
			}
		  
				popup.show(this, clickPoint.x, clickPoint.y);

				}
			} // Pops up a little dialog box that allows you to select the columns at that map point		
			
		} // End for loop.
		
		// Saves the collected names and flags for the popup listener, which flips entries in
		// meSelected.
		meLocations = lcLocations;
		meSelected = lSelected;
		
		// Only reached when no tooltip was shown this call, so the tooltip stays visible only
		// while the pointer is over a location.
		tooltip.setVisible(false);
		
	
		repaint();
	} // End mouseClicked.
	
	
	private void doPop(MouseEvent e){
    }
	
	private void Popup(Component component, int x, int y) {
		
	}
	
	private void maybeShowPopup(MouseEvent e) {
		
	}

	public void setMapGenerateAction(TSCAction action) {
		// Only frames opened after this call get the new action.
		this.generateAction = action;

	}
	
	JWindow tooltip;
	JLabel ttLabel;
	
	private void initTooltip() {
		ttLabel = new JLabel(" ");
		ttLabel.setOpaque(true);
		ttLabel.setBackground(UIManager.getColor("ToolTip.background"));

		// The tooltip is a borderless window owned by a new, never-shown frame, so it can float
		// over other windows.
		tooltip = new JWindow(new JFrame());
		tooltip.getContentPane().add(ttLabel);
	}
	
	public void closeTooltip() {
		// Disposes the tooltip window.
		tooltip.dispose();
	}
	
	/**
	 * Displays the tooltip.
	 */
	private void displayTooltip(MapLocation loc, Point p) {
		String text = "";
		
		// Display the name of the location.
		int numberOfWordsPerLine = 5;
		String name = separateString(loc.getLocationName(), numberOfWordsPerLine);
		text = "<html><b>Name</b>: " + name;
		
		// Display the lon/lat, unless the location is a transect
		if (!(loc instanceof MapTransect)) {
			text = text + "<br /><b>Lon/Lat</b>: " + loc.longitude + "/" + loc.latitude;
		}
		
		// Display the note, if we have one.
		if (!loc.getNote().equalsIgnoreCase("")) {
			String note = separateString(loc.getNote(), numberOfWordsPerLine); 
			
			text = text + "<br /><b>Note</b>: " + note;
		} 
		
		text = text + "</html>";
		
		ttLabel.setText(text);
		tooltip.pack();
		
		// Set the tooltip display.
		if (!tooltip.isVisible()) {
			tooltip.setVisible(true);
		}
		
			
		// The point is changed in place to screen coordinates, because the tooltip is a separate
		// top-level window.
		SwingUtilities.convertPointToScreen(p,  this);
		
		// Places the tooltip 5 pixels right of the pointer, with its bottom 5 pixels above it.
		tooltip.setLocation(p.x + 5, p.y - tooltip.getHeight() - 5);
		
		tooltip.isVisible();
	}
	
	/**
	 * Joins the words with spaces, adding a line break and ten non-breaking spaces of indent after
	 * every word whose index is a non-zero multiple of numberOfWords. For example, "a b c d e f g"
	 * with 5 becomes "a b c d e f", a break, then an indented "g".
	 */
	private String separateString(String line, int numberOfWords) {
		String[] words = line.split(" ");
		String result = "";
		for (int i = 0; i < words.length; i++)
		{
			result = result + words[i];
			
			if (i != words.length - 1) {
				if (i != 0 && i % numberOfWords == 0) {
					result = result + "<br />";

					result = result + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
				} else {
					result = result + " ";
				}
			}
		}
		
		return result;
	}
	
	public void mouseReleased(MouseEvent e) {
		// Popup triggers on release go to doPop, which has an empty body; popups come only from
		// mouseClicked.
		if (e.isPopupTrigger())
			doPop(e);
	}

	public void setCenter(Point newCenter)
	{
		// Not clamped here; the next paint clamps it through validateCenter.
		this.center = newCenter;
	}

	public double getMapScale()
	{
		return scale;
	}

	public void setMapScale(double mapScale)
	{
		// Changes only the factor. Unlike scales, it does not move center or the location centers.
		this.scale = mapScale;
	}
	
	public void mouseEntered(MouseEvent e) {

	}
	
	public void mouseExited(MouseEvent e) {

	}

	/**
	 * The event keeps its MOUSE_MOVED id, which mouseClicked checks to show a tooltip and return
	 * before changing any selection.
	 */
	public void mouseMoved(MouseEvent e) {
		// Hovering is handled like a click so tooltips can be shown.
		mouseClicked(e);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

	}

} // End class MapPanel.
