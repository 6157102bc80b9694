/*
 * String identifiers for the voice interaction preview's phone device group, device field and
 * preview button.
 */
package com.quabelor.reb.client.panel;

public interface PreviewVoiceInteractionConstants {

	public static final String PHONE_DEVICES_GROUP_NAME = "phoneDevicesGroup";
	public static final String PHONE_DEVICES_FIELD_ID = "phoneDevicesFieldId";
	public static final String PREVIEW_BUTTON_ID = "previewButtonId";
	
	/**
	 * Holds the same value as PREVIEW_BUTTON_ID.
	 */
	public static final String PREVIEW_BUT_ID = "previewButtonId";
}
