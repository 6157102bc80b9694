package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;

import java.util.regex.Pattern;

/**
 * Email Device for a recipient
 * <p>
 */
public class EmailDevice extends DeviceImpl {

  private static final long serialVersionUID = -7236288527488840169L;

  /**
   * Maximum length for the email address
   */
  public static final int MAX_LENGTH = 100;

  /**
   * The part before "@" allows Unicode letters and digits plus many symbols; the domain
   * needs no dot, so "a@b" matches.
   */
  public static final Pattern EMAIL_PATTERN = Pattern
          .compile("[\\p{L}\\p{N}\\.\\-_'\\+!#\\$%&'\\*/=\\?\\^_'\\{\\}\\|~`]+"
                  + "@[\\p{L}\\p{N}\\.\\-_\\+]+");

  /**
   * Email address of the device
   */
  private String address;

  public EmailDevice() {
    setCategory(RecipientCategory.DEVICE);
    setStatus(DeviceStatus.ACTIVE);
  }

    @Override
    public GlobalPIN getGlobalPIN() {
        GlobalPIN gpin = new GlobalPIN();
        gpin.setAddress(this.getAddress());
        return gpin;
    }

  /**
   * Get the address of the email device
   *
   * @return String with the email address of the device
   */
  public String getAddress() {
    return address;
  }

  /**
   * Set the email address of the device
   *
   * @param address
   *            String with the email address to set. Must not exceed 100
   *            characters
   */
  public void setAddress(final String address) {
    // A null address passes, since only the upper bound of MAX_LENGTH is given.
    checkLength("Address", address, null, MAX_LENGTH);
    this.address = address;
  }

  public String getAddressAsString() {
    return getAddress();
  }

  /**
   * Skips the length check of setAddress(String), so a longer address can be stored this way; a
   * null argument throws.
   */
  public void setAddress(EmailAddress emailAddress) {
    address = emailAddress.getAddressAsString();
  }

  public void setAddressAsString(String emailAddress) {
    setAddress(emailAddress);
  }

  @Override
  public String getDetails() {
    return getAddress();
  }

  public boolean isValidAddress() {
      // Throws NullPointerException when no address is set. The pattern is compiled from its text
      // on each call.
      return getAddress().matches(EMAIL_PATTERN.pattern());
  }

}
