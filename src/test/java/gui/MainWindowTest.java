/*
 * Exercises the main window end to end. setUp clears TSCreator.db and settings and then builds the
 * window through TSCtest on the event dispatch thread; tearDown disposes the frame. Helpers route
 * each Swing step, such as loading a datapack, ticking columns or generating, through onEdt, and
 * the tests check results from the test thread afterwards. Times are typed into the selected
 * TimesPanel and taken up by the next generate, which fills the static TSCreator.settings that the
 * assertions read.
 */
package gui;

import static org.junit.Assert.*;

import datastore.Coloring;
import datastore.DataColumn;
import datastore.PointColumn;
import gui.settings.TimesPanel;
import gui.tree.DataColumnTreeNode;

import java.awt.Color;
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
		TSCreator.settings = null;
		onEdt(new java.util.concurrent.Callable() {
			public Object call() throws Exception {
				return tsc = new TSCtest().tscObj;
			}
		});
	}

	@After
	public void tearDown() {
		tsc.tscFrame.dispose();
	}

	/**
	 * The search is breadth-first, so the shallowest node whose column has that name wins; it
	 * returns null if there is none.
	 */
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

	/**
	 * Writes a block column named colName with TOP at 0 Ma, Zone A ending at 5 and Zone B ending
	 * at 12.
	 */
	File datapack(String colName) throws Exception {
		File f = tmp.newFile(colName + ".txt");
		FileWriter w = new FileWriter(f);
		w.write("format version:\t1.3\r\nage units:\tMa\r\n\r\n" + colName + "\tblock\t90\t\t\ton\t\r\n\tTOP\t0.0\t\r\n\tZone A\t5.0\tsolid\t\r\n\tZone B\t12.0\tsolid\t\r\n");
		w.close();
		return f;
	}

	/**
	 * Unticks every column under the current sub root's node, except the sub root itself, then
	 * ticks each named column through its panel's check box handler, as a click would. Each name
	 * must exist, or find returns null and the call fails.
	 */
	void selectOnly(final String[] names) throws Throwable {
		onEdt(new java.util.concurrent.Callable() {
			public Object call() {
				for (Enumeration e = find(TSCreator.db.currentSubRoot.getName()).breadthFirstEnumeration(); e.hasMoreElements(); ) {
					DataColumn c = ((DataColumnTreeNode) e.nextElement()).col;
					if (c != TSCreator.db.currentSubRoot)
						c.setSelected(false);
				}
				for (int i = 0; i < names.length; i++)
					find(names[i]).panel.checkboxClick();
				return null;
			}
		});
	}

	void load(final File f, final boolean add) throws Throwable {
		onEdt(new java.util.concurrent.Callable() {
			public Object call() {
				tsc.loadDatapack(f, add);
				return null;
			}
		});
	}

	void generate() throws Throwable {
		onEdt(new java.util.concurrent.Callable() {
			public Object call() {
				tsc.generate();
				return null;
			}
		});
	}

	/**
	 * Chooses the number radios over the stage lists, then types the values that the next generate
	 * takes up.
	 */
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

	/** An open data editor follows a replaced datapack. */
	@Test
	public void loadingADatapackAddsOrReplaces() throws Throwable {
		// Adding keeps the built-in Series; replacing with add set to false removes both Series
		// and the added column.
		File added = datapack("Added zones"), only = datapack("Only zones");
		load(added, true);
		assertNotNull(find("Added zones"));
		assertNotNull(find("Series"));
		onEdt(new java.util.concurrent.Callable() {
			public Object call() {
				// Opens the data editor, which must later show the replacing datapack.
				tsc.dataEditorAction.actionPerformed(null);
				return null;
			}
		});
		load(only, false);
		assertNotNull(find("Only zones"));
		assertNull(find("Series"));
		assertNull(find("Added zones"));
		// The data editor's content pane is a split pane, and its left side scrolls the column
		// tree.
		javax.swing.JTree tree = (javax.swing.JTree) ((javax.swing.JScrollPane) ((javax.swing.JSplitPane) tsc.dataEditor.getContentPane()).getLeftComponent()).getViewport().getView();
		String rows = "";
		for (int i = 0; i < tree.getRowCount(); i++)
			rows += ((DataColumnTreeNode) tree.getPathForRow(i).getLastPathComponent()).col.getName() + ";";
		assertTrue(rows, rows.contains("Only zones;"));
		tsc.dataEditor.dispose();
	}

	@Test
	public void generateDrawsTheSelectedColumns() throws Throwable {
		// Only Series and Events are drawn over 0 to 30 Ma, so Taxon A must be absent from the
		// text.
		selectOnly(new String[] { "Series", "Events" });
		setTimes(0, 30);
		generate();
		SVGDocument doc = tsc.getChart();
		assertNotNull(doc);
		String t = text(doc);
		assertTrue(t.contains("Miocene"));
		assertTrue(t.contains("Mid-Miocene climatic"));
		assertFalse(t.contains("Taxon A"));
		// The base typed in the panel reaches the settings for the current unit.
		assertEquals(30.0, TSCreator.settings.getTimes(TSCreator.db.currentSubRoot.unit).baseAge, 0);
	}

	@Test
	public void clickOnAChartPopupShowsIt() throws Throwable {
		setTimes(0, 30);
		generate();
		org.w3c.dom.NodeList gs = tsc.getChart().getElementsByTagName("g");
		org.w3c.dom.Element hit = null;
		// Finds the first g element whose popup attribute holds the sought text, then sends it a
		// bubbling, cancelable DOM click.
		for (int i = 0; i < gs.getLength() && hit == null; i++)
			if (((org.w3c.dom.Element) gs.item(i)).getAttribute("popup").contains("The youngest period"))
				hit = (org.w3c.dom.Element) gs.item(i);
		org.w3c.dom.events.Event ev = ((org.w3c.dom.events.DocumentEvent) tsc.getChart()).createEvent("MouseEvents");
		ev.initEvent("click", true, true);
		((org.w3c.dom.events.EventTarget) hit).dispatchEvent(ev);
		// Flushes the event queue before the open windows are searched for a TSCPopup.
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
		generate();
		File svg = tmp.newFile("chart.svg");
		File png = tmp.newFile("chart.png");
		// Null options write SVG; raster options with width 200 give a PNG that is 200 px wide.
		tsc.saveChart(svg, null);
		RasterSave.RasterSaveOptions rso = new RasterSave.RasterSaveOptions();
		rso.width = 200;
		tsc.saveChart(png, rso);
		// Only the first bytes are read, since an SVG text file starts with '<'.
		byte[] head = new byte[8];
		FileInputStream in = new FileInputStream(svg);
		in.read(head);
		in.close();
		assertTrue(new String(head).startsWith("<"));
		java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(png);
		assertEquals(200, img.getWidth());
	}

	/** Times, selection and column settings come back over a freshly loaded built-in datapack. */
	@Test
	public void settingsFileRestoresTimesAndSelection() throws Throwable {
		selectOnly(new String[] { "Series" });
		setTimes(2.5, 33.9);
		TSCreator.settings.doPopups = false;
		PointColumn temp = (PointColumn) find("Temperature").col;
		temp.setWidth(123.0);
		temp.lineColor = new Color(200, 10, 20);
		find("Series").col.drawTitle = false;
		find("Series").col.setColor(new Coloring(new Color(1, 2, 3)));
		final File f = tmp.newFile("chart.tsc");
		tsc.saveSettings(f);
		// These values are changed after saving, so what the assertions see can only come from the
		// settings file.
		TSCreator.settings.doPopups = true;
		setTimes(0, 60);
		onEdt(new java.util.concurrent.Callable() {
			public Object call() throws Exception {
				tsc.loadReplaceWithBuiltInAction.actionPerformed(null);
				tsc.loadSettings(f);
				return null;
			}
		});
		TimesPanel tp = (TimesPanel) tsc.timesTabs.getSelectedComponent();
		assertEquals(2.5, Double.parseDouble(tp.topMY.getText()), 0);
		assertEquals(33.9, Double.parseDouble(tp.baseMY.getText()), 0);
		assertTrue(find("Series").col.isSelected());
		assertTrue(find("Series").panel.checkbox.isSelected());
		assertFalse(find("Events").col.isSelected());
		assertFalse(TSCreator.settings.doPopups);
		assertEquals(123.0, find("Temperature").col.getMyWidth(), 1e-9);
		assertEquals(new Color(200, 10, 20), ((PointColumn) find("Temperature").col).lineColor);
		assertFalse(find("Series").col.drawTitle);
		assertEquals(new Color(1, 2, 3), find("Series").col.color.oneColor);
	}

	@Test
	public void upUnitTimesByStageOrNumberReachTheChart() throws Throwable {
		File f = tmp.newFile("up.txt");
		FileWriter w = new FileWriter(f);
		// An Upmeters datapack: Stage has TOP at 0 m and blocks ending at 5, 12 and 20 m, while
		// High runs from 14 m to 18 m.
		w.write("format version:\t1.3\r\nage units:\tUpmeters\r\n\r\nStage\tblock\t90\t\t\ton\t\r\n\tTOP\t0.0\t\r\n\tZone A\t5.0\tsolid\t\r\n\tZone B\t12.0\tsolid\t\r\n\tZone C\t20.0\tsolid\t\r\n\r\nHigh\tblock\t90\t\t\ton\t\r\n\tTOP\t14.0\t\r\n\tZone X\t18.0\tsolid\t\r\n");
		w.close();
		load(f, false);
		final TimesPanel tp = (TimesPanel) tsc.timesTabs.getSelectedComponent();
		// by stage: the top of Zone B (12 m) to its base (5 m), drawn as ages -12 to -5
		onEdt(new java.util.concurrent.Callable() {
			public Object call() {
				tp.topStage.setSelectedIndex(1);
				tp.baseStage.setSelectedIndex(1);
				return null;
			}
		});
		// High, at 14 to 18 m, lies outside the 5 to 12 m window, so it is grayed out.
		assertTrue(find("High").col.grayedOut);
		generate();
		assertEquals(-12, TSCreator.settings.topAge, 0);
		assertEquals(-5, TSCreator.settings.baseAge, 0);
		// clicking the number radios takes the extent shown there (20 m down to 0 m) at once
		onEdt(new java.util.concurrent.Callable() {
			public Object call() {
				tp.topMYRadio.doClick();
				tp.baseMYRadio.doClick();
				return null;
			}
		});
		// The panel keeps the positive 20 m; only the chart settings carry the negated age of -20.
		assertEquals(20, TSCreator.settings.getTimes(tp.unit).topAge, 0);
		// The 0 to 20 m window now contains 14 to 18 m, so High is no longer grayed out and Zone X
		// is drawn.
		assertFalse(find("High").col.grayedOut);
		generate();
		assertEquals(-20, TSCreator.settings.topAge, 0);
		assertEquals(0, TSCreator.settings.baseAge, 0);
		assertTrue(text(tsc.getChart()).contains("Zone X"));
	}

	@Test
	public void globalCoordIsRelativeToTheMainFrame() throws Throwable {
		onEdt(new java.util.concurrent.Callable() {
			public Object call() {
				// The frame is moved away from the screen origin, so a result tied to the screen
				// position rather than the frame would differ from convertPoint.
				tsc.tscFrame.setLocation(300, 200);
				assertEquals(javax.swing.SwingUtilities.convertPoint(tsc, 5, 7, tsc.tscFrame),
						util.Util.getGlobalCoord(new java.awt.Point(5, 7), tsc));
				return null;
			}
		});
	}
}
