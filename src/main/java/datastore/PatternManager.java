package datastore;

import gui.ImageGenerator;
import gui.Language;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

import path.ResPath;
import util.Debug;
import util.FileUtils;

/**
 * Holds the fill patterns (SVG pattern elements) that columns name. A pattern's id is its name
 * with spaces as underscores; the name is the id with underscores as spaces.
 */
public class PatternManager {
	/** pattern id to its pattern element (owned by the document it was read from) */
	protected Map patterns = new TreeMap();

	public PatternManager() {
		try {
			InputStream in = FileUtils.getInputStream(ResPath.getPath("svg.facies_patterns"));
			if (in != null) {
				addPatterns(in, ResPath.getPath("svg.facies_patterns"));
				in.close();
			}
		} catch (Exception e) {
			Debug.critical("Could not read the facies patterns: " + e);
		}
	}

	/**
	 * Adds every pattern element of an SVG file (File -> Add Patterns); a pattern with the id of
	 * one already held replaces it. Returns the number of patterns read.
	 */
	public int addPatterns(InputStream in, String uri) throws Exception {
		SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
		Document doc = f.createDocument(uri, in);
		NodeList nl = doc.getElementsByTagNameNS("*", "pattern");
		int n = 0;
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String id = e.getAttribute("id");
			if (id.length() == 0) continue;
			patterns.put(id, e);
			n++;
		}
		return n;
	}

	public static String getPatternID(String name) {
		return name.trim().replace(' ', '_');
	}

	public String[] getPatternNames() {
		String[] ret = new String[patterns.size()];
		int i = 0;
		for (Iterator iter = patterns.keySet().iterator(); iter.hasNext(); )
			ret[i++] = ((String) iter.next()).replace('_', ' ');
		return ret;
	}

	/** The SVG fill value for a pattern name or id; "none" for "" and unknown names. */
	public String getPatternFill(String name) {
		if (name == null) return "none";
		if (patterns.containsKey(name)) return "url(#" + name + ")";
		String id = getPatternID(name);
		if (id.length() > 0 && patterns.containsKey(id)) return "url(#" + id + ")";
		return "none";
	}

	/** Writes the pattern definitions (no swatches) into the generator's document. */
	public void writePatternsToIG(ImageGenerator ig) {
		for (Iterator iter = patterns.values().iterator(); iter.hasNext(); )
			ig.addDefinition((Element) iter.next());
	}

	/** A document showing a swatch of each pattern with its name. */
	public SVGDocument generatePatternList() {
		ImageGenerator ig = new ImageGenerator(null, null, this);
		writePatternsToIG(ig);
		final int COLS = 4, SW = 60, SH = 40, CELLW = 180, CELLH = 60, MARGIN = 10;
		gui.TSCFont font = new gui.TSCFont("Arial", 0, 11, java.awt.Color.BLACK);
		String[] names = getPatternNames();
		int i = 0;
		for (Iterator iter = patterns.keySet().iterator(); iter.hasNext(); i++) {
			String id = (String) iter.next();
			double x = MARGIN + (i % COLS) * CELLW, y = MARGIN + (i / COLS) * CELLH;
			ig.drawRect(x, y, SW, SH, "stroke: black; stroke-width: 1; fill: url(#" + id + ");");
			gui.StringWrappingInfo swi = ig.wrapString(names[i], CELLW - SW - 10, font, null);
			ig.drawString(swi, x + SW + 5, y, CELLW - SW - 10, SH, 2);
		}
		int rows = (patterns.size() + COLS - 1) / COLS;
		ig.setCanvasSize(2 * MARGIN + COLS * CELLW, 2 * MARGIN + Math.max(1, rows) * CELLH);
		if (patterns.size() == 0) {
			gui.StringWrappingInfo swi = ig.getSWIOneLine(Language.translate("No patterns loaded.", true), font, gui.StringWrappingInfo.NORMAL, null);
			ig.drawString(swi, MARGIN, MARGIN, swi.getWidth(), swi.getHeight(), 3);
		}
		return ig.getDocument();
	}
}
