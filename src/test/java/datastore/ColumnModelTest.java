package datastore;

import static org.junit.Assert.*;

import datastore.ages.AgeConverter;

import gui.tree.DataColumnTreeNode;

import java.util.Iterator;
import java.util.SortedSet;

import org.junit.Test;

public class ColumnModelTest {

	static Datapoint pt(double age, String label, boolean breaker) {
		Datapoint p = new ZoneColumn.ZCDatapoint();
		p.baseAge = age;
		p.label = label;
		p.breaker = breaker;
		return p;
	}

	/** TOP@0, A@10, TOP@15 (gap), B@20 (dashed). */
	static ZoneColumn blocks() {
		ZoneColumn zc = new ZoneColumn("Stage");
		zc.addData(pt(0, "TOP", true));
		zc.addData(pt(10, "A", false));
		zc.addData(pt(15, "TOP", true));
		Datapoint b = pt(20, "B", false);
		b.lineType = Datapoint.DASHED_LINE;
		zc.addData(b);
		return zc;
	}

	@Test
	public void breakerBasedNegationMovesIntervalsAndBreakers() {
		Datapoint[] n = (Datapoint[]) blocks().negateAgesBreakerBased().toArray(new Datapoint[0]);
		assertEquals(4, n.length);
		// new top: a breaker at -20 that keeps the dashed boundary there
		assertEquals(-20, n[0].baseAge, 0);
		assertTrue(n[0].breaker);
		assertEquals(Datapoint.DASHED_LINE, n[0].lineType);
		// B spanned 15..20, now -20..-15: its base is the old top point
		assertEquals(-15, n[1].baseAge, 0);
		assertEquals("B", n[1].label);
		assertFalse(n[1].breaker);
		// the gap 10..15 becomes -15..-10
		assertEquals(-10, n[2].baseAge, 0);
		assertTrue(n[2].breaker);
		// A spanned 0..10, now -10..0
		assertEquals(0, n[3].baseAge, 0);
		assertEquals("A", n[3].label);
		assertTrue(n[3] instanceof ZoneColumn.ZCDatapoint);
	}

	@Test
	public void negatedUnitDrawsNegatedCopies() {
		ZoneColumn zc = blocks();
		EventColumn ec = new EventColumn("Events");
		Datapoint e = new Datapoint(3);
		e.label = "ash";
		e.color = java.awt.Color.RED;
		e.member = "lower";
		e.isAgeInteger = true;
		ec.addData(e);
		RootColumn root = new RootColumn("Upmeters", new Unit("Upmeters"));
		root.addColumn(zc);
		root.addColumn(ec);
		assertTrue(zc.unit.isNegated());
		Datapoint first = (Datapoint) zc.getDrawingData().next();
		assertEquals(-20, first.baseAge, 0);
		assertTrue(first.breaker);
		Datapoint ev = (Datapoint) ec.getDrawingData().next();
		assertEquals(-3, ev.baseAge, 0);
		assertEquals("ash", ev.label);
		assertEquals(java.awt.Color.RED, ev.color); // the copies keep the point's other fields
		assertEquals("lower", ev.member);
		assertTrue(ev.isAgeInteger);
		assertEquals(3, e.baseAge, 0); // the data itself is untouched
		assertEquals("3", zc.getAgeLabel(-3, true)); // labels show the data's ages

		root.setUnitRecurse(new Unit("Ma"));
		assertSame(zc.data, zc.getDrawingDataSet());
	}

	@Test
	public void getDataRangeIsInclusive() {
		SortedSet s = blocks().getData(10, 15);
		assertEquals(2, s.size());
		assertEquals(10, ((Datapoint) s.first()).baseAge, 0);
		assertEquals(15, ((Datapoint) s.last()).baseAge, 0);
	}

	@Test
	public void metaColumnStructureReachesTheTree() {
		MetaColumn meta = new MetaColumn("Group");
		meta.addColumn(new EventColumn("E1"));
		DataColumnTreeNode node = new DataColumnTreeNode(meta);
		node.createChildNodes();
		assertEquals(1, node.getChildCount());

		RangeColumn rc = new RangeColumn("R");
		meta.addColumn(rc);
		assertEquals(2, node.getChildCount());
		assertSame(rc, ((DataColumnTreeNode) node.getChildAt(1)).col);

		meta.removeColumn(rc);
		assertEquals(1, node.getChildCount());

		// selection reaches the tree's check box, and the check box reaches the column
		DataColumn e1 = meta.getColumnByIndex(0);
		e1.setSelected(false);
		assertFalse(e1.checkboxPanel.checkbox.isSelected());
		e1.checkboxClick();
		assertTrue(e1.isSelected());
	}

	@Test
	public void grayOutFollowsDataSpanAndSwitch() {
		EventColumn ec = new EventColumn("E");
		ec.addData(new Datapoint(10));
		ec.addData(new Datapoint(20));
		assertFalse(ec.grayOutIfEmpty(15, 30, true));
		assertTrue(ec.grayOutIfEmpty(30, 40, true));
		assertTrue(ec.NoDataInDataColumn);
		assertFalse(ec.grayOutIfEmpty(30, 40, false));
		assertTrue(ec.NoDataInDataColumn);

		MetaColumn meta = new MetaColumn("M");
		meta.addColumn(ec);
		meta.addColumn(blocks());
		assertTrue(meta.grayOutIfEmpty(30, 40, true));
		// switched off, not even a block column (which grays by its own rule) stays grayed
		assertFalse(meta.grayOutIfEmpty(30, 40, false));
		assertFalse(meta.getColumnByName("Stage").grayedOut);
	}

	@Test
	public void ageConverterAtAGap() {
		AgeConverter conv = new AgeConverter();
		conv.addPoint(0, 0);
		conv.addPoint(10, 5);
		conv.addPoint(10, 8);
		conv.addPoint(20, 18);
		assertEquals(5, conv.convertAge(10, 1), 0);  // as a base: the top of the gap
		assertEquals(8, conv.convertAge(10, -1), 0); // as a top: the base of the gap
		assertEquals(2.5, conv.convertAge(5, 1), 1e-9);
		assertEquals(13, conv.convertAge(15, 1), 1e-9);
		assertEquals(1, conv.getGaps().size());

		// a chron interval across the gap is split into a top half and a "Gap" interval
		ChronColumn cc = new ChronColumn("Chron");
		Datapoint top = new Datapoint(0);
		top.breaker = true;
		top.value = "TOP";
		cc.addData(top);
		Datapoint n = new Datapoint(15);
		n.value = "N";
		cc.addData(n);
		cc.convertAges(conv);
		Iterator it = cc.getData();
		assertEquals(0, ((Datapoint) it.next()).baseAge, 0);
		Datapoint half = (Datapoint) it.next();
		assertEquals(5, half.baseAge, 0);
		assertEquals("N", half.value);
		Datapoint gap = (Datapoint) it.next();
		assertEquals(8, gap.baseAge, 0);
		assertEquals("Gap", gap.value);
		assertEquals(13, ((Datapoint) it.next()).baseAge, 1e-9);
		assertEquals(13, cc.maxAge, 1e-9);

		// a breaker on the gap key tops the interval below the gap; a last point there is a base
		assertArrayEquals(new double[] { 0, 2.5, 8, 13 },
				chronAges(new double[] { 0, 5, 10, 15 }, new boolean[] { true, false, true, false }, conv), 1e-9);
		assertArrayEquals(new double[] { 0, 2.5, 5 },
				chronAges(new double[] { 0, 5, 10 }, new boolean[] { true, false, false }, conv), 1e-9);

		// an interval across the gap is split whatever the converted ages are
		conv = new AgeConverter();
		conv.addPoint(0, 100);
		conv.addPoint(10, 150);
		conv.addPoint(10, 180);
		conv.addPoint(20, 280);
		assertArrayEquals(new double[] { 100, 125, 150, 180, 230 },
				chronAges(new double[] { 0, 5, 15 }, new boolean[] { true, false, false }, conv), 1e-9);
	}

	static double[] chronAges(double[] ages, boolean[] breakers, AgeConverter conv) {
		ChronColumn cc = new ChronColumn("Chron");
		for (int i = 0; i < ages.length; i++) {
			Datapoint p = new Datapoint(ages[i]);
			p.breaker = breakers[i];
			p.value = "N";
			cc.addData(p);
		}
		cc.convertAges(conv);
		double[] ret = new double[cc.data.size()];
		Iterator it = cc.getData();
		for (int i = 0; i < ret.length; i++)
			ret[i] = ((Datapoint) it.next()).baseAge;
		return ret;
	}

	@Test
	public void schemeOnAnotherSchemesAgesKeepsNameOnlyZones() throws Exception {
		String xml = "<colorings><chronostrat name=\"USGS\"><zone name=\"Q\" top=\"0\" base=\"2\" rgb=\"1/1/1\"/>"
				+ "<zone name=\"Alias\" rgb=\"2/2/2\"/></chronostrat><chronostrat name=\"UNESCO\" ages=\"USGS\">"
				+ "<replaceColor name=\"Q\" rgb=\"3/3/3\"/><replaceColor name=\"Alias\" rgb=\"4/4/4\"/></chronostrat></colorings>";
		try {
			Coloring.readColoring(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
			assertEquals(new java.awt.Color(3, 3, 3), Coloring.UNESCO.getColor(0, 0));
			assertEquals(new java.awt.Color(4, 4, 4), Coloring.UNESCO.getColor("Alias"));
		} finally {
			Coloring.readColoring(util.FileUtils.getInputStream(path.ResPath.getPath("settings_xml.coloring")));
		}
	}
}
