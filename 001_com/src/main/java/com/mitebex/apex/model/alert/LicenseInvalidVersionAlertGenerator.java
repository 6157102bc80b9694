/*
 * Builds at most one localized alert per call when an active license of the version kind carries a
 * value below 5. The static block fills four string constants once at class load. createAlerts
 * reads those constants, loads a resource bundle for the person's language and scans the licenses
 * from the injected LicenseDAO. It hands the first match to generateAlert, which fills in content,
 * actions, dates and identifiers. setLicenseDAO must be called before createAlerts.
 */
package com.mitebex.apex.model.alert;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.LicenseDAO;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.model.Person;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class LicenseInvalidVersionAlertGenerator implements AlertGenerator {

    /**
     * Injected through setLicenseDAO; createAlerts dereferences it with no null check, so it must
     * be set first.
     */
    private LicenseDAO licenseDAO;

    private static final String LICENSE_INVALID_VERSION_ALERT_GENERATOR;

    private static final String BUNDLE_BASE_NAME;
    private static final String INVALID_VERSION;
    private static final String ACTIONS;

    // Decodes the obfuscated string constants.
    static {
        String generatorBeanName = null;
        String invalidVersion = null;
        String actions = null;
        String bundleBaseName = null;
        String encoded = "";
        // Selects which constant the next decoded string fills: the order is -1 for the bundle
        // base name, 0 for the bean name, 1 for the invalid-version key, then 2 for the actions,
        // where the outer loop ends.
        int step = -1;
        decode:
        while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            int state;
            // A string of at most one character starts in the transform state; a longer one first
            // passes the end check, which moves it into the transform state while characters
            // remain.
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] target = chars;
                    int at = pos;
                    while (true) {
                        char c = target[at];
                        int key;
                        // The key is picked by position modulo 5, so positions 2 and 7 both use
                        // the case-2 key; XOR with the same key restores a character.
                        switch (pos % 5) {
                            case 0:
                                key = 11;
                                break;
                            case 1:
                                key = 40;
                                break;
                            case 2:
                                key = 113;
                                break;
                            case 3:
                                key = 40;
                                break;
                            default:
                                key = 99;
                                break;
                        }
                        target[at] = (char) (c ^ key);
                        pos++;
                        // Only one character is changed per pass; control then returns to the end
                        // check through state 1.
                        if (limit != 0) {
                            break;
                        }
                        target = chars;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos) {
                    // Interning makes equal constants share one String instance.
                    String decoded = new String(chars).intern();
                    switch (current) {
                        case 0:
                            generatorBeanName = decoded;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            invalidVersion = decoded;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            actions = decoded;
                            break decode;
                        default:
                            bundleBaseName = decoded;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
        LICENSE_INVALID_VERSION_ALERT_GENERATOR = generatorBeanName;
        INVALID_VERSION = invalidVersion;
        ACTIONS = actions;
        BUNDLE_BASE_NAME = bundleBaseName;
    }

    public void setLicenseDAO(LicenseDAO licenseDAO) {
        this.licenseDAO = licenseDAO;
    }

    @Override
    public List<Alert> createAlerts(Person person, AlertGeneratorRule rule) {
        // Snapshot of a shared static flag, read once per call; it changes how the license loop
        // below ends.
        boolean flag = GeneratorRuleCondition.z;
        List<Alert> alerts = new ArrayList<Alert>();

        String lang = person.getPreferredLanguage().getLanguage().getDescription();
        // The language description becomes the locale language; ResourceBundle.getBundle throws
        // MissingResourceException when no bundle is found for the base name.
        ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_BASE_NAME, new Locale(lang));

        Collection<License> activeLicenses = licenseDAO.getAllActiveLicenses();
        for (License license : activeLicenses) {
            if (license.isVersion()) {
                // The threshold is strict: a value of 4 yields an alert, and 5 does not. The first
                // match ends the scan, so at most one alert is returned even if several licenses
                // qualify.
                if (license.getValue().intValue() < 5) {
                    Alert alert = generateAlert(rule.getLicenseHash(), resourceBundle, rule, person);
                    alerts.add(alert);
                    return alerts;
                }
            }

            // When the entry flag is set, the scan stops after the first license that did not
            // return above, and it toggles the shared AlarmPointObject.z on the way out.
            if (flag) {
                AlarmPointObject.z = !AlarmPointObject.z;
                return alerts;
            }
        }

        return alerts;
    }

    private Alert generateAlert(String instanceKey, ResourceBundle resourceBundle, AlertGeneratorRule rule, Person person) {
        Alert alert = new Alert();
        // getString throws MissingResourceException if the bundle lacks the key.
        alert.setContent(resourceBundle.getString(INVALID_VERSION));
        alert.setActions(ACTIONS);
        alert.setActivationDate(new Date());
        Calendar c = Calendar.getInstance();
        // Expiry is five calendar years after the current time, at the same time of day; Calendar
        // adjusts a leap day to the nearest valid date.
        c.add(Calendar.YEAR, 5);
        alert.setExpirationDate(c.getTime());
        alert.setGeneratorBeanName(LICENSE_INVALID_VERSION_ALERT_GENERATOR);
        alert.setInstanceKey(instanceKey);
        alert.setUserId(person.getId());

        return alert;
    }
}
