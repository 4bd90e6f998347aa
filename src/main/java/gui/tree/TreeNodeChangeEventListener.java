package gui.tree;

/**
 * Listener for the NodeChangeEvents a DataColumnTreeNode fires.
 */
public interface TreeNodeChangeEventListener
{
    public void TreeNodeChanged(NodeChangeEvent e);
}
