/*
 * Prompt with a text value and an ordered list of SayAs phrases. VoicePromptConverter writes the
 * value as element text followed by the phrases, and reads them back the same way.
 */
package com.quabelor.reb.helper.xstream.voice;

import java.util.ArrayList;
import java.util.List;

public class VoicePrompt extends AbstractVoiceBase {
    private static final long serialVersionUID = 1L;

    private String value;
    private List<SayAs> phrases = new ArrayList<SayAs>();

    public VoicePrompt() {
    }

    /**
     * Recreates the list after setPhrases(null) so the add still succeeds.
     */
    public void addPhrase(SayAs phrase) {
        if (this.phrases == null) {
            this.phrases = new ArrayList<SayAs>();
        }

        this.phrases.add(phrase);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<SayAs> getPhrases() {
        return phrases;
    }

    public void setPhrases(List<SayAs> phrases) {
        this.phrases = phrases;
    }

}
