/*
 * Enumerates the device kinds, each tied to a fixed numeric code from 0 to 16 that convert returns
 * and getType maps back. Each constant supplies its own description, and a few replace the derived
 * display name. Static helpers turn names into types, with exact case in convertToDeviceType and
 * any case in get. Other helpers list viewable and text type names and group types for voice,
 * phone-number, mobile push and CNS checks.
 */
package com.mitebex.apex.model.devices;

import com.google.common.collect.ImmutableList;
import com.mitebex.foundation.utility.EnumConverter;
import com.mitebex.foundation.utility.ReverseEnumMap;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The types of devices a recipient can have
 * <p>
 */
public enum DeviceType implements Serializable, EnumConverter<DeviceType> {

  /**
   * Email delivery method
   */

  EMAIL(0) {
    @Override
    public String getDescription(){
      return EMAIL_DESCRIPTION;
    }
  },
  /**
   * Voice Call delivery method
   */

  VOICE(1) {
    @Override
    public String getDescription(){
      return VOICE_DESCRIPTION;
    }
  },

  /**
   * Text phone device
   */

  TEXT_PHONE(2) {
    @Override
    public String getDescription(){
      return TEXT_PHONE_DESCRIPTION;
    }
  },

  /**
   * Pager text device
   */

  TEXT_PAGER(3) {
    @Override
    public String getDescription(){
      return TEXT_PAGER_DESCRIPTION;
    }
  },

  NUMERIC_PAGER(4) {
    @Override
    public String getDescription(){
      return NUMERIC_PAGER_DESCRIPTION;
    }
  },

  VIRTUAL(5) {
    @Override
    public String getDescription(){
      return VIRTUAL_DESCRIPTION;
    }
  },

  BES(6) {
    @Override
    public String getDescription(){
      return BES_DESCRIPTION;
    }

    // Overridden because the default formatting would give "Bes".
    @Override
    public String getFormattedName() {
      return "BES";
    }
  },

  IM(7) {
    @Override
    public String getDescription(){
      return IM_DESCRIPTION;
    }

    // The default formatting would give "Im".
    @Override
    public String getFormattedName() {
      return "Instant Messager";
    }

  },

  BROWSER(8) {
    @Override
    public String getDescription(){
      return BROWSER_DESCRIPTION;
    }
  },

  GENERIC(9) {
    @Override
    public String getDescription(){
      return GENERIC_DESCRIPTION;
    }
  },

  APPLE_PUSH(10) {
    @Override
    public String getDescription(){
      return APPLE_PUSH_DESCRIPTION;
    }
  },

  FAX(11) {
    @Override
    public String getDescription() {
      return FAX_DESCRIPTION;
    }
  },

  ANDROID_PUSH(12) {
    @Override
    public String getDescription(){
      return ANDROID_PUSH_DESCRIPTION;
    }
  },

  BLACKBERRY_PUSH(13) {
    @Override
    public String getDescription(){
      return BLACKBERRY_PUSH_DESCRIPTION;
    }
  },

  VOICE_IVR(14) {
    @Override
    public String getDescription() {
      return VOICE_IVR_DESCRIPTION;
    }

    // The default formatting would give "Voice Ivr", lower-casing the acronym.
    @Override
    public String getFormattedName() {
      return "Voice IVR";
    }
  },

  MS_TEAMS(15) {
    @Override
    public String getDescription(){
      return MS_TEAMS_DESCRIPTION;
    }
  },

  SLACK(16) {
    @Override
    public String getDescription(){
      return SLACK_DESCRIPTION;
    }
  };

  /**
   * Numeric value of the Device Type
   */
  private final short value;

  /**
   * Reverse lookup from numeric code to constant, used by getType; it is built from
   * DeviceType.class when the enum initializes.
   */
  private static final ReverseEnumMap<DeviceType> MAP = new ReverseEnumMap<DeviceType>(DeviceType.class);

  /**
   * Every constant except VIRTUAL and BROWSER; the list is immutable, so callers cannot change it.
   */
  public static final List<DeviceType> VIEWABLE_DEVICE_TYPES = ImmutableList.of(EMAIL, VOICE, TEXT_PHONE, TEXT_PAGER, NUMERIC_PAGER, IM, BES, GENERIC, APPLE_PUSH, FAX, ANDROID_PUSH, BLACKBERRY_PUSH, VOICE_IVR, MS_TEAMS, SLACK);

  /**
   * The constant bodies read these strings only when getDescription runs, after class
   * initialization, so they can be declared below the constants. They are not final, so
   * reassigning one changes what getDescription returns.
   */
  protected static String VOICE_DESCRIPTION = "Voice (Phone) Device";
  protected static String EMAIL_DESCRIPTION = "Email Device";
  protected static String TEXT_PAGER_DESCRIPTION = "Text Pager Device";
  protected static String NUMERIC_PAGER_DESCRIPTION = "Numeric Pager Device";
  protected static String TEXT_PHONE_DESCRIPTION = "Text Phone Device";
  protected static String IM_DESCRIPTION = "Instant Messaging Device";
  protected static String BES_DESCRIPTION = "BlackBerry Device";
  protected static String BROWSER_DESCRIPTION = "Browsing Device";
  protected static String VIRTUAL_DESCRIPTION = "Virtual Device";
  protected static String GENERIC_DESCRIPTION = "Generic Device";
  protected static String APPLE_PUSH_DESCRIPTION = "Apple Device";
  protected static String FAX_DESCRIPTION = "Fax Device";
  protected static String ANDROID_PUSH_DESCRIPTION = "Android Push Device";
  protected static String BLACKBERRY_PUSH_DESCRIPTION = "BlackBerry Push Device";
  protected static String VOICE_IVR_DESCRIPTION = "Voice (IVR) Device";
  protected static String MS_TEAMS_DESCRIPTION = "Microsoft Teams Device";
  protected static String SLACK_DESCRIPTION = "Slack Device";

  /**
   * Constructor for a DeviceType
   *
   * @param intValue
   *            Numeric value of the device type
   */
  DeviceType(final int intValue) {
    // Stored as a short to match convert(); every code here lies between 0 and 16, so the cast
    // loses nothing.
    this.value = (short) intValue;
  }

  @Override
  public String toString() {
    // Returns the constant name, e.g. "TEXT_PHONE", not the formatted name.
    return getName();
  }

  /**
   * Get the name of the object
   *
   * @return the name of the DeviceType
   */
  public String getName() {
    return name();
  }

  /**
   * Returns a list of all the viewable device types
   *
   * @return a collection of names for the viewable device types
   */
  public static Collection<String> getViewableDeviceTypeNames() {
    // A HashSet, so the names come back in no fixed order.
    Set<String> deviceTypeNames = new HashSet<String>();
    for (DeviceType viewableDeviceType : VIEWABLE_DEVICE_TYPES) {
      deviceTypeNames.add(viewableDeviceType.getName());
    }
    return deviceTypeNames;
  }

  /**
   * Get the list of text device types (TEXT_PAGER and TEXT_PHONE types)
   *
   * @return a collection of names for the text device types
   */
  public static Collection<String> getTextDeviceTypeNames() {
    Collection<String> deviceTypeNames = new HashSet<String>();
    deviceTypeNames.add(TEXT_PAGER.getName());
    deviceTypeNames.add(TEXT_PHONE.getName());
    return deviceTypeNames;
  }

  /**
   * Matches case exactly: "EMAIL" gives EMAIL, while "email", null or an unknown name gives null.
   */
  public static DeviceType convertToDeviceType(final String value) {
    DeviceType deviceType = null;
    if (value != null) {
      try {
        // An unknown name throws IllegalArgumentException here, which is swallowed so that null is
        // returned.
        deviceType = DeviceType.valueOf(value);
      } catch (final IllegalArgumentException e) {
        // do nothing
      }
    }
    return deviceType;
  }

  /**
   * Get the description for the device type
   *
   * @return Description of the device type
   */
  public String getDescription() {
    // Fallback text; every constant in this enum overrides it.
    return "Description Needed";
  }

  /**
   * Return the name of the device formatted for presentation
   *
   * @return a string with pretty formatting for the device
   */
  public String getFormattedName() {
    StringBuffer buffer = new StringBuffer(this.getName());
    boolean capitalizeNext = false;
    // Starts at index 1, so the first letter stays upper case. Later letters are lowered, each
    // underscore becomes a space, and the letter after it is raised: "TEXT_PHONE" gives "Text
    // Phone" and "MS_TEAMS" gives "Ms Teams".
    for (int i = 1; i < buffer.length(); i++) {
      char c = buffer.charAt(i);
      if (c == '_') {
        buffer.setCharAt(i, ' ');
        capitalizeNext = true;
      } else {
        if (capitalizeNext) {
          buffer.setCharAt(i, Character.toUpperCase(c));
          capitalizeNext = false;
        } else {
          buffer.setCharAt(i, Character.toLowerCase(c));
        }
      }
    }
    return buffer.toString();
  }

  @Override
  public short convert() {
    // The numeric code, e.g. 10 for APPLE_PUSH.
    return value;
  }

  public static DeviceType getType(final short val) {
    // Looks the code up in MAP, the reverse of convert.
    return MAP.get(val);
  }

  public static boolean isVoice(DeviceType type) {
    // Both plain and IVR voice types count as voice.
    return (type == DeviceType.VOICE || type == DeviceType.VOICE_IVR);
  }

  public boolean isMobilePush() {
    return (this == DeviceType.ANDROID_PUSH || this == DeviceType.APPLE_PUSH || this == DeviceType.BLACKBERRY_PUSH);
  }

  public static boolean usePhoneNumber(DeviceType type) {
    // The types addressed by a phone number; null or any other type gives false.
    Collection<DeviceType> deviceTypes = Arrays.asList(VOICE, VOICE_IVR, TEXT_PHONE);
    return deviceTypes.contains(type);
  }

  public boolean isCnsSupported() {
    // Only TEXT_PHONE, EMAIL and TEXT_PAGER are supported.
    return this == DeviceType.TEXT_PHONE || this == DeviceType.EMAIL || this == DeviceType.TEXT_PAGER;
  }

  /**
   * Returns a DeviceType from a string.
   *
   * @param name
   * @return DeviceType
   */
  public static DeviceType get(String name) {
    try {
      // Upper-cases first, so "email" gives EMAIL. A null name makes toUpperCase throw, and that,
      // like an unknown name, is caught and yields null.
      return DeviceType.valueOf(name.toUpperCase());
    } catch (Exception e) {
      return null;
    }
  }
}
