/*
 * Tests the data editor on two small datapacks held as text. PACK has a block column, a chron
 * column and an empty meta column under Chart; BLOCKS is a single block column of four points.
 * load writes the text to a UTF-8 temp file and reads it with Loader1, and save writes a datastore
 * back to a string. open puts the datastore and a new creator into TSCreator's static fields and
 * builds the editor on the event thread. Each test edits through a table, the cell bar, the
 * clipboard, grouping panels or the column list, then checks the saved text or a reloaded store.
 */
package gui.editor;

import static org.junit.Assert.*;

import datastore.DataColumn;
import datastore.Datastore;
import datastore.MetaColumn;
import datastore.editor.GroupingSteward;
import datastore.loader.Loader1;

import gui.TSCreator;
import gui.tree.DataColumnTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Test;

public class DataEditorTest {

	/**
	 * Chart is a meta column over Stage, Polarity and Other, and Other has no children.
	 */
	static final String PACK = "format version:\t1.3\r\nage units:\tMa\r\n\r\n"
			+ "Chart\t:\tStage\tPolarity\tOther\r\n\r\n"
			+ "Stage\tblock\t70\t\t\ton\t\r\n\tTOP\t0.0\t\r\n\tAlpha\t5.0\tsolid\t\r\n\tBeta\t10.0\tsolid\t\r\n\r\n"
			+ "Polarity\tchron\t50\t\t\ton\t\r\n\tTOP\t\t0.0\r\n\tN\tC1n\t1.0\r\n\tR\tC1r\t2.0\r\n\r\n"
			+ "Other\t:\r\n";

	static final String BLOCKS = "format version:\t1.3\r\nage units:\tMa\r\n\r\n"
			+ "Blocks\tblock\t70\t\t\ton\t\r\n\tTOP\t0.0\t\r\n\tAlpha\t10.0\tsolid\tFirst\r\n\tBeta\t20.0\tsolid\t\r\n"
			+ "\tGamma\t35.0\tdashed\t\r\n\tDelta\t50.0\tsolid\tLast\r\n";

	/**
	 * These values are captured when JUnit creates the test object, which it does once per test,
	 * and tearDown restores them.
	 */
	DataEditor de;
	Datastore oldDb = TSCreator.db;
	TSCreator oldCreator = TSCreator.curCreator;

	/**
	 * The main window is disposed only when open replaced the creator, and all of this runs on the
	 * event thread.
	 */
	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (de != null) de.dispose();
				if (TSCreator.curCreator != null && TSCreator.curCreator != oldCreator && TSCreator.curCreator.tscFrame != null)
					TSCreator.curCreator.tscFrame.dispose();
				TSCreator.db = oldDb;
				TSCreator.curCreator = oldCreator;
			}
		});
	}

	Datastore load(String text) throws Exception {
		File f = File.createTempFile("pack", ".txt");
		f.deleteOnExit();
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(text);
		w.close();
		Datastore ds = new Datastore();
		Loader1.loadFile(f, ds, null);
		return ds;
	}

	String save(Datastore ds) throws Exception {
		StringWriter w = new StringWriter();
		ds.write(w);
		return w.toString();
	}

	/** Opens the data editor on ds, as the main window's menu does, and shows column name. */
	void open(final Datastore ds, final String name) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TSCreator.db = ds;
				// The editor is given this new creator, and tearDown later disposes its frame.
				TSCreator.curCreator = new TSCreator();
				de = new DataEditor(ds, TSCreator.curCreator);
				de.editor.setColumn(ds.getColumnByName(name));
				// the top-level nodes are open at once
				assertTrue(((javax.swing.JTree) find(de.getContentPane(), javax.swing.JTree.class)).isExpanded(0));
			}
		});
	}

	/**
	 * Depth-first search returning the first component of the given type at any depth, or null.
	 */
	static Component find(Container c, Class type) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (type.isInstance(k)) return k;
			if (k instanceof Container) {
				Component f = find((Container) k, type);
				if (f != null) return f;
			}
		}
		return null;
	}

	@Test
	public void blockTableEditChangesSavedDatapack() throws Exception {
		Datastore ds = load(PACK);
		open(ds, "Stage");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Row 0 holds TOP, so Alpha is row 1.
				SpreadSheetTableModel m = de.editor.sheetInFocus.dm;
				assertEquals("Alpha", m.getValueAt(1, 0));
				// Renaming Alpha to Gamma removes the name Alpha from the saved text.
				m.setValueAt("Gamma", 1, 0);
				// a new age moves the row below Beta
				m.setValueAt("12", 1, 1);
				assertEquals("Beta", m.getValueAt(1, 0));
				assertEquals("Gamma", m.getValueAt(2, 0));
				// a point typed into the blank last row
				m.setValueAt("Delta", 3, 0);
				m.setValueAt(new Double(20), 3, 1);
			}
		});
		String text = save(ds);
		assertTrue(text, text.indexOf("\tBeta\t10.0") < text.indexOf("\tGamma\t12.0"));
		assertTrue(text, text.indexOf("\tDelta\t20.0") > 0);
		assertFalse(text.contains("Alpha"));
		// TOP, Beta, Gamma and Delta make four points after reloading.
		assertEquals(4, countData(load(text).getColumnByName("Stage")));
	}

	@Test
	public void cellBarEditsTheCellItShows() throws Exception {
		Datastore ds = load(BLOCKS);
		open(ds, "Blocks");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				SpreadSheet s = de.editor.sheetInFocus;
				// Row 4 is Delta's age cell. Typing 5 sets it to 5.0, which sorts Delta first, so
				// row 2 is then Alpha, whose age must stay 10.0 when "abc" is typed.
				s.changeSelection(4, 1, false, false);
				type(s.bar.tText, "5");
				// refused as in the age cell itself
				s.changeSelection(2, 1, false, false);
				type(s.bar.tText, "abc");
			}
		});
		String text = save(ds);
		assertTrue(text, text.matches("(?s).*\tDelta\t5.0\t.*\tAlpha\t10.0\t.*\tBeta\t20.0\t.*\tGamma\t35.0\t.*"));
	}

	/** Types text over the bar's text key by key, enters it and moves on. */
	static void type(gui.ModifyTextField f, String text) {
		// Selecting all first makes the typed text replace the old contents.
		f.selectAll();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each character goes through pressed, typed and released like a real keystroke;
			// postActionEvent then enters the text, and focusLost(null) stands for leaving the
			// field.
			int code = KeyEvent.getExtendedKeyCodeForChar(c);
			f.processKeyEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, code, c));
			f.processKeyEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			f.processKeyEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, code, c));
		}
		f.postActionEvent();
		f.focusLost(null);
	}

	@Test
	public void wholeRowsAreCopiedCutAndPastedWhole() throws Exception {
		Datastore ds = load(BLOCKS);
		open(ds, "Blocks");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				SpreadSheet s = de.editor.sheetInFocus;
				// Extending the selection from column 0 to 3 selects the whole Alpha row.
				s.changeSelection(1, 0, false, false);
				s.changeSelection(1, 3, false, true);
				de.editor.copy();
				// Rows 0..4 are TOP, Alpha, Beta, Gamma, Delta, so row 5 is the blank row; the
				// pasted Alpha then sorts next to the first.
				s.changeSelection(5, 0, false, false);
				de.editor.paste();
				// Gamma is row 4 below the two Alphas
				s.changeSelection(4, 0, false, false);
				s.changeSelection(4, 3, false, true);
				de.editor.cut();
			}
		});
		// The cut row is put on the system clipboard as tab-separated cells, ending in a tab for
		// the empty comment.
		assertEquals("Gamma\t35.0\tdashed\t", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		String text = save(ds);
		// The saved text keeps both Alphas, Beta and Delta in age order, with Gamma gone.
		assertTrue(text, text.matches("(?s).*\tAlpha\t10.0\tsolid\tFirst\r\n\tAlpha\t10.0\tsolid\tFirst\r\n\tBeta\t20.0\tsolid\t\r\n\tDelta\t50.0\tsolid\tLast\r\n.*"));
	}

	@Test
	public void rightClickOpensTheSheetMenu() throws Exception {
		// Initialised before the window shows: the X toolkit thread can deadlock on its first use.
		Class.forName(MouseEvent.class.getName());
		open(load(BLOCKS), "Blocks");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				de.setVisible(true);
				SpreadSheet s = de.editor.sheetInFocus;
				// X11 gives the popup trigger with the press
				s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
				// The menu path is read and cleared before the assertion, so the popup is closed
				// even if the check fails.
				MenuElement[] open = MenuSelectionManager.defaultManager().getSelectedPath();
				MenuSelectionManager.defaultManager().clearSelectedPath();
				assertTrue(open.length > 0 && open[0] instanceof JPopupMenu);
				// the header right of the last column has no tool tip
				int x = s.getColumnModel().getTotalColumnWidth() + 10;
				assertNull(s.getTableHeader().getToolTipText(new MouseEvent(s.getTableHeader(), MouseEvent.MOUSE_MOVED, 0, 0, x, 5, 0, false)));
			}
		});
	}

	static int countData(DataColumn c) {
		int n = 0;
		// The iterator is advanced in the loop header only to count the points.
		for (java.util.Iterator i = c.getData(); i.hasNext(); i.next()) n++;
		return n;
	}

	@Test
	public void groupingRenameChangesChronSeries() throws Exception {
		final Datastore ds = load(PACK);
		open(ds, "Polarity");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The first GroupingSteward in the editor belongs to the Polarity series; firing
				// the action commits the typed title.
				GroupingSteward g = (GroupingSteward) find(de.editor, GroupingSteward.class);
				JTextField title = (JTextField) find(g, JTextField.class);
				title.setText("Upper");
				title.postActionEvent();
				// a new grouping through the series' generator, with one point
				GroupingPanel gp = (GroupingPanel) find(de.editor, GroupingPanel.class);
				// addButton appends a new steward, which is then taken as the panel's last
				// component.
				gp.addButton.doClick();
				GroupingSteward lower = (GroupingSteward) gp.getComponent(gp.getComponentCount() - 1);
				title = (JTextField) find(lower, JTextField.class);
				title.setText("Lower");
				title.postActionEvent();
				// Gives the new grouping's only point "R" in column 0 and "3.5" in column 2.
				lower.getTableModel().setValueAt("R", 0, 0);
				lower.getTableModel().setValueAt("3.5", 0, 2);
			}
		});
		assertEquals("Upper", ((GroupingSteward) ds.getColumnByName("Polarity").getSeriesModel(0).groupingIterator().next()).getTitle());
		// the series label column drawn in the chart was rebuilt from the edited points
		DataColumn labels = ((MetaColumn) ds.getColumnByName("Polarity")).getColumnByName("Series Label");
		String drawn = "";
		for (java.util.Iterator i = labels.getData(); i.hasNext();) drawn += ((datastore.Datapoint) i.next()).label + ";";
		assertTrue(drawn, drawn.contains("Upper;") && drawn.contains("Lower;"));
		String text = save(ds);
		// In the saved text the grouping title starts a line of its own.
		assertTrue(text, text.contains("\r\nUpper\t"));
		Datastore back = load(text);
		// After reloading, exactly two groupings must come back, in the order Upper, Lower.
		java.util.Iterator groupings = back.getColumnByName("Polarity").getSeriesModel(0).groupingIterator();
		assertEquals("Upper", ((GroupingSteward) groupings.next()).getTitle());
		assertEquals("Lower", ((GroupingSteward) groupings.next()).getTitle());
		assertFalse(groupings.hasNext());
	}

	@Test
	public void movingAColumnChangesTheTree() throws Exception {
		final Datastore ds = load(PACK);
		open(ds, "Chart");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The Chart editor's panel is a MetaColumnEditor. Pressing move with Stage
				// selected enters moving mode, and switching the editor to Other drops Stage
				// there.
				MetaColumnEditor mce = (MetaColumnEditor) de.editor.singlePanel;
				mce.list.setSelectedValue(ds.getColumnByName("Stage"), false);
				mce.moveButton.doClick();
				assertTrue(mce.isInMovingMode());
				de.editor.setColumn(ds.getColumnByName("Other"));
			}
		});
		MetaColumn other = (MetaColumn) ds.getColumnByName("Other");
		// Stage becomes Other's first child, and the tree follows: Other gets one child node, and
		// Chart keeps two (Polarity and Other).
		assertSame(ds.getColumnByName("Stage"), other.getColumnByIndex(0));
		DataColumnTreeNode otherNode = node((DefaultMutableTreeNode) de.getTreeModel().getRoot(), other);
		assertEquals(1, otherNode.getChildCount());
		assertSame(other.getColumnByIndex(0), ((DataColumnTreeNode) otherNode.getChildAt(0)).col);
		assertEquals(2, node((DefaultMutableTreeNode) de.getTreeModel().getRoot(), ds.getColumnByName("Chart")).getChildCount());
	}

	/**
	 * Walks the tree depth first and casts every node, the root included, to DataColumnTreeNode;
	 * it returns the node holding c, or null.
	 */
	static DataColumnTreeNode node(DefaultMutableTreeNode root, DataColumn c) {
		for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DataColumnTreeNode n = (DataColumnTreeNode) e.nextElement();
			if (n.col == c) return n;
		}
		return null;
	}
}
