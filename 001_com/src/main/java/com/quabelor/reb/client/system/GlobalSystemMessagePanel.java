package com.quabelor.reb.client.system;

import com.quabelor.reb.client.admin.GlobalSystemPanelDTO;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.helper.AbstractModelWithId;

public class GlobalSystemMessagePanel extends AbstractModelWithId {

	private static final long serialVersionUID = 658276043168386347L;

	private String description;

	private GlobalSystemMessageType globalSystemMessageType;
	
	private Presentation presentation;

	/**
	 * @return the DTO
	 */
	public GlobalSystemPanelDTO getDto() {
		// Builds a new DTO on every call, with its name taken from the message type's display
		// name.
		final GlobalSystemPanelDTO dto = new GlobalSystemPanelDTO();
		// Throws a NullPointerException if the message type has not been set.
		dto.setName(globalSystemMessageType.getDisplayName());
		dto.setDescription(description);
		dto.setGlobalSystemMessageType(globalSystemMessageType);
		// Changes the panel's own presentation before it is handed to the DTO, so calling this
		// method has a side effect on this panel, and it fails if no presentation has been set.
		presentation.cleanCollections();
		dto.setPresentation(presentation);
		// The DTO carries the same id as this panel.
		dto.setId(this.getId());
		return dto;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {

		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(final String description) {

		this.description = description;
	}

	/**
	 * @return the global system message type
	 */
	public GlobalSystemMessageType getGlobalSystemMessageType() {

		return globalSystemMessageType;
	}

	/**
	 * @param globalSystemMessageType
	 *            the global system message type
	 */
	public void setGlobalSystemMessageType(
			final GlobalSystemMessageType globalSystemMessageType) {

		this.globalSystemMessageType = globalSystemMessageType;
	}

	/**
	 * @return the presentation
	 */
	public Presentation getPresentation() {
	
		return presentation;
	}

	/**
	 * @param presentation the presentation to set
	 */
	public void setPresentation(final Presentation presentation) {
	
		this.presentation = presentation;
	}
}
