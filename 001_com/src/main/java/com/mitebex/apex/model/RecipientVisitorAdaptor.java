/*
 * Visitor that does nothing with each groupable recipient, so subclasses override visit only as
 * needed.
 */
package com.mitebex.apex.model;

public class RecipientVisitorAdaptor implements RecipientVisitor {
  public void visit(GroupableRecipient groupableRecipient) {
    //Empty impl.  
  }
}
