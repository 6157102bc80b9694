/*
 * Extends the analytics contract with a batch lead update taking registration trials.
 */
package com.quabelor.reb.services.analytics;

import com.quabelor.reb.services.registration.RegistrationTrial;

import java.util.List;

public interface MarketoService extends ExternalAnalyticsService {

	MarketoUpdateResult updateLeads(List<RegistrationTrial> regTrials);
}
