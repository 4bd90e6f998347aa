package gui.editor;

import datastore.DataColumn;
import datastore.MetaColumn;

import gui.Language;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

/**
 * Lists the sub-columns of a meta column. "Move..." enters moving mode: the next column picked in
 * the editor's tree gets the selected sub-column (setMoveToColumn).
 */
public class MetaColumnEditor extends JComponent implements ActionListener {
	private static final long serialVersionUID = 1L;

	protected MetaColumn mc;
	protected DefaultTreeModel treeModel;
	protected JList list;
	protected JButton moveButton;
	protected JLabel status;
	protected DataColumn moving = null;

	public MetaColumnEditor(MetaColumn mc, DefaultTreeModel treeModel) {
		this.mc = mc;
		this.treeModel = treeModel;
		setLayout(new BorderLayout());
		add(new JLabel(Language.translate("Columns in", true) + " " + mc.getName() + ":"), BorderLayout.NORTH);
		list = new JList();
		fillList();
		add(new JScrollPane(list), BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		moveButton = new JButton(Language.translate("Move to another column...", true));
		moveButton.addActionListener(this);
		south.add(moveButton, BorderLayout.NORTH);
		status = new JLabel(" ");
		south.add(status, BorderLayout.SOUTH);
		add(south, BorderLayout.SOUTH);
	}

	protected final void fillList() {
		Vector v = new Vector();
		Iterator iter = mc.getSubColumns();
		while (iter.hasNext()) {
			v.add(iter.next());
		}
		list.setListData(v);
	}

	public boolean isInMovingMode() {
		return moving != null;
	}

	/**
	 * Moves the column picked for moving into c, then leaves moving mode. A target that is not a
	 * meta column, or is the column itself or one of its sub-columns, moves nothing.
	 */
	public void setMoveToColumn(DataColumn c) {
		DataColumn col = moving;
		moving = null;
		status.setText(" ");
		if (col == null || !(c instanceof MetaColumn) || c == mc || isWithin(c, col)) {
			return;
		}
		mc.removeColumn(col);
		((MetaColumn) c).addColumn(col);
		fillList();
	}

	protected static boolean isWithin(DataColumn c, DataColumn col) {
		if (c == col) {
			return true;
		}
		if (col instanceof MetaColumn) {
			Iterator iter = ((MetaColumn) col).getSubColumns();
			while (iter.hasNext()) {
				if (isWithin(c, (DataColumn) iter.next())) {
					return true;
				}
			}
		}
		return false;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == moveButton) {
			moving = (DataColumn) list.getSelectedValue();
			if (moving != null) {
				status.setText(Language.translate("Select the column to move it into.", true));
			}
		}
	}
}
