package com.quabelor.gwt.settings;

/**
 * Global/View level settings for panel sections
 */
public enum PanelSectionsPlaceSettings implements HasPlaceSettings
{
	/** Dismiss/Hide warning message for missing translations */
	@PersistSetting
	DISMISS_MISSING_TRANSLATIONS_WARNING,
	/** Dismiss/Hide warning message for missing recordings */	
	@PersistSetting
	DISMISS_MISSING_RECORDINGS_WARNING,
	/** Dismiss/Hide warning message for recording in progress */	
	@PersistSetting
	DISMISS_RECORDING_IN_PROGRESS_WARNING,
	/** Dismiss/Hide warning message for DISMISS_RESPONSE_NO_ADD_TO_COUNT_OPTION */
	@PersistSetting
	DISMISS_RESPONSE_NO_ADD_TO_COUNT_OPTION,
	/** Dismiss/Hide warning message for response no join conference*/
	@PersistSetting
	DISMISS_RESPONSE_NO_JOIN_CONFERENCE,
	/** Dismiss/Hide warning message for url redirect*/
	@PersistSetting
	DISMISS_CONFERENCE_BRIDGE_OVERRIDES_URL_REDIRECT;
}
