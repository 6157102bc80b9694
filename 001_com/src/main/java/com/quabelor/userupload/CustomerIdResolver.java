package com.quabelor.userupload;

import javax.validation.constraints.NotNull;

/**
 * Maps an org ID to the customer ID used as the first-level upload directory name.
 */
public interface CustomerIdResolver {
	/**
	 * Gets the customer ID of the given org.
	 * Note that implementation needs to be thread safe and usually should consider caching intermediate result to speed
	 * up.
	 * 
	 * @param orgId the org ID to use for lookup
	 * @return the customer ID string
	 */
	@NotNull public String fromOrgId(long orgId);
}
