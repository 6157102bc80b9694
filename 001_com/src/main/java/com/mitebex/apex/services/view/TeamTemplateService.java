/*
 * Declares team template operations: creating one for a Person, loading by id, saving, deleting,
 * listing a user's templates, and managing members as GroupableRecipient objects. Bulk member
 * calls take ids as strings, whereas single-member calls use a GroupableRecipient or a long id.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.TeamTemplate;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface TeamTemplateService {
    TeamTemplate createTeamTemplate(Person user);

    void deleteTeamTemplate(long teamTemplateId);

    TeamTemplate getTeamTemplateById(long teamId);

    TeamTemplate saveOrUpdateTeamTemplate(TeamTemplate teamTemplate);

    TeamTemplate saveOrUpdateTeamTemplate(TeamTemplate team, List<GroupableRecipient> teamMemberList);

    /**
     * The widest overload also takes a RecipientCategory alongside the member list.
     */
    TeamTemplate saveOrUpdateTeamTemplate(TeamTemplate team, List<GroupableRecipient> teamMemberList, RecipientCategory category);

    Set<TeamTemplate> getTeamTemplatesForUser(Person user);

    void addMembers(TeamTemplate team, Collection<String> memberIdList);

    void removeMembers(TeamTemplate team, Collection<String> memberIdList);

    GroupableRecipient getMemberById(long rid);

    void setOrderForTeamMembers(TeamTemplate team, String[] recipientIdArray);

    /**
     * Takes an organisation id, the name and a further id, and returns whether the name is in use.
     */
    boolean checkIfTeamTemplateNameInUse(long orgId, final String name, long id);

	public TeamTemplate addMember (TeamTemplate teamTemplate, GroupableRecipient member);



}
