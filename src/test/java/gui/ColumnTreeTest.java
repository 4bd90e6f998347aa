/*
 * Drives the column tree of the main window. One test writes a small datapack, builds the window
 * on the event dispatch thread, loads the pack in place of the built-in one, and clicks check
 * boxes by dispatching raw mouse events. The tsc field is set in the first invokeAndWait and read
 * in the second, so the two must run in that order. The other test needs no window: it sends a
 * removal event to a DataColumnTreeNode and tries a CheckboxTreeCellEditor on a plain JTree.
 */
package gui;

import static org.junit.Assert.*;

import datastore.DataColumnChangeEvent;
import datastore.MetaColumn;
import gui.tree.CheckboxTreeCellEditor;
import gui.tree.DataColumnTreeNode;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testSuit.TSCtest;

/** The column tree of the main window, built behind the trial check as testSuit.TSCtest builds it. */
public class ColumnTreeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	TSCreator tsc;

	/** One press and release of the first button on the check box of the node's row. */
	void click(DataColumnTreeNode n) {
		// The path is made visible first so that getPathBounds yields the row's rectangle; the
		// point 10 px in from the row's left edge and halfway down is taken as the check box.
		TreePath p = new TreePath(n.getPath());
		tsc.tree.makeVisible(p);
		Rectangle r = tsc.tree.getPathBounds(p);
		// MOUSE_PRESSED and MOUSE_RELEASED are consecutive ids, so the loop sends exactly two
		// events: a press, then a release.
		for (int id = MouseEvent.MOUSE_PRESSED; id <= MouseEvent.MOUSE_RELEASED; id++)
			tsc.tree.dispatchEvent(new MouseEvent(tsc.tree, id, System.currentTimeMillis(), 0, r.x + 10, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void singleClicksTickAChildThenItsGroup() throws Exception {
		final File f = tmp.newFile("group.txt");
		FileWriter w = new FileWriter(f);
		w.write("format version:\t1.3\r\nage units:\tMa\r\n\r\nG\t:\tB\tE\tR\r\n\r\nB\tblock\t90\t\t\ton\t\r\n\tTOP\t0\t\r\n\tZ1\t5\tsolid\t\r\n\r\n"
				+ "E\tevent\t80\t\t\toff\t\r\nLAD\r\n\tTaxon A\t3\tsolid\t\r\n\r\nR\trange\t80\t\t\ton\t\r\n\tTaxon A\t3\tTOP\t\r\n\tTaxon A\t7\tcommon\t\r\n");
		w.close();
		// The results go into an array because the anonymous Runnable cannot assign locals; they
		// are read only after invokeAndWait has returned.
		final boolean[] ticked = new boolean[2];
		// Cleared so that the window built next does not carry a datastore or settings left by an
		// earlier test.
		TSCreator.db = null;
		TSCreator.settings = null;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					tsc = new TSCtest().tscObj;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				tsc.loadDatapack(f, false);
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The node at child 0 of the root's child 0 is taken as the group, and its second
				// child is clicked.
				DataColumnTreeNode g = (DataColumnTreeNode) ((DataColumnTreeNode) tsc.treeModel.getRoot()).getChildAt(0).getChildAt(0);
				click((DataColumnTreeNode) g.getChildAt(1));
				ticked[0] = ((DataColumnTreeNode) g.getChildAt(1)).col.isSelected();
				click(g);
				ticked[1] = g.col.isSelected();
				tsc.tscFrame.dispose();
			}
		});
		// After the two clicks, the child is ticked while the group's column reports not selected.
		assertTrue(ticked[0]);
		assertFalse(ticked[1]);
	}

	/** A node drops the whole range of sub columns an event removes; a row of another node type is no check box. */
	@Test
	public void removedRangesAndOtherNodes() throws Exception {
		MetaColumn mc = new MetaColumn("G");
		for (String name : new String[] { "A", "B", "C" })
			mc.addColumn(new MetaColumn(name), false);
		DataColumnTreeNode n = new DataColumnTreeNode(mc);
		n.createChildNodes();
		// After this event only C is left of A, B and C, so the node drops A and B in one step.
		n.DataColumnChanged(new DataColumnChangeEvent(mc, 2, 0, 1));
		assertEquals(1, n.getChildCount());
		assertEquals("C", ((DataColumnTreeNode) n.getChildAt(0)).col.getName());
		JTree t = new JTree();
		CheckboxTreeCellEditor ed = new CheckboxTreeCellEditor(t);
		// A new JTree shows default nodes, none of them a DataColumnTreeNode; the editor refuses
		// to edit a press on row 0 but still lets the row be selected.
		Rectangle r = t.getRowBounds(0);
		MouseEvent e = new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1);
		assertFalse(ed.isCellEditable(e));
		assertTrue(ed.shouldSelectCell(e));
	}
}
