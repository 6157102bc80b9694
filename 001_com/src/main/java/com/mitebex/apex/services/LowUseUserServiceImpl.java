/*
 * Records notification and reply activity per device and totals activity reports, handing all
 * storage work to a DAO supplied through the setter. Both counter methods make the same DAO update
 * call and differ only in which of its last two slots gets the device id; the other slot gets 0.
 * Each report method adds the figure for current users to the figure for deleted users, for the
 * same organization, year/month range and location.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.LowUseUserDAO;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.services.view.LowUseUserService;

public class LowUseUserServiceImpl extends AlarmPointObject implements LowUseUserService {

	// ================================ attributes ==============================
	
	private LowUseUserDAO lowUseUserDAO;

	// ================================ constructors ==============================
	
	public LowUseUserServiceImpl() {
		super();
	}
	
	// ================================ public methods ==============================
	
	public boolean increaseNotificationCounter(long organizationId, long locationId, DeviceType deviceType, long deviceId) {
		
		// The device id goes in the first of the two trailing slots, with 0 in the second.
		return getLowUseUserDAO().updateData(organizationId, locationId, deviceType, deviceId, 0L);
	}

	public boolean increaseReplyCounter(long organizationId, long locationId, DeviceType deviceType, long deviceId) {
		
		// The same slots reversed: 0 first, then the device id.
		return getLowUseUserDAO().updateData(organizationId, locationId, deviceType, 0L, deviceId);
	}

	public long getNotificationReport(long currentOrganizationId, int startYear, int startMonth, int endYear, int endMonth, long locationId) {
		
		// For example, 7 for current users plus 2 for deleted users gives 9.
		return getLowUseUserDAO().getNotificationReport(currentOrganizationId, startYear, startMonth, endYear, endMonth, locationId) +
				getLowUseUserDAO().getDeletedUserNotificationReport(currentOrganizationId, startYear, startMonth, endYear, endMonth, locationId);
	}

	public long getResponseReport(long currentOrganizationId, int startYear, int startMonth, int endYear, int endMonth, long locationId) {
		
		return getLowUseUserDAO().getResponseReport(currentOrganizationId, startYear, startMonth, endYear, endMonth, locationId) + 
				getLowUseUserDAO().getDeletedUserResponseReport(currentOrganizationId, startYear, startMonth, endYear, endMonth, locationId);
	}

	public long getDeviceReport(long currentOrganizationId, int startYear, int startMonth, int endYear, int endMonth, long locationId) {
		
		return getLowUseUserDAO().getDeviceReport(currentOrganizationId, startYear, startMonth, endYear, endMonth, locationId) +
				getLowUseUserDAO().getDeletedUserDeviceReport(currentOrganizationId, startYear, startMonth, endYear, endMonth, locationId);
	}

	public LowUseUserDAO getLowUseUserDAO() {
		return lowUseUserDAO;
	}

	public void setLowUseUserDAO(LowUseUserDAO lowUseUserDAO) {
		this.lowUseUserDAO = lowUseUserDAO;
	}
	
}
