/*
 * Conference states; isActive is true only for ACTIVE, not for WAITING.
 */
package com.mitebex.apex.model.messaging;

public enum ConferenceStatus {
    ACTIVE, WAITING, INACTIVE;

    public boolean isActive() {
        return this.equals( ACTIVE );
    }
}
