/*
 * Describes a person on an event annotation, storing the id as text and parsing it back into a
 * UUID on read. The recipient type is not passed in: the constructor always sets it to the PERSON
 * category's formatted name, without the upper-casing that CallbackRecipient applies.
 */
package com.mitebex.apex.services.reportstatus.model.eventannotation;

import com.mitebex.apex.model.RecipientCategory;

import java.util.UUID;

public class EventAnnotationPerson {
    /**
     * Each key equals the name of the field it refers to.
     */
    public static final String ID = "id";
    public static final String TARGET_NAME = "targetName";
    public static final String RECIPIENT_TYPE = "recipientType";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    
    private String id;
    private String targetName;
    private String recipientType;
    private String firstName;
    private String lastName;
    
    public EventAnnotationPerson(UUID id, String targetName, String firstName, String lastName) {
        this.id = id == null ? null : id.toString();
        this.targetName = targetName;
        this.recipientType = RecipientCategory.PERSON.getFormattedName();
        this.firstName = firstName;
        this.lastName = lastName;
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

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
