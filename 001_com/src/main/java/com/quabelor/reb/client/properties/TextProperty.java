package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Models a text property as the user defines it
 */
public class TextProperty extends Property {

  private static final long serialVersionUID = 1L;

  private int maxLength = TextPropertyConstants.MAX_LENGTH;
  private int minLength = TextPropertyConstants.MIN_LENGTH;

  private int maxLengthDefault = TextPropertyConstants.MAX_LENGTH_DEFAULT;

  private String validationRegularExpression;

  /**
   * Starts as an empty string, not null, so the null checks in equals and hashCode only apply
   * after setRecording(null).
   */
  private String recording = "";

  private List<Translation> translations;


  /**
   * public no-arg constructor
   */
  public TextProperty() {
  }

  /**
   * ctor
   */
  public TextProperty(final long appId, final String name) {
    super(appId, PropertyBaseType.TEXT, name);
  }

  /**
   * ctor
   */
  public TextProperty(final String name) {
    super(PropertyBaseType.TEXT, name);
  }

  /**
   * The getters widen the int limits to long; setLengthLimits does not check that min is at most
   * max.
   */
  public long getMinLength() {
    return minLength;
  }
  
  public long getMaxLength() {
    return maxLength;
  }
  
  public long getMaxLengthDefault() {
    return maxLengthDefault;
  }
  
  public void setLengthLimits(int minLength, int maxLength) {
    this.minLength = minLength;
    this.maxLength = maxLength;
  }

  @Override
  public void setDefaultValue(final Object pDef) {
    // Only String or null is accepted; anything else throws.
    if ((pDef != null) && !(pDef instanceof String))
      throw new IllegalArgumentException();

    super.setDefaultValue(pDef);
  }

  public String getRecording() {
    return recording;
  }
  public void setRecording(String recording) {
    this.recording = recording;
  }

  public List<Translation> getTranslations() {
    return translations;
  }
  public void setTranslations(List<Translation> translations) {
    this.translations = translations;
  }

  @Override
  public void setDefaultValueFromString(String defaultValue) {
    // Goes straight to the parent setter, skipping the String check in setDefaultValue.
    super.setDefaultValue(defaultValue);
  }
  
  /**
   * Duplicates functionality of {@link #getValidationRegularExpression()} for use by persistence.
   *
   * @return the value that used in the DB with the assumption that a null value is an empty String.
   */
  public String getValidationRegularExpressionDBValue() {
    return getValidationRegularExpression();
  }

  /**
   * @return true if a non-empty default value is present, otherwise false.  We consider whitespace an acceptable value
   */
  @Override
  public boolean isDefaultValueSet() {
    // Whitespace-only text counts as set; only null or "" count as unset.
    return this.getDefaultValue() != null && !this.getDefaultValue().isEmpty();
  }

  /** service the hidden DB requirement that a null entry be instead handled as an empty String */
  public String getValidationRegularExpression() {
    // Null is read back as an empty string, so this getter is never null and the null branch in
    // equals never matches.
    return NullUtil.nullCleanString(validationRegularExpression);
  }

  /** service the hidden DB requirement that a null entry be instead handled as an empty String */
  public void setValidationRegularExpression(String validationRegularExpression) {
    this.validationRegularExpression = NullUtil.nullCleanString(validationRegularExpression);
  }

  @Override
  public String getDefaultValue() {
    return getDefaultValueAsString();
  }

  /**
   * Creates a TextPropertyValue instance for the entry
   *
   * @param defaultLanguage the language that this value is for
   * @return TextPropertyValue
   */
  @Override
  public TextPropertyValue createPropertyValue(String defaultLanguage) {

    List<Translation> defaultValues = new ArrayList<>();

    String defaultValue = getDefaultValue();
    // An empty default gives a value with no translations and not one empty translation.
    if (!ValidationHelper.isEmpty(defaultValue)) {
      defaultValues.add(new Translation(defaultLanguage, defaultValue));
    }

    return new TextPropertyValue(this, defaultValues);
  }

  @Override
  public int hashCode() {

    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + this.maxLength;
    result = prime * result + this.maxLengthDefault;
    result = prime * result + this.minLength;
    result = prime * result + ((this.recording == null) ? 0 : this.recording.hashCode());
    result = prime * result + ((this.translations == null) ? 0 : this.translations.hashCode());
    // Uses the raw field while equals uses the cleaned getter; they agree because
    // setValidationRegularExpression stores the cleaned form.
    result = prime * result + ((this.validationRegularExpression == null) ? 0 : this.validationRegularExpression.hashCode());

    return result;
  }

  @Override
  public boolean equals(final Object other) {

    // check for null
    if (other == null) {
      return false;
    }

    // check for reference equality.
    if (other == this) {
      return true;
    }

    // check for type equality.
    if (!(other instanceof TextProperty)) {
      return false;
    }

    // if the inherited equals returns false, we must return false
    boolean flag = super.equals(other);
    if (flag) {
      final TextProperty otherProperty = (TextProperty) other;

      // compare additional primitive fields.
      flag &= this.getMaxLength() == otherProperty.getMaxLength();
      flag &= this.getMaxLengthDefault() == otherProperty.getMaxLengthDefault();
      flag &= this.getMinLength() == otherProperty.getMinLength();
      
      // compare additional object fields.
      flag &= ((this.getRecording() == null) && (otherProperty.getRecording() == null))
              || ((this.getRecording() != null) && this.getRecording().equals(otherProperty.getRecording()));
      flag &= ((this.getValidationRegularExpression() == null) && (otherProperty.getValidationRegularExpression() == null))
              || ((this.getValidationRegularExpression() != null) && this.getValidationRegularExpression().equals(otherProperty.getValidationRegularExpression()));

      // A null list and an empty list count as different.
      flag &= isTranslationListEquals(this.getTranslations(), otherProperty.getTranslations());
    }

    return flag;
  }

  /**
   * Checks to see if two lists that contain <code>Translation</code> instances are equal.
   *
   * @param thisList  the List that this instance is storing
   * @param otherList the other List to compare against this
   * @return <code>true</code> if equal otherwise <code>false</code>
   */
  private boolean isTranslationListEquals(List<Translation> thisList, List<Translation> otherList) {

    // both lists are null
    if (thisList == null && otherList == null) {
      return true;
    }

    // compare the lists when both are present
    boolean flag = false;
    if (thisList != null && otherList != null) {
      flag = thisList.equals(otherList);
    }

    return flag;
  }

}
