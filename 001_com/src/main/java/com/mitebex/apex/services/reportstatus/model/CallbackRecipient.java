/*
 * Holds one callback recipient as plain strings. The UUID id is kept as text and parsed back on
 * read, and the recipient category is kept as its formatted name in upper case. A full recipient
 * comes from the three-argument constructor, while the name-only constructor builds a recipient
 * marked INVALID with no id or type.
 */
package com.mitebex.apex.services.reportstatus.model;

import com.mitebex.apex.model.RecipientCategory;

import java.util.UUID;

import lombok.NonNull;

public class CallbackRecipient {
    /**
     * These keys match the field names, so code that reads or writes fields by name can refer to
     * them.
     */
    public static final String ID = "id";
    public static final String TARGET_NAME = "targetName";
    public static final String RECIPIENT_TYPE = "recipientType";
    public static final String STATUS_INVALID = "INVALID";
    
    private String id;
    private String targetName;
    private String recipientType;
    private String status;
    
    public CallbackRecipient() {
        
    }

    public CallbackRecipient(@NonNull UUID id, @NonNull String targetName, @NonNull RecipientCategory recipientType) {
        this.id = id == null ? null : id.toString();
        this.targetName = targetName;
        this.recipientType = recipientType.getFormattedName().toUpperCase();
    }

    public CallbackRecipient(@NonNull String targetName) {
        this.targetName = targetName;
        this.status = STATUS_INVALID;
    }

    public UUID getId() {
        return id == null ? null : UUID.fromString(id);
    }

    public String getTargetName() {
        return targetName;
    }

    public String getRecipientType() {
        return recipientType;
    }
    
    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Id: " + id + " TargetName: " + targetName + " RecipientType: " + recipientType + " Status: " + status;
    }
}
