/*
 * Declares persistence operations for on-call shift notifications: finding them by notify-date
 * range and status with a result cap and, for the property projection, excluded orgs; bulk status
 * updates; deleting older ones by status; and saving many at once.
 */
package com.quabelor.reb.services.oncall;

import com.mitebex.apex.dao.GenericDAO;
import com.quabelor.model.oncall.OncallShiftNotification;
import com.quabelor.model.oncall.OncallShiftNotificationProperties;
import com.quabelor.model.oncall.OncallShiftNotificationStatus;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public interface OncallShiftNotificationDAO extends GenericDAO {

	List<OncallShiftNotification> findByNotifyDateRangeAndStatus(Date rangeStart, Date rangeEnd,
			OncallShiftNotificationStatus status, int maxResults);

	void deleteByNotifyDateRange(Date beforeNotifyDate, OncallShiftNotificationStatus status);

	void updateStatus(List<UUID> ids, OncallShiftNotificationStatus status);

	void saveAllOncallShiftNtfns(Collection<OncallShiftNotification> oncallShiftNotifications);
	
	List<OncallShiftNotificationProperties> findOncallShiftPropertiesByNotifyDateAndStatus(Date rangeStart,
			Date rangeEnd, OncallShiftNotificationStatus status, int maxResults, Set<Long> excludedCompanies);

}
