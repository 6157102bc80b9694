/*
 * Exports an organization's event domain to an XML string, and validates or imports integration
 * XML for an organization. The actual work is delegated to IntegrationExportHelper and
 * IntegrationImportHelper. A new helper is built on every call from the injected services, so no
 * helper state carries over between calls. Export needs the constant service and the version
 * information. Validation and import need the subscription, business script and constant services
 * together with the target organization.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.BusinessScriptService;
import com.mitebex.apex.services.view.EventDomainConstantService;
import com.mitebex.apex.services.view.EventDomainService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.log.VersionInformation;
import com.mitebex.foundation.utility.ExceptionUtility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Implementation of the EventDomainService interface
 */
public class EventDomainServiceImpl extends AlarmPointObject implements EventDomainService {
  private static final String EXPORT_EVENT_DOMAIN_ERROR_MESSAGE = "Failed to export event domain";
  private EventDomainConstantService eventDomainConstantService;
  private SubscriptionService subscriptionService;
  private BusinessScriptService businessScriptService;
  /**
   * Only export uses this; the import helper is not given it.
   */
  private VersionInformation versionInformation;

  /**
   * {@inheritDoc}
   */
  @Override
  public String exportIntegrationToString(long eventDomainId, Organization org) {
    String exportXmlString = null;

    try {
      // The id is turned into a string for the organization's lookup. A null result means the
      // organization has no such domain, and that case is rejected below.
      EventDomain eventDomain = org.getEventDomain(Long.toString(eventDomainId));

      if (eventDomain == null) {
        // The handlers below do not catch this exception, so it reaches the caller unwrapped.
        throw new IllegalArgumentException(
            String.format("eventDomainId [%s] is not a valid domain", eventDomainId));
      }

      exportXmlString = new IntegrationExportHelper(eventDomain, eventDomainConstantService, versionInformation)
          .export();
    } catch (IOException e) {
      // Checked I/O failures and XML parser setup failures are handed to ExceptionUtility with one
      // shared message, so callers see a single failure text for export problems.
      ExceptionUtility.rethrowAsRuntimeWithMessage(EXPORT_EVENT_DOMAIN_ERROR_MESSAGE, e);
    } catch (ParserConfigurationException e) {
      ExceptionUtility.rethrowAsRuntimeWithMessage(EXPORT_EVENT_DOMAIN_ERROR_MESSAGE, e);
    }

    return exportXmlString;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void validateIntegrationFile(FileInputStream xmlInputStream, Organization org) {
    // Validation takes a FileInputStream, while importIntegration accepts any InputStream; both
    // build an identical helper.
    new IntegrationImportHelper(subscriptionService, businessScriptService, org, eventDomainConstantService)
        .validateIntegration(xmlInputStream);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void importIntegration(InputStream xmlInputStream, Organization org) {
    new IntegrationImportHelper(subscriptionService, businessScriptService, org, eventDomainConstantService)
        .importIntegration(xmlInputStream);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventDomainConstantService getEventDomainConstantService() {
    return eventDomainConstantService;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setEventDomainConstantService(EventDomainConstantService service) {
    eventDomainConstantService = service;
  }

  public SubscriptionService getSubscriptionService() {
    return subscriptionService;
  }

  public void setSubscriptionService(SubscriptionService subscriptionService) {
    this.subscriptionService = subscriptionService;
  }

  public BusinessScriptService getBusinessScriptService() {
    return businessScriptService;
  }

  public void setBusinessScriptService(BusinessScriptService businessScriptService) {
    this.businessScriptService = businessScriptService;
  }

  public void setVersionInformation(VersionInformation versionInformation)
  {
    this.versionInformation = versionInformation;
  }
}
