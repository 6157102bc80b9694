package com.quabelor.reb.services.registration;

import java.util.EnumSet;

/**
 * Trial lifecycle stages. The constants are persisted, so renaming one breaks stored data, and
 * reordering them does if they are stored by ordinal.
 */
public enum RegistrationTrialStage {
    UNKNOWN,
    INITIAL,
    EMAIL_VERIFIED,
    ACCOUNT_CREATED,
    TRIAL_EXTENDED,
    TRIAL_EXPIRED_DELETE,
    TRIAL_PROMOTED_TO_PROD,
    IDLE_DELETE;

    /**
     * Only ACCOUNT_CREATED and TRIAL_EXTENDED count as active; TRIAL_PROMOTED_TO_PROD counts as
     * neither active nor expired.
     */
    private static EnumSet<RegistrationTrialStage> ACTIVE = EnumSet.of(ACCOUNT_CREATED, TRIAL_EXTENDED);
    private static EnumSet<RegistrationTrialStage> EXPIRED = EnumSet.of(IDLE_DELETE, TRIAL_EXPIRED_DELETE);

    /**
     * Checks if the registration trial status indicates it's currently active.
     *
     * @return {@code true} if active or {@code false} otherwise.
     */
    public boolean isTrialActive() {
        return ACTIVE.contains(this);
    }

    /**
     * Checks if the registration trial status indicates it's expired.
     *
     * @return {@code true} if expired or {@code false} otherwise.
     */
    public boolean isExpired() {
        return EXPIRED.contains(this);
    }

}
