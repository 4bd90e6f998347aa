/*
 * Builds the right-hand editing area for one DataColumn and sends cut, copy and paste to whichever
 * spreadsheet last held focus. setColumn rebuilds the whole panel for each column, choosing a
 * tabbed set of series, a single series view, a MetaColumnEditor, a message label or a blank
 * panel. Single-valued series become SpreadSheets that report focus back here, so sheetInFocus
 * tracks the target of clipboard commands. The owning DataEditor supplies the clipboard actions,
 * and their enabled state is refreshed after each rebuild and focus change.
 */
package gui.editor;

import datastore.BlockSeriesMetaColumn;
import datastore.DataColumn;
import datastore.EventColumn;
import datastore.MetaColumn;
import datastore.PointColumn;
import datastore.RangeColumn;
import datastore.SequenceColumn;
import datastore.ZoneColumn;
import datastore.editor.DataSeries;
import datastore.editor.DatapointTableModel;
import datastore.editor.GroupingSteward;

import gui.TSCAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ColumnDataEditor extends JPanel implements FocusListener {
//
// This is a complex Panel.  It takes the form of a JTabbedPane if there is more than
// one series, or just a pane with the one series shown if not.
//

	private static final long serialVersionUID = 1L;

	DataColumn col;
	/**
	 * After setColumn exactly one of singlePanel and tabs is set: tabs for a series-based column
	 * whose series count is not one, singlePanel in every other case.
	 */
	JComponent singlePanel = null;
	JTabbedPane tabs = null;
	DataEditor parent;

	/**
	 * Target of cut, copy and paste; set to the last single-valued sheet built by
	 * getGroupingPanel, then to any SpreadSheet that gains focus, and cleared whenever the column
	 * changes.
	 */
	SpreadSheet sheetInFocus = null;

	public ColumnDataEditor() {
		this.setLayout(new BorderLayout());
		parent = null;
	}

	public ColumnDataEditor(DataColumn c, DataEditor parent) {
		this.setLayout(new BorderLayout());
		this.parent = parent;
		setColumn(c);
	}

	public final void setColumn(DataColumn c) {
		// A MetaColumnEditor in moving mode is told the newly selected column before it is
		// discarded, so picking a column in the tree chooses the move target; this must run before
		// removeAll and the reset of singlePanel lose the old editor.
		if (singlePanel != null && singlePanel instanceof MetaColumnEditor) {
			MetaColumnEditor mce = (MetaColumnEditor) singlePanel;
			if (mce.isInMovingMode()) {
				mce.setMoveToColumn(c);
			}
		}

		removeAll();
		tabs = null;
		singlePanel = null;
		sheetInFocus = null;

		this.col = c;
		if (c == null) {
			singlePanel = new JPanel();
			singlePanel.setPreferredSize(new Dimension(400, 300));
			add(singlePanel, BorderLayout.CENTER);
		} else if (!c.isEditable())	{
			singlePanel = new JLabel("<html><center>" + c.getNoEditMessage() + "</center></html>");
			add(singlePanel, BorderLayout.CENTER);
		} else if (c instanceof ZoneColumn || c instanceof EventColumn
				   	|| c instanceof SequenceColumn || c instanceof PointColumn
				   	|| c instanceof RangeColumn
				   	|| (c instanceof BlockSeriesMetaColumn && !((BlockSeriesMetaColumn) c).treatAsRegularMetaColumn())) {
			// Any count other than one, including zero, gets a tabbed pane with one tab per
			// series, titled by getSeriesName.
			if (col.getNumSeries() != 1) {
				tabs = new JTabbedPane();
				DataSeries series;
				for (int s = 0; s < col.getNumSeries(); s++) {
					series = col.getSeriesModel(s);
					tabs.addTab(col.getSeriesName(s), getGroupingPanel(series));
				}
				add(tabs, BorderLayout.CENTER);
			} else {
				// Just one series -- don't bother with the tabs
				DataSeries series = col.getSeriesModel(0);
				singlePanel = getGroupingPanel(series);
				add(singlePanel, BorderLayout.CENTER);
			}
		} else if (c instanceof MetaColumn) {
			singlePanel = new MetaColumnEditor((MetaColumn) c, parent.getTreeModel());
			add(singlePanel, BorderLayout.CENTER);
		} else {
			singlePanel = new JPanel();
			add(singlePanel, BorderLayout.CENTER);
		}
		doLayout();
		validate();
		repaint();

		// sheetInFocus was just reset or set by getGroupingPanel, so cut and copy enablement is
		// recomputed here.
		parent.cutAction.setEnabled(this.getCanCut());
		parent.copyAction.setEnabled(this.getCanCopy());
	}

	protected JComponent getGroupingPanel(DataSeries series) {
		// A single-valued series is edited as one spreadsheet with row insert and remove and the
		// parent's clipboard actions in its menu; otherwise each GroupingSteward is stacked in a
		// scrolling GroupingPanel.
		if (series.isSingle()) {
			DatapointTableModel model = new DatapointTableModel(series.getSingle());
			SpreadSheet sheet = new SpreadSheet(model);
			sheet.enableRowInsertRemove();
			sheet.addFocusListener(this);
			sheet.setExtraMenuActions(getSheetActions());
			model.registerEditorsAndRenderers(sheet);
			// With several series each call overwrites this, so the last sheet built is the
			// default target until focus moves.
			sheetInFocus = sheet;
			return new SpreadSheetPanel(sheet);
		} else {
			GroupingPanel panel = new GroupingPanel(series, this);
			// Stack the groupings vertically
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			Iterator iter = series.groupingIterator();
			GroupingSteward g;
			while (iter.hasNext()) {
				g = (GroupingSteward) iter.next();
				panel.add(g);
			}
			return new JScrollPane(panel);
		}
	}

	public TSCAction[] getSheetActions() {
		TSCAction[] ret = new TSCAction[3];
		ret[0] = parent.cutAction;
		ret[1] = parent.copyAction;
		ret[2] = parent.pasteAction;
		return ret;
	}

	/**
	 * Only SpreadSheet sources replace sheetInFocus; focus elsewhere keeps the previous sheet as
	 * target.
	 */
	public void focusGained(FocusEvent fe) {
		if (fe.getSource() instanceof SpreadSheet) {
			sheetInFocus = (SpreadSheet) fe.getSource();
		}
		parent.cutAction.setEnabled(this.getCanCut());
		parent.copyAction.setEnabled(this.getCanCopy());
	}

	public void focusLost(FocusEvent fe) {
		parent.cutAction.setEnabled(this.getCanCut());
		parent.copyAction.setEnabled(this.getCanCopy());
	}


	public boolean getCanCut() {
		return this.getCanCopy();
	}

	public boolean getCanCopy() {
		// A working cell row of -1 means the sheet has no active cell to copy from.
		if (sheetInFocus != null && sheetInFocus.getWorkingCellRow() != -1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getCanPaste() {
		// Paste needs an active cell to anchor at and text on the clipboard; any exception while
		// reading the system clipboard counts as not pasteable.
		if (sheetInFocus != null && sheetInFocus.getWorkingCellRow() != -1) {
			Transferable clipboardContents;
			try {
				clipboardContents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
			} catch (Exception e) {
				return false;
			}
			if (clipboardContents == null || !clipboardContents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public void cut() {
		if (sheetInFocus == null) {
			return;
		}
		sheetInFocus.toClipboard(false);
	}

	public void copy() {
		if (sheetInFocus == null) {
			return;
		}
		sheetInFocus.toClipboard(true);
	}

	public void paste() {
		Transferable clipboardContents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);

		if (clipboardContents == null || !clipboardContents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			return;
		} else {
			try {
				String clipString = clipboardContents.getTransferData(DataFlavor.stringFlavor).toString();
				// The clipboard text is split into a cell grid by SpreadSheet.stringToCells and
				// written with its top-left corner at the focused sheet's working cell.
				Object[][] cells = SpreadSheet.stringToCells(clipString);
				if (sheetInFocus != null) {
					sheetInFocus.setCells(cells, sheetInFocus.getWorkingCellRow(), sheetInFocus.getWorkingCellColumn());
				}
			} catch (Exception e) {
			}
		}
	}
}
