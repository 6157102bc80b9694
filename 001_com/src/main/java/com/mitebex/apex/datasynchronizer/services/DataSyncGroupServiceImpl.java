/*
 * Synchronizes groups for one organization by delegating to the injected GroupService and
 * OrganizationService. New groups start as on-call groups in the GROUP category, bound to the
 * organization given by getOrgId(). Lookups by reference key try the org name first and then the
 * target name. Every method that takes an Object first narrows it to Group through
 * getRealModelObject, which rejects any other type.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.GroupType;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.OrganizationService;

import java.util.Collection;
import java.util.HashSet;

public class DataSyncGroupServiceImpl extends
		AbstractRecipientDataSynchronizationService {

	private GroupService groupService;
	private OrganizationService organizationService;

	
	@Override
    public Object getNewModelObject()
    {
		Group coverage = new GroupImpl();
		coverage.setCategory(RecipientCategory.GROUP);
		coverage.setGroupType(GroupType.ON_CALL);
		// The organization comes from getOrgId(), so the org id must be set before any new object
		// is created.
		coverage.setOrganization(getOrganizationService().getOrganization(getOrgId()));
		return coverage;
    }
	@Override
	public void removeModelObject(Object modelObject)
	{
		Group coverage = getRealModelObject(modelObject);

		// Deletion goes by ID, so the passed object only has to carry the group's id.
		getGroupService().deleteCoverage(coverage.getId());
	}

	@Override
	public void saveOrUpdate(Object modelObject) {
		Group coverage = getRealModelObject(modelObject);
		
		// pass a copy of the supervisor set rather than the group's own set
		getGroupService().saveOrUpdateWithSupervisors(coverage,
				new HashSet(coverage.getSupervisors()), true);
	}

	@Override
	public Object getModelObjectByReferenceKey(String referenceKey) {
		// Falls back to a target-name lookup when the org-name lookup finds nothing; a found group
		// is saved or updated before it is returned, and null comes back when neither lookup
		// matches.
		Group coverage = getGroupService().getCoverageByOrgName(getOrgId(),
				referenceKey);
		if (coverage == null) {
			coverage = getGroupService().getCoverageByTargetName(
					getOrganizationService().getOrganization(getOrgId()),
					referenceKey);
		}
		if (coverage != null) {
			getGroupService().saveOrUpdateGroup(coverage);
		}
		return coverage;
	}

	public CoverageTimeframe setTwentyFourSevenSchedule(Group coverage) {
		return getGroupService().setTwentyFourSevenSchedule(coverage);
	}

	public Collection<CoverageTimeframe> getSchedulesByTeam(Team team) {
		return getGroupService().getSchedulesByTeam(team);
	}

	@Override
	public Class<Group> getModelObjectClass() {
		return Group.class;
	}

	@Override
	public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
		return getGroupService().getAllCoverageIDsInOrg(orgId);
	}

	@Override
	public Object getModelObjectByID(long id) {
		return getGroupService().getCoverage(id);
	}

	@Override
	public void attachObject(Object modelObject) {
		// Attaching is done by saving or updating the group through the group service.
		getGroupService().saveOrUpdateGroup(getRealModelObject(modelObject));
	}

	public boolean checkIfTargetNameExistsForOrg(String targetName, long orgId,
			long groupId) {
		return getGroupService().checkIfTargetNameExistsForOrg(targetName,
				orgId, groupId);
	}

	public GroupService getGroupService() {
		return groupService;
	}

	public void setGroupService(GroupService groupService) {
		this.groupService = groupService;
	}

	/**
	 * Any non-Group argument raises the exception that logWrongClass returns; a null argument
	 * fails with a NullPointerException on getClass().
	 */
	protected Group getRealModelObject(Object modelObject) {
		if (modelObject instanceof Group) {
			return (Group) modelObject;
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

	/**
	 * Unlike the other delegating methods, this one reads the groupService field directly instead
	 * of going through getGroupService().
	 */
	public void updateExistingCoverageNames(long groupId, String existingName)
	{
		groupService.updateExistingCoverageNames(groupId, existingName);
	}
	
	@Override
	public void cleanSession() {
		// Flush is called before clear, so changes pending in the DAO are written out before it is
		// emptied.
		getGenericDAO().flush();
		getGenericDAO().clear();
	}
	
}
