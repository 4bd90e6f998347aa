/*
 * Checks that a pattern added through the pattern viewer from an SVG file shows up in the viewer's
 * document, and that a chart generated afterwards from a datapack naming that pattern refers to
 * it. Both files are written to temporary files first. The viewer's document is read under its
 * lock before the datapack is loaded and the chart is generated.
 */
package gui;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import testSuit.TSCtest;

public class PatternViewerTest {

	/** Tools -> Pattern Viewer -> Add Patterns; the added pattern stays when the datapack is replaced. */
	@Test
	public void addedPatternsAreListedAndStay() throws Exception {
		// Both static fields are cleared so that the main window built next starts without a
		// database or settings left by another test.
		TSCreator.db = null;
		TSCreator.settings = null;
		TSCreator tsc = new TSCtest().tscObj;
		File f = File.createTempFile("patterns", ".svg");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("<svg xmlns=\"http://www.w3.org/2000/svg\"><defs><pattern id=\"Red_Dots\" width=\"4\" height=\"4\""
				+ " patternUnits=\"userSpaceOnUse\"><circle cx=\"2\" cy=\"2\" r=\"1\" fill=\"red\"/></pattern></defs></svg>");
		w.close();
		File pack = File.createTempFile("dots", ".txt");
		pack.deleteOnExit();
		w = new FileWriter(pack);
		w.write("format version:\t1.3\r\nage units:\tMa\r\n\r\nRocks\tfacies\t60\t\t\ton\t\r\n\tTOP\t\t0.0\r\n\tRed Dots\tDotted bed\t10.0\r\n");
		w.close();

		PatternViewer pv = new PatternViewer(TSCreator.db.patMan);
		try {
			assertEquals(1, pv.addPatterns(f));
			// The viewer's document is read while holding docLock, so the check does not read it
			// while it is being changed.
			synchronized (pv.docLock) {
				assertTrue(ImageGeneratorTest.text(pv.doc, "Red Dots") != null);
			}
			tsc.loadDatapack(pack, false);
			tsc.generate();
			// The datapack row names the pattern "Red Dots" with a space, while the chart refers
			// to it by the SVG id Red_Dots.
			assertTrue(ImageGeneratorTest.serialize(tsc.getChart()).contains("url(#Red_Dots)"));
		} finally {
			pv.dispose();
			tsc.tscFrame.dispose();
		}
	}
}
