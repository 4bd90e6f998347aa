package gui;

import static org.junit.Assert.*;

import datastore.DataColumn;
import gui.settings.TimesPanel;
import gui.tree.DataColumnTreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.svg.SVGDocument;

import testSuit.TSCtest;

/** The main window, built behind the trial check as testSuit.TSCtest builds it. */
public class MainWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	TSCreator tsc;

	/** Runs r on the event dispatch thread, rethrowing what it throws, then lets queued events run. */
	static void onEdt(final java.util.concurrent.Callable r) throws Throwable {
		final Throwable[] t = { null };
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					r.call();
				} catch (Throwable e) {
					t[0] = e;
				}
			}
		});
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		if (t[0] != null)
			throw t[0];
	}

	@Before
	public void setUp() throws Throwable {
		TSCreator.db = null;
		TSCreator.settings1 = null;
		onEdt(() -> tsc = new TSCtest().tscObj);
	}

	@After
	public void tearDown() {
		tsc.tscFrame.dispose();
	}

	static DataColumnTreeNode find(DefaultMutableTreeNode root, String name) {
		for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
			Object o = e.nextElement();
			if (o instanceof DataColumnTreeNode && name.equals(((DataColumnTreeNode) o).col.getName()))
				return (DataColumnTreeNode) o;
		}
		return null;
	}

	DataColumnTreeNode find(String name) {
		return find((DefaultMutableTreeNode) tsc.treeModel.getRoot(), name);
	}

	File datapack(String colName) throws Exception {
		File f = tmp.newFile(colName + ".txt");
		FileWriter w = new FileWriter(f);
		w.write("format version:\t1.3\r\nage units:\tMa\r\n\r\n" + colName + "\tblock\t90\t\t\ton\t\r\n\tTOP\t0.0\t\r\n\tZone A\t5.0\tsolid\t\r\n\tZone B\t12.0\tsolid\t\r\n");
		w.close();
		return f;
	}

	void selectOnly(String... names) throws Throwable {
		onEdt(() -> selectOnlyNow(names));
	}

	Object selectOnlyNow(String... names) {
		for (Enumeration e = find(TSCreator.db.currentSubRoot.getName()).breadthFirstEnumeration(); e.hasMoreElements(); ) {
			DataColumn c = ((DataColumnTreeNode) e.nextElement()).col;
			if (c != TSCreator.db.currentSubRoot)
				c.setSelected(false);
		}
		for (String n : names)
			find(n).panel.checkboxClick();
		return null;
	}

	void setTimes(double top, double base) {
		TimesPanel tp = (TimesPanel) tsc.timesTabs.getSelectedComponent();
		tp.topMYRadio.setSelected(true);
		tp.baseMYRadio.setSelected(true);
		tp.topMY.setText("" + top);
		tp.baseMY.setText("" + base);
	}

	static String text(SVGDocument doc) {
		return doc.getDocumentElement().getTextContent();
	}

	@Test
	public void windowComesUpWithBuiltInColumns() {
		assertNotNull(find("Series"));
		assertNotNull(find("Events"));
		assertNotNull(find("Magnetic polarity"));
		assertEquals("Ma", ((TimesPanel) tsc.timesTabs.getSelectedComponent()).unit.getName());
		assertTrue(tsc.tscFrame.getContentPane().isAncestorOf(tsc));
	}

	@Test
	public void loadingADatapackAddsOrReplaces() throws Throwable {
		File added = datapack("Added zones"), only = datapack("Only zones");
		onEdt(() -> { tsc.loadDatapack(added, true); return null; });
		assertNotNull(find("Added zones"));
		assertNotNull(find("Series"));
		onEdt(() -> { tsc.loadDatapack(only, false); return null; });
		assertNotNull(find("Only zones"));
		assertNull(find("Series"));
		assertNull(find("Added zones"));
	}

	@Test
	public void generateDrawsTheSelectedColumns() throws Throwable {
		selectOnly("Series", "Events");
		setTimes(0, 30);
		onEdt(() -> { tsc.generate(); return null; });
		SVGDocument doc = tsc.getChart();
		assertNotNull(doc);
		String t = text(doc);
		assertTrue(t.contains("Miocene"));
		assertTrue(t.contains("Mid-Miocene climatic"));
		assertFalse(t.contains("Taxon A"));
		assertEquals(30.0, TSCreator.settings1.getTimes(TSCreator.db.currentSubRoot.unit).baseAge, 0);
	}

	@Test
	public void clickOnAChartPopupShowsIt() throws Throwable {
		setTimes(0, 30);
		onEdt(() -> { tsc.generate(); return null; });
		org.w3c.dom.NodeList gs = tsc.getChart().getElementsByTagName("g");
		org.w3c.dom.Element hit = null;
		for (int i = 0; i < gs.getLength() && hit == null; i++)
			if (((org.w3c.dom.Element) gs.item(i)).getAttribute("popup").contains("The youngest period"))
				hit = (org.w3c.dom.Element) gs.item(i);
		org.w3c.dom.events.Event ev = ((org.w3c.dom.events.DocumentEvent) tsc.getChart()).createEvent("MouseEvents");
		ev.initEvent("click", true, true);
		((org.w3c.dom.events.EventTarget) hit).dispatchEvent(ev);
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		boolean shown = false;
		for (java.awt.Window w : java.awt.Window.getWindows())
			shown |= w instanceof TSCPopup && ((TSCPopup) w).html.contains("The youngest period");
		assertTrue(shown);
	}

	@Test
	public void savingTheChartWritesSvgAndPng() throws Throwable {
		setTimes(0, 20);
		onEdt(() -> { tsc.generate(); return null; });
		File svg = tmp.newFile("chart.svg");
		File png = tmp.newFile("chart.png");
		tsc.saveChart(svg, null);
		RasterSave.RasterSaveOptions rso = new RasterSave.RasterSaveOptions();
		rso.width = 200;
		tsc.saveChart(png, rso);
		byte[] head = new byte[8];
		FileInputStream in = new FileInputStream(svg);
		in.read(head);
		in.close();
		assertTrue(new String(head).startsWith("<"));
		java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(png);
		assertEquals(200, img.getWidth());
	}

	@Test
	public void settingsFileRestoresTimesAndSelection() throws Throwable {
		selectOnly("Series");
		setTimes(2.5, 33.9);
		File f = tmp.newFile("chart.tsc");
		tsc.saveSettings(f);
		selectOnly("Events");
		setTimes(0, 60);
		onEdt(() -> { tsc.loadSettings(f); return null; });
		TimesPanel tp = (TimesPanel) tsc.timesTabs.getSelectedComponent();
		assertEquals(2.5, Double.parseDouble(tp.topMY.getText()), 0);
		assertEquals(33.9, Double.parseDouble(tp.baseMY.getText()), 0);
		assertTrue(find("Series").col.isSelected());
		assertTrue(find("Series").panel.checkbox.isSelected());
		assertFalse(find("Events").col.isSelected());
	}

	@Test
	public void upUnitTimesByStageOrNumberReachTheChart() throws Throwable {
		File f = tmp.newFile("up.txt");
		FileWriter w = new FileWriter(f);
		w.write("format version:\t1.3\r\nage units:\tUpmeters\r\n\r\nStage\tblock\t90\t\t\ton\t\r\n\tTOP\t0.0\t\r\n\tZone A\t5.0\tsolid\t\r\n\tZone B\t12.0\tsolid\t\r\n\tZone C\t20.0\tsolid\t\r\n\r\nHigh\tblock\t90\t\t\ton\t\r\n\tTOP\t14.0\t\r\n\tZone X\t18.0\tsolid\t\r\n");
		w.close();
		onEdt(() -> { tsc.loadDatapack(f, false); return null; });
		TimesPanel tp = (TimesPanel) tsc.timesTabs.getSelectedComponent();
		// by stage: the top of Zone B (12 m) to its base (5 m), drawn as ages -12 to -5
		onEdt(() -> { tp.topStage.setSelectedIndex(1); tp.baseStage.setSelectedIndex(1); return null; });
		assertTrue(find("High").col.grayedOut);
		onEdt(() -> { tsc.generate(); return null; });
		assertEquals(-12, TSCreator.settings1.topAge, 0);
		assertEquals(-5, TSCreator.settings1.baseAge, 0);
		// clicking the number radios takes the extent shown there (20 m down to 0 m) at once
		onEdt(() -> { tp.topMYRadio.doClick(); tp.baseMYRadio.doClick(); return null; });
		assertEquals(20, TSCreator.settings1.getTimes(tp.unit).topAge, 0);
		assertFalse(find("High").col.grayedOut);
		onEdt(() -> { tsc.generate(); return null; });
		assertEquals(-20, TSCreator.settings1.topAge, 0);
		assertEquals(0, TSCreator.settings1.baseAge, 0);
		assertTrue(text(tsc.getChart()).contains("Zone X"));
	}
}
