package com.mitebex.apex.services.utils;

/**
 * Holds key information about an Organization's
 * purchased phone lines and reserved telephony settings.
 *
 * Used with the ReservedCapacityCalculator.
 */
public class OrgReservedCapacity {

    private long orgId;
    private long reservedInboundLines;
    private long reservedInboundOutboundLines;

    /**
     * Constructor.
     * 
     * @param orgId Org's ID
     * @param reservedInboundLines Number of reserved inbound lines for this org 
     * @param reservedInboundOutboundLines Number of reserved inbound-outbound lines for this org 
     */
    public OrgReservedCapacity(long orgId, long reservedInboundLines, long reservedInboundOutboundLines) {
        this.orgId = orgId;
        this.reservedInboundLines = reservedInboundLines;
        this.reservedInboundOutboundLines = reservedInboundOutboundLines;
    }
    
    public long getOrgId() {
        return orgId;
    }
    public long getReservedInboundLines() {
        return reservedInboundLines;
    }
    public long getReservedInboundOutboundLines() {
        return reservedInboundOutboundLines;
    }

}
