/*
 * Shows each marker and model point of one Crossplot as a line of text in two titled lists, one
 * above the other; refresh rebuilds both lists from the crossplot's current lists.
 */
package gui.crossplot;

import gui.Language;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Lists the crossplot's marker and model points. Crossplot.clearAllPoints empties the lists and closes the window.
 */
public class CrossplotSettings extends JFrame
{
	public Crossplot crossplot;
	public DefaultListModel markerList = new DefaultListModel();
	public DefaultListModel modelList = new DefaultListModel();

	public CrossplotSettings(Crossplot crossplot)
	{
		super(Language.translate("Crossplot points", true));
		this.crossplot = crossplot;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JPanel p = new JPanel(new GridLayout(2, 1));
		p.add(listPane(markerList, "Markers"));
		p.add(listPane(modelList, "Models"));
		setContentPane(p);
		setSize(400, 500);
		// Filled once at construction; later changes show only after another refresh.
		refresh();
	}

	private JScrollPane listPane(DefaultListModel model, String title)
	{
		JScrollPane sp = new JScrollPane(new JList(model));
		sp.setBorder(BorderFactory.createTitledBorder(Language.translate(title, true)));
		return sp;
	}

	/** Fills the lists from the crossplot's points. */
	public void refresh()
	{
		// Emptied first, so repeated calls never duplicate entries.
		clearAll();
		for (int i = 0; i < crossplot.age_depth_markers.size(); i++)
			markerList.addElement(text(crossplot.age_depth_markers.get(i)));
		for (int i = 0; i < crossplot.age_depth_models.size(); i++)
			modelList.addElement(text(crossplot.age_depth_models.get(i)));
	}

	private static String text(Coordinate2D c)
	{
		// Age, depth and comment, such as "12.5 / 340.0  top".
		return c.age + " / " + c.depth + "  " + c.comment;
	}

	/**
	 * Empties only the displayed lists; the crossplot's points are untouched.
	 */
	public void clearAll()
	{
		markerList.clear();
		modelList.clear();
	}
}
