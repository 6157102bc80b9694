/*
 * Implements the shift notification service by forwarding each call with its arguments unchanged
 * to the injected OncallShiftNotificationDAO, so range checks, empty-list guards and result caps
 * all happen in the DAO.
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

public class OncallShiftNotificationServiceImpl implements OncallShiftNotificationService {

	/**
	 * Injected through setOncallShiftNotificationDAO before use; every method dereferences it, so
	 * calling one while it is unset throws NullPointerException.
	 */
	private OncallShiftNotificationDAO oncallShiftNotificationDAO;

	public void setOncallShiftNotificationDAO(final OncallShiftNotificationDAO oncallShiftNotificationDAO) {
		this.oncallShiftNotificationDAO = oncallShiftNotificationDAO;
	}

	@Override
	public void saveAllOncallShiftNtfns(final Collection<OncallShiftNotification> oncallShiftNotifications) {
		oncallShiftNotificationDAO.saveAllOncallShiftNtfns(oncallShiftNotifications);
	}

	@Override
	public List<OncallShiftNotification> findByNotifyDateRangeAndStatus(final Date rangeStart, final Date rangeEnd,
			final OncallShiftNotificationStatus status, final int maxResults) {
		// A null bound or a rangeEnd not after rangeStart yields an empty list from the DAO
		// without a query.
		return oncallShiftNotificationDAO.findByNotifyDateRangeAndStatus(rangeStart, rangeEnd, status, maxResults);
	}

	@Override
	public void deleteByNotifyDateRange(final Date beforeNotifyDate, final OncallShiftNotificationStatus status) {
		oncallShiftNotificationDAO.deleteByNotifyDateRange(beforeNotifyDate, status);
	}

	@Override
	public void updateStatus(final List<UUID> ids, final OncallShiftNotificationStatus status) {
		oncallShiftNotificationDAO.updateStatus(ids, status);
	}

	@Override
	public List<OncallShiftNotificationProperties> findOncallShiftPropertiesByNotifyDateAndStatus(Date rangeStart,
			Date rangeEnd, OncallShiftNotificationStatus status, int maxResults, Set<Long> excludedCompanies) {
		// The same excludedCompanies set reaches the DAO, so an empty set passed here comes back
		// holding -1.
		return oncallShiftNotificationDAO.findOncallShiftPropertiesByNotifyDateAndStatus(rangeStart, rangeEnd, status, maxResults, excludedCompanies);
	}
}
