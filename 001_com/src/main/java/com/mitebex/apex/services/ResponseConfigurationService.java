/*
 * Declares saving, lookup by event domain, contribution lookup by response text, and removal by id
 * together with an org id for response configurations.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.exceptions.AlarmPointNonUniqueException;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.ResponseConfiguration;

import java.util.List;

/**
 * Manages event response configurations.
 *
 */

public interface ResponseConfigurationService
{
    /**
     * Save is the only operation declared to throw AlarmPointNonUniqueException.
     */
    void save(ResponseConfiguration responseConfiguration) throws AlarmPointNonUniqueException;
    List<ResponseConfiguration> retrieveByEventDomain(EventDomain eventDomain);
    Contribution getContribution(EventDomain eventDomain, String response);
    void remove(Long responseConfigurationId, long orgId);
}
