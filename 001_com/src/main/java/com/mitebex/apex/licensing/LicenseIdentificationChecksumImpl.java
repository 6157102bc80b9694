/*
 * Holds one licence identification record as a plain bean: an id, the encoded message and the
 * install date, each read and written through its getter and setter with no checks.
 */
package com.mitebex.apex.licensing;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored licence identification record: its encoded message and the date the licence was installed.
 */
public class LicenseIdentificationChecksumImpl implements LicenseIdentificationChecksum, Serializable {

    /**
     * Fixed serial version; changing it makes previously serialized records fail to deserialize.
     */
    private static final long serialVersionUID = -7342061180913826514L;

    private long id;
    /**
     * Stored exactly as given; this class never decodes it.
     */
    private String encodedMessage;
    private Date installDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEncodedMessage() {
        return encodedMessage;
    }

    public void setEncodedMessage(String encodedMessage) {
        this.encodedMessage = encodedMessage;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }
}
