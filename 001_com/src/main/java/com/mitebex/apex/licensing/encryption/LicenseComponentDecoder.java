/*
 * Decodes license codes and install-date codes back into data, and checks each against a stored
 * checksum. decode passes the code through toggleScramble and the decoder, reads a salt and four
 * salted fields, rebuilds the checksum with createCRC32Checksum, and only then fills a new
 * License. decodeInstallDate reads the same kind of salted layout with a single date field. Both
 * read a fixed binary order through DataInputStream, so fields must be read exactly in the order
 * they were written.
 */
package com.mitebex.apex.licensing.encryption;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointInvalidLicenseException;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicenseImpl;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.licensing.LogMessages;
import com.mitebex.foundation.licensing.encryption.LicenseSecurity;
import com.mitebex.foundation.utility.StringUtility;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

public class LicenseComponentDecoder extends LicenseSecurity {

  public static boolean z;

  /**
   * Failure modes are: an empty code throws AlarmPointInvalidArgumentException, a checksum
   * mismatch throws AlarmPointInvalidLicenseException, and too few bytes throw
   * AlarmPointInvalidDataException through the IOException handler.
   */
  public License decode(final String code) {
    boolean f = z;

    if (StringUtility.isEmptyString(code)) {
      throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_CODE));
    }

    final License v = new LicenseImpl();
    // The raw code is stored before any decoding, so the returned license carries the exact string
    // it was built from.
    v.setEncodedLicense(code);

    ByteArrayInputStream byteArrayInputStream = null;
    DataInputStream dataInputStream = null;
    try {
      final byte[] decorded = getDecoder().decode(toggleScramble(code));
      byteArrayInputStream = new ByteArrayInputStream(decorded);
      dataInputStream = new DataInputStream(byteArrayInputStream);

      // Layout is a 4-byte salt, then salted id and value ints, then salted expiry and checksum
      // longs: 28 bytes in all; a shorter array makes readInt or readLong throw EOFException,
      // which is an IOException.
      final int salt = dataInputStream.readInt();
      final int id = xor(dataInputStream.readInt(), salt);
      final int value = xor(dataInputStream.readInt(), salt);
      final long milli = xor(dataInputStream.readLong(), salt);
      final long checksum = xor(dataInputStream.readLong(), salt);
      // A stored expiry of 0 means no expiry and becomes null; validate receives that null too, so
      // the checksum must have been built from a null date.
      final Date expiry = milli == 0 ? null : new Date(milli);
      if (!validate(checksum, salt, id, value, expiry)) {
        throw new AlarmPointInvalidLicenseException(
            logString(LogMessages.INVALID_LICENS));
      }

      // Fields are copied only after the checksum matches, so a rejected code leaves no decoded
      // values on any returned object.
      v.setLicensedComponent(LicensedComponent.valueOf(id));
      v.setValue(new Integer(value));
      v.setExpiry(expiry);
    } catch (IOException e) {
      throw new AlarmPointInvalidDataException(logString(
          LogMessages.INVALID_LICENS_CODE, e));
    } finally {
      // Close failures are only logged, so they never replace the decoded result or an exception
      // already thrown.
      try {
        dataInputStream.close();
        byteArrayInputStream.close();
      } catch (IOException e) {
        logInfo(LogMessages.LICENSE_ENCRYPTION_PROBLEM);
      }
    }

    // When AlarmPointObject.z is set, z becomes the opposite of its value at entry; the returned
    // license is not affected.
    if (AlarmPointObject.z) {
      z = !f;
    }
    return v;
  }

  /**
   * Recomputes the checksum from salt, component id, value and expiry, and compares it with the
   * stored one; a change in any of these fields makes it false.
   */
  private boolean validate(final long checksum, final int salt,
      final Integer componentCode, final Integer value, final Date date) {
    final long chk = createCRC32Checksum(salt, componentCode, value, date);
    return checksum == chk;
  }

  /**
   * Unlike decode, the code skips toggleScramble and has no empty check. The layout is a 4-byte
   * salt, a salted 8-byte date and a salted 8-byte checksum: 20 bytes. The return value is the
   * date in milliseconds.
   */
  public long decodeInstallDate(final String dateCode) {
    boolean f = z;

    ByteArrayInputStream byteArrayInputStream = null;
    DataInputStream dataInputStream = null;
    long installDateMillis = 0;
    try {
      final byte[] decorded = getDecoder().decode(dateCode);
      byteArrayInputStream = new ByteArrayInputStream(decorded);
      dataInputStream = new DataInputStream(byteArrayInputStream);

      final int salt = dataInputStream.readInt();
      installDateMillis = xor(dataInputStream.readLong(), salt);

      final long checksum = xor(dataInputStream.readLong(), salt);
      if (!validateInstallDate(checksum, installDateMillis)) {
        throw new AlarmPointInvalidLicenseException(
            logString(LogMessages.INVALID_LICENS));
      }

    } catch (IOException e) {
      throw new AlarmPointInvalidDataException(logString(
          LogMessages.INVALID_DATE, e));
    } finally {
      try {
        dataInputStream.close();
        byteArrayInputStream.close();
      } catch (IOException e) {
        logInfo(LogMessages.LICENSE_ENCRYPTION_PROBLEM);
      }
    }

    // When z was set at entry, AlarmPointObject.z is flipped; the returned millis are unchanged.
    if (f) {
      AlarmPointObject.z = !AlarmPointObject.z;
    }
    return installDateMillis;
  }

  /**
   * The checksum covers only the date, not the salt, unlike validate.
   */
  private boolean validateInstallDate(final long checksum,
      final long installDate) {
    final long chk = createCRC32Checksum(installDate);
    return checksum == chk;
  }

}
