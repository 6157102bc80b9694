/*
 * Holds the blocks of a VoiceXML form in the order they are added.
 */
package com.quabelor.reb.helper.xstream.voice;

import java.util.ArrayList;
import java.util.List;

/**
 * The form element of a VoiceXML document: a list of blocks.
 */
public class VoiceForm extends AbstractVoiceBase {
    private static final long serialVersionUID = 1L;

    private List<FormBlock> blocks = new ArrayList<FormBlock>();

    public VoiceForm() {
    }

    public void addFormBlock(FormBlock block) {
        // Recreates the list if it has become null, so adding a block never hits a null list.
        if (this.blocks == null) {
            this.blocks = new ArrayList<FormBlock>();
        }

        this.blocks.add(block);
    }

    /**
     * Returns the live list, so changes the caller makes to it change the form.
     */
    public List<FormBlock> getBlocks() {
        return blocks;
    }
}
