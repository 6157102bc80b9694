/*
 * Organization product tiers; a null tier marked as trial counts as a legacy trial.
 */
package com.mitebex.apex.model.location;

public enum OrgProductTier {

    FREE,
    TRIAL,
    PAID;
    
    public static boolean isLegacyTrialTier(OrgProductTier productTier, boolean isTrial) {
        return isTrial && productTier == null;
    }
}
