/*
 * Holds SendGrid email-engine settings: notification and response keys, default, response and
 * choice message texts, and flags for handling email responses and skipping subject parsing.
 * Unlike the email and GCM setting classes, it has no server or credential fields. Its checkData
 * accepts every state.
 */
package com.mitebex.apex.model.engines.settings;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;

import java.io.Serializable;

public class SendGridEngineSettingElement extends AlarmPointObject implements Serializable {

    private static final long serialVersionUID = 128959047612926959L;
    private String notificationKey;
    private String responseKey;
    private String defaultMessage;
    private String responseMessage;
    private String choiceMessage;
    /**
     * Both flags start false because they have no initializer.
     */
    private boolean handleEmailResponses;
    private boolean skipSubjectParsing;

    public String getNotificationKey() {
        return notificationKey;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public String getResponseKey() {
        return responseKey;
    }

    public void setResponseKey(String responseKey) {
        this.responseKey = responseKey;
    }

    public String getChoiceMessage() {
        return choiceMessage;
    }

    public void setChoiceMessage(String choiceMessage) {
        this.choiceMessage = choiceMessage;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * The body is empty, so this never throws and any mix of null keys and messages passes.
     */
    public void checkData() throws AlarmPointInvalidDataException {
    }

    public boolean isSkipSubjectParsing() {
        return skipSubjectParsing;
    }

    public void setSkipSubjectParsing(boolean skipSubjectParsing) {
        this.skipSubjectParsing = skipSubjectParsing;
    }

    public boolean isHandleEmailResponses() {
        return handleEmailResponses;
    }

    public void setHandleEmailResponses(boolean handleEmailResponses) {
        this.handleEmailResponses = handleEmailResponses;
    }

}
