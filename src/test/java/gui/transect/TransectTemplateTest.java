package gui.transect;

import static org.junit.Assert.*;

import datastore.DataColumn;
import datastore.Datastore;
import datastore.TransectColumn;
import datastore.loader.Loader1;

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

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

public class TransectTemplateTest {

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

	@Test
	public void editedTemplateLoadsIntoATransectColumnThatSavesAndLoadsBack() throws Exception {
		final Datastore ds = new Datastore();
		ds.getRootForUnit("Ma");
		Datastore oldDb = TSCreator.db;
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
					for (Window w : Window.getWindows())
						if (w instanceof TemplateGen) w.dispose();
					JMenu file = de[0].getJMenuBar().getMenu(0);
					file.doClick();
					for (Component c : file.getMenuComponents())
						if (c instanceof JMenuItem && "Save Transect Template...".equals(((JMenuItem) c).getText()))
							((JMenuItem) c).doClick();
				}
			});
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
		SVGDocument doc = new TemplateGen(null).generateTemplate(0, 100);
		// the red box is the template's only rect outside the pattern definitions
		NodeList rects = doc.getElementsByTagNameNS("*", "rect");
		Element box = (Element) rects.item(rects.getLength() - 1);
		double x = Double.parseDouble(box.getAttribute("x")), y = Double.parseDouble(box.getAttribute("y"));
		double w = Double.parseDouble(box.getAttribute("width")), h = Double.parseDouble(box.getAttribute("height"));
		// one polygon filling the upper half of the box (ages 0..50), as a drawing program writes it
		Element poly = doc.createElementNS("http://www.w3.org/2000/svg", "path");
		poly.setAttribute("d", "m " + x + "," + y + " h " + w + " v " + (h / 2) + " H " + x + " z");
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
					new TransectLoaderSVGUserAgent(tl[0]).showPopup("" + p.id);
				}
			});
			assertSame(p, tl[0].popupEditingPoly);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					button(tl[0].getContentPane(), "Add Column").doClick();
				}
			});
		} finally {
			tl[0].dispose();
		}
		StringWriter saved = new StringWriter();
		ds.write(saved);
		assertTrue(saved.toString(), saved.toString().contains("\ttransect\t"));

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
		util.Point a = new util.Point(0, 0), b = new util.Point(4, 0), p = new util.Point(1, 3);
		assertEquals(3, util.Geom.getPointLineDistance(p, a, b), 1e-9);
		util.Vector2D v = new util.Vector2D(a, b).perpVectorFromLineToPoint(a, p);
		assertTrue(v.toString(), v.equals(new util.Vector2D(0, 3)));
		v = new util.Vector2D(0, 5).perpVectorFromLineToPoint(a, new util.Point(-2, 1));
		assertTrue(v.toString(), v.equals(new util.Vector2D(-2, 0)));
	}
}
