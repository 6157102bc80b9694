package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.OrganizationNode;

import org.w3c.dom.Element;

/**
 * Organization tree node used in an organization model.
 * 
 *
 */
public class WSOrganizationNode
  extends        OrganizationNode
  implements     WSOrganization {

  /**
   * Constructs a new empty OrganizationNode to hang on the tree.
   * @param id a unique organization id.
   * @param name an organization name.
   */
  public WSOrganizationNode(int id, String name) {
    super(id, name);
  }
  

  /**
   * Constructs a new OrganizationNode to hang on the tree and
   * restores its content from the specified XML element.
   *
   * @param element an XML element from which to restore the
   *        contents of the new tree node.
   */
  public WSOrganizationNode(Element element) {
    super(element);
  }


  //
  // Implements WSOrganization
  //
  /**
   * Returns a name formatted for use in the tree.
   * <p>Convenience method useful for display formatting.
   * 
   * @return a name string formatted for use in the tree
   */
  public String getTitleString() {
    return getName() + SUFFIX;
  }


  private static final long serialVersionUID = 8504845640781297859L;

  // Shared strings
  private static final String   SUFFIX = "";
}
