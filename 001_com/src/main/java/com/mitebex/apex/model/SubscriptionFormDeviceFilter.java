/*
 * Groups the form devices and device groups picked for the subscription domain whose id it stores.
 * Both sets start empty, so the getters return a usable set until a setter replaces it. toString
 * prints the id, the domain id and every member of both sets.
 */
package com.mitebex.apex.model;

import com.quabelor.reb.client.common.FormDeviceFilter;
import com.quabelor.reb.helper.AbstractModelWithUuid;

import java.util.HashSet;
import java.util.Set;

public class SubscriptionFormDeviceFilter extends AbstractModelWithUuid implements FormDeviceFilter
{
	private static final long serialVersionUID = -1L;

	private long subscriptionDomainId;

	/**
	 * Created here so that a filter built by either constructor never begins with a null set.
	 */
	private Set<SubscriptionFormDevice> devices = new HashSet<SubscriptionFormDevice>();

	private Set<SubscriptionFormDeviceGroup> deviceGroups = new HashSet<SubscriptionFormDeviceGroup>();

	/**
	 * Leaves subscriptionDomainId at 0 until setSubscriptionDomainId is called.
	 */
	public SubscriptionFormDeviceFilter()
	{
		super();
	}

	/**
	 * Creates a new instance of this form device filter.
	 * 
	 * @param subscriptionDomainId
	 *            the ID of the subscription domain associated to this filter.
	 */
	public SubscriptionFormDeviceFilter(long subscriptionDomainId)
	{
		super();

		this.subscriptionDomainId = subscriptionDomainId;
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder("\nSubscriptionFormDeviceFilter: \n");
		// getId comes from AbstractModelWithUuid, not from this class.
		result.append("id: ").append(this.getId()).append("\n");
		result.append("subscriptionDomainId: ").append(this.subscriptionDomainId).append("\n");
		result.append("\ndevices: \n");
		// HashSet iteration order is not fixed, so the devices and groups may print in a different
		// order each time.
		for (SubscriptionFormDevice d : this.devices)
		{
			result.append(d.toString()).append("\n");
		}
		result.append("\ndeviceGroups: \n");
		for (SubscriptionFormDeviceGroup d : this.deviceGroups)
		{
			result.append(d.toString()).append("\n");
		}
		return result.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<SubscriptionFormDevice> getDevices()
	{
		// Returns the stored set itself, so changes the caller makes to it change this filter.
		return devices;
	}

	public void setDevices(Set<SubscriptionFormDevice> devices)
	{
		this.devices = devices;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<SubscriptionFormDeviceGroup> getDeviceGroups()
	{
		return deviceGroups;
	}

	public void setDeviceGroups(Set<SubscriptionFormDeviceGroup> deviceGroups)
	{
		this.deviceGroups = deviceGroups;
	}

	public long getSubscriptionDomainId()
	{
		return subscriptionDomainId;
	}

	public void setSubscriptionDomainId(long subscriptionDomainId)
	{
		this.subscriptionDomainId = subscriptionDomainId;
	}
}
