/*
 * Base model for a device shown on a form: the org device id plus selected and visible flags, on
 * top of the id inherited from AbstractModelWithUuid. FormDeviceFilter hands out sets of its
 * subclasses, and toString dumps every field on its own line.
 */
package com.quabelor.reb.client.common;

import com.quabelor.reb.helper.AbstractModelWithUuid;

public abstract class AbstractFormDevice extends AbstractModelWithUuid {

    private static final long serialVersionUID = -3900767696057967882L;

    protected long orgDeviceId;

    protected boolean selected;

    protected boolean visible;

    /**
     * Leaves orgDeviceId at 0 and both flags false, the Java defaults, until the setters are
     * called.
     */
    public AbstractFormDevice() {
    }

    public AbstractFormDevice(final long orgDeviceId, final boolean selected, final boolean visible) {
        this.orgDeviceId = orgDeviceId;
        this.selected = selected;
        this.visible = visible;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so each subclass prints under its own name without
        // overriding toString.
        final StringBuilder result = new StringBuilder("\n").append(getClass().getName()).append("\n");
        result.append("id: ").append(getId()).append("\n");
        result.append("orgDeviceId: ").append(this.orgDeviceId).append("\n");
        result.append("selected: ").append(this.selected).append("\n");
        result.append("visible: ").append(this.visible).append("\n");
        return result.toString();
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public long getOrgDeviceId() {
        return this.orgDeviceId;
    }

    public void setOrgDeviceId(final long orgDeviceId) {
        this.orgDeviceId = orgDeviceId;
    }
}
