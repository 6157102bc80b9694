/*
 * Declares a mutable holder for one page of subscriptions and recipients, plus page and total
 * counts; nothing here ties those int counts to the list sizes, so whoever fills the page must
 * keep them consistent.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;

import java.util.List;

/**
 * Data object for a page of subscription results.
 */
public interface SubscriptionsPage {

    List<Subscription> getSubscriptions();

    void setSubscriptions(List<Subscription> subscriptions);

    int getNumberOfPages();

    void setNumberOfPages(int numberOfPages);

    int getNumberOfSubscriptions();

    void setNumberOfSubscriptions(int numberOfSubscriptions);

    List<Recipient> getRecipients();

    void setRecipients(List<Recipient> recipients);
}
