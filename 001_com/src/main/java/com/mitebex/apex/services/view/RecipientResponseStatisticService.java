package com.mitebex.apex.services.view;

import com.mitebex.apex.model.reports.PerformanceAggregateStat;
import com.quabelor.utility.TimeUnit;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface RecipientResponseStatisticService {

	/**
	 * Retrieve the trailing response rates for a list of recipients.
	 * @param recipientKeys List<Long> of recipients to retrieve response rates for
	 * @param groupKey Group to retrieve statistics for
	 * @param startDate start date of the statistics
	 * @param endDate end date of the statistics
	 * @param dataInterval date interval
	 * @return List<Double> of the trailing response rates per date interval
	 */
	public List<Double> retrieveTrend(List<Long> recipientKeys, Long groupKey, Date startDate, Date endDate, TimeUnit dataInterval);

	/**
	 * One aggregate stat per entry; recipients and groups are both given as key lists.
	 */
	public Collection< PerformanceAggregateStat> retrievePerformanceStats(List<Long> recipientKeys, List<Long> groupKeys, Date startDate,
			Date endDate);
}
