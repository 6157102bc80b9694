/*
 * Declares saving, deleting and reading the SubscriptionFormSection list of one subscription
 * domain, with all three methods keyed by the same primitive long id.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.SubscriptionFormSection;

import java.util.List;

/**
 * SubscriptionFormSection DAO.
 */
public interface SubscriptionFormSectionDAO {
    public void saveSubscriptionFormSections(long subDomainId, List<SubscriptionFormSection> sections);

    public void deleteSections(long subDomainId);

    public List<SubscriptionFormSection> retrieveSubscriptionFormSections(long subDomainId);
}
