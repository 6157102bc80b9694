package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithId;

/**
 * One sender override of a panel (caller id or email display name): its default value, whether it
 * is shown and its position.
 */
public class MessagePanelSenderOverridesDetails extends AbstractModelWithId {
    private static final long serialVersionUID = 1L;

    private SenderOverridesType type;
    private String defaultValue;
    private boolean visible;
    private int order;

    public SenderOverridesType getType() {
        return type;
    }

    public void setType(SenderOverridesType type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
