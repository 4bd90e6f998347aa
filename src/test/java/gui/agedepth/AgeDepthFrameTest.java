/*
 * Builds a datastore with one event in Ma and one in m and opens AgeDepthFrame on its root, all on
 * the event thread. Picking one row in each unit's table and clicking Add must add a tie point
 * that carries the label and both ages.
 */
package gui.agedepth;

import static org.junit.Assert.*;

import datastore.Datapoint;
import datastore.Datastore;
import datastore.EventColumn;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AgeDepthFrameTest {

	/**
	 * Each call makes a new event column named after the unit, holding a single labelled point,
	 * and adds it under that unit's root.
	 */
	static void event(Datastore ds, String unit, String label, double age) {
		EventColumn c = new EventColumn("Events " + unit);
		Datapoint p = new Datapoint(age);
		p.label = label;
		c.addData(p);
		ds.getRootForUnit(unit).addColumn(c);
	}

	/**
	 * Depth-first search for the first button labelled Add, returning null if there is none; a
	 * nested container that holds one is searched a second time to return it.
	 */
	static JButton button(Container c) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (k instanceof JButton && "Add".equals(((JButton) k).getText())) return (JButton) k;
			if (k instanceof Container && button((Container) k) != null) return button((Container) k);
		}
		return null;
	}

	@Test
	public void pickingAnItemInEachUnitAddsATiePoint() throws Exception {
		final Datastore ds = new Datastore();
		event(ds, "Ma", "Ash A,Ash B", 12.5);
		event(ds, "m", "Ash B", 340);
		// An assertion failing inside the task reaches the test wrapped by invokeAndWait, which
		// the test method declares it throws.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				AgeDepthFrame f = new AgeDepthFrame(ds.rootColumn);
				JButton add = button(f.getContentPane());
				try {
					// one row per comma-separated name; the second unit is Y
					assertEquals(2, f.xModel.getRowCount());
					assertEquals("m", f.yModel.getColumnName(1));
					// Add stays disabled until a row is selected in both tables.
					assertFalse(add.isEnabled());
					// "Ash A,Ash B" gives X rows Ash A and Ash B, so row 1 is Ash B; it is paired
					// with Y row 0, Ash B at 340.
					f.xSheet.setRowSelectionInterval(1, 1);
					f.ySheet.setRowSelectionInterval(0, 0);
					add.doClick();
					assertEquals(1, f.pointsModel.getRowCount());
					assertEquals("Ash B", f.pointsModel.getValueAt(0, 0));
					assertEquals(12.5, ((Double) f.pointsModel.getValueAt(0, 1)).doubleValue(), 0);
					assertEquals(340, ((Double) f.pointsModel.getValueAt(0, 2)).doubleValue(), 0);
				} finally {
					f.dispose();
				}
			}
		});
	}
}
