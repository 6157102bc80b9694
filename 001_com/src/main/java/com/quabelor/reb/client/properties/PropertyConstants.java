package com.quabelor.reb.client.properties;

public interface PropertyConstants {

  /**
   * Type ids are plain strings, and two of them end in "PropTypeId" with no "Prop" in the
   * hierarchy one; match them exactly.
   */
  String BOOLEAN_PROP_TYPE_ID = "BooleanPropTypeId";
  
  String COMBOBOX_PROP_TYPE_ID = "ComboBoxPropTypeId";
  
  String HIERARCHY_TYPE_ID = "HierarchyPropTypeId";
  
  String LIST_PROP_TYPE_ID = "ListPropTypeId";
  
  String NUMBER_PROP_TYPE_ID = "NumberPropTypeId";
  
  String TEXT_PROP_TYPE_ID = "TextPropTypeId";
  
  String PASSWORD_PROP_TYPE_ID = "PasswordPropTypeId";

  String NAME_FIELD_ID = "nameId";
  
  String DESCRIPTION_FIELD_ID = "descriptionId";

  String HELPTEXT_FIELD_ID = "helpTextId";

  String DEFAULTVALUE_FIELD_ID = "defaultValueId";

  /** The recording takes the form of *recordingFileName, e.g.:  *p_r1.wav  */
  String DEFAULT_VALUE_MARKER = "*";
  
  /**
   * The single character for {@link #DEFAULT_VALUE_MARKER}.
   */
  char DEFAULT_VALUE_MARKER_CHAR = '*';
  
  /* Maximum number of characters allowed for text fields. */
  int NAME_MAX_CHARS = 80;

  /**
   * Description and help text share the same 2000-character limit; default values allow twice
   * that.
   */
  int DESCRIPTION_MAX_CHARS = 2000;

  int HELPTEXT_MAX_CHARS = 2000;

  int DEFAULT_VALUE_MAX_CHARS = 4000;

  /** an End Of Line character ... e.g. the '\n' character in *nix */
  char EOL = '\n';
  /**
   * Accepts both Windows and Unix line endings, so text split with it yields no stray carriage
   * returns; the alternation tries the two-character form first.
   */
  String EOL_REGEX = "\\r\\n|\\n";
  
  /**
   * The maximum number of important device properties that a property marked as
   * important is allowed to have.
   */
  int MAX_IMPORTANT_PROP_ALLOWED = 3;

  /* Important device props */

  /** for device properties that serve a system function */
  String  SYSTEM_HANDLING_PREFIX = ":system:handling:";

  /** scriptable device property */
  String SYSTEM_HANDLING_PRIORITY = SYSTEM_HANDLING_PREFIX + "priority";

  /** scriptable device property */
  String SYSTEM_HANDLING_EXPIRATION = SYSTEM_HANDLING_PREFIX + "duration";

  /** scriptable device property */
  String SYSTEM_HANDLING_OVERRIDE_DR = SYSTEM_HANDLING_PREFIX + "overrideDeviceRestrictions";

  /** scriptable device property */
  String SYSTEM_HANDLING_ESCALATION_OVERRIDE = SYSTEM_HANDLING_PREFIX + "escalationOverride";

  /** scriptable device property */
  String SYSTEM_HANDLING_BYPASS_PHONE_INTRO  = SYSTEM_HANDLING_PREFIX + "bypassPhoneIntro";

  /** scriptable device property */
  String SYSTEM_HANDLING_REQUIRE_PHONE_PASSWORD = SYSTEM_HANDLING_PREFIX + "requireAuthentication";

  /** scriptable device property */
  String SYSTEM_HANDLING_VOICEMAIL_OPTIONS = SYSTEM_HANDLING_PREFIX + "voiceMailOptions";
}
