/*
 * Draws charts with ImageGenerator.drawImage and inspects the SVG document it returns. Datastores
 * are either built by hand, as a block column and a point column under one meta column, or loaded
 * from the built-in datapack; the settings fix the time window and the scale. Vertical positions
 * are checked against ImageGenerator.getYFromYear, using a header height found by subtracting the
 * body height (the span times the pixels per Myr) from the document height. One test calls the
 * rich-text wrapping and drawing methods directly, with no datastore.
 */
package gui;

import static org.junit.Assert.*;

import datastore.ChronColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.MetaColumn;
import datastore.PointColumn;
import datastore.RootColumn;
import datastore.ZoneColumn;
import datastore.loader.Loader1;

import java.io.File;

import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;


public class ImageGeneratorTest {

	/**
	 * A block data point whose age ends its block, so "Alpha" at 5 labels the block from TOP at 0
	 * to 5.
	 */
	static Datapoint zone(double age, String label, int priority) {
		Datapoint p = new ZoneColumn.ZCDatapoint();
		p.baseAge = age;
		p.label = label;
		p.priority = priority;
		return p;
	}

	/** A datastore with a block column (TOP at 0, "Alpha" to 5, "Beta" to 10) and a point column. */
	static Datastore sample() {
		Datastore ds = new Datastore();
		RootColumn sub = ds.getRootForUnit("Ma");
		MetaColumn chart = new MetaColumn("Chart");
		sub.addColumn(chart);
		ZoneColumn zc = new ZoneColumn("Stage");
		zc.addData(zone(0, "TOP", 5));
		zc.addData(zone(5, "Alpha", 5));
		zc.addData(zone(10, "Beta", 5));
		chart.addColumn(zc);
		PointColumn pc = new PointColumn("Curve");
		// Each pair is an age, then a value: 2 at 1 Ma, 8 at 5 Ma and 4 at 9 Ma.
		double[][] pts = { { 1, 2 }, { 5, 8 }, { 9, 4 } };
		for (int i = 0; i < pts.length; i++) {
			Datapoint p = new Datapoint();
			p.baseAge = pts[i][0];
			p.value = new Double(pts[i][1]);
			pc.addData(p);
		}
		chart.addColumn(pc);
		return ds;
	}

	/**
	 * The window runs from 0 to 10 in the store's current unit.
	 */
	static Settings settings(Datastore ds) {
		Settings s = new Settings(ds);
		s.setTimes(ds.currentSubRoot.unit, 0, 10, 20 / Settings.PX_PER_CM); // 20 px per Myr
		return s;
	}

	/**
	 * Returns the first text element, in any namespace, whose trimmed content starts with the
	 * given prefix, or null if there is none.
	 */
	static Element text(SVGDocument doc, String content) {
		NodeList nl = doc.getElementsByTagNameNS("*", "text");
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i).getTextContent().trim().startsWith(content)) return (Element) nl.item(i);
		return null;
	}

	static double attr(Element e, String name) {
		return Double.parseDouble(e.getAttribute(name));
	}

	@Test
	public void chartHoldsEachColumnsLabelsAndShapesAtTheirAges() throws Exception {
		Datastore ds = sample();
		Settings s = settings(ds);
		SVGDocument doc = new ImageGenerator(ds.currentSubRoot, s, ds.patMan).drawImage();
		assertEquals(20, s.unitsPerMY, 1e-9);
		// The 0 to 10 window at 20 px per Myr is 200 px tall, so the rest of the document height
		// is taken as the header.
		double header = attr(doc.getDocumentElement(), "height") - 200;
		assertTrue(header > 0);

		assertNotNull(text(doc, "Stage"));
		assertNotNull(text(doc, "Curve"));
		// each block's label inside its block: Alpha 0-5 Ma, Beta 5-10 Ma
		double alphaY = attr(text(doc, "Alpha"), "y"), betaY = attr(text(doc, "Beta"), "y");
		assertTrue(alphaY > ImageGenerator.getYFromYear(0, header, s) && alphaY < ImageGenerator.getYFromYear(5, header, s));
		assertTrue(betaY > ImageGenerator.getYFromYear(5, header, s) && betaY < ImageGenerator.getYFromYear(10, header, s));

		// the curve passes through the point at 5 Ma
		String y5 = ImageGenerator.num(ImageGenerator.getYFromYear(5, header, s));
		// Points are written with ImageGenerator.num, so the y for 5 Ma formatted the same way
		// matches the text after the comma of an "x,y" pair.
		NodeList lines = doc.getElementsByTagNameNS("*", "polyline");
		boolean found = false;
		for (int i = 0; i < lines.getLength(); i++)
			found |= ((Element) lines.item(i)).getAttribute("points").contains("," + y5);
		assertTrue(found);

		// patterns are defined once, and the document serializes
		assertEquals(1, count(doc, "ChronColumn_Unknown"));
		assertTrue(serialize(doc).contains("Alpha"));
	}

	/**
	 * Counts pattern elements, in any namespace, whose id equals the given id exactly.
	 */
	static int count(SVGDocument doc, String id) {
		NodeList nl = doc.getElementsByTagNameNS("*", "pattern");
		int n = 0;
		for (int i = 0; i < nl.getLength(); i++)
			if (((Element) nl.item(i)).getAttribute("id").equals(id)) n++;
		return n;
	}

	@Test
	public void builtInDatapackDrawsEveryColumnType() throws Exception {
		Datastore ds = new Datastore();
		Loader1.loadFile(new File("resources/datapacks/builtin_datapack.txt"), ds, null);
		Settings s = new Settings(ds);
		// The window is 0 to 70 at 8 px per Myr, so the body is 560 px tall and is subtracted
		// below.
		s.setTimes(ds.currentSubRoot.unit, 0, 70, 8 / Settings.PX_PER_CM);
		SVGDocument doc = new ImageGenerator(ds.currentSubRoot, s, ds.patMan).drawImage();
		double header = attr(doc.getDocumentElement(), "height") - 70 * 8;
		String[] labels = { "Taxon B", "SB 2", "Upper sands" };
		for (int i = 0; i < labels.length; i++)
			assertNotNull(labels[i], text(doc, labels[i]));
		// an event's label sits at its age: Eocene-Oligocene cooling at 33.9 Ma
		double y = attr(text(doc, "Eocene-Oligocene cooling"), "y");
		// The label's y may lie up to 20 px from the line for 33.9 Ma.
		assertEquals(ImageGenerator.getYFromYear(33.9, header, s), y, 20);
		String svg = serialize(doc);
		// The sandstone fill is referenced by its pattern id, and normal chrons carry the chron
		// style string.
		assertTrue(svg.contains("url(#Sandstone)"));
		assertTrue(svg.contains(ChronColumn.CHRON_NORMAL_STYLE));
	}

	static String serialize(SVGDocument doc) throws Exception {
		StringWriter w = new StringWriter();
		ImageGenerator.write(doc, w);
		return w.toString();
	}

	/** Line breaks (blank lines, br tags), scaled images after re-laying out, links over wrapped lines. */
	@Test
	public void richTextKeepsBreaksScalingAndLinks() {
		// The root and settings are null because only the text methods are used here.
		ImageGenerator ig = new ImageGenerator(null, null, new Datastore().patMan);
		TSCFont f = new TSCFont("Arial", 0, 12, java.awt.Color.BLACK);
		// A blank line stays as two newlines and each br tag becomes one newline, giving the lines
		// a, an empty line, b, c and d.
		assertEquals("a\n\nb\nc\nd", ig.getSWI(new RichText("a\n\nb<br>c<br>d", null), f, 1).toString());
		// The image file does not exist; only its width of 10 and height of 20 are used.
		StringWrappingInfo img = new StringWrappingInfo(ig.g,
				new RichText("<img src=\"file:/no/such.png\" width=\"10\" height=\"20\">", null), f, 1);
		// Scaling by 2 and then re-laying out with the original breaks must still give a
		// first-line width of 10 × 2 = 20.
		img.scale(2);
		img.useOriginalLineBreaks();
		assertEquals(20, img.widths[0], 1e-9);
		// "alpha beta" wrapped at 40 px takes two lines, and drawing emits one a element per line,
		// so the link covers both lines.
		StringWrappingInfo link = ig.wrapString("<a href=\"http://x.example/\">alpha beta</a>", 40, f, null);
		ig.drawString(link, 0, 0, 40, 100, 9);
		assertEquals(2, link.getNumLines());
		assertEquals(2, ig.getDocument().getElementsByTagNameNS("*", "a").getLength());
	}

	@Test
	public void lowPriorityLabelsOfShortBlocksAreHidden() {
		Datastore ds = new Datastore();
		ZoneColumn zc = new ZoneColumn("Stage");
		zc.addData(zone(0, "TOP", 5));
		zc.addData(zone(0.1, "Low", 0));
		zc.addData(zone(0.2, "High", 5));
		zc.addData(zone(10, "Long", 0));
		zc.addData(zone(20, "Deep", 0));
		ds.addColumn(zc);
		Settings s = settings(ds);
		// Hiding is on. Low spans 0 to 0.1 Ma, which is 2 px at 20 px per Myr, and has priority 0,
		// so its label is hidden. High is just as short but has priority 5. Long spans 0.2 to 10
		// Ma and keeps its label despite priority 0.
		s.enHideBlockLable = true;
		SVGDocument doc = new ImageGenerator(ds.currentSubRoot, s, ds.patMan).drawImage();
		assertNull(text(doc, "Low"));
		assertNotNull(text(doc, "High"));
		assertNotNull(text(doc, "Long"));
	}
}
