package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptTypeNode;

import org.w3c.dom.Element;

/**
 * Script type tree node used in a package version model.
 * <p>Script type nodes are parents to the script nodes
 * they contain.
 * 
 *
 */
class WSScriptTypeNode
extends ScriptTypeNode
implements WSScriptType {

  /**
   * Constructs a new empty ScriptTypeNode to hang on the tree.
   * 
   * @param type the enumerated script type
   */
  public WSScriptTypeNode(ScriptType type) {

    super(type);
  }



  /**
   * Constructs a new ScriptTypeNode to hang on the tree and
   * restores its content from the specified XML element.
   *
   * @param element an XML element from which to restore the
   *        contents of the new tree node.
   */
  public WSScriptTypeNode(Element element) {
    super(element);
  }
  
  
  //
  // Implements WSScriptType
  // Returns a name formatted for use in the tree
  //
  public String getTitleString() {
    return getName() + SUFFIX;
  }

  
  
  private static final long serialVersionUID = -3349675648512645178L;

  // Shared strings
  private static final String   SUFFIX = "";
}
