package gui;

import datastore.Coloring;
import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.MetaColumn;
import datastore.RootColumn;
import datastore.Unit;

import gui.settings.SelectedTimes;
import gui.settings.TimesPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The chart's settings: the ages and scale being drawn (per unit), popups, priorities and
 * colourings, and the settings file (XML) holding them with each column's own settings.
 */
public class Settings {
	/** Pixels (SVG user units) per centimetre, for the vertical scale given in cm per unit. */
	public static final double PX_PER_CM = 72 / 2.54;

	/** The interval drawn, in drawing ages (negated for a negated unit), and pixels per age unit. */
	public double topAge = 0;
	public double baseAge = 10;
	public double unitsPerMY = PX_PER_CM;

	public boolean doPopups = true;
	public boolean enPriority = false;
	public boolean enHideBlockLable = false;
	public boolean skipEmptyColumns = true;

	public Coloring variableColoring = Coloring.USGS;
	public Coloring variableNamedColoring = Coloring.NAMED_USGS;

	public Datastore ds;

	/** unit name (lower case) to the SelectedTimes chosen for it (ages as the user gives them) */
	protected Map unitTimes = new HashMap();
	/** unit name (lower case) to the TimesPanel showing its times, if the window has one */
	protected Map timesPanels = new HashMap();

	/** age ranges {lbound, ubound} of the search results checked to chart */
	protected Vector searchAgeSet = new Vector();

	protected static Vector openCommentsPanes = new Vector();

	public Settings() {
	}

	public Settings(Datastore ds) {
		this.ds = ds;
	}

	public boolean isAbove(double age) {
		return age < topAge;
	}

	public boolean isBelow(double age) {
		return age > baseAge;
	}

	public boolean isInRange(double age) {
		return !isAbove(age) && !isBelow(age);
	}

	//=========================================================================
	// per unit times

	protected static String unitKey(Unit u) {
		return u.getName().toLowerCase();
	}

	public void setTimes(Unit u, SelectedTimes st) {
		unitTimes.put(unitKey(u), st);
	}

	public void setTimes(Unit u, double top, double base, double vertScale) {
		SelectedTimes st = getTimes(u);
		if (st == null) {
			st = new SelectedTimes();
			setTimes(u, st);
		}
		st.topAge = top;
		st.baseAge = base;
		st.vertScale = vertScale;
		st.isValid = true;
	}

	/** The times chosen for the unit, or null. */
	public SelectedTimes getTimes(Unit u) {
		if (u == null) return null;
		return (SelectedTimes) unitTimes.get(unitKey(u));
	}

	public void setTimesPanel(TimesPanel tp) {
		timesPanels.put(unitKey(tp.unit), tp);
	}

	/**
	 * Sets topAge, baseAge and unitsPerMY from the times chosen for the unit (negated for a
	 * negated unit, as its columns draw negated ages). Returns false if none were chosen.
	 */
	public boolean useUnit(Unit u) {
		SelectedTimes st = getTimes(u);
		if (st == null || Double.isNaN(st.topAge) || Double.isNaN(st.baseAge)) return false;
		if (u.isNegated()) {
			topAge = -st.topAge;
			baseAge = -st.baseAge;
		} else {
			topAge = st.topAge;
			baseAge = st.baseAge;
		}
		unitsPerMY = st.vertScale * PX_PER_CM;
		skipEmptyColumns = st.skipEmptyColumns;
		return true;
	}

	//=========================================================================
	// search hooks

	/** Shows a column checked by a search as selected, with every column above it. */
	public void clickedColumnsInSearch(DataColumn dc) {
		TreeNode node = dc;
		while (node != null) {
			if (node instanceof DataColumn && !((DataColumn) node).isSelected())
				((DataColumn) node).setSelected(true);
			node = node.getParent();
		}
	}

	/** Adds (selected) or removes one search result's age range. */
	public void updateAgeSet(boolean selected, Double lbound, Double ubound) {
		if (selected) {
			searchAgeSet.add(new Double[] { lbound, ubound });
		} else {
			for (int i = 0; i < searchAgeSet.size(); i++) {
				Double[] r = (Double[]) searchAgeSet.get(i);
				if (r[0].equals(lbound) && r[1].equals(ubound)) {
					searchAgeSet.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Sets the chart's top and base to cover the checked results' ages (padded by a tenth of the
	 * span, or 1 unit for a single age), for the current unit and its times panel.
	 */
	public void updateAgeFromSearchResults() {
		if (searchAgeSet.isEmpty()) return;
		double top = Double.POSITIVE_INFINITY, base = Double.NEGATIVE_INFINITY;
		for (Iterator iter = searchAgeSet.iterator(); iter.hasNext(); ) {
			Double[] r = (Double[]) iter.next();
			top = Math.min(top, Math.min(r[0].doubleValue(), r[1].doubleValue()));
			base = Math.max(base, Math.max(r[0].doubleValue(), r[1].doubleValue()));
		}
		double pad = (base > top) ? (base - top) / 10 : 1;
		top -= pad;
		base += pad;
		Unit u = (ds != null && ds.currentSubRoot != null) ? ds.currentSubRoot.unit : null;
		if (u != null && u.isNegated()) {
			double t = top;
			top = base;
			base = t;
		}
		topAge = top;
		baseAge = base;
		if (u == null) return;
		SelectedTimes st = getTimes(u);
		setTimes(u, top, base, (st == null) ? unitsPerMY / PX_PER_CM : st.vertScale);
		useUnit(u);
		TimesPanel tp = (TimesPanel) timesPanels.get(unitKey(u));
		if (tp != null) {
			tp.topMYRadio.setSelected(true);
			tp.baseMYRadio.setSelected(true);
			tp.topMY.setText(Double.toString(top));
			tp.baseMY.setText(Double.toString(base));
		}
	}

	/** Registers a search result's comments window, so all of them can be closed together. */
	public static void globalOpenCommentsPane(JFrame frame) {
		openCommentsPanes.add(frame);
	}

	//=========================================================================
	// drawing helpers

	/** The CSS stroke dash for a Datapoint line type: dashed, dotted, else solid. */
	public static String getStroke(int lineType) {
		switch (lineType) {
		case Datapoint.DASHED_LINE: return "stroke-dasharray: 5, 3;";
		case Datapoint.DOTTED_LINE: return "stroke-dasharray: 1, 2;";
		default: return "";
		}
	}

	//=========================================================================
	// settings file

	public static String getNodeTextContent(Element e) {
		return e.getTextContent();
	}

	public static void setNodeTextContent(Element e, String text, Document doc) {
		while (e.getFirstChild() != null)
			e.removeChild(e.getFirstChild());
		e.appendChild(doc.createTextNode(text));
	}

	/** A {@code <setting name="name">value</setting>} element. */
	public static Element createSimpleSetting(Document doc, String name, String value) {
		Element e = doc.createElement("setting");
		e.setAttribute("name", name);
		if (value != null && value.length() > 0)
			e.appendChild(doc.createTextNode(value));
		return e;
	}

	/** Writes these settings and the settings of every column under ds.rootColumn. */
	public void save(File f) throws Exception {
		OutputStream out = new FileOutputStream(f);
		try {
			save(out);
		} finally {
			out.close();
		}
	}

	public void save(OutputStream out) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("chartSettings");
		root.setAttribute("version", "1.0");
		doc.appendChild(root);

		Element settingsE = doc.createElement("settings");
		root.appendChild(settingsE);
		settingsE.appendChild(createSimpleSetting(doc, "doPopups", "" + doPopups));
		settingsE.appendChild(createSimpleSetting(doc, "enPriority", "" + enPriority));
		settingsE.appendChild(createSimpleSetting(doc, "enHideBlockLable", "" + enHideBlockLable));
		for (Iterator iter = unitTimes.keySet().iterator(); iter.hasNext(); ) {
			String unit = (String) iter.next();
			SelectedTimes st = (SelectedTimes) unitTimes.get(unit);
			Element t = createSimpleSetting(doc, "times", "");
			t.setAttribute("unit", unit);
			t.setAttribute("topAge", "" + st.topAge);
			t.setAttribute("baseAge", "" + st.baseAge);
			t.setAttribute("vertScale", "" + st.vertScale);
			t.setAttribute("skipEmptyColumns", "" + st.skipEmptyColumns);
			settingsE.appendChild(t);
		}
		if (ds != null && ds.rootColumn != null)
			root.appendChild(writeColumn(ds.rootColumn, doc));

		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.transform(new DOMSource(doc), new StreamResult(out));
	}

	/** {@code <column id="name">}: the column's own settings, then one such element per child. */
	protected Element writeColumn(DataColumn col, Document doc) {
		Element e = doc.createElement("column");
		e.setAttribute("id", col.name);
		col.writeSettings(e, doc);
		if (col instanceof MetaColumn) {
			for (Iterator iter = ((MetaColumn) col).getSubColumns(); iter.hasNext(); )
				e.appendChild(writeColumn((DataColumn) iter.next(), doc));
		}
		return e;
	}

	public void load(File f) throws Exception {
		InputStream in = new java.io.FileInputStream(f);
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads a settings file: the settings, each unit's times, and the settings of each column
	 * found under ds.rootColumn by name (path from the root).
	 */
	public void load(InputStream in) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		Element root = doc.getDocumentElement();
		NodeList nl = root.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (!(n instanceof Element)) continue;
			Element e = (Element) n;
			if (e.getTagName().equals("settings")) {
				readSettings(e);
			} else if (e.getTagName().equals("column") && ds != null && ds.rootColumn != null) {
				readColumn(ds.rootColumn, e);
			}
		}
		if (ds != null && ds.currentSubRoot != null)
			useUnit(ds.currentSubRoot.unit);
	}

	protected void readSettings(Element settingsE) {
		NodeList nl = settingsE.getElementsByTagName("setting");
		for (int i = 0; i < nl.getLength(); i++) {
			Element s = (Element) nl.item(i);
			String name = s.getAttribute("name");
			String value = getNodeTextContent(s);
			if (name.equals("doPopups")) {
				doPopups = Boolean.valueOf(value).booleanValue();
			} else if (name.equals("enPriority")) {
				enPriority = Boolean.valueOf(value).booleanValue();
			} else if (name.equals("enHideBlockLable")) {
				enHideBlockLable = Boolean.valueOf(value).booleanValue();
			} else if (name.equals("times")) {
				Unit u = new Unit(s.getAttribute("unit"));
				setTimes(u, Double.parseDouble(s.getAttribute("topAge")),
						Double.parseDouble(s.getAttribute("baseAge")),
						Double.parseDouble(s.getAttribute("vertScale")));
				getTimes(u).skipEmptyColumns = Boolean.valueOf(s.getAttribute("skipEmptyColumns")).booleanValue();
			}
		}
	}

	protected void readColumn(DataColumn col, Element e) {
		col.readSettings(e, this);
		if (!(col instanceof MetaColumn)) return;
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (!(n instanceof Element) || !((Element) n).getTagName().equals("column")) continue;
			String id = ((Element) n).getAttribute("id");
			for (Iterator iter = ((MetaColumn) col).getSubColumns(); iter.hasNext(); ) {
				DataColumn child = (DataColumn) iter.next();
				if (child.name.equals(id)) {
					readColumn(child, (Element) n);
					break;
				}
			}
		}
	}
}
