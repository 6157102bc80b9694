package com.quabelor.reb.helper.xstream.voice;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu element of a VoiceXML document: a prompt and the choices a caller can key in.
 */
public class VoiceMenu extends AbstractVoiceBase {
    private static final long serialVersionUID = 1L;

    private VoicePrompt prompt;

    private List<MenuChoice> choices = new ArrayList<MenuChoice>();

    public VoiceMenu() {
    }

    public VoicePrompt getPrompt() {
        return prompt;
    }

    public void setPrompt(VoicePrompt prompt) {
        this.prompt = prompt;
    }

    public void addMenuChoice(MenuChoice choice) {
        if (this.choices == null) {
            this.choices = new ArrayList<MenuChoice>();
        }

        this.choices.add(choice);
    }

    public List<MenuChoice> getChoices() {
        return choices;
    }
}
