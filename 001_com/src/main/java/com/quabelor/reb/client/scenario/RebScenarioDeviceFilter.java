/*
 * Ties a scenario id to the sets of devices and device groups shown for it, each item carrying its
 * own selected and visible flags, and exposes them through the FormDeviceFilter interface. Both
 * sets start empty and the getters hand out the live sets, so callers add or remove items directly
 * rather than through a copy.
 */
package com.quabelor.reb.client.scenario;

import com.quabelor.reb.client.common.FormDeviceFilter;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.HashSet;
import java.util.Set;

/**
 * The RebScenarioDeviceFilter is a collection of RebScenarioDevice and RebScenarioDeviceGroups 
 * for a given Scenario, along with the selected/deselected state of each device and device group. 
 * 
 */
public class RebScenarioDeviceFilter extends AbstractModelWithUuid implements FormDeviceFilter {
	
	private static final long serialVersionUID = -1L;
	
	private GwtFriendlyUuid scenarioId;
	/**
	 * Initialised empty so getDevices and getDeviceGroups return a usable set on a filter built
	 * with either constructor; a setter replaces the whole set.
	 */
	private Set<RebScenarioDevice> devices = new HashSet<RebScenarioDevice>();
	private Set<RebScenarioDeviceGroup> deviceGroups = new HashSet<RebScenarioDeviceGroup>();

	public RebScenarioDeviceFilter() 
	{
	}
	
	public RebScenarioDeviceFilter(GwtFriendlyUuid scenarioId) 
	{
		this.scenarioId = scenarioId;
	}

	/**
	 * Prints the id and scenario id, then each device and each device group using their own
	 * toString.
	 */
	@Override
	public String toString() 
	{	
		final StringBuilder result = new StringBuilder();
	    final String newLine = "\n";
	    result.append(newLine).append("RebScenarioDeviceFilter: ").append(newLine);
	    result.append("id: ").append(getId()).append(newLine);
	    result.append("scenarioId: ").append(scenarioId).append(newLine);
	    
	    result.append(newLine).append("devices: ").append(newLine);
	    
	    for(RebScenarioDevice d:devices){
	    	result.append(d.toString()).append(newLine);
	    }
	    
	    result.append(newLine).append("deviceGroups: ").append(newLine);
	    
	    for(RebScenarioDeviceGroup d:deviceGroups){
	    	result.append(d.toString()).append(newLine);
	    }
	    
	    return result.toString();	
	}	
	
	@Override
	public Set<RebScenarioDevice> getDevices() {
		return devices;
	}

	public void setDevices(Set<RebScenarioDevice> devices) {
		this.devices = devices;
	}

	@Override
	public Set<RebScenarioDeviceGroup> getDeviceGroups() {
		return deviceGroups;
	}

	public void setDeviceGroups(Set<RebScenarioDeviceGroup> deviceGroups) {
		this.deviceGroups = deviceGroups;
	}

	public GwtFriendlyUuid getScenarioId() {
		return scenarioId;
	}

	public void setScenarioId(GwtFriendlyUuid scenarioId) {
		this.scenarioId = scenarioId;
	}
	
	
	
}
