/*
 * Holds the three lists of trials that a Marketo lead update produces: successful, failed and not
 * found.
 */
package com.quabelor.reb.services.analytics;

import com.google.common.collect.ImmutableList;
import com.quabelor.reb.services.registration.RegistrationTrial;

import java.util.List;

public class MarketoUpdateResult {
    private final List<RegistrationTrial> successful;
    private final List<RegistrationTrial> notFound;
    private final List<RegistrationTrial> failed;

    /**
     * The argument order is successful, failed, not found, which differs from the field order, so
     * callers must match it.
     */
    public MarketoUpdateResult(final List<RegistrationTrial> successful, final List<RegistrationTrial> failed, final List<RegistrationTrial> notFound) {
        this.successful = successful;
        this.failed = failed;
        this.notFound = notFound;
    }

    public MarketoUpdateResult() {
        // The empty result uses immutable lists, so callers must not add to the lists of an empty
        // result.
        this(ImmutableList.of(), ImmutableList.of(), ImmutableList.of());
    }

    static MarketoUpdateResult empty() {
        return new MarketoUpdateResult();
    }

    public List<RegistrationTrial> getSuccessful() {
        return successful;
    }

    public List<RegistrationTrial> getNotFound() {
        return notFound;
    }

    public List<RegistrationTrial> getFailed() {
        return failed;
    }

    /**
     * Counts every trial across the three lists.
     */
    public int size() {
        return successful.size() + notFound.size() + failed.size();
    }
}
