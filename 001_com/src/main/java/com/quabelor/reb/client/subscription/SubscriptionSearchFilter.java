/*
 * Carries the criteria of a subscription search: several single text fields plus a list of
 * subscriber names, each of them optional. SubscriptionSearchFilterUtil reads these getters and,
 * for every non-empty value, appends a query clause and binds a parameter.
 */
package com.quabelor.reb.client.subscription;

import com.quabelor.reb.client.validation.ValidationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionSearchFilter implements Serializable {
    private static final long serialVersionUID = -3046600624832934228L;
    private String subscriptionName;
    private String subscriptionDomainName;
    private String subscriptionType;
    private String managerName;
    private String ownerName;
    private String subscriptionDesc;
    /**
     * Starts as an empty list, but setSubscriberNames can replace it with null, which is why
     * toString and addSubscriberName both check for null.
     */
    private List<String> subscriberNames = new ArrayList<String>();

    @Override
    public String toString() {
        StringBuilder result= new StringBuilder("\nSubscriptionSearchFilter: \n");
        result.append("subscriptionName: ").append( subscriptionName ).append("\n");
        result.append("subscriptionDomainName: ").append( subscriptionDomainName ).append("\n");
        result.append("subscriptionType: ").append( subscriptionType ).append("\n");
        result.append("managerName: ").append( managerName ).append("\n");
        result.append("ownerName: ").append( ownerName ).append("\n");
        result.append("subscriptionDesc: ").append( subscriptionDesc ).append("\n");

        // Each subscriber name gets its own line, and a null list adds no lines.
        if (subscriberNames!=null){
            for (String name : subscriberNames){
                result.append("subscriberName: ").append( name ).append("\n");
            }
        }

        return result.toString();
    }

    /**
     * Recreates the list if it was set to null, then drops names that ValidationHelper.isEmpty
     * rejects, so blank form entries never reach the list through this method.
     */
    public void addSubscriberName(String subscriberName) {
        if (subscriberNames==null){
            subscriberNames=new ArrayList<String>();
        }

        if (!ValidationHelper.isEmpty(subscriberName)){
            subscriberNames.add(subscriberName);
        }
    }

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public void setSubscriptionName(String subscriptionName) {
        this.subscriptionName = subscriptionName;
    }

    public String getSubscriptionDomainName() {
        return subscriptionDomainName;
    }

    public void setSubscriptionDomainName(String subscriptionDomainName) {
        this.subscriptionDomainName = subscriptionDomainName;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getSubscriptionDesc() {
        return subscriptionDesc;
    }

    public void setSubscriptionDesc(String subscriptionDesc) {
        this.subscriptionDesc = subscriptionDesc;
    }

    /**
     * Returns the live list, not a copy, so callers that add to it directly bypass the empty-name
     * check in addSubscriberName.
     */
    public List<String> getSubscriberNames() {
        return subscriberNames;
    }

    /**
     * Stores the given list as is, null included, and later adds go into that same list.
     */
    public void setSubscriberNames(List<String> subscriberNames) {
        this.subscriberNames = subscriberNames;
    }
}
