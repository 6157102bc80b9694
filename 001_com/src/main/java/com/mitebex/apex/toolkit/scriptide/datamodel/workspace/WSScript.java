package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Script;

import java.io.File;
import java.util.Date;

/**
 * Interface defining the behaviour of script nodes in the workspace tree.
 * 
 *
 */
public interface WSScript
extends Script, 
        WSItem {

  /**
   * Returns the file path associated with a script.
   * <p>This path is a fully qualified path locating the
   * file in the user's file system. 
   * 
   * @return the file path associated with a script. 
   */
  File getCodePath();

  /**
   * Returns the encoding defined for the script file.
   *
   * @return the encoding defined for the script file.
   */
  String getEncoding();


  /**
   * Returns the timestamp of the last validation.
   */
  Date getLastValidated();


}
