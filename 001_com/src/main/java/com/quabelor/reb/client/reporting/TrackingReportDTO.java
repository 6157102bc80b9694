/*
 * Carries an event tracking report: timeline, per-user delivery and response statistics, a flag
 * for whether responses exist, the last audit event processed as a long, and a refresh flag.
 * mapEventFillCountTerminationStatus rewrites the event status held by the timeline and delivery
 * statistics, folding the fill-count termination variants into the plain terminated statuses. The
 * response statistics are not touched. The method acts on whatever statistics are set when it is
 * called, so it must run after they are assigned.
 */
package com.quabelor.reb.client.reporting;

import com.mitebex.apex.model.event.EventStatus;

import java.io.Serializable;

public class TrackingReportDTO implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private EventTimelineStatsDTO eventTimelineStatsDTO;
    private EventUserDeliveryStatsDTO eventUserDeliveryStatsDTO;
    private EventResponseStatsDTO eventResponseStatsDTO;
    
    private boolean hasResponses;
    
    private long lastAuditEventProcessed;
    
    /**
     * Starts as true, so a newly built report is flagged for refresh until a caller clears it.
     */
    private boolean refreshNeeded = true;
    
    /**
     * Each statistics object is checked for null on its own, so either one may be absent.
     */
    public void mapEventFillCountTerminationStatus() {
        if (eventTimelineStatsDTO != null) {
            eventTimelineStatsDTO.setEventStatus(mapEventFillCountTerminationStatus(eventTimelineStatsDTO.getEventStatus()));
        }
        if (eventUserDeliveryStatsDTO != null) {
            eventUserDeliveryStatsDTO.setEventStatus(mapEventFillCountTerminationStatus(eventUserDeliveryStatsDTO.getEventStatus()));
        }
    }
    
    public TrackingReportDTO() {
        super();
    }

    public EventTimelineStatsDTO getEventTimelineStatsDTO() {
        return eventTimelineStatsDTO;
    }

    public void setEventTimelineStatsDTO(EventTimelineStatsDTO eventTimelineStatsDTO) {
        this.eventTimelineStatsDTO = eventTimelineStatsDTO;
    }

    public EventUserDeliveryStatsDTO getEventUserDeliveryStatsDTO() {
        return eventUserDeliveryStatsDTO;
    }

    public void setEventUserDeliveryStatsDTO(EventUserDeliveryStatsDTO eventUserDeliveryStatsDTO) {
        this.eventUserDeliveryStatsDTO = eventUserDeliveryStatsDTO;
    }

    public EventResponseStatsDTO getEventResponseStatsDTO() {
        return eventResponseStatsDTO;
    }

    public void setEventResponseStatsDTO(EventResponseStatsDTO eventResponseStatsDTO) {
        this.eventResponseStatsDTO = eventResponseStatsDTO;
    }

    public boolean hasResponses() {
        return hasResponses;
    }

    public void setHasResponses(boolean hasResponses) {
        this.hasResponses = hasResponses;
    }
    
    /**
     * For example, TERMINATED_PASSFILL becomes TERMINATED and TERMINATED_EXT_FAILFILL becomes
     * TERMINATED_EXTERNAL. Any other status, including TERMINATED itself, passes through
     * unchanged.
     */
    private EventStatus mapEventFillCountTerminationStatus(EventStatus status) {
        EventStatus result = status;
        // Switching on a null enum throws NullPointerException, so a null status is returned as
        // null before the switch.
        if (status != null) {
            switch (status) {
            case TERMINATED_PASSFILL:
            case TERMINATED_FAILFILL:
                result = EventStatus.TERMINATED;
                break;
            case TERMINATED_EXT_PASSFILL:
            case TERMINATED_EXT_FAILFILL:
                result = EventStatus.TERMINATED_EXTERNAL;
                break;
            default:
                    ;
            }
        }
        return result;
    }  
    
    public long getLastAuditEventProcessed() {
        return lastAuditEventProcessed;
    }

    public void setLastAuditEventProcessed(long lastAuditEventProcessed) {
        this.lastAuditEventProcessed = lastAuditEventProcessed;
    }

    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }
    @Override
    public String toString() {
        StringBuilder toStringBuffer = new StringBuilder();
        
        toStringBuffer.append("eventTimelineStatsDTO: ").append(this.eventTimelineStatsDTO);

        toStringBuffer.append("; eventUserDeliveryStatsDTO: ").append(this.eventUserDeliveryStatsDTO);
        
        toStringBuffer.append("; hasResponses: ").append(this.hasResponses);

        toStringBuffer.append("; refreshNeeded: ").append(this.refreshNeeded);

        return toStringBuffer.toString();
    }
}
