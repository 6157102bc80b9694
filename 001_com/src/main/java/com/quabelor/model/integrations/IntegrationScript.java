/*
 * Auditable model holding an application's script source text with a numeric version and the
 * webUpdated value; the accessors store and return values unchanged.
 */
package com.quabelor.model.integrations;

import com.mitebex.apex.model.AuditableModelObject;
import com.quabelor.reb.helper.AbstractModelWithId;

public class IntegrationScript extends AbstractModelWithId implements AuditableModelObject {

    private static final long serialVersionUID = 2300272560904755895L;
    private long applicationId;
    private String scriptCode;

    /**
     * A primitive long, so the version defaults to 0; this class never increments it, so callers
     * must set each new value.
     */
    private long version;
	private Long webUpdated;

    public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public String getScriptCode() {
		return scriptCode;
	}

	public void setScriptCode(String scriptCode) {
		this.scriptCode = scriptCode;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}
	@Override
	public Long getWebUpdated() {
		return webUpdated;
	}

	@Override
	public void setWebUpdated(Long webUpdated) {
		this.webUpdated = webUpdated;
	}
}
