package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptPackageNode;

import org.w3c.dom.Element;

/**
 * Package tree node used in a script package model. 
 *
 * 
 */
class WSScriptPackageNode
extends ScriptPackageNode
implements WSScriptPackage {

/**
 * Constructs a new WSScriptPackageNode to hang on the tree.
 * <p>Its id is always 0.
 * @param name a name for this package.
 * @param type the package's type as defined in <tt>ScriptPackageType</tt>.
 * @param notes a comment describing what's inside the package.
 */
  public WSScriptPackageNode(String name, 
                             ScriptPackageType type, 
                             String notes) { 
    super(Integer.valueOf(0), name, type, notes);
  }
  

  /**
   * Constructs a new WSScriptPackageNode to hang on the tree and
   * restores its content from the specified XML element.
   *
   * @param element an XML element from which to restore the contents 
   * of the new tree node.
   */
  public WSScriptPackageNode(Element element) {
    super(element);
  }
  
 
  //
  // Implements WSScriptPackage
  // Returns a name formatted for use in the script tree.
  // <p>Convenience method useful for display formatting.
  // 
  // @return a name string formatted for use in the script tree
  //
  public String getTitleString() {
    return getName() + SUFFIX;
  }    
  

  private static final long serialVersionUID = 5265444869883279894L;

  // Shared string
  private static final String   SUFFIX = "";
}
