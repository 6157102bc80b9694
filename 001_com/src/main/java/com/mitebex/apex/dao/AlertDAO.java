package com.mitebex.apex.dao;

import com.mitebex.apex.licensing.LicenseIdentificationChecksum;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.alert.Alert;
import com.mitebex.apex.model.alert.AlertGeneratorRule;

import java.util.List;

public interface AlertDAO
{

    void deleteAlert(Long id, Person user);

    Alert find(Long id, Person user);

    List<Alert> find(Person user);

    /**
     * hours is the postponement length.
     */
    void postponeAlert(Long id, Person user, int hours);

    List<Alert> retrieveActiveAlerts(Person user);

    void deleteExpiredAlerts(Person user);

    List<AlertGeneratorRule> retrieveRules();

    void save(List<Alert> alerts);

    void saveRules(List<AlertGeneratorRule> rules);

    /**
     * remove alerts that are invalid for the given license and feature domains
     */
    void deleteInvalidLicenseAlerts(Person user, String licenseName, String featureDomains);
    
    public int deleteRules();

    public long countAlerts(Person user, String keyword, Long typeId, String status);
    
    public long countNonDeletedAlerts(Person user, String keyword, Long typeId, String status);

    /**
     * Gives the licence rules the licence checksum as their licence hash, so alerts made under
     * the earlier licences no longer match.
     */
    void updateGeneratorLicenses(LicenseIdentificationChecksum checksum, String installDate);
}
