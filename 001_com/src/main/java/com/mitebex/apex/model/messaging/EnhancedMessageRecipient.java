/*
 * Declares a recipient attached to an enhanced message, with a fill count, a way to count the
 * people reached, a sync from another recipient and the fill it affects.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.Recipient;

public interface EnhancedMessageRecipient {

  public EnhancedMessage getEnhancedMessage();

  public void setEnhancedMessage(EnhancedMessage enhancedMessage);

  public Recipient getRecipient();

  public void setRecipient(Recipient recipient);


  public int getFillCount();

  public void setFillCount(int affectedFillNumber);

  public int getRecipientCount();

  public void sync(EnhancedMessageRecipient that);

  /**
   * Implementations return a recipient id or -1.
   */
  public long whichFillDoIAffect();
}
