/*
 * Wraps one DataColumn as a tree node, owns the check-box panel that draws it, and mirrors the
 * column's changes into the tree. The constructor links panel, node and column and subscribes to
 * the column; createChildNodes then builds the subtree recursively for a MetaColumn.
 * DataColumnChanged updates children and the check box, then reports the change to
 * TreeNodeChangeEventListeners as NodeChangeEvents. Children get the parent's listener Vector
 * itself, so every node in a built subtree shares one list and a listener added to any of them
 * hears them all.
 */
package gui.tree;

import datastore.DataColumn;
import datastore.DataColumnChangeEvent;
import datastore.DataColumnChangeListener;
import datastore.MetaColumn;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class DataColumnTreeNode extends DefaultMutableTreeNode implements DataColumnChangeListener
{
    /**
     * The node listens to this column, and events whose source is another column are ignored.
     */
    public DataColumn col;
    public DataColumnTreePanel panel;
    
    /**
     * Replaced in each child by the parent's Vector, so this list is shared, not copied.
     */
    protected Vector changeListeners = new Vector();
    
    public DataColumnTreeNode(DataColumn col)
    {
        super();
        this.col = col;
        panel = new DataColumnTreePanel();
        panel.setNode(this);
        panel.setToColumn(col);
        
        col.addCheckBoxPanel(panel);
        
        col.addChangeListener(this);
    }
    
    //This will add other tree nodes as children
    public void createChildNodes()
    {
        if (col instanceof MetaColumn)
        {
            MetaColumn mc = (MetaColumn)col;
            Iterator iter = mc.getSubColumns();
            while (iter.hasNext())
            {
                DataColumn c = (DataColumn)iter.next();
                DataColumnTreeNode nn = new DataColumnTreeNode(c);
                // The listener list is shared before add, so the child's own later events reach
                // the same listeners.
                nn.changeListeners = changeListeners;
                add(nn);
                // The event is fired after add so getIndex finds the child, and before the
                // grandchildren are built, so listeners hear of a parent before its children.
                NodeChangeEvent evt = new NodeChangeEvent(3, this, getIndex(nn));
                fireChange(evt);
                nn.createChildNodes();
            }
        }
    }
    
    public void DataColumnChanged(DataColumnChangeEvent evt)
    {
        NodeChangeEvent e = null;
        //Check if this event is for us, really.
        if (evt.getSource() != col)
        {
            System.out.println("DataColunTreeNode change event not for this column.");
            return;
        }
        
        int type = 1;
            
        switch (evt.getType())
        {
            case DataColumnChangeEvent.SELECTION:
                type = 1;
                // Only SELECTION syncs the check box; setChecked keeps the panel from writing the
                // value back into the column.
                panel.setChecked(col.isSelected());
                break;
            case DataColumnChangeEvent.DISPLAY:
                type = 1;
                break;
            case DataColumnChangeEvent.STRUCTURE:
                type = 2;
                switch(evt.getStructChangeType())
                {
                    case 0:
                        break;
                    case 1:
                    {
                        //add the new children
                        MetaColumn mc = (MetaColumn)col;
                        // The range is inclusive: structFrom=2, structTo=3 builds two nodes for
                        // sub-columns 2 and 3, each sending a type 3 event with its index.
                        for (int i = evt.structFrom; i <= evt.structTo; i++)
                        {
                            DataColumnTreeNode nn = new DataColumnTreeNode(mc.getColumnByIndex(i));
                            nn.changeListeners = changeListeners;
                            // Indices at or past the current child count are appended instead of
                            // inserted.
                            if (i >= this.getChildCount()) add(nn);
                            else insert(nn, i);
                            e = new NodeChangeEvent(3, this, getIndex(nn));
                            fireChange(e);
                            nn.createChildNodes();
                        }
                        //each child already fired its own event, so skip the final one
                        return;
                    }
                    case 2:
                    {
                        // One removal event of type 4 is sent per index. The later children move up
                        // after each removal, so each one is removed at structFrom.
                        for (int i = evt.structFrom; i <= evt.structTo; i++)
                        {
                            // Example: children A, B, C, D, E with range 1..3 remove B, C and D in
                            // turn, leaving A and E and sending three events at index 1.
                            remove(evt.structFrom);
                            e = new NodeChangeEvent(4, this, evt.structFrom);
                            fireChange(e);
                        }
                        //same here, return instead of fall-thru
                        return;
                    }
                    case 3:
                    {
                        // insert on a child already in this node first detaches it, so structTo
                        // counts positions after the child is taken out.
                        MutableTreeNode n = (MutableTreeNode)getChildAt(evt.structFrom);
                        insert(n, evt.structTo);
                        break;
                    }
                    default:
                        System.out.println("DataColumnTreeNode received unknown struct event: " + 
                            evt.getStructChangeType() );
                        break;
                }
                break;
            default:
                System.out.println("DataColumnTreeNode received unknown event: " + evt.getType());
                break;
        }
        
        // Selection, display, moves and unknown kinds are reported with index 0 as a change to
        // this node itself.
        if (e == null) e = new NodeChangeEvent(type, this, 0);
        
        fireChange(e);
    }

    protected void fireChange(NodeChangeEvent e)
    {
        // Listeners are called in the order added, on the caller's thread, before fireChange
        // returns.
        Iterator iter = changeListeners.iterator();
        while (iter.hasNext()) 
            ((TreeNodeChangeEventListener)iter.next()).TreeNodeChanged(e);
    }
    
    public void addChangeListener(TreeNodeChangeEventListener c)
    {
        changeListeners.add(c);
    }
}
