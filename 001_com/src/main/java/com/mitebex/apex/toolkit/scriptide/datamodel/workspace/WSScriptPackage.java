package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptPackage;

/**
 * Interface defining the behaviour of script package nodes
 * in the workspace tree.
 * 
 * 
 */

public interface WSScriptPackage
extends ScriptPackage, 
        WSItem {

}
