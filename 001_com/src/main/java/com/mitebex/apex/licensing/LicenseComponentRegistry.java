/*
 * Holds the licenses read from a LicenseService and answers queries over them: the newest usable
 * license of a component, the summed or unlimited value of a component, the ids of usable
 * components, and which version component is licensed. reload reads the service through
 * getLicenseService, so setLicenseService must be called before initialize or reload. Every query
 * scans the license collection in its iteration order. The version component found first is kept
 * in a cache field that reload does not clear.
 */
package com.mitebex.apex.licensing;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.view.LicenseService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class LicenseComponentRegistry extends AlarmPointObject {

    public static final int PRODUCT_VERSION = 5;

    /**
     * getLicenses creates an empty CopyOnWriteArraySet here while this is still null; reload
     * replaces it with whatever collection the service returns.
     */
    private Collection<License> licenses = null;

    private LicenseService licenseService = null;

    /**
     * getLicensedVersionComponent sets this and returns it on every later call; neither reload nor
     * setLicenses resets it.
     */
    private LicensedComponent licensedVersionComponentCached = null;

    public void initialize() {
        reload();
    }

    /**
     * Re-reads the licenses from the license service.
     */
    public void reload() {
        // Replaces the whole collection, so licenses added earlier through addLicense are no
        // longer seen.
        setLicenses(getLicenseService().getAllLicenses());
    }

    public License getLicense(LicensedComponent licComp) {
        // Read once before the scan; when true, disabled licenses are not skipped and the loop
        // stops after the first license.
        boolean
            flag =
            LicensedComponent.z;

        License licenseReturn = null;
        for (Iterator licensesIter = getLicenses().iterator(); licensesIter.hasNext(); ) {
            License license = (License) licensesIter.next();
            // Expired or inactive licenses never qualify; disabled ones, whose value is 0, are
            // skipped unless the flag is set.
            if (license.isExpired()
                || !license.isActive()
                || (license.isDisabled() && !flag)) {
                continue;
            }
            if (license.getLicensedComponent().equals(licComp)) {
                // A matching license with no install date is ignored, since the comparison below
                // needs one. Example: with install times 100 and 200 in either order, the license
                // at 200 is returned; on an equal time the one found first stays.
                if (license.getInstallDate() != null) {
                    // only a license newer than the current one replaces it
                    if (licenseReturn != null) {
                        if (license.getInstallDate().after(licenseReturn.getInstallDate())) {
                            licenseReturn = license;
                            if (flag) {
                                break;
                            }
                        }
                    }
                    else {
                        licenseReturn = license;
                    }
                }
            }
            if (flag) {
                break;
            }
        }
        return licenseReturn;
    }

    /**
     * Note - a value of -1 means unlimited; it is returned as soon as an unlimited license is found.
     */
    public Integer getIntegerValue(LicensedComponent licComp) {
        boolean
            flag =
            LicensedComponent.z;

        // Stays null when no active license of the component exists. Otherwise it holds the sum of
        // their values, so values 5 and 10 give 15. An unlimited license found at any point
        // replaces the sum with -1 and ends the scan.
        Integer value = null;

        for (Iterator licensesIter = getLicenses().iterator(); licensesIter.hasNext(); ) {
            License license = (License) licensesIter.next();
            // Expiry is not checked here, so expired licenses still count, unlike in
            // getIntegerValidValue.
            if (license.isActive() && license.getLicensedComponent().equals(licComp)) {
                Integer newValue = license.getValue();
                if (license.isUnlimited()) {
                    value = newValue;
                    break;
                }
                if (value == null) {
                    value = new Integer(license.getValue().intValue());
                    if (flag) {
                        value = new Integer(value.intValue() + license.getValue().intValue());
                    }
                }
                else {
                    value = new Integer(value.intValue() + license.getValue().intValue());
                }
            }
            if (flag) {
                break;
            }
        }
        return value;
    }

    /**
     * Note - a value of -1 means unlimited; it is returned as soon as an unlimited license is found.
     * This method returns the total of all valid licenses of the component.
     */
    public Integer getIntegerValidValue(LicensedComponent licComp) {
        boolean
            flag =
            LicensedComponent.z;

        Integer value = null;
        for (Iterator licensesIter = getLicenses().iterator(); licensesIter.hasNext(); ) {
            License license = (License) licensesIter.next();
            // Sums values the same way as getIntegerValue, but leaves out expired licenses;
            // hasLicenseComponent relies on this total.
            if (license.isActive() &&
                license.getLicensedComponent().equals(licComp) &&
                !license.isExpired()) {
                Integer newValue = license.getValue();
                if (license.isUnlimited()) {
                    value = newValue;
                    break;
                }
                if (value == null) {
                    value = new Integer(license.getValue().intValue());
                    if (flag) {
                        value = new Integer(value.intValue() + license.getValue().intValue());
                    }
                }
                else {
                    value = new Integer(value.intValue() + license.getValue().intValue());
                }
            }
            if (flag) {
                break;
            }
        }
        return value;
    }

    /**
     * Returns the component ids of all active, unexpired and enabled licenses.
     */
    public Collection<Integer> getAllLicenseIds() {
        boolean
            flag =
            LicensedComponent.z;

        // A set, so several licenses of one component add a single id.
        Collection<Integer> ids = new HashSet<Integer>();
        for (Iterator licensesIter = getLicenses().iterator(); licensesIter.hasNext(); ) {
            License license = (License) licensesIter.next();
            if (license.isActive() && !license.isExpired() && !license.isDisabled()) {
                ids.add(license.getLicenseComponentId());
            }
            if (flag) {
                break;
            }
        }
        return ids;
    }

    /**
     * determines which version component is licensed if any.
     *
     */
    public LicensedComponent getLicensedVersionComponent() {
        boolean
            flag =
            LicensedComponent.z;

        // Once the cache is set, later calls skip the scan even after the licenses are reloaded.
        if (licensedVersionComponentCached != null) {
            return licensedVersionComponentCached;
        }
        for (Iterator<License> iter = getLicenses().iterator(); iter.hasNext(); ) {
            License lic = iter.next();
            // The loop keeps overwriting the cache, so the last unexpired version license in
            // iteration order wins; status is not checked.
            if (lic.getLicensedComponent().isVersionComponent() && !lic.isExpired()) {
                licensedVersionComponentCached = lic.getLicensedComponent();
            }
            if (flag) {
                break;
            }
        }
        return licensedVersionComponentCached;
    }

    public License getVersionLicense() {
        boolean
            flag =
            LicensedComponent.z;

        for (Iterator<License> iter = getLicenses().iterator(); iter.hasNext(); ) {
            License lic = iter.next();
            // Returns the first license whose component is a version component, without checking
            // expiry or status.
            if (lic.isVersion()) {
                return lic;
            }
            if (flag) {
                break;
            }
        }
        return null;
    }

    public int getLicenseSetVersion() {
        boolean
            flag =
            LicensedComponent.z;

        for (Iterator<License> iter = getLicenses().iterator(); iter.hasNext(); ) {
            License lic = iter.next();
            if (lic.getLicensedComponent().isVersionComponent() && !lic.isExpired()) {
                // The value of the first unexpired version license is the set version; 0 means
                // none was found.
                return lic.getValue();
            }
            if (flag) {
                break;
            }
        }
        return 0;
    }

    public Collection<License> getLicenses() {
        if (licenses == null) {
            // Iterators over a CopyOnWriteArraySet work on a snapshot, so addLicense or
            // removeLicense during a scan does not disturb that scan.
            setLicenses(new CopyOnWriteArraySet());
        }
        return licenses;
    }

    public void setLicenses(Collection<License> licenses) {
        this.licenses = licenses;
    }

    public void removeLicense(License lic) {
        getLicenses().remove(lic);
    }

    public void addLicense(License lic) {
        getLicenses().add(lic);
    }

    public LicenseService getLicenseService() {
        return licenseService;
    }

    public void setLicenseService(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    public boolean hasLicenseComponent(LicensedComponent licComp) {
        if (licComp == null) {
            return false;
        }

        Integer intv = getIntegerValidValue(licComp);

        // A zero or negative number value means that the component can't be used
        if (intv != null && intv.intValue() > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isMultiTenantLicense() {
        // The newest usable NUMBER_OF_ORGS license decides the result: a value of 1 gives false,
        // while 2 or unlimited gives true.
        License lic = getLicense(LicensedComponent.NUMBER_OF_ORGS);
        if (lic == null ||
            (!lic.isUnlimited() &&
             lic.getValue().intValue() <= 1)) {
            return false;
        }
        return true;
    }

    public boolean isVersionPaas() {
        LicensedComponent licensedComponent = getLicensedVersionComponent();
        return licensedComponent != null && licensedComponent.isVersionPaas();
    }

    public boolean isVersionSaas() {
        LicensedComponent licensedComponent = getLicensedVersionComponent();
        return licensedComponent != null && licensedComponent.isVersionSaas();
    }

    public boolean isVersionPremises() {
        LicensedComponent licensedComponent = getLicensedVersionComponent();
        // Premises counts as the remaining case only when some version component is licensed; with
        // none, all three version checks return false.
        return licensedComponent != null && !licensedComponent.isVersionPaas() && !licensedComponent.isVersionSaas();
    }
}
