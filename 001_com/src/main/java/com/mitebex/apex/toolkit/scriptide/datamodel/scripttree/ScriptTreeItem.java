package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import javax.swing.tree.TreeNode;

/**
 * A tree node of the script tree that carries an id.
 */

public interface ScriptTreeItem extends TreeNode {
	public Integer getId();
}
