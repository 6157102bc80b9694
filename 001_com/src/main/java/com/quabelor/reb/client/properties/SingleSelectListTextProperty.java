package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.PropertyValueItem;
import com.quabelor.reb.client.properties.value.SingleSelectListTextPropertyValue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Models text property that only allows one selected out of a number of possible values
 */
@SuppressWarnings("GwtInconsistentSerializableClass")
public class SingleSelectListTextProperty extends ListTextProperty {
  private static final long serialVersionUID = 1L;

  protected SingleSelectListTextProperty() {
  }

  /**
   * ctor
   */
  SingleSelectListTextProperty(long appId, String name) {
    super(appId, PropertyBaseType.LIST_TEXT_SINGLE_SELECT, name);
  }

  /**
   * ctor
   */
  public SingleSelectListTextProperty(String name) {
    super(PropertyBaseType.LIST_TEXT_SINGLE_SELECT, name);
  }

  /**
   * Overridden to ensure that only one of the entries is default
   *
   * @param possibleValues the possible values to set
   * @throws IllegalArgumentException if more than one of the values is marked as default
   */
  @Override
  public void setPossibleValues(List<ListPossibleValue> possibleValues) {

    boolean foundDefaultValue = false;
    // A null list throws NullPointerException before the parent setter is reached.
    for (ListPossibleValue possibleValue : possibleValues) {

      if (possibleValue.isDefault()) {
        // A second default fails the whole call, and the previous values stay in place.
        if (foundDefaultValue) {
          throw new IllegalArgumentException("Only one value may be set as the default");
        }

        foundDefaultValue = true;
      }
    }

    super.setPossibleValues(possibleValues);
  }

  /**
   * @return true if we have a default value otherwise false
   */
  @Override
  public boolean isDefaultValueSet() {
    // Default value here is the first entry marked default, not a stored field.
    return this.getDefaultValue() != null && !this.getDefaultValue().getListValue().isEmpty();
  }

  /**
   * @return a PropertyValueItem that represents our default value if we have one otherwise null
   */
  @Override
  public PropertyValueItem getDefaultValue() {

    PropertyValueItem defaultValue = null;
    List<ListPossibleValue> values = this.getPossibleValues();
    if (values != null) {
      for (ListPossibleValue possibleValue : values) {
        // Takes the first default only; null entries in the list are skipped.
        if (possibleValue != null && possibleValue.isDefault()) {
          defaultValue = new PropertyValueItem(possibleValue.getValue());
          break;
        }
      }
    }

    return defaultValue;
  }

  /**
   * Implements the abstract method of {@link Property}
   *
   * @param defaultLanguage the language of the value
   * @return a SingleSelectListTextPropertyValue
   */
  @Override
  public SingleSelectListTextPropertyValue createPropertyValue(String defaultLanguage) {

    PropertyValueItem defaultValue = getDefaultValue();

    Set<PropertyValueItem> values = new HashSet<PropertyValueItem>();
    // With no default, the value starts with an empty set and not a null one.
    if (defaultValue != null) {
      values.add(defaultValue);
    }
    return new SingleSelectListTextPropertyValue(this, values);
  }
}
