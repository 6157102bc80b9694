package com.mitebex.apex.model.location;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Helpers over an organization's settings.
 */
public final class OrganizationUtil {

    private OrganizationUtil() {
    }

    /**
     * @return the two letter codes of the countries the organization uses
     */
    public static Collection<String> getValidCountryCodes(Organization org) {
        Collection<String> codes = new LinkedHashSet<String>();
        if (org != null) {
            for (Country country : org.getCountries()) {
                if (country.getCountryCode() != null) {
                    codes.add(country.getCountryCode());
                }
            }
        }
        return codes;
    }
}
