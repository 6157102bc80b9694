package com.quabelor.userupload;

import com.mitebex.foundation.log.FormattedLogging;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;
import javax.validation.constraints.NotNull;

/**
 * A {@link UploadPathingFactory} for use with Google Cloud Storage. Tightly coupled to behavior for
 * {@link CustomerIdBasedUploadPathingFactory}
 */
@Immutable
@ThreadSafe
public class GoogleStorageUploadPathingFactory extends CustomerIdBasedUploadPathingFactory {
    private static final FormattedLogging LOG = FormattedLogging.getLogger(GoogleStorageUploadPathingFactory.class);

	/**
	 * Create a new {@link GoogleStorageUploadPathingFactory} rooted at "/".
	 * @param customerIdResolver the {@link CustomerIdResolver} used to resolve the customer ID for each org
	 * @return a new {@link UploadPathingFactory} with the given {@link CustomerIdResolver}
	 */
	@NotNull public static GoogleStorageUploadPathingFactory create(@NotNull CustomerIdResolver customerIdResolver) {
        LOG.info("Creating UploadPathingFactory type=GoogleStorageUploadPathingFactory");
		return new GoogleStorageUploadPathingFactory(customerIdResolver);
	}

	private GoogleStorageUploadPathingFactory(@NotNull CustomerIdResolver customerIdProvider) {
	    // The root "/" must pass the superclass's local isDirectory check, so the local filesystem
	    // must have one.
	    super(Paths.get("/"), customerIdProvider);
	}
	
	@Override
	@NotNull public UploadPathing forCustomer(String customerId) {
	    // Unlike the superclass, no directory is created; paths are only computed.
	    Path customerUploadRoot = root.resolve(customerId);
		return new FixedRootUploadPathing(customerUploadRoot);
	}
	
	@Override
	@NotNull public UploadPathing forOrg(long orgId) {
        return forCustomer(customerIdResolver.fromOrgId(orgId));
	}
}
