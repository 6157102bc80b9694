/*
 * Holds an ordered list of VoicePrompt objects. Prompts are appended in the order they are added,
 * and the list is handed out directly, so callers share it and can change it.
 */
package com.quabelor.reb.helper.xstream.voice;

import java.util.ArrayList;
import java.util.List;

public class FormBlock extends AbstractVoiceBase {
    private static final long serialVersionUID = 1L;

    private List<VoicePrompt> prompts = new ArrayList<VoicePrompt>();
    public FormBlock() {
    }

    /**
     * Recreates the list if setPrompts left it null, so adding works after setPrompts(null).
     */
    public void addVoicePrompt(VoicePrompt setting) {
        if (this.prompts == null) {
            this.prompts = new ArrayList<VoicePrompt>();
        }

        this.prompts.add(setting);
    }

    public List<VoicePrompt> getPrompts() {
        return prompts;
    }

    public void setPrompts(List<VoicePrompt> prompts) {
        this.prompts = prompts;
    }
}
