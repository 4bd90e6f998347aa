/*
 * Row component for one tree node: a check box beside an HTML label with the column's name. The
 * label text is rebuilt from the column name, with datapack links fixed when the column has file
 * info, colored by the stored foreground, and prefixed by a red notice when the column is grayed
 * out. A check-box click writes the selection back to the column and checks every unchecked
 * ancestor, while setChecked lets the node change the box without writing back. The cell editor
 * hit-tests clicks with willThisCheck.
 */
package gui.tree;

import datastore.DataColumn;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

import util.HTMLPreprocessor;
import util.Util;

public class DataColumnTreePanel extends JPanel implements ActionListener
{
    /**
     * Public so the cell editor and ancestor walks can read and click it directly.
     */
    public JCheckBox checkbox;
    JLabel label;
    /**
     * Kept so the label can be rebuilt in this color when the column changes.
     */
    Color foregroundColor;
    DataColumnTreeNode tree_node;
    DataColumn col;
    
    public DataColumnTreePanel()
    {
        super();
        setLayout(new FlowLayout());
        checkbox = new JCheckBox();
        checkbox.addActionListener(this);
        add(checkbox);
        label = new JLabel("title");
        add(label);
        
        setBorder(BorderFactory.createEmptyBorder());
        checkbox.setBorder(BorderFactory.createEmptyBorder());
        label.setBorder(BorderFactory.createEmptyBorder());
        doLayout();
    }
    
    protected String getColNameFixedHTML()
    {
        String name = col.name;
        if (col.fileInfo != null)
        {
            name = HTMLPreprocessor.findAndFixDatapackLinks(name, col.fileInfo);
        }
        return name;
    }
    
    @Override
    public void setForeground(Color foreground)
    {
        foregroundColor = foreground;
        // Without a column only the color is stored and the label text stays as it is.
        if (col != null)
        {
            String text = "<html>";
            if (col.grayedOut)
            {
                text += "<font size=\"-6\" color=\"red\">(NO DATA IN TIME INTERVAL)</font>"
                + " <i><font color=\"#" + Util.colorToHex(foregroundColor) + "\">"
                + getColNameFixedHTML() + "</font></i>";
            }
            else
            {
                text += "<font color=\"#" + Util.colorToHex(foregroundColor) + "\">"
                + getColNameFixedHTML() + "</font>";
            }
            text += "</html>";
            label.setText(text);
            doLayout();
        }
    }
    
    private boolean ignoreCheck = false;
    public void setChecked(boolean c)
    {
        // While the flag is set, actionPerformed returns without touching the column.
        ignoreCheck = true;
        checkbox.setSelected(c);
        ignoreCheck = false;
    }
    
    public void setToColumn(DataColumn col)
    {
        this.col = col;
        checkbox.setSelected(col.isSelected());
        if (col.grayedOut)
        {
            label.setText("<html><font size=\"-6\" color=\"red\">(NO DATA IN TIME INTERVAL)</font>" +
                " <i><font color=\"#" + Util.colorToHex(foregroundColor) + "\">" + getColNameFixedHTML() + "</font></i></html>");
        }
        else
        {
            label.setText("<html><font color=\"#" + Util.colorToHex(foregroundColor) + "\">" + getColNameFixedHTML() + "</font></html>");
        }
        doLayout();
    }
    
    public boolean willThisCheck(Point p)
    {
        Rectangle bounds = checkbox.getBounds();
        // The point must be in this panel's coordinates, and the bounds are only meaningful after
        // the panel has been laid out at its real size.
        return bounds.contains(p);
    }
    
    public void checkboxClick()
    {
        // doClick fires actionPerformed just like a user click.
        checkbox.doClick();
    }
    
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource() == checkbox)
        {
            if (ignoreCheck) return;
            // Unchecking changes only this column; ancestors and children keep their state.
            col.setSelected(checkbox.isSelected());
            
            //checking a node also checks all of its ancestors
            if (checkbox.isSelected())
            {
                TreeNode node = tree_node;
                // Each doClick on an unchecked ancestor runs that panel's handler, which selects
                // its column and walks up again from there. Example: checking a leaf under
                // unchecked B under unchecked A clicks B, B's handler clicks A, and the leaf's
                // loop then finds A already checked.
                while ((node = node.getParent()) != null)
                {
                    if (node instanceof DataColumnTreeNode)
                    {
                        DataColumnTreeNode casted_node = (DataColumnTreeNode)node;
                        if (!casted_node.panel.checkbox.isSelected())
                            casted_node.panel.checkbox.doClick();
                    }
                }
            }
        }
    }
    
    public void setNode(DataColumnTreeNode node)
    {
        tree_node = node;
    }
}
