package com.quabelor.reb.client.reporting.drillthrough;

import com.mitebex.apex.model.devices.DeviceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds row data for person delivery report.
 *
 */

public class PersonDeliveryReportRowDTO implements Serializable {
		
	private static final long serialVersionUID = 9179834626915994724L;

	private long personId;
	
	private String fullName = "";
	
	private String userId = "";
	
	private PersonDeliveryStatus deliveryStatus;
	
	private String deliveryStatusTime = "";

	/** The date time version of deliveryStatusTime. */
	private Date unformattedDeliveryStatusTime;
	
	private Map<DeviceType,List<PersonDeliveryDeviceDTO>> userDevices = new HashMap<DeviceType,List<PersonDeliveryDeviceDTO>>();
	
	private Map<DeviceType, PersonDeliveryStatus> deviceDeliveryStatus = new HashMap<DeviceType, PersonDeliveryStatus>();
	
	private String lastResponse = "";
	
	private DeviceType lastResponseDeviceType;
	
	/** True if this row represents a call-in device, otherwise false */
	private Boolean isCallIn = false;

	/**
	 * Adds device to report row.
	 * 
	 * @param deviceType The device type.
	 * @param deviceName The device name.
	 * @param device The device.
	 */
	public void addUserDevice( DeviceType deviceType, String deviceName, PersonDeliveryDeviceDTO  device) {
		// Any null argument makes the call a silent no-op, so the device is neither listed nor
		// counted towards a status.
		if ( deviceType == null || deviceName == null || device == null) return;
		// A fresh list is only kept when the type has no entry yet; otherwise it is replaced by
		// the list already in the map.
		List<PersonDeliveryDeviceDTO> devicesByType = new ArrayList<PersonDeliveryDeviceDTO>();
		if ( userDevices.containsKey(deviceType) ){
			devicesByType = userDevices.get(deviceType);
		}  else {
			// Only the first device added for a type sets that type's status; later devices of the
			// same type leave it unchanged. For example, adding a pending pager then a delivered
			// pager leaves the pager status at pending.
			deviceDeliveryStatus.put(deviceType, device.getDeliveryStatus());
		}
		devicesByType.add( device );
		// Putting the same list back is harmless for an existing type and is needed to register
		// the list for a new one.
		userDevices.put(deviceType,  devicesByType);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("\nPersonDeliveryReportRowDTO: \n");
		result.append("personId: ").append(this.personId).append("\n");
		result.append("fullName: ").append(this.fullName).append("\n");
		result.append("userId: ").append(this.userId).append("\n");
		result.append("deliveryStatus: ").append(this.deliveryStatus).append("\n");
		result.append("deliveryStatusTime: ").append(this.deliveryStatusTime).append("\n");
		result.append("lastResponse: ").append(this.lastResponse).append("\n");
		result.append("lastResponseDeviceType: ").append(this.lastResponseDeviceType).append("\n");
		result.append("\nuserDevices: \n");
		for(Map.Entry<DeviceType, List<PersonDeliveryDeviceDTO>> devicesByType : userDevices.entrySet() ) {
			for( PersonDeliveryDeviceDTO device : devicesByType.getValue() ) {
				result.append(device).append("\n");
			}
		}
		result.append("\ndeviceDeliveryStatus: \n");
		for(Map.Entry<DeviceType, PersonDeliveryStatus> status : deviceDeliveryStatus.entrySet() ) {
			result.append(status.getKey()).append(" ").append(status.getValue()).append("\n");
		}
		return result.toString();
	}
	
	/**
	 * @return the personId
	 */
	public long getPersonId() {
		return personId;
	}

	/**
	 * @param personId the personId to set
	 */
	public void setPersonId(long personId) {
		this.personId = personId;
	}

	/**
	 * @return the fullName
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * @param fullName the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the deliveryStatus
	 */
	public PersonDeliveryStatus getDeliveryStatus() {
		return deliveryStatus;
	}

	/**
	 * @param deliveryStatus the deliveryStatus to set
	 */
	public void setDeliveryStatus(PersonDeliveryStatus deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

	/**
	 * @return the deliveryStatusTime
	 */
	public String getDeliveryStatusTime() {
		return deliveryStatusTime;
	}

	/**
	 * @param deliveryStatusTime the deliveryStatusTime to set
	 */
	public void setDeliveryStatusTime(String deliveryStatusTime) {
		this.deliveryStatusTime = deliveryStatusTime;
	}

	/**
	 * @return the lastResponse
	 */
	public String getLastResponse() {
		return lastResponse;
	}

	/**
	 * @param lastResponse the lastResponse to set
	 */
	public void setLastResponse(String lastResponse) {
		this.lastResponse = lastResponse;
	}

	/**
	 * @return the userDevices
	 */
	public Map<DeviceType, List<PersonDeliveryDeviceDTO>> getUserDevices() {
		return userDevices;
	}

	/**
	 * @param userDevices the userDevices to set
	 */
	public void setUserDevices(Map<DeviceType, List<PersonDeliveryDeviceDTO>> userDevices) {
		// Replacing this map does not update deviceDeliveryStatus, so the two maps can disagree
		// about which types are present.
		this.userDevices = userDevices;
	}

	/**
	 * @return the lastResponseDeviceType
	 */
	public DeviceType getLastResponseDeviceType() {
		return lastResponseDeviceType;
	}

	/**
	 * @param lastResponseDeviceType the lastResponseDeviceType to set
	 */
	public void setLastResponseDeviceType(DeviceType lastResponseDeviceType) {
		this.lastResponseDeviceType = lastResponseDeviceType;
	}

	/**
	 * @return the deviceDeliveryStatus
	 */
	public Map<DeviceType, PersonDeliveryStatus> getDeviceDeliveryStatus() {
		return deviceDeliveryStatus;
	}

	/**
	 * @param deviceDeliveryStatus the deviceDeliveryStatus to set
	 */
	public void setDeviceDeliveryStatus(
			Map<DeviceType, PersonDeliveryStatus> deviceDeliveryStatus) {
		this.deviceDeliveryStatus = deviceDeliveryStatus;
	}
	
	/**
	 * @return True if this row is a call-in device, otherwise false.
	 */
	public Boolean isCallIn() {
		return isCallIn;
	}

	/**
	 * @param isCallIn the call-in flag to set
	 */
	public void setIsCallIn(Boolean isCallIn) {
		this.isCallIn = isCallIn;
	}

	/**
	 * @return the unformattedDeliveryStatusTime
	 */
	public Date getUnformattedDeliveryStatusTime() {
		return unformattedDeliveryStatusTime;
	}

	/**
	 * @param unformattedDeliveryStatusTime the unformattedDeliveryStatusTime to set
	 */
	public void setUnformattedDeliveryStatusTime(
			Date unformattedDeliveryStatusTime) {
		this.unformattedDeliveryStatusTime = unformattedDeliveryStatusTime;
	}

}
