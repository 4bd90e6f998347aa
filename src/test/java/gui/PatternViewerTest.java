package gui;

import static org.junit.Assert.*;

import datastore.PatternManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;

public class PatternViewerTest {

	@Test
	public void addedPatternsAreListed() throws Exception {
		PatternManager pm = new PatternManager();
		assertTrue(Arrays.asList(pm.getPatternNames()).contains("Sandstone"));
		assertEquals("url(#Clayey_sandstone)", pm.getPatternFill("Clayey sandstone"));
		assertEquals("none", pm.getPatternFill("Nothing like it"));

		File f = File.createTempFile("patterns", ".svg");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("<svg xmlns=\"http://www.w3.org/2000/svg\"><defs><pattern id=\"Red_Dots\" width=\"4\" height=\"4\""
				+ " patternUnits=\"userSpaceOnUse\"><circle cx=\"2\" cy=\"2\" r=\"1\" fill=\"red\"/></pattern></defs></svg>");
		w.close();

		PatternViewer pv = new PatternViewer(pm);
		try {
			assertEquals(1, pv.addPatterns(f));
			assertTrue(Arrays.asList(pm.getPatternNames()).contains("Red Dots"));
			assertEquals("url(#Red_Dots)", pm.getPatternFill("Red Dots"));
			synchronized (pv.docLock) {
				assertTrue(ImageGeneratorTest.text(pv.doc, "Red Dots") != null);
			}
		} finally {
			pv.dispose();
		}
	}
}
