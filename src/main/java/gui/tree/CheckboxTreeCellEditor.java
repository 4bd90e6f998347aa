/*
 * Lets a JTree edit rows by handing back the node's own panel as the editor component, so clicks
 * reach that panel's check box. isCellEditable and shouldSelectCell use the same hit test: find
 * the row under the mouse, lay out that row's DataColumnTreePanel at the row's bounds, and ask
 * whether the point falls on the check box. A single click on the box starts editing without
 * changing the selection, while other clicks select the row and do not edit. Editing carries no
 * value of its own: stopping always succeeds and listeners are not kept.
 */
package gui.tree;

import datastore.DataColumn;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class CheckboxTreeCellEditor implements TreeCellEditor
{
    /**
     * Tree whose rows the hit tests map clicks onto; it is set once in the constructor.
     */
    JTree tree;
    
    public CheckboxTreeCellEditor(JTree t)
    {
        tree = t;
    }
    
    public Component getTreeCellEditorComponent(JTree tree,
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row)
    {
        JPanel panel;
        // A DataColumn value supplies its own panel field as the editor component.
        if (value instanceof DataColumn)
        {
            DataColumn node = (DataColumn)value;
            panel = node.panel;
            System.out.println("Using DataColumn in tree EDITOR.");
        }
        else if (value instanceof DataColumnTreeNode)
        {
            DataColumnTreeNode node = (DataColumnTreeNode)value;
            panel = node.panel;
        }
        else
        {
            System.out.println("Using NULL in tree EDITOR.");
            // Any other value gives no editor component.
            return null;
        }
        return panel;
    }

    public void cancelCellEditing()
    {
    }
    public boolean stopCellEditing()
    {
        return true;
    }
    public Object getCellEditorValue()
    {
        // No edited data is produced, so the editor itself stands in as the value.
        return this;
    }
    public boolean isCellEditable(java.util.EventObject evt)
    {
        if (evt instanceof MouseEvent)
        {
            MouseEvent mevt = (MouseEvent)evt;
            // Only single clicks are tested; double clicks and events that are not mouse events
            // never start editing.
            if (mevt.getClickCount() == 1)
            {
                // getRowForLocation gives -1 when the point is on no row, and the null path check
                // below then skips the hit test.
                int row = tree.getRowForLocation(mevt.getX(), mevt.getY());
                TreePath path = tree.getPathForRow(row);
                if (path != null)
                {
                    DataColumnTreePanel panel = null;
                    Object o = path.getLastPathComponent();
                    if (o instanceof DataColumnTreeNode)
                    {
                        panel = ((DataColumnTreeNode)o).panel;
                    }
                    // a row of another node type has no check box to click
                    if (panel == null) return false;
                    Rectangle nodeBounds = tree.getRowBounds(row);
                    // the panel's layout may be from a 0x0 renderer size: lay it out at the row's size
                    panel.setSize(nodeBounds.getSize());
                    panel.doLayout();
                    
                    // translate the click into the row's coordinate space
                    Point p = mevt.getPoint();
                    // Example: a row with bounds at x=40, y=36 and a click at (45, 40) gives (5,
                    // 4), which can be compared with the check box bounds inside the panel.
                    p.x -= nodeBounds.x;
                    p.y -= nodeBounds.y;
                    // Only a click inside the check box starts editing, so the live panel is
                    // placed in the tree and the box receives the click.
                    if (panel.willThisCheck(p))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean shouldSelectCell(java.util.EventObject evt)
    {
        if (evt instanceof MouseEvent)
        {
            MouseEvent mevt = (MouseEvent)evt;
            if (mevt.getClickCount() == 1)
            {
                int row = tree.getRowForLocation(mevt.getX(), mevt.getY());
                TreePath path = tree.getPathForRow(row);
                if (path != null)
                {
                    DataColumnTreePanel panel = null;
                    Object o = path.getLastPathComponent();
                    if (o instanceof DataColumnTreeNode)
                    {
                        panel = ((DataColumnTreeNode)o).panel;
                    }
                    // Rows of other node types select normally.
                    if (panel == null) return true;
                    Rectangle nodeBounds = tree.getRowBounds(row);
                    panel.setSize(nodeBounds.getSize());
                    panel.doLayout();
                    
                    Point p = mevt.getPoint();
                    p.x -= nodeBounds.x;
                    p.y -= nodeBounds.y;
                    if (panel.willThisCheck(p))
                    {
                        // A click on the check box toggles it without moving the selection.
                        return false;
                    }
                }
            }
        }
        return true;
    }
    /**
     * Listeners are not stored, so no editing-stopped or editing-canceled events are ever sent.
     */
    public void addCellEditorListener(CellEditorListener cl)
    {
    }

    public void removeCellEditorListener(CellEditorListener cl)
    {
    }
}
