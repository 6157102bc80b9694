/*
 * Supplies Google Cloud Storage settings for the uploads bucket. The project ID, bucket name,
 * object-admin service account and its JSON key are all read from GCP_UPLOADS_* company constants
 * for the given organization.
 */
package com.quabelor.google.cloud.storage;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;

public class UploadsStorageConfigResolver implements StorageConfigResolver {

  private final CompanyConstantService companyConstantService;
  private final Organization organization;

  public UploadsStorageConfigResolver(CompanyConstantService companyConstantService, Organization organization) {
    this.companyConstantService = companyConstantService;
    this.organization = organization;
  }

  @Override
  public String getGcpProjectID() {
    return companyConstantService.getConstantValue(organization, ConstantKey.GCP_PROJECT_ID);
  }

  @Override
  public String getBucketName() {
    return companyConstantService.getConstantValue(organization, ConstantKey.GCP_UPLOADS_STORAGE_BUCKET_NAME);
  }

  @Override
  public String getObjectAdminServiceAccount() {
    return companyConstantService.getConstantValue(organization, ConstantKey.GCP_UPLOADS_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT);
  }

  @Override
  public String getObjectAdminServiceAccountKey() {
    // RemoteStorageServiceFactory.create treats a null key as a configuration error and builds
    // credentials from any other value.
    return companyConstantService.getConstantValue(organization, ConstantKey.GCP_UPLOADS_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT_KEY);
  }
}
