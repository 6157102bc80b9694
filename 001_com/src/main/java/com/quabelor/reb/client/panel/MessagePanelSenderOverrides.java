/*
 * Keeps the ordered list of sender override details for one message panel, each tagged with a
 * SenderOverridesType. createDefault builds the standard pair, and the other methods find, reorder
 * or update details by type. The no-argument constructor uses -1 as the panel id.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithUuid;

import java.util.ArrayList;
import java.util.List;

public class MessagePanelSenderOverrides extends AbstractModelWithUuid {
    private static final long serialVersionUID = 1L;

    private long messagePanelId;
    private List<MessagePanelSenderOverridesDetails> overrideDetails = new ArrayList<>();

    public MessagePanelSenderOverrides(){
        this(-1l);
    }

    public MessagePanelSenderOverrides(long messagePanelId){
        this.messagePanelId = messagePanelId;
    }

    public long getMessagePanelId() {
        return messagePanelId;
    }

    public void setMessagePanelId(long messagePanelId) {
        this.messagePanelId = messagePanelId;
    }

    public List<MessagePanelSenderOverridesDetails> getOverrideDetails() {
        return overrideDetails;
    }

    public void setOverrideDetails(List<MessagePanelSenderOverridesDetails> overrideDetails) {
        this.overrideDetails = overrideDetails;
    }

    /**
     * Compares the enum type by reference and returns the first match, or null when no detail has
     * that type.
     */
    public MessagePanelSenderOverridesDetails getDetailByType(SenderOverridesType overridesType){
        for(MessagePanelSenderOverridesDetails detail : overrideDetails){
            if(detail.getType() == overridesType){
                return detail;
            }
        }
        return null;
    }

    public void cleanCollections() {
        overrideDetails = new ArrayList<MessagePanelSenderOverridesDetails>(overrideDetails);
    }

    /**
     * Builds a visible EMAIL_DISPLAY_NAME detail followed by a visible CALLER_ID detail, in that
     * list order.
     */
    public static MessagePanelSenderOverrides createDefault(long messagePanelId){
        MessagePanelSenderOverridesDetails emailDisplayName = new MessagePanelSenderOverridesDetails();
        emailDisplayName.setType(SenderOverridesType.EMAIL_DISPLAY_NAME);
        emailDisplayName.setVisible(true);

        MessagePanelSenderOverridesDetails callerId = new MessagePanelSenderOverridesDetails();
        callerId.setType(SenderOverridesType.CALLER_ID);
        callerId.setVisible(true);

        MessagePanelSenderOverrides senderOverrides = new MessagePanelSenderOverrides(messagePanelId);
        senderOverrides.getOverrideDetails().add(emailDisplayName);
        senderOverrides.getOverrideDetails().add(callerId);

        return senderOverrides;
    }

    /**
     * Removes the detail, then inserts it at the given position in the shortened list. With
     * [EMAIL_DISPLAY_NAME, CALLER_ID], moving CALLER_ID to 0 first leaves [EMAIL_DISPLAY_NAME],
     * then gives [CALLER_ID, EMAIL_DISPLAY_NAME]. The position must lie between 0 and the
     * shortened size.
     */
    public void setDetailPosition(SenderOverridesType overrideType, int position){
        MessagePanelSenderOverridesDetails detail = getDetailByType(overrideType);
        overrideDetails.remove(detail);
        overrideDetails.add(position, detail);
    }

    /**
     * Unlike getDetailByType, this updates every detail of the given type, not just the first.
     */
    public void setDetailByType(SenderOverridesType overridesType, String defaultValue) {
        for(MessagePanelSenderOverridesDetails detail : overrideDetails){
            if(detail.getType() == overridesType){
                detail.setDefaultValue(defaultValue);
            }
        }
    }
}
