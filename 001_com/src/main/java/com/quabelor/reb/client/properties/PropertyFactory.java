package com.quabelor.reb.client.properties;

import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.io.Serializable;

/**
 * Constructor for concrete {@link Property} instances on the client side
 * <p/>
 * Note that it is static and not a bean.
 */
public class PropertyFactory implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Private so the class is used only through its static methods; it is never instantiated even
   * though it is Serializable.
   */
  private PropertyFactory() {
  }

  /**
   * Creates a property
   *
   * @param appId     id of application that the property belongs to
   * @param baseType  base property type
   * @param name      name of property
   * @return property
   */
  public static Property createProperty(long appId, PropertyBaseType baseType, String name) {

    return PropertyFactory.createProperty(appId, baseType, name, false);
  }

  /**
   * Creates a property
   *
   * @param appId     id of application that the property belongs to
   * @param baseType  base property type
   * @param name      name of property
   * @param isExternal true if this is a property of an external app
   * @return property
   */
  public static Property createProperty(long appId, PropertyBaseType baseType, String name, boolean isExternal) {

    // The concrete subclass comes from the base type first, so the application id and external
    // flag are set on the right instance.
    Property property = PropertyFactory.initProperty(baseType, name);
    property.setApplicationId(appId);
    property.setExternal(isExternal);

    return property;
  }

  /**
   * Create a Person Profile Property
   *
   * @param profileId the person profile this property is related to
   * @param baseType  the type of property
   * @param name      the name of the property
   * @return the created property
   */
  public static Property createPersonProfileProperty(GwtFriendlyUuid profileId, PropertyBaseType baseType, String name) {
    // Person profile properties get no application id or external flag, only the profile id.
    Property property = PropertyFactory.initProperty(baseType, name);
    property.setPersonProfileId(profileId);
    return property;
  }

  private static Property initProperty(PropertyBaseType baseType, String name) {
    Property newProperty;
    // A null baseType throws NullPointerException here, not the IllegalArgumentException below.
    switch (baseType) {
      case NUMBER:
        newProperty = new NumberProperty(name);
        break;
      case TEXT:
        newProperty = new TextProperty(name);
        break;
      case PASSWORD:
        newProperty = new PasswordProperty(name);
        break;
      case BOOLEAN:
        newProperty = new BooleanProperty(name);
        break;
      case LIST_TEXT_SINGLE_SELECT:
        newProperty = new SingleSelectListTextProperty(name);
        break;
      case LIST_TEXT_MULTI_SELECT:
        newProperty = new MultiSelectListTextProperty(name);
        break;
      case HIERARCHY:
        newProperty = new HierarchyPropertyDTO(name);
        break;
      case DURATION:
        newProperty = new DurationProperty(name);
        break;
      // Any base type without a case here is rejected, so a new PropertyBaseType constant needs
      // its own branch to be creatable.
      default:
        throw new IllegalArgumentException("invalid baseType");
    }

    return newProperty;
  }
}
