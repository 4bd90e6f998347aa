/*
 * Runs chart generation as from the command line. parseArguments takes -d for the datapack, -o for
 * the output file and repeated -oo options. activationSucceeded then loads, draws, writes and ends
 * by running exitAction. setUp replaces exitAction so that each exit status is recorded in exits
 * instead of stopping the VM, and tearDown clears the static state so that runs don't affect one
 * another.
 */
package gui;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Command-line chart generation, run behind the trial check (activationSucceeded). */
public class CommandLineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A raw Vector of exit statuses; its toString, such as "[0, 0]", is compared directly.
	 */
	final Vector exits = new Vector();
	static final String BUILTIN = "resources/datapacks/builtin_datapack.txt";

	@Before
	public void setUp() {
		TSCreator.exitAction = new Runnable() {
			public void run() {
				exits.add(Integer.valueOf(TSCreator.exitStatus));
			}
		};
	}

	@After
	public void tearDown() {
		TSCreator.exitAction = null;
		TSCreator.autoSaveFile = null;
		TSCreator.autoGenOptions = null;
		TSCreator.db = null;
		TSCreator.settings = null;
	}

	@Test
	public void writesSvgAndPngWithTheGivenTimes() throws Exception {
		File svg = new File(tmp.getRoot(), "chart.svg");
		// "top=Ma:2" gives the unit along with the top age, while "base=30" gives only the number.
		assertTrue(TSCreator.parseArguments(new String[] { "-d", BUILTIN, "-o", svg.getPath(), "-oo", "top=Ma:2", "-oo", "base=30" }));
		TSCreator.activationSucceeded();
		assertEquals("[0]", exits.toString());
		String s = new String(java.nio.file.Files.readAllBytes(svg.toPath()), "UTF-8");
		assertTrue(s.contains("Miocene"));
		// The regex keeps only the height attribute of the svg element, taken from its first
		// group.
		double h = Double.parseDouble(s.replaceAll("(?s).*?<svg[^>]* height=\"([0-9.]+)\".*", "$1"));
		// Top 2 and base 30 make a 28 Ma window, and the drawn height must fall between 28 and 40
		// centimetres' worth of pixels.
		assertTrue(h > 28 * Settings.PX_PER_CM && h < 40 * Settings.PX_PER_CM);
		assertEquals(2.0, TSCreator.settings.topAge, 0);
		assertEquals(30.0, TSCreator.settings.baseAge, 0);

		File png = new File(tmp.getRoot(), "chart.png");
		// width=300 sets the raster width, so the second run writes a PNG 300 px wide and adds a
		// second 0 to exits.
		assertTrue(TSCreator.parseArguments(new String[] { "-d", BUILTIN, "-o", png.getPath(), "-oo", "base=30", "-oo", "width=300" }));
		TSCreator.activationSucceeded();
		assertEquals("[0, 0]", exits.toString());
		assertEquals(300, javax.imageio.ImageIO.read(png).getWidth());
	}

	@Test
	public void anUpUnitIsDrawnWholeByDefault() throws Exception {
		File up = tmp.newFile("up.txt");
		FileWriter w = new FileWriter(up);
		w.write("format version:\t1.3\r\nage units:\tUpmeters\r\n\r\nZones\tblock\t90\t\t\ton\t\r\n\tTOP\t0.0\t\r\n\tZone A\t20.0\tsolid\t\r\n");
		w.close();
		// No -oo options are given, so the extent comes from the datapack alone.
		assertTrue(TSCreator.parseArguments(new String[] { "-d", up.getPath(), "-o", new File(tmp.getRoot(), "up.svg").getPath() }));
		TSCreator.activationSucceeded();
		assertEquals("[0]", exits.toString());
		// With Upmeters, TOP at 0 and Zone A at 20 become ages -20 to 0, so the whole unit is
		// drawn.
		assertEquals(-20, TSCreator.settings.topAge, 0);
		assertEquals(0, TSCreator.settings.baseAge, 0);
	}

	@Test
	public void badDatapackEndsWithAnError() throws Exception {
		File bad = tmp.newFile("bad.txt");
		FileWriter w = new FileWriter(bad);
		// The age field of Zone A is not a number, so loading fails: the exit status is 1 and no
		// output file is written.
		w.write("format version:\t1.3\r\nage units:\tMa\r\n\r\nZones\tblock\t90\t\t\ton\t\r\n\tZone A\tnot-an-age\tsolid\t\r\n");
		w.close();
		File out = new File(tmp.getRoot(), "chart.svg");
		assertTrue(TSCreator.parseArguments(new String[] { "-d", bad.getPath(), "-o", out.getPath() }));
		TSCreator.activationSucceeded();
		assertEquals("[1]", exits.toString());
		assertFalse(out.exists());
	}

	@Test
	public void badCommandLineIsRefused() {
		// The first call lacks -d; the second passes an -oo key that is not recognised.
		assertFalse(TSCreator.parseArguments(new String[] { "-o", "chart.svg" }));
		assertFalse(TSCreator.parseArguments(new String[] { "-d", BUILTIN, "-o", "chart.svg", "-oo", "unknown=1" }));
	}
}
