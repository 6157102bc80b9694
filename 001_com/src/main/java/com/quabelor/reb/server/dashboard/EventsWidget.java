/*
 * Stores the settings of an events dashboard widget as keyed entries in the inherited settings and
 * reads them back with defaults. It holds a saved search id, a highlight timeout, and a sound name
 * with a loop count for each of events, comments and suppressions. Each getter goes through the
 * superclass accessor for its type, and the numeric getters substitute a default when that
 * accessor returns null.
 */
package com.quabelor.reb.server.dashboard;

import com.quabelor.reb.client.dashboard.DashboardWidgetType;
import com.quabelor.reb.helper.GwtFriendlyUuid;

public class EventsWidget extends DashboardWidget {

    private static final long serialVersionUID = 1L;

    /**
     * These keys are what the stored entries are looked up by, so renaming one leaves entries
     * saved under the old key unread by these getters.
     */
    private static final String HIGHLIGHT_TIMEOUT = "highlightTimeout";
    private static final String SAVED_SEARCH_ID = "saved_search_id";
    private static final String EVENT_SOUND = "eventSound";
    private static final String COMMENT_SOUND = "commentSound";
    private static final String SUPPRESSION_SOUND = "suppressionSound";
    private static final String EVENT_SOUND_LOOPS = "eventSoundLoops";
    private static final String COMMENT_SOUND_LOOPS = "commentSoundLoops";
    private static final String SUPPRESSION_SOUND_LOOPS = "suppressionSoundLoops";


    /**
     * Every new instance is marked with the EVENTS widget type.
     */
    public EventsWidget() {
        setWidgetType( DashboardWidgetType.EVENTS );
    }

    public GwtFriendlyUuid getSavedSearchId() {
        return getSettingAsUuid( SAVED_SEARCH_ID );
    }

    public void setSavedSearchId( GwtFriendlyUuid uuid ) {
        setSetting( SAVED_SEARCH_ID, uuid );
    }

    public int getHighlightTimeout() {
        Integer timeout = getSettingAsInteger( HIGHLIGHT_TIMEOUT );
        // A missing timeout reads as 0 rather than null, so callers always get a primitive value.
        return timeout == null ? 0 : timeout.intValue();
    }

    public void setHighlightTimeout( int timeout ) {
        setSetting(HIGHLIGHT_TIMEOUT, timeout);
    }

    public String getEventSound() {
        return getSettingAsString( EVENT_SOUND );
    }

    public void setEventSound( String sound ) {
        setSetting( EVENT_SOUND, sound );
    }

    public String getCommentSound() {
        return getSettingAsString( COMMENT_SOUND );
    }

    public void setCommentSound( String sound ) {
        setSetting( COMMENT_SOUND, sound );
    }

    public String getSuppressionSound() {
        return getSettingAsString( SUPPRESSION_SOUND );
    }

    public void setSuppressionSound( String sound ) {
        setSetting( SUPPRESSION_SOUND, sound );
    }

    public int getEventSoundLoops() {
        Integer loops = getSettingAsInteger( EVENT_SOUND_LOOPS );
        // Unset loop counts read as 1, not 0 as the highlight timeout does; the comment and
        // suppression loop getters below follow the same rule.
        return loops == null ? 1 : loops.intValue();
    }

    public void setEventSoundLoops(int eventSoundLoops) {
        setSetting(EVENT_SOUND_LOOPS, eventSoundLoops);
    }

    public int getCommentSoundLoops() {
        Integer loops = getSettingAsInteger( COMMENT_SOUND_LOOPS );
        return loops == null ? 1 : loops.intValue();
    }

    public void setCommentSoundLoops(int commentSoundLoops) {
        setSetting(COMMENT_SOUND_LOOPS, commentSoundLoops);
    }

    public int getSuppressionSoundLoops() {
        Integer loops = getSettingAsInteger( SUPPRESSION_SOUND_LOOPS );
        return loops == null ? 1 : loops.intValue();
    }

    public void setSuppressionSoundLoops(int suppressionSoundLoops) {
        setSetting(SUPPRESSION_SOUND_LOOPS, suppressionSoundLoops);
    }
}
