/*
 * Holds a column's points in an age-ordered set, along with header fields, selection state,
 * settings XML, datapack output helpers and the default drawing that every concrete column builds
 * on. addData and updateMinMaxAges keep minAge and maxAge as the span of the stored base ages, and
 * grayOutIfEmpty compares that span with the shown range. Drawing reads getDrawingDataSet, which
 * gives negated copies for a negated unit, so drawing never changes the stored ages. Subclasses
 * supply write, which uses writeHeader and writeOverlaysAndUnderlays; writeOverlay and
 * writeUnderlay reuse write with a type suffix set only for that call. setName, setSelected and a
 * changed gray-out state notify the listeners through fireChange.
 */
package datastore;

import datastore.ages.AgeConverter;
import datastore.editor.DataSeries;
import datastore.editor.DataSteward;
import datastore.loader.ParseException;

import gui.ImageGenerator;
import gui.LinkProcessor;
import gui.PriorityFonts;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.editor.ComboBoxRenderer;
import gui.editor.SpreadSheet;
import gui.tree.DataColumnTreePanel;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.NumberUtils;

/**
 * The base of every column: its points (sorted by age), header fields, selection, settings,
 * datapack output and default drawing (background, title, overlays).
 */
public abstract class DataColumn implements TreeNode, Serializable {
	private static final long serialVersionUID = 1L;

	/** Where the column's datapack lives, for relative links and images. */
	public static class FileInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String workingDir = null;
		public java.net.URL baseURL = null;
	}

	/** Maps the points of a column to the rows of an editor table. */
	public static class TableInterpreter {
		/**
		 * Parallel arrays indexed by table column (0 label, 1 age, 2 popup, the same indices
		 * getValue and setValue switch on); a subclass replaces all three together, as
		 * EventColumn's interpreter does.
		 */
		public String[] names = {"Label", "Age", "Popup"};
		public Class[] classes = {String.class, Double.class, String.class};
		public String[] toolTips = {null, null, null};

		/** Line type cells: "" (solid), "dashed", "dotted". */
		public static class LineType extends ComboBoxRenderer {
			private static final long serialVersionUID = 1L;
			public LineType() {
				super(new Object[] {"", "dashed", "dotted"});
			}
		}

		public Object getValue(Datapoint p, int col) {
			switch (col) {
			case 0:
				return p.label;
			case 1:
				return new Double(p.baseAge);
			case 2:
				return p.popup;
			}
			return null;
		}

		public void setValue(Datapoint p, Object value, int col) {
			// A null cell becomes "" so toString never fails; in the age column "" then fails to
			// parse and the age becomes 0.
			if (value == null) value = "";
			switch (col) {
			case 0:
				p.label = value.toString();
				break;
			case 1:
				// Any text that is not a number, such as "abc" or an empty cell, sets the age to 0
				// rather than keeping the old one.
				try {
					p.baseAge = Double.parseDouble(value.toString());
				} catch (Exception e) {
					p.baseAge = 0;
				}
				break;
			case 2:
				p.popup = value.toString();
				break;
			}
		}

		public Datapoint createEmptyDatapoint() {
			return new Datapoint();
		}

		/**
		 * Empty here: the base table adds no editors or renderers of its own.
		 */
		public void registerEditorsAndRenderers(SpreadSheet spread) {
		}
	}

	/** While true, Coloring.getStyle gives unfilled styles. */
	public static boolean setColBG = false;

	public String name;
	public String popup = null;
	public String iconPath = null;
	public Unit unit = null;
	public Datastore ds = null;
	public FileInfo fileInfo = null;
	public Coloring color = null;
	public Coloring guiColor = new Coloring(java.awt.Color.black);
	public JPanel optionsPanel = null;

	/**
	 * Ordered by Datapoint.Comparator; as with any TreeSet, adding a point the comparator ranks
	 * equal to one already held leaves the set unchanged.
	 */
	public SortedSet data = new TreeSet(new Datapoint.Comparator());

	public double myWidth = 100;
	/**
	 * Both heights stay -1 until getHeaderHeight computes them.
	 */
	public double myHeaderHeight = -1;
	public double myOwnHeaderHeight = -1;
	public StringWrappingInfo nameWrap = null;

	public boolean drawTitle = true;
	public boolean drawAgeLabel = false;
	public boolean drawUncertaintyLabel = false;
	public boolean isIntervalCol = false;
	public boolean grayedOut = false;
	/**
	 * Set whenever grayOutIfEmpty finds no data in the range, even when graying was not enabled.
	 */
	public boolean NoDataInDataColumn = false;

	public int maxChronostratLevel = Coloring.LEVEL_ALL;
	/**
	 * Start at the opposite infinities so the first point sets both; with no data minAge stays
	 * above maxAge, which grayOutIfEmpty reads as empty.
	 */
	public double minAge = Double.POSITIVE_INFINITY;
	public double maxAge = Double.NEGATIVE_INFINITY;

	public PriorityFonts fonts = new PriorityFonts();

	public Collection overlays = new Vector();
	public Collection underlays = new Vector();
	/**
	 * Non-null while this column is drawn inside another, which stops drawData from painting its
	 * background.
	 */
	public DataColumn overlayParent = null;

	public DataColumnTreePanel checkboxPanel = null;
	public JPanel panel = null;
	public int noofTimesResultSelected = 0;

	protected MetaColumn parent = null;
	protected boolean selected = true;
	protected String noEditMessage = null;
	/**
	 * Transient, so it is null after deserialization; addChangeListener recreates it and
	 * fireChange checks for null.
	 */
	protected transient Vector changeListeners = new Vector();
	/** Appended to the type in writeHeader while writing as an overlay/underlay. */
	protected String typeSuffix = "";

	public DataColumn(String colName) {
		// A null name becomes "" so later name.length() and compareToIgnoreCase calls cannot fail
		// on it.
		name = (colName == null) ? "" : colName;
	}

	// ---------------------------------------------------------------- data

	public void addData(Datapoint dp) {
		data.add(dp);
		// Widens the span only; editing or removing points never narrows it, that takes
		// updateMinMaxAges.
		if (dp.baseAge < minAge) minAge = dp.baseAge;
		if (dp.baseAge > maxAge) maxAge = dp.baseAge;
	}

	public Iterator getData() {
		return data.iterator();
	}

	/** The points with top <= age <= base. */
	public SortedSet getData(double top, double base) {
		SortedSet ret = new TreeSet(new Datapoint.Comparator());
		Iterator iter = data.iterator();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			// Both ends inclusive, and it compares stored ages, not drawing ages.
			if (p.baseAge >= top && p.baseAge <= base) ret.add(p);
		}
		return ret;
	}

	/** The points as drawn: negated copies in a negated unit, else the data itself. */
	public SortedSet getDrawingDataSet() {
		// In a negated unit each call builds a new set of copies, so edits to it never reach the
		// column's data.
		if (unit != null && unit.isNegated()) return negateAges();
		return data;
	}

	public Iterator getDrawingData() {
		return getDrawingDataSet().iterator();
	}

	/** Copies of the points with negated ages. */
	public SortedSet negateAges() {
		SortedSet ret = new TreeSet(new Datapoint.Comparator());
		Iterator iter = data.iterator();
		while (iter.hasNext()) {
			// Copies first so the stored points keep their ages; the new TreeSet sorts the negated
			// ages, which reverses the order.
			Datapoint p = ((Datapoint) iter.next()).copy();
			p.baseAge = -p.baseAge;
			ret.add(p);
		}
		return ret;
	}

	/**
	 * Negates interval data, where each point is the base of an interval topped by the point
	 * before it (or starts a gap when it is a breaker). After negation an interval's base is its
	 * old top point, so each point takes the interval fields of the point below it; the new top
	 * point becomes a breaker. Boundary line types stay at their ages.
	 */
	public SortedSet negateAgesBreakerBased() {
		SortedSet ret = new TreeSet(new Datapoint.Comparator());
		Datapoint[] pts = (Datapoint[]) data.toArray(new Datapoint[data.size()]);
		// Example: points at ages 1, 2, 3 give -3 (copy of the age-3 point, made a breaker
		// labelled TOP), -2 (fields of the age-3 point) and -1 (fields of the age-2 point); the
		// age-1 point's fields are dropped.
		for (int k = pts.length - 1; k >= 0; k--) {
			Datapoint n;
			if (k == pts.length - 1) {
				n = pts[k].copy();
				n.breaker = true;
				n.label = "TOP";
			} else {
				n = pts[k + 1].copy();
			}
			n.baseAge = -pts[k].baseAge;
			// The line type follows the age, not the copied fields, so boundary lines stay where
			// they were.
			n.lineType = pts[k].lineType;
			ret.add(n);
		}
		return ret;
	}

	public void convertAges(AgeConverter translator) {
		Iterator iter = data.iterator();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			p.baseAge = translator.convertAge(p.baseAge, 1);
		}
		// Recomputed from scratch because conversion can change every age.
		updateMinMaxAges();
	}

	public void updateMinMaxAges() {
		// Resetting to the infinities means an empty column ends with minAge above maxAge.
		minAge = Double.POSITIVE_INFINITY;
		maxAge = Double.NEGATIVE_INFINITY;
		Iterator iter = data.iterator();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			if (p.baseAge < minAge) minAge = p.baseAge;
			if (p.baseAge > maxAge) maxAge = p.baseAge;
		}
	}

	public double getDataDensity() {
		return data.size() / (maxAge - minAge);
	}

	/**
	 * Marks the column as having no data in [topAge, baseAge] (drawing ages) when its data span
	 * misses that range; it is grayed out only when en is set.
	 */
	public boolean grayOutIfEmpty(double topAge, double baseAge, boolean en) {
		// Example: ages 10 to 20 in a negated unit give lo -20, hi -10; a range from -15 to -5
		// overlaps it, so the column has data. lo > hi catches an empty column.
		double lo = minAge, hi = maxAge;
		if (unit != null && unit.isNegated()) {
			lo = -maxAge;
			hi = -minAge;
		}
		boolean was = grayedOut;
		NoDataInDataColumn = (lo > hi) || hi < topAge || lo > baseAge;
		grayedOut = en && NoDataInDataColumn;
		// Notifies only on a change, so repeated calls with the same outcome reach no listener.
		if (was != grayedOut) fireChange(new DataColumnChangeEvent(this, DataColumnChangeEvent.DISPLAY));
		return grayedOut;
	}

	public String getAgeLabel(double age) {
		return getAgeLabel(age, false);
	}

	/** The age as written in the data (drawing ages of a negated unit are turned back). */
	public String getAgeLabel(double age, boolean isInteger) {
		// Example: in a negated unit a drawing age of -2.5 becomes 2.5, written as "3" with
		// isInteger (Math.round), otherwise by NumberUtils.formatDouble.
		if (unit != null && unit.isNegated()) age = -age;
		if (isInteger) return Long.toString(Math.round(age));
		return NumberUtils.formatDouble(age);
	}

	public String getUncertaintyLabel(CollisionAvoider.Node node) {
		if (node == null || node.dp == null || node.dp.uncertainty == null) return "";
		// For an uncertainty of 5 this gives "±5%".
		return "\u00b1" + node.dp.uncertainty + "%";
	}

	// ---------------------------------------------------------------- properties

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Fires a DISPLAY event so views showing the name update.
		fireChange(new DataColumnChangeEvent(this, DataColumnChangeEvent.DISPLAY));
	}

	public String getColName() {
		return name;
	}

	public String toString() {
		return name;
	}

	public void setWidth(int w) {
		setWidth((double) w);
	}

	public void setWidth(double w) {
		myWidth = w;
	}

	public double getMyWidth() {
		return myWidth;
	}

	public void setColor(Coloring c) {
		color = c;
	}

	public void setUnit(Unit u) {
		unit = u;
	}

	protected void setDatastore(Datastore d) {
		ds = d;
	}

	public JPanel getOptionsPanel() {
		// Created lazily once and then reused, so callers always get the same panel.
		if (optionsPanel == null) optionsPanel = new JPanel();
		return optionsPanel;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean sel) {
		selected = sel;
		// Fires a SELECTION event even when the value is unchanged.
		fireChange(new DataColumnChangeEvent(this, DataColumnChangeEvent.SELECTION));
	}

	/** Clicks the column's tree check box (checking its ancestors too), or flips the selection. */
	public void checkboxClick() {
		// With a tree panel the click goes through it, which also checks the ancestors; without
		// one only this column's flag flips.
		if (checkboxPanel != null) checkboxPanel.checkboxClick();
		else setSelected(!isSelected());
	}

	public void addCheckBoxPanel(DataColumnTreePanel p) {
		checkboxPanel = p;
		// Both fields hold the same panel.
		panel = p;
	}

	public void setNoEdit(String message) {
		noEditMessage = message;
	}

	public boolean isEditable() {
		// Editable exactly as long as no refusal message is set.
		return noEditMessage == null;
	}

	public String getNoEditMessage() {
		return noEditMessage;
	}

	public int getNumSeries() {
		return 1;
	}

	public String getSeriesName(int which) {
		return name;
	}

	/** A single series editing the points with the column's table interpreter. */
	public DataSeries getSeriesModel(int which) {
		// A plain column has one series, so any index but 0 gives null.
		if (which != 0) return null;
		DataSeries series = new DataSeries();
		series.setSingle(new DataSteward(data, getTableInterpreter()));
		return series;
	}

	protected TableInterpreter getTableInterpreter() {
		return new TableInterpreter();
	}

	public void finalizeLoading() throws ParseException {
	}

	// ---------------------------------------------------------------- events

	public void addChangeListener(DataColumnChangeListener l) {
		// Recreated here because the transient vector is null after deserialization.
		if (changeListeners == null) changeListeners = new Vector();
		changeListeners.add(l);
	}

	protected void fireChange(DataColumnChangeEvent evt) {
		if (changeListeners == null) return;
		// Iterates over a copied array, so a listener that adds or removes listeners while being
		// notified does not disturb this loop.
		Object[] ls = changeListeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((DataColumnChangeListener) ls[i]).DataColumnChanged(evt);
	}

	// ---------------------------------------------------------------- tree

	public DataColumn getColParent() {
		return parent;
	}

	/**
	 * A plain column is a tree leaf: no children, no index for any node.
	 */
	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	public int getChildCount() {
		return 0;
	}

	public TreeNode getParent() {
		return parent;
	}

	public int getIndex(TreeNode node) {
		return -1;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public boolean isLeaf() {
		return true;
	}

	public Enumeration children() {
		return Collections.enumeration(Collections.EMPTY_LIST);
	}

	// ---------------------------------------------------------------- settings XML

	public void readSettings(Element element, Settings settings) {
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			// Only <setting> child elements are read; text nodes and other tags are skipped.
			if (n instanceof Element && ((Element) n).getTagName().equals("setting"))
				readOneSetting((Element) n, settings);
		}
	}

	public void readOneSetting(Element setting, Settings settings) {
		String sname = setting.getAttribute("name");
		if (sname == null) return;
		String text = Settings.getNodeTextContent(setting);
		// Names compare ignoring case, and unknown names are ignored.
		if (sname.compareToIgnoreCase("isSelected") == 0) {
			setSelected(Boolean.valueOf(text).booleanValue());
		} else if (sname.compareToIgnoreCase("width") == 0) {
			try {
				// An unparsable width leaves the current width unchanged.
				setWidth(Double.parseDouble(text));
			} catch (Exception e) {
			}
		} else if (sname.compareToIgnoreCase("drawTitle") == 0) {
			drawTitle = Boolean.valueOf(text).booleanValue();
		} else if (sname.compareToIgnoreCase("drawAgeLabel") == 0) {
			drawAgeLabel = Boolean.valueOf(text).booleanValue();
		} else if (sname.compareToIgnoreCase("drawUncertaintyLabel") == 0) {
			drawUncertaintyLabel = Boolean.valueOf(text).booleanValue();
		} else if (sname.compareToIgnoreCase("backgroundColor") == 0) {
			Coloring c = Coloring.readSettings(setting, settings);
			// A colour that cannot be read keeps the current one.
			if (c != null) setColor(c);
		}
	}

	public void writeSettings(Element element, Document doc) {
		// Writes the same setting names readOneSetting accepts, so saved settings read back; the
		// background is written only when a colour is set.
		element.appendChild(Settings.createSimpleSetting(doc, "isSelected", "" + isSelected()));
		element.appendChild(Settings.createSimpleSetting(doc, "width", "" + myWidth));
		element.appendChild(Settings.createSimpleSetting(doc, "drawTitle", "" + drawTitle));
		element.appendChild(Settings.createSimpleSetting(doc, "drawAgeLabel", "" + drawAgeLabel));
		element.appendChild(Settings.createSimpleSetting(doc, "drawUncertaintyLabel", "" + drawUncertaintyLabel));
		if (color != null) {
			Element bg = Settings.createSimpleSetting(doc, "backgroundColor", "");
			color.writeSettings(bg, doc);
			element.appendChild(bg);
		}
	}

	// ---------------------------------------------------------------- datapack output

	public abstract void write(Writer w) throws IOException;

	/**
	 * Column header line: name, type, width, colour, "notitle" or "", on/off, popup.
	 */
	public void writeHeader(Writer w, String type) throws IOException {
		// Fields are tab-separated; a null colour leaves its field empty, and typeSuffix turns
		// "event" into "event-overlay" while writing as an overlay.
		w.write(name + "\t" + type + typeSuffix + "\t" + NumberUtils.formatDouble(myWidth) + "\t"
				+ (color == null ? "" : color.toString()) + "\t" + (drawTitle ? "" : "notitle") + "\t"
				+ (isSelected() ? "on" : "off") + "\t");
		// The popup field is left empty when there is none; the line ends with CRLF.
		if (popup != null) writeRichText(w, popup);
		w.write("\r\n");
	}

	/** Writes text on one field: line breaks become <br>, tabs spaces. */
	public void writeRichText(Writer w, String s) throws IOException {
		// "\r\n" is replaced first so a Windows break gives one <br>, not two; a lone "\r" then
		// becomes "\n" and so "<br>". Example: "a\r\nb\rc" gives "a<br>b<br>c".
		w.write(s.replace("\r\n", "<br>").replace('\r', '\n').replace("\n", "<br>").replace('\t', ' '));
	}

	/** Each overlay and underlay after a blank line, with type "<type>-overlay"/"-underlay". */
	public void writeOverlaysAndUnderlays(Writer w) throws IOException {
		Iterator iter = overlays.iterator();
		while (iter.hasNext()) {
			// A blank line goes before each overlay and underlay, separating it from the column
			// above.
			w.write("\r\n");
			((DataColumn) iter.next()).writeOverlay(w);
		}
		iter = underlays.iterator();
		while (iter.hasNext()) {
			w.write("\r\n");
			((DataColumn) iter.next()).writeUnderlay(w);
		}
	}

	public void writeOverlay(Writer w) throws IOException {
		// The finally block restores the plain type even when write throws, so a later normal
		// write of this column has no suffix.
		typeSuffix = "-overlay";
		try {
			write(w);
		} finally {
			typeSuffix = "";
		}
	}

	public void writeUnderlay(Writer w) throws IOException {
		typeSuffix = "-underlay";
		try {
			write(w);
		} finally {
			typeSuffix = "";
		}
	}

	// ---------------------------------------------------------------- drawing

	public double getWidth(Settings settings, ImageGenerator ig, double height) {
		return myWidth;
	}

	/** Wraps the title to the width; the own header height is that of the title. */
	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		// Wraps even when the title is hidden, so nameWrap is always set; the own height is then
		// 0, otherwise the wrapped height plus 4.
		nameWrap = ig.wrapString(name, myWidth, fonts.getFont(0), fileInfo);
		myOwnHeaderHeight = (drawTitle && name.length() > 0) ? nameWrap.getHeight() + 4 : 0;
		myHeaderHeight = myOwnHeaderHeight;
		return myHeaderHeight;
	}

	public void drawHeader(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		// Each column sets its own link processor, or clears it without file info, so links
		// resolve against its own datapack.
		ig.linkProc = (fileInfo != null) ? new LinkProcessor(fileInfo) : null;
		if (drawTitle && name.length() > 0) {
			// Wraps lazily when drawing happens before the header height was computed.
			if (nameWrap == null) getHeaderHeight(settings, ig);
			ig.drawString(nameWrap, startx, starty, width, height, 3);
		}
		// With popups on, a translucent red rectangle over the header carries the popup.
		if (popup != null && settings.doPopups) {
			ig.pushGrouping();
			ig.doPopupThings(popup, fileInfo);
			ig.drawRect(startx, starty, width, height, "stroke-width: 0; opacity: 0.5; fill: red;");
			ig.popGrouping();
		}
	}

	/** Sets the link processor, paints the background (not for overlays) and the underlays. */
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		ig.linkProc = (fileInfo != null) ? new LinkProcessor(fileInfo) : null;
		// Only a top-level column paints its background, so an overlay or underlay does not cover
		// its parent.
		if (overlayParent == null && color != null)
			color.drawColoring(ig, startx, starty, width, height, settings, maxChronostratLevel);
		Iterator iter = underlays.iterator();
		while (iter.hasNext())
			((DataColumn) iter.next()).drawData(ig, startx, starty, width, height, settings);
		// Underlays set their own link processor while drawing, so this column's one is set again
		// afterwards.
		if (!underlays.isEmpty())
			ig.linkProc = (fileInfo != null) ? new LinkProcessor(fileInfo) : null;
	}

	public void drawOverlays(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		// Overlays draw over the column; a subclass calls this after its own drawing, as
		// EventColumn does.
		Iterator iter = overlays.iterator();
		while (iter.hasNext())
			((DataColumn) iter.next()).drawData(ig, startx, starty, width, height, settings);
	}
}
