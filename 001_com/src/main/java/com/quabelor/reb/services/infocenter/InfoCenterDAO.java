package com.quabelor.reb.services.infocenter;

import com.mitebex.apex.dao.GenericDAO;

/**
 * DAO for managing Info Center related data.
 */
public interface InfoCenterDAO extends GenericDAO {

     /**
      * Get Organization's onboarding state.
      *
      * @param organizationId Id of the organization.
      * @return the Organization state, or null if none exists
      */
     public InfoCenterOrgStateHolder getOrgState(Long organizationId, boolean forUpdate);

     /**
      * Writes only the state column, matched by the holder's uuid.
      */
     public void updateOrgState(InfoCenterOrgStateHolder orgStateHolder);

     /**
      * Persists a new holder; the caller must not already have one for the organization.
      */
     public void saveOrgState(InfoCenterOrgStateHolder orgStateHolder);

     /**
      * Get User's onboarding state.
      *
      * @param userId Id of the user.
      * @return the User's state
      */
     public InfoCenterUserStateHolder getUserState(Long userId, boolean forUpdate);
     
     public void updateUserState(InfoCenterUserStateHolder userStateHolder);

     public void saveUserState(InfoCenterUserStateHolder userStateHolder);

}
