package com.quabelor.reb.services.infocenter;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.client.analytics.AnalyticsEventType;

/**
 * Each state holder is created lazily on first access.
 */
public interface InfoCenterService {

    /**
     * This will return an existing {@link InfoCenterOrgState} if one exists for the given organization
     * and if not exist will create one.
     *
     * @param organization the organization
     * @param forUpdate if true this will obtain a pessimistic write lock prior to returning it
     *
     * @return the org state
     */
    InfoCenterOrgStateHolder obtainOrgState( Organization organization, boolean forUpdate );

    /**
     * This will return an existing {@link InfoCenterUserState} if one exists for the given user
     * and if not exist will create one.
     *
     * @param user the current user
     * @param forUpdate if true this will obtain a pessimistic write lock prior to returning it
     *
     * @return the user state
     */
    InfoCenterUserStateHolder obtainUserState(Person user, boolean forUpdate);

    /**
     * Updates the Org State's nugget.
     */
    void updateOrgState( InfoCenterOrgStateHolder orgStateHolder );

    /**
     * Updates the User's state nugget.
     */
    void updateUserState( InfoCenterUserStateHolder userStateHolder );


     /**
      * Increments the web session count of the given person if Info Center is allowed for their organization.
      *
      * @param person - Person whose session count is incremented
      */
     void updateWebSessionCount( Person person );

    /**
     * Event types with no user flag leave the state unchanged but still write it.
     */
    void updateUserStateOnAnalyticsEvent(Person loggedInUser, AnalyticsEventType eventType);

    void updateOrgStateOnAnalyticsEvent(Organization organization, AnalyticsEventType eventType);

}
