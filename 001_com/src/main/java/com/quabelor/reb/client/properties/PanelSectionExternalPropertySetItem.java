/*
 * Pairs one panel section with one external property set through two mutable references, on top of
 * what AbstractModelWithId provides.
 */
package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.helper.AbstractModelWithId;

/**
 * Links a panel section to the external property set that it shows.
 */
public class PanelSectionExternalPropertySetItem extends AbstractModelWithId {

	private static final long serialVersionUID = 1L;

	/**
	 * Both references start null and are set independently, so a link can be half filled until
	 * both setters have run.
	 */
	private PanelSection panelSection;

	private ExternalPropertySet externalPropertySet;

	public PanelSection getPanelSection() {
		return panelSection;
	}

	public void setPanelSection(PanelSection panelSection) {
		this.panelSection = panelSection;
	}

	public ExternalPropertySet getExternalPropertySet() {
		return externalPropertySet;
	}

	public void setExternalPropertySet(ExternalPropertySet externalPropertySet) {
		this.externalPropertySet = externalPropertySet;
	}
}
