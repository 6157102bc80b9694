package com.mitebex.apex.model;

import com.mitebex.apex.model.search.SearchType;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Timestamp;

/**
 * This is the custom value for a custom field.
 */
public class CustomValueImpl extends AlarmPointModelObject implements CustomValue, SynchronizableModelObject {

  private static final long serialVersionUID = 1L;
  private CustomField customField;
  private String value;
  private Long webUpdated;

  private String externalKey;
  private boolean externallyOwned;
  private Timestamp lastSyncDate;

  @Override
  public CustomField getCustomField() {
    return customField;
  }

  @Override
  public void setCustomField(CustomField customField) {
    this.customField = customField;
  }

  @Override
  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String getValue() {
    return value;
  }

  /**
   * To String returns the Value.
   * 
   * @return a string representation of the value
   */
  public String toString() {
    return getValue();
  }

  @Override
  public boolean matchesCustomFieldById(long customFieldId) {
    // Throws NullPointerException if no custom field is set.
    return getCustomField().getId() == customFieldId;
  }

  /**
   * Does an operator check on the current value against the provided value.
   * 
   * @param value the value to match against
   * @param operator the operator to use for the match
   * @return true if there is a matched result
   */
  public boolean matchesValue(String value, SearchType operator) {
    // Matching is case-insensitive. It only runs for a non-null displayable operator, and a
    // non-null value is needed unless the operator is boolean. The stored value must be non-null
    // for every branch except TRUE and FALSE, or this throws NullPointerException.
    if (operator != null && (operator.isBoolean() || value != null)
        && operator.isDisplayable()) {
      if (operator.equals(SearchType.BEGINS_WITH)) {
        return this.value.toUpperCase().startsWith(value.toUpperCase());
      } else if (operator.equals(SearchType.ENDS_WITH)) {
        return this.value.toUpperCase().endsWith(value.toUpperCase());
      } else if (operator.equals(SearchType.EQUALS)) {
        return this.value.equalsIgnoreCase(value);
      } else if (operator.equals(SearchType.CONTAINS)) {
        return this.value.toUpperCase().contains(value.toUpperCase());
      } else if (operator.equals(SearchType.GREATER_THAN)) {
        // if we are dealing with int compare numbers else string compare
        if (getCustomField().getEnumType().equals(CustomType.INTEGER)) {
          // Both sides must parse as int: "10" > "9" is true here, while the string comparison
          // below would say false. A non-numeric or out-of-range value throws
          // NumberFormatException.
          return Integer.parseInt(this.value) > Integer.parseInt(value);
        }
        return this.value.compareToIgnoreCase(value) > 0;
      } else if (operator.equals(SearchType.LESS_THAN)) {
        // if we are dealing with int compare numbers else string compare
        if (getCustomField().getEnumType().equals(CustomType.INTEGER)) {
          return Integer.parseInt(this.value) < Integer.parseInt(value);
        }
        return this.value.compareToIgnoreCase(value) < 0;
      } else if (operator.equals(SearchType.TRUE)) {
        return Boolean.TRUE.toString().equals(this.value);
      } else if (operator.equals(SearchType.FALSE)) {
        // FALSE also matches an empty or unset stored value, so a boolean field that was never
        // filled in counts as false.
        return Boolean.FALSE.toString().equals(this.value)
            || StringUtility.isEmptyString(this.value);
      }
    }
    return false;
  }

  @Override
  public int compareTo(CustomValue customValue) {
    // The order is reversed (the argument's field compared with this one), so values sort in
    // descending order of their custom field.
    return customValue.getCustomField().compareTo(this.customField);
  }

  /**
   * @return the getModelClass
   */
  protected Class<? extends AlarmPointModelObject> getModelClass() {
    return CustomValueImpl.class;
  }

  @Override
  public Long getWebUpdated() {
    return webUpdated;
  }

  @Override
  public void setWebUpdated(Long webUpdated) {
    this.webUpdated = webUpdated;
  }

  @Override
  public String getExternalKey() {
    return externalKey;
  }

  @Override
  public void setExternalKey(String externalKey) {
    this.externalKey = externalKey;
  }

  @Override
  public boolean isExternallyOwned() {
    return externallyOwned;
  }

  @Override
  public void setExternallyOwned(boolean externallyOwned) {
    this.externallyOwned = externallyOwned;
  }

  @Override
  public Timestamp getLastSyncDate() {
    return lastSyncDate;
  }

  @Override
  public void setLastSyncDate(Timestamp lastSyncDate) {
    this.lastSyncDate = lastSyncDate;
  }

  @Override
  public boolean isNew() {
    // An id of 0 means the value has not been persisted yet.
    return getId() == 0;
  }

}
