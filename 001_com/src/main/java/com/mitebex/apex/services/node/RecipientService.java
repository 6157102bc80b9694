package com.mitebex.apex.services.node;

import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.location.Organization;

import java.util.List;
import java.util.UUID;

/**
 * Interface per the system-wide recipient id mapping service
 */
public interface RecipientService {

	/**
	 * Whether or not the implementation is caching
	 * @return true if caching
	 */
	boolean isCacheService();
	
	/**
	 * Gets Recipient by the Recipient ID
	 * @param recipientId the constant ID
	 * @return recipient object
	 */
	Recipient getRecipientById(long recipientId);
	
	/**
	 * Gets Recipient by the Recipient ID
	 * @param recipientUuid the constant UUID
	 * @return recipient object
	 */
	Recipient getRecipientById(UUID recipientUuid);

	/**
	 * Look for the recipient in the org's own list
	 * @param org the organization
	 * @param targetName the recipient name
	 * @return a recipient object
	 */
	Recipient getRecipientByTargetName(Organization org, String targetName);
	
	/**
	 * Returns target names of person recipients in the org that match targetName, as looked up by
	 * the implementation.
	 */
	List<String> getTargetNamesOfPersonRecipientInOrg(Organization org, String targetName);


	/**
	 * Checks if the recipient name is valid in the organization
	 */
	boolean isRecipientNameValid(long orgId, String recipientName);
}
