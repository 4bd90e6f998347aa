/*
 * Supplies the component a JTree draws for each cell. A DataColumnTreeNode or DataColumn value is
 * drawn by the checkbox panel it holds, recoloured for selection. Any other value falls back to a
 * DefaultTreeCellRenderer.
 */
package gui.tree;

import datastore.DataColumn;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders a column node by its own checkbox panel; other values by a DefaultTreeCellRenderer.
 */
public class CheckboxTreeCellRenderer implements TreeCellRenderer
{
    /**
     * Serves both as the fallback renderer and as the source of the look-and-feel text and
     * selection colours, so column panels match ordinary cells.
     */
    protected DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        JPanel panel = null;
        if (value instanceof DataColumnTreeNode)
            panel = ((DataColumnTreeNode)value).panel;
        else if (value instanceof DataColumn)
            panel = ((DataColumn)value).panel;
        // A node or column whose panel field is still null also falls back, so a component is
        // always returned.
        if (panel == null)
            return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        
        if (selected)
        {
            panel.setForeground(defaultRenderer.getTextSelectionColor());
            panel.setBackground(defaultRenderer.getBackgroundSelectionColor());
        }
        else
        {
            panel.setForeground(defaultRenderer.getTextNonSelectionColor());
            // Unselected panels take the tree's own background rather than the renderer's, so they
            // blend into the tree.
            panel.setBackground(tree.getBackground());
        }
        return panel;
    }
}
