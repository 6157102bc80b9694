package com.mitebex.apex.model.devices;

import java.io.Serializable;

/**
 * A telephone number as the voice devices and service providers hold it: country (ISO code), country dial
 * code, area code, number and extension.
 */
public class PhoneNumber implements Serializable {

    private static final long serialVersionUID = 6532815418735150744L;

    private String countryCode;
    private String countryDialCode;
    private String areaCode;
    private String number;
    private String extension;

    public PhoneNumber() {
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryDialCode() {
        return countryDialCode;
    }

    public void setCountryDialCode(String countryDialCode) {
        this.countryDialCode = countryDialCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * @return the digits to dial: the country dial code (when known), the area code and the number, without
     *         separators; the extension is dialled after the call connects and is not part of it
     */
    public String getDialNumberAsString() {
        StringBuilder dial = new StringBuilder();
        for (String part : new String[] { countryDialCode, areaCode, number }) {
            if (part != null) {
                dial.append(part.replaceAll("[^0-9]", ""));
            }
        }
        return dial.toString();
    }
}
