package com.mitebex.apex.model;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.helper.UuidGeneratorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A subscription domain ties an organization's event domain to a name, actions, admin groups,
 * suppressed devices and properties; it sorts by name, ignoring case.
 */
public class SubscriptionDomainImpl extends PredicateContainerImpl implements SubscriptionDomain
{
	private static final long serialVersionUID = 7371987715234350880L;

	/** name of the domain */
	private String name;

	/** organization that the domain is associated with */
	private Organization organization;

	/** description of the domain */
	private String description;
	
	/** URL for a form that the users will see when subscribing. */
	private String customPageUrl;

	/** event domain. */
	private EventDomain eventDomain;

	/** flag for FYI domains */
	private boolean fyi;

	/** flag for self-managed domains */
	private boolean selfManaged;

	/** flag for managed domains */
	private boolean managed;

	/** Deleted id */
	private Long deletedId = -1L;

	/** actions */
	private List<String> actions;

	/** admin groups that will be returned */
	private Collection<AdministrativeGroup> adminGroups;

	/** Subscriptions */
	private Collection<Subscription> subscriptions;
	
	/** Timeframe Suppressed */
	private boolean timeframeSuppressed;
	
	/** Group escalation Suppressed */
	private boolean groupEscalationSuppressed;
	
	/** Notification delay suppressed */
	private boolean notificationDelaySuppressed;
	
	/** Override timeframes suppressed */
	private boolean overrideTimeframeSuppressed;
	
	/** Ignore device delays suppressed */
	private boolean ignoreDeviceDelaysSuppressed;
	
	/** Override device severities suppressed */
	private boolean overrideDeviceSeveritySuppressed;
	
	/** Override timeframe default on dashboard */
	private boolean overrideTimeframeDefault;
	
	/** Ignore device delays default on dashboard */
	private boolean ignoreDeviceDelaysDefault;
	
	/** Override device severities default on dashboard */
	private boolean overrideDeviceSeverityDefault;

	/** Suppressed devices */
	private Set<OrgDeviceName> suppressedDeviceNames;

	/** List of properties */
	private List<Property> properties;

	/** Transients used during submit to update the other IDs on save */
	private transient Long eventDomainId;
	private transient String eventDomainName;

	/** Values used to display to the users */
	private Long engineId;
	private transient String engineName;
	private Long formId;
	private transient String formName;
	
	private int notificationDelay;
	
	private String uuid;

	/**
	 * Short Hand Constructor
	 */
	public SubscriptionDomainImpl()
	{
		// Every new instance receives a fresh lowercase UUID, and setUuid can overwrite it
		// afterwards.
		super();

		// Generate Unique Identifier when creating a SubscriptionDomain object.
		this.uuid = UuidGeneratorHelper.uuid().toLowerCase();
	}

	/**
	 * Method used to set the name
	 * 
	 * @param name
	 */
	@Override
	public void setName(String name)
	{
		checkLength("Name", name, null, 100);
		this.name = name;
	}

	/**
	 * Method to get the name
	 * 
	 * @return String
	 */
	@Override
	public String getName()
	{
		return this.name;
	}

	/**
	 * Get the description of the domain
	 */
	@Override
	public String getDescription()
	{
		return description;
	}

	/**
	 * Set the description of the domain
	 */
	@Override
	public void setDescription(String description)
	{
		checkLength("Description", description, null, 250);
		this.description = description;
	}

	/**
	 * Get the Custom Page URL
	 * 
	 */
	@Override
	public String getCustomPageUrl()
	{
		return customPageUrl;
	}

	/**
	 * Set the Custom Page URL
	 */
	@Override
	public void setCustomPageUrl(String customPageUrl)
	{
		checkLength("Custom Page URL", customPageUrl, null, 250);
		this.customPageUrl = customPageUrl;
	}

	/**
	 * A method to get the organization
	 */
	@Override
	public Organization getOrganization()
	{
		return this.organization;
	}

	/**
	 * A method to set the organization
	 */
	@Override
	public void setOrganization(Organization org)
	{
		this.organization = org;
	}

	/**
	 * A method to get the display name of the domain. If the domain is an "applications" domain with an engine and a
	 * form, then the display will be "engine name - form name". Otherwise, the event domain name will be displayed.
	 */
	@Override
	public String getDisplayDomainName()
	{
		StringBuilder displayDomainName = new StringBuilder();

		// This tests the transient eventDomainName, not eventDomain, so it relies on
		// setEventDomainName having been called; if it was not, the result is the text "null".
		if ("applications".equalsIgnoreCase(this.eventDomainName) && !ValidationHelper.isEmpty(this.engineName)
				&& !ValidationHelper.isEmpty(this.formName))
		{
			displayDomainName.append(this.engineName);
			displayDomainName.append(" - ");
			displayDomainName.append(this.formName);
		}
		else
		{
			displayDomainName.append(this.eventDomainName);
		}

		return displayDomainName.toString();
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(SubscriptionDomain o)
	{
		// Throws NullPointerException when either name is null.
		return this.getName().compareToIgnoreCase(o.getName());
	}

	/**
	 * A method to get the available predicates that can be added to this DomainFilter.
	 * 
	 * @return Collection of Predicate objects
	 */
	@Override
	public Collection<Predicate> getAvailablePredicates()
	{
		// This is a TreeSet, so Predicate must be Comparable; removeAll then drops predicates that
		// are already assigned.
		TreeSet<Predicate> availables = new TreeSet<Predicate>();

		// Add all Predicates in the filter domain
		for (Predicate pred : this.getEventDomain().getPredicates())
		{
			availables.add(pred);
		}

		// Remove those predicates that have been already assigned to the subscription
		availables.removeAll(this.getPredicates());

		return availables;
	}

	/**
	 * A method to set the selected predicates
	 */
	public void selectPredicates(Collection<String> predicateIds)
	{
		String temp;

		for (Predicate predicate : this.getEventDomain().getPredicates())
		{
			// Ids arrive as strings, so each predicate id is turned into a decimal string before
			// matching; ids that match no predicate in the event domain are ignored.
			temp = Long.toString(predicate.getId());

			if (predicateIds.contains(temp))
			{
				this.getPredicates().add(predicate);
			}
		}
	}

	/**
	 * A method to remove actions
	 */
	@Override
	public List<String> removeActions(Collection<String> selectedIndices)
	{
		List<String> actions = this.getActions();

		// Flags are collected first and removed from the highest index down, so earlier removals
		// never shift the indices still waiting. A duplicate index counts once; a non-numeric or
		// out-of-range index throws before anything is removed.
		boolean[] removalList = new boolean[actions.size()];

		// clear all removal flags
		for (int x = 0; x < removalList.length; x++)
		{
			removalList[x] = false;
		}

		// determine which ones to remove
		int index;
		for (String indexStr : selectedIndices)
		{
			index = Integer.parseInt(indexStr);
			removalList[index] = true;
		}

		// remove from the rear to keep indexing intact
		for (int x = removalList.length - 1; x >= 0; x--)
		{
			if (removalList[x])
				this.getActions().remove(x);
		}

		return this.getActions();
	}

	/**
	 * A method to add actions
	 * 
	 * @param action
	 * @return List<String>, the list of actions after adding the new action
	 */
	@Override
	public List<String> addAction(String action)
	{
		// The length check runs before the empty test, and a null or empty action is quietly not
		// added.
		checkLength("Action", action, null, 100);
		if (!StringUtility.isEmptyString(action))
		{
			this.getActions().add(action);
		}

		return this.getActions();
	}

	/**
	 * A method to get the actions of this SubscriptionDomain.
	 * 
	 * @return List<String>
	 */
	@Override
	public List<String> getActions()
	{
		// Created lazily, so callers never get null and can add to the result directly.
		if (actions == null)
		{
			actions = new ArrayList<String>();
		}

		return actions;
	}

	/**
	 * A method to set the actions of this SubscriptionDomain.
	 * 
	 * @param actions
	 */
	@Override
	public void setActions(List<String> actions)
	{
		// The loop validates every action before any is stored, so a failing one leaves the old
		// list in place; a null list throws.
		for (String action : actions)
		{
			checkLength("Action", action, null, 100);
		}
		this.actions = actions;
	}

	/**
	 * A method to remove admin groups
	 */
	@Override
	public Collection<AdministrativeGroup> removeAdminGroups(Collection<String> selectedIds)
	{
		Iterator<AdministrativeGroup> iterator = this.getAdminGroups().iterator();

		AdministrativeGroup adminGroup;
		while (iterator.hasNext())
		{
			adminGroup = iterator.next();

			// Matching is done on the decimal string form of the group id.
			if (selectedIds.contains(Long.toString(adminGroup.getId())))
			{
				iterator.remove();
			}
		}

		return this.getAdminGroups();
	}

	/**
	 * A method to add admin groups
	 */
	@Override
	public void selectAdminGroups(Collection<AdministrativeGroup> orgAdminGroups, Collection<String> adminGroupIds)
	{
		// Only groups in orgAdminGroups can be added, so an id outside the organization is
		// ignored.
		for (AdministrativeGroup adminGroup : orgAdminGroups)
		{
			if (adminGroupIds.contains(Long.toString(adminGroup.getId())))
			{
				this.getAdminGroups().add(adminGroup);
			}
		}
	}

	/**
	 * A method to get the available admin groups that can be added to this SubscriptionDomain.
	 * 
	 * @param orgAdminGroups
	 * @return Collection<AdministrativeGroup>
	 */
	@Override
	public Collection<AdministrativeGroup> getAvailableAdminGroups(Collection<AdministrativeGroup> orgAdminGroups)
	{
		Set<AdministrativeGroup> availables = new HashSet<AdministrativeGroup>();

		// Add all admin groups of the organization
		availables.addAll(orgAdminGroups);

		// Remove those admin groups that have been already assigned to the domain
		availables.removeAll(this.getAdminGroups());

		return availables;
	}

	/**
	 * A method to get the admin group roles
	 */
	@Override
	public Collection<AdministrativeGroup> getAdminGroups()
	{
		if (this.adminGroups == null)
			this.adminGroups = new HashSet<AdministrativeGroup>();
		return this.adminGroups;
	}

	/**
	 * A method to set the admin group roles
	 */
	@Override
	public void setAdminGroups(Collection<AdministrativeGroup> adminGroups)
	{
		this.adminGroups = adminGroups;
	}

	/**
	 * A method to get the event domain
	 */
	@Override
	public EventDomain getEventDomain()
	{
		return this.eventDomain;
	}

	/**
	 * A method to get the event domain name
	 */
	@Override
	public String getEventDomainName()
	{
		// A real event domain takes precedence over the transient name, and the result is never
		// null.
		if (this.getEventDomain() != null)
		{
			return this.getEventDomain().getName();
		}
		else if (this.eventDomainName != null)
		{
			return this.eventDomainName;
		}

		return "";
	}

	/**
	 * A method to set the event domain
	 */
	@Override
	public void setEventDomain(EventDomain eventDomain)
	{
		this.eventDomain = eventDomain;
	}

	@Override
	public boolean isFyi()
	{
		return fyi;
	}

	public boolean getFyi()
	{
		return fyi;
	}

	/**
	 * Turning FYI on throws away every action; setFyiOnly changes only the flag.
	 */
	@Override
	public void setFyi(boolean fyi)
	{
		this.fyi = fyi;
		if (fyi)
		{
			actions = new ArrayList<String>();
		}
	}

	@Override
	public void setFyiOnly(boolean fyi)
	{
		this.fyi = fyi;
	}

	@Override
	public boolean isManaged()
	{
		return managed;
	}

	public boolean getManaged()
	{
		return managed;
	}

	@Override
	public void setManaged(boolean managed)
	{
		this.managed = managed;
	}

	@Override
	public boolean isSelfManaged()
	{
		return selfManaged;
	}
	
	@Override
	public boolean isSelfManagedOnly()
	{
		// True only when self-managed is on and managed is off, which getManagementType encodes as
		// 1.
		return selfManaged && !managed;
	}

	public boolean getSelfManaged()
	{
		return selfManaged;
	}

	@Override
	public void setSelfManaged(boolean selfManaged)
	{
		this.selfManaged = selfManaged;
	}

	@Override
	public boolean getIsDeleted()
	{
		return getDeletedId() != -1;
	}

	@Override
	public void setIsDeleted(boolean isDeleted)
	{
		// Marking as deleted records this id as deletedId and empties every owned collection;
		// undeleting resets the id only and does not bring the collections back.
		if (isDeleted)
		{
			setDeletedId(getId());
			getPredicates().clear();
			getActions().clear();
			getAdminGroups().clear();
			getSuppressedDeviceNames().clear();
			getProperties().clear();
		}
		else
		{
			setDeletedId(-1L);
		}
	}

	public Long getDeletedId()
	{
		return deletedId;
	}

	public void setDeletedId(Long deletedId)
	{
		this.deletedId = deletedId;
	}

	/**
	 * A method to convert the management type to integer: 3 for self-managed and managed, 2 for managed only, 1
	 * otherwise.
	 */
	@Override
	public int getManagementType()
	{
		// Self-managed without managed also lands on 1, the same code as "neither".
		if (isSelfManaged() && isManaged())
		{
			return 3;
		}
		else if (isManaged())
		{
			return 2;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * A method to turn integer to management type
	 * 
	 * @param selectedManageType
	 */
	@Override
	public void setManagementType(int selectedManageType)
	{
		// This is the inverse of getManagementType: 1 means self-managed only. Any other value
		// leaves both flags as they are.
		if (selectedManageType == 3)
		{
			setSelfManaged(true);
			setManaged(true);
		}
		else if (selectedManageType == 2)
		{
			setSelfManaged(false);
			setManaged(true);
		}
		else if (selectedManageType == 1)
		{
			setSelfManaged(true);
			setManaged(false);
		}
	}

	@Override
	public Collection<Subscription> getSubscriptions()
	{
		if (subscriptions == null)
		{
			subscriptions = new HashSet<Subscription>();
		}
		return this.subscriptions;
	}

	@Override
	public void setSubscriptions(Collection<Subscription> subscriptions)
	{
		this.subscriptions = subscriptions;
	}

	@Override
	public boolean hasSubscriptions()
	{
		return this.getSubscriptions().isEmpty() ? false : true;
	}
	
	@Override
	public Collection<Subscription> getRelatedSubscriptions(final Event event)
	{
		Set<Subscription> relatedSubscriptions = new HashSet<Subscription>();
		for(Subscription subscription: getSubscriptions())
		{
			if (subscription.isRelated(event))
			{
				relatedSubscriptions.add(subscription);
			}
		}
		return relatedSubscriptions;
	}

	public void addSubscription(Subscription subscription)
	{
		if (subscription != null)
		{
			getSubscriptions().add(subscription);
		}
	}
	
	/** Method used to retrieve a particular subscription. */
	@Override
	public Subscription getSubscription(String subscriptionId)
	{
		// Throws NumberFormatException on a non-numeric id; returns null when nothing matches.
		long id = Long.parseLong(subscriptionId);
		for (Subscription subscription : getSubscriptions())
		{
			if (subscription.getId() == id)
			{
				return subscription;
			}
		}
		return null;
	}

	@Override
	public void removeSubscriptions(Collection<String> selectedIds)
	{
		Iterator<Subscription> iter = getSubscriptions().iterator();
		Subscription sub;
		while (iter.hasNext())
		{
			sub = iter.next();
			if (selectedIds.contains(Long.toString(sub.getId())))
			{
				iter.remove();
			}
		}
	}
	
	/**
	 * Method used to determine if the person is allowed to manage the subscriptions.
	 */
	@Override
	public boolean hasManageSubscriptionPermission(Person user)
	{
		// Every admin group on the domain must grant the permission; a domain with no admin groups
		// allows everyone.
		for (AdministrativeGroup group : this.getAdminGroups())
		{
			if (!user.hasManageSubscriptionsAdminGroupPermission(group))
			{
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isGroupEscalationSuppressed()
	{
		return groupEscalationSuppressed;
	}

	@Override
	public void setGroupEscalationSuppressed(boolean groupEscalationSuppressed)
	{
		this.groupEscalationSuppressed = groupEscalationSuppressed;
	}

	@Override
	public boolean isIgnoreDeviceDelaysSuppressed()
	{
		return ignoreDeviceDelaysSuppressed;
	}

	@Override
	public void setIgnoreDeviceDelaysSuppressed(boolean ignoreDeviceDelaysSuppressed)
	{
		this.ignoreDeviceDelaysSuppressed = ignoreDeviceDelaysSuppressed;
	}

	@Override
	public boolean isNotificationDelaySuppressed()
	{
		return notificationDelaySuppressed;
	}

	@Override
	public void setNotificationDelaySuppressed(boolean notificationDelaySuppressed)
	{
		this.notificationDelaySuppressed = notificationDelaySuppressed;
	}

	@Override
	public boolean isOverrideDeviceSeveritySuppressed()
	{
		return overrideDeviceSeveritySuppressed;
	}

	@Override
	public void setOverrideDeviceSeveritySuppressed(boolean overrideDeviceSeveritySuppressed)
	{
		this.overrideDeviceSeveritySuppressed = overrideDeviceSeveritySuppressed;
	}

	@Override
	public boolean isOverrideTimeframeSuppressed()
	{
		return overrideTimeframeSuppressed;
	}

	@Override
	public void setOverrideTimeframeSuppressed(boolean overrideTimeframeSuppressed)
	{
		this.overrideTimeframeSuppressed = overrideTimeframeSuppressed;
	}

	@Override
	public boolean isTimeframeSuppressed()
	{
		return timeframeSuppressed;
	}

	@Override
	public void setTimeframeSuppressed(boolean timeframeSuppressed)
	{
		this.timeframeSuppressed = timeframeSuppressed;
	}
	
	@Override
	public boolean getIgnoreDeviceDelaysDefault()
	{
		return ignoreDeviceDelaysDefault;
	}

	@Override
	public void setIgnoreDeviceDelaysDefault(boolean ignoreDeviceDelaysDefault)
	{
		this.ignoreDeviceDelaysDefault = ignoreDeviceDelaysDefault;
	}

	@Override
	public boolean getOverrideDeviceSeverityDefault()
	{
		return overrideDeviceSeverityDefault;
	}

	@Override
	public void setOverrideDeviceSeverityDefault(boolean overrideDeviceSeverityDefault)
	{
		this.overrideDeviceSeverityDefault = overrideDeviceSeverityDefault;
	}

	@Override
	public boolean getOverrideTimeframeDefault()
	{
		return overrideTimeframeDefault;
	}

	@Override
	public void setOverrideTimeframeDefault(boolean overrideTimeframeDefault)
	{
		this.overrideTimeframeDefault = overrideTimeframeDefault;
	}
	
	/** {@inheritDoc} */
	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass()
	{
		return SubscriptionDomainImpl.class;
	}

	/** {@inheritDoc} */
	@Override
	public List<Object> registerRequired()
	{
		// The values the parent's required-field check must find set: name, predicates, event
		// domain and the three flag getters.
		return createRequiredList(getName(), getPredicates(), getEventDomain(), getFyi(), getSelfManaged(), getManaged());
	}
	
	/**
	 * A method to retrieve the default Subscription Domain Comparator
	 * 
	 * @return 
	 *         a Subscription Domain Comparator instance
	 */
	public static Comparator<SubscriptionDomain> getDefaultComparator()
	{
		return new DefaultSubscriptionDomainComparator();
	}
	
	/**
	 * A Comparator for Subscription Domains.
	 * 
	 * <p>
	 * This default Subscription Domain Comparator will sort by the Subscription Domain name.
	 * </p>
	 */
	public static class DefaultSubscriptionDomainComparator implements Comparator<SubscriptionDomain>
	{
		/**
		 * Compares its two Subscription Domains.
		 */
		@Override
		public int compare(SubscriptionDomain subDomain1, SubscriptionDomain subDomain2)
		{
			return subDomain1.getName().compareToIgnoreCase(subDomain2.getName());
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public Set<OrgDeviceName> getSuppressedDeviceNames()
	{
		if (suppressedDeviceNames == null)
			suppressedDeviceNames = new HashSet<OrgDeviceName>();
		return suppressedDeviceNames;
	}

	/** {@inheritDoc} */
	@Override
	public void setSuppressedDeviceNames(Set<OrgDeviceName> devices)
	{
		this.suppressedDeviceNames = devices;
	}
	
	/** {@inheritDoc} */
	@Override
	public List<String> getAllAvailableDeviceTypes()
	{
		List<String> deviceTypes = new ArrayList<String>();
		// Throws NullPointerException when no organization is set; duplicate type names are kept.
		for (OrgDeviceName deviceName : organization.getOrgDeviceNames())
		{
			deviceTypes.add(deviceName.getTypeName());
		}
		return deviceTypes;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean isREBSubscription()
	{
		return "applications".equalsIgnoreCase(getEventDomainName());
	}
	
	
	/** {@inheritDoc} */
	@Override
	public boolean hasProperties()
	{
		return !getProperties().isEmpty();
	}
	
	/** {@inheritDoc} */
	@Override
	public Property getProperty(long propertyId)
	{
		for(Property property : this.getProperties())
		{
			if (property.getId() == propertyId)
			{
				return property;
			}
		}
		return null;
	}
	
	/**
	 * The list is copied into a TreeSet, so duplicates are dropped and the order is set by
	 * predicate comparison.
	 */
	public void selectPredicates(List<Predicate> predicates)
	{
		setPredicates(new TreeSet<Predicate>(predicates));
	}
	
	public void selectProperties(List<Property> properties)
	{
		setProperties(properties);
	}

	@Override
	public void setEventDomainId(Long eventDomainId)
	{
		this.eventDomainId = eventDomainId;
	}

	@Override
	public void setEventDomainName(String eventDomainName)
	{
		this.eventDomainName = eventDomainName;
	}

	@Override
	public void setEngineId(Long engineId)
	{
		this.engineId = engineId;
	}

	@Override
	public void setEngineName(String engineName)
	{
		this.engineName = engineName;
	}

	@Override
	public void setFormId(Long formId)
	{
		this.formId = formId;
	}

	@Override
	public void setFormName(String formName)
	{
		this.formName = formName;
	}

	public Long getEventDomainId()
	{
		return eventDomainId;
	}

	@Override
	public Long getEngineId()
	{
		return engineId;
	}

	@Override
	public Long getFormId()
	{
		return formId;
	}

	@Override
	public String getEngineName()
	{
		return engineName;
	}

	@Override
	public String getFormName()
	{
		return formName;
	}
	
	@Override
	public List<Property> getProperties()
	{
		// Created lazily through setProperties, so a subclass override of the setter also runs
		// here.
		if (this.properties == null)
		{
			setProperties(new ArrayList<Property>());
		}
		return this.properties;
	}

	@Override
	public void setProperties(List<Property> properties)
	{
		this.properties = properties;
	}
	
	/** {@inheritDoc} */
	@Override
	public long getOrganizationId()
	{
		// Returns 0 when no organization is set.
		return this.organization != null ? this.organization.getId() : 0;
	}

	@Override
	public String getUuid()
	{
		return uuid;
	}

	@Override
	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}
	
	@Override
	public int getNotificationDelay()
	{
		return notificationDelay;
	}
	
	@Override
	public void setNotificationDelay(int notificationDelay)
	{
		this.notificationDelay =  notificationDelay;
	}
}
