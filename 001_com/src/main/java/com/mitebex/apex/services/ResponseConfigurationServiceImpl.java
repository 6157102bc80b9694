/*
 * Implements ResponseConfigurationService by passing each call and its arguments straight to a
 * ResponseConfigurationDAO and returning its result, with no checks or changes of its own.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.ResponseConfigurationDAO;
import com.mitebex.apex.exceptions.AlarmPointNonUniqueException;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.ResponseConfiguration;

import java.util.List;

public class ResponseConfigurationServiceImpl implements ResponseConfigurationService
{
    /**
     * Set only through setDao and has no default, so every method throws NullPointerException
     * until it is injected.
     */
    private ResponseConfigurationDAO dao;

    public void setDao(ResponseConfigurationDAO dao)
    {
        this.dao = dao;
    }

    public void save(ResponseConfiguration responseConfiguration) throws AlarmPointNonUniqueException
    {
        // AlarmPointNonUniqueException from the DAO reaches the caller unchanged.
        dao.save(responseConfiguration);
    }

    public List<ResponseConfiguration> retrieveByEventDomain(EventDomain eventDomain)
    {
        return dao.retrieveByEventDomain(eventDomain);
    }

    public Contribution getContribution(EventDomain eventDomain, String response)
    {
        return dao.getContribution(eventDomain, response);
    }

    public void remove(Long responseConfigurationId, long orgId)
    {
        dao.remove(responseConfigurationId, orgId);
    }
}
