/*
 * Wraps one search hit as a row of Swing controls: a checkbox that charts the hit, a label that
 * shows its hierarchy on hover, and a toggle button that opens its HTML comments. The constructor
 * fills the display strings and age bounds from a datapoint, and the result classes then adjust
 * them. putSettingsReference must be called before the checkbox is toggled. Ticking the box
 * updates matching column checkboxes under settings.ds.currentSubRoot and passes this hit's age
 * bounds to Settings. The static chart age range is shared by every Searchpoint and, within this
 * class, only widens.
 */
package datastore.searchresults;

import datastore.DataColumn;
import datastore.Datapoint;

import gui.Settings;
import gui.TSCreator;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.tree.TreeNode;

public class Searchpoint implements HyperlinkListener, ActionListener {
	
	/**
	 * Shared across all hits. While both values are still the infinities, no hit has been charted
	 * yet, and pruneAgeRange uses that to seed the range.
	 */
	public static Double lowerAgetoChart = Double.NEGATIVE_INFINITY;
	public static Double upperAgetoChart = Double.POSITIVE_INFINITY;
	private Settings settings = null;
	
	public String Hierarchy = null;
	public Vector<String> vectorHier = null;
	public String baseAge = null;
	/**
	 * Both bounds start at the datapoint's age; block results lower lboundAge to the previous
	 * boundary.
	 */
	public Double lboundAge = Double.NEGATIVE_INFINITY;
	public Double uboundAge = Double.POSITIVE_INFINITY;
	public String columnType = null;
	public String Qualifier = null;
	public String Comments = null;
	
	public JCheckBox checktoChart = null;
	public JLabel labelHier = null;
	public JToggleButton buttonInfo = null;
	public JWindow popupHier = null;
	public JFrame popupInfo = null;
	private JScrollPane commentsPane = null;
	
	public Searchpoint() {}
	
	/**
	 * Builds Hierarchy as HTML with one line per ancestor and the label last. For example,
	 * ancestors Root and Stages with label X give a bold "Hierarchy-X" header, then Root, Stages
	 * and X on separate lines.
	 */
	public Searchpoint(Datapoint p, ArrayList<String> hierarchy) {
		Iterator iter = hierarchy.iterator();
		String ancestor = null;
		Hierarchy = "<html><B>Hierarchy-"+p.label+"</B>"+"<br> ";
		while (iter.hasNext()) {
			ancestor = (String)iter.next();
			Hierarchy += "<br>  "+ ancestor ;
		}
		//append the label itself in Hierarchy
		Hierarchy += "<br>  " + p.label + "</html>";
		
		//last ancestor followed by the label itself
		vectorHier = new Vector<String>();
		// The first entry names the column searched for when the checkbox is ticked; it is null
		// when hierarchy is empty.
		vectorHier.add(ancestor);
		vectorHier.add(p.label);
		
		//Age Ranges
		baseAge = Double.toString(p.baseAge);
		uboundAge = p.baseAge;
		lboundAge = p.baseAge;
		
		//Qualifier
		if (p.value != null) {
			Qualifier = p.value.toString();
		}
		
		//Comments
		if (p.popup != null) {
			Comments = "Comments: "+p.popup;
		}
		
		// Each part is prepended, so the final text reads uncertainty, then priority, then the
		// popup comments. A priority of 0 is left out.
		if (p.priority != 0) {
			if (Comments != null)
				Comments = "Priority(10=Highest) = "+p.priority+"; "+Comments;
			else Comments = "Priority(10=Highest) = "+p.priority+";" ;
		}
		
		if (p.uncertainty != null) {
			if (Comments != null)
				Comments = "Uncertainty = "+p.uncertainty+"; "+Comments;
			else Comments = "Uncertainty = "+p.uncertainty+";" ;
		}
		
		if (Comments != null)
			Comments = "<html><p>"+Comments+"</html></p>";	
		
	}
	
	public JCheckBox getChecktoChart() {
		
		if (checktoChart == null) {
			checktoChart = new JCheckBox();
			//react when selected
			checktoChart.addItemListener(new ItemListener() {    
		         public void itemStateChanged(ItemEvent e) {    
		        	// Counts this hit for its column and passes its ages to Settings, then sets
		        	// the box back to the state read at the start.
		        	Object item = e.getItem();
		            if (item == checktoChart) {
		            	boolean selected = checktoChart.isSelected();
		            	searchCheckItem(vectorHier.get(0), selected);
		            	pruneAgeRange(selected);
		            	checktoChart.setSelected(selected);
		            }
		         }
		    }); 
		   checktoChart.setEnabled(true);
		}
		
		return checktoChart;
	}
	
	public JLabel getHierButton() {
		
		if (labelHier == null) {
			
			// Shows the parent column name. The full hierarchy appears in an undecorated orange
			// window, placed 2 pixels right of the label, while the pointer is over it; the window
			// is built once and reused.
			labelHier = new JLabel(vectorHier.get(0)); 
			labelHier.addMouseListener(new MouseListener() {

				public void mouseClicked(MouseEvent e) {}
				public void mousePressed(MouseEvent e) {}
				public void mouseReleased(MouseEvent e) {}
				public void mouseEntered(MouseEvent e) {
					if (popupHier == null) { 
						popupHier = new JWindow();
						JLabel hier = new JLabel(Hierarchy);
						hier.setOpaque(true);
						hier.setBackground(Color.ORANGE);
						popupHier.add(hier);
						popupHier.pack();
					} 
					//popup goes beside the button
					Point p = labelHier.getLocationOnScreen();
					p.x += labelHier.getWidth()+2;
					popupHier.setLocation(p);
					popupHier.setVisible(true);
				}
				public void mouseExited(MouseEvent e) {
					if (popupHier != null)
						popupHier.setVisible(false);
				}
			});
		}
		
		return labelHier;
	}

	public JToggleButton getCommentsButton() {
		
		if (buttonInfo == null) {
			buttonInfo = new JToggleButton("Additional Info");
			buttonInfo.setOpaque(true);
			buttonInfo.addActionListener(this);
		}
		
		return buttonInfo;
	}
	
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == buttonInfo) {
			// The comments frame is built on the first click and after that is only shown or
			// hidden. Closing it hides it, so the same frame is reused.
			if (popupInfo == null) {
				popupInfo = new JFrame("Comments - "+vectorHier.lastElement());
				popupInfo.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				popupInfo.setSize(300,150);
				JEditorPane commentsHtml = new JEditorPane();
				commentsPane = new JScrollPane(commentsHtml,
						JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				commentsHtml.setEditable(false);
				commentsHtml.setContentType("text/html");
				commentsHtml.setText(Comments);
				commentsHtml.addHyperlinkListener(this);
				popupInfo.add(commentsPane);
				Settings.globalOpenCommentsPane(popupInfo);
			} 
			// Scrolls to the top after pending events have run, so reopened comments start at
			// their first line.
			resetScrollBar();
			
			if (popupInfo.isVisible()) {
				popupInfo.setVisible(false);
			}
			else {
				//popup goes beside the Button	
				Point p = buttonInfo.getLocationOnScreen();
				p.x += buttonInfo.getWidth()+1;
				popupInfo.setLocation(p);
				popupInfo.setVisible(true);
			}
		}
		
	}
	
	protected void resetScrollBar() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				commentsPane.getVerticalScrollBar().setValue(0);
			}
		});
	}
	
	public void hyperlinkUpdate(HyperlinkEvent event) {
		// Only clicks open the browser; hover enter and exit events are ignored.
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			TSCreator.launchBrowser(event.getURL().toExternalForm());
		}
	}

	public void putSettingsReference(Settings settings) {
		// Keeps the first Settings given; later calls have no effect.
		if (this.settings == null) {
			this.settings = settings;
		}
	}
	
	/**
	 * Each result ticked for a column raises the column's count, and each one unticked lowers it;
	 * the column stays charted while the count is above zero. For example, with two hits in one
	 * column, ticking both gives 1 then 2. Unticking one gives 1 and the column is clicked on
	 * again. Unticking the other gives 0, and a selected column is clicked off.
	 */
	private void searchCheckItem(String columnName, boolean selected) {
		//for each of the children
		Iterator iter = settings.ds.currentSubRoot.getSubColumns();
		while (iter.hasNext()) {
			DataColumn dc = (DataColumn)iter.next();
			//search for columnName in these children
			if (dc.name.equalsIgnoreCase(columnName)) {
				if (selected)
					dc.noofTimesResultSelected++;
				else dc.noofTimesResultSelected--;
				if (dc.noofTimesResultSelected == 0) {
					if (dc.checkboxPanel.checkbox.isSelected())
						dc.checkboxPanel.checkbox.doClick();
				}
				else {
					// Clearing the box first means doClick always leaves it selected and fires its
					// action; Settings is then told about the column.
					if (dc.checkboxPanel.checkbox.isSelected()) {
						dc.checkboxPanel.checkbox.setSelected(false);
					}
					dc.checkboxPanel.checkbox.doClick();
					settings.clickedColumnsInSearch(dc);
				}
			}
			// Also walks every descendant, so matching columns at any depth are updated, not just
			// direct children.
			searchColumn(dc, columnName, selected);
		}//while
	}
	
	/**
	 * Recursive depth-first walk that applies the same count and click rules as searchCheckItem to
	 * each descendant, casting every node to DataColumn.
	 */
	private void searchColumn(TreeNode node, String columnName, boolean selected) {
		if (node.getChildCount() >= 0){
		  for (Enumeration e=node.children() ; e.hasMoreElements() ; ) {
			  TreeNode n = (TreeNode)e.nextElement();
			  DataColumn p = (DataColumn)n;
			  if (p.name.equalsIgnoreCase(columnName)) {
				  if (selected)
					  p.noofTimesResultSelected++;
				  else p.noofTimesResultSelected--;
				  if (p.noofTimesResultSelected == 0) {
					  if (p.checkboxPanel.checkbox.isSelected()) 					
						  p.checkboxPanel.checkbox.doClick();
				  }
				  else {
					  if (p.checkboxPanel.checkbox.isSelected()) {
						  p.checkboxPanel.checkbox.setSelected(false);
					  }
					  p.checkboxPanel.checkbox.doClick();
					  settings.clickedColumnsInSearch(p);
				  }
			  }
			  searchColumn(n, columnName, selected);
		  } 
		}
	}
	
	/**
	 * For example, a first hit with bounds 65.5 and 66.0 sets the range to those values. A later
	 * hit at 70.0 raises the upper end to 70.0 while the lower end stays 65.5. Unticking does not
	 * shrink this shared range; only Settings receives the flag along with the bounds.
	 */
	private void pruneAgeRange(boolean selected) {
		
		//initialize the chart age range the first time
		if (lowerAgetoChart == Double.NEGATIVE_INFINITY && 
				upperAgetoChart == Double.POSITIVE_INFINITY) {
			upperAgetoChart = uboundAge;
			lowerAgetoChart = lboundAge;
		}
		//identify oldest and youngest age
		if (this.lboundAge < lowerAgetoChart)
			this.lowerAgetoChart = this.lboundAge;
		if (this.uboundAge > upperAgetoChart)
			this.upperAgetoChart = this.uboundAge;
		//pass the selection and this point's age bounds to the settings
		settings.updateAgeSet(selected, lboundAge, uboundAge);
		settings.updateAgeFromSearchResults();
	}
}
