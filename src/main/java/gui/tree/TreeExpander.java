/*
 * Expands every row whose path has at most LEVELS nodes. The work is handed to the event dispatch
 * thread, and this thread ends right after.
 */
package gui.tree;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Expands the upper levels of a tree on the event dispatch thread, then ends.
 */
public class TreeExpander extends Thread
{
    public static final int LEVELS = 3;
    
    protected JTree tree;
    
    public TreeExpander(JTree tree)
    {
        super("TreeExpander");
        this.tree = tree;
    }
    
    public void run()
    {
        Runnable r = new Runnable() {
            public void run() {
                // getRowCount is read again on each pass, so rows revealed by an expansion are
                // visited too. With LEVELS 3, the root, its children and their children get
                // expanded.
                for (int i = 0; i < tree.getRowCount(); i++)
                {
                    if (tree.getPathForRow(i).getPathCount() <= LEVELS)
                        tree.expandRow(i);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }
}
