package com.quabelor.reb.client.reporting.drillthrough;

import com.quabelor.reb.client.reporting.FillCountFilter;
import com.quabelor.reb.client.reporting.NotificationStreamFilter;

import java.io.Serializable;
import java.util.List;

/**
 * Filter used for person delivery report.
 */
public class PersonDeliveryReportFilter implements Serializable {

	private static final long serialVersionUID = 4244405175781687317L;

	private PersonDeliveryStatus deliveryStatus;
	
	private List<String> response;
	
	/**
	 * Defaults to true, so a filter built with the no-argument constructor leaves responded people
	 * out until set otherwise.
	 */
	private boolean excludeResponded = true;
	
	/**
	 * The no-argument constructor leaves this and the fill count filter as fresh empty instances;
	 * the full constructor may set either to null.
	 */
	private NotificationStreamFilter notificationStreamFilter = new NotificationStreamFilter();
	
	private FillCountFilter fillCountFilter = new FillCountFilter();

	/**
	 * Filter
	 * 
	 * @param deliveryStatus The person delivery status filter.
	 * @param response The response filter.
	 * @param excludeResponded Exclude responded.
	 * @param notificationStreamFilter Notification stream filter
	 * @param fillCountFilter Fill count filter
	 */
	public PersonDeliveryReportFilter(PersonDeliveryStatus deliveryStatus,
			List<String> response, boolean excludeResponded,
			NotificationStreamFilter notificationStreamFilter,
			FillCountFilter fillCountFilter) {
		super();
		this.deliveryStatus = deliveryStatus;
		this.response = response;
		this.excludeResponded = excludeResponded;
		// Null is stored as given here, which is why toString checks these two filters before
		// printing them.
		this.notificationStreamFilter = notificationStreamFilter;
		this.fillCountFilter = fillCountFilter;
	}
	
	/**
	 * Keeps the field defaults: null status and response, excludeResponded true, and empty
	 * sub-filters.
	 */
	public PersonDeliveryReportFilter() {
		super();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("\nPersonDeliveryReportFilter: \n");
		result.append("deliveryStatus: ").append(this.deliveryStatus).append("\n");
		result.append("response: ").append(this.response).append("\n");
		result.append("excludeResponded: ").append(this.excludeResponded).append("\n");
		// The nested filters can be null when passed through the full constructor or a setter, so
		// they are only printed when present.
		if (notificationStreamFilter != null) {
			result.append("notificationStreamFilter:\n");
			result.append(notificationStreamFilter.toString());
		}
		if (fillCountFilter != null) {
			result.append("fillCountFilter:\n");
			result.append(fillCountFilter.toString());
		}
		return result.toString();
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
	 * @return the response
	 */
	public List<String> getResponse() {
		return response;
	}

	/**
	 * @param response the response to set
	 */
	public void setResponse(List<String> response) {
		this.response = response;
	}

	/**
	 * @return the excludeResponded
	 */
	public boolean isExcludeResponded() {
		return excludeResponded;
	}

	/**
	 * @param excludeResponded the excludeResponded to set
	 */
	public void setExcludeResponded(boolean excludeResponded) {
		this.excludeResponded = excludeResponded;
	}

	/**
	 * @return the notificationStreamFilter
	 */
	public NotificationStreamFilter getNotificationStreamFilter() {
		return notificationStreamFilter;
	}

	/**
	 * @param notificationStreamFilter the notificationStreamFilter to set
	 */
	public void setNotificationStreamFilter(
			NotificationStreamFilter notificationStreamFilter) {
		this.notificationStreamFilter = notificationStreamFilter;
	}

	/**
	 * @return the fillCountFilter
	 */
	public FillCountFilter getFillCountFilter() {
		return fillCountFilter;
	}

	/**
	 * @param fillCountFilter the fillCountFilter to set
	 */
	public void setFillCountFilter(FillCountFilter fillCountFilter) {
		this.fillCountFilter = fillCountFilter;
	}

}
