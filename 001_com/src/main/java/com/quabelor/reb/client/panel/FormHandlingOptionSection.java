/*
 * Pairs a panel section with the message handling option that applies to it. Both values are set
 * once by the constructor and exposed only through getters, with no setters.
 */
package com.quabelor.reb.client.panel;

public class FormHandlingOptionSection {

    private PanelSection panelSection;
    private MessagePanelHandlingOption messagePanelHandlingOption;

    public FormHandlingOptionSection(PanelSection panelSection, MessagePanelHandlingOption messagePanelHandlingOption) {
        this.panelSection = panelSection;
        this.messagePanelHandlingOption = messagePanelHandlingOption;
    }

    public PanelSection getPanelSection() {
        return panelSection;
    }

    public MessagePanelHandlingOption getMessagePanelHandlingOption() {
        return messagePanelHandlingOption;
    }
}
