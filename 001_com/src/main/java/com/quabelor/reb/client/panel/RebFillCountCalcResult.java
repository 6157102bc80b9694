/*
 * Result of a fill count calculation: recipients to delink, the recipient a response came from,
 * and whether that response counts. Fields are package-private, so same-package code can set them
 * without the setters.
 */
package com.quabelor.reb.client.panel;

import java.io.Serializable;
import java.util.List;

public class RebFillCountCalcResult implements Serializable {
    
    private static final long serialVersionUID = 6888264181671075651L;
    
    /**
     * Starts null; toString prints it only when non-null, one recipient per line.
     */
    List<FillCountRecipient> recipientsForDelink;    // recipients that should be delinked
    FillCountRecipient targetRecipient;        // recipient that response was from
    /**
     * Defaults to false, so a result left unset means the response is ignored.
     */
    boolean countResponse;        // true: response should be counted; false: response should be ignored
    
    public String toString() {
        
        StringBuilder result = new StringBuilder();
    
        result.append("\n").append(this.getClass().getName()).append("\n");

        if (recipientsForDelink != null) {
            result.append("recipientsForDelink\n");
            
            for (FillCountRecipient r : recipientsForDelink) {
                result.append(r.toString()).append("\n");
            }
        }
        
        // A null target is omitted entirely rather than printed as null.
        if (targetRecipient != null) {
            result.append("targetRecipient: ").append(targetRecipient.toString()).append("\n");
        }
        
        result.append("countResponse: ").append(countResponse).append("\n");
        
        return result.toString();
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<FillCountRecipient> getRecipientsForDelink() {
        return recipientsForDelink;
    }
    
    public void setRecipientsForDelink(List<FillCountRecipient> recipientsForDelink) {
        this.recipientsForDelink = recipientsForDelink;
    }
    
    public FillCountRecipient getTargetRecipient() {
        return targetRecipient;
    }
    
    public void setTargetRecipient(FillCountRecipient targetRecipient) {
        this.targetRecipient = targetRecipient;
    }
    
    public boolean isCountResponse() {
        return countResponse;
    }
    
    public void setCountResponse(boolean countResponse) {
        this.countResponse = countResponse;
    }
}
