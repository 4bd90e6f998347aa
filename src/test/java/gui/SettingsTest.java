package gui;

import static org.junit.Assert.*;

import datastore.Coloring;
import datastore.DataColumn;
import datastore.Datastore;
import datastore.PointColumn;
import datastore.Unit;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void settingsFileRestoresTimesAndSelection() throws Exception {
		Datastore ds = ImageGeneratorTest.sample();
		Settings s = new Settings(ds);
		s.setTimes(ds.currentSubRoot.unit, 2, 7, 1.5);
		s.doPopups = false;
		ds.getColumnByName("Stage").setSelected(false);
		((PointColumn) ds.getColumnByName("Curve")).setWidth(123.0);
		((PointColumn) ds.getColumnByName("Curve")).lineColor = new Color(200, 10, 20);
		ds.getColumnByName("Stage").drawTitle = false;
		ds.getColumnByName("Stage").setColor(new Coloring(new Color(1, 2, 3)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.save(out);

		Datastore ds2 = ImageGeneratorTest.sample();
		Settings s2 = new Settings(ds2);
		s2.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(2, s2.topAge, 1e-9);
		assertEquals(7, s2.baseAge, 1e-9);
		assertEquals(1.5 * Settings.PX_PER_CM, s2.unitsPerMY, 1e-9);
		assertFalse(s2.doPopups);
		assertFalse(ds2.getColumnByName("Stage").isSelected());
		assertTrue(ds2.getColumnByName("Curve").isSelected());
		assertEquals(123.0, ds2.getColumnByName("Curve").getMyWidth(), 1e-9);
		assertEquals(new Color(200, 10, 20), ((PointColumn) ds2.getColumnByName("Curve")).lineColor);
		assertFalse(ds2.getColumnByName("Stage").drawTitle);
		assertEquals(new Color(1, 2, 3), ds2.getColumnByName("Stage").color.oneColor);
	}

	@Test
	public void rangeRulesFollowTheUnitsDirection() {
		Settings s = new Settings();
		s.setTimes(new Unit("Ma"), 10, 20, 1);
		assertTrue(s.useUnit(new Unit("Ma")));
		assertTrue(s.isAbove(9.9));
		assertTrue(s.isBelow(20.1));
		assertTrue(s.isInRange(10) && s.isInRange(20));
		// a negated unit: heights 100 (top) to 0 (base) are drawn as ages -100 to 0
		Unit up = new Unit("Upmeters");
		s.setTimes(up, 100, 0, 1);
		s.useUnit(up);
		assertTrue(s.isAbove(-150));
		assertTrue(s.isInRange(-50));
		assertTrue(s.isBelow(1));
		assertFalse(s.useUnit(new Unit("Myr")));
	}

	@Test
	public void checkedSearchResultsSetTheChartsAgesAndColumns() {
		Datastore ds = ImageGeneratorTest.sample();
		Settings s = new Settings(ds);
		DataColumn stage = ds.getColumnByName("Stage");
		stage.setSelected(false);
		ds.getColumnByName("Chart").setSelected(false);
		s.clickedColumnsInSearch(stage);
		assertTrue(stage.isSelected() && ds.getColumnByName("Chart").isSelected());

		s.updateAgeSet(true, new Double(30), new Double(30));
		s.updateAgeSet(true, new Double(40), new Double(50));
		s.updateAgeFromSearchResults();
		assertEquals(28, s.topAge, 1e-9);
		assertEquals(52, s.baseAge, 1e-9);
		s.updateAgeSet(false, new Double(40), new Double(50));
		s.updateAgeFromSearchResults();
		assertEquals(29, s.topAge, 1e-9);
		assertEquals(31, s.baseAge, 1e-9);
		assertEquals(29, s.getTimes(ds.currentSubRoot.unit).topAge, 1e-9);
	}
}
