/*
 * Model linking one integration to one person by their numeric ids, together with an API key
 * string and a nullable webUpdated value.
 */
package com.quabelor.model.integrations;

import com.mitebex.apex.model.AuditableModelObject;
import com.quabelor.reb.helper.AbstractModelWithId;

public class IntegrationAssociation extends AbstractModelWithId implements AuditableModelObject {

	private static final long serialVersionUID = -8833873071659252802L;

	private long integrationId;
	private long personId;
	private String apiKey;

	
	public long getIntegrationId() {
		return integrationId;
	}

	public void setIntegrationId(long integrationId) {
		this.integrationId = integrationId;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

    public Long getWebUpdated() {
        return webUpdated;
    }

    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }
    /**
     * Declared after its accessors but behaves like any other field; as a Long it stays null until
     * set, unlike the primitive ids, which default to 0.
     */
    private Long webUpdated;

}
