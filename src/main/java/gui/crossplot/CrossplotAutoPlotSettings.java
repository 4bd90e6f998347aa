/*
 * Builds two drop-down lists from the frame's age and depth root columns and, when the button is
 * pressed, passes the selections to the frame's autoPlot. The lists are filled once, in the
 * constructor, so columns loaded later show up only in a new window.
 */
package gui.crossplot;

import datastore.DataColumn;
import datastore.EventColumn;
import datastore.RootColumn;
import datastore.ZoneColumn;
import gui.Language;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.tree.TreeNode;

/**
 * Lets the user pick an age column and a depth column (event or block columns) for Crossplot.autoPlot(ageCol,
 * depthCol); the first entry of each list, "All columns", stands for null, which compares every pair.
 */
public class CrossplotAutoPlotSettings extends JFrame implements ActionListener
{
	public CrossplotFrame frame;
	public JComboBox ageCombo = new JComboBox();
	public JComboBox depthCombo = new JComboBox();
	private JButton plotButton = new JButton(Language.translate("Auto-plot", true));

	public CrossplotAutoPlotSettings(CrossplotFrame frame)
	{
		super(Language.translate("Auto-plot settings", true));
		this.frame = frame;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		fill(ageCombo, frame.ageRoot);
		fill(depthCombo, frame.depthRoot);
		JPanel p = new JPanel(new GridLayout(2, 2));
		p.add(new JLabel(Language.translate("Age column", true)));
		p.add(ageCombo);
		p.add(new JLabel(Language.translate("Depth column", true)));
		p.add(depthCombo);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(plotButton, BorderLayout.SOUTH);
		plotButton.addActionListener(this);
		pack();
	}

	/**
	 * A null root leaves only the "All columns" entry, so that list's selection always maps to
	 * null.
	 */
	private void fill(JComboBox combo, RootColumn root)
	{
		combo.addItem(Language.translate("All columns", true));
		if (root != null)
			addColumns(combo, root);
	}

	/**
	 * Walks the whole tree depth first, listing a column before its own children; columns that are
	 * neither event nor zone columns are not listed but are still searched.
	 */
	private void addColumns(JComboBox combo, TreeNode node)
	{
		for (Enumeration e = node.children(); e.hasMoreElements();) {
			DataColumn dc = (DataColumn) e.nextElement();
			if (dc instanceof EventColumn || dc instanceof ZoneColumn)
				combo.addItem(new ColumnItem(dc));
			addColumns(combo, dc);
		}
	}

	public DataColumn getAgeColumn()
	{
		return column(ageCombo);
	}

	public DataColumn getDepthColumn()
	{
		return column(depthCombo);
	}

	private static DataColumn column(JComboBox combo)
	{
		Object o = combo.getSelectedItem();
		// The "All columns" entry is a plain String, not a ColumnItem, so it yields null.
		return o instanceof ColumnItem ? ((ColumnItem) o).column : null;
	}

	public void actionPerformed(ActionEvent e)
	{
		DataColumn age = getAgeColumn(), depth = getDepthColumn();
		// If either list is on "All columns", the age argument becomes null; the depth argument is
		// always the depth selection.
		frame.autoPlot(age == null || depth == null ? null : age, depth);
	}

	public static class ColumnItem
	{
		public DataColumn column;

		public ColumnItem(DataColumn column)
		{
			this.column = column;
		}

		/**
		 * The combo box shows items through toString, so each entry reads as its column's name.
		 */
		public String toString()
		{
			return column.getName();
		}
	}
}
