package com.mitebex.apex.model.messaging;

import com.mitebex.apex.exceptions.AlarmPointCouldNotAddException;
import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.exceptions.AlarmPointInvalidPropertyException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateContainerImpl;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.services.node.VoiceMailOptions;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implementation of the notification scenario model object.
 */
public class ScenarioImpl extends PredicateContainerImpl implements Scenario {

    /**
     * Holds -1 until setDeletedId assigns a value, so -1 marks a Scenario with no deleted ID
     * recorded.
     */
    private long deletedId = -1L;
    
    /**
     * Changing this value makes previously serialized instances of this class fail to deserialize.
     */
    private static final long serialVersionUID = 5584534415653398344L;

    /** date this Scenario was last updated */
    private Date lastUpdate;

    /** organization this Scenario belongs to */
    private Organization org;

    /** unique short identifier for this Scenario */
    private String name;

    /** additional description about this Scenario */
    private String description;

    /** number of misc. fill ins */
    private int additionalFillCount;

    /** message domain that applies to this Scenario */
    private MessageDomain messageDomain;

    /** free-form text message for this Scenario */
    private String message;

    /** recipients (and their fill-ins) for this Scenario */
    private Set<ScenarioRecipient> recipients;

    /** responses for this Scenario */
    private Set<ScenarioResponse> responses;

    /** list of users this Scenario is a favourite of */
    private Set<Person> favouriteUsers;

    /** supervisors permitted to determine Scenario state */
    private Set<Person> supervisors;

    /** should phone override communication device handling preferences? */
    private boolean overrideDeviceHandling;

    /** notify initiator when notification delivery started? */
    private boolean notifyInitiation;

    /** notify initiator when notification delivery concluded? */
    private boolean notifyConclusion;

    /** does each scenario logically describe a unique set of recipients? */
    private boolean uniqueRecipients = true;

    /** priority for voice notifications initiated from this Scenario */
    private NotificationPriority priority = NotificationPriority.MEDIUM;

    /** duration after which this Scenario's notifications are considered timed out */
    private int duration = 10801;

    /** display for hours or minutes this Scenario's notifications are considered timed out */
    private DurationDisplayType durationDisplay = DurationDisplayType.HOURS;

    /** fast access numbers this Scenario has been assigned to */
    private Set<FastAccessScenario> fastAccessUses;

    /** is the Scenario visible in the user interface? */
    private boolean visible = true;

    /** should escalations defer to the phone process? */
    private boolean escalationOverride;

    /** should phone process require PIN authentication? */
    private boolean requireAuthentication;

    /** bypass playback of intro message */
    private boolean bypassPhoneIntro;

    /** possible objects for the message to be left in */
    private VoiceMailOptions voiceMailOptions;

    /** the message to be played for the recipient */
    private VoiceMessage voiceMessage;

    /** conference, no, external */
    private ConferenceBridgeType conferenceBridgeType = ConferenceBridgeType.NONE;

    /** the phone number recipients should be bridged into in order to join this notification */
    private String externalConferencePhoneNumber;

    /** pause before the bridge passcode is dialed */
    private Long pauseBeforeBridgeNumber;

    /** external bridge number to dial */
    private String externalBridgeNumber;

    /** passcode to dial after external bridge number */
    private String dialAfterBridgeNumber;

    /** file attachments */
    private Set<FileAttachment> attachments;

    /** device filters for this scenario */
    private Set<OrgDeviceName> deviceFilters;

    /**
     * Zero-arg constructor, conforming to the JavaBean model. Refer to
     * {@link #ScenarioImpl(Person)} for a preferable method of instantiation.
     */
    public ScenarioImpl() {
        super();
    }
    
    /**
     * Constructs a copy of scenario, while providing the and basic
     * initialization properties.
     *
     * @param origScenario scenario to copy
     */
    public ScenarioImpl(Scenario origScenario) {
        // A null source leaves every field at its default. Otherwise the setters run with their
        // checks, so a source with a null organization, a null or empty name or a null message
        // domain makes this constructor throw. Favourite users, fast access uses, priority,
        // duration, visibility, attachments, device filters and the voice message are not copied.
        if (origScenario != null) {
            setOrganization(origScenario.getOrganization());
            setName(origScenario.getName());
            setDescription(origScenario.getDescription());
            setAdditionalFillCount(origScenario.getAdditionalFillCount());
            setMessageDomain(origScenario.getMessageDomain());
            setMessage(origScenario.getMessage());
            // The modified setters fill this object's own sets with the source's elements. The
            // source's set objects are not shared.
            setModifiedRecipients(origScenario.getRecipients());
            setModifiedResponses(origScenario.getResponses());
            setModifiedPredicates(origScenario.getPredicates());
            setModifiedSupervisors(origScenario.getSupervisors());
            setOverrideDeviceHandling(origScenario.isOverrideDeviceHandling());
            setNotifyInitiation(origScenario.isNotifyInitiation());
            setNotifyConclusion(origScenario.isNotifyConclusion());
            setUniqueRecipients(origScenario.isUniqueRecipients());
            setVoiceMailOptions(origScenario.getVoiceMailOptions());
            setConferenceBridgeType(origScenario.getConferenceBridgeType());
            setExternalBridgeNumber(origScenario.getExternalBridgeNumber());
            setPauseBeforeBridgeNumber(origScenario.getPauseBeforeBridgeNumber());
            setExternalConferencePhoneNumber(origScenario.getExternalConferencePhoneNumber());
            setDialAfterBridgeNumber(origScenario.getDialAfterBridgeNumber());
        }
    }

    /**
     * Constructs a new scenario object, while also providing basic
     * initialization properties.
     *
     * @param supervisor supervisor that owns this scenario
     */
    public ScenarioImpl(final Person supervisor) {

        // The supervisor is checked first because its organization is read on the next statement.
        ensureValidParameter(supervisor);

        // set organization
        Organization org = supervisor.getOrganization();
        setOrganization(org);

        // add as supervisor
        addSupervisor(supervisor);
        // add as favourite
        addFavouriteUser(supervisor);
        
        // Only this constructor sets CALLBACK. The other constructors leave voice mail options
        // null unless the source supplies a value.
        setVoiceMailOptions(VoiceMailOptions.CALLBACK);
    }

    /**
     * Retrieves the organization this Scenario belongs to.
     *
     * @see com.mitebex.apex.model.CommModelObject#getOrganization()
     */
    @Override
    public Organization getOrganization() {
        return this.org;
    }

    /**
     * Assigns the organization this Scenario belongs to.
     *
     * @see com.mitebex.apex.model.CommModelObject#setOrganization(Organization)
     */
    @Override
    public void setOrganization(Organization org) {
        if (org == null) {
            throw new AlarmPointInvalidPropertyException(
                    logString(LogMessages.INVALID_ORG_SCE));
        }
        this.org = org;
    }

    /**
     * Retrieves the name for this Scenario.
     * <p>
     * The name of a scenario has a maximum length of 100 characters.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getName()
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Assigns the name for this Scenario. A <code>null</code> or empty name
     * is rejected.
     * <p>
     * The name of a scenario has a maximum length of 100 characters, which
     * is checked before assigning.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setName(String)
     */
    @Override
    public void setName(String name) {
        // The length check runs before the null and empty check. The null passed as the second
        // argument is the same one given for the optional description and message, so null alone
        // is not rejected by that check.
        this.checkLength("Name", name, null, 100);
        if (name == null || name.length() == 0) {
            throw new AlarmPointInvalidPropertyException(
                    logString(LogMessages.INVALID_NAME_SCE));
        }
        this.name = name;
    }

    /**
     * Retrieves the description for this Scenario.
     * <p>
     * The description of a scenario has a maximum length of 200 characters.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getDescription()
     */
    @Override
    public String getDescription() {
        return this.description;
    }

    /**
     * Assigns the description for this Scenario.
     * <p>
     * The description of a scenario has a maximum length of 200 characters,
     * which is checked before assigning.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setDescription(String)
     */
    @Override
    public void setDescription(String description) {
        checkLength("Description", description, null, 200);
        this.description = description;
    }

    /**
     * Retrieves the number of miscellaneous fill-ins for this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getAdditionalFillCount()
     */
    @Override
    public int getAdditionalFillCount() {
        return this.additionalFillCount;
    }

    /**
     * Assigns the number of miscellaneous fill-ins for this Scenario.
     *
     * @throws AlarmPointInvalidPropertyException if miscFillCount is less than zero
     * @see com.mitebex.apex.model.messaging.Scenario#setAdditionalFillCount(int)
     */
    @Override
    public void setAdditionalFillCount(int miscFillCount) {
        if (miscFillCount < 0) {
            throw new AlarmPointInvalidPropertyException(
                    logString(LogMessages.INVALID_NEG_SCE));
        }
        this.additionalFillCount = miscFillCount;
    }

    /**
     * Retrieves the message domain for this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getMessageDomain()
     */
    @Override
    public MessageDomain getMessageDomain() {
        return this.messageDomain;
    }

    /**
     * Assigns the message domain for this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setMessageDomain(MessageDomain)
     */
    @Override
    public void setMessageDomain(MessageDomain domain) {
        if (domain == null) {
            throw new AlarmPointInvalidPropertyException(
                    logString(LogMessages.INVALID_MSG_SCE));
        }
        this.messageDomain = domain;
    }

    /**
     * Retrieves the message for this Scenario.
     * <p>
     * The message of a Scenario has a maximum length of 4000 characters.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getMessage()
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * Assigns the message for this Scenario.
     * <p>
     * The message of a scenario has a maximum length of 4000 characters,
     * which is checked before assigning.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setMessage(String)
     */
    @Override
    public void setMessage(String message) {
        checkLength("Message", message, null, 4000);
        this.message = message;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#isOverrideDeviceHandling()
     */
    @Override
    public boolean isOverrideDeviceHandling() {
        return this.overrideDeviceHandling;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#setOverrideDeviceHandling(boolean)
     */
    @Override
    public void setOverrideDeviceHandling(boolean overrideDeviceHandling) {
        this.overrideDeviceHandling = overrideDeviceHandling;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#isNotifyInitiation()
     */
    @Override
    public boolean isNotifyInitiation() {
        return this.notifyInitiation;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#setNotifyInitiation(boolean)
     */
    @Override
    public void setNotifyInitiation(boolean notifyInitiation) {
        this.notifyInitiation = notifyInitiation;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#isNotifyConclusion()
     */
    @Override
    public boolean isNotifyConclusion() {
        return this.notifyConclusion;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#setNotifyConclusion(boolean)
     */
    @Override
    public void setNotifyConclusion(boolean notifyConclusion) {
        this.notifyConclusion = notifyConclusion;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#isUniqueRecipients()
     */
    @Override
    public boolean isUniqueRecipients() {
        return this.uniqueRecipients;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#setUniqueRecipients(boolean)
     */
    @Override
    public void setUniqueRecipients(boolean uniqueRecipients) {
        this.uniqueRecipients = uniqueRecipients;
    }

    /*
     * @see com.mitebex.apex.model.messaging.Scenario#getDuration()
     */
    @Override
    public int getDuration() {
        return this.duration;
    }

    /*
     * @see com.mitebex.apex.model.messaging.Scenario#setDuration(int)
     */
    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /*
     * @see com.mitebex.apex.model.messaging.Scenario#getDurationDisplay()
     */
    @Override
    public DurationDisplayType getDurationDisplay() {
        return this.durationDisplay;
    }

    /*
     * @see com.mitebex.apex.model.messaging.Scenario#setDurationDisplay(DurationDisplayType)
     */
    @Override
    public void setDurationDisplay(DurationDisplayType durationDisplay) {
        this.durationDisplay = durationDisplay;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#getPriority()
     */
    @Override
    public NotificationPriority getPriority() {
        return this.priority;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#setPriority(NotificationPriority)
     */
    @Override
    public void setPriority(NotificationPriority priority) {
        this.priority = priority;
    }

    /**
     * Returns <code>true</code> if this Scenario contains enough information
     * to complete an initialization.
     * <p>
     * In order to be complete, this Scenario must reference at least one
     * {@link Recipient} and possess some sort of message or predicate.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#isComplete()
     */
    @Override
    public boolean isComplete() {
        // A non-null message counts even when it is empty. Without any recipient the result is
        // always false.
        boolean result = ((!getRecipients().isEmpty()) && (getMessage() != null || (!getPredicates()
                .isEmpty())));

        return result;
    }

    /**
     * Adds a recipient to this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#addRecipient(Recipient)
     */
    @Override
    public void addRecipient(final Recipient recipient) {

        ensureValidParameter(recipient);

        // only add if unique recipients and doesn't already have the recipient
        if (isUniqueRecipients() && hasRecipient(recipient)) {
            return;
        }

        ScenarioRecipient fillRecipient = new ScenarioRecipientImpl(this, recipient);

        getRecipients().add(fillRecipient);
    }

    /**
     * Adds a recipient with the specified fill count to this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#addRecipient(Recipient, int)
     */
    @Override
    public void addRecipient(final Recipient recipient, final int fillCount) {

        ensureValidParameter(recipient);

        // only add if unique recipients and doesn't already have the recipient
        if (isUniqueRecipients() && hasRecipient(recipient)) {
            return;
        }

        // The fill count is passed to the wrapper unchecked here. setAdditionalFillCount is the
        // only place in this class that rejects negative counts.
        ScenarioRecipient fillRecipient = new ScenarioRecipientImpl(this, recipient, fillCount);

        getRecipients().add(fillRecipient);
    }

    /**
     * Adds a collection of Recipients to this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#addRecipients(Collection)
     */
    @Override
    public void addRecipients(final Collection<Recipient> recipients) {

        // Each element goes through addRecipient, so a null element throws partway through.
        // Recipients added before it stay added.
        for (Recipient recipient : recipients) {
            addRecipient(recipient);
        }
    }

    /**
     * Removes the given recipient from this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#removeRecipient(Recipient)
     */
    @Override
    public void removeRecipient(final Recipient recipient) {

        ensureValidParameter(recipient);

        // The loop compares against the wrapped recipient, not the ScenarioRecipient wrapper.
        Iterator<ScenarioRecipient> iterFill = getRecipients().iterator();
        while (iterFill.hasNext()) {
            ScenarioRecipient fillRecipient = iterFill.next();
            if ((recipient.equals(fillRecipient.getRecipient()))) {
                iterFill.remove();

                // Only the first matching entry is removed. When uniqueRecipients is false,
                // further copies of the same recipient stay.
                break; // only remove one
            }
        }
    }

    /**
     * Removes the Recipients in the given collection from this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#removeRecipients(Collection)
     */
    @Override
    public void removeRecipients(final Collection<Recipient> recipients) {

        for (Recipient recipient : recipients) {
            removeRecipient(recipient);
        }
    }

    /**
     * Returns <code>true</code> if the given recipient is already a member
     * of this Scenario, <code>false</code> otherwise.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#hasRecipient(Recipient)
     */
    @Override
    public boolean hasRecipient(final Recipient recipient) {

        ensureValidParameter(recipient);

        for (ScenarioRecipient fillRecipient : getRecipients()) {
            if (recipient.equals(fillRecipient)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Retrieves the recipients for this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getRecipients()
     */
    @Override
    public Set<ScenarioRecipient> getRecipients() {
        // The set is created lazily so callers can add to the returned set directly. It is a
        // HashSet unless setRecipients installed another set.
        if (recipients == null) {
            this.recipients = createRecipients();
        }

        return this.recipients;
    }

    /**
     * Retrieves the recipients for this Scenario, sorted by the default
     * scenario recipient comparator.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getSortedRecipients()
     */
    @Override
    public SortedSet<ScenarioRecipient> getSortedRecipients() {

        // The result is a separate TreeSet. Changes to it do not reach this Scenario. Entries that
        // the comparator ranks as equal appear only once.
        SortedSet<ScenarioRecipient> newSet = new TreeSet<ScenarioRecipient>(
                                          new ScenarioRecipientImpl.DefaultScenarioRecipientComparator());

        newSet.addAll(getRecipients());

        return newSet;
    }

    /**
     * Retrieves the recipients on this Scenario of the given category.
     */
    public List<Recipient> getRecipientsOfType(final RecipientCategory category) {

        // The set is initialized here without calling getRecipients, so on this path it becomes a
        // TreeSet rather than the HashSet used elsewhere.
        if (recipients == null) {
            this.recipients = new TreeSet<ScenarioRecipient>();
        }

        List<Recipient> filteredRecipients = new ArrayList<Recipient>();

        for (ScenarioRecipient fillRecipient : recipients) {
            Recipient recipient = fillRecipient.getRecipient();
            // Categories are compared by identity with ==.
            if (recipient.getCategory() == category) {
                filteredRecipients.add(recipient);
            }
        }
        return filteredRecipients;
    }

    /**
     * Assigns the recipients for this Scenario to the given parameter.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setRecipients(Set)
     */
    @Override
    public void setRecipients(Set<ScenarioRecipient> recipients) {
        // Null is replaced by an empty set so the getters never return null.
        if (recipients == null) {
            recipients = createRecipients();
        }
        this.recipients = recipients;
    }

    /**
     * Sets the recipients for this Scenario to the given set.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setModifiedRecipients(
     *         java.util.Set)
     */
    @Override
    public void setModifiedRecipients(final Set<ScenarioRecipient> recipients) {

        // remove non-existent recipients
        getRecipients().retainAll(recipients);

        // add new recipients
        getRecipients().addAll(recipients);
    }

    /**
     * Adds a response to this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#addResponse(
     *     ScenarioResponse)
     */
    @Override
    public void addResponse(final ScenarioResponse response) {

        ensureValidParameter(response);

        getResponses().add(response);
    }

    /**
     * Removes the given response from this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#removeResponse(
     *     ScenarioResponse)
     */
    @Override
    public void removeResponse(final ScenarioResponse response) {

        ensureValidParameter(response);

        getResponses().remove(response);
    }

    /**
     * Returns <code>true</code> if the given response is a member of this
     * Scenario, <code>false</code> otherwise.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#hasResponse(
     *     ScenarioResponse)
     */
    @Override
    public boolean hasResponse(final ScenarioResponse checkResponse) {

        ensureValidParameter(checkResponse);

        return (getResponses().contains(checkResponse));
    }

    /**
     * Retrieves the responses for this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getResponses()
     */
    @Override
    public Set<ScenarioResponse> getResponses() {
        if (this.responses == null) {
            this.responses = createResponses();
        }

        return this.responses;
    }

    /**
     * Assigns the responses for this Scenario to the given parameter.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setResponses(Set)
     */
    @Override
    public void setResponses(Set<ScenarioResponse> responses) {
        if (responses == null) {
            responses = createResponses();
        }
        this.responses = responses;
    }

    /**
     * Sets the responses for this Scenario to the given set.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setModifiedResponses(
     *      java.util.Set)
     */
    @Override
    public void setModifiedResponses(final Set<ScenarioResponse> newResponses) {
        // remove non-existent responses
        Iterator<ScenarioResponse> iterator = getResponses().iterator();
        // First pass: drop every existing response whose phone menu choice is not in the new set.
        // Choices are compared with ==.
        boolean found = false;
        while (iterator.hasNext()) {
            ScenarioResponse old = iterator.next();
            found = false;
            for (ScenarioResponse modified : newResponses) {
                if (old.getPhoneMenuChoice() == modified.getPhoneMenuChoice()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                iterator.remove();
            }
        }

        // add new responses, sync existing ones
        List<ScenarioResponse> additions = new ArrayList<ScenarioResponse>();
        // Second pass: a response whose choice already exists is synced into the existing instance
        // rather than replacing it, which keeps that object's identity.
        Iterator<ScenarioResponse> iterator2 = newResponses.iterator();
        ScenarioResponse found2 = null;
        while (iterator2.hasNext()) {
            ScenarioResponse modified = iterator2.next();
            found2 = null;
            for (ScenarioResponse old : getResponses()) {
                if (old.getPhoneMenuChoice() == modified.getPhoneMenuChoice()) {
                    found2 = old;
                    break;
                }
            }

            // New responses are collected first and added after the loop, because adding to the
            // set while iterating over it would break the iteration.
            if (found2 == null) {
                additions.add(modified);
            } else {
                found2.sync(modified);
            }
        }
        // The responses set is a TreeSet by default, so additions are placed by the responses'
        // compareTo. An addition that compares equal to a present element is not added.
        getResponses().addAll(additions);
    }

    /**
     * Retrieves the sorted responses for this Scenario.
     */
    public List<ScenarioResponse> getSortedResponses() {

        // The responses are copied, so sorting does not reorder or change this Scenario's set.
        List<ScenarioResponse> responses = new ArrayList<ScenarioResponse>(getResponses());
        // use responses compareTo()
        Collections.sort(responses);

        return responses;
    }

    /**
     * Registers a <code>Person</code> as a favourite user of this
     * <code>Scenario</code>.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#addFavouriteUser(Person)
     */
    @Override
    public void addFavouriteUser(final Person person) {

        ensureValidParameter(person);

        getFavouriteUsers().add(person);
    }

    /**
     * Removes the given favourite user from this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#removeFavouriteUser(Person)
     */
    @Override
    public void removeFavouriteUser(final Person person) {

        ensureValidParameter(person);

        getFavouriteUsers().remove(person);
    }

    /**
     * Returns <code>true</code> if the given favourite user is a member of
     * this Scenario, <code>false</code> otherwise.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#hasFavouriteUser(Person)
     */
    @Override
    public boolean hasFavouriteUser(final Person person) {

        ensureValidParameter(person);

        return (getFavouriteUsers().contains(person));
    }

    /**
     * Assigns the favourite users for this Scenario to the given parameter.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setFavouriteUsers(Set)
     */
    @Override
    public void setFavouriteUsers(final Set<Person> users) {
        // A null stored here is replaced by a new empty TreeSet on the next getFavouriteUsers
        // call.
        this.favouriteUsers = users;
    }

    /**
     * Retrieves the favourite users for this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getFavouriteUsers()
     */
    @Override
    public Set<Person> getFavouriteUsers() {
        if (this.favouriteUsers == null) {
            // A TreeSet needs Person to be comparable. Otherwise the first add fails.
            this.favouriteUsers = new TreeSet<Person>();
        }

        return this.favouriteUsers;
    }

    /**
     * Adds the given <code>Person</code> as a supervisor of this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#addSupervisor(Person)
     */
    @Override
    public void addSupervisor(final Person supervisor) {

        ensureValidParameter(supervisor);

        getSupervisors().add(supervisor);
    }

    /**
     * Removes the given <code>Person</code> as a supervisor of this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#removeSupervisor(Person)
     */
    @Override
    public void removeSupervisor(final Person supervisor) {

        ensureValidParameter(supervisor);

        getSupervisors().remove(supervisor);
    }

    /**
     * Returns <code>true</code> if the given <code>Person</code> is a
     * supervisor of this Scenario, <code>false</code> otherwise.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#hasSupervisor(Person)
     */
    @Override
    public boolean hasSupervisor(final Person checkSupervisor) {

        ensureValidParameter(checkSupervisor);

        return (getSupervisors().contains(checkSupervisor));
    }

    /**
     * Retrieves the supervisors for this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getSupervisors()
     */
    @Override
    public Set<Person> getSupervisors() {
        if (this.supervisors == null) {
            this.supervisors = createSupervisors();
        }

        return this.supervisors;
    }

    /**
     * Assigns the supervisors for this Scenario to the given parameter.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setSupervisors(Set)
     */
    @Override
    public void setSupervisors(Set<Person> supervisors) {
        if (supervisors == null) {
            supervisors = createSupervisors();
        }
        this.supervisors = supervisors;
    }

    /**
     * Sets the supervisors for this Scenario to the given set.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setModifiedSupervisors(
     *      Set)
     */
    @Override
    public void setModifiedSupervisors(final Set<Person> supervisors) {

        // remove non-existent Persons
        getSupervisors().retainAll(supervisors);

        // add new Persons
        getSupervisors().addAll(supervisors);
    }

    /**
     * Associates a {@link FastAccessScenario} with this Scenario.
     *
     * @param fastAccessScenario FastAccessScenario to add
     * @throws AlarmPointCouldNotAddException if the addition failed
     */
    @Override
    public void addFastAccessUse(final FastAccessScenario fastAccessScenario) {

        // Completeness is checked before the duplicate test, so an incomplete use is rejected even
        // if it would also be a duplicate.
        if (!fastAccessScenario.isComplete()) {

            throw new AlarmPointIncompleteInitializationException(
                    logString(LogMessages.INVALID_FSCE_SCE));

        } else if (hasFastAccessUse(fastAccessScenario.getOwner(),
                fastAccessScenario.getFastAccessNumber())) {

            // the same owner and fast access number can't be added twice
            throw new AlarmPointCouldNotAddException(
                    logString(LogMessages.INVALID_ADD_SCE,
                            fastAccessScenario.getOwner().getFullName(),
                            fastAccessScenario.getFastAccessNumber()));

        }
        getFastAccessUses().add(fastAccessScenario);
    }

    /**
     * Associates all the necessary info to create a {@link FastAccessScenario}
     * with this Scenario.
     *
     * @param owner              owner of the fast access number
     * @param fastAccessNumber   fast access number to associate with
     * @throws AlarmPointCouldNotAddException if the addition failed
     */
    @Override
    public void addFastAccessUse(final Person owner, final int fastAccessNumber) {
        // The new use points back to this Scenario before it is added, so the completeness check
        // sees the Scenario set.
        FastAccessScenario fastAccessScenario = new FastAccessScenarioImpl();
        fastAccessScenario.setFastAccessNumber(fastAccessNumber);
        fastAccessScenario.setOwner(owner);
        fastAccessScenario.setScenario(this);
        addFastAccessUse(fastAccessScenario);
    }

    /**
     * Returns <code>true</code> if the given fast access scenario number
     * is already associated with this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#hasFastAccessUse(
     *      com.mitebex.apex.model.messaging.FastAccessScenario)
     */
    @Override
    public boolean hasFastAccessUse(final FastAccessScenario fastAccessScenario) {

        ensureValidParameter(fastAccessScenario);

        // Membership uses the equality of FastAccessScenario, or its ordering when the set is the
        // default TreeSet.
        if (getFastAccessUses().contains(fastAccessScenario)) {
            return true;
        }

        return false;
    }

    /**
     * Returns <code>true</code> if the given owner and fast access number
     * is already associated with this Scenario.
     *
     * @param   owner              person who owns the fast access scenario
     * @param   fastAccessNumber   fast access number
     * @return <code>true</code>if the given owner and fast access number
     *         is already associated with this Scenario, <code>false</code> otherwise
     */
    @Override
    public boolean hasFastAccessUse(final Person owner, final int fastAccessNumber) {

        ensureValidParameter(owner);

        // The probe is built the same way as a real use, so it matches a stored use under
        // FastAccessScenario equality or ordering.
        FastAccessScenario fastAccessScenario = new FastAccessScenarioImpl();
        fastAccessScenario.setFastAccessNumber(fastAccessNumber);
        fastAccessScenario.setOwner(owner);
        fastAccessScenario.setScenario(this);

        return hasFastAccessUse(fastAccessScenario);
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#hasFastAccessUse(
     *      com.mitebex.apex.model.Person)
     */
    @Override
    public boolean hasFastAccessUse(final Person owner) {

        ensureValidParameter(owner);

        Set<FastAccessScenario> uses = getFastAccessUses();
        for (FastAccessScenario use : uses) {
            // Matches an owner under any fast access number.
            if (use.getOwner().equals(owner)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Disassociates the given {@link FastAccessScenario} with this Scenario.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#removeFastAccessUse(
     *      com.mitebex.apex.model.messaging.FastAccessScenario)
     */
    @Override
    public void removeFastAccessUse(final FastAccessScenario fastAccessScenario) {

        ensureValidParameter(fastAccessScenario);

        getFastAccessUses().remove(fastAccessScenario);
    }

    /**
     * Retrieves the fast access numbers that this Scenario is associated
     * with.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getFastAccessUses()
     */
    @Override
    public Set<FastAccessScenario> getFastAccessUses() {

        if (fastAccessUses == null) {
            this.fastAccessUses = createFastAccessUses();
        }

        return fastAccessUses;
    }

    /**
     * Assigns the fast access numbers that this Scenario is
     * associated with.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setFastAccessUses(
     *      Set)
     */
    @Override
    public void setFastAccessUses(Set<FastAccessScenario> fastAccessUses) {
        if (fastAccessUses == null) {
            fastAccessUses = createFastAccessUses();
        }
        this.fastAccessUses = fastAccessUses;
    }

    /**
     * Sets the fast access uses for this Scenario to the given set.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setModifiedFastAccessUses(
     *      Set)
     */
    @Override
    public void setModifiedFastAccessUses(final Set<FastAccessScenario> fastAccessUses) {

        // remove non-existent uses
        getFastAccessUses().retainAll(fastAccessUses);

        // add new uses
        getFastAccessUses().addAll(fastAccessUses);
    }

    /**
     * Returns <code>true</code> if this Scenario is visible in the user
     * interface, <code>false</code> otherwise.
     * <ul>
     *   <li><code>true</code>: Scenario can be seen in the interface
     *   <li><code>false</code>: users lacking access permission are unaware
     *       of the Scenario existing
     * </ul>
     *
     * @see com.mitebex.apex.model.messaging.Scenario#isVisible()
     */
    @Override
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Assigns whether this Scenario is visible in the user interface.
     * <ul>
     *   <li><code>true</code>: Scenario can be seen in the interface
     *   <li><code>false</code>: users lacking access permission are unaware
     *       of the Scenario existing
     * </ul>
     *
     * @see com.mitebex.apex.model.messaging.Scenario#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Compares this Scenario to another Scenario. Comparison is
     * performed according to {@link com.mitebex.apex.model.messaging.ScenarioImpl.DefaultScenarioComparator}.
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(final Scenario o) {
        // Scenarios are ordered by name only, ignoring case, so two Scenarios whose names differ
        // only in case compare as 0. A sorted set keeps just one of them.
        return getDefaultComparator().compare(this, o);
    }

    /**
     * Returns the default Scenario comparator.
     *
     * @return Scenario default comparator
     * @see com.mitebex.apex.model.messaging.ScenarioImpl.DefaultScenarioComparator
     * @see java.util.Comparator
     */
    public static Comparator<Scenario> getDefaultComparator() {
        // A new comparator is created on every call, including every compareTo call.
        return new DefaultScenarioComparator();
    }

    /**
     * Default Apex Comparator implementation for Scenario objects. The
     * ordering of comparison is determined as follows:
     * <ul>
     * <li>
     * name
     * </ul>
     * <p>
     * Both objects are required to be non-null for comparison.
     *
     * @see com.mitebex.apex.model.messaging.ScenarioImpl#getDefaultComparator()
     */
    public static class DefaultScenarioComparator implements Comparator<Scenario> {
        static LogProxy proxy = new LogProxy(DefaultScenarioComparator.class);

        /**
         * Compares two Scenario objects.
         *
         * @param scenario1 Scenario to compare to scenario2
         * @param scenario2 Scenario to compare to scenario1
         * @return a negative integer, zero, or a positive integer as the
         *         first object is less than, equal to, or greater than the
         *         second
         * @throws ClassCastException if scenario1 or scenario2 is a null object
         */
        @Override
        public int compare(final Scenario scenario1, final Scenario scenario2) {

            // Null is reported as ClassCastException, as the method's documentation states, not as
            // NullPointerException.
            if (scenario1 == null || scenario2 == null) {
                throw new ClassCastException(
                        proxy.format(LogMessages.INVALID_SCE_NULL_COMPARE));

            }

            // A Scenario with a null name throws a NullPointerException here.
            return scenario1.getName().compareToIgnoreCase(scenario2.getName());
        }

    }

    /**
     * Returns a comparator used to compare Scenarios by description.
     *
     * @return Scenario description comparator
     * @see com.mitebex.apex.model.messaging.ScenarioImpl.ScenarioDescriptionComparator
     * @see java.util.Comparator
     */
    public static Comparator<Scenario> getDescriptionComparator() {
        return new ScenarioDescriptionComparator();
    }

    /**
     * Comparator implementation for Scenario objects. The
     * ordering of comparison is determined by scenario description and
     * applies case insensitive string comparison that allows for
     * <code>null</code> or empty description values.
     *
     * @see com.mitebex.apex.model.messaging.ScenarioImpl#getDescriptionComparator()
     */
    public static class ScenarioDescriptionComparator implements Comparator<Scenario> {

        /**
         * {@inheritDoc}
         * @param scenario1 Scenario to compare to scenario2
         * @param scenario2 Scenario to compare to scenario1
         * @return the value <code>0</code> if description of scenario1 is equal to the
         *         description of scenario2; a value less than <code>0</code> if
         *         description of scenario1 is lexicographically less than the
         *         description of scenario2; and a value greater than <code>0</code>
         *         if description of scenario1 is lexicographically greater than the
         *         description of scenario2.
         */
        @Override
        public int compare(Scenario scenario1, Scenario scenario2) {

            // account for null values (treat null or empty as first)
            if (StringUtility.isEmptyString(scenario1.getDescription()) &&
                StringUtility.isEmptyString(scenario2.getDescription())) {
                return 0;
            } else if (StringUtility.isEmptyString(scenario1.getDescription())) {
                return -1;
            } else if (StringUtility.isEmptyString(scenario2.getDescription())) {
                return 1;
            }

            return scenario1.getDescription().compareToIgnoreCase(scenario2.getDescription());
        }
    }

    /**
     * Returns a comparator used to compare Scenarios by MessageDomain.
     *
     * @return Scenario MessageDomain comparator
     * @see com.mitebex.apex.model.messaging.ScenarioImpl.ScenarioMessageDomainComparator
     * @see java.util.Comparator
     */
    public static Comparator<Scenario> getMessageDomainComparator() {
        return new ScenarioMessageDomainComparator();
    }

    /**
     * Comparator implementation for Scenario objects. The
     * ordering of comparison is determined by scenario Message Domain.
     *
     * @see com.mitebex.apex.model.messaging.ScenarioImpl#getMessageDomainComparator()
     */
    public static class ScenarioMessageDomainComparator implements Comparator<Scenario> {

        /**
         * {@inheritDoc}
         * @param scenario1 Scenario to compare to scenario2
         * @param scenario2 Scenario to compare to scenario1
         * @return the result of comparing the message domain of scenario1 to
         *         the message domain of scenario2
         */
        @Override
        public int compare(Scenario scenario1, Scenario scenario2) {

            // A null message domain on either side throws a NullPointerException.
            return scenario1.getMessageDomain().compareTo(scenario2.getMessageDomain());
        }
    }

    /**
     * Returns a comparator used to compare Scenarios by Event Domain.
     *
     * @return Scenario Event Domain comparator
     * @see com.mitebex.apex.model.messaging.ScenarioImpl.ScenarioEventDomainComparator
     * @see java.util.Comparator
     */
    public static Comparator<Scenario> getEventDomainComparator() {
        return new ScenarioEventDomainComparator();
    }

    /**
     * Comparator implementation for Scenario objects. The
     * ordering of comparison is determined by the event domain of the
     * scenario's Message Domain.
     *
     * @see com.mitebex.apex.model.messaging.ScenarioImpl#getEventDomainComparator()
     */
    public static class ScenarioEventDomainComparator implements Comparator<Scenario> {

        /**
         * {@inheritDoc}
         * @param scenario1 Scenario to compare to scenario2
         * @param scenario2 Scenario to compare to scenario1
         * @return the result of comparing the event domain of scenario1 to
         *         the event domain of scenario2
         */
        @Override
        public int compare(Scenario scenario1, Scenario scenario2) {

            // Both the message domain and its event domain must be non-null.
            return scenario1.getMessageDomain().getEventDomain().compareTo(scenario2
                    .getMessageDomain().getEventDomain());
        }
    }

    /**
     * Returns a comparator used to compare Scenarios by Message.
     *
     * @return Scenario Message comparator
     * @see com.mitebex.apex.model.messaging.ScenarioImpl.ScenarioMessageComparator
     * @see java.util.Comparator
     */
    public static Comparator<Scenario> getMessageComparator() {
        return new ScenarioMessageComparator();
    }

    /**
     * Comparator implementation for Scenario objects. The
     * ordering of comparison is determined by scenario Message and case
     * insensitive string comparison.
     *
     * @see com.mitebex.apex.model.messaging.ScenarioImpl#getMessageComparator()
     */
    public static class ScenarioMessageComparator implements Comparator<Scenario> {

        /**
         * {@inheritDoc}
         * @param scenario1 Scenario to compare to scenario2
         * @param scenario2 Scenario to compare to scenario1
         * @return the value <code>0</code> if message of scenario1 is equal to the
         *         message of scenario2; a value less than <code>0</code> if
         *         message of scenario1 is lexicographically less than the
         *         message of scenario2; and a value greater than <code>0</code>
         *         if message of scenario1 is lexicographically greater than the
         *         message of scenario2.
         */
        @Override
        public int compare(Scenario scenario1, Scenario scenario2) {

            // Unlike the description comparator, a null message is not handled here and throws a
            // NullPointerException.
            return scenario1.getMessage().compareToIgnoreCase(scenario2.getMessage());
        }
    }

    /**
     * Retrieves the possible {@link ScenarioPredicate} instances for this
     * Scenario. Only the allowed {@link MessageDomainPredicate}
     * instances of this Scenario's Message Domain will be returned.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getAllowedScenarioPredicates()
     */
    @Override
    public Set<ScenarioPredicate> getAllowedScenarioPredicates() {
        Set<ScenarioPredicate> results = new HashSet<ScenarioPredicate>();

        // Each call builds new ScenarioPredicateImpl instances. They are not the predicates
        // selected on this Scenario.
        for (MessageDomainPredicate item : getMessageDomain().getAllowedPredicates()) {
            results.add(new ScenarioPredicateImpl(this, item));
        }

        return results;
    }

    /**
     * Retrieves the possible {@link ScenarioPredicate} instances for this
     * Scenario that represent text predicates. Only the allowed {@link
     * MessageDomainPredicate} instances of this Scenario's Message Domain will
     * be returned.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getAllowedTextScenarioPredicates()
     */
    @Override
    public Set<ScenarioPredicate> getAllowedTextScenarioPredicates() {
        Set<ScenarioPredicate> results = new HashSet<ScenarioPredicate>();

        for (MessageDomainPredicate item : getMessageDomain().getAllowedPredicates()) {
            if (item.isTextPredicate()) {
                results.add(new ScenarioPredicateImpl(this, item));
            }
        }

        return results;
    }

    /**
     * Retrieves the possible {@link ScenarioPredicate} instances for this
     * Scenario that represent list predicates. Only the allowed {@link
     * MessageDomainPredicate} instances of this Scenario's Message Domain will
     * be returned.
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getAllowedListScenarioPredicates()
     */
    @Override
    public Set<ScenarioPredicate> getAllowedListScenarioPredicates() {
        Set<ScenarioPredicate> results = new HashSet<ScenarioPredicate>();

        for (MessageDomainPredicate item : getMessageDomain().getAllowedPredicates()) {
            if (item.isListPredicate()) {
                results.add(new ScenarioPredicateImpl(this, item));
            }
        }

        return results;
    }

    /**
     * Return the scenario predicate instance with the given name. Only the
     * allowed {@link MessageDomainPredicate} instances of this Scenario's
     * Message Domain are considered.
     *
     * @param name the name of the desired ScenarioPredicate
     * @return ScenarioPredicate matching the name given or null if there is no match
     */
    @Override
    public ScenarioPredicate getAllowedScenarioPredicatebyName(String name) {
        ScenarioPredicate result = null;

        // The loop does not stop at the first match, so if two allowed predicates share a name the
        // last one wins. A null name never matches and the result is null.
        for (MessageDomainPredicate item : getMessageDomain().getAllowedPredicates()) {
            if (item.getName().equals(name)) {
                result = new ScenarioPredicateImpl(this, item);
            }
        }

        return result;
    }

    /**
     * Retrieves the selected {@link ScenarioPredicate} instances for this
     * Scenario. This is a convenience method to get the predicates (for
     * this Scenario only).
     *
     * @see com.mitebex.apex.model.messaging.Scenario#getSelectedScenarioPredicates()
     */
    @Override
    public Set<ScenarioPredicate> getSelectedScenarioPredicates() {
        Set<ScenarioPredicate> result = new HashSet<ScenarioPredicate>();

        for (Predicate predicate : getPredicates()) {
            // Every stored predicate must be a ScenarioPredicate. Any other type throws
            // ClassCastException here.
            result.add((ScenarioPredicate) predicate);
        }

        return result;
    }

    @Override
    protected List<Object> registerRequired() {
        // The recipients and responses are passed through their getters, so they are never null
        // here, though they may be empty.
        return createRequiredList(getOrganization(), getName(), getMessageDomain(), getRecipients(),
                getResponses());
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ScenarioImpl.class;
    }

    /**
     * Retrieves the most recent update time of this Scenario.
     *
     * @return the most recent update time of the Scenario
     */
    @Override
    public Date getLastUpdate() {
        return this.lastUpdate;
    }

    /**
     * Recipients use a HashSet, so their order is not defined. The other collections use TreeSet
     * and need their elements to be comparable.
     */
    private Set<ScenarioRecipient> createRecipients() {
        return new HashSet<ScenarioRecipient>();
    }

    private Set<FastAccessScenario> createFastAccessUses() {
        return new TreeSet<FastAccessScenario>();
    }

    private Set<ScenarioResponse> createResponses() {
        return new TreeSet<ScenarioResponse>();
    }

    private Set<Person> createSupervisors() {
        return new TreeSet<Person>();
    }

    /**
     * Retrieves the escalationOverride.
     *
     * @return boolean
     */
    @Override
    public boolean getEscalationOverride() {
        return escalationOverride;
    }

    /**
     * Assigns the escalationOverride.
     *
     * @param escalationOverride
     */
    @Override
    public void setEscalationOverride(boolean escalationOverride) {
        this.escalationOverride = escalationOverride;
    }

    /**
     * Get the voiceMessage.
     * 
     * @return VoiceMessage
     */
    @Override
    public VoiceMessage getVoiceMessage() {
        return voiceMessage;
    }
    
    /**
     * Set the voiceMessage.
     * 
     * @param voiceMessage
     */
    @Override
    public void setVoiceMessage(VoiceMessage voiceMessage) {
        this.voiceMessage = voiceMessage;
    }
    

    /**
     * @return the isRequireAuthentication
     */
    @Override
    public boolean isRequireAuthentication() {
        return requireAuthentication;
    }

    /**
     * @param isRequireAuthentication the isRequireAuthentication to set
     */
    @Override
    public void setRequireAuthentication(boolean isRequireAuthentication) {
        this.requireAuthentication = isRequireAuthentication;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#getDeviceFilters()
     */
    @Override
    public Set<OrgDeviceName> getDeviceFilters() {
        // When nothing has been assigned, a fresh empty set is returned on each call and is not
        // stored. Additions to it do not reach this Scenario. Use setDeviceFilters instead.
        return deviceFilters == null ? new HashSet<OrgDeviceName>() : deviceFilters;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#setDeviceFilters(Set)
     */
    @Override
    public void setDeviceFilters(Set<OrgDeviceName> deviceFilters) {
        this.deviceFilters = deviceFilters;
    }
    /**
     * Retrieves bypassPhoneIntro.
     *
     * @return boolean
     */
    @Override
    public boolean isBypassPhoneIntro() {
        return bypassPhoneIntro;
    }

    /**
     * Assigns bypassPhoneIntro.
     *
     * @param bypassPhoneIntro
     */
    @Override
    public void setBypassPhoneIntro(boolean bypassPhoneIntro) {
        this.bypassPhoneIntro = bypassPhoneIntro;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#isConferenceBridge()
     */
    @Override
    public boolean isConferenceBridge() {
        // Both the internal and the external bridge types count as a bridge. A null type also
        // counts, since it is not NONE.
        return conferenceBridgeType != ConferenceBridgeType.NONE;
    }
    
    @Override
    public boolean isExternalConferenceBridge() {
        return conferenceBridgeType == ConferenceBridgeType.EXTERNAL_BRIDGE;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#getConferenceBridgeType()
     */
    @Override
    public ConferenceBridgeType getConferenceBridgeType() {
        return conferenceBridgeType;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#setConferenceBridgeType(ConferenceBridgeType)
     */
    @Override
    public void setConferenceBridgeType(ConferenceBridgeType conferenceBridgeType) {
        // Any bridge type other than NONE overwrites both the duration and its display unit. A
        // duration set before this call is lost, so set the duration after the bridge type.
        // Setting NONE leaves the current duration as it is.
        if (conferenceBridgeType != ConferenceBridgeType.NONE) {
            setDurationDisplay(DurationDisplayType.MINUTES);
            // Paired with the MINUTES display set just above, replacing the default of 10801 with
            // HOURS.
            setDuration(1801);
        }
        this.conferenceBridgeType = conferenceBridgeType;
    }

    /**
     * Retrieves the VoiceMailOptions enum vale.
     *
     * @return VoiceMailOptions
     */
    @Override
    public VoiceMailOptions getVoiceMailOptions() {
        return voiceMailOptions;
    }

    /**
     * Assigns the VoiceMailOptions enum value.
     *
     * @param voiceMailOptions VoiceMailOptions value.
     */
    @Override
    public void setVoiceMailOptions(VoiceMailOptions voiceMailOptions) {
        this.voiceMailOptions = voiceMailOptions;
    }

    /**
     * Retrieves the attachment set for this Scenario.
     *
     * @return Set<FileAttachment> attachments for this Scenario.
     */
    @Override
    public Set<FileAttachment> getAttachments() {
        // As with device filters, the empty set returned for an unassigned field is not stored.
        // Assign attachments through setAttachments.
        return attachments == null ? new HashSet<FileAttachment>() : attachments;
    }
   
    /**
     * Assigns the attachment set for this Scenario.
     *
     * @param attachments
     */
    @Override
    public void setAttachments(Set<FileAttachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#getExternalConferencePhoneNumber()
     */
    @Override
    public String getExternalConferencePhoneNumber() {
        return externalConferencePhoneNumber;
    }
    
    /*
     * @see com.mitebex.apex.model.messaging.Scenario#setExternalConferencePhoneNumber(String)
     */
    @Override
    public void setExternalConferencePhoneNumber(String externalConferencePhoneNumber) {
        this.externalConferencePhoneNumber = externalConferencePhoneNumber;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#getPauseBeforeBridgeNumber()
     */
    @Override
    public Long getPauseBeforeBridgeNumber() {
        return pauseBeforeBridgeNumber;
    }
    
    /*
     * @see com.mitebex.apex.model.messaging.Scenario#setPauseBeforeBridgeNumber(Long)
     */
    @Override
    public void setPauseBeforeBridgeNumber(Long pauseBeforeBridgeNumber) {
        this.pauseBeforeBridgeNumber = pauseBeforeBridgeNumber;
    }

    /**
     * @see com.mitebex.apex.model.messaging.Scenario#getExternalBridgeNumber()
     */
    @Override
    public String getExternalBridgeNumber() {
        return externalBridgeNumber;
    }
    
    /*
     * @see com.mitebex.apex.model.messaging.Scenario#setExternalBridgeNumber(String)
     */
    @Override
    public void setExternalBridgeNumber(String externalBridgeNumber) {
        this.externalBridgeNumber = externalBridgeNumber;
    }


    /**
     * @see com.mitebex.apex.model.messaging.Scenario#getDialAfterBridgeNumber()
     */
    @Override
    public String getDialAfterBridgeNumber() {
        return dialAfterBridgeNumber;
    }
    
    /*
     * @see com.mitebex.apex.model.messaging.Scenario#setDialAfterBridgeNumber(String)
     */
    @Override
    public void setDialAfterBridgeNumber(String dialAfterBridgeNumber) {
        this.dialAfterBridgeNumber = dialAfterBridgeNumber;
    }

    /**
     * Get the deleted scenario's ID for historical purposes
     * @return long
     */
    @Override
    public long getDeletedId() {
        return deletedId;
    }

    /**
     * Set the deleted scenario's ID for historical purposes
     * @param deletedId
     */
    @Override
    public void setDeletedId(long deletedId) {
        this.deletedId = deletedId;
    }
}
