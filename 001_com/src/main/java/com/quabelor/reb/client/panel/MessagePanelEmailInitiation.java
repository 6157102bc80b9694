/*
 * Links a message panel, also named by messagePanelCode, to the four properties that supply an
 * initiating email's from field, subject, plain text body and HTML body. isUsingProperty lets a
 * caller check whether a given property fills any of these roles. Equality combines the superclass
 * comparison with the panel, the four properties and the code. Hashing uses the same parts except
 * the code.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.AbstractModelWithUuid;

public class MessagePanelEmailInitiation extends AbstractModelWithUuid {
    private static final long serialVersionUID = 1L;
    
    private MessagePanel messagePanel;
    
    private Property fromFieldProperty;
    private Property subjectProperty;
    private Property textBodyProperty;
    private Property htmlBodyProperty;
    private String messagePanelCode;
    
    public Property getFromFieldProperty() {
        return fromFieldProperty;
    }
    
    public void setFromFieldProperty(Property property) {
        this.fromFieldProperty = property;
    }
    
    public Property getSubjectProperty() {
        return subjectProperty;
    }
    
    public void setSubjectProperty(Property subjectProperty) {
        this.subjectProperty = subjectProperty;
    }
    
    public Property getHtmlBodyProperty() {
        return htmlBodyProperty;
    }
       
    public void setHtmlBodyProperty(Property htmlBodyProperty) {
        this.htmlBodyProperty = htmlBodyProperty;
    }
    
    public Property getTextBodyProperty() {
        return textBodyProperty;
    }
    
    public void setTextBodyProperty(Property textBodyProperty) {
        this.textBodyProperty = textBodyProperty;
    }

    public MessagePanel getMessagePanel() {
        return messagePanel;
    }

    public void setMessagePanel(MessagePanel dialogInitEmailMessagePanel) {
        this.messagePanel = dialogInitEmailMessagePanel;
    }

    public String getMessagePanelCode() {
        return messagePanelCode;
    }

    public void setMessagePanelCode(String messagePanelCode) {
        this.messagePanelCode = messagePanelCode;
    }

    /**
     * Returns false for null. Otherwise it returns true when the argument equals any one of the
     * four role properties, with equals called on the argument. The panel and the code play no
     * part.
     */
    public boolean isUsingProperty(Property property) {
        if (property == null) {
            return false;
        }
        
        return property.equals(subjectProperty) || property.equals(textBodyProperty) || property.equals(htmlBodyProperty) || property.equals(fromFieldProperty);
    }

    @Override
    public String toString() {
        return "MessagePanelEmailInitiation{" +
                "messagePanel=" + messagePanel +
                ", fromFieldProperty=" + fromFieldProperty +
                ", subjectProperty=" + subjectProperty +
                ", textBodyProperty=" + textBodyProperty +
                ", htmlBodyProperty=" + htmlBodyProperty +
                ", messagePanelCode=" + messagePanelCode +
                '}';
    }

    /**
     * Accepts subclasses through instanceof and requires super.equals to agree before any field is
     * checked. messagePanel is compared with equals directly. The four properties and the code are
     * compared so that two nulls count as equal and a null on one side only does not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessagePanelEmailInitiation)) return false;
        if (!super.equals(o)) return false;

        MessagePanelEmailInitiation that = (MessagePanelEmailInitiation) o;

        if (!messagePanel.equals(that.messagePanel)) return false;
        if (fromFieldProperty != null ? !fromFieldProperty.equals(that.fromFieldProperty) : that.fromFieldProperty != null)
            return false;
        if (htmlBodyProperty != null ? !htmlBodyProperty.equals(that.htmlBodyProperty) : that.htmlBodyProperty != null)
            return false;
        if (subjectProperty != null ? !subjectProperty.equals(that.subjectProperty) : that.subjectProperty != null)
            return false;
        if (textBodyProperty != null ? !textBodyProperty.equals(that.textBodyProperty) : that.textBodyProperty != null)
            return false;
        if (messagePanelCode != null ? !messagePanelCode.equals(that.messagePanelCode) : that.messagePanelCode != null)
            return false;

        return true;
    }

    /**
     * Folds the superclass hash, the panel and the four properties with the multiply-by-31 step,
     * where a null property adds 0. The code is left out; equal objects still hash alike because
     * every field used here is also checked by equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + messagePanel.hashCode();
		result = 31 * result + (fromFieldProperty != null ? fromFieldProperty.hashCode() : 0);
        result = 31 * result + (subjectProperty != null ? subjectProperty.hashCode() : 0);
        result = 31 * result + (textBodyProperty != null ? textBodyProperty.hashCode() : 0);
        result = 31 * result + (htmlBodyProperty != null ? htmlBodyProperty.hashCode() : 0);
        return result;
    }
}
