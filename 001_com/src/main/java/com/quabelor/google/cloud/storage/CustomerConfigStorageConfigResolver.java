/*
 * Supplies Google Cloud Storage settings for the bucket named by the GCP_EPIC_* constants. The
 * project ID, bucket name, object-admin service account and its JSON key are all read from company
 * constants for the given organization.
 */
package com.quabelor.google.cloud.storage;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;

public class CustomerConfigStorageConfigResolver implements StorageConfigResolver {
  /**
   * Unlike the other resolvers these fields are package-private and not final, but the code here
   * sets them only in the constructor.
   */
  CompanyConstantService companyConstantService;
  Organization organization;

  public CustomerConfigStorageConfigResolver(CompanyConstantService companyConstantService, Organization organization) {
    this.companyConstantService = companyConstantService;
    this.organization = organization;
  }

  @Override
  public String getGcpProjectID() {
    return companyConstantService.getConstantValue(organization, ConstantKey.GCP_PROJECT_ID);
  }

  @Override
  public String getBucketName() {
    return companyConstantService.getConstantValue(organization, ConstantKey.GCP_EPIC_STORAGE_BUCKET_NAME);
  }

  @Override
  public String getObjectAdminServiceAccount() {
    return companyConstantService.getConstantValue(organization, ConstantKey.GCP_EPIC_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT);
  }

  @Override
  public String getObjectAdminServiceAccountKey() {
    // RemoteStorageServiceFactory.create parses this value as JSON service-account credentials and
    // throws if it is null.
    return companyConstantService.getConstantValue(organization, ConstantKey.GCP_EPIC_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT_KEY);
  }
}
