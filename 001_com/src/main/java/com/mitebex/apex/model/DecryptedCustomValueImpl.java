/*
 * Wraps a custom value so that reading it decrypts the stored text when its custom field is of the
 * PASSWORD type, and returns it unchanged otherwise. The copy constructor takes the field, id and
 * stored value from another custom value. The cipher comes in through its setter and must be set
 * before a password value is read.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.services.PersonServiceImpl;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.security.SymmetricCipher;
import com.mitebex.foundation.security.SymmetricCipherException;

import org.springframework.beans.factory.annotation.Configurable;

/**
 * A version of the CustomValueImpl that is decrypted on the getValue call.
 * 
 */
@Configurable("DecryptedCustomValueImpl")
public class DecryptedCustomValueImpl extends CustomValueImpl {

  private static final long serialVersionUID = 1L;
  private SymmetricCipher symmetricCipher;
  private static final FormattedLogging logger = FormattedLogging
      .getLogger(PersonServiceImpl.class);

  /**
   * Constructor for Spring.
   */
  public DecryptedCustomValueImpl() {
    super();
  }

  /**
   * Construct from a custom value to decrypt it.
   * 
   * @param cv the custom value to decrypt
   */
  public DecryptedCustomValueImpl(CustomValue cv) {
    super();
    // Only the field, id and stored value are copied; the sync and web-update fields keep their
    // defaults.
    super.setCustomField(cv.getCustomField());
    super.setId(cv.getId());
    super.setValue(cv.getValue());
  }

  @Override
  public String getValue() {
    String value = super.getValue();
    // A custom field must already be set, since its type picks whether to decrypt.
    if (super.getCustomField().getEnumType().equals(CustomType.PASSWORD)) {
      try {
        // If decryption fails, the error is logged and the caller gets the stored text unchanged.
        value = getSymmetricCipher().decrypt(value);
      } catch (SymmetricCipherException e) {
        logger.error("Password field " + super.getCustomField().getName()
            + " was unable to be decrypted");
      }
    }
    return value;
  }

  public SymmetricCipher getSymmetricCipher() {
    return symmetricCipher;
  }

  public void setSymmetricCipher(SymmetricCipher symmetricCipher) {
    this.symmetricCipher = symmetricCipher;
  }
}
