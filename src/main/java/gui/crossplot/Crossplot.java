package gui.crossplot;

import datastore.Coloring;
import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.EventColumn;
import datastore.RootColumn;
import datastore.ZoneColumn;
import datastore.searchresults.EventResults;
import datastore.searchresults.Searchpoint;

import gui.ImageGenerator;
import gui.SearchDataPack;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

import util.CSVReader;

/**
 * Draws age/depth markers and models into an SVG crossplot. A name's position in the type arrays
 * is the int stored as a point's type or columnType and saved to file, so entries must keep their
 * order.
 */
public class Crossplot
{
	// Static variables
	// This array indicates the only allowed type of columns allowed to be
	// included for markers/fad data points.
	public static final String[] MARKER_POINT_COLUMN_TYPES =
	{ "EVENT", "ZONE" };
	// This array indicates the only allowed type of columns allowed to be
	// included for model/lad data points.
	public static final String[] MODEL_POINT_COLUMN_TYPES =
	{ "EVENT", "ZONE" };
	// Only these types of data points are allowed for Markers/FAD points.
	public static final String[] MARKER_POINT_TYPES =
	{ "CIRCLE", "RECT", "BASE(FAD)", "TOP(LAD)" };
	// Only these types of data points are allowed for Models/LAD points.
	public static final String[] MODEL_POINT_TYPES =
	{ "CIRCLE" ,"RECT"};
	/**
	 * These lists are static and shared by all instances, and nothing here clears them.
	 */
	public static ArrayList<String> MARKER_COLUMN_NAMES = new ArrayList<String>();
	public static ArrayList<String> MARKER_COLUMN_LIST = new ArrayList<String>();

	public SVGDocument svgDoc = null;
	public Datastore data = null;
	public ArrayList<Coordinate2D> age_depth_markers = new ArrayList<Coordinate2D>();
	public ArrayList<Coordinate2D> age_depth_models = new ArrayList<Coordinate2D>();
	public ArrayList<Coordinate2D> tempMarker = new ArrayList<Coordinate2D>();
	public ArrayList<Coordinate2D> tempModel = new ArrayList<Coordinate2D>();
	public Element timeLineX = null;
	public Element timeLineY = null;
	public Element timeLabelX = null;
	public Element timeLabelY = null;
	public Element crossplotGroup = null;
	public Element markerGroup = null;
	public Element lineGroup = null;
	public Element modelGroup = null;
	public Element fadGroup = null;
	public Element ladGroup = null;
	public Element timelineGroup = null;
	public Element timelabelsGroup = null;
	public Element popupGroup = null;
	public Element limitingBox = null;
	public int minX = 0;
	public int maxX = 0;
	public double scaleX = 0;
	public double topAgeX = 0;
	public double baseAgeX = 0;
	public double topLimitX = 0;
	public double baseLimitX = 0;
	public int minY = 0;
	public int maxY = 0;
	public double scaleY = 0;
	public double topAgeY = 0;
	public double baseAgeY = 0;
	public double topLimitY = 0;
	public double baseLimitY = 0;
	public double topX = 0;
	public double baseX = 0;
	public double topY = 0;
	public double baseY = 0;
	public static CrossplotSettings crossplotSettings;
	public static CrossplotAutoPlotSettings autoPlotSettings;
	public SearchDataPack searchData = null;

	public Crossplot()
	{

	}

	/**
	 * Creates an instance of a Crossplot class.
	 * 
	 * @param svgDocument
	 *            The SVGDocument object that contains the initial SVG file and
	 *            all the elements.
	 */
	public Crossplot(Datastore data, SVGDocument svgDocument)
	{
		this.data = data;
		searchData = new SearchDataPack();
		// setDocument runs update(), so the document must already hold both time lines with their
		// numeric attributes.
		setDocument(svgDocument);
	}

	/**
	 * Sets the SVG document file and updates the various SVG elements.
	 * 
	 * @param svgDocument
	 */
	public void setDocument(SVGDocument svgDocument)
	{
		svgDoc = svgDocument;
		update();
	}

	/**
	 * Sets the datastore to be used for the crossplot.
	 * 
	 * @param datastore
	 *            The Datastore instance that contains the necessary data.
	 */
	public void setDatastore(Datastore datastore)
	{
		// Only the reference is swapped; nothing is redrawn.
		data = datastore;
	}

	/**
	 * Updates the Timelines, time labels and various plotted points.
	 */
	public void update()
	{
		// Order matters. The limits use the ages just read from the time lines, and the stored
		// points are redrawn into the document only after both are known.
		updateElements();
		updateLimits();
		updateSVG();
	}

	/**
	 * Updates various SVG elements on the GUI. This method is called whenever
	 * the GUI has to update the points of the given group element.
	 */
	public void updateElements()
	{
		// Get the element groups of the SVG document.
		timeLineX = svgDoc.getElementById("timelineX");
		timeLabelX = svgDoc.getElementById("TimeLineLabelX");
		timeLineY = svgDoc.getElementById("timelineY");
		timeLabelY = svgDoc.getElementById("TimeLineLabelY");
		crossplotGroup = svgDoc.getElementById("CrossPlot");
		markerGroup = svgDoc.getElementById("CrossPlotMarkers");
		lineGroup = svgDoc.getElementById("CrossPlotLines");
		modelGroup = svgDoc.getElementById("CrossPlotModels");
		fadGroup = svgDoc.getElementById("CrossPlotFADLines");
		ladGroup = svgDoc.getElementById("CrossPlotLADLines");

		// Get the X-Axis values of the time lines.
		minX = (int) Math
				.round(Double.parseDouble(timeLineX.getAttribute("minX")));
		maxX = (int) Math
				.round(Double.parseDouble(timeLineX.getAttribute("maxX")));
		scaleX = Double.parseDouble(timeLineX.getAttribute("vertScale"));
		topAgeX = Double.parseDouble(timeLineX.getAttribute("topAge"));
		baseAgeX = Double.parseDouble(timeLineX.getAttribute("baseAge"));

		// Get the Y-Axis values of the time lines.
		minY = (int) Math
				.round(Double.parseDouble(timeLineY.getAttribute("minY")));
		maxY = (int) Math
				.round(Double.parseDouble(timeLineY.getAttribute("maxY")));
		scaleY = Double.parseDouble(timeLineY.getAttribute("vertScale"));
		topAgeY = Double.parseDouble(timeLineY.getAttribute("topAge"));
		baseAgeY = Double.parseDouble(timeLineY.getAttribute("baseAge"));

		timelineGroup = svgDoc.getElementById("CrossPlotTimeLines");
		timelabelsGroup = svgDoc.getElementById("CrossPlotTimeLabels");
		popupGroup = svgDoc.getElementById("CrossplotPopup");
		limitingBox = svgDoc.getElementById("CrossplotLimitingBox");
	}

	/**
	 * Updates the SVG document file to show the new values of the markers.
	 * 
	 */
	public void updateSVG()
	{
		// now add in the stored age_depth_markers
		for (int i = 0; i < age_depth_markers.size(); i++)
		{
			addMarker(age_depth_markers.get(i));
		}

		// now add in the stored age_depth models
		for (int i = 0; i < age_depth_models.size(); i++)
		{
			addModel(age_depth_models.get(i));
		}

	}

	/**
	 * Updates the list of age-depth markers and age-depth models by reading
	 * the points of the marker and model groups of the SVG document.
	 */
	public void updateAgeDepthPoints()
	{
		// Check Markers
		updateMarkersList();

		// Now check Models
		updateModelsList();
	}

	/**
	 * Clears all the data in the age-depth markers, age-depth models, temporary
	 * markers and temporary models list.
	 */
	public void clearAllPoints()
	{
		// crossplotSettings is static, so this clears and disposes the settings shared by every
		// Crossplot.
		age_depth_markers.clear();
		age_depth_models.clear();
		tempMarker.clear();
		tempModel.clear();
		// Also clear any other lists used to plot points as well such as, Marker
		// List from the Crossplot Settings
		if (crossplotSettings != null)
		{
			crossplotSettings.clearAll();
			crossplotSettings.dispose();
		}
	}

	/**
	 * Updates the limiting values of the timeline.
	 * 
	 */
	public void updateLimits()
	{
		boolean isTopX = false;
		boolean isTopY = false;
		boolean isBaseX = false;
		boolean isBaseY = false;
		// Limits start at the time-line ages. A model that lies outside one axis range but inside
		// the other moves the matching limit. The list is scanned in order, so the last model that
		// matches a case wins. Example: with topAgeX 10 and topAgeY 100, a model at age 12 and
		// depth 90 gives topLimitX 12.
		topX = topAgeX;
		baseX = baseAgeX;
		topY = topAgeY;
		baseY = baseAgeY;
		for (int i = 0; i < age_depth_models.size(); i++)
		{
			Coordinate2D currModel = age_depth_models.get(i);
			if (currModel.age > topAgeX && currModel.depth < topAgeY)
			{
				topX = currModel.age;
				isTopX = true;
			}
			if (currModel.age <= topAgeX && currModel.depth >= topAgeY)
			{
				topY = currModel.depth;
				isTopY = true;
			}
			if (currModel.age < baseAgeX && currModel.depth > baseAgeY)
			{
				baseX = currModel.age;
				isBaseX = true;
			}
			if (currModel.age >= baseAgeX && currModel.depth <= baseAgeY)
			{
				baseY = currModel.depth;
				isBaseY = true;
			}
		}
		topLimitX = !isTopX ? topAgeX : topX;
		baseLimitX = !isBaseX ? baseAgeX : baseX;
		topLimitY = !isTopY ? topAgeY : topY;
		baseLimitY = !isBaseY ? baseAgeY : baseY;
		// Set the attributes.
		timeLineX.setAttribute("topLimit", Double.toString(topLimitX));
		timeLineX.setAttribute("baseLimit", Double.toString(baseLimitX));
		timeLineY.setAttribute("topLimit", Double.toString(topLimitY));
		timeLineY.setAttribute("baseLimit", Double.toString(baseLimitY));
	}

	public void updateMarkersList()
	{
		tempMarker.clear();
		// In-range points are dropped here and rebuilt from the SVG group, because every in-range
		// marker has an element there. Points outside the current time lines never get an element.
		// They stay in the list as they are, so they survive a later change of range.
		for (int i = 0; i < age_depth_markers.size(); i++)
		{
			Coordinate2D currMarker = age_depth_markers.get(i);
			// Collect the points inside the range of the time lines; they are
			// read back from the SVG marker group below.
			if (currMarker.age >= topAgeX && currMarker.age <= baseAgeX
					&& currMarker.depth >= topAgeY && currMarker.depth <= baseAgeY)
			{
				tempMarker.add(currMarker);
			}
		}
		// Remove all the points that are in the temporary markers list from the
		// actual marker list.
		age_depth_markers.removeAll(tempMarker);

		if (markerGroup == null)
			return;

		NodeList points = markerGroup.getChildNodes();
		for (int i = 0; i < points.getLength(); i++)
		{
			// Every child of the group is cast to Element, so the group must hold no text or
			// comment nodes.
			Element curPoint = (Element) points.item(i);
			// Circles (event columns) are positioned by cx/cy.
			if (curPoint.getAttribute("columnType").equals("0"))
			{
				Coordinate2D newMarker = new Coordinate2D(
						curPoint.getAttribute("id"),
						Integer.parseInt(curPoint.getAttribute("cx")),
						Integer.parseInt(curPoint.getAttribute("cy")),
						Double.parseDouble(curPoint.getAttribute("age")),
						Double.parseDouble(curPoint.getAttribute("depth")),
						curPoint.getAttribute("comment"),
						curPoint.getAttribute("fill"),
						Integer.parseInt(curPoint.getAttribute("type")),
						Integer.parseInt(curPoint.getAttribute("columnType")));
				age_depth_markers.add(newMarker);
			}
			// Rectangles (zone columns) are positioned by x/y.
			else if (curPoint.getAttribute("columnType").equals("1"))
			{
				// Rectangles are read from x/y, their top-left corner, rather than from cx/cy.
				Coordinate2D newMarker = new Coordinate2D(
						curPoint.getAttribute("id"),
						Integer.parseInt(curPoint.getAttribute("x")),
						Integer.parseInt(curPoint.getAttribute("y")),
						Double.parseDouble(curPoint.getAttribute("age")),
						Double.parseDouble(curPoint.getAttribute("depth")),
						curPoint.getAttribute("comment"),
						curPoint.getAttribute("fill"),
						Integer.parseInt(curPoint.getAttribute("type")),
						Integer.parseInt(curPoint.getAttribute("columnType")));
				age_depth_markers.add(newMarker);
			} else
			{
				// Any other columnType value is read as a circle and stored with column type 0.
				Coordinate2D newMarker = new Coordinate2D(
						curPoint.getAttribute("id"),
						Integer.parseInt(curPoint.getAttribute("cx")),
						Integer.parseInt(curPoint.getAttribute("cy")),
						Double.parseDouble(curPoint.getAttribute("age")),
						Double.parseDouble(curPoint.getAttribute("depth")),
						curPoint.getAttribute("comment"),
						curPoint.getAttribute("fill"),
						Integer.parseInt(curPoint.getAttribute("type")), 0);
				age_depth_markers.add(newMarker);
			}
		}

		// lastly sort the arraylist.
		Collections.sort(age_depth_markers);

	}

	/**
	 * Adds a marker at the given age and depth with the given color and type.
	 * 
	 * @param cdt
	 *            The Coordinate2D object containing all the data regarding the
	 *            age/depth point to be added.
	 */
	public void addMarker(Coordinate2D cdt)
	{
		int x = convertAgeToX(cdt.age);
		int y = convertDepthToY(cdt.depth);
		// Markers are keyed by pixel position. A second marker that rounds to the same x and y is
		// skipped by addMarker.
		String id = "dot(" + x + "," + y + ")";
		addMarker(id, x, y, cdt.age, cdt.depth, cdt.comment, cdt.fill, cdt.type,
				cdt.columnType);
	}

	/**
	 * Adds a marker with the specified age, depth, comment, color, type and
	 * type of column.
	 * 
	 * @param age
	 *            The age to be converted to the x-position.
	 * @param depth
	 *            The depth to be converted to the y-position.
	 * @param comment
	 *            The comment string.
	 * @param fill
	 *            The fill color tag.
	 * @param type
	 *            the type of marker.
	 * @param columnType
	 *            the type of column.
	 * @throws Exception
	 *             This is thrown when the age or depth is out of range.
	 */
	public void addMarker(double age, double depth, String comment,
			String fill, int type, int columnType) throws Exception
	{
		// The position is computed before the range check. An out-of-range point throws and
		// nothing is added. comment and fill must not be null; an empty comment gets a default
		// note.
		int x = convertAgeToX(age);
		int y = convertDepthToY(depth);
		comment = comment.isEmpty() ? "This is an age-depth marker" : comment;
		String id = "dot(" + x + "," + y + ")";
		if (age < topAgeX || age > baseAgeX)
		{
			String msg = "The marker with age : " + age
					+ " is out of range.";
			throw new Exception(msg);
		} else if (depth < topAgeY || depth > baseAgeY)
		{
			String msg = "The marker with depth : " + depth
					+ " is out of range.";
			throw new Exception(msg);
		} else
		{
			addMarker(id, x, y, age, depth, comment, fill, type, columnType);
		}

		// lastly sort the arraylist.
		updateMarkersList();
	}

	/**
	 * Adds a marker with the specified id, x, y, age, depth, comment, color,
	 * type and type of column to the marker group of the SVG document.
	 * 
	 * @param id
	 *            The id of the dot to be converted.
	 * @param x
	 *            The x-position of the dot.
	 * @param y
	 *            The y-position of the dot.
	 * @param age
	 *            The age to be converted to the x-position.
	 * @param depth
	 *            The depth to be converted to the y-position.
	 * @param comment
	 *            The comment string.
	 * @param fill
	 *            The fill color tag.
	 * @param type
	 *            the type of marker.
	 * @param columnType
	 *            the type of column.
	 */
	public void addMarker(String id, int x, int y, double age, double depth,
			String comment, String fill, int type, int columnType)
	{
		// An element with this id means the point is already drawn. Nothing is changed, not even
		// its colour or comment.
		Element dot = svgDoc.getElementById(id);
		if (dot == null)
		{
			// Out-of-range points are dropped silently here. Only the overload taking age and
			// depth reports them with an exception.
			if (age < topAgeX || depth < topAgeY || age > baseAgeX
					|| depth > baseAgeY)
				return;
			// Circle
			if (columnType == 0)
			{
				dot = svgDoc.createElementNS("http://www.w3.org/2000/svg",
						"circle");
				dot.setAttributeNS(null, "id", "dot(" + x + "," + y + ")");
				// The handler names refer to script functions in the loaded document.
				dot.setAttributeNS(null, "onclick", "pointClicked(evt)");
				dot.setAttributeNS(null, "onmouseover", "showPopup(evt)");
				dot.setAttributeNS(null, "onmouseout", "hidePopup(evt)");
				dot.setAttributeNS(null, "cx", Integer.toString(x));
				dot.setAttributeNS(null, "cy", Integer.toString(y));
				dot.setAttributeNS(null, "r", Integer.toString(3));
				dot.setAttributeNS(null, "stroke", "black");
				dot.setAttributeNS(null, "stroke-width", Integer.toString(2));
				dot.setAttributeNS(null, "age", "" + age);
				dot.setAttributeNS(null, "depth", "" + depth);
				dot.setAttributeNS(
						null,
						"comment",
						comment.isEmpty() ? "This is an \"Age/Depth Marker\""
								: comment);
				// An empty fill falls back to the shared marker colour, written to both fill and
				// fill-color.
				dot.setAttributeNS(null, "fill", fill.isEmpty() ? ImageGenerator.marker_color
						: fill);
				dot.setAttributeNS(null, "fill-color",
						fill.isEmpty() ? ImageGenerator.marker_color : fill);
				dot.setAttributeNS(null, "type", "" + Integer.toString(type));
				dot.setAttributeNS(null, "columnType", "" + Integer.toString(columnType));
			} else if (columnType == 1)
			{
				// Rectangle
				dot = svgDoc.createElementNS("http://www.w3.org/2000/svg",
						"rect");
				dot.setAttributeNS(null, "id", "dot(" + x + "," + y + ")");
				dot.setAttributeNS(null, "onclick", "pointClicked(evt)");
				dot.setAttributeNS(null, "onmouseover", "showPopup(evt)");
				dot.setAttributeNS(null, "onmouseout", "hidePopup(evt)");
				dot.setAttributeNS(null, "x", Integer.toString(x));
				dot.setAttributeNS(null, "y", Integer.toString(y));
				dot.setAttributeNS(null, "cx", Integer.toString(x));
				dot.setAttributeNS(null, "cy", Integer.toString(y));
				dot.setAttributeNS(null, "stroke", "black");
				dot.setAttributeNS(null, "stroke-widht", Integer.toString(1));
				dot.setAttributeNS(null, "age", "" + age);
				dot.setAttributeNS(null, "depth", "" + depth);
				dot.setAttributeNS(
						null,
						"comment",
						comment.isEmpty() ? "This is an \"Age/Depth Marker\""
								: comment);
				dot.setAttributeNS(null, "fill", fill.isEmpty() ? ImageGenerator.marker_color
						: fill);
				dot.setAttributeNS(null, "fill-color",
						fill.isEmpty() ? ImageGenerator.marker_color : fill);
				dot.setAttributeNS(null, "type", "" + Integer.toString(type));
				dot.setAttributeNS(null, "columnType", "" + Integer.toString(columnType));
				dot.setAttributeNS(null, "height", Integer.toString(10));
				dot.setAttributeNS(null, "width", Integer.toString(10));
			}
			// markerGroup must be non-null by this point.
			markerGroup.appendChild(dot);
		}

	}

	public void updateModelsList()
	{
		tempModel.clear();
		// Same rebuild as for markers: in-range models are taken back from the SVG group, and
		// models outside the range are kept unchanged.
		for (int i = 0; i < age_depth_models.size(); i++)
		{
			Coordinate2D currModel = age_depth_models.get(i);
			// Collect the points inside the range of the time lines; they are
			// read back from the SVG model group below.
			if (currModel.age >= topAgeX && currModel.age <= baseAgeX
					&& currModel.depth >= topAgeY && currModel.depth <= baseAgeY)
			{
				tempModel.add(currModel);
			}
		}
		// Remove all the points that are in the temporary models list from the
		// actual models list.
		age_depth_models.removeAll(tempModel);

		if (modelGroup == null)
			return;

		// now check any age/depth models
		NodeList points = modelGroup.getChildNodes();
		for (int i = 0; i < points.getLength(); i++)
		{
			// Every child of the group is cast to Element, so the group must hold no text or
			// comment nodes.
			Element curPoint = (Element) points.item(i);
			// Circles (event columns) are positioned by cx/cy.
			if (curPoint.getAttribute("columnType").equals("0"))
			{
				Coordinate2D newModel = new Coordinate2D(
						curPoint.getAttribute("id"),
						Integer.parseInt(curPoint.getAttribute("cx")),
						Integer.parseInt(curPoint.getAttribute("cy")),
						Double.parseDouble(curPoint.getAttribute("age")),
						Double.parseDouble(curPoint.getAttribute("depth")),
						curPoint.getAttribute("comment"),
						curPoint.getAttribute("fill"),
						Integer.parseInt(curPoint.getAttribute("type")),
						Integer.parseInt(curPoint.getAttribute("columnType")));
				age_depth_models.add(newModel);
			}
			// Rectangles (zone columns) are positioned by x/y.
			else if (curPoint.getAttribute("columnType").equals("1"))
			{
				Coordinate2D newModel = new Coordinate2D(
						curPoint.getAttribute("id"),
						Integer.parseInt(curPoint.getAttribute("x")),
						Integer.parseInt(curPoint.getAttribute("y")),
						Double.parseDouble(curPoint.getAttribute("age")),
						Double.parseDouble(curPoint.getAttribute("depth")),
						curPoint.getAttribute("comment"),
						curPoint.getAttribute("fill"),
						Integer.parseInt(curPoint.getAttribute("type")),
						Integer.parseInt(curPoint.getAttribute("columnType")));
				age_depth_models.add(newModel);
			} else
			{
				// Any other columnType value is read as a circle and stored with column type 0.
				Coordinate2D newModel = new Coordinate2D(
						curPoint.getAttribute("id"),
						Integer.parseInt(curPoint.getAttribute("cx")),
						Integer.parseInt(curPoint.getAttribute("cy")),
						Double.parseDouble(curPoint.getAttribute("age")),
						Double.parseDouble(curPoint.getAttribute("depth")),
						curPoint.getAttribute("comment"),
						curPoint.getAttribute("fill"),
						Integer.parseInt(curPoint.getAttribute("type")), 0);
				age_depth_models.add(newModel);
			}
		}

		// lastly sort the arraylist.
		Collections.sort(age_depth_models);

	}

	/**
	 * Adds a model at the given age and depth with the given color and type.
	 * 
	 * @param cdt
	 *            The Coordinate2D object containing all the data regarding the
	 *            age/depth point to be added.
	 */
	public void addModel(Coordinate2D cdt)
	{
		int x = convertAgeToX(cdt.age);
		int y = convertDepthToY(cdt.depth);
		// Models are keyed by x only. A second model at the same x-position finds the
		// existing element and is not drawn.
		String id = "dot(" + x + ")";
		addModel(id, x, y, cdt.age, cdt.depth, cdt.comment, cdt.fill, cdt.type,
				cdt.columnType);
	}

	/**
	 * Adds a model with the specified age, depth, comment, color, type and
	 * type of column.
	 * 
	 * @param age
	 *            The age to be converted to the x-position.
	 * @param depth
	 *            The depth to be converted to the y-position.
	 * @param comment
	 *            The comment string.
	 * @param fill
	 *            The fill color tag.
	 * @param type
	 *            the type of model.
	 * @param columnType
	 *            the type of column.
	 * @throws Exception
	 *             This is thrown when the age or depth is out of range.
	 */
	public void addModel(double age, double depth, String comment, String fill,
			int type, int columnType) throws Exception
	{
		// comment and fill must not be null. An empty comment gets a default note.
		int x = convertAgeToX(age);
		int y = convertDepthToY(depth);
		comment = comment.isEmpty() ? "This is an \"Age/Depth Model\""
				: comment;
		String id = "dot(" + x + ")";
		// Both neighbour lookups scan for the first model at or past x, so they give the true
		// neighbours only when age_depth_models is in ascending x order.
		Coordinate2D p1 = getPrevPointAgeIndex(x) != -1 ? age_depth_models
				.get(getPrevPointAgeIndex(x)) : null;
		Coordinate2D p2 = getNextPointAgeIndex(x) != -1 ? age_depth_models
				.get(getNextPointAgeIndex(x)) : null;
		// Prevent models from crossing each others.
		if ((p2 != null && y > p2.y) || (p1 != null && y < p1.y))
		{
			String msg = "The model with age : "
					+ age
					+ " can have only depth in the range ("
					+ (p1 == null ? topAgeY : p1.depth) + "," + (p2 == null ? baseAgeY : p2.depth) + ").";
			throw new Exception(msg);
		}
		if (age < topAgeX || age > baseAgeX)
		{
			String msg = "The model with age : "
					+ age
					+ " is out of range.";
			throw new Exception(msg);
		} else if (depth < topAgeY || depth > baseAgeY)
		{
			String msg = "The model with depth : "
					+ depth
					+ " is out of range.";
			throw new Exception(msg);
		}
		addModel(id, x, y, age, depth, comment, fill, type, columnType);
		// lastly sort the arraylist.
		updateModelsList();
	}

	/**
	 * Adds a model with the specified id, x, y, age, depth, comment, color,
	 * type and type of column to the model group of the SVG document.
	 * 
	 * @param id
	 *            The id of the dot to be converted.
	 * @param x
	 *            The x-position of the dot.
	 * @param y
	 *            The y-position of the dot.
	 * @param age
	 *            The age to be converted to the x-position.
	 * @param depth
	 *            The depth to be converted to the y-position.
	 * @param comment
	 *            The comment string.
	 * @param fill
	 *            The fill color tag.
	 * @param type
	 *            the type of model.
	 * @param columnType
	 *            the type of column.
	 */
	public void addModel(String id, int x, int y, double age, double depth,
			String comment, String fill, int type, int columnType)
	{
		Element dot = svgDoc.getElementById(id);
		if (dot == null)
		{
			if (age < topAgeX || depth < topAgeY || age > baseAgeX
					|| depth > baseAgeY)
				return;
			if (columnType == 0)
			{
				dot = svgDoc.createElementNS("http://www.w3.org/2000/svg",
						"circle");
				dot.setAttributeNS(null, "id", id);
				dot.setAttributeNS(null, "onclick", "pointClicked(evt)");
				dot.setAttributeNS(null, "onmouseover", "showPopup(evt)");
				dot.setAttributeNS(null, "onmouseout", "hidePopup(evt)");
				dot.setAttributeNS(null, "cx", Integer.toString(x));
				dot.setAttributeNS(null, "cy", Integer.toString(y));
				dot.setAttributeNS(null, "r", Integer.toString(3));
				dot.setAttributeNS(null, "stroke", "black");
				dot.setAttributeNS(null, "stroke-width", Integer.toString(2));
				dot.setAttributeNS(null, "age", "" + age);
				dot.setAttributeNS(null, "depth", "" + depth);
				dot.setAttributeNS(
						null,
						"comment",
						comment.isEmpty() ? "This is an \"Age/Depth Model\""
								: comment);
				dot.setAttributeNS(null, "fill", fill.isEmpty() ? ImageGenerator.model_color
						: fill);
				dot.setAttributeNS(null, "fill-color",
						fill.isEmpty() ? ImageGenerator.model_color : fill);
				dot.setAttributeNS(null, "type", "" + Integer.toString(type));
				dot.setAttributeNS(null, "columnType", "" + columnType);
			} else if (columnType == 1)
			{
				// Rectangle
				dot = svgDoc.createElementNS("http://www.w3.org/2000/svg",
						"rect");
				dot.setAttributeNS(null, "id", id);
				dot.setAttributeNS(null, "onclick", "pointClicked(evt)");
				dot.setAttributeNS(null, "onmouseover", "showPopup(evt)");
				dot.setAttributeNS(null, "onmouseout", "hidePopup(evt)");
				dot.setAttributeNS(null, "x", Integer.toString(x));
				dot.setAttributeNS(null, "y", Integer.toString(y));
				dot.setAttributeNS(null, "cx", Integer.toString(x));
				dot.setAttributeNS(null, "cy", Integer.toString(y));
				dot.setAttributeNS(null, "stroke", "black");
				dot.setAttributeNS(null, "stroke-widht", Integer.toString(1));
				dot.setAttributeNS(null, "age", "" + age);
				dot.setAttributeNS(null, "depth", "" + depth);
				dot.setAttributeNS(
						null,
						"comment",
						comment.isEmpty() ? "This is an \"Age/Depth Marker\""
								: comment);
				dot.setAttributeNS(null, "fill", fill.isEmpty() ? ImageGenerator.marker_color
						: fill);
				dot.setAttributeNS(null, "fill-color",
						fill.isEmpty() ? ImageGenerator.marker_color : fill);
				dot.setAttributeNS(null, "type", "" + Integer.toString(type));
				dot.setAttributeNS(null, "columnType", "" +Integer.toString(columnType));
				dot.setAttributeNS(null, "height", Integer.toString(10));
				dot.setAttributeNS(null, "width", Integer.toString(10));

			}
			// modelGroup must be non-null by this point.
			modelGroup.appendChild(dot);
		}

	}

	/**
	 * Gets the previous point age index that is the current point is added in
	 * between two points on the GUI, those points are found and returned.
	 * 
	 * @param x
	 *            the x-position of the current point.
	 * @return the previous point age.
	 */
	public int getPrevPointAgeIndex(int x)
	{
		// Returns the index just before the first model whose x is at or past the given x. An
		// empty list gives -1, and if every model lies left of x the last index is returned. With
		// model x positions 10, 20, 30: x=25 gives 1, x=10 or x=5 gives -1, and x=40 gives 2.
		int i = 0;
		for (i = 0; i < age_depth_models.size(); i++)
		{
			if (age_depth_models.get(i).x >= x && age_depth_models.size() > 0)
			{
				return i - 1;
			}
		}
		return i == 0 ? -1 : age_depth_models.size() - 1;
	}

	/**
	 * Gets the next point age index that is the current point is added in
	 * between two points on the GUI, those points are found and returned.
	 * 
	 * @param x
	 *            the x-position fo the current point.
	 * @return the next point age.
	 */
	public int getNextPointAgeIndex(int x)
	{
		// Returns the index of the first model right of x. A model at exactly x is passed over for
		// the one after it, unless it is the last. With x positions 10, 20, 30: x=20 gives 2, x=25
		// gives 2, and x=30 or x=40 gives -1.
		int i = 0;
		for (i = 0; i < age_depth_models.size(); i++)
		{
			if (age_depth_models.get(i).x == x && i < age_depth_models.size() - 1)
			{
				return i + 1;
			} else if (age_depth_models.get(i).x > x)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Converts an age value to an X-position, limited to the maximum
	 * X-position of the timeline.
	 * 
	 */
	public int convertAgeToX(double age)
	{
		int x = 0;
		// Ages at or before topAgeX map to minX. Example: minX 50, topAgeX 10, scaleX 2 and age 15
		// give 50 + round(5 * 2) = 60, capped at maxX.
		x = minX + (age > topAgeX ? (int) Math.round((age - topAgeX) * scaleX)
				: 0);
		x = (x > maxX ? maxX : x);
		return x;
	}

	/**
	 * Converts a depth value to a Y-position, limited to the maximum
	 * Y-position of the timeline.
	 * 
	 */
	public int convertDepthToY(double depth)
	{
		int y = 0;
		// Example: minY 40, topAgeY 100, scaleY 0.5 and depth 130 give 40 + round(30 * 0.5) = 55,
		// capped at maxY.
		y = minY
				+ (depth > topAgeY ? (int) Math.round((depth - topAgeY)
						* scaleY) : 0);
		y = (y > maxY ? maxY : y);
		return y;
	}

	/**
	 * Saves the age-depth markers and age-depth models as a tab-separated file.
	 * The age-depth points are first updated from the SVG document.
	 * 
	 * @param filename
	 *            the filename to save the file as.
	 * @throws Exception
	 *             the exception thrown when the file could not be created or
	 *             when the file is open already.
	 */
	public void saveToFile(String filename) throws Exception
	{
		// The lists are refreshed from the document first, so the file matches what is drawn.
		updateAgeDepthPoints();
		Date d = new Date();
		BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(filename), "UTF-8"));
		// COMMENT rows are skipped on load. Each CDTINFO row names the fields of the point rows
		// after it.
		fw.write("COMMENT\tformat version: 1.5\n");
		fw.write("COMMENT\tdate: " + d + "\n" + "\n");
		fw.write("\n\nCOMMENT\tAGE-DEPTH MARKER POINTS." + "\n");
		// add CDTINFO markers
		fw.write("\nCDTINFO\tAGE\tDEPTH\tNOTE\tCOLOR\tTYPE\tCOLUMNTYPE\n");
		for (int i = 0; i < age_depth_markers.size(); i++)
		{
			// type indexes MARKER_POINT_TYPES, so the saved name is the one loadFromFile maps
			// back. A type outside 0..3 throws here.
			fw.write("MARKER" + "\t" + age_depth_markers.get(i).age + "\t"
					+ age_depth_markers.get(i).depth + "\t" + "\""
					+ age_depth_markers.get(i).comment + "\"" + "\t"
					+ age_depth_markers.get(i).fill + "\t"
					+ MARKER_POINT_TYPES[age_depth_markers.get(i).type] + "\t"
					+ MARKER_POINT_COLUMN_TYPES[age_depth_markers.get(i).columnType] + "\n");
		}

		fw.write("COMMENT\tAGE-DEPTH MODEL POINTS." + "\n");
		// add CDTINFO models
		fw.write("\nCDTINFO\tAGE\tDEPTH\tNOTE\tCOLOR\tTYPE\tCOLUMNTYPE\n");
		for (int i = 0; i < age_depth_models.size(); i++)
		{
			// Model types index MODEL_POINT_TYPES, which has only CIRCLE and RECT.
			fw.write("MODEL" + "\t" + age_depth_models.get(i).age + "\t"
					+ age_depth_models.get(i).depth + "\t" + "\""
					+ age_depth_models.get(i).comment + "\"" + "\t"
					+ age_depth_models.get(i).fill + "\t"
					+ MODEL_POINT_TYPES[age_depth_models.get(i).type] + "\t"
					+ MODEL_POINT_COLUMN_TYPES[age_depth_models.get(i).columnType] + "\n");
		}
		fw.write("\n\n");
		fw.close();
	}

	/**
	 * Loads a tab-separated file and saves all the contents into a list. It
	 * reads only the different points which are terminated by the CDTINFO tag
	 * and skips over the other fields. Once a correct 'age' value and 'depth'
	 * value is entered, a point is added to the age_depth_markers or a point is
	 * added to the age_depth_models. All the fields are considered to exist
	 * only after the CDTINFO keyword.
	 * 
	 * @param filename
	 *            the name of the file to open.
	 * @throws Exception
	 *             thrown when the file could not be opened or when the file is
	 *             already opened.
	 */
	public void loadFromFile(String filename) throws Exception
	{
		// The lists are replaced, not merged. update() then reloads the elements and limits from
		// the current document before any point is added.
		age_depth_markers = new ArrayList<Coordinate2D>();
		age_depth_models = new ArrayList<Coordinate2D>();

		HashMap<String, Integer> info = new HashMap<String, Integer>();
		CSVReader reader = new CSVReader(new InputStreamReader(
				new FileInputStream(filename), "UTF-8"), '\t');

		String[] value;

		update();
		// Points already drawn are removed, so they are not read back with the loaded ones.
		while (markerGroup.hasChildNodes())
			markerGroup.removeChild(markerGroup.getFirstChild());
		while (modelGroup.hasChildNodes())
			modelGroup.removeChild(modelGroup.getFirstChild());
		try
		{
			while ((value = reader.readNext()) != null)
			{
				String rowType = value[0];
				if (rowType.equalsIgnoreCase("COMMENT"))
				{
					continue;
				} else if (rowType.equalsIgnoreCase("CDTINFO"))
				{
					// Each header name maps to its field index, and a later CDTINFO row overwrites the
					// earlier names. A MARKER or MODEL row read before any header fails, because the
					// index lookup gives null.
					for (int i = 1; i < value.length; i++)
					{
						info.put(value[i], i);
					}
					continue;
				} 
				else if (info != null && rowType.equalsIgnoreCase("MARKER"))
				{
					double age = Double.parseDouble(value[info.get("AGE")]);
					double depth = Double.parseDouble(value[info.get("DEPTH")]);
					String note = value[info.get("NOTE")].replaceAll("^\"|\"$", "");
					String color = value[info.get("COLOR")];
					// An unknown TYPE name leaves type 0, which is CIRCLE.
					int type = 0;
					for (int i = 0; i < MARKER_POINT_TYPES.length; i++)
					{
						if (value[info.get("TYPE")]
								.equalsIgnoreCase(MARKER_POINT_TYPES[i]))
						{
							type = i;
							break;
						}
					}
					// The COLUMNTYPE field (EVENT or ZONE) gives the column type. A header without it
					// (the older format) or no match leaves 0, a circle.
					int columnType = 0;
					for (int i = 0; i < MARKER_POINT_COLUMN_TYPES.length; i++)
					{
						if (info.containsKey("COLUMNTYPE") && value[info.get("COLUMNTYPE")]
								.equalsIgnoreCase(MARKER_POINT_COLUMN_TYPES[i]))
						{
							columnType = i;
							break;
						}
					}
					// addMarker throws for an out-of-range point. That ends the load, and the points
					// read so far are kept.
					addMarker(age, depth, note, color, type, columnType);
				} else if (info != null && rowType.equalsIgnoreCase("MODEL"))
				{
					double age = Double.parseDouble(value[info.get("AGE")]);
					double depth = Double.parseDouble(value[info.get("DEPTH")]);
					String note = value[info.get("NOTE")].replaceAll("^\"|\"$", "");
					String color = value[info.get("COLOR")];
					int type = 0;
					for (int i = 0; i < MODEL_POINT_TYPES.length; i++)
					{
						if (value[info.get("TYPE")]
								.equalsIgnoreCase(MODEL_POINT_TYPES[i]))
						{
							type = i;
							break;
						}
					}
					int columnType = 0;
					for (int i = 0; i < MODEL_POINT_COLUMN_TYPES.length; i++)
					{
						if (info.containsKey("COLUMNTYPE") && value[info.get("COLUMNTYPE")]
								.equalsIgnoreCase(MODEL_POINT_COLUMN_TYPES[i]))
						{
							columnType = i;
							break;
						}
					}
					// addModel throws for a point that is out of range or out of depth order. That
					// ends the load, and the points read so far are kept.
					addModel(age, depth, note, color, type, columnType);
				}
			}
		} finally
		{
			reader.close();
		}
	}

	/**
	 * This method plots the Age-Depth points by finding an age ("ma") root
	 * column and a depth root column of the data store and comparing all
	 * their sub columns.
	 */
	public void autoPlot()
	{
		RootColumn ageRoot = null;
		RootColumn depthRoot = null;
		// Iterator object for the root column of the data store object.
		Iterator rootIter = data.rootColumn.getSubColumns();
		while (rootIter.hasNext())
		{
			// Get the root column
			RootColumn currRoot = (RootColumn) rootIter.next();
			// Assign column variable only when the type of root column is
			// either
			// "ma" (age column) or other(depth column).
			if (!currRoot.unit.equals("ma"))
				depthRoot = currRoot;
			else if (currRoot.unit.equals("ma"))
				ageRoot = currRoot;

			// Break the while loop if both age and depth root columns have been
			// assigned
			if (ageRoot != null && depthRoot != null)
				break;
		}

		// If either root is missing, nothing is plotted.
		if (ageRoot != null && depthRoot != null)
		{
			compareAgeAndDepthColumns(ageRoot, depthRoot);
		}
	}

	/**
	 * Recursively compares the sub columns of the given age and depth columns
	 * and plots the pairs that are both event columns or both zone columns.
	 * Facies and series label columns are not compared.
	 * 
	 * @param ageRoot
	 *            the Age root column of the Data Store.
	 * @param depthRoot
	 *            the depth root column of the Data Store.
	 */
	public void compareAgeAndDepthColumns(DataColumn ageRoot,
			DataColumn depthRoot)
	{
		// depthRoot
		TreeNode depthNode = depthRoot;
		// Each call recurses into the depth children, then the age children, so every pair of
		// descendants gets compared. A pair can be reached along more than one path. Repeats land
		// on an existing dot id and are not redrawn, but MARKER_COLUMN_LIST still gains an entry
		// each time.
		if (depthNode.getChildCount() >= 0)
		{
			for (Enumeration e = depthNode.children(); e.hasMoreElements();)
			{
				TreeNode n = (TreeNode) e.nextElement();
				compareAgeAndDepthColumns(ageRoot, (DataColumn) n);
			}
		}

		// ageRoot
		TreeNode ageNode = ageRoot;
		if (ageNode.getChildCount() >= 0)
		{
			for (Enumeration e = ageNode.children(); e.hasMoreElements();)
			{
				TreeNode n = (TreeNode) e.nextElement();
				compareAgeAndDepthColumns((DataColumn) n, depthRoot);
			}
		}

		// Plot only if both the columns have Events as their children.
		if (ageRoot instanceof EventColumn && depthRoot instanceof EventColumn)
		{
			autoPlot(ageRoot, depthRoot);
		}
		// Plot only if both the columns have Zones as their children. It should
		// not compare the following columns.
		if (ageRoot instanceof ZoneColumn && depthRoot instanceof ZoneColumn)
		{
			// Zone columns with these names are never paired, on either side.
			if (!"Facies Label".equals(ageRoot.name) && !"Facies".equals(ageRoot.name)
					&& !"Series Facies".equals(ageRoot.name)
					&& !"Facies Label".equals(depthRoot.name)
					&& !"Facies".equals(depthRoot.name)
					&& !"Series Facies".equals(depthRoot.name)
					&& !"Series Label".equals(ageRoot.name)
					&& !"Series Label".equals(depthRoot.name))
			{
				autoPlot(ageRoot, depthRoot);
			}
		}
	}

	/**
	 * This method plots the Age-depth points by taking in the two given Data
	 * columns and adding a marker for every pair of data points with matching
	 * labels. If either column is missing, the root columns of the Datastore
	 * object are compared instead.
	 * 
	 * @param ageColumn
	 *            the age datacolumn object.
	 * @param depthColumn
	 *            the depth datacolumn object.
	 */
	public void autoPlot(DataColumn ageColumn, DataColumn depthColumn)
	{
		int matchedDataPoints = 0;
		// 0 for event pairs (circles), 1 for zone pairs (rectangles). Any other pairing keeps 0.
		int columnType = 0;
		if (ageColumn != null && depthColumn != null)
		{
			// Exit method if the columns being compared are same.
			if (ageColumn == depthColumn)
				return;
			// Check type of ages with the type of depth columns.
			if (ageColumn instanceof EventColumn
					&& depthColumn instanceof EventColumn)
			{
				columnType = 0;
			} else if (ageColumn instanceof ZoneColumn
					&& depthColumn instanceof ZoneColumn)
			{
				columnType = 1;
			}
			// Add the column name to the list of marker column names.
			if (MARKER_COLUMN_NAMES.isEmpty())
				MARKER_COLUMN_NAMES.add("Select a Column");
			// Only data inside the current limits set by updateLimits is compared.
			Iterator ageIter = ageColumn.getData(topX, baseX).iterator();
			while (ageIter.hasNext())
			{
				// Get the data point of the age column.
				Datapoint ageData = (Datapoint) ageIter.next();
				// Iterator for the depth column.
				Iterator depthIter = depthColumn.getData(topY, baseY)
						.iterator();
				// Check the data point with all the data points present on the
				// depth column. If the names match up and the age data label
				// value is "FAD/LAD", add a marker/fad datapoint.
				while (depthIter.hasNext())
				{
					// Get the data point on the depth column.
					Datapoint depthData = (Datapoint) depthIter.next();
					int type = 0;
					// Data values are cast to String, so both columns must hold String values.
					String ageType = (String) ageData.value;
					String depthType = (String) depthData.value;
					if (columnType == 0
							&& ageData.label
									.equalsIgnoreCase(depthData.label)
							&& ageType.trim().equalsIgnoreCase(
									depthType.trim()))
					{
						try
						{
							// fad gives type 2 and lad type 3, saved under those names of
							// MARKER_POINT_TYPES (BASE(FAD), TOP(LAD)). Any other value gives 0.
							if (ageType.trim().equalsIgnoreCase("fad"))
							{
								type = 2;
							} else if (ageType.trim().equalsIgnoreCase("lad"))
							{
								type = 3;
							}
							String comment = ageData.label;
							// Age comes from the age point and depth from the depth point, both
							// taken from their baseAge.
							addMarker(ageData.baseAge, depthData.baseAge,
									comment, Coloring
											.getCSScolor(ageColumn.guiColor.oneColor),
									type, columnType);
							// MARKER_COLUMN_NAMES gets each column name once after its placeholder
							// entry. MARKER_COLUMN_LIST gets one name per added marker.
							if (!MARKER_COLUMN_NAMES.contains(ageColumn
									.getName()))
								MARKER_COLUMN_NAMES.add(ageColumn.getName());
							MARKER_COLUMN_LIST.add(ageColumn.getName());
							matchedDataPoints++;
						} catch (Exception e)
						{
							String message = "Caught an exception at event \""
									+ ageData.label + "\"\n"
									+ e.getLocalizedMessage();
							JOptionPane.showMessageDialog(null, message,
									"Data Error", JOptionPane.ERROR_MESSAGE);
							// One failing pair, such as a point out of range, shows a dialog,
							// clears every point including the settings lists, and stops the whole
							// plot.
							clearAllPoints();
							return;
						}
					} else if (columnType == 1
							&& ageData.label
									.equalsIgnoreCase(depthData.label))
					{
						try
						{
							String comment = ageData.label;
							// Zone pairs match on label alone and always use type 1 (RECT).
							addMarker(ageData.baseAge, depthData.baseAge,
									comment, Coloring
											.getCSScolor(ageColumn.guiColor.oneColor),
									1, columnType);
							if (!MARKER_COLUMN_NAMES.contains(ageColumn
									.getName()))
								MARKER_COLUMN_NAMES.add(ageColumn.getName());
							MARKER_COLUMN_LIST.add(ageColumn.getName());
							matchedDataPoints++;
						} catch (Exception e)
						{
							String message = "Caught an exception at event \""
									+ ageData.label + "\"\n"
									+ e.getLocalizedMessage();
							JOptionPane.showMessageDialog(null, message,
									"Data Error", JOptionPane.ERROR_MESSAGE);
							clearAllPoints();
							return;
						}
					}
				}
			}
		}
		// Fall back to comparing the root columns of the data store.
		else
		{
			autoPlot();
		}
	}

	/**
	 * Checks all the columns below the given node and, for every event data
	 * point, adds markers for the matching search results in other columns.
	 * 
	 * @param node
	 */
	private void checkAllColumns(TreeNode node)
	{
		// Children are visited first. Each event data point's label is searched across the
		// datastore, and matches found in other columns become markers.
		DataColumn dcol = (DataColumn) node;

		if (node.getChildCount() >= 0)
		{
			for (Enumeration e = node.children(); e.hasMoreElements();)
			{
				TreeNode n = (TreeNode) e.nextElement();
				checkAllColumns(n);
			}
		}

		if (dcol instanceof EventColumn)
		{
			Iterator dataIter = dcol.getData(topY, baseY).iterator();
			while (dataIter.hasNext())
			{
				Datapoint dataPoint = (Datapoint) dataIter.next();
				System.out
						.println("Data Label-------------------------"
								+ dataPoint.label);
				if (searchData == null)
					searchData = new SearchDataPack();
				if (searchData != null
						&& searchData.search(data, dataPoint.label, false))
				{
					System.out
							.println("Found results for -------------------------"
									+ dataPoint.label);
					for (int i = 0; i < searchData.eventResults.size(); i++)
					{
						EventResults result = searchData.eventResults
								.get(i);
						for (int j = 0; j < result.event.size(); j++)
						{
							Searchpoint point = result.event.get(j);
							String dataType = (String) dataPoint.value;
							// Results from this same column, matched by name against the last
							// hierarchy entry, are skipped.
							if (!dcol.name
									.equalsIgnoreCase(point.vectorHier
											.lastElement()))
							{
								int type = 0;
								if (point.Qualifier.toString().equalsIgnoreCase(
										"lad")
										&& dataType.trim().equalsIgnoreCase(
												"fad"))
								{
									type = 1;
								} else if (point.Qualifier.toString()
										.equalsIgnoreCase("lad")
										&& dataType.trim().equalsIgnoreCase(
												"lad"))
								{
									type = 2;
								}
								int columnType = 0;
								if (point.columnType
										.equalsIgnoreCase("0")
										&& dataType.trim().equalsIgnoreCase(
												"0"))
								{
									columnType = 0;
								} else if (point.columnType
										.equalsIgnoreCase("1")
										&& dataType.trim().equalsIgnoreCase(
												"1"))
								{
									columnType = 1;
								}
								try
								{
									String comment = dataPoint.label;
									// Age comes from the search result, parsed from text. Depth
									// comes from this column's data point.
									addMarker(
											Double.parseDouble(point.baseAge),
											dataPoint.baseAge, comment,
											Coloring.getCSScolor(dcol.guiColor.oneColor),
											type, columnType);
								} catch (Exception e)
								{
									// A failing point is skipped and the scan goes on, so nothing
									// is cleared.
									continue;
								}

							}
						}
					}
				}
			}
		}

	}

}
