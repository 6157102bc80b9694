package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.BooleanPropertyValue;
import com.quabelor.reb.client.properties.value.DurationPropertyValue;
import com.quabelor.reb.client.properties.value.HierarchyPropertyValue;
import com.quabelor.reb.client.properties.value.MultiSelectListTextPropertyValue;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PasswordPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValueItem;
import com.quabelor.reb.client.properties.value.SingleSelectListTextPropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PropertyValueFactory implements Serializable {

  private static final long serialVersionUID = 1L;

  private PropertyValueFactory() {
  }

  /**
   * Create a PropertyValue for the passed in property.
   *
   * @param property the property to create the value for
   * @param value    the value for the property
   * @param language the language of the value
   * @return the created PropertyValue
   */
  public static PropertyValue createPropertyValue(Property property, String value, String language) {

    PropertyValue propertyValue = initPropertyValue(property, value, language);

    return propertyValue;
  }

  /**
   * Determines the proper type of PropertyValue to create.
   *
   * @param property the property that we need a PropertyValue for
   * @param value    the value for the property
   * @param language the language of the value
   * @return PropertyValue
   * @throws IllegalArgumentException if the base type of the property is not supported
   */
  private static PropertyValue initPropertyValue(Property property, String value, String language) {

    PropertyValue newPropertyValue;
    switch (property.getBaseType()) {
      case NUMBER:
        // A null or non-numeric value throws NumberFormatException here.
        newPropertyValue = new NumberPropertyValue(property, Long.valueOf(value));
        break;
      case TEXT:
        List<Translation> translations = new ArrayList<>();
        // Text values are stored as one translation in the given language.
        translations.add(new Translation(language, value));
        newPropertyValue = new TextPropertyValue(property, translations);
        break;
      case PASSWORD:
        newPropertyValue = new PasswordPropertyValue(property, value);
        break;
      case BOOLEAN:
        // Any string other than "true", ignoring case, gives false, and so does null.
        newPropertyValue = new BooleanPropertyValue(property, Boolean.valueOf(value));
        break;
      case LIST_TEXT_SINGLE_SELECT:
        // Single and multi select both start with a set holding just the one item.
        Set<PropertyValueItem> propertyValueItems = new HashSet<>();
        propertyValueItems.add(new PropertyValueItem(value));
        newPropertyValue = new SingleSelectListTextPropertyValue(property, propertyValueItems);
        break;
      case LIST_TEXT_MULTI_SELECT:
        Set<PropertyValueItem> multiSelectPropertyValueItems = new HashSet<>();
        multiSelectPropertyValueItems.add(new PropertyValueItem(value));
        newPropertyValue = new MultiSelectListTextPropertyValue(property, multiSelectPropertyValueItems);
        break;
      case HIERARCHY:
        // Hierarchy values become a one-element list holding the raw string.
        List<String> heirarchyPropertyItems = new ArrayList<>();
        heirarchyPropertyItems.add(value);
        newPropertyValue = new HierarchyPropertyValue(property, heirarchyPropertyItems);
        break;
      case DURATION:
        newPropertyValue = new DurationPropertyValue(property, value);
        break;
      default:
        // Same base-type coverage as PropertyFactory; keep the two switches in step.
        throw new IllegalArgumentException("invalid baseType: " + property.getBaseType());
    }

    return newPropertyValue;
  }
}
