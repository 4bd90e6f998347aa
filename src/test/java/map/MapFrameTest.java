package map;

import static org.junit.Assert.*;

import gui.TSCreator;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;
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

	@Test
	public void clickOnStationTogglesItsColumn() throws Exception {
		ImageIO.write(new BufferedImage(360, 180, BufferedImage.TYPE_INT_RGB), "png", tmp.newFile("world.png"));
		ImageIO.write(new BufferedImage(90, 45, BufferedImage.TYPE_INT_RGB), "png", tmp.newFile("detail.png"));
		File f = tmp.newFile("maps.txt");
		FileWriter w = new FileWriter(f);
		String block = "\tblock\t90\t\t\ton\t\r\n\tTOP\t0.0\t\r\n\tZone A\t5.0\tsolid\t\r\n\r\n";
		String rect = "\t\r\n\tUPPER LEFT LON\tUPPER LEFT LAT\tLOWER RIGHT LON\tLOWER RIGHT LAT\r\n";
		w.write("format version:\t1.3\r\nage units:\tMa\r\n\r\nStation A" + block + "Station B" + block
				+ "World\tmap\tworld.png\t\r\nCOORDINATES\tRECTANGULAR" + rect + "\t-180\t90\t180\t-90\r\n"
				+ "CIRCLE\tStation A\t45\t-90\tfirst\r\nCIRCLE\tStation B\t-45\t90\t\r\n\r\n"
				+ "Detail\tmap\tdetail.png\tWorld\r\nCOORDINATES\tRECTANGULAR" + rect + "\t0\t45\t90\t0\r\n"
				+ "PARENT COORDINATES\tRECTANGULAR" + rect + "\t0\t45\t90\t0\r\n");
		w.close();
		TSCreator.db = null;
		TSCreator.settings1 = null;
		tsc = new TSCtest().tscObj;
		tsc.loadDatapack(f, false);
		assertTrue(tsc.mapAction.isEnabled());
		assertNotNull(TSCreator.db.getMap("detail"));

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tsc.mapAction.actionPerformed(null);
			}
		});
		for (Frame fr : Frame.getFrames())
			if (fr instanceof MapFrame && fr.isVisible())
				frame = (MapFrame) fr;
		assertNotNull(frame);
		final MapPanel panel = frame.mapPanel;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.validate();
				panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			}
		});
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
		assertEquals(new Point(panel.getWidth() / 4, panel.getHeight() / 4), expected);
		assertEquals(expected, station.getCenter());

		boolean before = TSCreator.db.getColumnByName("Station A").isSelected();
		final MouseEvent click = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK,
				expected.x - (panel.center.x - panel.getWidth() / 2), expected.y - (panel.center.y - panel.getHeight() / 2), 1, false);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.mouseClicked(click);
			}
		});
		assertEquals(!before, TSCreator.db.getColumnByName("Station A").isSelected());
		assertEquals(!before, station.isSelected());
	}
}
