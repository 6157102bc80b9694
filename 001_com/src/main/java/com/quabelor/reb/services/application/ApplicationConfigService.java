/*
 * Declares lookup of the applications belonging to an organization id.
 */
package com.quabelor.reb.services.application;

import com.quabelor.reb.client.application.Application;

import java.util.List;

public interface ApplicationConfigService
{
    public List<Application> retrieveApplications(Long orgId);
}
