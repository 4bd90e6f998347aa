/*
 * Tests drawing of several column types. Each test builds a Datastore, sets a view with
 * Settings.setTimes and searches the SVG returned by ImageGenerator.drawImage for text or path
 * elements. The helper pt fills a datapoint's age, label and value in place and returns it. The
 * helper text finds the first text element whose content equals the given string exactly, or
 * returns null.
 */
package datastore;

import static org.junit.Assert.*;

import gui.ImageGenerator;
import gui.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

public class ColumnDrawingTest {

	static Datapoint pt(Datapoint p, double age, String label, Object value) {
		p.baseAge = age;
		p.label = label;
		p.value = value;
		return p;
	}

	static Element text(SVGDocument doc, String content) {
		NodeList nl = doc.getElementsByTagNameNS("*", "text");
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i).getTextContent().equals(content)) return (Element) nl.item(i);
		return null;
	}

	@Test
	public void eventRangeSequenceAndFaciesColumnsDrawSideBySide() {
		Datastore ds = new Datastore();
		MetaColumn chart = new MetaColumn("Chart");
		ds.addColumn(chart);
		EventColumn ec = new EventColumn("Events");
		ec.addData(pt(new Datapoint(), 4, "Ash bed", "EVENT"));
		// Age 30 lies outside the 0 to 10 view, so this label must be missing from the drawing.
		ec.addData(pt(new Datapoint(), 30, "Too deep", "EVENT"));
		chart.addColumn(ec);
		RangeColumn rc = new RangeColumn("Ranges");
		rc.addData(pt(new Datapoint(), 2, "Taxon", null));
		rc.addData(pt(new Datapoint(), 8, "Taxon", null));
		chart.addColumn(rc);
		SequenceColumn sc = new SequenceColumn("Sequences");
		Datapoint sb = pt(new Datapoint(), 6, "SB1", 0.75);
		sb.direction = "SB";
		sc.addData(sb);
		chart.addColumn(sc);
		FaciesColumn fc = new FaciesColumn("Facies");
		Datapoint top = pt(new Datapoint(), 1, "TOP", "TOP");
		top.breaker = true;
		fc.addData(top);
		fc.addData(pt(new Datapoint(), 9, "sand", "No Data"));
		chart.addColumn(fc);
		EventColumn hidden = new EventColumn("Hidden");
		// A deselected column must be neither drawn nor counted in the chart's width.
		hidden.setSelected(false);
		chart.addColumn(hidden);

		Settings s = new Settings(ds);
		s.setTimes(ds.currentSubRoot.unit, 0, 10, 20 / Settings.PX_PER_CM);
		SVGDocument doc = new ImageGenerator(ds.currentSubRoot, s, ds.patMan).drawImage();

		assertNotNull(text(doc, "Chart"));
		assertNull(text(doc, "Hidden"));
		assertNull(text(doc, "Too deep"));
		// A sequence point's text is its label and its direction joined by a space.
		Element ev = text(doc, "Ash bed"), rl = text(doc, "Taxon"), sq = text(doc, "SB1 SB");
		assertNotNull(ev);
		assertNotNull(rl);
		assertNotNull(sq);
		// the chart is as wide as its four shown columns
		assertEquals(400, Double.parseDouble(doc.getDocumentElement().getAttribute("width")), 1e-6);
		// laid out side by side in order
		assertTrue(Double.parseDouble(ev.getAttribute("x")) < 100);
		// Sequences is the third shown column, so its text starts after the first two columns.
		assertTrue(Double.parseDouble(sq.getAttribute("x")) > 200);
	}

	@Test
	public void priorityModeDrawsBlocksEndingJustAboveTheBase() {
		Datastore ds = new Datastore();
		ZoneColumn zc = new ZoneColumn("Stage");
		zc.addData(pt(new ZoneColumn.ZCDatapoint(), 0, "TOP", null));
		((Datapoint) zc.data.first()).breaker = true;
		// The base at 9.9 sits just above the view's base age of 10; priority mode must still
		// label this block.
		zc.addData(pt(new ZoneColumn.ZCDatapoint(), 9.9, "Alpha", null));
		ds.addColumn(zc);
		Settings s = new Settings(ds);
		s.setTimes(ds.currentSubRoot.unit, 0, 10, 20 / Settings.PX_PER_CM);
		s.enPriority = true;
		assertNotNull(text(new ImageGenerator(ds.currentSubRoot, s, ds.patMan).drawImage(), "Alpha"));
	}

	/**
	 * If the tick loop never ended for the reversed window, the test would fail after 20 seconds
	 * instead of hanging.
	 */
	@Test(timeout = 20000)
	public void flippedPointScaleWithAutoStepDrawsItsTicks() {
		Datastore ds = new Datastore();
		PointColumn pc = new PointColumn("Temperature");
		pc.addData(pt(new Datapoint(), 2, null, new Double(1)));
		pc.addData(pt(new Datapoint(), 8, null, new Double(9)));
		ds.addColumn(pc);
		pc.flipScale = pc.drawScale = true;
		// The window runs from 10 down to 0 and flipScale is set. autoScale then picks the step,
		// and a tick labelled 6 is expected.
		pc.minWindow = 10;
		pc.maxWindow = 0;
		pc.autoScale();
		Settings s = new Settings(ds);
		s.setTimes(ds.currentSubRoot.unit, 0, 10, 20 / Settings.PX_PER_CM);
		assertNotNull(text(new ImageGenerator(ds.currentSubRoot, s, ds.patMan).drawImage(), "6"));
	}

	@Test
	public void freehandPolygonTableGivesEachColumnItsOwnValue() {
		// PolygonTableInterpreter is an inner class, so it is created from a FreehandColumn
		// instance.
		FreehandColumn.PolygonTableInterpreter ti = new FreehandColumn("Sketch").new PolygonTableInterpreter();
		Datapoint p = new Datapoint();
		// Strings given for columns 0 and 1 come back as Doubles, while column 2 keeps its
		// Boolean.
		ti.setValue(p, "25", 0);
		ti.setValue(p, "3", 1);
		ti.setValue(p, Boolean.FALSE, 2);
		assertEquals(new Double(25), ti.getValue(p, 0));
		assertEquals(new Double(3), ti.getValue(p, 1));
		assertEquals(Boolean.FALSE, ti.getValue(p, 2));
	}

	@Test
	public void styledPolygonsCoveringTheViewDrawAndWriteTheirStyle() throws Exception {
		File f = File.createTempFile("styled", ".txt");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		// The pack has a transect column with points X1 to X4 at ages 1 and 6 and a styled polygon
		// that has one jagged edge. It also has a freehand column with a styled polygon.
		out.write(("format version:\t1.3\r\nage units:\tMa\r\n\r\nSection\ttransect\t200\t255/255/255\t\ton\t\r\n"
				+ "\t\t0\t100\r\n\t1\tX1\tX2\r\n\t6\tX3\tX4\r\nPOLYGON\tstroke: red; fill: blue;\r\n\t1\r\n\t2\r\n\t\tjagged\r\n\t4\r\n\t3\r\n"
				+ "\r\nSketch\tfreehand\t100\t255/255/255\t\ton\t\r\npolygon\t\t\tstroke: red; fill: blue;\t\r\n\t10\t1\tsharp\r\n\t90\t6\tsharp\r\n").getBytes("UTF-8"));
		out.close();
		Datastore ds = new Datastore();
		// A null password loads an unprotected file.
		datastore.loader.Loader1.loadFile(f, ds, null);
		Settings s = new Settings(ds);
		// the view 2..5 lies between the polygons' top and base points
		s.setTimes(ds.currentSubRoot.unit, 2, 5, 40 / Settings.PX_PER_CM);
		NodeList paths = new ImageGenerator(ds.currentSubRoot, s, ds.patMan).drawImage().getElementsByTagNameNS("*", "path");
		int blue = 0;
		for (int i = 0; i < paths.getLength(); i++)
			if (((Element) paths.item(i)).getAttribute("style").contains("fill: blue")) blue++;
		// One blue-filled path is expected for each of the two styled polygons.
		assertEquals(2, blue);
		TransectColumn tc = (TransectColumn) ds.getColumnByName("Section");
		// the jagged edge's steps stop 1.5 steps (0.6 My) short of its far end
		for (int i = 0; i < tc.lines.size(); i++) {
			TransectColumn.Line l = (TransectColumn.Line) tc.lines.get(i);
			if (l.type == TransectColumn.Line.JAGGED)
				for (int j = 0; j < l.pY.size(); j++)
					assertTrue(((Double) l.pY.get(j)).doubleValue() <= Math.max(l.an.y, l.bn.y) - 0.6 * 40 + 1e-6);
		}
		StringWriter w = new StringWriter();
		tc.write(w);
		ds.getColumnByName("Sketch").write(w);
		// The transect writes its style after the POLYGON keyword exactly as read. The freehand
		// column writes its style without the space after the first semicolon.
		assertTrue(w.toString(), w.toString().contains("POLYGON\tstroke: red; fill: blue;\r\n"));
		assertTrue(w.toString(), w.toString().contains("stroke: red;fill: blue;"));
	}
}
