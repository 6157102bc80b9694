package com.mitebex.apex.licensing;

import com.mitebex.apex.AlarmPointObject;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LicenseImpl extends AlarmPointObject implements License {

    private long id;
    private LicensedComponent licensedComponent;
    private LicenseStatus status;
    private Integer value;
    private Date expiry;
    private Date installDate;
    private String encodedLicense;

    private static boolean licensingValid = false;

    public LicenseImpl() {

    }

    public LicenseImpl(LicenseImpl fromInstance) {
        this.id = fromInstance.id;
        this.licensedComponent = fromInstance.licensedComponent;
        this.status = fromInstance.status;
        this.value = fromInstance.value;
        this.expiry = fromInstance.expiry;
        this.installDate = fromInstance.installDate;
        this.encodedLicense = fromInstance.encodedLicense;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LicensedComponent getLicensedComponent() {
        return licensedComponent;
    }

    public void setLicensedComponent(LicensedComponent licensedComponent) {
        this.licensedComponent = licensedComponent;
    }

    public int getLicenseComponentId() {
        return getLicensedComponent().getId();
    }

    public boolean isOfComponent(LicensedComponent licComp) {
        return this.getLicensedComponent().equals(licComp);
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public boolean meetsOrExceedsValue(Integer intObj) {
        if (value == null ||
            value.intValue() <= intObj.intValue()) {
            return true;
        }
        return false;
    }

    public boolean allowsValue(Integer intObj) {
        if (value == null) {
            // A value should always be provided!!!!
            return false;
        }
        if (isUnlimited()) {
            return true;
        }
        if (intObj.intValue() == UNLIMITED_VALUE) {
            return false;
        }
        if (intObj.intValue() <= value.intValue()) {
            return true;
        }
        return false;
    }

    /**
     * Detects when the expiry holds a relative number of days rather than a regular date;
     * an expiry in the year 2010 or earlier counts as relative.
     */
    public boolean isExpiryRelative() {
        if (expiry == null || expiry.getTime() == 0) {
            return false;
        }
        if (installDate == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(expiry);
        return cal.get(Calendar.YEAR) <= 2010;
    }

    /**
     * Applies a relative expiry to the install date to produce the actual expiry date.
     */
    public Date getExpiry() {
        if (expiry == null || expiry.getTime() == 0) {
            return expiry;
        }
        if (isExpiryRelative()) {
            // Set the date to the installation date + the days of the expiry
            Calendar cal = Calendar.getInstance();
            cal.setTime(getInstallDate());
            cal.add(Calendar.DAY_OF_YEAR, (int) expiry.getTime());
            return cal.getTime();
        }
        return expiry;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }

    /**
     * returns true if a valid Expiry has been set indicating this license is valid until
     * the licensing period ends.
     */
    public boolean isTemporary() {
        return getExpiry() != null && getExpiry().getTime() > 0;
    }

    /**
     * returns true if a valid value has been set indicating this license has unlimited use.
     */
    public boolean isUnlimited() {
        return getValue() != null && getValue().intValue() == UNLIMITED_VALUE;
    }

    /**
     * returns true if no Expiry or an empty one has been set, indicating this license has no
     * expiry date.
     */
    public boolean isPermanent() {
        return getExpiry() == null || getExpiry().getTime() == 0;
    }


    public LicenseStatus getStatus() {
        return status;
    }

    public void setStatus(LicenseStatus status) {
        this.status = status;
    }

    /**
     * Determines if the licensed component has expired.
     */
    public boolean isExpired() {
        boolean
            flag =
            LicensedComponent.z;

        Date currentTime = new Date();
        boolean expired = (!isLicensingValid() ||
                (getInstallDate() != null && getInstallDate().after(currentTime)) ||
                ((getExpiry() != null && getExpiry().getTime() != 0) && getExpiry().before(currentTime)));
        if (AlarmPointObject.z) {
            LicensedComponent.z = !flag;
        }
        return expired;
    }

    public boolean isActive() {
        return getStatus().isActive();
    }

    public boolean isDisabled() {
        return getValue().intValue() == 0;
    }

    public boolean isVersion() {
        return getLicensedComponent().isVersionComponent();
    }

    public boolean isValidator() {
        return this.getLicensedComponent().isVersionComponent();
    }

    /**
     * Registers the properties used to equate licenses. Compare to: registerRequired()
     */
    public List<Object> registerMyEquates() {
        return createEquatesList(new Object[]{
            getLicensedComponent(),
            getStatus(),
            getValue(),
            getExpiry(),
        });
    }

    public List<Object> registerRequired() {
        return createRequiredList(new Object[]{
            getLicensedComponent(),
            getValue(),
            getStatus(),
        });
    }

    public static void setLicensingValid(boolean licensingValid) {
        LicenseImpl.licensingValid = licensingValid;
    }

    public static boolean isLicensingValid() {
        return licensingValid;
    }

    public String getEncodedLicense() {
        return encodedLicense;
    }

    public void setEncodedLicense(String encodedLicense) {
        this.encodedLicense = encodedLicense;
    }

    /**
     * Override toString to make sure that the encoded license is not included in the default toString value.
     */
    public String toString() {
        boolean
            flag =
            LicensedComponent.z;

        StringBuffer strB = new StringBuffer("")
            .append(TEXT[5]).append(id).append("")
            .append(TEXT[4]).append(licensedComponent).append("")
            .append(TEXT[1]).append(value).append("")
            .append(TEXT[0]).append(status).append("")
            .append(TEXT[2]).append(installDate).append("")
            .append(TEXT[3]).append(expiry).append("")
            .append("");
        String result = strB.toString();
        if (flag) {
            AlarmPointObject.z = !AlarmPointObject.z;
        }
        return result;
    }

    public int compareTo(License obj) {
        if (this.getInstallDate() == null) {
            return Integer.MIN_VALUE;
        }
        else if (obj.getInstallDate() == null) {
            return Integer.MAX_VALUE;
        }
        return Long.compare(obj.getInstallDate().getTime(), this.getInstallDate().getTime());
    }

    private static final String[] TEXT;

    static {
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[6];
        for (int index = 0; index < encoded.length; index++) {
            char[] c = encoded[index].toCharArray();
            // every character is xored with a five-step key, starting at the first one
            int i = 0;
            do {
                switch (i % 5) {
                    case 0:
                        c[i] ^= 16;
                        break;
                    case 1:
                        c[i] ^= 26;
                        break;
                    case 2:
                        c[i] ^= 87;
                        break;
                    case 3:
                        c[i] ^= 78;
                        break;
                    default:
                        c[i] ^= 43;
                }
                i++;
            } while (i < c.length);
            decoded[index] = new String(c).intern();
        }
        TEXT = decoded;
        licensingValid = false;
    }
}
