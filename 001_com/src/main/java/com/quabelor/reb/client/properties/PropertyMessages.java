package com.quabelor.reb.client.properties;

/**
 * Entries that are members of this enum are entries within a resource bundle. These resource
 * bundle entries exist to support the creation and editing of properties.
 */
public enum PropertyMessages {
  /**
   * x is not a valid property ...
   */
  PROPERTY_INVALID,

  /**
   * The name ''{0}'' can\u2019t be used because it\u2019s already in use by a property.\nChoose a different name.
   */
  PROPERTY_NAME_ALREADY_IN_USE,

  /**
   * This property cannot be deleted because the {0} panel and {1} person profile use it.\n\nUse the Dependency Explorer to find out exactly what uses the property. Or remove the property from those devices or groups first, and then delete it.
   */
  PROPERTY_IN_USE_BY_PANEL_AND_PERSON_PROFILE,

  /**
   * This property cannot be deleted because the {0} panel uses it.\n\nUse the Dependency Explorer to find out exactly what uses the property. Or remove the property from those devices or groups first, and then delete it.
   */
  PROPERTY_IN_USE_BY_PANEL,

  /**
   * This property cannot be deleted because the {0} person profile uses it.\n\nUse the Dependency Explorer to find out exactly what uses the property. Or remove the property from those devices or groups first, and then delete it.
   */
  PROPERTY_IN_USE_BY_PERSON_PROFILE,

  /**
   * An unexpected error occurred.  See the server(?) logs for details.
   */
  UNEXPECTED_ERROR_OCCURRED,

  /**
   * '' is not a valid regular expession:
   */
  INVALID_REGULAR_EXPRESSION,

  /**
   * '' does not match regular expession '': 
   */
  DEFAULT_VALUE_REGULAR_EXPRESSION_MISMATCH,

  /**
   * Entries from here on have no documented message text.
   */
  OBJECT_CREATION_ERROR,
  MODEL_OBJECT_NOT_FOUND_ERROR,
  DEVICE_NO_LONGER_EXISTS_ERROR,
  GROUP_NO_LONGER_EXISTS_ERROR,
  USER_NO_LONGER_EXISTS_ERROR,
  USER_SESSION_INVALID_ERROR,
  USER_MISSING_PERMISSION_ERROR;

}
