package gui.tree;

/**
 * A change of a DataColumnTreeNode: type 1 node changed, 2 structure changed, 3 child inserted at
 * index, 4 child removed from index.
 */
public class NodeChangeEvent
{
    protected int type;
    protected DataColumnTreeNode node;
    protected int index;
    
    public NodeChangeEvent(int type, DataColumnTreeNode node, int index)
    {
        this.type = type;
        this.node = node;
        this.index = index;
    }
    
    public int getType()
    {
        return type;
    }
    
    public DataColumnTreeNode getNode()
    {
        return node;
    }
    
    public int getIndex()
    {
        return index;
    }
}
