/*
 * Declares persistence operations for licenses and their identification checksums: counting and
 * listing licenses overall or by expired and active state, storing a new key with its encoded
 * file, and updating status, checksum or activation.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicenseIdentificationChecksum;

import java.util.Collection;

public interface LicenseDAO {
    
    Collection<LicenseIdentificationChecksum> getLicenseIdentificationChecksum();

    int getAllLicensesCount();

    Collection<License> getAllLicenses();

    Collection<License> getAllExpiredLicenses();

    Collection<License> getAllActiveLicenses();

    /**
     * Takes the license file already encoded as a string, together with the key it is stored
     * under.
     */
    void saveNewLicense(String licenseKey, String licenseFileAsEncodedString);

    void updateIdentificationChecksum(LicenseIdentificationChecksum checksum, String identificationChecksum);

    void deleteLicense(License license);

    boolean licenseExists(String referenceId);

    boolean getIdentificationChecksumFlag();

    void updateLicenseStatus(License license);
    
    String getEncodedInstallDate(String licenseKey);

    int setLicenseToActive(String licenseKey);
}
