/*
 * Stores the voicemail retry settings for one message panel: how many retries to make and the
 * interval between them. A new instance starts at 0 retries and an interval of 60, and
 * resetVoicemailRetryValues puts both back to those defaults without touching the panel id.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithUuid;

public class MessagePanelHandlingOption extends AbstractModelWithUuid {
    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_NUM_RETRIES = 0;
    private static final int DEFAULT_RETRY_INTERVAL = 60;
    
    private long messagePanelId;
    private int voicemailNumRetries = DEFAULT_NUM_RETRIES;
    private int voicemailRetryInterval = DEFAULT_RETRY_INTERVAL;

    public MessagePanelHandlingOption() {
    }

    @Override
    public String toString() {
        return "MessagePanelHandlingOption{" +
                "messagePanelId=" + messagePanelId +
                ", voicemailNumRetries=" + voicemailNumRetries +
                ", voicemailRetryInterval=" + voicemailRetryInterval +
                '}';
    }

    public long getMessagePanelId() {
        return messagePanelId;
    }

    public void setMessagePanelId(long messagePanelId) {
        this.messagePanelId = messagePanelId;
    }

    public int getVoicemailNumRetries() {
        return voicemailNumRetries;
    }

    public void setVoicemailNumRetries(int voicemailNumRetries) {
        this.voicemailNumRetries = voicemailNumRetries;
    }

    public int getVoicemailRetryInterval() {
        return voicemailRetryInterval;
    }

    public void setVoicemailRetryInterval(int voicemailRetryInterval) {
        this.voicemailRetryInterval = voicemailRetryInterval;
    }

    /**
     * Restores both values together. After a reset, getVoicemailNumRetries returns 0 and
     * getVoicemailRetryInterval returns 60, whatever the setters stored before.
     */
    public void resetVoicemailRetryValues() {
        voicemailNumRetries = DEFAULT_NUM_RETRIES;
        voicemailRetryInterval = DEFAULT_RETRY_INTERVAL;
    }
}
