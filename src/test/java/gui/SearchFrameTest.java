/*
 * Tests the search window against a datapack with two event columns and a sequence column. Before
 * each test the datapack is written to a temporary folder and loaded into a fresh main window.
 * Each test calls search with a term, then inspects the result rows: rows() picks them out of the
 * results panel, and text() reads one label of a row. tearDown disposes both windows.
 */
package gui;

import static org.junit.Assert.*;

import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Unit;
import datastore.searchresults.EventResults;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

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
		TSCreator.settings = null;
		tsc = new TSCtest().tscObj;
		File f = tmp.newFile("fossils.txt");
		FileWriter w = new FileWriter(f);
		w.write("format version:\t1.3\r\nage units:\tMa\r\n\r\nSite\t:\tFossils\tSequences\r\n\r\nFossils\tevent\t55\t220/220/220\t\ton\t\r\n"
				+ "FAD\r\n\tGloborotalia menardii\t12.5\t\r\n\tOrbulina universa\t15.1\t\r\nLAD\r\n\tGloborotalia tumida\t5.6\t\r\n"
				+ "\r\nSequences\tsequence\t60\t\t\ton\t\r\n\tSB 1\tSB\t10\tMajor\t\r\n\tMFS 1\tMFS\t11\tMinor\t\r\n"
				+ "\r\nLoose events\tevent\t55\t\t\ton\t\r\nEVENT\r\n\tOolite marker\t20\t\r\n");
		w.close();
		tsc.loadDatapack(f, false);
		frame = new SearchFrame(TSCreator.settings);
	}

	/** The rows of results the window shows, each with its check box, age, qualifier, type, ... */
	java.util.List<JPanel> rows() {
		java.util.List<JPanel> rows = new java.util.ArrayList<JPanel>();
		for (java.awt.Component c : frame.resultsPanel.getComponents())
			if (c instanceof JPanel && ((JPanel) c).getLayout() instanceof java.awt.GridLayout)
				rows.add((JPanel) c);
		return rows;
	}

	/**
	 * Casts the component at index i to JLabel, so i must not point at the row's check box at
	 * index 0, or a ClassCastException follows.
	 */
	static String text(JPanel row, int i) {
		return ((JLabel) row.getComponent(i)).getText();
	}

	@After
	public void tearDown() {
		frame.dispose();
		tsc.tscFrame.dispose();
	}

	@Test
	public void checkingAnEventResultChartsItsColumnAndAge() {
		DataColumn col = TSCreator.db.getColumnByName(new Unit("Ma"), "Fossils");
		// Unticks the column through its check box, so the test starts with Fossils unselected
		// whatever the datapack's "on" flag made it.
		if (col.checkboxPanel.checkbox.isSelected())
			col.checkboxPanel.checkbox.doClick();
		assertFalse(col.isSelected());
		assertTrue(frame.search("universa", false));
		assertEquals(1, rows().size());
		// Orbulina universa sits under FAD in the Fossils column, so label 2 holds that qualifier
		// and label 3 the type EVENT.
		assertEquals("FAD", text(rows().get(0), 2));
		assertEquals("EVENT", text(rows().get(0), 3));
		((JCheckBox) rows().get(0).getComponent(0)).doClick();
		assertTrue(col.isSelected());
		assertTrue(TSCreator.settings.topAge < 15.1 && TSCreator.settings.baseAge > 15.1);
	}

	@Test
	public void aWordThatIsNowhereFindsNothing() {
		assertFalse(frame.search("zzyzx", false));
		assertEquals(0, rows().size());
		// With no results, the first component of the panel is a label whose text repeats the
		// term.
		assertTrue(((JLabel) frame.resultsPanel.getComponent(0)).getText().contains("zzyzx"));
	}

	/** A point without a label (e.g. a new editor row) and regex characters in a plain term. */
	@Test
	public void unlabelledPointsAndBracketsDoNotStopAPlainSearch() {
		DataColumn col = TSCreator.db.getColumnByName(new Unit("Ma"), "Fossils");
		((Datapoint) col.getData().next()).label = null;
		assertTrue(frame.search("universa", false));
		// Taken as a regex, "(a" would be invalid; here it simply matches no label.
		assertFalse(frame.search("(a", false));
	}

	@Test
	public void searchingASequenceLeavesTheDataAsItWas() {
		assertTrue(frame.search("sb", false));
		// The lowercase term "sb" gives two rows, so the match ignores case.
		assertEquals(2, rows().size());
		// A second search after the sequence search must still succeed on the same sequence data.
		assertTrue(frame.search("mfs", false));
	}

	/** A column that stands in no group has its data searched too; titles without synonyms have no brackets. */
	@Test
	public void dataOfUngroupedColumnsIsSearched() {
		assertTrue(frame.search("oolite", false));
		assertEquals(1, rows().size());
		// Label 1 of a row holds the age as a double, so 20 shows as "20.0".
		assertEquals("20.0", text(rows().get(0), 1));
		assertTrue(frame.search("loose", false));
		// The first component of resultsPanel is a panel whose first component is the column title
		// label; with no synonyms it shows the bare name.
		JLabel title = (JLabel) ((JPanel) frame.resultsPanel.getComponent(0)).getComponent(0);
		assertEquals("Loose events", title.getText());
	}

	@Test
	public void wildcardFindsTheLabelsItMatches() {
		assertTrue(frame.search("globo*", false));
		String found = "";
		for (EventResults r : frame.searchData.eventResults)
			found += r.foundString + ";";
		// Only the two Globorotalia names match globo*, in the order eventResults holds them:
		// tumida, then menardii.
		assertEquals("Globorotalia tumida;Globorotalia menardii;", found);
		// other regex characters stand for themselves
		assertFalse(frame.search("(globo*", false));
	}
}
