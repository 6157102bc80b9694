/*
 * Synchronizes basic teams. New teams are created as BASIC teams of the current organization, and
 * saves reset the escalation type before refreshing the team's shift names. Lookups by reference
 * key match the team name within the org. Each operation that takes a model object first narrows
 * it to Team and reports any other class through logWrongClass.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.TeamType;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.TeamService;

import java.util.Collection;

public class DataSyncTeamServiceImpl extends AbstractRecipientDataSynchronizationService {

    private TeamService teamService;
    private OrganizationService organizationService;

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getNewModelObject()
      */
    public Object getNewModelObject() {
        // Category, organization and type are set up front. The organization comes from
        // getOrgId(), so the org id must already be set.
        Team group = new TeamImpl();
        group.setCategory(RecipientCategory.TEAM);
        group.setOrganization(getOrganizationService().getOrganization(getOrgId()));
        group.setType(TeamType.BASIC);

        return group;
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#removeModelObject(java.lang.Object)
      */
    public void removeModelObject(Object modelObject) {
        Team team = getRealModelObject(modelObject);
        getTeamService().deleteTeam(team.getId());
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#saveOrUpdate(java.lang.Object)
      */
    public void saveOrUpdate(Object modelObject) {
        Team team = getRealModelObject(modelObject);
        // Because the escalation type is reset on each save, an incoming team always ends up with
        // the default escalation type.
        team.resetEscalationType(TeamEscalation.DEFAULT_TYPE);
        // The team is saved with its own owner, and updateShiftNameOfTeam then runs on the same
        // team after the save has returned.
        getTeamService().saveOrUpdateTeam(team, team.getOwner());
        getTeamService().updateShiftNameOfTeam(team);
    }


    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.RecipientDataSynchronizationService#getModelObjectByReferenceKey(java.lang.String)
      */
    public Object getModelObjectByReferenceKey(String referenceKey) {
        // The reference key is treated as the team name within the org; when no team matches, null
        // is returned and no save happens.
        Team team = getTeamService().getTeamByOrgName(getOrgId(), referenceKey);

        if (team != null) {
            // Save the looked-up team again before handing it back.
            getTeamService().saveOrUpdateTeam(team);
        }

        return team;
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.RecipientDataSynchronizationService#getAllModelObjectIDsInOrg(long)
      */
    public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
        return getTeamService().getAllTeamIDsInOrg(orgId);

    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.datasynchronizer.services.RecipientDataSynchronizationService#getModelObjectByID(long)
     */
    public Object getModelObjectByID(long id) {
        return getTeamService().getTeamById(id);
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.datasynchronizer.services.RecipientDataSynchronizationService#attachObject(java.lang.Object)
     */
    public void attachObject(Object modelObject) {
        // Attaching goes through attachTeam rather than a plain save, unlike the membership
        // service, which saves the object.
        getTeamService().attachTeam(getRealModelObject(modelObject));
    }

    public boolean checkIfSubTargetNameIsTaken(String subTargetName, String groupExternalKey, long teamId) {
        // Scopes the check to the current org by adding getOrgId() to the caller's arguments.
        return getTeamService().checkIfSubTargetNameIsTaken(subTargetName, groupExternalKey, teamId, getOrgId());
    }

    public Class<Team> getModelObjectClass() {
        return Team.class;
    }


    public TeamService getTeamService() {
        return teamService;
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.RecipientDataSynchronizationService#setTeamService(com.mitebex.apex.services.view.TeamService)
      */
    public void setTeamService(TeamService teamService) {
        this.teamService = teamService;
    }

    protected Team getRealModelObject(Object modelObject) {
        if (modelObject instanceof Team) {
            return (Team) modelObject;
        } else {
            throw logWrongClass(modelObject.getClass());
        }
    }

    protected OrganizationService getOrganizationService() {
        return organizationService;
    }

    public void setOrganizationService(
            OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

}
