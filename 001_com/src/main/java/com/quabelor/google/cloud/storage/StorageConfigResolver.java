/*
 * Supplies the project, bucket and service-account settings that RemoteStorageServiceFactory needs
 * for one bucket.
 */
package com.quabelor.google.cloud.storage;

import javax.validation.constraints.NotNull;

public interface StorageConfigResolver {
  @NotNull String getGcpProjectID();
  @NotNull String getBucketName();
  @NotNull String getObjectAdminServiceAccount();
  @NotNull String getObjectAdminServiceAccountKey();
}
