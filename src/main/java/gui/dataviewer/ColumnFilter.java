/*
 * Shows a ZoneTree next to three check boxes, Event, Range and Block, all ticked at start. A
 * Critter passes when any of its sources comes from a column type whose box is ticked. Ticking or
 * unticking a box tells every registered FilterListener through FilterUpdated, passing this
 * filter. main shows the panel on its own in a frame.
 */
package gui.dataviewer;

import datastore.EventColumn;
import datastore.RangeColumn;
import datastore.ZoneColumn;

import gui.tree.ZoneTree;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class ColumnFilter extends javax.swing.JPanel implements Filter, ActionListener
{
	private ZoneTree columnTree;
	private JCheckBox restrictRange;
	private JCheckBox restrictBlock;
	private JCheckBox restrictEvent;
	private JPanel optionPanel;

	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		frame.getContentPane().add(new ColumnFilter());
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	public ColumnFilter()
	{
		super();
		initGUI();
	}
	
	private void initGUI()
	{
		try
		{
			BorderLayout thisLayout = new BorderLayout();
			this.setLayout(thisLayout);
			this.setPreferredSize(new java.awt.Dimension(400, 300));
			{
				columnTree = new ZoneTree();
				this.add(columnTree, BorderLayout.CENTER);
			}
			{
				optionPanel= new JPanel();
				BoxLayout optionPanelLayout = new BoxLayout(optionPanel, javax.swing.BoxLayout.Y_AXIS);
				this.add(optionPanel, BorderLayout.EAST);
				optionPanel.setLayout(optionPanelLayout);
				optionPanel.setBorder(BorderFactory.createTitledBorder("Restrict by Type"));
				optionPanel.setPreferredSize(new java.awt.Dimension(139, 300));
				{
					restrictEvent = new JCheckBox();
					optionPanel.add(restrictEvent);
					restrictEvent.setText("Event");
					restrictEvent.setSelected(true);
					restrictEvent.addActionListener(this);
				}
				{
					restrictRange = new JCheckBox();
					optionPanel.add(restrictRange);
					restrictRange.setText("Range");
					restrictRange.setSelected(true);
					restrictRange.addActionListener(this);
				}
				{
					restrictBlock = new JCheckBox();
					optionPanel.add(restrictBlock);
					restrictBlock.setText("Block");
					restrictBlock.setSelected(true);
					restrictBlock.addActionListener(this);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Listeners are called in the order they were added; adding one twice means it is called
	 * twice.
	 */
	protected Vector filterListeners = new Vector();

	public boolean pass(Critter c)
	{
	 	// Returns true at the first matching source. A critter with no sources, or with sources
	 	// only from other column types, fails.
	 	for (Iterator sourcesIter = c.getSourcesIter(); sourcesIter.hasNext();)
		{
			Critter.Source source = (Critter.Source) (sourcesIter.next());
			if ((source.col instanceof RangeColumn) && restrictRange.isSelected())
				return true;
			else if ((source.col instanceof ZoneColumn) && restrictBlock.isSelected())
				return true;
			else if ((source.col instanceof EventColumn) && restrictEvent.isSelected())
				return true;
		}
		return false;
	}
	
	public void addFilterListener(FilterListener fl)
	{
		filterListeners.add(fl);
	}
	
	public void updateFilterListeners()
	{
		for (Iterator flIter = filterListeners.iterator(); flIter.hasNext();)
			((FilterListener) flIter.next()).FilterUpdated(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Any of the three boxes fires the update; the filter keeps no state of its own beyond the
		// boxes.
		if ((source == restrictRange) || (source == restrictBlock) || (source == restrictEvent))
			updateFilterListeners();
	}
}
