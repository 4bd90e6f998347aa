/*
 * Shows one grouping of points as an editable panel with a title field, a spreadsheet and a delete
 * button. The table model reads and writes through an anonymous DataSteward whose store and
 * unstore hooks change both the group and the column collections at once. The title is committed
 * on Enter or on focus loss and announced as a "title" property change. Delete removes the group's
 * points from the column data, empties the group, redraws the table and fires a "deleted" property
 * change.
 */
package datastore.editor;

import datastore.DataColumn;
import datastore.Datapoint;

import gui.Language;
import gui.editor.SpreadSheet;
import gui.editor.SpreadSheetPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One grouping of a series (points sharing a title) in the data editor: a title field, a table of
 * its points and a delete button. Its points are kept both in the group and in the column's data.
 */
public class GroupingSteward extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	private Collection columnData;
	protected Collection groupData;
	private String title;
	private boolean deleted = false;

	protected DataSteward steward;
	protected DatapointTableModel model;
	protected SpreadSheet sheet;
	protected JTextField titleField;
	protected JButton deleteButton;

	public GroupingSteward(Collection columnData, Collection group, DataColumn.TableInterpreter interpreter, String title) {
		this.columnData = columnData;
		this.groupData = group;
		this.title = title;

		// getCollection reads the groupData field on each call, so after delete() swaps in an
		// empty Vector the steward sees no points.
		steward = new DataSteward(group, interpreter) {
			protected Collection getCollection() {
				return groupData;
			}

			protected void store(Datapoint p) {
				groupData.add(p);
				GroupingSteward.this.columnData.add(p);
			}

			protected void unstore(Datapoint p) {
				groupData.remove(p);
				GroupingSteward.this.columnData.remove(p);
			}

			// Each point the steward makes is passed to callForNewDatapoints, the hook subclasses
			// override.
			protected void newDatapoint(Datapoint p) {
				callForNewDatapoints(p);
			}
		};
		model = new DatapointTableModel(steward);
		sheet = new SpreadSheet(model);
		sheet.enableRowInsertRemove();

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());
		JPanel top = new JPanel(new BorderLayout());
		top.add(new JLabel(Language.translate("Grouping title", true) + ": "), BorderLayout.WEST);
		titleField = new JTextField(title);
		titleField.addActionListener(this);
		// Focus loss also commits, so leaving the field without pressing Enter still applies the
		// typed title.
		titleField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				applyTitle();
			}
		});
		top.add(titleField, BorderLayout.CENTER);
		deleteButton = new JButton(Language.translate("Delete grouping", true));
		deleteButton.addActionListener(this);
		top.add(deleteButton, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		SpreadSheetPanel sp = new SpreadSheetPanel(sheet);
		sp.setPreferredSize(new Dimension(400, 200));
		add(sp, BorderLayout.CENTER);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		// The text is set only when it differs, so a call from applyTitle, where the field already
		// holds the title, leaves the field and its caret alone.
		if (titleField != null && !titleField.getText().equals(title)) {
			titleField.setText(title);
		}
	}

	public Iterator iterator() {
		return groupData.iterator();
	}

	/**
	 * Removes this grouping's points from the column data and empties the grouping.
	 */
	public void delete() {
		// Points go from the column data before groupData is replaced, since the new empty Vector
		// would leave nothing to remove.
		columnData.removeAll(groupData);
		groupData = new java.util.Vector();
	}

	/**
	 * Called for each point made in this grouping, before it joins the group and the column data.
	 */
	protected void callForNewDatapoints(Datapoint p) {
	}

	public SpreadSheet getSpreadSheet() {
		return sheet;
	}

	public DatapointTableModel getTableModel() {
		return model;
	}

	public boolean isDeleted() {
		return deleted;
	}

	protected void applyTitle() {
		String old = title;
		String t = titleField.getText();
		// Unchanged text returns early, so Enter followed by focus loss fires only one "title"
		// change.
		if (t.equals(old)) {
			return;
		}
		setTitle(t);
		firePropertyChange("title", old, t);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == titleField) {
			applyTitle();
		} else if (e.getSource() == deleteButton) {
			// Data is emptied and the flag set before the table is redrawn and listeners hear;
			// with no points the model shows a single blank row (size 0 + 1).
			delete();
			deleted = true;
			steward.refresh();
			model.fireTableDataChanged();
			firePropertyChange("deleted", false, true);
		}
	}
}
