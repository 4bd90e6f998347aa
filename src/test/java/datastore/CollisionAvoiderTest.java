package datastore;

import static org.junit.Assert.*;

import gui.ImageGenerator;
import gui.RichText;
import gui.TSCFont;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

public class CollisionAvoiderTest {

	@Test
	public void packKeepsLabelsApartInsideTheArea() {
		ImageGenerator ig = new ImageGenerator(null, null, null);
		TSCFont f = new TSCFont("Arial", Font.PLAIN, 12, Color.black);
		CollisionAvoider ca = new CollisionAvoider(0, 100, 1, 100, 80);
		// three thin blocks at the bottom edge and a roomy one above them
		ca.add(new Datapoint(40), 0, 40, 0, 40, ig.getSWI(new RichText("Roomy", null), f, 1));
		ca.add(new Datapoint(93), 40, 93, 40, 93, ig.getSWI(new RichText("Wide", null), f, 1));
		ca.add(new Datapoint(96), 93, 96, 93, 96, ig.getSWI(new RichText("Thin one", null), f, 1));
		ca.add(new Datapoint(98), 96, 98, 96, 98, ig.getSWI(new RichText("Thin two", null), f, 1));
		ca.add(new Datapoint(100), 98, 100, 98, 100, ig.getSWI(new RichText("Thin three", null), f, 1));
		ca.pack();

		CollisionAvoider.Node first = ca.getAt(0);
		assertEquals(0, first.calcTop, 1e-9);
		assertEquals(40, first.calcBase, 1e-9); // untouched: nothing pushes it
		for (int i = 0; i < ca.getNumNodes(); i++) {
			CollisionAvoider.Node n = ca.getAt(i);
			assertTrue(n.getCalcHeight() >= n.swi.getHeight());
			assertTrue(n.calcTop >= -1e-9 && n.calcBase <= 100 + 1e-9);
			if (i > 0) assertTrue(ca.getAt(i - 1).calcBase <= n.calcTop + 1e-9);
		}
		// the thin blocks were pushed up into the room of the block above them
		assertTrue(ca.getAt(1).calcBase < 93);
	}
}
