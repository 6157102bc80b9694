/*
 * Serves scenario operations by passing most reads and writes to a ScenarioDAO and adding its own
 * rules on top. Legacy scenario features are switched on or off per organization by a company
 * constant. Every fast-access method goes through getFastAccessScenarios, which returns nothing
 * when that switch is off. Deleting a scenario first unlinks its enhanced messages, then removes
 * each attachment record and its file under the customer's upload path, and only then deletes the
 * scenario. The DAO and the collaborating services are injected through setters and must be set
 * before any call.
 */
package com.mitebex.apex.services.messaging;

import com.mitebex.apex.dao.ScenarioDAO;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.EnhancedMessage;
import com.mitebex.apex.model.messaging.FastAccessScenario;
import com.mitebex.apex.model.messaging.FastAccessScenarioImpl;
import com.mitebex.apex.model.messaging.FileAttachment;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.ScenarioImpl;
import com.mitebex.apex.model.messaging.ScenarioPredicate;
import com.mitebex.apex.model.messaging.ScenarioRecipient;
import com.mitebex.apex.model.messaging.ScenarioResponse;
import com.mitebex.apex.model.messaging.ScheduledScenario;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeCollection;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.apex.model.time.DateRuleContainer;
import com.mitebex.apex.model.view.ScenarioListItem;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.quabelor.userupload.UploadPathing;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.validation.constraints.NotNull;

import org.apache.commons.io.FileUtils;

public class ScenarioServiceImpl implements ScenarioService
{

    private ScenarioDAO                                scenarioDAO;

    private EnhancedMessageService                     enhancedMessageService;

    private PersonService                              personService;

    /**
     * Stored and returned through the getter and setter only; nothing in this class reads it.
     */
    private Set<String>                                supportedFileTypes;

    /**
     * Supplies the per-organization constant that decides isScenariosAllowed.
     */
    private CompanyConstantService                     companyConstantService;

    /**
     * Used both for a new scenario's device names and for resolving each customer's upload path.
     */
    private OrganizationService                        organizationService;

    public OrganizationService getOrganizationService()
    {
        return organizationService;
    }

    public void setOrganizationService(OrganizationService organizationService)
    {
        this.organizationService = organizationService;
    }

    public PersonService getPersonService()
    {
        return personService;
    }

    public void setPersonService(PersonService personService)
    {
        this.personService = personService;
    }

    public EnhancedMessageService getEnhancedMessageService()
    {
        return enhancedMessageService;
    }

    public void setEnhancedMessageService(EnhancedMessageService enhancedMessageService)
    {
        this.enhancedMessageService = enhancedMessageService;
    }

    @Override
    public Scenario attachScenario(Scenario scenario)
    {
        return getScenarioDAO().attachScenario(scenario);
    }

    @Override
    public void persistScenario(Scenario scenario)
    {
        getScenarioDAO().persistScenario(scenario);
    }

    @Override
    public Scenario createScenario(Person creator)
    {
        ScenarioImpl scenario = new ScenarioImpl(creator);
        // The device filters start as every device name the creator's organization reports as
        // valid. Copying them into a new HashSet drops duplicates. The creator must be non-null,
        // because getOrganization is called on it.
        scenario.setDeviceFilters(new HashSet<>(organizationService
                .getValidOrgDeviceNames(creator.getOrganization())));
        return scenario;
    }

    @Override
    public Scenario getScenario(long scenarioId)
    {
        return getScenarioDAO().getScenarioById(scenarioId);
    }

    @Override
    public Scenario getValidScenario(long scenarioId)
    {
        Scenario s = getScenarioDAO().getScenarioById(scenarioId);
        // A scenario counts as valid only when it is visible and its deletedId is still -1. In any
        // other case null is returned instead of the stored scenario.
        return (s.isVisible() && s.getDeletedId() == -1L) ? s : null;
    }

    @Override
    public void deleteScenario(Scenario scenario, Person person)
    {
        // Callers get no signal when permission is lacking: the method just returns and nothing is
        // changed.
        if (!canDelete(scenario, person))
        {
            return;
        }
        /*
         * NULLIfy all messages associated with the scenario
         */
        List<EnhancedMessage> messages = getEnhancedMessageService().getEnhancedMessagesByScenario(scenario);
        // Each message is attached through the message service before its scenario is set to null.
        // This way no message still refers to the scenario when it is deleted at the end.
        for (EnhancedMessage message : messages)
        {
            getEnhancedMessageService().attachEnhancedMessage(message);
            message.setScenario(null);
        }

        /*
         * delete all attachments associated with the scenario as well (DB
         * record AND files).
         */
        UploadPathing uploadPathing = getUploadPathingForScenario(scenario);
        // The upload path is resolved once and reused for every attachment. Each record is removed
        // before its file. The result of removeFile is not checked here, so, unlike
        // removeAttachment, a file that cannot be deleted raises no exception.
        for (FileAttachment attachment : getAttachments(scenario.getId()))
        {
            getScenarioDAO().removeAttachment(attachment.getId());
            Path absFilePath = uploadPathing.getSavedPath(Paths.get(attachment.getRelativePath()));
            removeFile(absFilePath.toString());
        }

        // The scenario itself goes last, after its messages and attachments no longer depend on
        // it.
        getScenarioDAO().deleteScenario(scenario);
    }

    @Override
    public void deleteScheduledScenario(ScheduledScenario scheduledScenario)
    {
        getScenarioDAO().deleteScheduledScenario(scheduledScenario);
    }

    @Override
    public List<ScenarioListItem> getFavouriteScenarios(Person person)
    {
        return getScenarioDAO().getFavouriteScenarios(person);
    }

    @Override
    public List<ScenarioListItem> getScenariosViewableBy(Person user)
    {
        return getScenarioDAO().getScenariosViewableBy(user);
    }

    @Override
    public List<FastAccessScenario> getFastAccessScenarios(Person currentUser)
    {
        // When the organization constant does not allow scenarios, the DAO is never queried and an
        // empty list is returned.
        if (!isScenariosAllowed(currentUser))
        {
            return new ArrayList<>(); // return nothing
        }

        return getScenarioDAO().getFastAccessScenarios(currentUser);
    }

    @Override
    public List<FastAccessScenario> getFilledFastAccessScenarios(Person currentUser)
    {
        if (!isScenariosAllowed(currentUser))
        {
            return new ArrayList<>();
        }
        List<FastAccessScenario> fastAccessScenarios = getFastAccessScenarios(currentUser);
        // Fills slots 0 to 9 so callers always see all ten numbers. For each number without an
        // entry, a blank FastAccessScenario owned by the user is appended. For example, stored
        // numbers 2 and 5 gain placeholders 0, 1, 3, 4, 6, 7, 8 and 9, giving ten entries, with
        // the new ones after the stored ones. Entries numbered outside 0 to 9 are kept as they
        // are. The placeholders are only added to the returned list, which must accept add;
        // nothing here persists them.
        for (int i = 0; i < 10; i++)
        {
            boolean found = false;
            for (FastAccessScenario item : fastAccessScenarios)
            {
                if (i == item.getFastAccessNumber())
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                FastAccessScenario newFastAccess = new FastAccessScenarioImpl();
                newFastAccess.setFastAccessNumber(i);
                newFastAccess.setOwner(currentUser);
                fastAccessScenarios.add(newFastAccess);
            }
        }
        return fastAccessScenarios;
    }

    @Override
    public ScenarioResponse attachScenarioResponse(ScenarioResponse scenarioResponse)
    {
        return getScenarioDAO().attachScenarioResponse(scenarioResponse);
    }

    @Override
    public ScenarioPredicate attachScenarioPredicate(ScenarioPredicate scenarioPredicate)
    {
        return getScenarioDAO().attachScenarioPredicate(scenarioPredicate);
    }

    @Override
    public FastAccessScenario attachFastAccessScenario(FastAccessScenario fastAccessScenario)
    {
        return getScenarioDAO().attachFastAccessScenario(fastAccessScenario);
    }

    @Override
    public List<ScenarioListItem> findScenarios(Person user, SearchCriteria criteria)
    {
        return getScenarioDAO().findScenarios(user, criteria);
    }

    @Override
    public Scenario getScenarioByName(Organization org, String scenarioName)
    {
        return getScenarioDAO().getScenarioByName(org, scenarioName);
    }

    @Override
    public List<Scenario> getScenariosByMessageDomain(MessageDomain messageDomain)
    {
        return getScenarioDAO().getScenariosByMessageDomain(messageDomain);
    }

    @Override
    public void persistFastAccessScenario(FastAccessScenario fastAccessScenario)
    {
        getScenarioDAO().persistFastAccessScenario(fastAccessScenario);
    }

    @Override
    public ScheduledScenario attachScheduledScenario(ScheduledScenario schedule)
    {
        return getScenarioDAO().attachScheduledScenario(schedule);
    }

    @Override
    public void persistScheduledScenario(ScheduledScenario schedule)
    {
        getScenarioDAO().persistScheduledScenario(schedule);
    }

    public ScenarioDAO getScenarioDAO()
    {
        return scenarioDAO;
    }

    public void setScenarioDAO(ScenarioDAO scenarioDAO)
    {
        this.scenarioDAO = scenarioDAO;
    }

    /**
     * Convenience method to create a rule container holding a single inclusive date range.
     * 
     * @return the new rule container
     */
    @Override
    public DateRuleContainer createSingleSchedule()
    {
        DateRangeCollection rangeCollection = new DateRangeCollection();
        // The range is a fresh DateRangeImpl with whatever defaults its constructor sets. It is
        // wrapped in a collection and registered as the only inclusive rule.
        DateRange range = new DateRangeImpl();
        rangeCollection.addDateRange(range);
        DateRuleContainer ruleContainer = new DateRuleContainer();
        ruleContainer.addInclusiveRule(rangeCollection);
        return ruleContainer;
    }

    @Override
    public ScriptVariable getFastAccessScenarioScriptVariable(Person currentUser)
    {
        if (!isScenariosAllowed(currentUser))
        {
            // An empty variable, not null, is returned when scenarios are not allowed.
            return new ScriptVariable();
        }

        List<FastAccessScenario> faScenarios = getFastAccessScenarios(currentUser);
        ScriptVariable faScenariosVar = new ScriptVariable();
        for (FastAccessScenario faScenario : faScenarios)
        {
            Scenario scenario = faScenario.getScenario();
            // Each added value is the fast-access number and the scenario name joined by a pipe.
            // For example, slot 3 pointing at a scenario named Drill yields 3|Drill.
            if (scenario.isComplete() && faScenario.isComplete())
            { // only complete
              // scenarios/fa scenarios
              // in there.
                faScenariosVar.add(faScenario.getFastAccessNumber() + "|" + scenario.getName());
            }
        }

        return faScenariosVar;
    }

    @Override
    public boolean launchFastAccessScenario(Person person, int fastAccessIndex)
    {
        // The two-argument form launches without a voice message, so the launch flag passed below
        // is false.
        return launchFastAccessScenario(person, fastAccessIndex, null);
    }

    /**
     * Launches a fast access scenario (if one is available and complete).
     * 
     * @param person
     * @param fastAccessIndex
     * @param voiceMessage
     * @return True if the message was launched from the fast access scenario.
     */
    @Override
    public boolean launchFastAccessScenario(Person person, int fastAccessIndex,
            VoiceMessage voiceMessage)
    {
        getPersonService().attachPerson(person);
        // getFastAccessScenarios returns an empty list when scenarios are not allowed. In that
        // case the loop finds nothing and the method returns false.
        List<FastAccessScenario> faScenarios = getFastAccessScenarios(person);
        for (FastAccessScenario faScenario : faScenarios)
        {
            // Only the first entry with the requested number is considered. If that entry, or its
            // scenario, is incomplete, the method returns false instead of searching further.
            if (faScenario.getFastAccessNumber() == fastAccessIndex)
            {
                if (!faScenario.isComplete())
                {
                    return false; // Don't launch if the fast access scenario is
                                  // incomplete.
                }
                Scenario scenario = faScenario.getScenario();
                if (!scenario.isComplete())
                {
                    return false; // Don't launch if the fast access scenario's
                                  // scenario is incomplete.
                }
                EnhancedMessage enhancedMessage = getEnhancedMessageService()
                        .createEnhancedMessage(scenario, person);
                // The third argument is true exactly when a voice message was supplied; the last
                // argument is passed as null.
                getEnhancedMessageService()
                        .launch(enhancedMessage, voiceMessage, (voiceMessage != null), null);
                return true;
            }
        }

        return false; // No fast access scenario #fastAccessIndex.
    }

    @Override
    public FileAttachment attachFile(FileAttachment attachment)
    {
        return getScenarioDAO().attachFile(attachment);
    }

    @Override
    public List<FileAttachment> getAttachments(long scenarioId)
    {
        return getScenarioDAO().getAttachments(scenarioId);
    }

    /**
     * check if the attachment exists. If it does, remove the DB record and the file corresponding
     * to the attachment. If the file cannot be deleted, an exception is thrown.
     * 
     * @param attachmentId
     */
    @Override
    public void removeAttachment(long attachmentId)
    {
        FileAttachment attachment = getScenarioDAO().getAttachment(attachmentId);
        if (attachment != null)
        {
            // The upload path is looked up from the attachment's own scenario, before the record
            // is removed.
            UploadPathing uploadPathing = getUploadPathingForScenario(attachment.getScenario());
            // remove DB entry
            getScenarioDAO().removeAttachment(attachmentId);
            // remove file
            Path absAttachmentPath = uploadPathing
                    .getSavedPath(Paths.get(attachment.getRelativePath()));
            // removeFile returns false only when deleting an existing file throws IOException; a
            // file that is already absent counts as removed. Any exception is thrown after the DAO
            // has already removed the record.
            boolean removed = removeFile(absAttachmentPath.toString());
            if (!removed)
            {
                throw new AlarmPointRuntimeException(MessageFormat
                        .format(LogMessages.SCENARIO_ATTACHMENT_NOT_EXIST.getLogMessage(),
                                attachment.getRelativePath()));
            }
        }
    }

    @Override
    public FileAttachment getAttachment(long attachmentId)
    {
        return getScenarioDAO().getAttachment(attachmentId);
    }

    @Override
    public List<ScenarioRecipient> getRecipients(long scenarioId)
    {
        return getScenarioDAO().getRecipients(scenarioId);
    }

    @Override
    public Integer getAdditionalFillCount(long scenarioId)
    {
        return getScenarioDAO().getAdditionalFillCount(scenarioId);
    }

    @Override
    public Set<String> getSupportedFileTypes()
    {
        return supportedFileTypes;
    }

    @Override
    public void setSupportedFileTypes(Set<String> supportedFileTypes)
    {
        this.supportedFileTypes = supportedFileTypes;
    }

    @Override
    public boolean isScenariosAllowed(Organization organization)
    {
        boolean isScenariosAllowed = false;
        if (organization != null)
        {
            String allowScenario = getCompanyConstantService()
                    .getConstantValue(organization, ConstantKey.XM_ALLOW_LEGACY_SCENARIOS);
            // A null organization, a missing constant or any value other than TRUE leaves
            // scenarios disallowed. Letter case is ignored, so true and True allow scenarios while
            // yes does not.
            if (allowScenario != null && allowScenario.equalsIgnoreCase("TRUE"))
            {
                isScenariosAllowed = true;
            }
        }

        return isScenariosAllowed;
    }

    @Override
    public boolean isScenariosAllowed(Person person)
    {
        boolean isScenariosAllowed = false;
        // A null person is treated as not allowed, so getOrganization is never called on null.
        if (person != null)
        {
            isScenariosAllowed = isScenariosAllowed(person.getOrganization());
        }

        return isScenariosAllowed;
    }

    @Override
    public void updatePredicates(Scenario scenario, Collection<Predicate> predicates)
    {
        // Uses the field directly rather than getScenarioDAO; both refer to the same DAO.
        this.scenarioDAO.updatePredicates(scenario, predicates);
    }

    public CompanyConstantService getCompanyConstantService()
    {
        return companyConstantService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService)
    {
        this.companyConstantService = companyConstantService;
    }

    /**
     * Check if the person has permission to delete scenario or if the person is a supervisor of the
     * scenario
     * 
     * @param scenario
     * @param person
     * @return true if the person may delete the scenario
     */
    private boolean canDelete(Scenario scenario, Person person)
    {
        // Either the global delete permission or membership in the scenario's supervisors grants
        // deletion. The person must be non-null, because hasPermission is called on it.
        return (person
                .hasPermission("ability.delete.scenario.all")
                || scenario.getSupervisors().contains(person));
    }

    private UploadPathing getUploadPathingForScenario(@NotNull Scenario scenario)
    {
        Organization scenOrg = scenario.getOrganization();
        // Upload locations are keyed by the customer id of the scenario's organization, passed as
        // a string.
        return organizationService
                .getUploadPathingForCustomer(scenOrg.getCustomerId().toString());
    }

    private boolean removeFile(String fullPath)
    {
        File file = new File(fullPath);
        // A missing file is not an error and yields true. FileUtils.forceDelete also removes
        // directories, and only its IOException makes the method return false.
        if (file.exists())
        {
            try
            {
                FileUtils.forceDelete(file);
            } catch (IOException ex)
            {
                return false;
            }
        }
        return true;
    }

}
