/*
 * Describes the contract for a messaging scenario: the organization it belongs to, its message
 * text and domain, its notification and handling flags, and its duration and priority. It also
 * holds several member sets: recipients, responses, favourite users, supervisors and fast-access
 * uses. It covers the allowed and selected scenario predicates, and the voice, voice mail,
 * conference bridge, device filter and attachment settings. As a PredicateContainer and a
 * Comparable, a scenario is the first sort key that ScenarioPredicateImpl.compareTo uses, and its
 * equals and hashCode feed that class's identity.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PredicateContainer;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.services.node.VoiceMailOptions;

import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

/**
 * The ordering defined by an implementation's compareTo directly decides how ScenarioPredicateImpl
 * instances from different scenarios sort, because that class compares scenarios before
 * predicates.
 */
public interface Scenario extends PredicateContainer, Comparable<Scenario>
{
   /**
    * The id has no setter here, so it can be read through this interface but not assigned.
    */
   long getId();

   Organization getOrganization();

   void setOrganization(Organization organization);

   String getName();

   void setName(String name);

   String getDescription();

   void setDescription(String description);

   int getAdditionalFillCount();

   void setAdditionalFillCount(int additionalFillCount);

   MessageDomain getMessageDomain();

   void setMessageDomain(MessageDomain messageDomain);

   String getMessage();

   void setMessage(String message);

   boolean isOverrideDeviceHandling();

   void setOverrideDeviceHandling(boolean overrideDeviceHandling);

   boolean isNotifyInitiation();

   void setNotifyInitiation(boolean notifyInitiation);

   boolean isNotifyConclusion();

   void setNotifyConclusion(boolean notifyConclusion);

   boolean isUniqueRecipients();

   void setUniqueRecipients(boolean uniqueRecipients);

   int getDuration();

   void setDuration(int duration);

   DurationDisplayType getDurationDisplay();

   void setDurationDisplay(DurationDisplayType durationDisplay);

   NotificationPriority getPriority();

   void setPriority(NotificationPriority priority);

   boolean isComplete();

   void addRecipient(Recipient recipient);

   /**
    * Ranked variant of addRecipient; the interface does not say what ranking an unranked add
    * receives.
    */
   void addRecipient(Recipient recipient, int ranking);

   void addRecipients(Collection<Recipient> recipients);

   void removeRecipient(Recipient recipient);

   void removeRecipients(Collection<Recipient> recipients);

   boolean hasRecipient(Recipient recipient);

   Set<ScenarioRecipient> getRecipients();

   /**
    * Returns the same kind of members as getRecipients, but as a SortedSet whose order comes from
    * the implementation, not from this interface.
    */
   SortedSet<ScenarioRecipient> getSortedRecipients();

   void setRecipients(Set<ScenarioRecipient> recipients);

   /**
    * Kept apart from setRecipients; in ScenarioPredicateImpl the same setModified naming merges
    * into the held set in place rather than swapping the reference, so the two are not
    * interchangeable.
    */
   void setModifiedRecipients(Set<ScenarioRecipient> recipients);

   void addResponse(ScenarioResponse response);

   void removeResponse(ScenarioResponse response);

   boolean hasResponse(ScenarioResponse response);

   Set<ScenarioResponse> getResponses();

   void setResponses(Set<ScenarioResponse> responses);

   void setModifiedResponses(Set<ScenarioResponse> responses);

   void addFavouriteUser(Person favouriteUser);

   void removeFavouriteUser(Person favouriteUser);

   boolean hasFavouriteUser(Person favouriteUser);

   void setFavouriteUsers(Set<Person> favouriteUsers);

   Set<Person> getFavouriteUsers();

   void addSupervisor(Person supervisor);

   void removeSupervisor(Person supervisor);

   boolean hasSupervisor(Person supervisor);

   Set<Person> getSupervisors();

   void setSupervisors(Set<Person> supervisors);

   void setModifiedSupervisors(Set<Person> supervisors);

   void addFastAccessUse(FastAccessScenario fastAccessScenario);

   /**
    * Builds a fast-access use from a supervisor and a ranking instead of taking a ready
    * FastAccessScenario; the two hasFastAccessUse overloads below match on supervisor with
    * ranking, or on supervisor alone.
    */
   void addFastAccessUse(Person supervisor, int ranking);

   void removeFastAccessUse(FastAccessScenario fastAccessScenario);

   boolean hasFastAccessUse(FastAccessScenario fastAccessScenario);

   boolean hasFastAccessUse(Person supervisor, int ranking);

   boolean hasFastAccessUse(Person supervisor);

   Set<FastAccessScenario> getFastAccessUses();

   void setFastAccessUses(Set<FastAccessScenario> fastAccessScenarios);

   void setModifiedFastAccessUses(Set<FastAccessScenario> fastAccessScenarios);

   boolean isVisible();

   void setVisible(boolean visible);

   /**
    * Allowed predicates are those a scenario may use; getSelectedScenarioPredicates is a separate
    * accessor for the ones chosen.
    */
   Set<ScenarioPredicate> getAllowedScenarioPredicates();

   Set<ScenarioPredicate> getAllowedTextScenarioPredicates();

   Set<ScenarioPredicate> getAllowedListScenarioPredicates();

   ScenarioPredicate getAllowedScenarioPredicatebyName(String name);

   Set<ScenarioPredicate> getSelectedScenarioPredicates();

   boolean getEscalationOverride();

   void setEscalationOverride(boolean escalationOverrideValue);

   VoiceMessage getVoiceMessage();

   void setVoiceMessage(VoiceMessage voiceMessage);

   boolean isRequireAuthentication();

   void setRequireAuthentication(boolean requireAuthentication);

   boolean isBypassPhoneIntro();

   void setBypassPhoneIntro(boolean bypassPhoneIntro);

   /**
    * Unlike most flags in this interface it has no setter, so it can change only through other
    * setters of an implementation.
    */
   boolean isConferenceBridge();

   ConferenceBridgeType getConferenceBridgeType();

   void setConferenceBridgeType(ConferenceBridgeType pConferenceBridgeType);

   VoiceMailOptions getVoiceMailOptions();

   void setVoiceMailOptions(VoiceMailOptions voiceMailOptions);

   Set<OrgDeviceName> getDeviceFilters();

   void setDeviceFilters(Set<OrgDeviceName> allowedDevices);

   Set<FileAttachment> getAttachments();

   void setAttachments(Set<FileAttachment> attachments);

   String getExternalConferencePhoneNumber();

   void setExternalConferencePhoneNumber(String externalNumber);

   /**
    * Boxed Long, so unlike the primitive numeric properties here it can be null.
    */
   Long getPauseBeforeBridgeNumber();

   void setPauseBeforeBridgeNumber(Long pauseBeforeBridgeNumber);

   String getExternalBridgeNumber();

   void setExternalBridgeNumber(String externalBridgeNumber);

   String getDialAfterBridgeNumber();

   void setDialAfterBridgeNumber(String dialAfterBridgeNumber);

   /**
    * Read-only here, like isConferenceBridge; no setter exists for it in this interface.
    */
   boolean isExternalConferenceBridge();

   long getDeletedId();

   void setDeletedId(long deletedId);
}
