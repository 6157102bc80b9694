/*
 * Holds one voice mail option together with a selected flag, on top of the base model whose id it
 * reads through getId(). The default constructor leaves the option null and the flag false until
 * the setters fill them, while the two-argument constructor sets both at once.
 */
package com.quabelor.reb.client.scenario;

import com.mitebex.apex.services.node.VoiceMailOptions;
import com.quabelor.reb.helper.AbstractModelWithUuid;

public class RebScenarioVoiceMailOption extends AbstractModelWithUuid{

    private static final long serialVersionUID = -1L;
    private VoiceMailOptions voiceMailOption;
    private boolean selected;

    /**
	 * [ Contructor ]
	 * @param VoiceMailOptions voiceMailOption
	 * @param boolean selected
	 */
    public RebScenarioVoiceMailOption(VoiceMailOptions voiceMailOption, boolean selected){
        super();
    this.voiceMailOption=voiceMailOption;
    this.selected=selected;

    }

    /**
     * [ Default Constructor ]
     */
    public RebScenarioVoiceMailOption() {
        super();
    }
    @Override
    public String toString() {
        // Builds a multi-line dump that starts with a newline and has one "label: value" line per
        // field; a null option prints as "null".
        StringBuilder result = new StringBuilder("\nRebScenarioVoiceMailOption: \n");
        result.append("id: ").append( getId() ).append("\n");
        result.append("voiceMailOption: ").append( voiceMailOption ).append("\n");
        result.append("selected: ").append( selected ).append("\n");

        return result.toString();
    }

    public VoiceMailOptions getVoiceMailOption() {
        return voiceMailOption;
    }

    public void setVoiceMailOption(VoiceMailOptions voiceMailOption) {
        this.voiceMailOption = voiceMailOption;
    }

    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
