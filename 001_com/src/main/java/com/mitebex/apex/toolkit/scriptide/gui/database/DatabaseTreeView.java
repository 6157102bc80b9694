/*
 * Panel that wraps a single-selection JTree in a scroll pane and draws its nodes with
 * CellRenderer. Callers set the model and register selection listeners through the panel instead
 * of reaching the tree.
 */
package com.mitebex.apex.toolkit.scriptide.gui.database;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

class DatabaseTreeView extends JPanel
{
    public DatabaseTreeView()
    {
        // The tree field initializer runs before this body, so the tree already exists when it is
        // configured here.
        this.tree.setCellRenderer(new CellRenderer());
        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        setLayout(new BorderLayout());
        add(new JScrollPane(this.tree), layoutConstraint);
    }
    
    public void setModel(TreeModel model)
    {
        this.tree.setModel(model);
        // Selecting the first row after each new model notifies registered listeners, so
        // CheckOutDialog shows the root's details right away.
        this.tree.setSelectionRow(0);
    }
        
    public void addTreeSelectionListener(TreeSelectionListener listener)
    {
        this.tree.addTreeSelectionListener(listener);
    }

    // Removes the XOR mask from an encoded string literal.
    private static String decode(String s)
    {
        // Each character is XORed with a mask chosen by its index modulo 5, cycling through 109,
        // 26, 105, 90 and 30. For example, index 8 gives 8 % 5 = 3 and mask 90.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 90;
                    break;
                default:
                    mask = 30;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private JTree tree = new JTree();
    /**
     * Used as the BorderLayout position of the tree's scroll pane.
     */
    private static final String layoutConstraint = decode("");
}
