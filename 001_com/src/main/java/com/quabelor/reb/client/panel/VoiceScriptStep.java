/*
 * Abstract base for one step of a voice script. It holds how the step is played, which defaults to
 * PHRASE, and which kind of step it is. The step kind is stored as a VoiceScriptStepType but can
 * also be read and written as its integer db value through two private accessors.
 */
package com.quabelor.reb.client.panel;

import com.mitebex.apex.component.device.engine.phone.PlayType;
import com.quabelor.reb.helper.AbstractModelWithUuid;

public abstract class VoiceScriptStep extends AbstractModelWithUuid {

    private static final long serialVersionUID = -7291088876294657383L;

    private PlayType playType = PlayType.PHRASE;

    private VoiceScriptStepType voiceScriptStepType;

    public VoiceScriptStep() {
    }

    public void setVoiceScriptStepType(VoiceScriptStepType voiceScriptStepType) {
        this.voiceScriptStepType = voiceScriptStepType;
    }

    protected VoiceScriptStep(VoiceScriptStepType voiceScriptStepType) {
        this.voiceScriptStepType = voiceScriptStepType;
    }

    public PlayType getPlayType() {
        return playType;
    }

    public void setPlayType(PlayType PlayType) {
        this.playType = PlayType;
    }

    public VoiceScriptStepType getVoiceScriptStepType() {
        return voiceScriptStepType;
    }

    /**
     * Needs the step type to be set, since the no-argument constructor leaves it null.
     * PROMPT_INPUT yields 5.
     */
    private int getVoiceScriptStepTypeDbValue() {
        return this.voiceScriptStepType.getDbValue();
    }

    private void setVoiceScriptStepTypeDbValue(int dbValue) {
        // Maps the integer back through createFromDbValue, which throws a RuntimeException for any
        // number with no matching constant.
        this.voiceScriptStepType = VoiceScriptStepType.createFromDbValue(dbValue);
    }
}
