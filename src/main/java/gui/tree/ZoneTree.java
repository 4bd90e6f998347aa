/*
 * A JTree subclass that adds nothing to JTree.
 */
package gui.tree;

import javax.swing.JTree;

public class ZoneTree extends JTree
{
    
}
