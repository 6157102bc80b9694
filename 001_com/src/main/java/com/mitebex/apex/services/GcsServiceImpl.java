package com.mitebex.apex.services;

import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.google.cloud.storage.RemoteStorageServiceFactory;
import com.quabelor.google.cloud.storage.StorageConfigResolver;
import com.quabelor.userupload.GoogleStorageUploadPathingFactory;
import com.quabelor.userupload.UploadPathing;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines service methods for interfacing with GCS.
 */
public class GcsServiceImpl implements GcsService {
    private static final FormattedLogging LOG = FormattedLogging.getLogger(GcsServiceImpl.class);

    private final OrganizationService organizationService;
    private final String shareDir;
    private final boolean useGcs;

    /**
     * Constructor for creating instance of this class.
     *
     * @param companyConstantService The company constant service
     * @param organizationService The organization service
     * @param shareDir The directory to use for file storage
     */
    @Deprecated
    public GcsServiceImpl(
            CompanyConstantService companyConstantService,
            OrganizationService organizationService,
            String shareDir) {
        // The company constant service is ignored, and GCS use is always switched on.
        this(organizationService, shareDir, true);
    }

    /**
     * Constructor for creating instance of this class.
     *
     * @param organizationService The organization service
     * @param shareDir The directory to use for file storage
     */
    public GcsServiceImpl(
            final OrganizationService organizationService,
            final String shareDir,
            final boolean useGcs) {
        this.organizationService = organizationService;
        this.shareDir = shareDir;
        this.useGcs = useGcs;
    }

    /**
     * Is there a local share configured and does it exist?
     *
     * @return True if local mount is set in configuration and the path exists, false otherwise
     */
    @Override
    public boolean localMountExists() {
        // A null or empty share directory counts as no mount; the file system is not checked.
        if (StringUtils.isEmpty(this.shareDir)) {
            return false;
        }

        // The check runs on every call, so the result follows the path appearing or disappearing.
        return Files.exists(Paths.get(this.shareDir));
    }

    /**
     * Should GCS be used?
     *
     * @return True if GCS is going to be used, false otherwise
     */
    @Override
    public boolean useGcs() {
        return useGcs;
    }

    /**
     * Get an instance of {@link RemoteStorageServiceFactory} created using the given {@link StorageConfigResolver}.
     *
     * @return The remote storage service factory instance
     */
    @Override
    public RemoteStorageServiceFactory getRemoteStorage(StorageConfigResolver storageConfigResolver) {
        return RemoteStorageServiceFactory.create(storageConfigResolver);
    }

    /**
     * Get an instance of {@link UploadPathing} configured for the given customer id.
     *
     * @param customerId The customer id to get upload pathing for
     * @return The upload pathing instance
     */
    @Override
    public UploadPathing getGcsUploadPathing(final UUID customerId) {
        // The factory resolves organization ids to customer ids through the organization service.
        // The customer id passed in is used as its string form, and a null id throws here.
        return GoogleStorageUploadPathingFactory
            .create(organizationService::getCustomerIdFromOrgId)
            .forCustomer(customerId.toString());
    }
}
