/*
 * Holds fill count settings: an enable flag, a general fill count, a report flag and two sorted
 * sets of FillCountRecipient, one for groups and one for general recipients. Adding a general
 * recipient also adds its recipient count to a running total. The group set is turned into lookup
 * maps keyed by recipientId, one for the recipients and one for their fill counts. The add methods
 * recreate a set that a setter left null, and toString prints whichever sets exist.
 */
package com.quabelor.reb.client.panel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RebFillCount implements Serializable {

    private static final long serialVersionUID = -2199027572624880958L;
    private boolean enableFillCount;
    private Integer generalFillCount;
    /**
     * TreeSet orders recipients by their natural ordering; one that compares equal to a member
     * already present is not added.
     */
    private Set<FillCountRecipient> groupFillCountRecipients = new TreeSet<FillCountRecipient>();
    private Set<FillCountRecipient> generalFillCountRecipients = new TreeSet<FillCountRecipient>();
    /**
     * Sum of recipient counts passed to addGeneralFillCountRecipient, starting at 0;
     * setGeneralFillCountRecipients does not change it.
     */
    private Integer totalGeneralRecipientCount = 0;
    private boolean enableFillCountReport;
    
    public RebFillCount() {
    }
    
    /**
     * generalFillCount may be null here; hasValidGeneralFillCount then reports false.
     */
    public RebFillCount(boolean enableFillCount, Integer generalFillCount, boolean enableFillCountReport) {
        this.enableFillCount = enableFillCount;
        this.generalFillCount = generalFillCount;
        this.enableFillCountReport = enableFillCountReport;
    }
    
    public void addGroupFillCountRecipient(FillCountRecipient fillCountRecipient) {
    	// Recreates the set if a setter left it null.
    	if (groupFillCountRecipients == null) {
    		groupFillCountRecipients = new TreeSet<FillCountRecipient>();
    	}
    	
    	groupFillCountRecipients.add(fillCountRecipient);
    }
    
    public void addGeneralFillCountRecipient(FillCountRecipient fillCountRecipient) {
    	if (generalFillCountRecipients == null) {
    		generalFillCountRecipients = new TreeSet<FillCountRecipient>();
    	}
    	
    	generalFillCountRecipients.add(fillCountRecipient);
    	
    	// A null count adds nothing; the count is added even when the set already held an equal
    	// recipient. Example: counts 3, null and 5 give a total of 8.
    	if (fillCountRecipient.getRecipientCount() != null) {
    		totalGeneralRecipientCount += fillCountRecipient.getRecipientCount();
    	}
    }
    
    public boolean hasGeneralFillCountRecipients() {
        return !(generalFillCountRecipients == null || generalFillCountRecipients.isEmpty());
    }
    
    public boolean hasValidGeneralFillCount() {
        // Example: null, 0 or -2 give false; 1 gives true.
        return generalFillCount != null && generalFillCount > 0;
    }
    
    /**
     * Get a map of all fill count recipients keyed by group recipientId.
     * @return HashMap
     */
    public Map<Long, FillCountRecipient> getGroupFillCountRecipientsMap() {
        
        Map<Long, FillCountRecipient> recipientsMap = new HashMap<Long, FillCountRecipient>();
        
        if (groupFillCountRecipients != null) {
            for (FillCountRecipient r : groupFillCountRecipients) {
                // Skips null entries and null ids; if two recipients share an id, the later one in
                // sort order wins.
                if (r != null && r.getRecipientId() != null) {
                    recipientsMap.put(r.getRecipientId(), r);
                }
            }
        }
        
        return recipientsMap;
    }
    
    /**
     * Get a map of all fill count sizes keyed by group recipientId.
     * @return HashMap
     */
    public Map<Long, Integer> getGroupFillCountsMap() {
        
        Map<Long, Integer> countsMap = new HashMap<Long, Integer>();
        
        if (groupFillCountRecipients != null) {
            for (FillCountRecipient r : groupFillCountRecipients) {
                // Also skips recipients without a fill count, so this map can hold fewer keys than
                // getGroupFillCountRecipientsMap.
                if (r != null && r.getRecipientId() != null && r.getFillCount() != null) {
                    countsMap.put(r.getRecipientId(), r.getFillCount());
                }
            }
        }
        
        return countsMap;
    }
    
    public String toString() {
        
        StringBuilder result = new StringBuilder();
    
        result.append("\n").append(this.getClass().getName()).append("\n");
        
        result.append("enableFillCount: ").append(this.enableFillCount).append("\n");
        result.append("generalFillCount: ").append(this.generalFillCount).append("\n");
        result.append("enableFillCountReport: ").append(this.enableFillCountReport).append("\n");
        result.append("totalGeneralRecipientCount: ").append(this.totalGeneralRecipientCount).append("\n");

        // A null set is left out of the output; each recipient's toString is appended with no
        // separator added.
        if (groupFillCountRecipients != null) {
            result.append("groupFillCountRecipients:\n");
            
            for (FillCountRecipient g : groupFillCountRecipients) {
                result.append(g.toString());
            }
        }
        
        if (generalFillCountRecipients != null) {
            result.append("generalFillCountRecipients:\n");
            
            for (FillCountRecipient g : generalFillCountRecipients) {
                result.append(g.toString());
            }
        }
        
        return result.toString();
    }

    public boolean isEnableFillCount() {
        return enableFillCount;
    }
    
    public void setEnableFillCount(boolean enableFillCount) {
        this.enableFillCount = enableFillCount;
    }
    
    public Integer getGeneralFillCount() {
        return generalFillCount;
    }
    
    public void setGeneralFillCount(Integer generalFillCount) {
        this.generalFillCount = generalFillCount;
    }
    
    /**
     * Returns the live set, so changes made by callers affect this object.
     */
    public Set<FillCountRecipient> getGroupFillCountRecipients() {
        return groupFillCountRecipients;
    }
    
    public void setGroupFillCountRecipients(Set<FillCountRecipient> groupFillCountRecipients) {
        this.groupFillCountRecipients = groupFillCountRecipients;
    }
    
    public Set<FillCountRecipient> getGeneralFillCountRecipients() {
        return generalFillCountRecipients;
    }
    
    public void setGeneralFillCountRecipients(Set<FillCountRecipient> generalFillCountRecipients) {
        this.generalFillCountRecipients = generalFillCountRecipients;
    }
    
    public boolean isEnableFillCountReport() {
        return enableFillCountReport;
    }
    
    public void setEnableFillCountReport(boolean enableFillCountReport) {
        this.enableFillCountReport = enableFillCountReport;
    }
    
    public Integer getTotalGeneralRecipientCount() {
        return totalGeneralRecipientCount;
    }
    
    /**
     * Overrides the running total kept by addGeneralFillCountRecipient.
     */
    public void setTotalGeneralRecipientCount(Integer totalGeneralRecipientCount) {
        this.totalGeneralRecipientCount = totalGeneralRecipientCount;
    }
}
