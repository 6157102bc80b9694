package com.mitebex.apex.dao;

import com.mitebex.apex.exceptions.AlarmPointNonUniqueException;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.ResponseConfiguration;

import java.util.List;

/**
 * Data access for response configurations and their contributions.
 */
public interface ResponseConfigurationDAO {

    /**
     * Saves the given response configuration.
     */
    void save(ResponseConfiguration contributions) throws AlarmPointNonUniqueException;

    /**
     * Retrieves all the response configurations for the given event domain.
     */
    List<ResponseConfiguration> retrieveByEventDomain(EventDomain domain);

    /**
     * Retrieves the contribution defined within a response configuration for the given domain and name.
     */
    Contribution getContribution(EventDomain domain, String name);

    /**
     * Removes the response configuration with the given id in the given organization.
     */
    void remove(Long entityId, long orgId);

}
