package com.quabelor.reb.client.panel;

import com.quabelor.reb.client.validation.ValidationHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Models the current remaining counts for general fill count and group fill counts.
 */
public class RebFillCountTracking implements Serializable {

    /**
     * Remaining counts as the response is tracked; a null general count means no general limit is
     * tracked.
     */
    private static final long serialVersionUID = -5642625264507790152L;
    
    private Integer remainingGeneralFillCount;
    private Map<Long, Integer> remainingGroupFillCounts = new HashMap<Long, Integer>();
    private Map<Long, Integer> potentialResponderCounts = new HashMap<Long, Integer>();
    private Set<String> responseCountedResponders = new HashSet<String>();
    private Set<Long> delinkedGroupIds = new HashSet<Long>();
    
    public String toString() {
        
        StringBuilder result = new StringBuilder();
    
        result.append("\n").append(this.getClass().getName()).append("\n");
        
        result.append("remainingGeneralFillCount: ").append(this.remainingGeneralFillCount).append("\n");

        if (remainingGroupFillCounts != null) {
            result.append("remainingGroupFillCounts:\n");
            
            for (Map.Entry<Long, Integer> g : remainingGroupFillCounts.entrySet()) {
                result.append("recipientId: ").append(g.getKey()).append("\n");
                result.append("fillCount: ").append(g.getValue()).append("\n");
            }
        }
        
        if (potentialResponderCounts != null) {
            result.append("potentialResponderCounts:\n");
            
            for (Map.Entry<Long, Integer> g : potentialResponderCounts.entrySet()) {
                result.append("recipientId: ").append(g.getKey()).append("\n");
                result.append("potentialResponderCounts: ").append(g.getValue()).append("\n");
            }
        }
        
        if (responseCountedResponders  != null) {
            result.append("responseCountedResponders:\n");
            
            for (String r : responseCountedResponders) {
                result.append("responder: ").append(r).append("\n");
            }
        }
        
        return result.toString();
    }
    
    /**
     * Is the general fill count met?
     * @return if yes return true; otherwise false.
     */
    public boolean isGeneralFillCountMet() {
        // Null is never met, so isFillCountMet stays false with no general count.
        return remainingGeneralFillCount != null && remainingGeneralFillCount <= 0;
    }
    
    /**
     * Is the fill count met for all fill count groups?
     * @return if yes return true; otherwise false.
     */
    public boolean isAllGroupFillCountMet() {
        boolean result = true;
        
        // Null values count as met; an empty map is met.
        for (Map.Entry<Long, Integer> g : remainingGroupFillCounts.entrySet()) {
            
            if (g.getValue() != null && g.getValue() > 0) {
                result = false;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Is the fill count met for a specific fill count group?
     * @param recipientId - The group recipientId to evaluate
     * @return if yes return true; otherwise false.
     */
    public boolean isGroupFillCountMet(Long recipientId) {
        boolean result = true;
        
        // Unknown or null ids count as met.
        if (recipientId == null || 
                remainingGroupFillCounts == null ||
                !remainingGroupFillCounts.containsKey(recipientId)) {
            // nothing to do
        } else {
            Integer count = remainingGroupFillCounts.get(recipientId);
            
            if (count != null && count > 0) {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * Is the fill count met for all expressions of fill count?
     * @return if yes return true; otherwise false.
     */
    public boolean isFillCountMet() {
        return isAllGroupFillCountMet() && isGeneralFillCountMet ();
    }
    
    /**
     * Decrease the current general fill count
     */
    public void decreaseGeneralFillCount() {
        
        // Stops at zero; a value set negative is left as is.
        if (this.remainingGeneralFillCount != null && !isGeneralFillCountMet()) {
            remainingGeneralFillCount--;
        }
    }
    
    /**
     * Decrease the current group fill count
     * @param recipientId - The group recipientId to decrease
     */
    public void decreaseGroupFillCount(Long recipientId) {
        
        // Met groups are left alone, so counts never drop below zero here.
        if (recipientId == null || 
                remainingGroupFillCounts == null ||
                !remainingGroupFillCounts.containsKey(recipientId)) {
            // nothing to do
        } else if (isGroupFillCountMet(recipientId)) {
            // already met
        } else {
            Integer count = remainingGroupFillCounts.get(recipientId);
            remainingGroupFillCounts.remove(recipientId);
            // Example: 2 becomes 1.
            remainingGroupFillCounts.put(recipientId, count - 1);
        }
    }
    
    /**
     * Decrease potential responder count
     * @param recipientId - The group recipientId to decrease
     */
    public void decreasePotentialResponderCount(Long recipientId) {
        
        if (recipientId == null || 
                potentialResponderCounts == null ||
                !potentialResponderCounts.containsKey(recipientId)) {
            // nothing to do
        } else {
            Integer count = potentialResponderCounts.get(recipientId);
            
            // Null or non-positive counts are left unchanged, so this never goes negative.
            if (count == null || count <= 0) {
                // nothing to do
            } else {
                potentialResponderCounts.remove(recipientId);
                potentialResponderCounts.put(recipientId, count - 1);
            }
        }
    }
    
    /**
     * Add a response counted responder
     * @param responder the responder whose response was counted
     */
    public void addResponseCountedResponder(String responder) {
        
        // Empty or null responders are ignored.
        if (!ValidationHelper.isEmpty(responder)) {
            
            if (responseCountedResponders == null) {
                responseCountedResponders = new HashSet<String>();
            } 
            
            responseCountedResponders.add(responder);
        }
    }
    
    /**
     * Add delinked groups to the tracking object
     * @param groupIds the ids of the delinked groups
     */
    public void addDelinkedGroupIds(Set<Long> groupIds) {
        
        if (groupIds == null || groupIds.isEmpty()) {
            // nothing to do
        } else {
            // The setter may have stored null, so the set is rebuilt on demand.
            if (delinkedGroupIds == null) {
                delinkedGroupIds = new HashSet<Long>();
            } 
            
            delinkedGroupIds.addAll(groupIds);
        }
    }
    
    /**
     * Determine if a response was counted for the responder
     * @param responder the responder to check
     * @return true if a response was counted; otherwise false.
     */
    public boolean isResponseCounted(String responder) {
        
        boolean result = false;
        
        if (!ValidationHelper.isEmpty(responder)) {
            // Throws if setting left the set null; no lazy creation here, unlike
            // addResponseCountedResponder.
            result = responseCountedResponders.contains(responder);
        }
        
        return result;
    }
    
    /**
     * Get the remaining general fill count
     * @return the remainingGeneralFillCount
     */
    public Integer getRemainingGeneralFillCount() {
        return remainingGeneralFillCount;
    }

    /**
     * Set the remaining general fill count
     * @param remainingGeneralFillCount the remainingGeneralFillCount to set
     */
    public void setRemainingGeneralFillCount(Integer remainingGeneralFillCount) {
        this.remainingGeneralFillCount = remainingGeneralFillCount;
    }
    
    /**
     * Get the remaining fill counts for all groups
     * @return the remainingGroupFillCounts
     */
    public Map<Long, Integer> getRemainingGroupFillCounts() {
        return remainingGroupFillCounts;
    }

    /**
     * Set the remaining fill counts for all groups
     * @param remainingGroupFillCounts the remainingGroupFillCounts to set
     */
    public void setRemainingGroupFillCounts(Map<Long, Integer> remainingGroupFillCounts) {
        this.remainingGroupFillCounts = remainingGroupFillCounts;
    }

    /**
     * Get the remaining potential responder counts for all groups
     * @return the potentialResponderCounts
     */
    public Map<Long, Integer> getPotentialResponderCounts() {
        return potentialResponderCounts;
    }

    /**
     * Set the potential responder counts for all groups
     * @param potentialResponderCounts the potentialResponderCounts to set
     */
    public void setPotentialResponderCounts(Map<Long, Integer> potentialResponderCounts) {
        this.potentialResponderCounts = potentialResponderCounts;
    }

    /**
     * Get the group ids delinked
     * @return the delinkedGroupIds
     */
    public Set<Long> getDelinkedGroupIds() {
        return delinkedGroupIds;
    }

    /**
     * Set the group ids delinked
     * @param delinkedGroupIds the delinkedGroupIds to set
     */
    public void setDelinkedGroupIds(Set<Long> delinkedGroupIds) {
        this.delinkedGroupIds = delinkedGroupIds;
    }
}
