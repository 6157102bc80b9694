/*
 * Resolves the staged value to an owner Group and, when the model object is a Team, copies the
 * group's name, the group itself and its organization's customer id onto the team.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.services.view.TeamService;

public class EnterpriseTeamOwnerFieldSynchronizerImpl extends EnterpriseFieldSynchronizerImpl {
	TeamService teamService;

	@Override
    public void copyStagingToModel() {
		SynchronizerAuditEventFactory.setFieldName(getStageFieldName());
		SynchronizerAuditEventFactory.setFieldValue(getStageFieldValue());

		Object ownerObject = getModelTypeMapper().toModelObject(getStageFieldValue());
		Object modelObject = getModelObject();

		// If either type does not match, including an owner that did not resolve, the team is left
		// unchanged and nothing is reported.
		if ((modelObject instanceof Team) && (ownerObject instanceof Group)) {
			Team team = (Team) modelObject;
			Group owner = (Group) ownerObject;
			//Set the team name to the name of the Owner group.
			team.setTargetName(owner.getTargetName());
			team.setOwner(owner);
			team.setOrgUuid(owner.getOrganization().getCustomerId());
		}
	}

	protected TeamService getTeamService() {
		return teamService;
	}

	public void setTeamService(TeamService teamService) {
		this.teamService = teamService;
	}
}
