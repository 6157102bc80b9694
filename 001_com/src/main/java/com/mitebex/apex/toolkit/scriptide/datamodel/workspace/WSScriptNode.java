package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptNode;
import com.mitebex.foundation.utility.FileUtilities;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.utility.Validator;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Script tree node used in a package version model.
 * <p>Script nodes are leaf nodes of the package model tree.
 * 
 *
 */
class WSScriptNode
extends ScriptNode
implements WSScript {

  /**
   * Constructs a new WSScriptNode to hang on the tree.
   * <p>This incarnation stores the following information in the tree node:
   * <ul>
   * <li>Script path
   * <li>Script file encoding
   * <li>Last validation timestamp.
   * </ul>
   * 
   * @param name a short name describing a script.
   * @param notes a longer description of a script.
   * @param type defines how a script can be used inside a package.
   * @param codePath stores the fully qualified script path.
   * @param encoding stores the encoding used for the code path.
   * @param lastValidated timestamp of last validation.
   */
  WSScriptNode(String name,
               String notes,
               ScriptType type, 
               File codePath, 
               String encoding, 
               Date lastValidated) {
    
    super(name, notes, type);
    synchronized (this.lock) {
      setCodePath(codePath);
      setEncoding(encoding);
      setLastValidated(lastValidated);
    }
  }


  /**
   * Constructs a new ScriptNode to hang on the tree and
   * restores its content from the specified XML element.
   *
   * @param element an XML element from which to restore the
   *        contents of the new tree node.
   */
  WSScriptNode(Element element) {
    super(element);
  }


  /**
   * Sets the file path from where a script was loaded.
   * <p>The <b>absolute</b> path is stored as a node property.
   * 
   * @param codePath the file path from where a script was loaded. 
   */
  public void setCodePath(File codePath) {
    
    Validator.filePath(codePath);
    
    synchronized (this.lock) {
      setProperty(Localization.getXMLTag(STRINGS[0]), 
                  codePath.getAbsolutePath());
      this.path = codePath;
    }
  }


  /** 
   * Stores the encoding of the file from which a script was loaded.
   * 
   * @param encoding the encoding used for the script file.
   */
  public void setEncoding(String encoding) {
    
    Validator.nonempty(encoding);
    
    synchronized (this.lock) {
      setProperty(Localization.getXMLTag(STRINGS[1]), encoding);
    }
  }
  
  /**
   * Stores the timestamp for when this script was last validated.
   * @param lastValidated The date object representing when this script was last validated for correctness.
   */
  public void setLastValidated(Date lastValidated) {
    
    Validator.nonnull(lastValidated);
    
    synchronized (this.lock) {
      setProperty(Localization.getXMLTag(STRINGS[2]), Settings.getTimestampFormat().format(lastValidated));
    }
  }


  /**
   * Returns the absolute path of the script this node represents.
   * <p>The path is read from the node properties on first use.
   * 
   * @return the script path stored in this node
   */
  public File getCodePath() {
    if (this.path == null) { 
      this.path = new File(getProperty(Localization.getXMLTag(STRINGS[0])));
    }
    return this.path;
  }


  /**
   * Returns the encoding used by this script's content, if any is defined.
   *
   * @return the encoding used by this script's content, if any is defined.
   */
  public String getEncoding() {
    synchronized (this.lock) {
      return getProperty(Localization.getXMLTag(STRINGS[1]));
    }
  }


  /**
   * Returns the content of this script node, read from its
   * code path using its encoding.
   *
   * @return the script content of this tree node.
   */
  public String getContent() {
    synchronized (this.lock) {
      try {
        return FileUtilities.read(getCodePath(), getEncoding());
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }


  /**
   * Returns this script's last validation timestamp, as extracted 
   * from the node's property map.
   * 
   * @return the last-validation timestamp, <tt>null</tt> when none is stored,
   *         or the epoch when the stored value cannot be parsed.
   */
  public Date getLastValidated() {
    synchronized (this.lock) {
      String value = getProperty(Localization.getXMLTag(STRINGS[2]));
      Date d;
      try {
        if (value == null || value.trim().isEmpty()) {
          return null;
        }
        d = Settings.getTimestampFormat().parse(value);
      } 
      catch (ParseException e) {
        System.out.println(STRINGS[3] + getProperty(Localization.getXMLTag(STRINGS[2])));
        d = new Date(0);
      }
      catch (NumberFormatException e) {
        System.out.println(STRINGS[3] + getProperty(Localization.getXMLTag(STRINGS[2])));
        d = new Date(0);
      }
    
      return d;
    }
  }

  /**
   * Returns a name formatted for use in the tree.
   * <p>Convenience method useful for display formatting.
   * 
   * @return a name string formatted for use in the tree
   */
  public String getTitleString() {
    synchronized (this.lock) {
      return getName();
    }
  }

  // synchronization object
  private final Object lock = new Object();


  // Serializable:
  private static final long serialVersionUID = 6964376570462169825L;

  private File          path;

  private static final String[]   STRINGS = { "", "", "", "" };
}
