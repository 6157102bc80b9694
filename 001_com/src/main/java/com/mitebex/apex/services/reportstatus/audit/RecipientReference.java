package com.mitebex.apex.services.reportstatus.audit;

import java.util.UUID;

/**
 * A recipient reference records type, id, name and status; the type is given at construction and
 * can be changed later.
 */
public class RecipientReference {

    private String targetName;
    private String status;
    private RecipientType recipientType;
    private UUID id;

    /**
     * No null check, so a reference may have no type.
     */
    public RecipientReference(RecipientType recipientType) {
        this.recipientType = recipientType;
    }

    /**
     * @param id the id to set
     */
    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * @param recipientType the recipientType to set
     */
    public void setRecipientType(RecipientType recipientType) {
        this.recipientType = recipientType;
    }

    /**
     * @param targetName the targetName to set
     */
    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the id
     */
    public UUID getId() {
        return id;
    }

    /**
     * @return the recipientType
     */
    public RecipientType getRecipientType() {
        return recipientType;
    }

    /**
     * @return the targetName
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

}
