/*
 * Contract that builds alerts for a person according to a generator rule.
 */
package com.mitebex.apex.model.alert;

import com.mitebex.apex.model.Person;

import java.util.List;

public interface AlertGenerator {
    public abstract List<Alert> createAlerts(Person person, AlertGeneratorRule alertRule);
}
