package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.GroupableRecipient;

/**
 * Resolves a team member reference from synchronized data into the stored recipient it names.
 */
public interface DataSyncTeamMembershipService {
    /**
     * Returns GroupableRecipient instance that has a type and name corresponding to the passed-in parameters.
     *
     * The attributes corresponding to the passed-in parameters are:
     * @param externalKey @link GroupableRecipient#getExternalKey()
     * @param recipientType @link RecipientCategory#getName()
     * @param recipientSubType @link DeviceType or null.
     * @return The GroupableRecipient representation of the team member type.
     */
    GroupableRecipient getGroupableRecipient(String externalKey, String recipientType, String recipientSubType);
}
