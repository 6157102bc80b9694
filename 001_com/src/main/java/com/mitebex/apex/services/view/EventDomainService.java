/*
 * Declares integration export to a string, file validation and stream import for an organization,
 * plus access to the constant service.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.location.Organization;

import java.io.FileInputStream;
import java.io.InputStream;

public interface EventDomainService
{

	public EventDomainConstantService getEventDomainConstantService();

	public void setEventDomainConstantService(EventDomainConstantService eventDomainConstantService);

	public String exportIntegrationToString(long orgID, Organization org);

	/**
	 * Declares the broad checked Exception, so callers must catch it or rethrow it.
	 */
	public void validateIntegrationFile(FileInputStream fis, Organization org) throws Exception;

	public void importIntegration(InputStream is, Organization org);

}
