package datastore;

import static org.junit.Assert.*;

import gui.ImageGenerator;
import gui.Settings;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

public class ColumnDrawingTest {

	static Datapoint pt(Datapoint p, double age, String label, Object value) {
		p.baseAge = age;
		p.label = label;
		p.value = value;
		return p;
	}

	static Element text(SVGDocument doc, String content) {
		NodeList nl = doc.getElementsByTagNameNS("*", "text");
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i).getTextContent().equals(content)) return (Element) nl.item(i);
		return null;
	}

	@Test
	public void eventRangeSequenceAndFaciesColumnsDrawSideBySide() {
		Datastore ds = new Datastore();
		MetaColumn chart = new MetaColumn("Chart");
		ds.addColumn(chart);
		EventColumn ec = new EventColumn("Events");
		ec.addData(pt(new Datapoint(), 4, "Ash bed", "EVENT"));
		ec.addData(pt(new Datapoint(), 30, "Too deep", "EVENT"));
		chart.addColumn(ec);
		RangeColumn rc = new RangeColumn("Ranges");
		rc.addData(pt(new Datapoint(), 2, "Taxon", null));
		rc.addData(pt(new Datapoint(), 8, "Taxon", null));
		chart.addColumn(rc);
		SequenceColumn sc = new SequenceColumn("Sequences");
		Datapoint sb = pt(new Datapoint(), 6, "SB1", 0.75);
		sb.direction = "SB";
		sc.addData(sb);
		chart.addColumn(sc);
		FaciesColumn fc = new FaciesColumn("Facies");
		Datapoint top = pt(new Datapoint(), 1, "TOP", "TOP");
		top.breaker = true;
		fc.addData(top);
		fc.addData(pt(new Datapoint(), 9, "sand", "No Data"));
		chart.addColumn(fc);
		EventColumn hidden = new EventColumn("Hidden");
		hidden.setSelected(false);
		chart.addColumn(hidden);

		Settings s = new Settings(ds);
		s.setTimes(ds.currentSubRoot.unit, 0, 10, 20 / Settings.PX_PER_CM);
		SVGDocument doc = new ImageGenerator(ds.currentSubRoot, s, ds.patMan).drawImage();

		assertNotNull(text(doc, "Chart"));
		assertNull(text(doc, "Hidden"));
		assertNull(text(doc, "Too deep"));
		Element ev = text(doc, "Ash bed"), rl = text(doc, "Taxon"), sq = text(doc, "SB1 SB");
		assertNotNull(ev);
		assertNotNull(rl);
		assertNotNull(sq);
		// the chart is as wide as its four shown columns
		assertEquals(400, Double.parseDouble(doc.getDocumentElement().getAttribute("width")), 1e-6);
		// laid out side by side in order
		assertTrue(Double.parseDouble(ev.getAttribute("x")) < 100);
		assertTrue(Double.parseDouble(sq.getAttribute("x")) > 200);
	}

	@Test
	public void priorityModeDrawsBlocksEndingJustAboveTheBase() {
		Datastore ds = new Datastore();
		ZoneColumn zc = new ZoneColumn("Stage");
		zc.addData(pt(new ZoneColumn.ZCDatapoint(), 0, "TOP", null));
		((Datapoint) zc.data.first()).breaker = true;
		zc.addData(pt(new ZoneColumn.ZCDatapoint(), 9.9, "Alpha", null));
		ds.addColumn(zc);
		Settings s = new Settings(ds);
		s.setTimes(ds.currentSubRoot.unit, 0, 10, 20 / Settings.PX_PER_CM);
		s.enPriority = true;
		assertNotNull(text(new ImageGenerator(ds.currentSubRoot, s, ds.patMan).drawImage(), "Alpha"));
	}
}
