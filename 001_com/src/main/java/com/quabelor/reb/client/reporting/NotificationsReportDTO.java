/*
 * Defines a report result as a list of rows plus a total row count, and a ReportType enum that
 * links each report type to a status string.
 */
package com.quabelor.reb.client.reporting;

import com.mitebex.apex.model.devices.DeviceType;
import com.quabelor.reb.client.common.Id;

import java.io.Serializable;
import java.util.List;

public interface NotificationsReportDTO extends Serializable {

	public enum ReportType {

		/**
		 * PENDING maps to the status QUEUED; every other constant's status matches its name.
		 */
		ALL("ALL"), PENDING("QUEUED"), DELIVERED("DELIVERED"), RESPONDED("RESPONDED"), FAILED("FAILED");

		private final String status;

		private ReportType(String status) {
			this.status = status;
		}

		/**
		 * Matches ignoring case, so "delivered" gives DELIVERED; a null or unknown string matches
		 * nothing and the method returns null.
		 */
		public static ReportType convertFromDBStatus(String string) {
			for (ReportType curr : values()) {
				if (curr.getDBStatus().equalsIgnoreCase(string))
					return curr;
			}
			return null;
		}

		public String getDBStatus() {
			return this.status;
		}
	}

	public interface Row extends Serializable {
		public String getCompanyName();

		public Long getNotificationId();

		public String getUserName();

		public DeviceType getDeviceType();

		public Long getEventId();

		public Id getEncryptedEventId();

		public String getEventUuid();

		public void setEncryptedEventId(Id id);

		public boolean isShowEventLink();

		public void setShowEventLink(boolean showEvent);

		public void setCompanyName(String companyName);
	}

	public List<Row> getRows();

	public int getTotalRowCount();
}
