package com.quabelor.userupload;

import javax.validation.constraints.NotNull;

public interface UploadPathingFactory {
	/**
	 * Gets the {@link UploadPathing} object for the given customer ID. Note that implementation needs to be thread safe
	 * and usually should consider caching intermediate result to speed up.
	 * 
	 * @param customerId the customer ID used for lookup
	 * @return {@link UploadPathing} object
	 */
	@NotNull UploadPathing forCustomer(String customerId);
	/**
	 * Gets the {@link UploadPathing} object for the given org ID. Note that implementation needs to be thread safe and
	 * usually should consider caching intermediate result to speed up.
	 * 
	 * @param orgId the org ID to use for lookup
	 * @return {@link UploadPathing} object
	 */
	@NotNull UploadPathing forOrg(long orgId);
}
