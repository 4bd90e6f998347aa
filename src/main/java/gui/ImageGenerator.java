package gui;

import datastore.ChronColumn;
import datastore.Coloring;
import datastore.DataColumn;
import datastore.PatternManager;
import datastore.RootColumn;

import java.awt.Color;
import java.awt.FontMetrics;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;
import java.util.Stack;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

import util.HTMLPreprocessor;

/**
 * Draws a chart (or free-form drawings) into one SVG document. Columns draw themselves with the
 * primitives here; styles are CSS strings.
 */
public class ImageGenerator {
	public static final String SVG_NS = SVGDOMImplementation.SVG_NAMESPACE_URI;
	public static final String XLINK_NS = "http://www.w3.org/1999/xlink";

	/** Number of the last gradient pushed: its id is "grad" + gradNum. */
	public static int gradNum = 0;
	protected static int clipNum = 0;
	public static String marker_color = "#ff0000";
	public static String model_color = "#0000ff";

	public SVGGraphics2D g;
	public PatternManager patMan;
	public LinkProcessor linkProc = null;

	protected RootColumn root;
	protected Settings settings;
	protected SVGDocument doc;
	protected Element svgRoot, defs;
	/** the element shapes are added to, and the ones pushed before it */
	protected Element current;
	protected Stack parents = new Stack();

	public ImageGenerator(RootColumn root, Settings settings, PatternManager patMan) {
		this.root = root;
		this.settings = settings;
		this.patMan = patMan;
		doc = (SVGDocument) SVGDOMImplementation.getDOMImplementation().createDocument(SVG_NS, "svg", null);
		g = new SVGGraphics2D(doc);
		svgRoot = doc.getDocumentElement();
		svgRoot.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xlink", XLINK_NS);
		defs = doc.createElementNS(SVG_NS, "defs");
		svgRoot.appendChild(defs);
		current = svgRoot;
	}

	/** Draws every selected column under the root into the document. */
	public SVGDocument drawImage() {
		if (settings == null) settings = new Settings();
		ChronColumn.setupPatterns(this);
		if (patMan != null) patMan.writePatternsToIG(this);
		if (root == null) return doc;
		if (root.unit != null) settings.useUnit(root.unit);
		root.grayOutIfEmpty(settings.topAge, settings.baseAge, settings.skipEmptyColumns);

		double dataHeight = (settings.baseAge - settings.topAge) * settings.unitsPerMY;
		double width = root.getWidth(settings, this, dataHeight);
		double headerHeight = root.getHeaderHeight(settings, this);
		root.drawHeader(this, 0, 0, width, headerHeight, settings);
		root.drawData(this, 0, headerHeight, width, dataHeight, settings);
		root.drawOverlays(this, 0, headerHeight, width, dataHeight, settings);
		setCanvasSize(width, headerHeight + dataHeight);
		return doc;
	}

	public SVGDocument getDocument() {
		return doc;
	}

	public void setCanvasSize(double width, double height) {
		svgRoot.setAttribute("width", num(width));
		svgRoot.setAttribute("height", num(height));
	}

	public static double getYFromYear(double age, double starty, Settings settings) {
		return starty + (age - settings.topAge) * settings.unitsPerMY;
	}

	/** Writes the document as SVG text (attributes the DOM only defaults are left out). */
	public static void write(SVGDocument doc, Writer w) throws Exception {
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		writeElement(doc.getDocumentElement(), w, true);
		w.flush();
	}

	protected static void writeElement(Element e, Writer w, boolean isRoot) throws java.io.IOException {
		String tag = (SVG_NS.equals(e.getNamespaceURI()) && e.getLocalName() != null) ? e.getLocalName() : e.getTagName();
		w.write("<" + tag);
		if (isRoot) w.write(" xmlns=\"" + SVG_NS + "\" xmlns:xlink=\"" + XLINK_NS + "\"");
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (!a.getSpecified() || a.getName().startsWith("xmlns")) continue;
			w.write(" " + a.getName() + "=\"" + escape(a.getValue(), true) + "\"");
		}
		if (!e.hasChildNodes()) {
			w.write("/>");
			return;
		}
		w.write(">");
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) writeElement((Element) n, w, false);
			else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				w.write(escape(n.getNodeValue(), false));
		}
		w.write("</" + tag + ">");
		if (e.getParentNode() == e.getOwnerDocument().getDocumentElement()) w.write("\n");
	}

	protected static String escape(String s, boolean attribute) {
		s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		if (attribute) s = s.replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
		return s;
	}

	protected static String num(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
		return Double.toString(Math.round(d * 1000) / 1000.0);
	}

	//=========================================================================
	// structure

	protected Element add(String tag) {
		Element e = doc.createElementNS(SVG_NS, tag);
		current.appendChild(e);
		return e;
	}

	protected void push(Element e) {
		parents.push(current);
		current = e;
	}

	protected void pop() {
		current = (Element) parents.pop();
	}

	/** Copies a definition (e.g. a pattern of another document) into this document's defs. */
	public void addDefinition(Element def) {
		defs.appendChild(doc.importNode(def, true));
	}

	public void pushGrouping() {
		push(add("g"));
	}

	public void popGrouping() {
		pop();
	}

	/** Starts a clip path in the defs; shapes drawn until popClipPath make it. Returns its id. */
	public String pushClipPath() {
		String id = "clip" + (++clipNum);
		Element e = doc.createElementNS(SVG_NS, "clipPath");
		e.setAttribute("id", id);
		defs.appendChild(e);
		push(e);
		return id;
	}

	public void popClipPath() {
		pop();
	}

	/** Clips the current group to the clip path with that id. */
	public void setClipPath(String id) {
		current.setAttribute("clip-path", "url(#" + id + ")");
	}

	/** Starts a left-to-right gradient "grad" + gradNum in the defs. */
	public void pushGradient() {
		Element e = doc.createElementNS(SVG_NS, "linearGradient");
		e.setAttribute("id", "grad" + (++gradNum));
		defs.appendChild(e);
		push(e);
	}

	public void setStop(double offset, String style) {
		Element e = add("stop");
		e.setAttribute("offset", num(offset));
		e.setAttribute("style", style);
	}

	public void popGradient() {
		pop();
	}

	public void pushPattern(String id, int width, int height) {
		Element e = doc.createElementNS(SVG_NS, "pattern");
		e.setAttribute("id", id);
		e.setAttribute("patternUnits", "userSpaceOnUse");
		e.setAttribute("width", "" + width);
		e.setAttribute("height", "" + height);
		defs.appendChild(e);
		push(e);
	}

	public void popPattern() {
		pop();
	}

	/**
	 * Marks the current group as a popup: the chart view shows the HTML in its "popup" attribute
	 * (relative links in "popupbase") when the group is clicked. The group's shapes (the callers'
	 * red hit areas) are made transparent; they still take the clicks.
	 */
	public void doPopupThings(String html, DataColumn.FileInfo fileInfo) {
		if (html == null) return;
		if (fileInfo != null && fileInfo.workingDir != null)
			html = HTMLPreprocessor.findAndFixDatapackLinks(html, fileInfo);
		current.setAttribute("popup", html);
		current.setAttribute("opacity", "0");
		if (fileInfo != null && fileInfo.baseURL != null)
			current.setAttribute("popupbase", fileInfo.baseURL.toString());
	}

	//=========================================================================
	// shapes

	protected void style(Element e, String style) {
		if (style != null) e.setAttribute("style", style);
	}

	public void drawRect(double x, double y, double width, double height, String style) {
		Element e = add("rect");
		e.setAttribute("x", num(x));
		e.setAttribute("y", num(y));
		e.setAttribute("width", num(Math.max(0, width)));
		e.setAttribute("height", num(Math.max(0, height)));
		style(e, style);
	}

	/** A rectangle from topAge down ageSpan age units, x and width in pixels. */
	public void drawRectYear(double x, double topAge, double width, double ageSpan, String style, double starty) {
		drawRect(x, getYFromYear(topAge, starty, settings), width, ageSpan * settings.unitsPerMY, style);
	}

	public void drawLine(double x1, double y1, double x2, double y2, String style) {
		Element e = add("line");
		e.setAttribute("x1", num(x1));
		e.setAttribute("y1", num(y1));
		e.setAttribute("x2", num(x2));
		e.setAttribute("y2", num(y2));
		style(e, style);
	}

	public void drawCircle(double cx, double cy, double r, String style) {
		Element e = add("circle");
		e.setAttribute("cx", num(cx));
		e.setAttribute("cy", num(cy));
		e.setAttribute("r", num(r));
		style(e, style);
	}

	protected static String points(double[] x, double[] y) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < x.length; i++) {
			if (i > 0) sb.append(' ');
			sb.append(num(x[i])).append(',').append(num(y[i]));
		}
		return sb.toString();
	}

	public void drawPolygon(double[] x, double[] y, String style) {
		Element e = add("polygon");
		e.setAttribute("points", points(x, y));
		style(e, style);
	}

	/** Straight segments only. */
	public void drawPolyline(double[] x, double[] y, String style) {
		Element e = add("polyline");
		e.setAttribute("points", points(x, y));
		style(e, style);
	}

	protected static String pt(double x, double y) {
		return num(x) + "," + num(y);
	}

	/**
	 * A curve through the points as a path of cubic segments; sharp[i] makes a corner at point i.
	 * closed joins the last point to the first.
	 */
	public void drawSmoothPolyline(double[] x, double[] y, boolean[] sharp, String style, boolean closed) {
		int n = x.length;
		if (n == 0) return;
		StringBuffer d = new StringBuffer("M" + pt(x[0], y[0]));
		int segs = closed ? n : n - 1;
		for (int i = 0; i < segs; i++) {
			int a = i, b = (i + 1) % n;
			int before = closed ? (a - 1 + n) % n : Math.max(a - 1, 0);
			int after = closed ? (b + 1) % n : Math.min(b + 1, n - 1);
			double c1x = x[a], c1y = y[a], c2x = x[b], c2y = y[b];
			if (!sharp[a] && (closed || a > 0)) {
				c1x += (x[b] - x[before]) / 6;
				c1y += (y[b] - y[before]) / 6;
			}
			if (!sharp[b] && (closed || b < n - 1)) {
				c2x -= (x[after] - x[a]) / 6;
				c2y -= (y[after] - y[a]) / 6;
			}
			d.append(" C").append(pt(c1x, c1y)).append(' ').append(pt(c2x, c2y)).append(' ').append(pt(x[b], y[b]));
		}
		if (closed) d.append(" Z");
		Element e = add("path");
		e.setAttribute("d", d.toString());
		style(e, style);
	}

	/**
	 * A curve through points ordered downwards: lineTo[i] true draws a straight segment into point
	 * i, false a smooth one with vertical tangents.
	 */
	public void drawSmoothVerticalPolyline(double[] x, double[] y, boolean[] lineTo, String style) {
		if (x.length == 0) return;
		StringBuffer d = new StringBuffer("M" + pt(x[0], y[0]));
		for (int i = 1; i < x.length; i++) {
			if (lineTo[i]) {
				d.append(" L").append(pt(x[i], y[i]));
			} else {
				double my = (y[i - 1] + y[i]) / 2;
				d.append(" C").append(pt(x[i - 1], my)).append(' ').append(pt(x[i], my)).append(' ').append(pt(x[i], y[i]));
			}
		}
		Element e = add("path");
		e.setAttribute("d", d.toString());
		style(e, style);
	}

	/** Marks at each point: type 1 square, 2 circle, else a horizontal tick. */
	public void drawPoints(double[] x, double[] y, int type, String style, Color c) {
		String fill = "fill: " + (c == null ? "black" : Coloring.getStyleRGB(c)) + ";";
		String stroke = "stroke: " + (c == null ? "black" : Coloring.getStyleRGB(c)) + "; stroke-width: 1;";
		pushGrouping();
		for (int i = 0; i < x.length; i++) {
			if (type == 1) drawRect(x[i] - 2, y[i] - 2, 4, 4, style != null ? style : fill);
			else if (type == 2) drawCircle(x[i], y[i], 2, style != null ? style : fill);
			else drawLine(x[i] - 3, y[i], x[i] + 3, y[i], style != null ? style : stroke);
		}
		popGrouping();
	}

	public void drawImage(double x, double y, double width, double height, URL url, String preserveAspectRatio) {
		if (url == null) return;
		Element e = add("image");
		e.setAttribute("x", num(x));
		e.setAttribute("y", num(y));
		e.setAttribute("width", num(width));
		e.setAttribute("height", num(height));
		e.setAttributeNS(XLINK_NS, "xlink:href", url.toString());
		if (preserveAspectRatio != null) e.setAttribute("preserveAspectRatio", preserveAspectRatio);
	}

	//=========================================================================
	// text

	public FontMetrics getFontMetrics(TSCFont f) {
		return g.getFontMetrics(f.getFont());
	}

	/** The text laid out on its own line breaks. */
	public StringWrappingInfo getSWI(RichText text, TSCFont f, int orientation) {
		StringWrappingInfo swi = new StringWrappingInfo(g, text, f, orientation);
		swi.useOriginalLineBreaks();
		return swi;
	}

	public StringWrappingInfo getSWIOneLine(String s, TSCFont f, int orientation, DataColumn.FileInfo fileInfo) {
		StringWrappingInfo swi = new StringWrappingInfo(g, new RichText(s, fileInfo), f, orientation);
		swi.makeOneLine();
		return swi;
	}

	/** The text wrapped to the width. */
	public StringWrappingInfo wrapString(String s, double width, TSCFont f, DataColumn.FileInfo fileInfo) {
		StringWrappingInfo swi = new StringWrappingInfo(g, new RichText(s, fileInfo), f, StringWrappingInfo.NORMAL);
		swi.rewrap(width);
		return swi;
	}

	public void drawString(StringWrappingInfo swi, double x, double y, double w, double h, int align) {
		drawString(swi, x, y, w, h, align, y, 0, null);
	}

	/**
	 * Draws the text's block in the box (x, y, w, h): align 2 centred both ways, 3 left and at the
	 * bottom, anything else (9) left and at the top. The block never starts above topLimit; one
	 * taller than h is shrunk to fit, but not below minFontSize px (0: never shrunk). Black text on
	 * a dark bg is drawn white.
	 */
	public void drawString(StringWrappingInfo swi, double x, double y, double w, double h, int align,
			double topLimit, int minFontSize, Color bg) {
		if (swi == null || swi.s == null || swi.getNumLines() == 0 || swi.widths == null) return;
		double bw = swi.getWidth(), bh = swi.getHeight();
		double scale = 1;
		if (minFontSize > 0 && bh > h && h > 0 && swi.getFontSize() > minFontSize)
			scale = Math.max(h / bh, minFontSize / swi.getFontSize());
		bw *= scale;
		bh *= scale;

		double left = (align == 2) ? x + (w - bw) / 2 : x;
		double top;
		if (align == 2) top = y + (h - bh) / 2;
		else if (align == 3) top = y + h - bh;
		else top = y;
		if (top < topLimit) top = topLimit;

		TSCFont f = (scale == 1) ? swi.font : new TSCFont(swi.font, scale);
		Color color = f.getColor();
		if (bg != null && (color == null || Color.BLACK.equals(color))
				&& (0.299 * bg.getRed() + 0.587 * bg.getGreen() + 0.114 * bg.getBlue()) < 110)
			color = Color.WHITE;
		String style = f.getSVGStyleNoColor() + " " + Coloring.getFillStyle(color == null ? Color.BLACK : color);

		pushGrouping();
		double along = 0;
		for (int i = 0; i < swi.getNumLines() && i < swi.widths.length; i++) {
			double lh = swi.lineHeights[i] * scale, lw = swi.widths[i] * scale;
			double base = along + lh - swi.descents[i] * scale; // baseline offset across the block
			if (swi.isVertical()) {
				// reads upwards; lines go left to right
				double bx = left + base;
				double by = top + ((align == 2) ? (bh + lw) / 2 : bh);
				drawLine(swi.s.getLine(i), bx, by, -90, style, scale);
			} else {
				double lx = (align == 2) ? left + (bw - lw) / 2 : left;
				drawLine(swi.s.getLine(i), lx, top + base, 0, style, scale);
			}
			along += lh;
		}
		popGrouping();
	}

	/** One line of rich text with its baseline starting at (x, y), rotated by degrees. */
	protected void drawLine(RichText.Line line, double x, double y, int degrees, String style, double scale) {
		Element text = add("text");
		text.setAttribute("x", num(x));
		text.setAttribute("y", num(y));
		text.setAttribute("style", style);
		if (degrees != 0) text.setAttribute("transform", "rotate(" + degrees + " " + num(x) + " " + num(y) + ")");
		double dx = 0;
		boolean placeNext = false; // after an image the text goes on at an explicit x
		for (Iterator iter = line.elements.iterator(); iter.hasNext(); ) {
			Object o = iter.next();
			if (o instanceof RichText.StringElement) {
				RichText.StringElement se = (RichText.StringElement) o;
				String s = se.s.replaceAll("[\r\n]", "");
				if (s.length() > 0) {
					Element parent = text;
					if (placeNext) {
						parent = doc.createElementNS(SVG_NS, "tspan");
						parent.setAttribute("x", num(x + dx));
						text.appendChild(parent);
						placeNext = false;
					}
					String href = null;
					for (Iterator t = se.openTags.iterator(); t.hasNext(); ) {
						RichText.BeginTagElement tag = (RichText.BeginTagElement) t.next();
						if (tag.tagName.equalsIgnoreCase("a") && tag.attributes.get("href") != null)
							href = tag.attributes.get("href").toString();
					}
					if (href != null) {
						if (linkProc != null) href = linkProc.processLink(href);
						Element a = doc.createElementNS(SVG_NS, "a");
						a.setAttributeNS(XLINK_NS, "xlink:href", href);
						Element span = doc.createElementNS(SVG_NS, "tspan");
						span.setAttribute("style", "text-decoration: underline;");
						span.appendChild(doc.createTextNode(s));
						a.appendChild(span);
						parent.appendChild(a);
					} else {
						parent.appendChild(doc.createTextNode(s));
					}
				}
				dx += se.width * scale;
			} else if (o instanceof RichText.ImageTag) {
				RichText.ImageTag img = (RichText.ImageTag) o;
				if (img.isValid && degrees == 0) {
					Element e = add("image");
					e.setAttribute("x", num(x + dx));
					e.setAttribute("y", num(y - img.aboveText * scale));
					e.setAttribute("width", num(img.width * scale));
					e.setAttribute("height", num(img.height * scale));
					e.setAttributeNS(XLINK_NS, "xlink:href", img.source.toString());
				}
				dx += img.width * scale;
				placeNext = true;
			}
		}
	}
}
