/*
 * Carries one alert as a mutable, serializable bean. Each getter and setter pair stores and
 * returns its field as given, with no validation, so checks such as activation coming before
 * expiration rest with the callers.
 */
package com.mitebex.apex.model.alert;

import java.io.Serializable;
import java.util.Date;

/**
 * An alert shown to one user between its activation and expiration dates, made by the generator bean it names; deleted alerts stay stored.
 */
public class Alert implements Serializable {

    /**
     * Fixed serialization id; changing it makes alerts serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 258100206345044332L;

    /**
     * Wrapper types let id and userId stay null, unlike the primitive deleted flag below, which
     * starts as false.
     */
    private Long id;
    private Long userId;
    private String content;
    private String actions;
    /**
     * The dates are stored by reference, so changing a Date object after setting it also changes
     * this alert.
     */
    private Date activationDate;
    private Date expirationDate;
    private String generatorBeanName;
    private String instanceKey;
    private boolean deleted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getGeneratorBeanName() {
        return generatorBeanName;
    }

    public void setGeneratorBeanName(String generatorBeanName) {
        this.generatorBeanName = generatorBeanName;
    }

    public String getInstanceKey() {
        return instanceKey;
    }

    public void setInstanceKey(String instanceKey) {
        this.instanceKey = instanceKey;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
