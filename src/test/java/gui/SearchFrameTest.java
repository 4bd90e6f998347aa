package gui;

import static org.junit.Assert.*;

import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Unit;
import datastore.searchresults.EventResults;
import datastore.searchresults.Searchpoint;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testSuit.TSCtest;

/** The search window over a small datapack loaded in the main window. */
public class SearchFrameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	TSCreator tsc;
	SearchFrame frame;

	@Before
	public void setUp() throws Exception {
		TSCreator.db = null;
		TSCreator.settings1 = null;
		tsc = new TSCtest().tscObj;
		File f = tmp.newFile("fossils.txt");
		FileWriter w = new FileWriter(f);
		w.write("format version:\t1.3\r\nage units:\tMa\r\n\r\nSite\t:\tFossils\tSequences\r\n\r\nFossils\tevent\t55\t220/220/220\t\ton\t\r\n"
				+ "FAD\r\n\tGloborotalia menardii\t12.5\t\r\n\tOrbulina universa\t15.1\t\r\nLAD\r\n\tGloborotalia tumida\t5.6\t\r\n"
				+ "\r\nSequences\tsequence\t60\t\t\ton\t\r\n\tSB 1\tSB\t10\tMajor\t\r\n\tMFS 1\tMFS\t11\tMinor\t\r\n");
		w.close();
		tsc.loadDatapack(f, false);
		frame = new SearchFrame(TSCreator.settings1);
	}

	@After
	public void tearDown() {
		frame.dispose();
		tsc.tscFrame.dispose();
	}

	@Test
	public void checkingAnEventResultChartsItsColumnAndAge() {
		DataColumn col = TSCreator.db.getColumnByName(new Unit("Ma"), "Fossils");
		if (col.checkboxPanel.checkbox.isSelected())
			col.checkboxPanel.checkbox.doClick();
		assertFalse(col.isSelected());
		assertTrue(frame.search("universa", false));
		assertEquals(1, frame.points.size());
		Searchpoint sp = frame.points.get(0);
		assertEquals("EVENT", sp.columnType);
		assertEquals("FAD", sp.Qualifier);
		sp.getChecktoChart().doClick();
		assertTrue(col.isSelected());
		assertTrue(TSCreator.settings1.topAge < 15.1 && TSCreator.settings1.baseAge > 15.1);
	}

	@Test
	public void aWordThatIsNowhereFindsNothing() {
		assertFalse(frame.search("zzyzx", false));
		assertEquals(0, frame.points.size());
		assertTrue(((JLabel) frame.resultsPanel.getComponent(0)).getText().contains("zzyzx"));
	}

	/** A point without a label (e.g. a new editor row) and regex characters in a plain term. */
	@Test
	public void unlabelledPointsAndBracketsDoNotStopAPlainSearch() {
		DataColumn col = TSCreator.db.getColumnByName(new Unit("Ma"), "Fossils");
		((Datapoint) col.getData().next()).label = null;
		assertTrue(frame.search("universa", false));
		assertFalse(frame.search("(a", false));
	}

	@Test
	public void searchingASequenceLeavesTheDataAsItWas() {
		assertTrue(frame.search("sb", false));
		assertEquals(2, frame.points.size());
		assertTrue(frame.search("mfs", false));
	}

	@Test
	public void wildcardFindsTheLabelsItMatches() {
		assertTrue(frame.search("globo*", false));
		String found = "";
		for (EventResults r : frame.searchData.eventResults)
			found += r.foundString + ";";
		assertEquals("Globorotalia tumida;Globorotalia menardii;", found);
	}
}
