/*
 * Declares per-person alert operations: generating alerts, listing active ones, and deleting or
 * postponing an alert by id for its owner.
 */
package com.mitebex.apex.services.alert;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.alert.Alert;

import java.util.List;

public interface AlertService {
    void generateAlerts(Person person);

    List<Alert> retrieveActiveAlerts(Person person);

    void deleteAlert(Long id, Person owner);

    void postponeAlert(Long id, Person owner, int daysToPostpone);
}
