/*
 * Rejects a site name that another site in the same organization already uses, returning a
 * FIELD-level INVALID_VALUE FAILURE event or null. The site service must be injected through its
 * setter before validate runs.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.services.view.SiteService;

public class UniqueSiteNameValidator implements FieldValidator{

	private SiteService siteService;
	
	@Override
	public SynchronizerAuditEvent validate(Object partner, String propertyName, Class<?> propertyClass, Object value,
			long orgId) {
		// The partner must be a Site and the value a String, or the casts throw
		// ClassCastException.
		Site targetSite = (Site) partner;
		Site existingSiteInOrg = getSiteService().getSiteByName(orgId, (String)value);
		// A match with the same id as the target is the site itself, so renaming a site to its
		// current name passes.
		if(existingSiteInOrg != null && targetSite.getId() != existingSiteInOrg.getId()) {
			// The found site's name must equal the value exactly, with case counted, before the
			// name counts as taken.
			if (existingSiteInOrg.getName().equals(value)) {
				StringBuilder sb = new StringBuilder();
				sb.append("Site name '");
				sb.append(value);
				sb.append("' is already being by an existing site in organization: ").append(orgId);
				
				SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD,
						AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE);
				sae.setAuditMessage(sb.toString());
				return sae;
			}
		}
		return null;
	}

	public SiteService getSiteService() {
		return siteService;
	}

	public void setSiteService(SiteService siteService) {
		this.siteService = siteService;
	}

}
