/*
 * Turns a list of per-status audit counts into an event's person-delivery counts for four statuses
 * plus their total. The list constructor does all the work, and afterwards the object only offers
 * getters.
 */
package com.quabelor.reb.client.reporting;

import java.util.List;

/**
 * 
 * @Description:This DTO encapsulates the delivery counts of an event grouped by person delivery status
 */
public class EventPersonDeliveryStats{
	
	private long userCount;
	private long respondedCount;
	private long deliveredCount;
	private long pendingCount;
	private long failedCount;
    
	public EventPersonDeliveryStats(){
	}
	
	/**
	 * Each entry's count goes to the field for its status. A later entry with the same status
	 * overwrites an earlier one instead of adding to it. Other statuses are ignored and do not
	 * reach the total. Example: RESPONDED 3, DELIVERED 5 and FAILED 2 give userCount 10, with
	 * pendingCount 0. A null or empty list leaves every count at 0.
	 */
	public EventPersonDeliveryStats(List<PersonDeliveryStatsAuditData> personDeliveryStatsAuditList){
		if(personDeliveryStatsAuditList!=null && personDeliveryStatsAuditList.size()>0){
			for(PersonDeliveryStatsAuditData d: personDeliveryStatsAuditList){
				switch(d.getPersonDeliveryStatus()){
				case RESPONDED:
					respondedCount=d.getCount(); break;
				case DELIVERED:
					deliveredCount=d.getCount(); break;
				case PENDING:
					pendingCount=d.getCount(); break;
				case FAILED:
					failedCount=d.getCount(); break;
				default:
					//do nothing
				}
			}
			//compute the userCount
			userCount=respondedCount+deliveredCount+pendingCount+failedCount;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("\nEventPersonDeliveryStats: \n");
		result.append("userCount: ").append(userCount).append("\n");
		result.append("pendingCount: ").append(pendingCount).append("\n");
		result.append("deliveredCount: ").append(deliveredCount).append("\n");
		result.append("respondedCount: ").append(respondedCount).append("\n");
		result.append("failedCount: ").append(failedCount).append("\n");
		return result.toString();
	}
	
	/**
	 * Returns a boxed Long, unlike the other getters, which return a primitive long.
	 */
	public Long getUserCount(){
		return (Long)userCount;
	}
	
	public long getPendingCount(){
		return pendingCount;
	}
	
	public long getDeliveredCount(){
		return deliveredCount;
	}
	
	public long getRespondedCount(){
		return respondedCount;
	}
	
	public long getFailedCount(){
		return failedCount;
	}	
}
