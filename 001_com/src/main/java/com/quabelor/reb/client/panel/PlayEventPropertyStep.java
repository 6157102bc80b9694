/*
 * A voice script step of type PLAY_EVENT_PROPERTY that names the event property to play. The
 * getter returns the stored name passed through NullUtil.nullCleanString, not the raw field.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.NullUtil;

public class PlayEventPropertyStep extends VoiceScriptStep {
    private static final long serialVersionUID = -4906267152498412401L;

    private String propertyName;

    public PlayEventPropertyStep() {
        super(VoiceScriptStepType.PLAY_EVENT_PROPERTY);
    }

    public PlayEventPropertyStep(String propertyName) {
        this();
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return NullUtil.nullCleanString(propertyName);
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
}
