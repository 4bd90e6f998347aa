/*
 * Checks three things about Settings. It accepts only a unit that has times. Search results that
 * are checked select their columns and set the chart's top and base ages. Settings file names get
 * their extension.
 */
package gui;

import static org.junit.Assert.*;

import datastore.DataColumn;
import datastore.Datastore;
import datastore.Unit;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void useUnitTakesOnlyAUnitWithTimes() {
		Settings s = new Settings();
		s.setTimes(new Unit("Ma"), 10, 20, 1);
		assertTrue(s.useUnit(new Unit("Ma")));
		assertFalse(s.useUnit(new Unit("Myr")));
	}

	@Test
	public void checkedSearchResultsSetTheChartsAgesAndColumns() {
		Datastore ds = ImageGeneratorTest.sample();
		Settings s = new Settings(ds);
		DataColumn stage = ds.getColumnByName("Stage");
		stage.setSelected(false);
		ds.getColumnByName("Chart").setSelected(false);
		// Choosing Stage from the search results also selects its parent Chart column.
		s.clickedColumnsInSearch(stage);
		assertTrue(stage.isSelected() && ds.getColumnByName("Chart").isSelected());

		// Worked numbers: the ages 30 and 40–50 give 28..52; once 40–50 is removed with false,
		// only 30..30 is left, and it gives 29..31.
		s.updateAgeSet(true, new Double(30), new Double(30));
		s.updateAgeSet(true, new Double(40), new Double(50));
		s.updateAgeFromSearchResults();
		assertEquals(28, s.topAge, 1e-9);
		assertEquals(52, s.baseAge, 1e-9);
		s.updateAgeSet(false, new Double(40), new Double(50));
		s.updateAgeFromSearchResults();
		assertEquals(29, s.topAge, 1e-9);
		assertEquals(31, s.baseAge, 1e-9);
		// The new top age is also stored in the times for the unit of the current subroot.
		assertEquals(29, s.getTimes(ds.currentSubRoot.unit).topAge, 1e-9);
	}

	@Test
	public void settingsFileNamesGetTheirExtension() {
		// A ".tsc" is appended to chart.tsx but not to chart.TSC, so the extension check ignores
		// case.
		assertEquals("chart.tsx.tsc", util.FileUtils.appendExtension("chart.tsx", "tsc"));
		assertEquals("chart.TSC", util.FileUtils.appendExtension("chart.TSC", "tsc"));
	}
}
