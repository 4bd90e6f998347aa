package datastore;

import static org.junit.Assert.*;

import gui.Settings;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ColumnSettingsTest {

	@Test
	public void columnSettingsSurviveASettingsFile() throws Exception {
		Datastore ds = new Datastore();
		MetaColumn group = new MetaColumn("Group");
		ds.addColumn(group);
		PointColumn pc = new PointColumn("Curve");
		pc.lineColor = new Color(200, 10, 20);
		pc.setWidth(77);
		group.addColumn(pc);
		EventColumn ec = new EventColumn("Events");
		ec.setSelected(false);
		ec.drawTitle = false;
		ec.setColor(new Coloring(new Color(1, 2, 3)));
		group.addColumn(ec);

		Settings s = new Settings(ds);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.save(out);

		pc.lineColor = Color.black;
		pc.setWidth(100);
		ec.setSelected(true);
		ec.drawTitle = true;
		ec.setColor(null);
		s.load(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(new Color(200, 10, 20), pc.lineColor);
		assertEquals(77, pc.myWidth, 0);
		assertFalse(ec.isSelected());
		assertFalse(ec.drawTitle);
		assertEquals(new Color(1, 2, 3), ec.color.oneColor);
	}
}
