package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.PasswordPropertyValue;
import com.quabelor.reb.helper.NullUtil;

/**
 * Models a password property as the user defines it: length limits and an optional pattern that
 * values must match when validation is switched on.
 */
public class PasswordProperty extends Property {

  private static final long serialVersionUID = 1L;

  private int maxLength = TextPropertyConstants.MAX_LENGTH;
  private int minLength = TextPropertyConstants.MIN_LENGTH;

  private String validationRegularExpression;

  /**
   * public no-arg constructor
   */
  public PasswordProperty() {
  }

  /**
   * ctor
   */
  public PasswordProperty(final String name) {
    super(PropertyBaseType.PASSWORD, name);
  }

  public long getMinLength() {
    return minLength;
  }

  public long getMaxLength() {
    return maxLength;
  }

  public void setLengthLimits(int minLength, int maxLength) {
    this.minLength = minLength;
    this.maxLength = maxLength;
  }

  /** a null entry is handled as an empty String */
  public String getValidationRegularExpression() {
    return NullUtil.nullCleanString(validationRegularExpression);
  }

  public void setValidationRegularExpression(String validationRegularExpression) {
    this.validationRegularExpression = NullUtil.nullCleanString(validationRegularExpression);
  }

  @Override
  protected void setDefaultValueFromString(String defaultValue) {
    super.setDefaultValue(defaultValue);
  }

  /**
   * Creates a PasswordPropertyValue instance holding the given value
   */
  @Override
  public PasswordPropertyValue createPropertyValue(String initialValue) {
    return new PasswordPropertyValue(this, initialValue);
  }
}
