package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.model.scripts.ScriptType;

/**
 * Interface defining the behaviour of WS Script types
 * for use in any class in the workspace tree.
 * 
 *
 */
public interface WSScriptType
extends WSItem {

  /** 
   * Returns the enumerated type defining this script type.
   * 
   * @return the enumerated type defining this script type
   */
  ScriptType getType();
}
