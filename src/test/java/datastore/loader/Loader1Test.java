/*
 * Tests Loader1 and its helpers. Most tests load the all-types.txt resource beside this class and
 * check the columns, groups and maps it builds. Other checks: writing the data and reloading it
 * gives identical text, and password protection works through the EncryptionOptions dialog and
 * DatafileCrypto. Also covered: parse errors name their line, rich text filters tags, and freehand
 * images are placed by their types. The colourings are read once before any test so named schemes
 * exist when columns load, and files written by a test go into a TemporaryFolder.
 */
package datastore.loader;

import static org.junit.Assert.*;

import datastore.BlockSeriesMetaColumn;
import datastore.Coloring;
import datastore.DataColumn;
import datastore.DatafileCrypto;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.FreehandColumn;
import datastore.MetaColumn;
import datastore.PointColumn;
import datastore.RangeColumn;
import datastore.TransectColumn;
import datastore.ZoneColumn;
import gui.EncryptionOptions;
import gui.RichText;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import path.ResPath;
import util.FileUtils;
import map.MapInformation;
import map.MapLocation;
import map.MapRectangularCoordinates;
import map.MapTransect;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Loader1Test {
	/**
	 * A fresh folder is made for each test and removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void readColoringAsTheStartDoes() throws Exception {
		Coloring.readColoring(FileUtils.getInputStream(ResPath.getPath("settings_xml.coloring")));
	}

	/**
	 * Goes through a URI so the resource URL becomes a usable file path.
	 */
	static File pack() throws Exception {
		return new File(Loader1Test.class.getResource("all-types.txt").toURI());
	}

	/**
	 * The password is passed to the loader as given; null loads an unprotected file.
	 */
	static Datastore load(File f, String password) throws Exception {
		Datastore ds = new Datastore();
		Loader1.loadFile(f, ds, password);
		return ds;
	}

	/**
	 * Writes the header, then each column under the Ma root, each preceded by CRLF. Equal output
	 * from two loads is the round-trip check.
	 */
	static String write(Datastore ds) throws Exception {
		StringWriter w = new StringWriter();
		ds.writeHeader(w);
		Iterator iter = ds.getRootForUnit("Ma").getSubColumns();
		while (iter.hasNext()) {
			w.write("\r\n");
			((DataColumn) iter.next()).write(w);
		}
		return w.toString();
	}

	/**
	 * Counts by walking the iterator, since getData hands back only an Iterator.
	 */
	static int count(DataColumn c) {
		int n = 0;
		for (Iterator i = c.getData(); i.hasNext(); i.next())
			n++;
		return n;
	}

	@Test
	public void loadsEveryColumnTypeIntoTheGroupsOfItsUnit() throws Exception {
		Datastore ds = load(pack(), null);
		MetaColumn chart = (MetaColumn) ds.getColumnByName(new datastore.Unit("Ma"), "Chart");
		assertEquals(9, chart.getChildCount());

		ZoneColumn periods = (ZoneColumn) chart.getColumnByName("Periods");
		assertEquals(5, count(periods));
		Datapoint top = (Datapoint) periods.getData().next();
		assertTrue(top.breaker);
		assertEquals("TOP", top.label);
		// The block column's colour is a scheme, and its toString gives the scheme's name.
		assertEquals("USGS", periods.color.toString());

		PointColumn points = (PointColumn) chart.getColumnByName("Sample Points");
		assertEquals(3, count(points));
		assertEquals(12.0, points.maxWindow, 0);
		PointColumn overlay = (PointColumn) points.overlays.iterator().next();
		// The overlay keeps a link back to the column it is drawn over.
		assertSame(points, overlay.overlayParent);
		assertEquals(2, overlay.pointType);

		// The pack deselects Events, yet its data still loads.
		assertFalse(ds.getColumnByName("Events").isSelected());
		assertEquals(3, count(ds.getColumnByName("Events")));
		RangeColumn.RCDatapoint range = (RangeColumn.RCDatapoint) ds.getColumnByName("Taxa").getData().next();
		assertEquals("TOP", range.type);
		assertEquals(new Double(0.75), ((Datapoint) ds.getColumnByName("Sequences").getData().next()).value);

		BlockSeriesMetaColumn chron = (BlockSeriesMetaColumn) ds.getColumnByName("Polarity");
		assertEquals(4, count(chron.getColumnByName("Chron")));
		assertEquals(3, count(((BlockSeriesMetaColumn) ds.getColumnByName("Rocks")).getColumnByName("Facies")));

		FreehandColumn sketch = (FreehandColumn) ds.getColumnByName("Sketch");
		assertEquals(3, ((FreehandColumn.Polygon) sketch.primitives.get(0)).getNumPoints());

		TransectColumn section = (TransectColumn) ds.getColumnByName("Section A");
		assertEquals(4, section.points.size());
		assertEquals(1, section.polygons.size());
		assertEquals(1, section.textLabels.size());
		assertEquals(6.0, section.maxAge, 0);

		MapInformation a = ds.getMap("map a");
		// The image name in the pack is resolved against the pack's folder into an absolute path.
		assertEquals(new File(pack().getParentFile(), "mapA.png").getAbsolutePath(), a.imageName);
		assertEquals(3, a.locations.size());
		assertTrue(a.locations.get(2) instanceof MapTransect);
		MapLocation station = a.locations.get(0);
		assertEquals("Section A", station.locationName);
		// The first station projects to the centre of a 400 by 300 frame.
		Point px = (Point) a.coordinates.convertCoordinates(new Object[] {station.longitude, station.latitude, 400, 300});
		assertEquals(new Point(200, 150), px);
		MapInformation b = ds.getMap("Map B");
		assertEquals("Map A", b.parentName);
		assertTrue(b.parentCoordinates instanceof MapRectangularCoordinates);
	}

	@Test
	public void writtenDatapackLoadsBackTheSame() throws Exception {
		// Writes, saves as UTF-8, reloads and writes again; equal strings mean the round trip
		// neither lost nor reordered anything.
		String first = write(load(pack(), null));
		File f = tmp.newFile("written.txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write(first.getBytes("UTF-8"));
		out.close();
		Datastore again = load(f, null);
		assertEquals(first, write(again));
		assertEquals(9, ((MetaColumn) again.getColumnByName("Chart")).getChildCount());
	}

	@Test
	public void protectedDatapackLoadsOnlyWithItsPassword() throws Exception {
		final EncryptionOptions[] dialog = new EncryptionOptions[1];
		// The dialog's constructor returns only after the dialog closes, so it runs on a helper
		// thread while this thread drives the dialog.
		Thread t = new Thread() {
			public void run() {
				dialog[0] = new EncryptionOptions();
			}
		};
		t.start();
		Window w = null;
		// Polls every 50 ms, up to 200 times (10 seconds), for the dialog to appear.
		for (int i = 0; i < 200 && w == null; i++) {
			Thread.sleep(50);
			for (Window o : Window.getWindows())
				if (o instanceof EncryptionOptions && o.isShowing())
					w = o;
		}
		final Window shown = w;
		// Components are changed on the event dispatch thread. The password is filled and every
		// checkbox clicked first; OK is pressed in a second pass so it sees those settings.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Component c : all(shown, new java.util.ArrayList<Component>()))
					if (c instanceof JPasswordField)
						((JPasswordField) c).setText("secret");
					else if (c instanceof javax.swing.JCheckBox)
						((javax.swing.JCheckBox) c).doClick();
				for (Component c : all(shown, new java.util.ArrayList<Component>()))
					if (c instanceof JButton && "OK".equals(((JButton) c).getText()))
						((JButton) c).doClick();
			}
		});
		// Waits up to 10 seconds for the constructor to return after OK.
		t.join(10000);
		dialog[0].dispose();
		// After the checkbox clicks, the dialog's header info must be version specific.
		assertTrue(dialog[0].isOK() && dialog[0].getHeaderInfo().versionSpecific);

		File prot = tmp.newFile("protected.txt");
		// protectFile returns null when it has written an encrypted copy of the pack to prot.
		assertNull(dialog[0].protectFile(pack(), prot));
		assertFalse(DatafileCrypto.isDecryptedFile(new FileInputStream(prot)));
		assertEquals(9, ((MetaColumn) load(prot, "secret").getColumnByName("Chart")).getChildCount());
		try {
			// A wrong password must fail with a ParseException whose message mentions the
			// password.
			load(prot, "wrong");
			fail("loaded with a wrong password");
		} catch (ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("password"));
		}
	}

	/**
	 * Collects every descendant component depth first, appending to the given list and returning
	 * it.
	 */
	static java.util.List<Component> all(Container c, java.util.List<Component> list) {
		for (Component child : c.getComponents()) {
			list.add(child);
			if (child instanceof Container)
				all((Container) child, list);
		}
		return list;
	}

	@Test
	public void versionSpecificProtectionHashesTheProgram() throws Exception {
		DatafileCrypto.HeaderInfo h = new DatafileCrypto.HeaderInfo();
		h.versionSpecific = true;
		File prot = tmp.newFile("vs.txt");
		FileOutputStream out = new FileOutputStream(prot);
		// Encrypts through DatafileCrypto directly, without the dialog; null again means success.
		assertNull(DatafileCrypto.encrypt(out, new FileInputStream(pack()), "pw", h));
		out.close();
		assertEquals(9, ((MetaColumn) load(prot, "pw").getColumnByName("Chart")).getChildCount());
	}

	@Test
	public void hashHexKeepsLeadingZeroAndFFBytes() {
		// All 32 bytes are zero except hash[1] = 5, so the hex round trip must keep a leading zero
		// byte.
		byte[] hash = new byte[32];
		hash[1] = 5;
		assertArrayEquals(hash, DatafileCrypto.hexStringToByte(DatafileCrypto.byteToHexString(hash)));
		// 0xFF bytes are negative as Java bytes and must still convert back unchanged.
		hash[0] = (byte) 0xFF;
		hash[1] = (byte) 0xFF;
		assertArrayEquals(hash, DatafileCrypto.hexStringToByte(DatafileCrypto.byteToHexString(hash)));
	}

	@Test
	public void parseErrorNamesItsLine() throws Exception {
		String pack = "format version:\t1.3\r\nage units:\tMa\r\n\r\nP\tblock\t90\r\n\tA\t1\r\n\tB\tten\r\n";
		try {
			new Loader1(new ByteArrayInputStream(pack.getBytes("UTF-8")), "UTF-8").loadData(null, null);
			fail("bad age accepted");
		} catch (ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Line 6:"));
		}
	}

	@Test
	public void richTextKeepsOnlyKnownTags() {
		// The link's a tags are dropped and br becomes a newline. The b tags are kept, and the
		// stray closing a tag stays as text.
		RichText rt = new RichText("x <a href=\"u\">link</a><br>y <b>z</b></a>", new DataColumn.FileInfo());
		assertEquals("x link\ny <b>z</b></a>", rt.getVis(0));
	}

	@Test
	public void freehandImagesArePlacedAsTheirTypesSay() throws Exception {
		// An image from the resources folder, given to the loader as a file URI.
		String img = new File("resources/Patterns/Chalk.PNG").toURI().toString();
		File f = tmp.newFile("images.txt");
		FileOutputStream out = new FileOutputStream(f);
		// The first image fits both its age span and its width. The second is anchored by its
		// start age and sits at the end in x.
		out.write(("format version:\t1.3\r\nage units:\tMa\r\n\r\nSketch\tfreehand\t80\t255/255/255\t\ton\t\r\nimage\t" + img
				+ "\r\n\tageType\tfit\t2\t8\r\n\txtype\tfit\r\nimage\t" + img + "\r\n\tageType\tstart\t2\t8\r\n\txtype\tend\r\n").getBytes("UTF-8"));
		out.close();
		Datastore ds = load(f, null);
		gui.Settings s = new gui.Settings(ds);
		s.setTimes(ds.currentSubRoot.unit, 0, 10, 20 / gui.Settings.PX_PER_CM);
		org.w3c.dom.NodeList nl = new gui.ImageGenerator(ds.currentSubRoot, s, ds.patMan).drawImage().getElementsByTagNameNS("*", "image");
		assertEquals("none", ((org.w3c.dom.Element) nl.item(0)).getAttribute("preserveAspectRatio"));
		// A fitted image is stretched (none); a start age with an end in x pins it right and top
		// (xMaxYMin).
		assertEquals("xMaxYMin", ((org.w3c.dom.Element) nl.item(1)).getAttribute("preserveAspectRatio"));
	}
}
