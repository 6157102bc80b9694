/*
 * Models an external property set with an id: descriptive text, a protocol, an integration service
 * id, an action method, the owning Application, and lists of request parameters, response
 * parameters and panel section items. Getters return the lists themselves and setters keep the
 * caller's lists, so this object and its callers share them. cleanCollections ends that sharing by
 * replacing each list with a fresh ArrayList copy.
 */
package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.helper.AbstractModelWithId;

import java.util.ArrayList;
import java.util.List;

public class ExternalPropertySet extends AbstractModelWithId {

	private static final long serialVersionUID = -8573597338509200644L;

	private String name;

	private String description;

	private String helpText;
	
	private String protocol;

	/**
	 * Boxed, so unlike a primitive it can be null, which is also its starting value.
	 */
	private Long integrationService;

	private String actionMethod;
	
	private Application application;
	
	/**
	 * The lists start empty, so the getters return non-null lists unless a setter stored null.
	 */
	private List<ExternalPropertyItem> responseParameters = new ArrayList<ExternalPropertyItem>();
	
	private List<ExternalPropertyItem> requestParameters = new ArrayList<ExternalPropertyItem>();
	
	private List<PanelSectionExternalPropertySetItem> panelSectionExternalPropertySetItems = new ArrayList<PanelSectionExternalPropertySetItem>();
	
	/**
	 * Replaces the backing lists with plain copies.
	 */
	public void cleanCollections() {
		
		// After this call, lists obtained earlier from the getters or passed to the setters are
		// detached, and changes to them no longer reach this object. A list set to null makes the
		// ArrayList copy constructor throw NullPointerException here.
		this.responseParameters = new ArrayList<ExternalPropertyItem>(this.responseParameters);
		
		this.requestParameters = new ArrayList<ExternalPropertyItem>(this.requestParameters);
		
		this.panelSectionExternalPropertySetItems = new ArrayList<PanelSectionExternalPropertySetItem>(this.panelSectionExternalPropertySetItems);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public Long getIntegrationService() {
		return integrationService;
	}

	public void setIntegrationService(Long integrationService) {
		this.integrationService = integrationService;
	}

	public String getActionMethod() {
		return actionMethod;
	}

	public void setActionMethod(String actionMethod) {
		this.actionMethod = actionMethod;
	}
	
	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public List<ExternalPropertyItem> getResponseParameters() {
		return responseParameters;
	}

	public void setResponseParameters(List<ExternalPropertyItem> externalProperties) {
		this.responseParameters = externalProperties;
	}
	
	public List<ExternalPropertyItem> getRequestParameters() {
		return requestParameters;
	}

	public void setRequestParameters(List<ExternalPropertyItem> requestParameters) {
		this.requestParameters = requestParameters;
	}

	public List<PanelSectionExternalPropertySetItem> getPanelSectionExternalPropertySetItems() {
		return panelSectionExternalPropertySetItems;
	}

	/**
	 * Takes ArrayList rather than List, unlike the other list setters.
	 */
	public void setPanelSectionExternalPropertySetItems(ArrayList<PanelSectionExternalPropertySetItem> panelSectionExternalPropertySetItems) {
		this.panelSectionExternalPropertySetItems = panelSectionExternalPropertySetItems;
	}
}
