/*
 * Every grouping component added to the panel is wired up in addImpl, so groupings added through
 * the button and any added from outside are treated alike. Table edits and title or deletion
 * changes of a grouping all end in dataChanged; a deletion also takes the grouping out of the
 * series and the panel.
 */
package gui.editor;

import datastore.BlockSeriesMetaColumn;
import datastore.editor.DataSeries;
import datastore.editor.GroupingSteward;

import gui.Language;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Holds the groupings of one series, with a button that adds a new grouping through the series'
 * generator. Each grouping's sheet is joined to the editor's focus and cut/copy/paste actions.
 * After any change a block series column rebuilds its sub-columns from its data.
 */
public class GroupingPanel extends JPanel implements ActionListener, TableModelListener, PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	protected DataSeries series;
	protected ColumnDataEditor editor;
	protected JButton addButton;

	public GroupingPanel(DataSeries series, ColumnDataEditor editor) {
		this.series = series;
		this.editor = editor;
		// Without a generator no button is made and addButton stays null.
		if (series.getGroupingGenerator() != null) {
			addButton = new JButton(Language.translate("New grouping", true));
			addButton.addActionListener(this);
			add(addButton);
		}
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		// addImpl is where every add overload ends, so the wiring below runs for each component
		// added.
		super.addImpl(comp, constraints, index);
		if (comp instanceof GroupingSteward) {
			GroupingSteward g = (GroupingSteward) comp;
			SpreadSheet sheet = g.getSpreadSheet();
			sheet.addFocusListener(editor);
			sheet.setExtraMenuActions(editor.getSheetActions());
			g.getTableModel().registerEditorsAndRenderers(sheet);
			g.getTableModel().addTableModelListener(this);
			g.addPropertyChangeListener("title", this);
			g.addPropertyChangeListener("deleted", this);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addButton) {
			GroupingSteward g = series.getGroupingGenerator().createGroupingSteward("grouping");
			// A null from the generator adds nothing.
			if (g == null) {
				return;
			}
			// The series learns of the grouping before it is shown.
			series.addGrouping(g);
			add(g);
			revalidate();
			repaint();
		}
	}

	public void propertyChange(PropertyChangeEvent e) {
		// Title changes skip the removal but, like deletions, still reach dataChanged.
		if ("deleted".equals(e.getPropertyName())) {
			GroupingSteward g = (GroupingSteward) e.getSource();
			series.removeGrouping(g);
			remove(g);
			revalidate();
			repaint();
		}
		dataChanged();
	}

	public void tableChanged(TableModelEvent e) {
		dataChanged();
	}

	protected void dataChanged() {
		// Other column kinds need no rebuild here.
		if (editor.col instanceof BlockSeriesMetaColumn) {
			((BlockSeriesMetaColumn) editor.col).reloadDataColumns();
		}
	}
}
