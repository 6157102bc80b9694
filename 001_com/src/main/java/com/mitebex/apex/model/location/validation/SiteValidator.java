package com.mitebex.apex.model.location.validation;

import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.location.dto.SiteDTO;
import com.mitebex.apex.services.view.SiteService;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SiteValidator implements Serializable{
	
	private static final long serialVersionUID = 4349256425777655832L;
	private static final int MAX_CHARS_LENGTH = 100 ;  

	private static final String SITE_NAME_FIELD_ID = "name";
	private static final String SITE_STATUS_FIELD_ID = "status";

	private SiteService siteService;
    public SiteValidator(SiteService siteService) {
        this.siteService = siteService;
	}

	/**
	 * Runs the name check and the own-site status check on every call, so the returned results
	 * hold both field results even when they carry no errors. A null DTO yields an empty results
	 * set rather than an exception.
	 */
	public ValidationResults validateSite(SiteDTO siteDTO) {
        ValidationResults results = new ValidationResults();
        if (siteDTO != null) {
            results.addResult(validateSiteName(siteDTO.getName(),
                    siteDTO.getId(),
                    siteDTO.getOrgId()));
            results.addResult(validateDisableOwnSite(siteDTO.getCurrentUserSiteId(),
                            siteDTO.getId(),
                            siteDTO.getStatus()
            ));
        }
        return results;
    }
	
	/**
	 * Check if field is empty, is exceeding 100 characters and is already in use.
	 * 
	 * @param name  site name to validate
	 * @param siteId site id
	 * @param orgId organization id
	 * @return a validation result containing all errors associated with site of that type.
	 */
	public ValidationResult validateSiteName(String name, long siteId, long orgId) {
		
		final ValidationResult result = new ValidationResult(SITE_NAME_FIELD_ID, ValidationResult.Type.SITES);

		// The checks are exclusive: an empty name reports only "required", and an overlong name
		// reports only the length error, so the service lookup runs only for a name that passes
		// both.
		if (ValidationHelper.isEmpty(name)) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
		} else {
       
			if (ValidationHelper.isExceedMaxChars(name, MAX_CHARS_LENGTH )) {
				List<String> maxChars = new ArrayList<String>();
				// The limit is passed as a message argument, so a name of 101 characters is
				// reported with "100" as the limit.
				maxChars.add(String.valueOf(MAX_CHARS_LENGTH));
				result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, maxChars);
			} else {
				// The site id is passed along with the name so the service can tell an existing
				// site keeping its own name apart from a clash with another site in the same
				// organization.
				boolean isSiteNameInUse = siteService.checkIfSiteNameExists(name, siteId, orgId);
				if (isSiteNameInUse) {
					result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
				}				
			}
		}
	
		return result;
	}
	
	/**
	 * Check if the admin is trying to disable their own site
	 * 
	 * @param currentUserSiteId User current site id
	 * @param siteId Site id for the site the user is editing
	 * @param status Desired status of site
	 * @return A validation result with an error message if the status field is disabling the user's own site
	 */
	public ValidationResult validateDisableOwnSite(long currentUserSiteId, long siteId, Status status){
		final ValidationResult disableOwnSite = new ValidationResult(SITE_STATUS_FIELD_ID, ValidationResult.Type.SITES);

		// Only a change to INACTIVE on the site whose id matches the current user's site is
		// rejected; any other status, or any other site, passes.
		if(currentUserSiteId ==  siteId && status == Status.INACTIVE){
			disableOwnSite.addErrorMessage(ValidationMessageKey.DISABLE_OWN_SITE);
		}
		return disableOwnSite;
	}
}
