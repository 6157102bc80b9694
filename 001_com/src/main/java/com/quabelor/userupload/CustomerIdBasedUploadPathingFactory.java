package com.quabelor.userupload;

import com.mitebex.foundation.log.FormattedLogging;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;
import javax.validation.constraints.NotNull;

/**
 * A basic {@link UploadPathingFactory} that nests uploaded files under a 1st level customer ID directory. Use it in
 * your service if you need to keep uploaded files for each customer separated.
 */
@Immutable
@ThreadSafe
public class CustomerIdBasedUploadPathingFactory implements UploadPathingFactory {
	private static final FormattedLogging LOG = FormattedLogging.getLogger(CustomerIdBasedUploadPathingFactory.class);
	
	/**
	 * The root must already be an existing directory; the constructor rejects anything else.
	 */
	protected final Path root;
	protected final CustomerIdResolver customerIdResolver;
	
	/**
	 * Create a new {@link UploadPathingFactory} under the given root path.
	 * @param root the root path
	 * @param customerIdResolver the {@link CustomerIdResolver} used to resolve the customer ID for each org
	 * @return a new {@link UploadPathingFactory} with the given root path and {@link CustomerIdResolver}
	 */
	@NotNull public static CustomerIdBasedUploadPathingFactory create(@NotNull Path root, @NotNull CustomerIdResolver customerIdResolver) {
		LOG.info("Creating UploadPathingFactory type=CustomerIdBasedUploadPathingFactory");
		return new CustomerIdBasedUploadPathingFactory(root, customerIdResolver);
	}
	
	/**
	 * Throws UserUploadRootNotDirectoryException when root is not a directory at construction
	 * time.
	 */
	protected CustomerIdBasedUploadPathingFactory(@NotNull Path root, @NotNull CustomerIdResolver customerIdProvider) {
		validateRoot(root);
		this.root = root;
		this.customerIdResolver = customerIdProvider;
	}
	
	@Override
	@NotNull public UploadPathing forCustomer(String customerId) {
	    // The customer ID is resolved directly under root with no check, so an ID containing
	    // separators or ".." lands outside a single first-level directory.
	    Path customerUploadRoot = root.resolve(customerId);
	    // Creates the customer directory on demand so every returned pathing has an existing root.
	    ensureDirectoryExist(customerUploadRoot);
		return new FixedRootUploadPathing(customerUploadRoot);
	}
	
	@Override
	@NotNull public UploadPathing forOrg(long orgId) {
		return forCustomer(customerIdResolver.fromOrgId(orgId));
	}
	
	private void validateRoot(Path givenRoot) {
		if (!Files.isDirectory(givenRoot)) {
			throw new UserUploadRootNotDirectoryException(givenRoot.toString());
		}
	}
	
	private void ensureDirectoryExist(Path customerIdDir) {
	    if (Files.isDirectory(customerIdDir)) {
	        return;
	    }
        // Another thread or process may create the directory between the check above and this
        // call.
        try {
            Files.createDirectory(customerIdDir);
        } catch (FileAlreadyExistsException e) {
            if (!Files.isDirectory(customerIdDir)) {
                String errMsg = "Failed to create customer ID directory because the path points to a existing non-directory: %s";
                throw new CustomerIdDirectoryException(String.format(errMsg, customerIdDir), e);
            }
        } catch (IOException e) {
            String ioErrMsg = "Failed to create customer ID directory due to an IO error; see cause for more detail";
            throw new CustomerIdDirectoryException(ioErrMsg, e);
        }
	}

}
