package com.mitebex.apex.services.messaging;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.FastAccessScenario;
import com.mitebex.apex.model.messaging.FileAttachment;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.ScenarioPredicate;
import com.mitebex.apex.model.messaging.ScenarioRecipient;
import com.mitebex.apex.model.messaging.ScenarioResponse;
import com.mitebex.apex.model.messaging.ScheduledScenario;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.DateRuleContainer;
import com.mitebex.apex.model.view.ScenarioListItem;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Scenario lookups, persistence, scheduling, fast-access launching and attachments, grouped per
 * person or organization.
 */
public interface ScenarioService
{

    /**
     * Reattach the passed in scenario. This is to be used to reattach a
     * ScenarioProxy, if a scenario is pulled outside the context of a single
     * transaction.
     * 
     * @param scenario
     *            The detached scenario
     * 
     * @return The attached scenario.
     */
    public Scenario attachScenario(Scenario scenario);

    /**
     * Stores the scenario; use attachScenario first when the instance was loaded outside the
     * current transaction.
     */
    public void persistScenario(Scenario scenario);

    public Scenario createScenario(Person person);

    public Scenario getScenario(long scenarioId);
    
    /**
     * Separate from getScenario so callers can ask for a scenario that also passes validity rules
     * instead of any stored one.
     */
    public Scenario getValidScenario(long scenarioId);
    
    /**
     * Takes the acting person and may throw IOException, so deletion can touch resources beyond
     * the scenario row.
     */
    public void deleteScenario(Scenario scenario,Person person)throws IOException;

    /**
     * Delete the {@link ScheduledScenario} from persistent storage. This will
     * not inactivate or cancel the {@link ScheduledScenario}, it will delete
     * it.
     */
    public void deleteScheduledScenario(ScheduledScenario scheduledScenario);

    /**
     * Returns light list items for display, not full Scenario objects.
     */
    public List<ScenarioListItem> getFavouriteScenarios(Person person);
    
    public List<ScenarioListItem> getScenariosViewableBy(Person person);
    
    public List<ScenarioListItem> findScenarios(Person person, SearchCriteria searchCriteria);
    
    public Scenario getScenarioByName(Organization organization, String name);
    
    public List<FastAccessScenario> getFastAccessScenarios(Person person);
    
    /**
     * Exposes the person's fast-access scenarios as one script variable for script processing.
     */
    public ScriptVariable getFastAccessScenarioScriptVariable(Person person);

    public ScenarioResponse attachScenarioResponse(
            ScenarioResponse scenarioResponse);

    public ScenarioPredicate attachScenarioPredicate(
            ScenarioPredicate scenarioPredicate);

    public FastAccessScenario attachFastAccessScenario(
            FastAccessScenario fastAccessScenario);

    public void persistFastAccessScenario(
            FastAccessScenario fastAccessScenario);

    public ScheduledScenario attachScheduledScenario(
            ScheduledScenario scheduledScenario);

    public void persistScheduledScenario(
            ScheduledScenario scheduledScenario);
    
    /**
     * Get a list of all Scenarios for a given MessageDomain.
     * 
     * @return List<Scenario>
     */
    public List<Scenario> getScenariosByMessageDomain(MessageDomain messageDomain);
    
    public DateRuleContainer createSingleSchedule();

    /**
     * The number picks a fast-access slot for the person; the boolean reports whether a launch
     * took place.
     */
    public boolean launchFastAccessScenario(Person person, int number);
    
    /**
     * Same as the two-argument form but launches with the given voice message.
     */
    public boolean launchFastAccessScenario(Person person, int number, VoiceMessage voiceMessage);
    
    public List<FastAccessScenario> getFilledFastAccessScenarios(Person person);

    public FileAttachment attachFile(FileAttachment fileAttachment);

    /**
     * headId identifies the owner whose attachments are listed.
     */
    public List<FileAttachment> getAttachments(long headId);

    public void removeAttachment(long attachmentId);

    public FileAttachment getAttachment(long attachmentId);

    public Set<String> getSupportedFileTypes();

    public void setSupportedFileTypes(Set<String> supportedFileTypes);
    
    /**
     * This is for display purposes only so, we don't map person to OrgPosition,
     * so we don't have a full recipient tree.
     */
    public List<ScenarioRecipient> getRecipients(long scenarioId);
    
    /**
     * Calculates if we are still in an empty fill. Will return 0 in the case when
     * we spun just a few people up but no-one has won. Will return null in the case
     * when we have been fully filled.
     * 
     * Note: Do not confuse this with retries required count, which has to do with the
     * number of retries.
     * 
     * @return null if we don't know or we are fully filled; 0..n otherwise
     */
    public Integer getAdditionalFillCount(long scenarioId);
    
    /**
     * Organization-level check; the Person overload instead looks at the person's groups in the
     * scenario's organization.
     */
    public boolean isScenariosAllowed(Organization organization);
    
    /**
     * Checks if scenarios is allowed for any of the groups that the
     * person belongs to in the scenario's organization.
     */
    public boolean isScenariosAllowed(Person person);
    
    /**
     * Updates the predicates for this scenario
     * @param scenario
     * @param predicates Collection<Predicate>
     */
    public void updatePredicates(Scenario scenario, Collection<Predicate> predicates);
}
