/*
 * Places one property in a panel section, with flags for multi-line entry, required input,
 * visibility and inclusion in callbacks. PanelSection.addItem sets the owning section.
 * PanelSection reads and writes the visible flag when it derives or pushes its own visibility.
 * Every flag starts false and order starts at 0, and order has only a getter here.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.client.SectionItem;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.helper.UuidGeneratorHelper;

public class PanelSectionItem extends AbstractModelWithUuid implements SectionItem {
    private static final long serialVersionUID = -7964337046344112149L;
    
    private Property property;
	private PanelSection panelSection;
	private boolean multiLine = false;
	private boolean required = false;

    private boolean visible;
    
    private boolean includeInCallbacks = false;

	private short order;

	private String panelSectionItemUuid;

	private PanelSectionItem() {
	}
	
	/**
	 * Checks the property with NullUtil.assertNotNull before storing it and gives the item its own
	 * lowercase uuid.
	 */
	public PanelSectionItem(Property property) {
        NullUtil.assertNotNull(property, "property");
        this.panelSectionItemUuid = UuidGeneratorHelper.uuid().toLowerCase();
		this.property = property;
	}

    @Override
    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public PanelSection getPanelSection() {
        return panelSection;
    }

    /**
     * PanelSection.addItem calls this, and PanelSection.removeItem does not clear it.
     */
    public void setPanelSection(PanelSection panelSection) {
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

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

	public short getOrder() {
		return order;
	}

	/**
	 * Prints the uuid rather than the numeric id, reads the property's name, and writes null for
	 * the section when none is set yet.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("PanelSectionItem");
		sb.append("{id=").append(getUuid());
		sb.append(",order=").append(order);
		sb.append(", property.name=").append(property.getName());
		sb.append(", panelSection.id=").append(panelSection == null ? "null" : panelSection.getId());
		sb.append(", required=").append(required);
		sb.append(", multiLine=").append(multiLine);
        sb.append(", visible=").append(visible);
		sb.append('}');
		return sb.toString();
	}

    public boolean isIncludeInCallbacks() {
        return includeInCallbacks;
    }

    public void setIncludeInCallbacks(boolean includeInCallbacks) {
        this.includeInCallbacks = includeInCallbacks;
    }

    public String getPanelSectionItemUuid() {
        return panelSectionItemUuid;
    }

    public void setPanelSectionItemUuid(String panelSectionItemUuid) {
        this.panelSectionItemUuid = panelSectionItemUuid;
    }
}
