/*
 * Passes every scenario-initiator query, count, add, update and remove straight to one
 * ScenarioInitiatorDAO, with the arguments unchanged. The DAO is the only state and arrives
 * through setDao, which must run before any other call. The lookups come in pairs: findRoles and
 * findPersons return lists capped by maxCount, and countMatchingRoles and countMatchingPersons
 * take the same organization and query without a cap.
 */
package com.mitebex.apex.services.messaging;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.hibernate.messaging.ScenarioInitiatorDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.ScenarioInitiator;
import com.mitebex.apex.model.view.RecipientDescription;

import java.util.List;

public class ScenarioInitiatorServiceImpl implements ScenarioInitiatorService
{

    /**
     * Each method uses this field directly, so any call made before setDao throws a
     * NullPointerException.
     */
    private ScenarioInitiatorDAO dao;

    public void setDao(ScenarioInitiatorDAO dao)
    {
        this.dao = dao;
    }

    /**
     * maxCount is passed on as given; this class applies no limit and no check of its own.
     */
    public List<RecipientDescription> findRoles(Organization org, String query,
            int maxCount)
    {
        return dao.findRoles(org, query, maxCount);
    }

    public List<ScenarioInitiator> findInitiatorsByScenario(Scenario scenario)
    {
        return dao.findInitiatorsByScenario(scenario);
    }

    public ScenarioInitiator findByScenarioAndPerson(Scenario scenario,
            Person person)
    {
        return dao.findByScenarioAndPerson(scenario, person);
    }

    /**
     * Passes scenario, role, person and eleven permission flags to the DAO in the same order.
     * Swapping two boolean arguments still compiles, so the order here must match the DAO
     * signature.
     */
    public ScenarioInitiator add(Scenario scenario,
            AdministrativeGroup role, Person person, boolean testAllowed,
            boolean launchAllowed, boolean editConferenceBridgeAllowed,
            boolean editMessageAllowed, boolean editAttachmentsAllowed,
            boolean editPredicatesAllowed, boolean editRecipientsAllowed,
            boolean editResponsesAllowed, boolean editHandlingAllowed,
            boolean editDevicesAllowed, boolean editStatusMessagesAllowed)
    {
        return dao.add(scenario, role, person, testAllowed, launchAllowed,
                editConferenceBridgeAllowed, editMessageAllowed,
                editAttachmentsAllowed, editPredicatesAllowed,
                editRecipientsAllowed, editResponsesAllowed,
                editHandlingAllowed, editDevicesAllowed,
                editStatusMessagesAllowed);
    }

    /**
     * The organization goes along with the id list, so a single call can name several initiators.
     */
    public void remove(Organization organization,
            List<Long> scenarioInitiatorIds)
    {
        dao.remove(organization, scenarioInitiatorIds);
    }

    /**
     * Keyed by organization and one initiator id. The eleven flags follow the same order as in
     * add, minus scenario, role and person.
     */
    public void update(Organization org, Long scenarioInitiatorId,
            boolean testAllowed, boolean launchAllowed,
            boolean editConferenceBridgeAllowed, boolean editMessageAllowed,
            boolean editAttachmentsAllowed, boolean editPredicatesAllowed,
            boolean editRecipientsAllowed, boolean editResponsesAllowed,
            boolean editHandlingAllowed, boolean editDevicesAllowed,
            boolean editStatusMessagesAllowed)
    {
        dao.update(org, scenarioInitiatorId, testAllowed, launchAllowed,
                editConferenceBridgeAllowed, editMessageAllowed,
                editAttachmentsAllowed, editPredicatesAllowed,
                editRecipientsAllowed, editResponsesAllowed,
                editHandlingAllowed, editDevicesAllowed,
                editStatusMessagesAllowed);
    }

    public List<RecipientDescription> findPersons(Organization org,
            String query, int maxCount)
    {
        return dao.findPersons(org, query, maxCount);
    }

    /**
     * Counterpart of findRoles without maxCount, taking the same organization and query.
     */
    public int countMatchingRoles(Organization org, String query)
    {
        return dao.countMatchingRoles(org, query);
    }

    /**
     * Counterpart of findPersons without maxCount, taking the same organization and query.
     */
    public int countMatchingPersons(Organization org, String query)
    {
        return dao.countMatchingPersons(org, query);
    }

}
