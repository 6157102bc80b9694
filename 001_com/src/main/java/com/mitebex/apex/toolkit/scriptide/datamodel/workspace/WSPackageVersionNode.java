package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.PackageVersionNode;

import org.w3c.dom.Element;

/**
 * Package version tree node used in an package version model.
 * <p>Package version nodes have one child per script type of their package type.
 * 
 *
 */
public class WSPackageVersionNode
extends        PackageVersionNode
implements     WSPackageVersion {

  /**
   * Constructs a new empty PackageVersionNode to hang on the tree.
   * 
   * @param id unique identifier for a package version
   * @param name package name
   * @param status status of the package
   * @param notes free text field
   * @param type package type as defined in <tt>ScriptPackageType</tt>
   */
  public WSPackageVersionNode(Long id, 
                              String name, 
                              ScriptPackageVersionStatus status, 
                              String notes, 
                              ScriptPackageType type) {  
    
    super(id, name, status, notes, type);

    switch (type) {
      case BUSINESS: 
        createBusinessScriptTypes();
        break;
      
      case CALLOUT: 
        createPhoneCalloutScriptTypes();
        break;
        
      case CALLIN:
        createCallInScriptTypes();
        break;
    }
  }
  

  /**
   * Constructs a new PackageVersionNode to hang on the tree and
   * restores its content from the specified XML element.
   *
   * @param element an XML element from which to restore the
   *        contents of the new tree node.
   */
  public WSPackageVersionNode(Element element) {
    super(element);
  }
  
  
  //
  // Implements WSItem
  //
  public String getName() {
    return super.getName();
  }
  


  //
  // Implements WSPackageVersion
  //
  /**
   * Returns a package name formatted for use in the package tree.
   * <p>Convenience method useful for display formatting.
   * 
   * @return a package name string formatted for use in the package tree
   */
  public String getTitleString() {
    return super.getName() + SUFFIX;
  }
  
  

  //
  // Private methods:
  //
  /**
   * Creates script type nodes for a package of the built-in <tt>BUSINESS</tt> type. 
   * <p>Appends one script type node as a child of this node for each
   * of the four fixed-purpose script types.
   */
  private void createBusinessScriptTypes() {
    
    add(new WSScriptTypeNode(ScriptType.PROCESS));
    add(new WSScriptTypeNode(ScriptType.HANDLER));
    add(new WSScriptTypeNode(ScriptType.PRESENTATION));
    add(new WSScriptTypeNode(ScriptType.INTERACTION));
  }


  /**
   * Creates script type nodes for a package of the built-in <tt>CALLOUT</tt> type. 
   * <p>Appends one script type node as a child of this node for each
   * of the two fixed-purpose script types.
   */
  private void createPhoneCalloutScriptTypes() {

    add(new WSScriptTypeNode(ScriptType.CONTACT));
    add(new WSScriptTypeNode(ScriptType.INTERACTION));
  }


  /**
   * Creates script type nodes for a package of the built-in <tt>CALLIN</tt> type. 
   * <p>Appends one script type node as a child of this node for each
   * of the two fixed-purpose script types.
   */
  private void createCallInScriptTypes() {

    add(new WSScriptTypeNode(ScriptType.CONTACT));
    add(new WSScriptTypeNode(ScriptType.INTERACTION));
  }


  // Shared strings
  private static final String   SUFFIX = "";
}
