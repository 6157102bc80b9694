package com.mitebex.apex.services.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 *  This class accepts an Account's:
 *  - total purchased lines
 *  - list of OrgReservedCapacity per Org
 *
 */
public class ReservedCapacityCalculator {
    /**
     * Clamped to zero or more in the constructor.
     */
    private long totalActiveLines;
    private List<OrgReservedCapacity> orgReservedCapacities;

    private class LineCount {
        long outbound;
        long inbound;
    }

    /*
     * Constructor.
     *
     * @param totalActiveLines Total purchased lines for the set of orgs associated
     *  to the list of OrgReservedCapacity objects
     * @param orgReservedCapacities List of OrgReservedCapacity objects consisting
     *  of the set of orgs to be accounted for when calculating capacity requests.
     */
    public ReservedCapacityCalculator(long totalActiveLines, List<OrgReservedCapacity> orgReservedCapacities) {
        // A negative count is treated as 0, which makes isQuotasApplicable false.
        this.totalActiveLines = (totalActiveLines >= 0) ? totalActiveLines : 0;

        if (orgReservedCapacities != null) {
            // The list is kept by reference, so later changes to it change every result.
            this.orgReservedCapacities = orgReservedCapacities;
        } else {
            this.orgReservedCapacities = new ArrayList<OrgReservedCapacity>();
        }
    }

    /**
     * Get Account's total purchased lines.
     */
    public long getTotalActiveLines() {
        return totalActiveLines;
    }

    /**
     * Get Account's orgs and corresponding reserved capacity settings.
     */
    public List<OrgReservedCapacity> getOrgReservedCapacities() {
        return orgReservedCapacities;
    }

    /**
     * Calculate the total reserved capacity, the sum of combined 
     * inbound and inbound-outbound reserved lines.
     * @return total combined line capacity
     */
    public long getTotalReservedLines() {
        return getTotalReservedInboundLines() + getTotalReservedInboundOutboundLines();
    }

    /**
     * Calculate the total inbound reserved capacity.
     * @return total inbound-only line capacity
     */
    public long getTotalReservedInboundLines() {
        long totalReservedInboundLines = 0;

        for (OrgReservedCapacity orgReservedCapacity : orgReservedCapacities) {
            totalReservedInboundLines += orgReservedCapacity.getReservedInboundLines();
        }

        return totalReservedInboundLines;
    }

    /**
     * Calculate the total inbound-outbound reserved capacity.
     * @return total inbound-outbound-only line capacity
     */
    public long getTotalReservedInboundOutboundLines() {
        long totalReservedInboundOutboundLines = 0;

        for (OrgReservedCapacity orgReservedCapacity : orgReservedCapacities) {
            totalReservedInboundOutboundLines += orgReservedCapacity.getReservedInboundOutboundLines();
        }

        return totalReservedInboundOutboundLines;
    }

    /**
     * Check if total active lines is below the total reserved capacity.
     * @return true if total active lines is below total reserved capacity,
     * otherwise false.
     */
    public boolean isActiveLinesBelowReservedLines() {
        return this.totalActiveLines < this.getTotalReservedLines();
    }

    /**
     * Calculate which orgs have inbound-outbound telephony line capacity available. 
     * @param outboundLinesInUse Mapping of orgs to number of in use outbound lines
     * @param inboundLinesInUse Mapping of orgs to number of in use inbound lines
     * @return List of org ids which have inbound-outbound line capacity.  
     *         Returns null if quotas are not applicable.
     */
    public List<Long> calculateOrgsWithOutboundCapacity(Map<Long, Long> outboundLinesInUse, Map<Long, Long> inboundLinesInUse) {
        // linesNeeded 0 means at least one unused outbound line is required.
        return calculateOutbound(outboundLinesInUse, inboundLinesInUse, 0); 
    }
    
    /**
     * Method for determining if there is inbound capacity available for a given Org which requested access. 
     * If there is unused outbound capacity then inbound capacity can be transfered to meet the request.
     * @param orgId Id of the Organization which is requesting capacity access.  
     * @param outboundLinesInUse Mapping of orgs to number of in use outbound lines
     * @param inboundLinesInUse Mapping of orgs to number of in use inbound lines
     * @return `True` if there is inbound capacity available, otherwise `False`.
     */
    public boolean isInboundCapacityAvailable(long orgId, Map<Long, Long> outboundLinesInUse, Map<Long, Long> inboundLinesInUse) {
        // If inbound capacity requirements are not applicable, then there is always enough capacity
        if (!isQuotasApplicable()) {
            return true;
        }

        // When several entries share an id, only the first one is used.
        OrgReservedCapacity orgReservedCapacity = getOrgReservedCapacity(orgId);

        // If there are not reserved settings for this Organization, it has 0 capacity
        if (orgReservedCapacity == null) {
            return false;
        }

        LineCount orgUnusedReservedCapacity = getOrgUnusedReservedCapacity(
            orgReservedCapacity, outboundLinesInUse, inboundLinesInUse
        );

        // If the org has non-zero inbound or outbound unused reserved capacity
        // then there is enough capacity.
        if (orgUnusedReservedCapacity.inbound + orgUnusedReservedCapacity.outbound > 0) {
            return true;
        }

        // If there is unreserved capacity then return true
        return isUnallocatedCapacityAvailable(outboundLinesInUse, inboundLinesInUse);
    }
    
    /**
     * Calculate which orgs have more than one unused reserved inbound-outbound line,
     * or may use unallocated capacity. 
     * @param outboundLinesInUse Mapping of orgs to number of in use outbound lines
     * @param inboundLinesInUse Mapping of orgs to number of in use inbound lines
     * @return List of org ids which have transfer capacity.  
     *         Returns null if quotas are not applicable.
     */
    public List<Long> calculateOrgsWithTransferCapacity(Map<Long, Long> outboundLinesInUse, Map<Long, Long> inboundLinesInUse) {
        // linesNeeded 1 means at least two unused outbound lines are required, unless unallocated
        // capacity exists.
        return calculateOutbound(outboundLinesInUse, inboundLinesInUse, 1);
    }

    private List<Long> calculateOutbound(Map<Long, Long> outboundLinesInUse
                                       , Map<Long, Long> inboundLinesInUse
                                       , int linesNeeded) {

        // If outbound capacity calculation not applicable, then do nothing
        if (!isQuotasApplicable()) {
            return null;
        }
        
        boolean unallocatedCapacityAvailable = isUnallocatedCapacityAvailable(outboundLinesInUse, inboundLinesInUse);

        List<Long> orgsAvailable = new ArrayList<Long>();
        
        for (OrgReservedCapacity orgReservedCapacity : orgReservedCapacities) {
            long orgId = orgReservedCapacity.getOrgId();
            LineCount orgUnusedReservedCapacity = getOrgUnusedReservedCapacity(
                orgReservedCapacity, outboundLinesInUse, inboundLinesInUse
            );

            // If org has reserved outbound capacity then org can make outbound calls.
            if (orgUnusedReservedCapacity.outbound > linesNeeded || unallocatedCapacityAvailable) {
                orgsAvailable.add(orgId);
            }
        }
        
        return orgsAvailable;
    }

    private OrgReservedCapacity getOrgReservedCapacity(long orgId) {
        for (OrgReservedCapacity orgReservedCapacity : orgReservedCapacities) {
            if (orgReservedCapacity.getOrgId() == orgId) {
                return orgReservedCapacity;
            }
        }

        return null;
    }

    /**
     * Method for determining if the Account holds quotas for its Orgs.
     * @return `True` if quota for Org resources are used otherwise `False`.
     */
    public boolean isQuotasApplicable() {

        long totalReservedLines = getTotalReservedLines();

        // Example: 10 active and 8 reserved is applicable; 6 active and 8 reserved is not, so
        // capacity checks are skipped when reservations cannot be honored.
        boolean quotaApplicable = totalReservedLines > 0 && this.totalActiveLines >= totalReservedLines;

        return quotaApplicable;
    }

    private LineCount getTotalUnusedReservedCapacity(Map<Long, Long> outboundLinesInUse, Map<Long, Long> inboundLinesInUse) {
        LineCount totalUnusedReservedCapacity = new LineCount();
        totalUnusedReservedCapacity.outbound = 0;
        totalUnusedReservedCapacity.inbound = 0;

        for (OrgReservedCapacity orgReservedCapacity : orgReservedCapacities) {
            LineCount orgUnusedReservedCapacity = getOrgUnusedReservedCapacity(
                orgReservedCapacity, outboundLinesInUse, inboundLinesInUse
            );

            totalUnusedReservedCapacity.outbound += orgUnusedReservedCapacity.outbound;
            totalUnusedReservedCapacity.inbound += orgUnusedReservedCapacity.inbound;
        }

        return totalUnusedReservedCapacity;
    }

    private LineCount getOrgUnusedReservedCapacity(OrgReservedCapacity orgReservedCapacity
                                                 , Map<Long, Long> outboundLinesInUse
                                                 , Map<Long, Long> inboundLinesInUse) {

        LineCount orgLinesInUse = getOrgLinesInUse(orgReservedCapacity.getOrgId(), outboundLinesInUse, inboundLinesInUse);

        LineCount orgUnusedReservedCapacity = new LineCount();

        // Calculate unused inbound reserved capacity
        orgUnusedReservedCapacity.inbound = Math.max(orgReservedCapacity.getReservedInboundLines() - orgLinesInUse.inbound, 0);

        // Calculate unused outbound reserved capacity.
        // Excess in-use inbound lines (> reserved inbound) can be used as outbound lines
        long orgExcessInboundLines = Math.max(orgLinesInUse.inbound - orgReservedCapacity.getReservedInboundLines(), 0);
        // Continuing: 3 reserved inbound-outbound minus (1 outbound + 1 excess) gives 1 unused
        // outbound. The result is never negative.
        orgUnusedReservedCapacity.outbound = Math.max(orgReservedCapacity.getReservedInboundOutboundLines() - (orgLinesInUse.outbound + orgExcessInboundLines), 0);

        return orgUnusedReservedCapacity;
    }

    /**
     * Orgs missing from either map count as 0 lines in use. The maps themselves must not be null.
     */
    private LineCount getOrgLinesInUse(long orgId, Map<Long, Long> outboundLinesInUse, Map<Long, Long> inboundLinesInUse) {

        // Calculate org's outbound lines in use
        Long orgOutboundLinesInUse = outboundLinesInUse.get(orgId);

        if (orgOutboundLinesInUse == null) {
            orgOutboundLinesInUse = new Long(0);
        }

        // Calculate org's inbound lines in use
        Long orgInLinesInUse = inboundLinesInUse.get(orgId);

        if (orgInLinesInUse == null) {
            orgInLinesInUse = new Long(0);
        }

        LineCount orgLinesInUse = new LineCount();
        orgLinesInUse.outbound = orgOutboundLinesInUse;
        orgLinesInUse.inbound = orgInLinesInUse;

        return orgLinesInUse;
    }

    /**
     * Counts only orgs in the reserved list; in-use counts of other orgs in the maps are ignored.
     */
    private LineCount getTotalLinesInUse(Map<Long, Long> outboundLinesInUse, Map<Long, Long> inboundLinesInUse) {

        LineCount totalLinesInUse = new LineCount();
        totalLinesInUse.outbound = 0;
        totalLinesInUse.inbound = 0;

        for (OrgReservedCapacity orgReservedCapacity : orgReservedCapacities) {
            LineCount orgLinesInUse = getOrgLinesInUse(
                orgReservedCapacity.getOrgId(), outboundLinesInUse, inboundLinesInUse 
            );

            totalLinesInUse.outbound += orgLinesInUse.outbound;
            totalLinesInUse.inbound += orgLinesInUse.inbound;
        }

        return totalLinesInUse;
    }

    private boolean isUnallocatedCapacityAvailable(Map<Long, Long> outboundLinesInUse, Map<Long, Long> inboundLinesInUse) {
        LineCount totalUnusedReservedCapacity = getTotalUnusedReservedCapacity(
            outboundLinesInUse, inboundLinesInUse
        );
        long totalLinesNeeded = totalUnusedReservedCapacity.outbound + totalUnusedReservedCapacity.inbound;
        LineCount totalLinesInUse = getTotalLinesInUse(outboundLinesInUse, inboundLinesInUse);
        // Example: 20 active, 9 in use, 8 unused reserved gives 11 free, which is more than 8, so
        // true; free lines must be strictly greater than what the reservations still claim.
        long totalFreeLines = this.totalActiveLines - totalLinesInUse.outbound - totalLinesInUse.inbound;

        // Check for free capacity
        return totalFreeLines > totalLinesNeeded;
    }
}
