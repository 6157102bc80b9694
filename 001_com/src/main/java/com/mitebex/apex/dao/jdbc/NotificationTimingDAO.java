/*
 * Records per-notification timing statistics in NOTIFICATION_TIMING. The timing and node columns
 * come from the arguments, and the org, event, provider and device-type columns come from the
 * notification's own rows.
 */
package com.mitebex.apex.dao.jdbc;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class NotificationTimingDAO extends JdbcDaoSupport
{
	public void saveStatistics(
		Long notificationId,
		Long resolutionNodeId,
		Long deliveryNodeId,
		long totalWallTime,
		long totalEventSuspensionTime,
		long injectToStartResolutionTime,
		long totalResolutionTime,
		long totalEscalationDelay,
		long totalDeviceDelay,
		long totalTimeframeWait,
		long deviceEngineQueueTime,
		long totalDeliveryDelay,
		long individualDeliveryTime,
		long unaccountedTime,
		long overlappingTimeline
		)
	{	
		// The insert copies from a join of NTFN, EVS, LIVE_NTFN and DVC, so a notification with no
		// match in any of them inserts no row and raises no error.
		final String sql = 
				"insert into NOTIFICATION_TIMING ( " +
				"   LIVE_NTFN_ID, TOTAL_WALL_TIME, INJECTION_TO_RESOLUTION_TIME, TOTAL_RESOLUTION_TIME, DEVICE_ENGINE_QUEUE_TIME, " +
				"    TOTAL_DELIVERY_TIME, INDIVIDUAL_DELIVERY_TIME, TOTAL_EV_SUSPENSION_DELAY, TOTAL_TIMEFRAME_DELAY, " +
				"    TOTAL_DEVICE_DELAY, TOTAL_ESCALATION_DELAY, UNNACOUNTED_TIME, OVERLAPPED_TIME, ORG_ID, ORG_NAME, " +
				"    EV_ID, EV_CREATION_DATE, EV_RESOLUTION_NODE_ID, DELIVERY_NODE_ID, PROVIDER_ID, EV_DMN_ID, DVC_TYPE) " +
				" select NTFN.NTFN_ID, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				"      EVS.COMPANY_ID, EVS.COMPANY_NAME, EVS.EV_ID, EVS.CREATION_DATE, ?, ?, " +
				"      LIVE_NTFN.DELIVERY_PROV_ID, EVS.EV_DMN_ID, LIVE_NTFN.DVC_TYPE " +
				" from NTFN " +
				"    inner join EVS on NTFN.EV_ID = EVS.EV_ID " +
				"   inner join LIVE_NTFN on LIVE_NTFN.NTFN_ID = NTFN.NTFN_ID " +
				"   inner join DVC on DVC.DVC_ID = LIVE_NTFN.DVC_ID " +
				" where NTFN.NTFN_ID = ?";
		
		
		// Arguments are bound in the column order of the insert, not in this method's parameter
		// order. totalEventSuspensionTime goes seventh, the two node ids come after the twelve
		// timings, and the notification id binds last, to the WHERE clause.
		this.getJdbcTemplate().update(
				sql,
				totalWallTime,
				injectToStartResolutionTime,
				totalResolutionTime,
				deviceEngineQueueTime,
				totalDeliveryDelay,
				individualDeliveryTime,
				totalEventSuspensionTime,
				totalTimeframeWait,
				totalDeviceDelay,
				totalEscalationDelay,
				unaccountedTime,
				overlappingTimeline, 
				resolutionNodeId,
				deliveryNodeId,
				notificationId);
		
	}
}
