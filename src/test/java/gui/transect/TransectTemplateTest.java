/*
 * Drives the transect template workflow end to end. An SVG file is parsed by TemplateLoader into a
 * TransectColumn whose written text is matched against a pattern. A template save into an
 * unwritable target must not leave its progress dialog up, and the data editor's menu must open
 * TemplateGen on every try. A generated template, edited like a drawing program's output, must
 * load, add a column, save and reload. Swing objects are built and driven on the event thread
 * while the test thread polls Window.getWindows() through the search helpers below, and tests that
 * replace TSCreator.db or TSCreator.curCreator put the old values back in finally.
 */
package gui.transect;

import static org.junit.Assert.*;

import datastore.DataColumn;
import datastore.Datastore;
import datastore.TransectColumn;
import datastore.loader.Loader1;

import gui.ActionDialog;
import gui.ImageGenerator;
import gui.TSCreator;
import gui.editor.DataEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

public class TransectTemplateTest {

	/**
	 * Depth-first search of the component tree in child order; the first JButton whose text equals
	 * the given text exactly is returned, or null when none matches.
	 */
	static JButton button(Container c, String text) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (k instanceof JButton && text.equals(((JButton) k).getText())) return (JButton) k;
			if (k instanceof Container) {
				JButton b = button((Container) k, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/**
	 * Polls every 10 ms, with no limit of its own, until some showing window holds a component of
	 * class k, and returns it; callers rely on the test's timeout to end a wait that never
	 * succeeds. find gives null when nothing matches and isInstance(null) is false, so such
	 * windows are skipped.
	 */
	static Component showing(Class k) throws InterruptedException {
		for (;; Thread.sleep(10))
			for (Window w : Window.getWindows())
				if (w.isShowing() && k.isInstance(find(w, k))) return find(w, k);
	}

	/**
	 * Depth-first in child order: everything inside an earlier child is searched before a later
	 * child, so a match nested in the first child wins over a later direct child.
	 */
	static Component find(Container c, Class k) {
		for (Component x : c.getComponents()) {
			if (k.isInstance(x)) return x;
			if (x instanceof Container && (x = find((Container) x, k)) != null) return x;
		}
		return null;
	}

	@Test
	public void editorOutputWithTransformsDefaultsAndPatternTextLoads() throws Exception {
		// as an SVG editor writes it: the clip rect without x and y (default 0), shapes moved by a
		// transform, relative path commands, and text inside a pattern, which is no label
		String svg = "<svg xmlns='http://www.w3.org/2000/svg'><defs><pattern id='q'><text>q</text></pattern></defs>"
			+ "<text x='10' y='10'>Top Age: 0</text><text x='10' y='20'>Base Age: 100</text>"
			+ "<rect transform='translate(10,30)' width='200' height='200' fill='none'/>"
			+ "<polygon transform='translate(10,30)' points='0,0 200,0 200,100 0,100' fill='url(#Sandstone)'/>"
			+ "<path transform='translate(10,30)' d='m 0,100 h 200 v 100 h -200 z' fill='url(#Shale)'/></svg>";
		File f = File.createTempFile("template", ".svg");
		f.deleteOnExit();
		Writer out = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		out.write(svg);
		out.close();
		// A one-element array carries the loader out of the anonymous Runnable, which constructs
		// it on the event thread.
		final TemplateLoader[] tl = new TemplateLoader[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tl[0] = new TemplateLoader(null);
			}
		});
		try {
			// The file is parsed first and the column is filled from it afterwards; the written
			// column is then checked as text.
			tl[0].parseTransectSVG(f.getAbsolutePath());
			tl[0].fillTransectCol();
			StringWriter w = new StringWriter();
			tl[0].transCol.write(w);
			// The box's 200 units under translate(10,30) run from y 30 to 230 between Top Age 0
			// and Base Age 100, so the shared edge at y 130 falls at age 50; the expected rows are
			// ages 0, 50 and 100, each with two X-numbered entries, before the polygon lines.
			assertTrue(w.toString(), w.toString().matches("(?s).*\r\n\t\t0\t100\r\n\t0\tX\\d\tX\\d\r\n\t50\tX\\d\tX\\d\r\n\t100\tX\\d\tX\\d\r\nPOLYGON.*"));
		} finally {
			// Disposed in finally so a failed assertion does not leave the window open for later
			// tests that scan all windows.
			tl[0].dispose();
		}
	}

	@Test(timeout = 20000)
	public void aFailedTemplateSaveHidesItsProgressDialog() throws Exception {
		Datastore oldDb = TSCreator.db;
		TSCreator.db = new Datastore();
		// Windows already open before the test, so that only a progress dialog this test opens
		// fails the check at the end.
		List before = Arrays.asList(Window.getWindows());
		// a folder under the chosen name cannot be written
		final File dir = File.createTempFile("template", ".svg");
		dir.delete();
		dir.mkdir();
		dir.deleteOnExit();
		final TemplateGen gen = new TemplateGen(null);
		try {
			// invokeLater, not invokeAndWait: the click opens a modal file chooser, which blocks
			// the event-thread call until it closes, so waiting here would stall the thread that
			// has to answer the chooser.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					button(gen.getContentPane(), "Save Template As...").doClick();
				}
			});
			final JFileChooser fc = (JFileChooser) showing(JFileChooser.class);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					fc.setSelectedFile(dir);
					fc.approveSelection();
				}
			});
			final JOptionPane error = (JOptionPane) showing(JOptionPane.class);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Setting the value closes the modal error dialog that holds the option pane,
					// so the save action can go on.
					error.setValue(JOptionPane.OK_OPTION);
				}
			});
			// lets the save action finish
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
			// Any ActionDialog that appeared during the test and is still showing fails it.
			for (Window w : Window.getWindows())
				assertFalse(w instanceof ActionDialog && w.isShowing() && !before.contains(w));
		} finally {
			gen.dispose();
			TSCreator.db = oldDb;
		}
	}

	@Test
	public void editedTemplateLoadsIntoATransectColumnThatSavesAndLoadsBack() throws Exception {
		final Datastore ds = new Datastore();
		ds.getRootForUnit("Ma");
		Datastore oldDb = TSCreator.db;
		// The prepared store stands in for TSCreator.db during the round trip and the old one is
		// restored in finally, even when an assertion fails.
		TSCreator.db = ds;
		try {
			roundTrip(ds);
		} finally {
			TSCreator.db = oldDb;
		}
	}

	@Test(timeout = 20000)
	public void saveTemplateFromTheDataEditorOpensItsDialogEveryTime() throws Exception {
		final Datastore oldDb = TSCreator.db;
		final TSCreator oldCreator = TSCreator.curCreator;
		final DataEditor[] de = new DataEditor[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TSCreator.db = new Datastore();
				TSCreator.curCreator = new TSCreator();
				de[0] = new DataEditor(TSCreator.db, TSCreator.curCreator);
				de[0].setVisible(true);
			}
		});
		// a lock held on the editor while the dialog was built hung the program within a few tries
		for (int i = 0; i < 8; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Any TemplateGen from the previous try is disposed first, so the wait below
					// is only met by a window that this try's click shows.
					for (Window w : Window.getWindows())
						if (w instanceof TemplateGen) w.dispose();
					// The editor's first menu is opened and its item is found by its exact text.
					JMenu file = de[0].getJMenuBar().getMenu(0);
					file.doClick();
					for (Component c : file.getMenuComponents())
						if (c instanceof JMenuItem && "Save Transect Template...".equals(((JMenuItem) c).getText()))
							((JMenuItem) c).doClick();
				}
			});
			// Polls every 10 ms until a TemplateGen is showing; only the 20-second timeout ends a
			// hang.
			for (boolean shown = false; !shown; Thread.sleep(10))
				for (Window w : Window.getWindows())
					shown |= w instanceof TemplateGen && w.isShowing();
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows())
					if (w instanceof TemplateGen) w.dispose();
				de[0].dispose();
				TSCreator.curCreator.tscFrame.dispose();
				TSCreator.db = oldDb;
				TSCreator.curCreator = oldCreator;
			}
		});
	}

	void roundTrip(final Datastore ds) throws Exception {
		// Template for ages 0 to 100, built with no owner window.
		SVGDocument doc = new TemplateGen(null).generateTemplate(0, 100);
		// the red box is the template's only rect outside the pattern definitions
		NodeList rects = doc.getElementsByTagNameNS("*", "rect");
		// The last rect in document order is taken as the box, and its x, y, width and height
		// frame the age range.
		Element box = (Element) rects.item(rects.getLength() - 1);
		double x = Double.parseDouble(box.getAttribute("x")), y = Double.parseDouble(box.getAttribute("y"));
		double w = Double.parseDouble(box.getAttribute("width")), h = Double.parseDouble(box.getAttribute("height"));
		// one polygon filling the upper half of the box (ages 0..50), as a drawing program writes it
		Element poly = doc.createElementNS("http://www.w3.org/2000/svg", "path");
		// With a box at x 10, y 30, 200 by 200, the path is "m 10.0,30.0 h 200.0 v 100.0 H 10.0
		// z": relative moves along the top and down half the height, then an absolute H back to
		// the left edge.
		poly.setAttribute("d", "m " + x + "," + y + " h " + w + " v " + (h / 2) + " H " + x + " z");
		// The fill comes from the store's pattern manager for Sandstone, the pattern name the
		// reloaded column must show.
		poly.setAttribute("fill", ds.patMan.getPatternFill("Sandstone"));
		doc.getDocumentElement().appendChild(poly);
		final File f = File.createTempFile("template", ".svg");
		f.deleteOnExit();
		Writer out = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		ImageGenerator.write(doc, out);
		out.close();

		final TemplateLoader[] tl = new TemplateLoader[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// This constructor takes the file and the store and loads the column itself,
				// unlike the separate parse and fill calls in the first test.
				tl[0] = new TemplateLoader(null, f.getAbsolutePath(), ds);
			}
		});
		try {
			assertEquals(1, tl[0].transCol.polygons.size());
			assertTrue(tl[0].isColValid);
			// drawn in the preview, not grayed out as a column with no ages
			assertFalse(tl[0].transCol.grayedOut);
			// a click on the polygon in the preview opens its popup for editing
			final TransectColumn.Polygon p = (TransectColumn.Polygon) tl[0].transCol.polygons.get(0);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The id is passed as a string; afterwards the loader must hold that very
					// polygon as the one being edited.
					new TransectLoaderSVGUserAgent(tl[0]).showPopup("" + p.id);
				}
			});
			assertSame(p, tl[0].popupEditingPoly);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// After Add Column, the written store is expected to hold a transect column.
					button(tl[0].getContentPane(), "Add Column").doClick();
				}
			});
		} finally {
			tl[0].dispose();
		}
		StringWriter saved = new StringWriter();
		ds.write(saved);
		assertTrue(saved.toString(), saved.toString().contains("\ttransect\t"));

		// The saved text is written to a file and read by Loader1 into a fresh store, so the check
		// covers the reading side too.
		File pack = File.createTempFile("transect", ".txt");
		pack.deleteOnExit();
		out = new OutputStreamWriter(new FileOutputStream(pack), "UTF-8");
		out.write(saved.toString());
		out.close();
		Datastore back = new Datastore();
		Loader1.loadFile(pack, back, null);
		DataColumn col = back.getColumnByName("Transect");
		assertTrue(col instanceof TransectColumn);
		assertEquals(1, ((TransectColumn) col).polygons.size());
		// the polygon spans ages 0 to 50 across the whole column; ids may be renumbered
		StringWriter again = new StringWriter();
		col.write(again);
		assertTrue(again.toString(), again.toString().matches("(?s).*\r\n\t0\tX\\d\tX\\d\r\n\t50\tX\\d\tX\\d\r\nPOLYGON\tpattern: Sandstone;\r\n.*"));
	}

	@Test
	public void offsetsFromTheMainLineAreItsPerpendiculars() {
		// (1,3) lies 3 from the line through (0,0) and (4,0), and the vector from that line to it
		// is (0,3); in the second call, a direction of (0,5) through the origin is the vertical
		// line, so (-2,1) gives (-2,0).
		util.Point a = new util.Point(0, 0), b = new util.Point(4, 0), p = new util.Point(1, 3);
		assertEquals(3, util.Geom.getPointLineDistance(p, a, b), 1e-9);
		util.Vector2D v = new util.Vector2D(a, b).perpVectorFromLineToPoint(a, p);
		assertTrue(v.toString(), v.equals(new util.Vector2D(0, 3)));
		v = new util.Vector2D(0, 5).perpVectorFromLineToPoint(a, new util.Point(-2, 1));
		assertTrue(v.toString(), v.equals(new util.Vector2D(-2, 0)));
	}
}
