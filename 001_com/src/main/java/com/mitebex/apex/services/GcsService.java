package com.mitebex.apex.services;

import com.quabelor.google.cloud.storage.RemoteStorageServiceFactory;
import com.quabelor.google.cloud.storage.StorageConfigResolver;
import com.quabelor.userupload.UploadPathing;

import java.util.UUID;

/**
 * Chooses between a local share and GCS storage and hands out GCS helpers.
 */
public interface GcsService {

    /**
     * Is a local mount to be used?
     *
     * @return True if local mount is set in configuration and the path exists, false otherwise
     */
    boolean localMountExists();

    /**
     * Should GCS be used?
     *
     * @return True if GCS is going to be used, false otherwise
     */
    boolean useGcs();

    /**
     * Get an instance of {@link RemoteStorageServiceFactory} created using the
     * given {@link StorageConfigResolver}.
     *
     * @return The remote storage service factory instance
     */
    RemoteStorageServiceFactory getRemoteStorage(StorageConfigResolver storageConfigResolver);

    /**
     * Get an instance of {@link UploadPathing} configured for the given customer id.
     *
     * @param customerId The customer id to get upload pathing for
     * @return The upload pathing instance
     */
    UploadPathing getGcsUploadPathing(UUID customerId);

}
