/*
 * Plain serializable record of one menu option: a dtmf string, a next-action string and a prompt
 * text, with no behaviour beyond an emptiness check.
 */
package com.quabelor.reb.helper.xstream.voice;

public class MenuChoice extends AbstractVoiceBase {
    private static final long serialVersionUID = 1L;

    private String dtmf;
    private String nextAction;
    private String promptText;

    public MenuChoice() {
    }

    public String getDtmf() {
        return dtmf;
    }

    public void setDtmf(String dtmf) {
        this.dtmf = dtmf;
    }

    public String getNextAction() {
        return nextAction;
    }

    public void setNextAction(String nextAction) {
        this.nextAction = nextAction;
    }

    /**
     * Only dtmf decides emptiness: null or whitespace-only counts as empty even when nextAction or
     * promptText are set, so a dtmf of " " gives true.
     */
    public boolean isEmpty() {
        return this.dtmf == null || this.dtmf.trim().isEmpty();
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    public String getPromptText() {
        return promptText;
    }
}
