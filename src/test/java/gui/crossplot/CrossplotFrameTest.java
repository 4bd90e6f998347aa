/*
 * Tests the crossplot window over two temporary datapacks. The age pack is loaded into a fresh
 * main window, and the depth pack is handed over through TSCreator.depthFile before the frame is
 * built. Tests auto-plot the shared events as markers, save and reload points files, convert the
 * depth pack to ages through the model points, and check that model points cannot cross. Several
 * tests count the entries of /proc/self/fd to see that files get closed, which needs a Linux
 * /proc. points() flattens coordinates into comparable text, and ages() reads a converted file
 * back.
 */
package gui.crossplot;

import static org.junit.Assert.*;

import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.loader.Loader1;
import gui.TSCreator;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testSuit.TSCtest;

/** The crossplot window over an age datapack (Ma) and a depth datapack (m) that share three events. */
public class CrossplotFrameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	TSCreator tsc;
	CrossplotFrame frame;

	/**
	 * Writes a datapack whose site column holds one Events column, with rows appended after its
	 * header; a name such as "txt/depth" writes into a subfolder that must already exist.
	 */
	File pack(String name, String unit, String rows) throws Exception {
		File f = tmp.newFile(name + ".txt");
		FileWriter w = new FileWriter(f);
		w.write("format version:\t1.3\r\nage units:\t" + unit + "\r\n\r\n" + name + " site\t:\tEvents\r\n\r\n"
				+ "Events\tevent\t55\t220/220/220\t\ton\t\r\n" + rows);
		w.close();
		return f;
	}

	@Before
	public void setUp() throws Exception {
		TSCreator.db = null;
		TSCreator.settings = null;
		tsc = new TSCtest().tscObj;
		tsc.loadDatapack(pack("age", "Ma", "FAD\r\n\tAlpha\t10\t\r\n\tBeta\t30\t\r\nLAD\r\n\tGamma\t50\t\r\n"), false);
		// depthFile is static, so tearDown sets it back to null.
		TSCreator.depthFile = pack("depth", "m",
				"FAD\r\n\tAlpha\t100\t\r\n\tBeta\t300\t\r\nLAD\r\n\tGamma\t420\t\r\n\tDelta\t450\t\r\n");
		frame = new CrossplotFrame(tsc);
	}

	@After
	public void tearDown() {
		frame.dispose();
		tsc.tscFrame.dispose();
		TSCreator.depthFile = null;
	}

	/**
	 * Each point becomes age/depth/type/columnType/comment, and the points are separated by
	 * spaces.
	 */
	static String points(ArrayList<Coordinate2D> list) {
		String s = "";
		for (Coordinate2D c : list)
			s += c.age + "/" + c.depth + "/" + c.type + "/" + c.columnType + "/" + c.comment + " ";
		return s.trim();
	}

	@Test
	public void autoPlotMarksTheSharedEvents() {
		assertNotNull(frame.depthRoot);
		frame.autoPlot(null, null);
		// Delta exists only in the depth pack, so three markers appear; the FAD events get type 2
		// and the LAD event Gamma type 3.
		assertEquals("10.0/100.0/2/0/Alpha 30.0/300.0/2/0/Beta 50.0/420.0/3/0/Gamma", points(frame.crossplot.age_depth_markers));
		// The marker for Beta is drawn as an SVG element whose id is built from its x and y.
		assertNotNull(frame.crossplot.svgDoc.getElementById("dot(" + frame.crossplot.convertAgeToX(30) + ","
				+ frame.crossplot.convertDepthToY(300) + ")"));
	}

	@Test
	public void pointsFileSavesAndLoadsBack() throws Exception {
		frame.autoPlot(null, null);
		frame.crossplot.addModel(20, 150, "m1", "", 0, 0);
		frame.crossplot.addModel(40, 400, "m2", "", 0, 0);
		frame.crossplot.addMarker(40, 350, "zone", "", 1, 1);
		frame.crossplot.addModel(30, 300, "zone model", "", 1, 1);
		frame.crossplot.update();
		frame.crossplot.updateAgeDepthPoints();
		// The three models are m1, m2 and zone model; the zone entry added by addMarker joins the
		// three auto-plotted markers.
		assertEquals(3, frame.crossplot.age_depth_models.size());
		String markers = points(frame.crossplot.age_depth_markers), models = points(frame.crossplot.age_depth_models);
		File f = tmp.newFile("points.txt");
		frame.savePoints(f);
		// clearPoints empties the markers, so loadPoints alone must bring back both lists.
		frame.clearPoints();
		assertEquals(0, frame.crossplot.age_depth_markers.size());
		frame.loadPoints(f);
		assertEquals(markers, points(frame.crossplot.age_depth_markers));
		assertEquals(models, points(frame.crossplot.age_depth_models));
	}

	/** The first format's headers have no COLUMNTYPE field: the column type stays 0. Loading replaces drawn points
	 * and closes the file. */
	@Test
	public void pointsFileWithoutColumnTypeLoads() throws Exception {
		frame.autoPlot(null, null);
		File f = tmp.newFile("old.txt");
		FileWriter w = new FileWriter(f);
		// In this format TYPE CIRCLE loads as type 0 and RECT as 1, and the quoted notes lose
		// their quotes.
		w.write("COMMENT\told format\n\nCDTINFO\tAGE\tDEPTH\tNOTE\tCOLOR\tTYPE\nMARKER\t20.0\t200.0\t\"old marker\"\t\tCIRCLE\n\n"
				+ "CDTINFO\tAGE\tDEPTH\tNOTE\tCOLOR\tTYPE\nMODEL\t10.0\t100.0\t\"o-top\"\t\tCIRCLE\nMODEL\t50.0\t420.0\t\"o-base\"\t\tRECT\n");
		w.close();
		// The file is loaded once before counting, so a second load must leave the number of open
		// descriptors unchanged.
		frame.crossplot.loadFromFile(f.getAbsolutePath());
		int open = new File("/proc/self/fd").list().length;
		frame.crossplot.loadFromFile(f.getAbsolutePath());
		assertEquals(open, new File("/proc/self/fd").list().length);
		assertEquals("20.0/200.0/0/0/old marker", points(frame.crossplot.age_depth_markers));
		assertEquals("10.0/100.0/0/0/o-top 50.0/420.0/1/0/o-base", points(frame.crossplot.age_depth_models));
	}

	@Test
	public void modelConvertsTheDepthDatapackToAges() throws Exception {
		// The models (10 Ma, 100 m) and (45, 450) give the line age = 10 + (depth − 100)/10, so
		// Alpha 100 → 10, Beta 300 → 30, Gamma 420 → 42 and Delta 450 → 45.
		frame.crossplot.addModel(10, 100, "top", "", 0, 0);
		frame.crossplot.addModel(45, 450, "base", "", 0, 0);
		frame.autoConvert();
		// The conversion also adds a depth accumulation rate column in Ma to the loaded database.
		assertNotNull(TSCreator.db.getColumnByName(new datastore.Unit("Ma"), "depth accumulation rate"));
		assertEquals("Alpha=10.0 Beta=30.0 Gamma=42.0 Delta=45.0", ages(frame.converter.convFile));
		Calendar c = Calendar.getInstance();
		// Calendar counts months from 0, hence the +1 when building the expected name part.
		assertTrue(frame.converter.convFile.getName().contains(
				"_converted_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DATE) + "_"));
	}

	/** Equal first and last two depths add one extra row at each end only. */
	@Test
	public void equalEndDepthsAddOneRowAtEachEnd() throws Exception {
		// Alpha at 100 m takes 10, the age of the first point at that depth, and Delta at 450 m
		// takes 40. Between them the line from (20, 100) to (40, 450) gives Beta 20 + 200/350 × 20
		// ≈ 31.429 and Gamma 20 + 320/350 × 20 ≈ 38.286.
		frame.crossplot.addModel(10, 100, "a", "", 0, 0);
		frame.crossplot.addModel(20, 100, "b", "", 0, 0);
		frame.crossplot.addModel(40, 450, "c", "", 0, 0);
		frame.crossplot.addModel(45, 450, "d", "", 0, 0);
		frame.autoConvert();
		assertEquals("Alpha=10.0 Beta=31.429 Gamma=38.286 Delta=40.0", ages(frame.converter.convFile));
	}

	/** A cleared chooser selection leaves the name; a conversion closes its files, also when it fails, and writes
	 * beside its source in a folder named txt. */
	@Test
	public void converterTakesClearedSelectionAndClosesFiles() throws Exception {
		CrossplotConverter c = new CrossplotConverter(frame.crossplot);
		c.setCrossplotFrame(frame);
		// The chooser is a private field and is reached through reflection.
		java.lang.reflect.Field f = CrossplotConverter.class.getDeclaredField("srcChooser");
		f.setAccessible(true);
		javax.swing.JFileChooser chooser = (javax.swing.JFileChooser) f.get(c);
		// Selecting a file and then null leaves the chooser with a cleared selection.
		chooser.setSelectedFile(TSCreator.depthFile);
		chooser.setSelectedFile(null);
		frame.crossplot.addModel(10, 100, "top", "", 0, 0);
		// With one model point the conversion throws IndexOutOfBoundsException; the first pass
		// only warms up, and the descriptor count is compared on the second.
		for (int i = 0; i < 2; i++) {
			int open = new File("/proc/self/fd").list().length;
			try {
				c.autoConvert();
				fail();
			} catch (IndexOutOfBoundsException e) {
			}
			if (i == 1)
				assertEquals(open, new File("/proc/self/fd").list().length);
		}
		frame.crossplot.addModel(45, 450, "base", "", 0, 0);
		File dir = tmp.newFolder("txt");
		// The depth pack is rewritten inside folder txt with no event rows; with two model points
		// the conversion succeeds and must write into that folder.
		TSCreator.depthFile = pack("txt/depth", "m", "");
		int open = new File("/proc/self/fd").list().length;
		c.autoConvert();
		assertEquals(open, new File("/proc/self/fd").list().length);
		assertEquals(dir, c.convFile.getParentFile());
		c.dispose();
	}

	/**
	 * Loads the file into a new datastore and lists each event's baseAge rounded to three places,
	 * for example 31.42857 → 31429 / 1000.0 = 31.429.
	 */
	static String ages(File f) throws Exception {
		Datastore ds = new Datastore();
		Loader1.loadFile(f, ds, null);
		DataColumn events = ds.getColumnByName(new datastore.Unit("Ma"), "Events");
		String ages = "";
		for (Iterator i = events.getData(); i.hasNext();) {
			Datapoint p = (Datapoint) i.next();
			ages += p.label + "=" + Math.round(p.baseAge * 1000) / 1000.0 + " ";
		}
		return ages.trim();
	}

	@Test
	public void modelPointsMayNotCross() throws Exception {
		// The second point is older (30 > 20) but shallower (150 < 200) than the first, so it is
		// refused and the list keeps only the first point.
		frame.crossplot.addModel(20, 200, "", "", 0, 0);
		try {
			frame.crossplot.addModel(30, 150, "", "", 0, 0);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("only depth in the range"));
			assertEquals(1, frame.crossplot.age_depth_models.size());
		}
	}
}
