/*
 * Supplies Google Cloud Storage settings for the attachments bucket. The project ID, bucket name
 * and object-admin service account come from company constants for the given organization. The
 * service account key is read from a process environment variable named after its constant key.
 */
package com.quabelor.google.cloud.storage;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.utility.StringUtility;

public class AttachmentsStorageConfigResolver implements StorageConfigResolver {

  private final CompanyConstantService companyConstantService;
  private final Organization organization;

  public AttachmentsStorageConfigResolver(CompanyConstantService companyConstantService, Organization organization) {
    this.companyConstantService = companyConstantService;
    this.organization = organization;
  }

  @Override
  public String getGcpProjectID() {
    return companyConstantService.getConstantValue(organization, ConstantKey.GCP_PROJECT_ID);
  }

  @Override
  public String getBucketName() {
    return companyConstantService.getConstantValue(organization, ConstantKey.GCP_ATTACHMENTS_STORAGE_BUCKET_NAME);
  }

  @Override
  public String getObjectAdminServiceAccount() {
    return companyConstantService.getConstantValue(organization, ConstantKey.GCP_ATTACHMENTS_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT);
  }

  @Override
  public String getObjectAdminServiceAccountKey() {
    String value = System.getenv(ConstantKey.GCP_ATTACHMENTS_STORAGE_OBJECT_ADMIN_SERVICE_ACCOUNT_KEY.toString());
    // An empty value becomes null, the same value getenv gives when the variable is not set, so
    // RemoteStorageServiceFactory.create reports a missing key in either case.
    if (StringUtility.isEmptyString(value)) {
      return null;
    }
    return value;
  }
}
