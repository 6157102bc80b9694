/*
 * Links an enhanced message to one recipient, which may be a person, a device, a group or a
 * dynamic team, along with a fill count. getRecipientCount gives the recipient's size by category.
 * whichFillDoIAffect returns the recipient id only for a group-like recipient with a positive fill
 * count. sync copies only the fill count from an equal recipient. Two static comparator classes
 * order recipients case-insensitively, either by display name or by type-ahead display name, with
 * target name breaking ties.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.time.Group;
import com.mitebex.foundation.log.LogProxy;

import java.util.Comparator;
import java.util.List;


public class EnhancedMessageRecipientImpl extends AlarmPointModelObject implements EnhancedMessageRecipient {
  private static final long serialVersionUID = -5553937384791401087L;

  private EnhancedMessage enhancedMessage;
  private Recipient recipient;
  /**
   * Starts at zero through the two-argument constructor. whichFillDoIAffect only reports a fill
   * when this is above zero.
   */
  private int fillCount;

  public EnhancedMessageRecipientImpl() {
    super();
  }

  /**
   * Defaults the fill count to 0.
   */
  public EnhancedMessageRecipientImpl(EnhancedMessage enhancedMessage, Recipient recipient) {
    this(enhancedMessage, recipient, 0);
  }

  public EnhancedMessageRecipientImpl(EnhancedMessage enhancedMessage, Recipient recipient, int fillNumberToFill) {
    this();
    setEnhancedMessage(enhancedMessage);
    setRecipient(recipient);
    setFillCount(fillNumberToFill);
  }

  @Override
  public EnhancedMessage getEnhancedMessage() {
    return enhancedMessage;
  }

  @Override
  public void setEnhancedMessage(EnhancedMessage enhancedMessage) {
    this.enhancedMessage = enhancedMessage;
  }

  @Override
  public Recipient getRecipient() {
    return recipient;
  }

  @Override
  public void setRecipient(Recipient recipient) {
    this.recipient = recipient;
  }


  @Override
  public int getFillCount() {
    return fillCount;
  }

  @Override
  public void setFillCount(int fillCount) {
    this.fillCount = fillCount;
  }

  /**
   * Person and device count as 1 each. A group counts its workers and a dynamic team counts its
   * members. Any other category also counts as 1.
   */
  public int getRecipientCount() {
    Recipient recipient = getRecipient();
    if (recipient.getCategory() == RecipientCategory.PERSON || recipient.getCategory() == RecipientCategory.DEVICE) {
      return 1;
    }
    else if (recipient.getCategory() == RecipientCategory.GROUP) {
      return ((Group) recipient).getWorkers().size();
    }
    else if (recipient.getCategory() == RecipientCategory.DYNAMIC_TEAM) {
      return ((DynamicTeam) recipient).getNumberOfMembers();
    }
    else {
      return 1;
    }
  }


  @Override
  protected Class<? extends AlarmPointModelObject> getModelClass() {
    return EnhancedMessageRecipientImpl.class;
  }

  @Override
  protected List<Object> registerRequired() {
    return createRequiredList(getEnhancedMessage(), getRecipient());
  }


  /**
   * Requires equals(that), otherwise it throws with the message name and recipient display name.
   * Only the fill count is copied.
   */
  @Override
  public void sync(EnhancedMessageRecipient that) {
    if (!equals(that)) {
      throw new AlarmPointInvalidArgumentException(logString(LogMessages.EMSG_SYNC, getEnhancedMessage().getName(), getRecipient().getDisplayName()));
    }
    setFillCount(that.getFillCount());
  }

  /**
   * Builds a new comparator instance on every call.
   */
  public static Comparator<EnhancedMessageRecipient> getDefaultEnhancedMessageRecipientComparator() {
    return new DefaultEnhancedMessageRecipientComparator();
  }

  /**
   * Null on either side throws ClassCastException. Otherwise it compares display names ignoring
   * case, then target names ignoring case.
   */
  public static class DefaultEnhancedMessageRecipientComparator implements Comparator<EnhancedMessageRecipient> {

    @Override
    public int compare(EnhancedMessageRecipient one, EnhancedMessageRecipient two) {
      if (one == null || two == null) {
        throw new ClassCastException(new LogProxy(DefaultEnhancedMessageRecipientComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
      }
      int result = one.getRecipient().getDisplayName().compareToIgnoreCase(two.getRecipient().getDisplayName());
      if (result == 0) {
        result = one.getRecipient().getTargetName().compareToIgnoreCase(two.getRecipient().getTargetName());
      }
      return result;
    }

  }

  /**
   * Same as the default comparator except that the first key is the recipient's type-ahead display
   * name.
   */
  public static class TypeAheadEnhancedMessageRecipientComparator implements Comparator<EnhancedMessageRecipient> {
    @Override
    public int compare(EnhancedMessageRecipient one, EnhancedMessageRecipient two) {
      if (one == null || two == null) {
        throw new ClassCastException(new LogProxy(DefaultEnhancedMessageRecipientComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
      }
      int result = one.getRecipient().getTypeAheadDisplayName().compareToIgnoreCase(two.getRecipient().getTypeAheadDisplayName());
      if (result == 0) {
        result = one.getRecipient().getTargetName().compareToIgnoreCase(two.getRecipient().getTargetName());
      }
      return result;
    }
  }

    /**
     * Returns the recipient id only when the fill count is positive and the recipient is neither a
     * device nor a person. For example, a group with id 42 and fill count 2 gives 42, while a
     * person or a zero fill count gives -1.
     */
    @Override
    public long whichFillDoIAffect() {
        if(getFillCount() > 0 && RecipientCategory.DEVICE != recipient.getCategory() && RecipientCategory.PERSON != recipient.getCategory()) {
            return recipient.getId();
        }
        return  -1;
    }
}
