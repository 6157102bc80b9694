/*
 * Visitor over recipients, with a single callback for groupable recipients.
 */
package com.mitebex.apex.model;

public interface RecipientVisitor {
  public void visit(GroupableRecipient groupableRecipient);
}
