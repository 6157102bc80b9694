/*
 * Describes one license record: the component it covers, a numeric value, its status, install and
 * expiry dates and its encoded form. It also offers queries that classify the license as
 * temporary, permanent, unlimited, expired, active or disabled.
 */
package com.mitebex.apex.licensing;

import java.util.Date;

/**
 * LicenseImpl orders licenses by install date, newest first.
 */
public interface License extends Comparable<License> {

    /**
     * A license value equal to this marks the license as unlimited; LicenseImpl.isUnlimited and
     * allowsValue test for it.
     */
    public static final int UNLIMITED_VALUE = -1;

    public static final int ENCODED_CODE_LENGTH = 40;

    long getId();

    void setId(long id);

    LicensedComponent getLicensedComponent();

    void setLicensedComponent(LicensedComponent licensedComponent);

    int getLicenseComponentId();

    boolean isOfComponent(LicensedComponent licensedComponent);

    Integer getValue() throws NumberFormatException;

    void setValue(Integer value);

    Date getExpiry();

    void setExpiry(Date expiry);

    Date getInstallDate();

    void setInstallDate(Date date);

    boolean isTemporary();

    boolean isPermanent();

    boolean isUnlimited();

    LicenseStatus getStatus();

    void setStatus(LicenseStatus stats);

    boolean isExpired();

    boolean isActive();

    boolean isDisabled();

    boolean isVersion();

    boolean meetsOrExceedsValue(Integer value);

    boolean allowsValue(Integer value);

    String getEncodedLicense();

    void setEncodedLicense(String encodedLicense);
}
