/*
 * Service contract for on-call shift notifications, mirroring the DAO: range and status lookups
 * capped by maxResults, the properties lookup with excluded org IDs, bulk status update, deletion
 * before a notify date, and saving a batch.
 */
package com.quabelor.reb.services.oncall;

import com.quabelor.model.oncall.OncallShiftNotification;
import com.quabelor.model.oncall.OncallShiftNotificationProperties;
import com.quabelor.model.oncall.OncallShiftNotificationStatus;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public interface OncallShiftNotificationService {

	List<OncallShiftNotification> findByNotifyDateRangeAndStatus(Date rangeStart, Date rangeEnd,
			OncallShiftNotificationStatus status, int maxResults);

	void deleteByNotifyDateRange(Date beforeNotifyDate, OncallShiftNotificationStatus status);

	void updateStatus(List<UUID> ids, OncallShiftNotificationStatus status);

	void saveAllOncallShiftNtfns(Collection<OncallShiftNotification> oncallShiftNotifications);
	
	/**
	 * excludedCompanies must be non-null and modifiable, since an empty set gets -1 added to it.
	 */
	List<OncallShiftNotificationProperties> findOncallShiftPropertiesByNotifyDateAndStatus(Date rangeStart,
			Date rangeEnd, OncallShiftNotificationStatus status, int maxResults, Set<Long> excludedCompanies);

}
