/*
 * Declares a per-organization enabled check and a Long checksum built from an organization and a
 * registration trial.
 */
package com.quabelor.reb.services.analytics;

import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.services.registration.RegistrationTrial;

public interface ExternalAnalyticsService {

	boolean isEnabled(long orgId);

	Long generateExportChecksum(Organization org, RegistrationTrial regTrial);
}
