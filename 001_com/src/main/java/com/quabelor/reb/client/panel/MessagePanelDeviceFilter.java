/*
 * Holds the set of devices and the set of device groups chosen as a filter for one message panel,
 * identified by messagePanelId, and exposes both sets through FormDeviceFilter. Both constructors
 * start with empty HashSets, so the getters return a set rather than null unless a setter was
 * handed null. The setters store the given set itself, replacing the earlier one.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.client.common.FormDeviceFilter;
import com.quabelor.reb.helper.AbstractModelWithUuid;

import java.util.HashSet;
import java.util.Set;

public class MessagePanelDeviceFilter extends AbstractModelWithUuid implements FormDeviceFilter
{
	private static final long serialVersionUID = -1L;

	private Set<MessagePanelDevice> devices;
	private Set<MessagePanelDeviceGroup> deviceGroups;

	private long messagePanelId;

	public MessagePanelDeviceFilter()
	{
		devices = new HashSet<MessagePanelDevice>();
		deviceGroups = new HashSet<MessagePanelDeviceGroup>();
	}

	public MessagePanelDeviceFilter(long messagePanelId)
	{
		this();
		this.messagePanelId = messagePanelId;
	}

	/**
	 * Builds a multi-line dump: the id and panel id, then one line per device and one per group,
	 * in whatever order the sets iterate.
	 */
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder("\nMessagePanelDeviceFilter: \n");
		result.append("id: ").append(getId()).append("\n");
		result.append("messagePanelId: ").append(messagePanelId).append("\n");

		result.append("\ndevices: \n");
		for (MessagePanelDevice d : devices) {
			result.append(d.toString()).append("\n");
		}

		result.append("\ndeviceGroups: \n");
		for (MessagePanelDeviceGroup d : deviceGroups) {
			result.append(d.toString()).append("\n");
		}
		return result.toString();
	}

	@Override
	public Set<MessagePanelDevice> getDevices()
	{
		return devices;
	}

	public void setDevices(Set<MessagePanelDevice> devices)
	{
		this.devices = devices;
	}

	@Override
	public Set<MessagePanelDeviceGroup> getDeviceGroups()
	{
		return deviceGroups;
	}

	public void setDeviceGroups(Set<MessagePanelDeviceGroup> deviceGroups)
	{
		this.deviceGroups = deviceGroups;
	}

	public long getMessagePanelId()
	{
		return messagePanelId;
	}

	public void setMessagePanelId(long messagePanelId)
	{
		this.messagePanelId = messagePanelId;
	}
}
