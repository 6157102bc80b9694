/*
 * Models a subscription: its name and flags, a timeframe, a subscription domain that supplies
 * predicates and properties, the values chosen for them, recipients, managers, device name
 * overrides, owner and permissions. Most domain-derived getters check for a null domain and fall
 * back to an empty string, an empty set, zero or null. Each set getter creates an empty HashSet on
 * first access, so add, purge and clear calls never meet a null set, while the setters can replace
 * a whole set. Deletion is a soft state: setIsDeleted records the id in deletedId and clears the
 * owned sets, and -1 marks a live subscription.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.time.SubscriptionTimeframe;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.subscription.SubscriptionPermissionUtil;
import com.quabelor.reb.helper.UuidGeneratorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SubscriptionImpl extends AlarmPointModelObject implements Subscription {
    private static final long serialVersionUID = 1909166192758012986L;
    /**
     * Limit of 100 characters that setName hands to checkLength; setEscalationOverride uses the
     * same 100 as a literal.
     */
    private static final int MAX_BRIEF_RECIPIENT_LENGTH = 100;
    private String name;
    private boolean overrideDeviceTimeframes;
    private boolean ignoreDeviceDelays;
    private boolean overrideDeviceSeverities;
    private long notificationDelay;
    private SubscriptionTimeframe timeFrame;
    private String escalationOverride;
    private SubscriptionDomain subscriptionDomain;
    private Set<PredicateValue> predicateValues;
    private Set<SubscriptionRecipient> recipients;
    private Set<Person> managers;
    private Long webUpdated;
    /**
     * -1 means not deleted; getIsDeleted tests against it and setIsDeleted(false) restores it.
     */
    private Long deletedId = -1L;
    private Set<OrgDeviceName> deviceNameOverrides;
    private Set<SubscriptionPropertyValue> propertyValues;
    private Person owner;
    private String description;
    private List<SubscriptionPermission> permissions;
    /**
     * Generated and lowercased in the no-argument constructor, which every other constructor
     * chains to, so each new instance starts with its own id; setUuid can replace it.
     */
    private String uuid;

    public SubscriptionImpl() {
        uuid = UuidGeneratorHelper.uuid().toLowerCase();
    }

    /**
     * Requires a non-null domain: besides attaching it, this copies the domain's defaults for the
     * three override and ignore flags. Later changes to those domain defaults therefore do not
     * reach this subscription.
     */
    public SubscriptionImpl(SubscriptionDomain domain) {
        this();
        setSubscriptionDomain(domain);
        setOverrideDeviceTimeframes(domain.getOverrideTimeframeDefault());
        setIgnoreDeviceDelays(domain.getIgnoreDeviceDelaysDefault());
        setOverrideDeviceSeverities(domain.getOverrideDeviceSeverityDefault());
    }

    public SubscriptionImpl(SubscriptionDomain domain, SubscriptionTimeframe defaultTimeframe) {
        this(domain);
        setTimeFrame(defaultTimeframe);
    }

    /**
     * Treats an inherited id of zero as not yet assigned.
     */
    public boolean isNew() {
        return getId() == 0;
    }

    /**
     * Runs the inherited checkLength with MAX_BRIEF_RECIPIENT_LENGTH before the field is set.
     */
    public void setName(String name) {
        this.checkLength("Name", name, null, MAX_BRIEF_RECIPIENT_LENGTH);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public boolean isOverrideDeviceTimeframes() {
        return overrideDeviceTimeframes;
    }

    public void setOverrideDeviceTimeframes(boolean overrideDeviceTimeframes) {
        this.overrideDeviceTimeframes = overrideDeviceTimeframes;
    }

    public boolean isIgnoreDeviceDelays() {
        return ignoreDeviceDelays;
    }

    public void setIgnoreDeviceDelays(boolean ignoreDeviceDelays) {
        this.ignoreDeviceDelays = ignoreDeviceDelays;
    }

    public boolean isOverrideDeviceSeverities() {
        return overrideDeviceSeverities;
    }

    public void setOverrideDeviceSeverities(boolean overrideDeviceSeverities) {
        this.overrideDeviceSeverities = overrideDeviceSeverities;
    }

    public long getNotificationDelay() {
        return notificationDelay;
    }

    public void setNotificationDelay(long notificationDelay) {
        this.notificationDelay = notificationDelay;
    }

    public SubscriptionDomain getSubscriptionDomain() {
        return subscriptionDomain;
    }

    public boolean hasManagedSubscriptionDomain() {
        return getSubscriptionDomain() != null && getSubscriptionDomain().isManaged();
    }

    public boolean hasSubscriptionDomainPredicates() {
        return getSubscriptionDomain() != null && this.getSubscriptionDomain().hasPredicates();
    }

    public boolean hasSubscriptionDomainProperties() {
        return getSubscriptionDomain() != null && this.getSubscriptionDomain().hasProperties();
    }

    /**
     * Returns 0 instead of failing when no domain is attached.
     */
    public long getSubscriptionDomainId() {
        if (getSubscriptionDomain() != null) {
            return getSubscriptionDomain().getId();
        } else {
            return 0l;
        }
    }

    public String getSubscriptionDomainName() {
        if (getSubscriptionDomain() != null) {
            return getSubscriptionDomain().getName();
        } else {
            return "";
        }
    }

    public EventDomain getEventDomain() {
        if (getSubscriptionDomain() != null) {
            return getSubscriptionDomain().getEventDomain();
        } else {
            return null;
        }
    }

    public String getEventDomainName() {
        if (getEventDomain() != null) {
            return getEventDomain().getName();
        } else {
            return "";
        }
    }

    public void setSubscriptionDomain(SubscriptionDomain subscriptionDomain) {
        this.subscriptionDomain = subscriptionDomain;
    }

    public Set<PredicateValue> getPredicateValues() {
        if (this.predicateValues == null) {
            predicateValues = new HashSet<PredicateValue>();
        }
        return predicateValues;
    }

    public Set<SubscriptionPropertyValue> getPropertyValues() {
        if (this.propertyValues == null) {
            propertyValues = new HashSet<SubscriptionPropertyValue>();
        }
        return propertyValues;
    }

    public Iterator<PredicateValue> getPredicateValueIterator() {
        return getPredicateValues().iterator();
    }

    public Iterator<SubscriptionPropertyValue> getPropertyValueIterator() {
        return getPropertyValues().iterator();
    }

    /**
     * Returns a new empty set when no domain is attached; otherwise returns whatever collection
     * the domain gives.
     */
    public Collection<Predicate> getPredicates() {
        if (getSubscriptionDomain() != null) {
            return getSubscriptionDomain().getPredicates();
        } else {
            return new HashSet<Predicate>();
        }
    }

    public Collection<Property> getProperties() {
        if (getSubscriptionDomain() != null) {
            return getSubscriptionDomain().getProperties();
        } else {
            return new HashSet<Property>();
        }
    }

    public Predicate getPredicate(long predicateId) {
        if (getSubscriptionDomain() != null) {
            return getSubscriptionDomain().getPredicate(predicateId);
        } else {
            return null;
        }
    }

    public Property getProperty(long propertyId) {
        if (getSubscriptionDomain() != null) {
            return getSubscriptionDomain().getProperty(propertyId);
        } else {
            return null;
        }
    }

    public void setPredicateValues(Set<PredicateValue> predicateValues) {
        this.predicateValues = predicateValues;
    }

    public void setPropertyValues(Set<SubscriptionPropertyValue> propertyValues) {
        this.propertyValues = propertyValues;
    }

    /**
     * Merges by predicate. If a value for an equal predicate is already held, its values and
     * operator are overwritten in place and the argument itself is not stored. Otherwise the
     * argument is added and pointed back at this subscription. Example: adding a value for
     * predicate P with values [a] while one for P holds [x, y] leaves a single entry for P holding
     * [a].
     */
    public void addPredicateValue(PredicateValue predicateValue) {
        PredicateValue existingPredicateValue = getPredicateValue(predicateValue.getPredicate());
        if (existingPredicateValue != null) {
            existingPredicateValue.getValues().clear();
            existingPredicateValue.getValues().addAll(predicateValue.getValues());
            existingPredicateValue.setOperatorType(predicateValue.getOperatorType());
        } else {
            getPredicateValues().add(predicateValue);
            predicateValue.setSubscription(this);
        }
    }

    /**
     * Same merge rule as addPredicateValue, keyed by property instead of predicate.
     */
    public void addPropertyValue(SubscriptionPropertyValue propertyValue) {
        SubscriptionPropertyValue existingPropertyValue = getPropertyValue(propertyValue.getProperty());
        if (existingPropertyValue != null) {
            existingPropertyValue.getValues().clear();
            existingPropertyValue.getValues().addAll(propertyValue.getValues());
            existingPropertyValue.setOperatorType(propertyValue.getOperatorType());
        } else {
            getPropertyValues().add(propertyValue);
            propertyValue.setSubscription(this);
        }
    }

    /**
     * Linear scan that calls equals on each held value's predicate, so held values must have a
     * non-null predicate; returns null when none matches.
     */
    public PredicateValue getPredicateValue(Predicate predicate) {
        for (PredicateValue value : getPredicateValues()) {
            if (value.getPredicate().equals(predicate)) {
                return value;
            }
        }
        return null;
    }

    public SubscriptionPropertyValue getPropertyValue(Property property) {
        for (SubscriptionPropertyValue value : this.getPropertyValues()) {
            if (value.getProperty().equals(property)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Empty string when the subscription holds no value for the predicate.
     */
    public String getPredicateStringValue(Predicate predicate) {
        PredicateValue predicateValue = this.getPredicateValue(predicate);
        if (predicateValue != null) {
            return predicateValue.getValue();
        } else {
            return "";
        }
    }

    public String getPropertyStringValue(Property property) {
        SubscriptionPropertyValue propertyValue = this.getPropertyValue(property);
        if (propertyValue != null) {
            return propertyValue.getValue();
        } else {
            return "";
        }
    }

    public void addRecipient(SubscriptionRecipient recipient) {
        getRecipients().add(recipient);
    }

    public void setRecipients(Set<SubscriptionRecipient> recipients) {
        this.recipients = recipients;
    }

    public Iterator<SubscriptionRecipient> getRecipientIterator() {
        return getRecipients().iterator();
    }

    public Set<SubscriptionRecipient> getRecipients() {
        if (this.recipients == null) {
            this.setRecipients(new HashSet<SubscriptionRecipient>());
        }

        return this.recipients;
    }

    /**
     * Collects the recipient objects of the given category into a new set, so changing the result
     * leaves the subscription untouched. Each recipient in that category must be a
     * GroupableRecipient, or the cast throws ClassCastException.
     */
    public Collection<GroupableRecipient> getRecipientsForCategory(RecipientCategory category) {
        final Collection<GroupableRecipient> categoryRecipients = new HashSet<GroupableRecipient>();
        for (SubscriptionRecipient subscriptionRecipient : this.getRecipients()) {
            if (subscriptionRecipient.getRecipientCategory().equals(category)) {
                categoryRecipients.add((GroupableRecipient) subscriptionRecipient.getRecipient());
            }
        }
        return categoryRecipients;
    }

    /**
     * Removes through the iterator so that the set can shrink while it is being walked; removing
     * inside a plain for-each over the lazily created HashSet would throw
     * ConcurrentModificationException.
     */
    public void purgeSubscribersOfCategory(RecipientCategory category) {
        for (final Iterator<SubscriptionRecipient> iter = this.getRecipientIterator(); iter.hasNext(); ) {
            if (iter.next().getRecipientCategory().equals(category)) {
                iter.remove();
            }
        }
    }

    /**
     * Empties the recipient set entry by entry through its iterator.
     */
    public void purgeAllSubscribers() {
        for (final Iterator<SubscriptionRecipient> iter = this.getRecipientIterator(); iter.hasNext(); ) {
            iter.next();
            iter.remove();
        }
    }

    /**
     * Each id is parsed with Long.parseLong, so a non-numeric or null entry throws
     * NumberFormatException at that point, and removals made for earlier ids stay applied.
     */
    public void removeRecipients(Collection<String> selectedIds) {
        for (String id : selectedIds) {
            removeRecipient(Long.parseLong(id));
        }
    }

    /**
     * Unlike the string overload, accepts a null list and skips null ids.
     */
    public void removeRecipients(List<Long> recipientIds) {
        if (recipientIds != null) {
            for (Long id : recipientIds) {
                if (id != null) {
                    removeRecipient(id);
                }
            }
        }
    }

    /**
     * Keeps scanning after a match, so every recipient with that id is removed, not just the
     * first.
     */
    public void removeRecipient(long recipientId) {

        for (final Iterator<SubscriptionRecipient> iterator = getRecipients().iterator(); iterator.hasNext(); ) {
            final SubscriptionRecipient subscriptionRecipient = iterator.next();
            if (subscriptionRecipient.getRecipientId() == recipientId) {
                iterator.remove();
            }
        }
    }

    /**
     * Compares each available recipient's id, rendered as a decimal string, with recipientIds; for
     * example, id 42 is selected when recipientIds contains "42". Each match is wrapped in a new
     * SubscriptionRecipientImpl and added to the recipient set.
     */
    public void selectRecipients(Collection<GroupableRecipient> availableRecipients, Collection<String> recipientIds) {
        for (GroupableRecipient recipient : availableRecipients) {
            if (recipientIds.contains(Long.toString(recipient.getId()))) {
                this.getRecipients().add(new SubscriptionRecipientImpl(recipient));
            }
        }
    }

    /**
     * Set difference: the given recipients minus those already subscribed, returned in a new
     * HashSet; GroupableRecipient equality decides what counts as subscribed.
     */
    public Collection<GroupableRecipient> getAvailableRecipients(Collection<GroupableRecipient> availableRecipients) {
        final HashSet<GroupableRecipient> availables = new HashSet<GroupableRecipient>();
        availables.addAll(availableRecipients);
        availables.removeAll(getSubscribedRecipients());
        return availables;
    }

    /**
     * Set intersection: the subscribed recipients that also appear in availableRecipients.
     * Subscribed recipients missing from the given collection are left out.
     */
    public Set<GroupableRecipient> getSelectedRecipients(Collection<GroupableRecipient> availableRecipients) {
        final HashSet<GroupableRecipient> availables = new HashSet<GroupableRecipient>();
        availables.addAll(getSubscribedRecipients());
        availables.retainAll(availableRecipients);
        return availables;
    }

    /**
     * Casts each subscription recipient's target to GroupableRecipient, so a target of any other
     * type throws ClassCastException.
     */
    private Collection<GroupableRecipient> getSubscribedRecipients() {

        final HashSet<GroupableRecipient> availables = new HashSet<GroupableRecipient>();
        for (SubscriptionRecipient subscribedRecipient : this.getRecipients()) {
            availables.add((GroupableRecipient) subscribedRecipient.getRecipient());
        }
        return availables;
    }

    public String getEscalationOverride() {
        return this.escalationOverride;
    }

    /**
     * The length is checked against 100 first. A value that StringUtility.isEmptyString reports as
     * empty is then stored as null, so the getter returns null rather than an empty string.
     */
    public void setEscalationOverride(String escalationOverride) {
        this.checkLength("Escalation Override", escalationOverride, null, 100);
        if (StringUtility.isEmptyString(escalationOverride)) {
            this.escalationOverride = null;
        } else {
            this.escalationOverride = escalationOverride;
        }
    }

    public SubscriptionTimeframe getTimeFrame() {
        return this.timeFrame;
    }

    public boolean hasTimeFrame() {
        return this.getTimeFrame() != null;
    }

    /**
     * Empty string when no timeframe is set.
     */
    public String getTimeframeXML() {
        if (this.getTimeFrame() != null) {
            return this.getTimeFrame().toXML();
        } else {
            return "";
        }
    }

    public void setTimeFrame(SubscriptionTimeframe timeframe) {
        this.timeFrame = timeframe;
    }

    /**
     * Does nothing without a domain. Otherwise it adds one fresh PredicateValueImpl per domain
     * predicate straight into the set, skipping the merge that addPredicateValue performs. Whether
     * an existing entry is duplicated therefore depends on PredicateValue equality.
     */
    public void createEmptyPredicateValueList() {
        SubscriptionDomain domain = getSubscriptionDomain();
        if (domain != null) {
            for (Predicate predicate : domain.getPredicates()) {
                PredicateValue value = new PredicateValueImpl(predicate);
                value.setSubscription(this);
                getPredicateValues().add(value);
            }
        }
    }

    /**
     * Uses the current time as the target date.
     */
    public boolean isRelated(Event event) {
        return isRelated(event, new Date());
    }

    /**
     * Delegates to the timeframe's isActive for targetDate, so a timeframe must be set or this
     * throws NullPointerException.
     */
    public boolean isRelated(Event event, Date targetDate) {
        return getTimeFrame().isActive(targetDate);
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return SubscriptionImpl.class;
    }

    /**
     * Hands name, domain and timeframe to the inherited createRequiredList as the required fields.
     */
    public List<Object> registerRequired() {
        return createRequiredList(this.getName(), this.getSubscriptionDomain(), this
                .getTimeFrame());
    }

    /**
     * Orders by name; a null name on this subscription throws NullPointerException.
     */
    public int compareTo(Subscription o) {
        return this.getName().compareTo(o.getName());
    }

    /**
     * Builds a copy that gets a fresh uuid from the no-argument constructor. The timeframe is
     * cloned and renamed to "TIMEFRAME-COPY-FROM-" plus this name, so this subscription must have
     * a timeframe. Predicate and property values are copied into new objects through the add
     * methods, which attach them to the copy; device name overrides are added as the same objects.
     * Name, domain, recipients, managers, owner, description, permissions and notification delay
     * keep their constructor defaults.
     */
    public Subscription clone() throws CloneNotSupportedException {
        final Subscription subscription = new SubscriptionImpl();
        subscription.setTimeFrame((SubscriptionTimeframe) this.getTimeFrame().clone());

        subscription.getTimeFrame().setName("TIMEFRAME-COPY-FROM-" + getName());

        subscription.setEscalationOverride(getEscalationOverride());

        for (OrgDeviceName deviceName : getDeviceNameOverrides()) {
            subscription.addDeviceNameOverride(deviceName);
        }

        for (PredicateValue predicateValue : this.getPredicateValues()) {
            subscription.addPredicateValue(new PredicateValueImpl(predicateValue));
        }

        for (SubscriptionPropertyValue propertyValue : this.getPropertyValues()) {
            subscription.addPropertyValue(new SubscriptionPropertyValueImpl(propertyValue));
        }

        subscription.setIgnoreDeviceDelays(isIgnoreDeviceDelays());
        subscription.setOverrideDeviceSeverities(isOverrideDeviceSeverities());
        subscription.setOverrideDeviceTimeframes(isOverrideDeviceTimeframes());

        return subscription;
    }

    public Long getWebUpdated() {
        return webUpdated;
    }

    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }

    /**
     * Any deletedId other than -1 counts as deleted.
     */
    public boolean getIsDeleted() {
        return getDeletedId() != -1L;
    }

    /**
     * Marking deleted stores the current id as deletedId, drops the timeframe and clears all five
     * owned sets. setIsDeleted(false) only resets deletedId to -1 and does not bring that data
     * back.
     */
    public void setIsDeleted(boolean isDeleted) {
        if (isDeleted) {
            setDeletedId(getId());
            setTimeFrame(null);
            getPredicateValues().clear();
            getPropertyValues().clear();
            getDeviceNameOverrides().clear();
            getRecipients().clear();
            getManagers().clear();
        } else {
            setDeletedId(-1L);
        }
    }

    public Long getDeletedId() {
        return deletedId;
    }

    public void setDeletedId(Long deletedId) {
        this.deletedId = deletedId;
    }


    public Set<Person> getManagers() {
        if (managers == null) {
            managers = new HashSet<Person>();
        }
        return managers;
    }

    public void setManagers(Set<Person> managers) {
        this.managers = managers;
    }

    public void addManager(Person manager) {
        getManagers().add(manager);
    }

    public boolean hasManager(Person person) {
        return getManagers().contains(person);
    }

    /**
     * Leaves the manager set holding exactly the given managers: retainAll drops those not listed,
     * then addAll adds the missing ones, and equal managers already held stay as the same
     * instances. Example: holding {A, B} and given [B, C], the set becomes {B, C}.
     */
    public void setManagerList(Collection<Person> managers) {
        getManagers().retainAll(managers);
        getManagers().addAll(managers);
    }

    /**
     * Matches managers by their id rendered as a string. The matches are collected first and
     * removed afterwards, so the set is not modified while it is being iterated.
     */
    public void removeManagers(Collection<String> managerIds) {
        Collection<Person> remove = new ArrayList<Person>();
        for (Person person : getManagers()) {
            if (managerIds.contains(String.valueOf(person.getId()))) {
                remove.add(person);
            }
        }
        getManagers().removeAll(remove);
    }

    /**
     * Joins display names with ", " and stops once the text passes 97 characters. A longer result
     * is cut to 97 characters and ends with "...", so the output is at most 100 characters.
     * Example: names totalling 120 characters yield the first 97 characters plus "...".
     */
    public String getShortManagersString() {
        StringBuilder stringBuffer = new StringBuilder();
        for (Person p : getManagers()) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(p.getDisplayName());
            if (stringBuffer.length() > 97) {
                break;
            }
        }
        String result;
        if (stringBuffer.length() > 97) {
            result = stringBuffer.substring(0, 97) + "...";
        } else {
            result = stringBuffer.toString();
        }
        return result;
    }


    public static java.util.Comparator<Subscription> getSubscriptionNameComparator() {
        return new SubscriptionNameComparator();
    }

    /**
     * Orders subscriptions by name.
     */
    public static class SubscriptionNameComparator implements Comparator<Subscription> {

        /**
         * A null argument raises ClassCastException carrying a message formatted through LogProxy
         * instead of being ordered; the names of both subscriptions must be non-null.
         */
        public int compare(Subscription sub1, Subscription sub2) {

            if (sub1 != null && sub2 != null) {
                return sub1.getName().compareTo(sub2.getName());
            }
            throw new ClassCastException(new LogProxy(SubscriptionNameComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
        }
    }

    public static java.util.Comparator<Subscription> getSubscriptionEventComparator() {
        return new SubscriptionEventComparator();
    }

    /**
     * Orders subscriptions by event domain name.
     */
    public static class SubscriptionEventComparator implements Comparator<Subscription> {

        /**
         * A missing domain or event domain gives an empty name through getEventDomainName, so such
         * subscriptions sort before named ones; a null subscription still throws
         * NullPointerException.
         */
        public int compare(Subscription sub1, Subscription sub2) {
            return sub1.getEventDomainName().compareTo(sub2.getEventDomainName());
        }
    }

    public static Comparator<Subscription> getSubscriptionDomainComparator() {
        return new SubscriptionDomainComparator();
    }

    public static class SubscriptionDomainComparator implements Comparator<Subscription> {
        @Override
        public int compare(Subscription sub1, Subscription sub2) {
            // Both subscriptions need a domain whose name is non-null; a null subscription raises
            // ClassCastException.
            if (sub1 != null && sub2 != null) {
                return sub1.getSubscriptionDomain().getName().compareTo(sub2.getSubscriptionDomain().getName());
            }
            throw new ClassCastException(new LogProxy(SubscriptionDomainComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
        }
    }

    /**
     * Creates the set through the setter on first access, so it never returns null.
     */
    public Set<OrgDeviceName> getDeviceNameOverrides() {
        setDeviceNameOverrides(deviceNameOverrides == null ? new HashSet<OrgDeviceName>() : deviceNameOverrides);
        return deviceNameOverrides;
    }

    public void purgeDeviceNameOverrides() {
        getDeviceNameOverrides().clear();
    }

    public void setDeviceNameOverrides(Set<OrgDeviceName> deviceNameOverrides) {
        this.deviceNameOverrides = deviceNameOverrides;
    }

    public void addDeviceNameOverride(OrgDeviceName deviceNameOverride) {
        // Null overrides are ignored.
        if (deviceNameOverride != null) {
            getDeviceNameOverrides().add(deviceNameOverride);
        }
    }

    /**
     * False when no domain is attached.
     */
    public boolean isREBSubscription() {
        return subscriptionDomain != null && subscriptionDomain.isREBSubscription();
    }

    public boolean isOneWay() {
        return subscriptionDomain != null && subscriptionDomain.isFyi();
    }

    public Person getOwner() {
        return owner;
    }
    public void setOwner(Person owner) {
        this.owner = owner;
    }
    /**
     * Empty string when there is no owner.
     */
    public String getOwnerName() {
        String ownerName = "";
        if(owner != null) {
            ownerName = owner.getFullName();
        }
        return ownerName;
    }
    /**
     * Null when there is no owner.
     */
    public Long getOwnerId() {
        Long ownerId = null;
        if(owner != null) {
            ownerId = owner.getId();
        }
        return ownerId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Unlike the sets, permissions are not created on first access, so this returns null until
     * setPermissions is called.
     */
    public List<SubscriptionPermission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<SubscriptionPermission> permissions) {
        this.permissions = permissions;
    }

    /**
     * Matches by id and returns false when either person or owner is null.
     */
    public boolean isOwner(Person person) {
        boolean isOwner = false;
        if(person != null && owner != null && person.getId() == owner.getId()) {
            isOwner = true;
        }
        return isOwner;
    }

    /**
     * Combines the held permissions through SubscriptionPermissionUtil.
     */
    public SubscriptionPermission getPermissionsUnion() {
        return SubscriptionPermissionUtil.getPermissionsUnion(permissions);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
