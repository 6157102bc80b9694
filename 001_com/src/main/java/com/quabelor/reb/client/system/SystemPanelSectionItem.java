package com.quabelor.reb.client.system;

import com.quabelor.reb.client.SectionItem;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.NullUtil;

/**
 * One property placed on a SystemPanelSection, together with its display flags and its order.
 */
public class SystemPanelSectionItem extends AbstractModelWithUuid implements SectionItem {
    /** Default serialization id. */
    private static final long serialVersionUID = -2505343645827512571L;
    private Property property;
    private SystemPanelSection panelSection;
    private boolean multiLine = false;
    private boolean required = false;
    private boolean visible;
    private boolean includeInCallbacks = false;
    /**
     * No setter exists in this class, so the value is only set by whatever fills fields directly.
     */
    private short order;

    /**
     * No-argument constructor for frameworks; it leaves property null, which would make toString
     * throw.
     */
    private SystemPanelSectionItem() { }

    public SystemPanelSectionItem(Property property) {
        // The property is required at construction; setProperty does not repeat this check.
        NullUtil.assertNotNull(property, "property");
        this.property = property;
    }

    @Override
    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public SystemPanelSection getPanelSection() {
        return panelSection;
    }

    public void setPanelSection(SystemPanelSection panelSection) {
        this.panelSection = panelSection;
    }

    @Override
    public boolean isMultiLine() {
        return multiLine;
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * @return true if the user should see this item, false otherwise.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Set if the user should see this panel section item.
     * @param visible true if the user should see this item, false otherwise.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Gets the order for this {@link SystemPanelSectionItem}.
     *
     * @return the order of this SystemPanelSectionItem
     */
    public short getOrder() {
        return order;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SystemPanelSectionItem");
        sb.append("{id=").append(this.getUuid());
        sb.append(",order=").append(order);
        // Throws NullPointerException if property was set to null through setProperty.
        sb.append(", property.name=").append(property.getName());
        // The section may not be attached yet, so a null section is printed as "null".
        sb.append(", panelSection.id=").append((panelSection == null ? "null" : panelSection.getId()));
        sb.append(", required=").append(required);
        sb.append(", multiLine=").append(multiLine);
        sb.append(", visible=").append(visible);
        sb.append('}');
        return sb.toString();
    }

    /**
     * @return true if this item should be included in callbacks
     */
    public boolean isIncludeInCallbacks() {
        return includeInCallbacks;
    }

    /**
     * Set this flag to true if this item should be included in callbacks.
     * @param includeInCallbacks flag to indicate if the item should be included
     * in callbacks
     */
    public void setIncludeInCallbacks(boolean includeInCallbacks) {
        this.includeInCallbacks = includeInCallbacks;
    }
}
