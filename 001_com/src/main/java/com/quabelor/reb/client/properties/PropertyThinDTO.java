package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.PropertyValue;

/**
 * A {@link Property} copy that cannot set default values or create property values.
 */
public class PropertyThinDTO extends Property implements PropertyDTO {
  private static final long serialVersionUID = 1L;

  private PropertyThinDTO() { /* enforcing that this be constructed using a Property instance */ }
  
  /**
   * Constructs a copy of the given property.
   */
  public PropertyThinDTO(Property property) {
    // All state comes from the given property; the private no-arg constructor keeps this the only
    // public way to build one.
    super(property);
  }

  @Override
  protected void setDefaultValueFromString(String defaultValue) {
    // A thin copy carries data only, so calling this fails at run time instead of changing the
    // default.
    throw new IllegalStateException("invalid method");
  }

  @Override
  public PropertyValue createPropertyValue(String defaultLanguage) {

    throw new IllegalStateException("invalid method");
  }
}
