/*
 * Declares storage operations for team templates: fetching, writing and deleting single templates,
 * counting them overall or for one person, finding or detaching those linked to a recipient, and
 * checking whether a name is in use.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.TeamTemplate;

import java.util.List;

public interface TeamTemplateDAO {

    TeamTemplate getTeamTemplate( long teamTemplateId );

    /**
     * Returns a TeamTemplate, whereas saveOrUpdateTeamTemplate returns nothing.
     */
    TeamTemplate mergeTeamTemplate( TeamTemplate teamTemplate );

    void saveOrUpdateTeamTemplate( TeamTemplate teamTemplate );

    void deleteTeamTemplate( TeamTemplate teamTemplate );

	int getTeamTemplateCount();

     int getTeamTemplateCount( Person adminPerson );

    void removeRecipientFromTeamTemplates( GroupableRecipient recipient );

    List<TeamTemplate> getTeamTemplates( GroupableRecipient recipient );

    boolean checkIfTeamTemplateNameInUse( long orgId, String value, long id );
}
