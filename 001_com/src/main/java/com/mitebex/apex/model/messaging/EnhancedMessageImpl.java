/*
 * Holds the mutable model of one enhanced message: its text, scenario, people, organization,
 * priority, timing, voice and conference-bridge settings, and four collections for recipients,
 * monitors, responses and predicates. The collection getters create an empty set or map through
 * the matching setter on first use, so the add, remove, has and setModified methods all work on
 * the same stored instance. Recipients are wrapped in EnhancedMessageRecipientImpl, which carries
 * a fill count. The split into general and group fill sets, the total fill count and the
 * per-recipient response counts are all computed from that wrapped set. Predicates from outside
 * are copied into EnhancedMessagePredicate instances bound to this message before they are
 * compared or merged.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.node.VoiceMailOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class EnhancedMessageImpl extends AlarmPointModelObject implements EnhancedMessage {
	private static final long serialVersionUID = 7692325915762395854L;

	/**
	 * Key used in the map from getResponseCounts for the additional fill count, which belongs to
	 * no recipient. Recipient ids are used as the other keys, so this value stays apart from any
	 * recipient that has an id of -1 only if no such recipient exists.
	 */
	public static final long ADDITONAL_FILL_COUNT_RECIPIENT_ID = -1;

	private Scenario scenario;
	private long eventId;
	private Person launcher;
	private Person halter;
	private int additionalFillCount;
	private String description;
	private String incidentId;
	private String lastActionUser;
	private int duration;
	private DurationDisplayType durationDisplay;
	private int frequency;
	private String message;
	private String name;
	private Organization organization;
	private MessageDomain messageDomain;
	private NotificationPriority priority;
	private boolean notifyInitiation;
	private boolean notifyConclusion;
	private boolean isTestMode;
	private boolean overrideDeviceHandling;
	private boolean uniqueRecipients;
	/**
	 * The set of recipient wrappers, each holding a fill count. It starts as null and is created
	 * by getRecipients or getRecipientsOfType.
	 */
	private Set<EnhancedMessageMonitor> monitors;
	private Set<EnhancedMessageRecipient> recipients;
	/**
	 * Responses keyed by their name, so two responses with the same name cannot both be stored.
	 */
	private Map<String, EnhancedMessageResponse> responses;
	private Collection<Predicate> predicates;
	private SourceNotification notification;
	private EnhancedMessageCompletionStatus completionStatus;
	private Date completionTime;
	private Date creationTime;
	private boolean escalationOverride;
	private boolean bypassPhoneIntro;
	private boolean requireAuthentication;
	private VoiceMailOptions voiceMailOptions;
	private ConferenceBridgeType conferenceBridgeType;
	private String externalConferencePhoneNumber;
	private Long pauseBeforeBridgeNumber;
	private String externalBridgeNumber;
	private String dialAfterBridgeNumber;
	/**
	 * Response tally per recipient id, plus the ADDITONAL_FILL_COUNT_RECIPIENT_ID entry.
	 * getResponseCounts fills it on demand.
	 */
	private Map<Long, Integer> responseCounts;
	private Set<Long> responseNotificationIds;
	private Set<OrgDeviceName> deviceFilters;
	private Set<FileAttachment> attachments;
	
	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return EnhancedMessageImpl.class;
	}

	@Override
	public void addRecipient(Recipient recipient) {
		// A fill count of 0 puts the recipient in getGeneralFillRecipients and adds nothing to
		// getTotalFillCount.
		addRecipient(recipient, 0);
	}
	
	@Override
	public void addRecipient(Recipient recipient, int fillCount) {
		// Since the set is a HashSet by default, adding a wrapper that equals an existing one
		// leaves the old wrapper and its fill count unchanged.
		getRecipients().add(new EnhancedMessageRecipientImpl(this, recipient, fillCount));
	}
	
	@Override
	public void addRecipients(Collection<Recipient> recipients) {
		for (Recipient recipient : recipients) {
			addRecipient(recipient);
		}
	}
	
	@Override
	public void removeRecipient(Recipient recipient) {
		// Builds a temporary wrapper from this message and the recipient, so removal depends on
		// EnhancedMessageRecipientImpl equality matching the stored wrapper.
		getRecipients().remove(new EnhancedMessageRecipientImpl(this, recipient));
	}
		
	@Override
	public void removeRecipients(Collection<Recipient> recipients) {
		for (Recipient recipient : recipients) {
			removeRecipient(recipient);
		}
	}
	
	@Override
	public boolean hasRecipient(Recipient recipient) {
		// Looks the recipient up with the same temporary-wrapper equality that removeRecipient
		// uses.
		return getRecipients().contains(new EnhancedMessageRecipientImpl(this, recipient));
	}

	@Override
	public void setModifiedRecipients(Set<EnhancedMessageRecipient> recipients) {
		// First drops every current recipient that does not equal some entry of the new set. The
		// loop below then merges the survivors and adds the rest.
		getRecipients().retainAll(recipients);
		for (EnhancedMessageRecipient recipient : recipients) {
			boolean found = false;
			Iterator<EnhancedMessageRecipient> currItr = getRecipients().iterator();
			while (currItr.hasNext() && !found) {
				EnhancedMessageRecipient current = currItr.next();
				// A match keeps the existing wrapper instance and copies the incoming state into
				// it through sync, so the stored object identity is preserved.
				if (current.equals(recipient)) {
					found = true;
					current.sync(recipient);
				}
			}
			if (!found) {
				// The incoming object itself is stored, not a copy.
				getRecipients().add(recipient);
			}

		}
	}

	@Override
	public List<Recipient> getRecipientsOfType(RecipientCategory category) {
		// Creates the field directly instead of going through setRecipients, so the set exists for
		// the loop below.
		if (this.recipients == null) {
			this.recipients = new HashSet<EnhancedMessageRecipient>();
		}
		List<Recipient> filteredRecipients = new ArrayList<Recipient>();
		for (EnhancedMessageRecipient fillRecipient : this.recipients) {
			Recipient recipient = fillRecipient.getRecipient();
			if (recipient.getCategory() == category) {
				filteredRecipients.add(recipient);
			}
		}
		return filteredRecipients;
	}
	
	@Override
	public void addResponse(EnhancedMessageResponse response) {
		// Binds the response to this message before it is stored. Every path that adds a response,
		// including setModifiedResponses, goes through this method.
		response.setEnhancedMessage(this);
		getResponses().put(response.getName(), response);
	}
	
	@Override
	public void removeResponse(EnhancedMessageResponse response) {
		// Removes by name, so any stored response with the same name is removed, even if it is a
		// different object.
		getResponses().remove(response.getName());
	}

	@Override
	public boolean hasResponse(EnhancedMessageResponse checkResponse) {
		// Compares values with equals rather than by key, so a response stored under another name
		// still counts.
		return getResponses().containsValue(checkResponse);
	}

	@Override
	public void setModifiedResponses(Map<String, EnhancedMessageResponse> responses) {
		// Replaces the whole map content. Each response is then re-added through addResponse so it
		// is bound to this message and re-keyed by its own name.
		getResponses().clear();
		for (EnhancedMessageResponse response : responses.values()) {
			addResponse(response);
		}
	}
		
	@Override
	public void addMonitor(EnhancedMessageMonitor monitor) {
		getMonitors().add(monitor);
	}

	@Override
	public void removeMonitor(EnhancedMessageMonitor monitor) {
		getMonitors().remove(monitor);
	}

	@Override
	public boolean hasMonitor(EnhancedMessageMonitor checkMonitor) {
		return getMonitors().contains(checkMonitor);
	}

	@Override
	public void setModifiedMonitors(Set<EnhancedMessageMonitor> monitors) {
		// Keeps only the monitors that are still wanted. addAll then adds the new ones, while
		// monitors already present keep their existing instances.
		getMonitors().retainAll(monitors);
		getMonitors().addAll(monitors);
	}

	@Override
	public void setModifiedPredicates(Collection<Predicate> predicates) {
		// Keeps only current predicates that equal an entry of the incoming collection. Unmatched
		// incoming ones are converted and added in the loop below.
		getPredicates().retainAll(predicates);
		for (Predicate predicate : predicates) {
			Predicate candidate = predicate;
			// Predicates of another type are copied into an EnhancedMessagePredicate bound to this
			// message, so the equals check and the stored instance use this message's type.
			if (!(candidate instanceof EnhancedMessagePredicate)) {
				candidate = makePredicate(candidate);
			}
			
			
			boolean found = false;
			Iterator<Predicate> itr = getPredicates().iterator();
			while (!found && itr.hasNext()) {
				Predicate curr = itr.next();
				if (curr.equals(candidate)) {
					found = true;
					// An existing predicate is updated in place from the candidate, which keeps
					// its id and identity.
					curr.sync(candidate);
				}
			}
			if (!found) {
				// The converted candidate, not the caller's object, is what gets stored.
				getPredicates().add(candidate);
			}
		}
	}

	@Override
	public Collection<Predicate> getSortedPredicates() {
		// Ordering is not supported
		return null;
	}
	
	@Override
	public Collection<Predicate> getRankedPredicates() {
		// Ordering is not supported
		return null;
	}

	@Override
	public boolean hasPredicates() {
		return !getPredicates().isEmpty();
	}

	@Override
	public boolean hasPredicate(String predicate) {
		Collection<Predicate> predicates = getPredicates();
		for (Predicate pred : predicates) {
			// Assumes every stored predicate has a non-null name, since equals is called on it.
			if (pred.getName().equals(predicate)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasPredicate(Predicate predicate) {
		Predicate candidate;
		// Converts the argument the same way setModifiedPredicates does, so a foreign predicate
		// can equal a stored one.
		if (!(predicate instanceof EnhancedMessagePredicate)) {
			candidate = makePredicate(predicate);
		} else {
			candidate = predicate;
		}
		return getPredicates().contains(candidate);
	}
	
	@Override
	public Predicate getPredicate (long predicateId) {
		Predicate result = null;
		
		boolean found = false;
		Iterator<Predicate> itr = getPredicates().iterator();
		// Returns the first predicate with this id, or null when none matches.
		while (itr.hasNext() && !found) {
			Predicate predicate = itr.next();
			if (predicate.getId() == predicateId) {
				result = predicate;
				found = true;
			}
		}
		
		return result;
	}

	@Override
	public Collection<Predicate> addPredicate(String predicate) {
		// The new predicate has only a name and this message set. The live predicate collection is
		// returned.
		getPredicates().add(makePredicate(predicate));
		return getPredicates();
	}

	
	@Override
	public Collection<Predicate> addPredicate(Predicate predicate) {
		// Stored as given, without conversion to an EnhancedMessagePredicate.
		getPredicates().add(predicate);
		return getPredicates();
	}
	
	@Override
	public Collection<Predicate> addPredicate(String predicate, CustomType type) {
		getPredicates().add(makePredicate(predicate, type));
		return getPredicates();
	}

	@Override
	public Collection<Predicate> addPredicate(Predicate predicate, boolean adjustRanking) {
		// Not supported - Ignore the ranking
		return addPredicate(predicate);
	}

	@Override
	public void unRankPredicates() {
		// Not supported
	}

	@Override
	public Collection<Predicate> removePredicates(Collection<String> predicates) {
		for (String predicate : predicates) {
			removePredicateByName(predicate);
		}
		return getPredicates();
	}

	public boolean removePredicateByName(String predicateName) {
		// When no predicate has the name, getPredicateByName returns null, and removing null from
		// the collection normally returns false.
		return getPredicates().remove(getPredicateByName(predicateName));
	}
	
	@Override
	public Predicate getPredicateByName(String predicateName) {
		Predicate result = null;
		
		boolean found = false;
		Iterator<Predicate> itr = getPredicates().iterator();
		// Returns the first predicate whose name equals the argument, or null when none matches.
		while (itr.hasNext() && !found) {
			Predicate predicate = itr.next();
			if (predicate.getName().equals(predicateName)) {
				result = predicate;
				found = true;
			}
		}
		
		return result;
	}

	@Override
	public void removePredicatesById(Collection<String> predicateIds) {
		for (String id : predicateIds) {
			removePredicateById(id);
		}
	}
	
	@Override
	public boolean removePredicate(Predicate predicate) {
		return getPredicates().remove(predicate);
	}

	@Override
	public boolean removePredicateById(String predicateId) {
		// Goes through getPredicateById, so an id that is not a number fails in Long.parseLong
		// before anything is removed.
		return getPredicates().remove(getPredicateById(predicateId));
	}

	@Override
	public Predicate getPredicateById(String predicateId) {
		// Long.parseLong throws NumberFormatException for a non-numeric or null id, for example
		// "12a".
		long id = Long.parseLong(predicateId);
		return getPredicate(id);
	}

	@Override
	public List<Predicate> getOrderedImportantPredicates() {
		// Ordering is not supported
		return null;
	}

	@Override
	public Predicate makePredicate(String predicate) {
		Predicate result = makePredicate();
		result.setName(predicate);
		return result;
	}
	
	@Override
	public Predicate makePredicate(String predicate, CustomType type) {
		Predicate result = makePredicate(predicate);
		result.setType(type);
		return result;
	}


	@Override
	public Predicate makePredicate(Predicate predicate) {
		// Copies name, type, ranking number, the important flag and the values into a new
		// predicate bound to this message. The values object is passed as is to setValues.
		Predicate result = makePredicate(predicate.getName(), predicate.getType());
		result.setRankingNumber(predicate.getRankingNumber());
		result.setImportant(predicate.isImportant());
		result.setValues(predicate.getValues());
		return result;
	}

	@Override
	public Predicate makePredicate() {
		// Every predicate made here is an EnhancedMessagePredicateImpl linked to this message,
		// which is what setModifiedPredicates and hasPredicate rely on.
		EnhancedMessagePredicate result = new EnhancedMessagePredicateImpl();
		result.setEnhancedMessage(this);
		return result;
	}

	@Override
	public int compareTo(EnhancedMessage other) {
		// Orders by organization first and then by name. For example, two messages in the same
		// organization named "Alpha" and "Beta" order by name. Both values must be non-null on
		// this message.
		int result = this.getOrganization().compareTo(other.getOrganization());
		if (result == 0) {
			result = this.getName().compareTo(other.getName());
		}
		return result;
	}

	@Override
	public int getAdditionalFillCount() {
		return additionalFillCount;
	}

	@Override
	public void setAdditionalFillCount(int additionalFillCount) {
		this.additionalFillCount = additionalFillCount;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		// Passes a limit of 200 to the inherited checkLength before storing the value.
		checkLength("Description", description, null, 200);
		this.description = description;
	}

	@Override
	public long getEventId() {
		return eventId;
	}

	@Override
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public DurationDisplayType getDurationDisplay() {
		return durationDisplay;
	}

	@Override
	public void setDurationDisplay(DurationDisplayType durationDisplay) {
		this.durationDisplay = durationDisplay;
	}
	
	public int getFrequency() {
		return this.frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		// Uses the same inherited length check, with a limit of 4000.
		checkLength("Message", message, null, 4000);
		this.message = message;
	}


	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		// Uses the same inherited length check, with a limit of 100.
		checkLength("Name", name, null, 100);
		this.name = name;
	}

	@Override
	public Person getLauncher() {
		return launcher;
	}

	@Override
	public void setLauncher(Person launcher) {
		this.launcher = launcher;
	}

	@Override
	public boolean isNotifyConclusion() {
		return notifyConclusion;
	}

	@Override
	public void setNotifyConclusion(boolean notifyConclusion) {
		this.notifyConclusion = notifyConclusion;
	}

	@Override
	public Set<EnhancedMessageMonitor> getMonitors() {
		if (this.monitors == null) {
			// Creates the set through setMonitors, so later calls return the same set and changes
			// to it persist.
			setMonitors(new HashSet<EnhancedMessageMonitor>());
		}
		return monitors;
	}

	@Override
	public void setMonitors(Set<EnhancedMessageMonitor> monitors) {
		this.monitors = monitors;
	}

	@Override
	public Organization getOrganization() {
		return organization;
	}

	@Override
	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	@Override
	public boolean isOverrideDeviceHandling() {
		return overrideDeviceHandling;
	}

	@Override
	public void setOverrideDeviceHandling(boolean overrideDeviceHandling) {
		this.overrideDeviceHandling = overrideDeviceHandling;
	}

	@Override
	public NotificationPriority getPriority() {
		return priority;
	}

	@Override
	public void setPriority(NotificationPriority priority) {
		this.priority = priority;
	}
	
	@Override
	public Set<EnhancedMessageRecipient> getRecipients() {
		if (this.recipients == null) {
			// Lazily stored like the monitors, so the recipient methods above all work on this one
			// set.
			setRecipients(new HashSet<EnhancedMessageRecipient>());
		}
		return this.recipients;
	}

	/**
	 * Gets the recipients not filled by count: people, devices and recipients without a fill count
	 * @return the sorted recipients
	 */
	public SortedSet<EnhancedMessageRecipient> getGeneralFillRecipients() {
		// Reads the field directly rather than through getRecipients, so it expects the recipient
		// set to exist already. The result is a new sorted set ordered by the type-ahead
		// comparator.
		SortedSet<EnhancedMessageRecipient> newSet = new TreeSet<EnhancedMessageRecipient>(new EnhancedMessageRecipientImpl.TypeAheadEnhancedMessageRecipientComparator());
		for (EnhancedMessageRecipient recipient : this.recipients) {
			RecipientCategory category = recipient.getRecipient().getCategory();
			// A person with fill count 4 lands here because of its category, and so does a group
			// with fill count 0. A group with fill count 2 does not.
			if((recipient.getFillCount() < 1) || (RecipientCategory.PERSON == category) ||  (RecipientCategory.DEVICE == category)) {
				newSet.add(recipient);
			}
		}
		return newSet;
	}

	/**
	 * Gets the group and dynamic team recipients that have a fill count
	 * @return the sorted recipients
	 */
	public SortedSet<EnhancedMessageRecipient> getGroupFillRecipients() {
		// This set and getGeneralFillRecipients do not always cover every recipient. A recipient
		// of another category with a fill count above 0 matches neither filter.
		SortedSet<EnhancedMessageRecipient> newSet = new TreeSet<EnhancedMessageRecipient>(new EnhancedMessageRecipientImpl.TypeAheadEnhancedMessageRecipientComparator());
		for (EnhancedMessageRecipient recipient : this.recipients) {
			RecipientCategory category = recipient.getRecipient().getCategory();
			// Takes only groups and dynamic teams whose fill count is at least 1, the same
			// categories getTotalFillCount sums.
			if( (recipient.getFillCount() > 0) && (RecipientCategory.GROUP == category || RecipientCategory.DYNAMIC_TEAM == category) ) {
				newSet.add(recipient);
			}
		}
		return newSet;
	}

	@Override
	public void setRecipients(Set<EnhancedMessageRecipient> recipients) {
		this.recipients = recipients;
	}

	@Override
	public Map<String, EnhancedMessageResponse> getResponses() {
		if (this.responses == null) {
			// Lazily stored through the setter, so name-keyed changes made by addResponse persist.
			setResponses(new HashMap<String, EnhancedMessageResponse>());
		}
		return this.responses;
	}

	@Override
	public Collection<EnhancedMessageResponse> getOnlyResponses() {
		// Returns a sorted copy of the values. Changing the list does not change the stored map,
		// and the responses must be Comparable.
		List<EnhancedMessageResponse> responses = new ArrayList<EnhancedMessageResponse>(getResponses().values());
		Collections.sort(responses);
		return responses;
	}

	@Override
	public void setResponses(Map<String, EnhancedMessageResponse> responses) {
		this.responses = responses;
	}

	@Override
	public Scenario getScenario() {
		return scenario;
	}

	@Override
	public void setScenario(Scenario scenario) {
		this.scenario = scenario;
	}

	@Override
	public boolean isUniqueRecipients() {
		return uniqueRecipients;
	}

	@Override
	public void setUniqueRecipients(boolean uniqueRecipients) {
		this.uniqueRecipients = uniqueRecipients;
	}

	@Override
	public MessageDomain getMessageDomain() {
		return messageDomain;
	}

	@Override
	public void setMessageDomain(MessageDomain messageDomain) {
		this.messageDomain = messageDomain;
	}

	@Override
	public Collection<Predicate> getPredicates() {
		if (predicates == null) {
			// Lazily stored as a HashSet, so predicate order is not kept. The ordering methods
			// return null.
			setPredicates(new HashSet<Predicate>());
		}
		return predicates;
	}

	@Override
	public void setPredicates(Collection<Predicate> predicates) {
		this.predicates = predicates;
	}

	@Override
	public boolean getIsTestMode() {
		return this.isTestMode;
	}

	@Override
	public void setIsTestMode(boolean isTestMode) {
		this.isTestMode = isTestMode;
	}

	@Override
	public boolean isNotifyInitiation() {
		return this.notifyInitiation;
	}

	@Override
	public void setNotifyInitiation(boolean notifyInitiation) {
		this.notifyInitiation = notifyInitiation;
	}

	@Override
	public SourceNotification getNotification() {
		return this.notification;
	}

	@Override
	public void setNotification(SourceNotification notification) {
		this.notification = notification;
	}

	/**
	 * Writes the same flag as setIsTestMode.
	 */
	public void setTestMode(boolean isTestMode) {
		this.isTestMode = isTestMode;
	}

	@Override
	public EnhancedMessageCompletionStatus getCompletionStatus() {
		return this.completionStatus;
	}

	@Override
	public void setCompletionStatus(EnhancedMessageCompletionStatus completionStatus) {
		this.completionStatus = completionStatus;
	}

	@Override
	public Date getCompletionTime() {
		return this.completionTime;
	}

	@Override
	public void setCompletionTime(Date completionTime) {
		this.completionTime = completionTime;
	}

	@Override
	public Date getCreationTime() {
		return this.creationTime;
	}
	
	@Override
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	@Override
	public Person getHalter() {
		return this.halter;
	}
	
	@Override
	public void setHalter(Person halter) {
		this.halter = halter;
	}

	@Override
	public String getLastActionUser() {
		return lastActionUser;
	}

	@Override
	public void setLastActionUser(String lastActionUser) {
		this.lastActionUser = lastActionUser;
	}

	@Override
	public void setIncidentId(String incidentId) {
		this.incidentId = incidentId;
	}

	@Override
	public String getIncidentId() {
		return incidentId;
	}

	@Override
	public int getTotalFillCount() {
		int total = 0;
		
		// Example: a group with fill count 3, a dynamic team with 2, a person with 5 and an
		// additional fill count of 1 give 3 + 2 + 1 = 6. Fill counts of people and devices are
		// ignored.
		for (EnhancedMessageRecipient recipient : getRecipients()) {

			RecipientCategory category = recipient.getRecipient().getCategory();
			if (category == RecipientCategory.GROUP || category == RecipientCategory.DYNAMIC_TEAM) {
				total += recipient.getFillCount();
			}
		}
		total += getAdditionalFillCount();
		
		return total;
	}

	@Override
	public boolean isComplete() {
		// Needs at least one recipient, and either a message text or at least one predicate.
		boolean result = !getRecipients().isEmpty() && (getMessage() != null || !getPredicates().isEmpty());
		return result;
	}

	@Override
	public boolean getEscalationOverride() {
		return escalationOverride;
	}

	@Override
	public void setEscalationOverride(boolean escalationOverride) {
		this.escalationOverride = escalationOverride;
	}

	@Override
	public Map<Long, Integer> getResponseCounts() {
		// The map is rebuilt when it is null or empty. Because the build always adds the -1 key, a
		// built map is never empty, so a rebuild happens again only after it is set to null or to
		// an empty map.
		if (this.responseCounts == null || this.responseCounts.isEmpty()) {
			Map<Long, Integer> responseCounts = new HashMap<Long, Integer>();
			for (EnhancedMessageRecipient enhancedMessageRecipient : getRecipients()) {
				Recipient recipient = enhancedMessageRecipient.getRecipient();
				// Only recipients that are neither devices nor people get a counter, each starting
				// at 0 and keyed by recipient id.
				if (recipient.getCategory() != RecipientCategory.DEVICE && recipient.getCategory() != RecipientCategory.PERSON) {
					responseCounts.put(recipient.getId(), 0);
				}
			}
			
			responseCounts.put(ADDITONAL_FILL_COUNT_RECIPIENT_ID, 0);
			
			setResponseCounts(responseCounts);
		}

		return this.responseCounts;
	}
	
	@Override
	public void setResponseCounts(Map<Long, Integer> responseCounts) {
		this.responseCounts = responseCounts;
	}

	@Override
	public Set<Long> getResponseNotificationIds() {
		// An empty stored set is replaced by a new empty set, so the returned instance can change
		// between calls until an id is added.
		if (responseNotificationIds == null || responseNotificationIds.isEmpty()) {
			setResponseNotificationIds(new HashSet<Long>());
		}
		return responseNotificationIds;
	}

	@Override
	public void setResponseNotificationIds(Set<Long> responseNotificationIds) {
		this.responseNotificationIds = responseNotificationIds;
	}

	@Override
	public boolean isRequireAuthentication() {
		return requireAuthentication;
	}

	@Override
	public void setRequireAuthentication(boolean requireAuthentication) {
		this.requireAuthentication = requireAuthentication;
	}

	@Override
	public Set<OrgDeviceName> getDeviceFilters() {
		if (deviceFilters == null) {
			// When nothing is stored, a new empty set is returned without being kept, so changes
			// to it are lost unless it is passed to setDeviceFilters.
			return new HashSet<OrgDeviceName>();
		}
		return deviceFilters;
	}

	@Override
	public void setDeviceFilters(Set<OrgDeviceName> deviceFilters) {
		this.deviceFilters = deviceFilters;
	}

	@Override
	public boolean isBypassPhoneIntro() {
		return bypassPhoneIntro;
	}
	
	@Override
	public void setBypassPhoneIntro(boolean bypassPhoneIntro) {
		this.bypassPhoneIntro = bypassPhoneIntro;
	}

	@Override
	public VoiceMailOptions getVoiceMailOptions() {
		return voiceMailOptions;
	}

	@Override
	public void setVoiceMailOptions(VoiceMailOptions voiceMailOptions) {
		this.voiceMailOptions = voiceMailOptions;
	}

	@Override
	public boolean isConferenceBridge() {
		// Returns true for every type except NONE, including when no type has been set.
		return conferenceBridgeType != ConferenceBridgeType.NONE;
	}
	
	@Override
	public boolean isExternalConferenceBridge() {
		return conferenceBridgeType == ConferenceBridgeType.EXTERNAL_BRIDGE;
	}

	@Override
	public ConferenceBridgeType getConferenceBridgeType() {
		return conferenceBridgeType;
	}

	@Override
	public void setConferenceBridgeType(ConferenceBridgeType conferenceBridgeType) {
		this.conferenceBridgeType = conferenceBridgeType;
	}

	@Override
	public String getExternalConferencePhoneNumber() {
		return externalConferencePhoneNumber;
	}

	@Override
	public void setExternalConferencePhoneNumber(String externalConferencePhoneNumber) {
		this.externalConferencePhoneNumber = externalConferencePhoneNumber;
	}

	@Override
	public Long getPauseBeforeBridgeNumber() {
		return pauseBeforeBridgeNumber;
	}

	@Override
	public void setPauseBeforeBridgeNumber(Long pauseBeforeBridgeNumber) {
		this.pauseBeforeBridgeNumber = pauseBeforeBridgeNumber;
	}

	@Override
	public String getExternalBridgeNumber() {
		return externalBridgeNumber;
	}

	@Override
	public void setExternalBridgeNumber(String externalBridgeNumber) {
		this.externalBridgeNumber = externalBridgeNumber;
	}

	@Override
	public String getDialAfterBridgeNumber() {
		return dialAfterBridgeNumber;
	}

	@Override
	public void setDialAfterBridgeNumber(String dialAfterBridgeNumber) {
		this.dialAfterBridgeNumber = dialAfterBridgeNumber;
	}

	@Override
	public Set<FileAttachment> getAttachments() {
		// Like getDeviceFilters, the empty set returned when nothing is stored is not kept, so
		// setAttachments must be used to keep changes.
		return attachments == null ? new HashSet<>() : attachments;
	}

	@Override
	public void setAttachments(Set<FileAttachment> attachments) {
		this.attachments = attachments;
	}
}
