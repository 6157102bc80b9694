/*
 * Builds an export copy of a script node whose XML output carries the script file's text after the
 * node's own XML. The constructor copies every stored field from an existing node. toXML(Writer)
 * writes the inherited XML, then surrounding tag text and the file content read with the node's
 * encoding. toXML() collects the same output into a string.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.foundation.utility.FileUtilities;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.TextUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Wrapper for a WSScriptNode that includes the script content.
 * <p>It is a transport container in a workspace tree exported to XML.
 *
 */
class WSExportScriptNode extends WSScriptNode {

  private static final long serialVersionUID = 6063468986026319470L;


  public WSExportScriptNode(WSScriptNode node) {
    super(node.getName(), 
          node.getNotes(), 
          node.getType(),
          node.getCodePath(), 
          node.getEncoding(), 
          node.getLastValidated());
  }


  public String toXML() {

    StringWriter sw = new StringWriter();
    try {
      toXML(sw);
    }
    catch (IOException ioe) {
      // Only the IOException's message is carried into the runtime exception.
      throw StandardExceptions.newInstance(RuntimeException.class, ioe.getMessage());
    }

    return sw.toString();
  }
  
  
  /**
   * Writes this node's XML followed by the content of its script file.
   */
  public void toXML(Writer out) throws IOException {
    
    boolean z = WorkspaceModel.z;
    
    super.toXML(out);

    // w buffers on top of out and is never closed, so the flush below is what pushes the text
    // through to out.
    BufferedWriter  w = new BufferedWriter(out);
    
    w.write("");
    w.write(Localization.getXMLTag(STRINGS[1]));

    w.write("");
    w.write(STRINGS[2]);

    BufferedReader    r = FileUtilities.getFileReader(getCodePath(), getEncoding());

    try {
      TextUtilities.copy(r, w, true);
    }
    finally {
      // The reader is closed even when copying fails.
      r.close();
    }

    w.write(STRINGS[0]);
    w.write(STRINGS[3]);
    w.write(Localization.getXMLTag(STRINGS[1]));
    w.write("");
    w.flush();

    if (z) Node.z = !Node.z;
  }


  private static final String[] STRINGS = { "", "", "", "" };
}
