package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Root;

/**
 * Interface defining the behaviour of implementing classes of the root node type.
 * <p>A root node is the object placed at the root of a tree.
 * 
 * 
 */
public interface WSRoot
extends Root, 
        WSItem {

}
