/*
 * Base model for a group of devices on a form: a DeviceGroupType plus selected and visible flags,
 * on top of the id from AbstractModelWithUuid. It mirrors AbstractFormDevice but carries a group
 * type in place of an org device id, and FormDeviceFilter exposes sets of its subclasses.
 */
package com.quabelor.reb.client.common;

import com.quabelor.reb.client.panel.DeviceGroupType;
import com.quabelor.reb.helper.AbstractModelWithUuid;

public abstract class AbstractFormDeviceGroup extends AbstractModelWithUuid {

    private static final long serialVersionUID = 2515148508263545789L;

    protected DeviceGroupType groupType;

    protected boolean selected;

    protected boolean visible;

    public AbstractFormDeviceGroup(final DeviceGroupType groupType, final boolean selected, final boolean visible) {
        this.groupType = groupType;
        this.selected = selected;
        this.visible = visible;
    }

    /**
     * Leaves groupType null and both flags false until the setters are called, so code reading
     * getGroupType after this constructor must allow null.
     */
    public AbstractFormDeviceGroup() {
    }

    @Override
    public String toString() {
        // Prints the runtime class name first so subclasses show their own type, then one field
        // per line.
        final StringBuilder result = new StringBuilder("\n").append(getClass().getName()).append("\n");
        result.append("id: ").append(getId()).append("\n");
        result.append("groupType: ").append(this.groupType).append("\n");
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

    public DeviceGroupType getGroupType() {
        return this.groupType;
    }

    public void setGroupType(final DeviceGroupType groupType) {
        this.groupType = groupType;
    }
}
