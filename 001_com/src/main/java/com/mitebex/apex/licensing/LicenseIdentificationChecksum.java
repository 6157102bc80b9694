/*
 * Describes a stored checksum record: an id, an encoded message and its install date.
 */
package com.mitebex.apex.licensing;

import java.util.Date;

public interface LicenseIdentificationChecksum {

    long getId();

    void setId(long id);

    String getEncodedMessage();

    void setEncodedMessage(String encodedMessage);

    Date getInstallDate();

    void setInstallDate(Date installDate);
}
