/*
 * Holds a coloring for time-scale columns, either one solid color or a sorted set of NamedColor
 * zones, each spanning a top and base age at a nesting level. readColoring parses an XML file into
 * the static USGS and UNESCO schemes, recursing through nested zone elements so each zone links to
 * its enclosing zone as parent, then builds Named variants that share the same zone set with
 * useNamed set. Drawing fills the rectangle with the solid color, or steps through the ordered
 * zones, filling each visible span and padding the rest with baseColor. Name lookups climb parent
 * links until a zone with a color is found, while age lookups pick the narrowest covering zone.
 */
package datastore;

import gui.ImageGenerator;
import gui.Settings;

import java.awt.Color;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import util.NumberUtils;

/**
 * Class for interpreting and maintaining Coloring schemes
 * <p>
 * <b>NOTE ON NAMEDCOLOR METHODS:</b> NamedColor uses a parenting model to store things. This means that one can
 * look up color by name, but in addition, if a zone has no color of its own, the lookup goes "up" a level to the
 * broader parent zone, and so on until a zone with a color is found.
 * <P>
 * The NamedColor lookup methods use this inheritance model by default. Use the "noParent" option of getNamedColor
 * if the parental forward is undesired.
 */
public class Coloring
{

	/**
	 * Ordered by NamedColor.compare, so dated zones come by top age and then by wider base first,
	 * with name-only entries after all dated ones; null for solid colorings.
	 */
	public SortedSet colorSet;
	/**
	 * When true, drawColoring draws nothing from the zone set; only the Named variants of the
	 * static schemes set it.
	 */
	public boolean useNamed;
	public static final int LEVEL_SUPEREON = 0;
	public static final int LEVEL_EON = 1;
	public static final int LEVEL_ERA = 2;

	public static final int LEVEL_SUBERA = 3;
	public static final int LEVEL_PERIOD = 4;
	public static final int LEVEL_SUBPERIOD = 5;

	public static final int LEVEL_EPOCH = 6;
	public static final int LEVEL_STAGE = 7;

	// includes every level
	public static final int LEVEL_ALL = 100;

	/**
	 * When non-null this takes precedence over colorSet in drawColoring, getColor(double,double)
	 * and getColorIter.
	 */
	public Color oneColor;
	public static Color baseColor = Color.white;
	/**
	 * Records the source of the last set call, so toString can report a scheme name for copies of
	 * the static schemes.
	 */
	public Coloring setFrom = null;
	/**
	 * These start as solid white placeholders; readColoring fills the same objects in place, so
	 * references taken earlier see the loaded zones.
	 */
	public static Coloring USGS = new Coloring(baseColor);
	/**
	 * These alias the plain schemes until readColoring replaces them with copies that have
	 * useNamed set.
	 */
	public static Coloring NAMED_USGS = USGS;
	public static Coloring UNESCO = new Coloring(baseColor);
	public static Coloring NAMED_UNESCO = UNESCO;

	protected Coloring()
	{

		useNamed = false;
	}

	public Coloring(Color c)
	{

		useNamed = false;
		oneColor = c;
	}

	public Coloring(Coloring c)
	{

		useNamed = false;
		set(c);
	}

	public Coloring(SortedSet ss)
	{

		useNamed = false;
		colorSet = ss;
	}

	/**
	 * Copies the coloring data of another Coloring and remembers it as the source.
	 */
	public void set(Coloring c)
	{

		// This is a reference assignment, so the zone set is shared with the source, and
		// recolorings or additions through either object show in both.
		colorSet = c.colorSet;
		oneColor = c.oneColor;
		useNamed = c.useNamed;
		setFrom = c;
	}

	public void writeSettings(Element element, Document doc)
	{

		// Only a flag is written for a zone set, not the zones; readSettings maps the flag back to
		// coloring objects held by Settings.
		if (colorSet != null && colorSet.size() > 0) {
			element.setAttribute("standardized", "true");
		}
		if (oneColor != null) {
			Settings.setNodeTextContent(element, getColorStyle(oneColor), doc);
		}
		element.setAttribute("useNamed", useNamed + "");
	}

	public static Coloring readSettings(Element element, Settings settings)
	{

		// Boolean.valueOf gives false for anything but "true" in any case, so a missing attribute
		// selects solid-color mode.
		String standardizedS = element.getAttribute("standardized");
		boolean standardized = false;
		String namedS = element.getAttribute("useNamed");
		boolean named = false;
		try {
			if (standardizedS != null)
				standardized = Boolean.valueOf(standardizedS).booleanValue();
			if (namedS != null)
				named = Boolean.valueOf(namedS).booleanValue();
		} catch (Exception e) {
		}
		if (standardized) {
			if (named) {
				return settings.variableNamedColoring;
			}
			else {
				return settings.variableColoring;
			}
		}
		else {
			// Text such as "rgb(10,20,30)" gives a solid Coloring of that color; unreadable text
			// returns null instead of a Coloring.
			Color c = getColorFromStyle(Settings.getNodeTextContent(element));
			if (c == null) {
				return null;
			}
			else {
				return new Coloring(c);
			}
		}
	}

	/**
	 * Utility to create a "style" for a color so it can be used by a CSS.
	 */
	public static String getColorStyle(Color c)
	{

		if (c == null)
			return null;
		return "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
	}

	public static Color getColorFromStyle(String text)
	{

		if (text == null || text.length() < 1)
			return null;
		if (text.compareToIgnoreCase("black") == 0)
			return Color.BLACK;
		if (text.compareToIgnoreCase("white") == 0)
			return Color.WHITE;
		try {
			// Only the text between the first '(' and the last ')' is used, so any prefix is
			// ignored; a missing parenthesis, fewer than three values, non-integers or
			// out-of-range components throw and yield null below.
			String values = text.substring(text.indexOf('(') + 1, text.lastIndexOf(')'));
			StringTokenizer st = new StringTokenizer(values, ",");
			int r = Integer.parseInt(st.nextToken().trim());
			int g = Integer.parseInt(st.nextToken().trim());
			int b = Integer.parseInt(st.nextToken().trim());
			return new Color(r, g, b);
		} catch (Exception e) {
			return null;
		}
	}

	public void drawColoring(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings, int maxLevel)
	{

		if (oneColor != null) {
			ig.drawRect(startx, starty, width, height, getStyle(oneColor));
		}
		else {
			// Named variants and colorings without a zone set draw nothing here.
			if (colorSet == null || useNamed) {
				return;
			}
			Iterator iter = getColorIter();
			// curBase starts at the visible top, so if no zone is drawn, the final padding fills
			// the whole visible range with baseColor.
			double curTop = settings.topAge;
			double curBase = settings.topAge;
			while (iter.hasNext()) {
				NamedColor nc = (NamedColor) iter.next();
				// Skips zones lying wholly outside the visible window from settings.topAge to
				// settings.baseAge.
				if (nc.baseAge < settings.topAge || nc.topAge > settings.baseAge)
					continue;
				Color c = nc.color;
				if (c == null || nc.level > maxLevel || nc.nameOnly)
					continue;
				// Clips the zone to the window; for example, zone 60–70 with window 65–100 draws
				// 65 to 70. After the loop, curBase holds the clipped base of the last zone drawn
				// in set order.
				curTop = Math.max(nc.topAge, settings.topAge);
				curBase = Math.min(nc.baseAge, settings.baseAge);
				ig.drawRectYear(startx, curTop, width, curBase - curTop, getStyle(c), starty);
			}
			// Pads from the last drawn base down to the window base; gaps between drawn zones get
			// no padding.
			if (curBase < settings.baseAge) {
				ig.drawRectYear(startx, curBase, width, settings.baseAge - curBase, getStyle(baseColor), starty);
			}
			return;
		}
	}

	public Color getColor(double top, double base)
	{

		if (oneColor != null) {
			return oneColor;
		}

		// With no solid color, this needs a non-null colorSet.
		Iterator iter = colorSet.iterator();

		NamedColor ret = null;
		// This sentinel is larger than any expected span, so the first covering zone is taken.
		double retHeight = 999999999;
		while (iter.hasNext()) {
			NamedColor nc = (NamedColor) iter.next();
			if (nc.nameOnly || nc.color == null)
				continue;
			// The zone must contain the whole range from top to base, with a 1e-6 tolerance at
			// each end.
			if (!(nc.topAge - 0.000001 <= top && nc.baseAge + 0.000001 >= base && !nc.nameOnly))
				continue;

			double curHeight = nc.baseAge - nc.topAge;
			// The narrowest covering zone wins, and equal spans prefer the deeper level; for
			// example, for 66–68 both 66–251 and 66–145 cover, and span 79 beats 185.
			if (curHeight < retHeight || (NumberUtils.isEqual(curHeight, retHeight) && nc.level > ret.level))
			{
				ret = nc;
				retHeight = curHeight;
			}
		}

		if (ret == null)
			return null;
		return ret.color;
	}

	protected Iterator getColorIter()
	{

		// Solid colorings return null; drawColoring calls this only after checking oneColor.
		if (oneColor != null) {
			return null;
		}
		return colorSet.iterator();
	}

	public static String getStyleRGB(Color c)
	{

		return "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
	}

	public static String getFillStyle(Color c)
	{

		return "fill: rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ");";
	}

	public static String getNoFill()
	{

		return "fill: none;";
	}

	public static String getStyle(Color c)
	{

		// While DataColumn.setColBG is set, the style has no fill whatever c is.
		if (DataColumn.setColBG) {
			return "stroke-width:0; fill: none;";
		}
		else {
			return "stroke-width:0; fill: rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ");";
		}
	}

	public static String getHTMLColor(Color c)
	{

		// Each component is padded to two hex digits, e.g. (5,170,255) gives "#05aaff".
		String red = Integer.toHexString(c.getRed());
		if (red.length() < 2)
			red = "0" + red;
		String green = Integer.toHexString(c.getGreen());
		if (green.length() < 2)
			green = "0" + green;
		String blue = Integer.toHexString(c.getBlue());
		if (blue.length() < 2)
			blue = "0" + blue;
		return "#" + red + green + blue;
	}

	public static Color parseColor(String s)
	{

		if (s == null)
			return null;

		// After spaces are removed, "r/g/b" or "r,g,b" is accepted, and the separators may be
		// mixed, as in "10/20,30". A missing or trailing separator, or a value outside 0–255,
		// returns null; non-numeric parts throw NumberFormatException from parseInt.
		s = s.replaceAll(" ", "");
		int slashIndex = s.indexOf('/');
		if (slashIndex < 0)
			slashIndex = s.indexOf(',');
		if (slashIndex < 0)
			return null;
		String c = s.substring(0, slashIndex);
		int r = Integer.parseInt(c);
		if (slashIndex == s.length() - 1) {
			return null;
		}
		s = s.substring(slashIndex + 1);
		slashIndex = s.indexOf('/');
		if (slashIndex < 0)
			slashIndex = s.indexOf(',');
		if (slashIndex < 0)
			return null;
		c = s.substring(0, slashIndex);
		int g = Integer.parseInt(c);
		if (slashIndex == s.length() - 1) {
			return null;
		}
		s = s.substring(slashIndex + 1);
		int b = Integer.parseInt(s);

		if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255)
			return null;
		return new Color(r, g, b);
	}

	/**
	 * An unreadable string still yields a Coloring, with a null oneColor that toString reports as
	 * "nocolor".
	 */
	public static Coloring getColoring(String s)
	{

		return new Coloring(parseColor(s));
	}

	public String toString()
	{

		// The Named checks come first; before readColoring, NAMED_USGS is the very object USGS, so
		// that object reports "USGS-Named".
		if (this == NAMED_USGS || setFrom == NAMED_USGS)
			return "USGS-Named";
		if (this == USGS || setFrom == USGS)
			return "USGS";
		if (this == NAMED_UNESCO || setFrom == NAMED_UNESCO)
			return "UNESCO-Named";
		if (this == UNESCO || setFrom == UNESCO)
			return "UNESCO";
		if (oneColor == null)
			return "nocolor";
		return "" + oneColor.getRed() + "/" + oneColor.getGreen() + "/" + oneColor.getBlue();
	}

	/**
	 * One zone, whose name may hold comma-separated aliases and whose null color means it inherits
	 * from its parent. An instance made with the default constructor also serves as the TreeSet
	 * comparator.
	 */
	public static class NamedColor implements Comparator
	{

		public String name;
		public Color color;
		public double topAge, baseAge;
		public int level;
		public boolean nameOnly;
		public NamedColor parent;

		/**
		 * This is the entry the copy was made from; copyNullColors matches on it to remap parent
		 * links onto the copies.
		 */
		public NamedColor createdFrom;

		public NamedColor()
		{

			level = LEVEL_SUPEREON;
			nameOnly = false;
			parent = null;
			createdFrom = null;
		}

		public NamedColor(NamedColor other)
		{

			name = other.name;
			color = other.color;
			topAge = other.topAge;
			baseAge = other.baseAge;
			level = other.level;
			nameOnly = other.nameOnly;
			// The parent still points into the source set until copyNullColors relinks it.
			parent = other.parent;
			createdFrom = other;
		}

		@Override
		public int compare(Object first, Object second)
		{

			NamedColor left = (NamedColor) first;
			NamedColor right = (NamedColor) second;
			if (left == null || right == null) {
				return 0;
			}
			// Name-only entries sort after every dated entry.
			if (left.nameOnly && right.nameOnly) {
				return first.toString().compareToIgnoreCase(second.toString());
			}
			if (left.nameOnly) {
				return 1;
			}
			if (right.nameOnly) {
				return -1;
			}

			// The smaller top age comes first. Within a 1e-6 tie, the larger base age comes first,
			// so an enclosing zone precedes a child with the same top; for example, left base 251
			// and right base 145 give -106, so left sorts first.
			double result = left.topAge - right.topAge;

			if (result == 0.0 || ((result > 0.0) && (result < 0.000001)) || (((result < 0.0) && (result > -0.000001)))) {
				result = right.baseAge - left.baseAge;
				if (result == 0.0 || ((result > 0.0) && (result < 0.000001)) || (((result < 0.0) && (result > -0.000001)))) {
					// When this returns 0, TreeSet.add keeps the existing element and does not
					// insert the new one.
					return first.toString().compareToIgnoreCase(second.toString());
				}
			}
			if (result < 0.0) {
				return -1;
			}
			return 1;
		}
	}

	/**
	 * Returns null and adds nothing when there is no zone set; the returned entry is passed as
	 * parent to nested zones.
	 */
	protected NamedColor addNamedColor(String name, Color color, double topAge, double baseAge, boolean nameOnly, int level, NamedColor parent)
	{

		if (colorSet == null)
			return null;
		NamedColor nc = new NamedColor();
		nc.name = name;
		nc.color = color;
		nc.topAge = topAge;
		nc.baseAge = baseAge;
		nc.nameOnly = nameOnly;
		nc.level = level;
		nc.parent = parent;
		colorSet.add(nc);
		return nc;
	}

	protected NamedColor replaceNamedColor(String name, Color newColor)
	{

		// noParent is true so the named zone itself is recolored, even if it had no color, rather
		// than its nearest colored ancestor.
		NamedColor nc = getNamedColor(name, true);
		if (nc == null)
			return null;
		nc.color = newColor;
		return nc;
	}

	public NamedColor getNamedColor(String name)
	{

		return getNamedColor(name, false);

	}

	public NamedColor getNamedColor(String name, boolean noParent)
	{

		if (colorSet == null || name == null || name.length() == 0) {
			return null;
		}
		Iterator iter = colorSet.iterator();
		NamedColor nc = null;
		NamedColorLoop:
			while (iter.hasNext()) {
				nc = (NamedColor) iter.next();
				if (nc != null && nc.name != null) {
					// Each trimmed alias is compared ignoring case, and the first match in set
					// order wins.
					StringTokenizer st = new StringTokenizer(nc.name, ",");
					while (st.hasMoreTokens()) {
						String n = st.nextToken().trim();
						if (n.compareToIgnoreCase(name) == 0) {
							break NamedColorLoop;
						}
					}
				}
				// Cleared so that a scan without a match ends with null.
				nc = null;
			}
		if (!noParent) {
			// Climbs to the nearest ancestor that has a color, ending with null if none has one.
			while (nc != null && nc.color == null) {
				nc = nc.parent;
			}
		}
		return nc;
	}

	public Color getColor(String name)
	{

		NamedColor nc = getNamedColor(name);
		if (nc == null)
			return null;
		return nc.color;
	}

	public static void drawDefaultColoring(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings)
	{

		Coloring c = new Coloring(baseColor);
		c.drawColoring(ig, startx, starty, width, height, settings, LEVEL_ALL);
		return;
	}

	public static void NoColoring(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings)
	{

		ig.drawRect(startx, starty, width, height, getNoFill());

	}

	/**
	 * Reads in a standardized coloring specification file.
	 */
	public static void readColoring(InputStream in) throws Exception
	{

		DOMParser parser = new DOMParser();
		// do not resolve external entities or external DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		parser.parse(new InputSource(in));
		Document document = parser.getDocument();

		Element root = document.getDocumentElement();
		NodeList nl = root.getChildNodes();

		String name, sAges, tagName;
		Coloring ages, c;
		Node node;
		Element e;
		for (int nodeIndex = 0; nodeIndex < nl.getLength(); nodeIndex++) {
			node = nl.item(nodeIndex);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			e = (Element) node;
			tagName = e.getTagName();
			// Only chronostrat children of the root are handled, and the name picks USGS or UNESCO
			// while other names are ignored. An "ages" attribute naming a scheme copies that
			// scheme's zones and hierarchy with colors cleared as a starting point.
			if (tagName.compareToIgnoreCase("chronostrat") == 0) {
				name = e.getAttribute("name");
				if (name == null)
					continue;
				sAges = e.getAttribute("ages");
				ages = null;
				if (sAges != null) {
					if (sAges.compareToIgnoreCase("USGS") == 0) {
						ages = USGS;
					}
					else if (sAges.compareToIgnoreCase("UNESCO") == 0) {
						ages = UNESCO;
					}
				}
				c = null;
				if (name.compareToIgnoreCase("USGS") == 0) {
					// A scheme that names itself as its ages source starts empty instead of
					// copying itself.
					if (ages == USGS)
						ages = null;
					c = USGS;
				}
				else if (name.compareToIgnoreCase("UNESCO") == 0) {
					if (ages == UNESCO)
						ages = null;
					c = UNESCO;
				}

				if (c != null) {
					if (ages != null) {
						c.copyNullColors(ages);
					}
					else {
						c.oneColor = null;
						// A fresh set ordered by a NamedColor comparator instance.
						c.colorSet = Collections.synchronizedSortedSet(new TreeSet(new NamedColor()));
					}
					c.readChronostrat(e, ages);
					// The Named variants are built after reading, sharing the finished zone set by
					// reference.
					if (c == USGS) {
						NAMED_USGS = new Coloring(c);
						NAMED_USGS.useNamed = true;
					}
					if (c == UNESCO) {
						NAMED_UNESCO = new Coloring(c);
						NAMED_UNESCO.useNamed = true;
					}
				}
			}
		}
	}

	protected void readChronostrat(Element element, Coloring ages) throws Exception
	{

		NodeList nl = element.getChildNodes();
		Node node;
		Element zone;
		for (int elementIndex = 0; elementIndex < nl.getLength(); elementIndex++) {
			node = nl.item(elementIndex);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			zone = (Element) node;
			// Top-level zones start at LEVEL_SUPEREON with no parent. replaceColor looks up zones
			// already in the set, so it must follow the zones or copied ages it names.
			if (zone.getTagName().compareToIgnoreCase("zone") == 0)
				readZone(zone, null, LEVEL_SUPEREON);

			else if (zone.getTagName().compareToIgnoreCase("replaceColor") == 0)
				readReplaceColor(zone);
		}
	}

	protected void readZone(Element element, NamedColor parent, int level) throws Exception
	{

		NodeList nl = element.getChildNodes();
		String name, sBaseAge, sTopAge, rgb;
		name = element.getAttribute("name");
		sBaseAge = element.getAttribute("base");
		sTopAge = element.getAttribute("top");
		rgb = element.getAttribute("rgb");
		double baseAge = 0.0, topAge = 0.0;
		Node node;
		Element zone;
		NamedColor thisNC = null;
		// A zone with neither a name nor both ages adds no entry; its children attach to this
		// zone's parent but still go one level deeper.
		if ((name == null || name.length() <= 0)
				&& (sBaseAge == null || sBaseAge.length() <= 0 || sTopAge == null || sTopAge.length() <= 0)
				) {
			thisNC = parent;
		}
		else {
			// A zone named without ages is name-only, keeping ages at 0.0 and sorting after dated
			// zones; giving just one of the two ages raises an exception.
			boolean nameOnly = (sBaseAge == null || sBaseAge.length() == 0 || sTopAge == null || sTopAge.length() == 0);
			if (!nameOnly) {
				try {
					if (sBaseAge != null && sBaseAge.length() > 0)
						baseAge = Double.parseDouble(sBaseAge);
					if (sTopAge != null && sBaseAge.length() > 0)
						topAge = Double.parseDouble(sTopAge);
				} catch (NumberFormatException e) {
					throw new Exception("\"" + name + "\": invalid number: " + e.getMessage());
				}
			}
			else {
				if ((sBaseAge != null && sBaseAge.length() > 0) || (sTopAge != null && sTopAge.length() > 0))
					throw new Exception("\"" + name + "\": either both top and base ages must be defined, or neither.");
			}
			// A missing or malformed rgb gives a null color, which getNamedColor resolves through
			// the parent.
			thisNC = addNamedColor(name, parseColor(rgb), topAge, baseAge, nameOnly, level, parent);
		}

		for (int elementIndex = 0; elementIndex < nl.getLength(); elementIndex++) {
			node = nl.item(elementIndex);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			zone = (Element) node;
			// Nested zones go one level deeper, e.g. a zone inside a top-level zone gets
			// LEVEL_EON.
			if (zone.getTagName().compareToIgnoreCase("zone") == 0)
				readZone(zone, thisNC, level + 1);
		}
	}

	protected void readReplaceColor(Element element) throws Exception
	{

		String name = element.getAttribute("name");
		String rgb = element.getAttribute("rgb");
		if (name != null && rgb != null) {
			if (replaceNamedColor(name, parseColor(rgb)) == null)
				throw new Exception("\"" + name + "\": ages not found.");
		}
	}

	protected void copyNullColors(Coloring source)
	{

		// Any existing zone set is replaced, and each source entry is copied so colors can be
		// cleared without touching the source.
		oneColor = null;
		colorSet = Collections.synchronizedSortedSet(new TreeSet(new NamedColor()));

		Iterator iter = source.colorSet.iterator();
		NamedColor sourceNC, nc;
		while (iter.hasNext()) {
			sourceNC = (NamedColor) iter.next();
			nc = new NamedColor(sourceNC);
			colorSet.add(nc);
		}

		Iterator parentIter;
		NamedColor parent;
		iter = colorSet.iterator();
		while (iter.hasNext()) {
			nc = (NamedColor) iter.next();
			// Roots lose their color outright, while other entries are relinked to the copy whose
			// createdFrom is their old parent and are then cleared.
			if (nc.parent == null) {

				nc.color = null;
			}
			else {
				parentIter = colorSet.iterator();
				while (parentIter.hasNext()) {
					parent = (NamedColor) parentIter.next();
					if (nc.parent == parent.createdFrom) {
						nc.parent = parent;
						nc.color = null;
					}
				}
			}
		}

		// Any entry still colored had no matching parent among the copies, and its name is printed
		// to standard output.
		iter = colorSet.iterator();
		while (iter.hasNext()) {
			nc = (NamedColor) iter.next();
			if (nc.color != null) {
				System.out.println("COLOR'S PARENT NOT FOUND: " + nc.name);
			}
		}
	}

	/**
	 * Creates a color that will show up against the given color. No alpha values are passed.
	 */
	protected static Color getComplementColor(Color color)
	{

		// Null gives black; otherwise each component is inverted, e.g. (200,100,0) gives
		// (55,155,255).
		if (color == null)
			return Color.BLACK;
		int red = color.getRed();
		int blue = color.getBlue();
		int green = color.getGreen();
		return new Color(255 - red, 255 - green, 255 - blue);
	}

	/**
	 * Generates the appropriate HTML color description for a color
	 */
	public static String getCSScolor(Color c)
	{

		if (c == null)
			c = Color.gray;
		// Alpha is masked off and the result padded to six hex digits, e.g. Color(0,0,255) gives
		// "#0000ff"; null is rendered as gray.
		String color = Integer.toHexString(c.getRGB() & 0xffffff);
		while (color.length() < 6)
			color = "0" + color;
		color = "#" + color;
		return color;
	}

}
