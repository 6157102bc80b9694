/*
 * Loads, deletes and saves the sections of a subscription form, all keyed by subscription domain
 * id, with reads sorted by ascending section order. Deleting and saving both begin by loading the
 * current sections through the same query.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SubscriptionFormSectionDAO;
import com.mitebex.apex.model.SubscriptionFormSection;

import java.util.List;

public class SubscriptionFormSectionDAOImpl extends GenericDAOImpl implements SubscriptionFormSectionDAO
{
    private static final String HQL_GET_SECTIONS_BY_SUBSCRIPTION_DOMAIN_ID =
            "FROM " + SubscriptionFormSection.class.getName() + " section where section.subscriptionDomainId=:domainId order by section.order ASC";

    @Override
    public List<SubscriptionFormSection> retrieveSubscriptionFormSections(long subscriptionDomainId)
    {
        return findByNamedParam(HQL_GET_SECTIONS_BY_SUBSCRIPTION_DOMAIN_ID, "domainId", subscriptionDomainId);
    }

    @Override
    public void deleteSections(long subscriptionDomainId)
    {
        // Each section is loaded and deleted on its own through the inherited delete; a domain
        // with no sections deletes nothing.
        final List<SubscriptionFormSection> subscriptionFormSections = retrieveSubscriptionFormSections(subscriptionDomainId);
        for (SubscriptionFormSection section : subscriptionFormSections)
        {
            delete(section);
        }
    }

    @Override
    public void saveSubscriptionFormSections(long subscriptionDomainId, List<SubscriptionFormSection> subscriptionFormSections)
    {
        // Incoming sections already stored for the domain, matched through contains and so through
        // equals, are merged, and the rest are saved. Stored sections missing from the new list
        // are left in place, and the domain id is used only to load the current sections.
        final List<SubscriptionFormSection> currentSections = retrieveSubscriptionFormSections(subscriptionDomainId);
        for (SubscriptionFormSection section : subscriptionFormSections)
        {
            if (currentSections.contains(section))
            {
                merge(section);
            }
            else
            {
                save(section);
            }
        }
    }
}
