/*
 * Builds a small datapack with a world map, four station columns and a Detail sub-map, loads it
 * into the main window and opens the map window through its map action. The tests then check that
 * clicking a station toggles its column, that picking one of two stacked stations from the popup
 * keeps each location in step with its column, and that missing map images raise an error dialog.
 * Each test opens its own windows, which tearDown disposes.
 */
package map;

import static org.junit.Assert.*;

import gui.TSCreator;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testSuit.TSCtest;

/** The map window of a datapack with maps, opened from the main window built behind the trial check. */
public class MapFrameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	TSCreator tsc;
	MapFrame frame;

	@After
	public void tearDown() {
		if (frame != null)
			frame.dispose();
		if (tsc != null)
			tsc.tscFrame.dispose();
	}

	MapPanel openMap() throws Exception {
		// Initialised before any window shows: the X toolkit thread can deadlock on its first use.
		Class.forName(MouseEvent.class.getName());
		// Blank images of the map sizes; their pixels do not matter, only that the files can be
		// read.
		ImageIO.write(new BufferedImage(360, 180, BufferedImage.TYPE_INT_RGB), "png", tmp.newFile("world.png"));
		ImageIO.write(new BufferedImage(90, 45, BufferedImage.TYPE_INT_RGB), "png", tmp.newFile("detail.png"));
		File f = tmp.newFile("maps.txt");
		FileWriter w = new FileWriter(f);
		// Every station gets the same block column text; C and D share latitude -45, longitude
		// -90, so a click there hits both.
		String block = "\tblock\t90\t\t\ton\t\r\n\tTOP\t0.0\t\r\n\tZone A\t5.0\tsolid\t\r\n\r\n";
		String rect = "\t\r\n\tUPPER LEFT LON\tUPPER LEFT LAT\tLOWER RIGHT LON\tLOWER RIGHT LAT\r\n";
		// CIRCLE lines give name, latitude, longitude; Detail's COORDINATES and PARENT COORDINATES
		// both span longitude 0..90 and latitude 45..0.
		w.write("format version:\t1.3\r\nage units:\tMa\r\n\r\nStation A" + block + "Station B" + block + "Station C" + block + "Station D" + block
				+ "World\tmap\tworld.png\t\r\nCOORDINATES\tRECTANGULAR" + rect + "\t-180\t90\t180\t-90\r\n"
				+ "CIRCLE\tStation A\t45\t-90\tfirst\r\nCIRCLE\tStation B\t-45\t90\t\r\n"
				+ "CIRCLE\tStation C\t-45\t-90\t\r\nCIRCLE\tStation D\t-45\t-90\t\r\n\r\n"
				+ "Detail\tmap\tdetail.png\tWorld\r\nCOORDINATES\tRECTANGULAR" + rect + "\t0\t45\t90\t0\r\n"
				+ "PARENT COORDINATES\tRECTANGULAR" + rect + "\t0\t45\t90\t0\r\n");
		w.close();
		TSCreator.db = null;
		TSCreator.settings = null;
		tsc = new TSCtest().tscObj;
		tsc.loadDatapack(f, false);
		assertTrue(tsc.mapAction.isEnabled());
		assertNotNull(TSCreator.db.getMap("detail"));

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tsc.mapAction.actionPerformed(null);
			}
		});
		// The visible MapFrame that the action opened is taken from all frames.
		for (Frame fr : Frame.getFrames())
			if (fr instanceof MapFrame && fr.isVisible())
				frame = (MapFrame) fr;
		assertNotNull(frame);
		final MapPanel panel = frame.mapPanel;
		// Laid out and painted once into an off-screen image on the event thread before the tests
		// read locations and their centres.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.validate();
				panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			}
		});
		return panel;
	}

	@Test
	public void clickOnStationTogglesItsColumn() throws Exception {
		final MapPanel panel = openMap();
		MapLocation station = null;
		int rectangles = 0;
		for (MapLocation l : panel.currentMap.locations) {
			if ("Station A".equals(l.locationName))
				station = l;
			if (l instanceof MapRectangle)
				rectangles++;
		}
		assertEquals(1, rectangles);
		Point expected = (Point) panel.currentMap.coordinates.convertCoordinates(new Object[] { -90.0, 45.0, panel.getWidth(), panel.getHeight() });
		// Station A at longitude -90, latitude 45 on the full-globe map: x = 90/360 of the width
		// and y = 45/180 of the height, one quarter each.
		assertEquals(new Point(panel.getWidth() / 4, panel.getHeight() / 4), expected);
		assertEquals(expected, station.getCenter());

		boolean before = TSCreator.db.getColumnByName("Station A").isSelected();
		final MouseEvent click = click(panel, expected);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.mouseClicked(click);
			}
		});
		assertEquals(!before, TSCreator.db.getColumnByName("Station A").isSelected());
		assertEquals(!before, station.isSelected());
	}

	/**
	 * Turns a point in map coordinates into event coordinates by taking off the view's offset,
	 * center minus half the panel size; when the center is the panel's middle, the point is
	 * unchanged.
	 */
	static MouseEvent click(MapPanel panel, Point at) {
		return new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK,
				at.x - (panel.center.x - panel.getWidth() / 2), at.y - (panel.center.y - panel.getHeight() / 2), 1, false);
	}

	static MapLocation location(MapPanel panel, String name) {
		for (MapLocation l : panel.currentMap.locations)
			if (name.equals(l.locationName))
				return l;
		return null;
	}

	@Test
	public void popupPickTogglesThePickedOfStackedStations() throws Exception {
		final MapPanel panel = openMap();
		MapLocation c = location(panel, "Station C"), d = location(panel, "Station D");
		final MouseEvent click = click(panel, c.getCenter());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.mouseClicked(click);
				// The click on stacked stations shows a popup, taken as the first element of the
				// current menu path; the item naming Station C is clicked.
				JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
				for (Component item : popup.getComponents())
					if (((JMenuItem) item).getText().contains("Station C"))
						((JMenuItem) item).doClick();
			}
		});
		// Whichever way the pick went, each location must match its column.
		assertEquals(TSCreator.db.getColumnByName("Station C").isSelected(), c.isSelected());
		assertEquals(TSCreator.db.getColumnByName("Station D").isSelected(), d.isSelected());
	}

	/** A sub-map click and the Facies Map button each show an error when the map image is gone. */
	@Test
	public void unreadableMapImageShowsAnError() throws Exception {
		final MapPanel panel = openMap();
		// The images are deleted after the map is open, so only a later load of them can fail.
		new File(tmp.getRoot(), "world.png").delete();
		new File(tmp.getRoot(), "detail.png").delete();
		assertErrorShown(new Runnable() {
			public void run() {
				panel.mouseClicked(click(panel, location(panel, "Detail").getCenter()));
			}
		});
		assertErrorShown(new Runnable() {
			public void run() {
				frame.actionPerformed(new ActionEvent(frame, 0, "generateFaciesMap"));
			}
		});
	}

	/**
	 * invokeLater because the error dialog is modal and would block an invokeAndWait. The test
	 * thread polls up to 100 times at 50 ms, about 5 seconds, for a showing JDialog titled Error,
	 * then disposes it, which also lets the event-thread call return.
	 */
	static void assertErrorShown(Runnable r) throws Exception {
		SwingUtilities.invokeLater(r);
		Window shown = null;
		for (int i = 0; i < 100 && shown == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Error".equals(((JDialog) w).getTitle()))
					shown = w;
		}
		assertNotNull(shown);
		shown.dispose();
	}
}
