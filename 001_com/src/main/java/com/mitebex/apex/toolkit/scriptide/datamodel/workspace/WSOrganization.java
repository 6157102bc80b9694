package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Organization;

/**
 * Interface extending
 * <tt>com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Organization</tt>
 * for use in any class in the workspace tree.
 * 
 */
public interface WSOrganization
extends Organization, 
        WSItem {
    
  /**
   * Sets the organization's unique identifier.
   *
   * @param id the organization's unique identifier.
   */
  void setId(Integer id);


  /**
   * Sets the organization's name.
   *
   * @param name an organization's name.
   */
  void setName(String name);

}
