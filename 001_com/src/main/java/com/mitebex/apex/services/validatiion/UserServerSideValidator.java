/*
 * Extends UserValidator's format checks with checks against stored data: uniqueness of user id,
 * web login and phone login within an organization, the organization's password policy, whether a
 * site, language and timezone exist, which roles the logged-in user may assign, and custom field
 * values. The composite methods first run the matching UserValidator check and go on to the
 * stored-data check only when it passes. Most lookups are skipped, leaving a result without
 * errors, when a service or id they depend on is null.
 */
package com.mitebex.apex.services.validatiion;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgPasswordPolicyImpl;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.services.view.CustomService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.SiteService;
import com.quabelor.reb.client.user.CustomFieldValidator;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserServerSideValidator extends UserValidator {
	private static final long serialVersionUID = -8879306579126174109L;

	private PersonService personService;
	private CustomService customService;
	private OrganizationService orgService;
	private SiteService siteService;
	
	public UserServerSideValidator(PersonService personService, OrganizationService orgService, SiteService siteService,
			CustomService customService) {
		super();
		this.personService = personService;
		this.orgService = orgService;
		this.siteService = siteService;
		this.customService = customService;
		
	}
	
	/**
	 * Runs up to three stages: format, then uniqueness among user ids in the organization, then,
	 * for a new user, uniqueness against web logins. Each stage's result replaces the previous one
	 * rather than being merged with it.
	 */
	public ValidationResult validateUserId(String userId, Long orgId, Long personId, boolean checkRequired, boolean isNewUser) {
		ValidationResult result = super.validateUserId(userId, checkRequired);

		if (result.isSuccess() || result.isWarning()) {
			result = validateUserIdUniqueness(userId, orgId, personId);
		}
		// a new user's name must also not clash with the web logins of other users
		if ((result.isSuccess() || result.isWarning()) && isNewUser) {
			result = validateUserIdUniquenessInWeblogin(userId, orgId, personId);
		}

		return result;
	}
	
	public ValidationResult validateUserIdUniqueness(String userId, Long orgId, Long personId) {
		ValidationResult result = new ValidationResult("userId");

		// When the service, the name or either id is missing, the check is skipped and the result
		// keyed "userId" is returned without errors; the web login and phone login uniqueness
		// checks use the same guard.
		if ((personService != null)
				&& !(ValidationHelper.isEmpty(userId))
				&& (orgId != null)
				&& (personId != null)) {
			if (personService.checkIfTargetNameExistsForOrg(userId, orgId, personId)) {
				result.addErrorMessage(ValidationMessageKey.GROUP_USER_NAME_ALREADY_IN_USE);
			}
		}

		return result;
	}

	/**
	 * Compares the user id against web login names and reports GROUP_USER_NAME_ALREADY_IN_USE, so
	 * the error appears on the "userId" field rather than the web login field.
	 */
	public ValidationResult validateUserIdUniquenessInWeblogin(String userId, Long orgId, Long personId) {
		ValidationResult result = new ValidationResult("userId");

		if ((personService != null)
				&& !(ValidationHelper.isEmpty(userId))
				&& (orgId != null)
				&& (personId != null)) {

			if (personService.checkIfWebLoginExistsForOrg(userId, orgId, personId)) {
				result.addErrorMessage(ValidationMessageKey.GROUP_USER_NAME_ALREADY_IN_USE);
			}
		}

		return result;
	}
	
	public ValidationResult validateWebLoginName(String webLogin, Long orgId, Long personId, boolean checkRequired) {
        ValidationResult result = super.validateWebLoginName(webLogin, checkRequired);

        // Unlike validateUserId, a base-check warning does not lead on to the uniqueness lookup;
        // when the lookup runs, its result replaces the base result.
        if (result.isSuccess()) {
			result = validateWebLoginUniqueness(webLogin, orgId, personId);
		}

        return result;
    }
	
	public ValidationResult validateWebLoginUniqueness(String webLogin, Long orgId, Long personId) {
		ValidationResult result = new ValidationResult("webLogin");

		if ((personService != null) && !(ValidationHelper.isEmpty(webLogin)) && (orgId != null) && (personId != null)) {

			if (personService.checkIfWebLoginExistsForOrg(webLogin, orgId, personId)) {
				result.addErrorMessage(ValidationMessageKey.WEB_LOGIN_ID_ALREADY_IN_USE);
			}
		}

		return result;
	}
	
	public ValidationResult validateWebLoginPassword(String webLogin, String webLoginPassword, Long orgId, Long personId, boolean myAccount,  boolean checkRequired) {
		ValidationResult result;
		
		result = super.validateWebLoginPassword(webLoginPassword, checkRequired);

		// Policy rules run only after the base password check passes; webLogin is not needed by
		// the base check and is used only by the complexity test.
		if (result.isSuccess()) {
			result = validateWebLoginPasswordRules(webLogin, webLoginPassword, orgId, personId, myAccount);
		}
		return result;
	}
	
	public ValidationResult validateWebLoginOldPassword(String password, Long orgId, Long personId, boolean checkRequired) {
		ValidationResult result = super.validateWebLoginOldPassword(password, checkRequired);
		
		// The stored password is compared only for an existing person (personId above zero) whose
		// organization is found, and the error is added to the base result instead of replacing
		// it.
		if (result.isSuccess() && (personService != null) && (orgService != null) && (orgId != null) && (personId != null) && (personId > 0)){
			Person person = personService.getPerson(personId);
			Organization org = orgService.getOrganization(orgId);
			if (person != null && org != null){
				OrgPasswordPolicyImpl passwordPolicy = (OrgPasswordPolicyImpl) org
						.getPasswordPolicy();
				// The instanceof test is false only when the organization has no policy, and then
				// no comparison is made.
				if (passwordPolicy instanceof OrgPasswordPolicyImpl) {
					if (!passwordPolicy.oldPasswordMatchesExistingOne(person, password)) {
						result.addErrorMessage(ValidationMessageKey.OLD_PASSWORD_INCORRECT);
					}
				}	
			}
		}
		
		return result;
	}
	
	/**
	 * Checks run in a fixed order and add at most one error: a password that is empty or fails the
	 * size test gets NEW_PASSWORD_TOO_SHORT, then complexity is checked, then, for a stored
	 * person, minimum age (only when myAccount is true) and finally history. A password reused
	 * within a history size of 5 yields PASSWORD_ALREADY_USED with the argument "5". Without the
	 * service, org id, organization or policy, no errors are added.
	 */
	public ValidationResult validateWebLoginPasswordRules(String webLogin, String password, Long orgId, Long personId, boolean myAccount) {
		ValidationResult result = new ValidationResult("newPassword");
		
		
		if ((orgService != null) && (orgId != null)) {
			Organization org = orgService.getOrganization(orgId);
			if (org != null) {
				OrgPasswordPolicyImpl passwordPolicy = (OrgPasswordPolicyImpl) org
						.getPasswordPolicy();
				if (passwordPolicy instanceof OrgPasswordPolicyImpl) {
					if (!ValidationHelper.isEmpty(password) && passwordPolicy.passesSizeTest(password)) {
						// passesComplexityTest returns text rather than a boolean, and any
						// non-empty text counts as a failure.
						if (!ValidationHelper.isEmpty(passwordPolicy.passesComplexityTest(webLogin, password))) {
							result.addErrorMessage(ValidationMessageKey.PASSWORD_FAILED_COMPLEXITY_TEST);
						} else {
							// Age and history need a stored person, so a null or non-positive
							// personId skips them and the password is judged on size and
							// complexity alone.
							if ((personId != null) && (personId > 0)) {
								Person person = personService.getPerson(personId);
								if (person != null) {
									if (myAccount && !passwordPolicy.passesMinAgeTest(person)) {
										result.addErrorMessage(ValidationMessageKey.PASSWORD_FAILED_MIN_PASS_AGE);
									} else if (!passwordPolicy.passesHistoryTest(person, password)) {
										result.addErrorMessage(ValidationMessageKey.PASSWORD_ALREADY_USED, passwordPolicy.getHistorySize() + "");
									}
								}
							}
						}
					} else {
						result.addErrorMessage(ValidationMessageKey.NEW_PASSWORD_TOO_SHORT);
					}
				}
			}

		}
		return result;
		
	}
	
	public ValidationResult validatePhoneLoginName(String phoneLogin, Long orgId, Long personId, boolean checkRequired) {
		ValidationResult result = super.validatePhoneLoginName(phoneLogin, checkRequired);
		if (result.isSuccess()) {
			result = validatePhoneLoginUniqueness(phoneLogin, orgId, personId);
		}
		return result;
	}
	
	public ValidationResult validatePhoneLoginUniqueness(String phoneLogin, Long orgId, Long personId) {
		ValidationResult result = new ValidationResult("phoneLogin");

		// This lookup takes the Organization entity rather than its id, so the organization is
		// loaded first, and a missing one skips the check.
		if ((personService != null) && !(ValidationHelper.isEmpty(phoneLogin)) && (orgId != null) && (personId != null)) {
			Organization org  = orgService.getOrganization(orgId);

			if ((org != null) && personService.checkIfPhoneLoginExistsForOrg(phoneLogin, org, personId)) {
				result.addErrorMessage(ValidationMessageKey.PHONE_LOGIN_ID_ALREADY_IN_USE);
			}
		}

		return result;
	}
	
	public ValidationResult validateSite(Long siteId, boolean checkRequired) {
		ValidationResult result = new ValidationResult("site");

		// A given site id is looked up, and a missing site gives INVALID_SITE. A null id is an
		// error only when checkRequired is set. Without a site service, a given id passes
		// unchecked.
		if ((siteService != null) && (siteId != null)) {
			Site site = siteService.getSite(siteId);

			if (site == null) {
				result.addErrorMessage(ValidationMessageKey.INVALID_SITE);
			}

		} else if (checkRequired && (siteId == null)) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
		}

		return result;
	}
	
	public ValidationResult validateLanguage(Long orgLanguageId, boolean checkRequired) {
		ValidationResult result = new ValidationResult("language");

		// Follows the same pattern as validateSite, for organization languages.
		if ((orgService != null) && (orgLanguageId != null)) {
			OrgLanguage language = orgService.getOrgLanguage(orgLanguageId);

			if (language == null) {
				result.addErrorMessage(ValidationMessageKey.INVALID_LANGUAGE);
			}
		} else if (checkRequired && (orgLanguageId == null)) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
		}

		return result;
	}
	
	public ValidationResult validateTimezone(String timezoneName, Long orgId, boolean checkRequired) {
		ValidationResult result = new ValidationResult("timezone");

		// The timezone is looked up by name within the organization. An empty name is an error
		// only when required, and a non-empty name with a null orgId passes unchecked.
		if ((orgService != null) && (orgId != null) && !(ValidationHelper.isEmpty(timezoneName))) {
			OrgTimeZone timezone  = orgService.getOrgTimeZoneByOrgIdName(orgId,timezoneName);
			if (timezone == null) {
				result.addErrorMessage(ValidationMessageKey.INVALID_TIMEZEONE);
			}
		} else if (checkRequired && ValidationHelper.isEmpty(timezoneName)) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
		}

		return result;
	}
	
	
	public ValidationResult validateRoles(List<Long> roles, Long orgId, Long loggedInUserId, boolean checkRequired) {
		ValidationResult result = super.validateRoles(roles, checkRequired);

		// Runs only when checkRequired is set and the base check passes. The allowed ids are those
		// of the logged-in user's administrative groups as filtered by
		// getFilteredAdministrativeGroupsInOrg with "Assign Role" and the organization. For roles
		// [3, 7] and allowed {3, 5}, the loop stops at 7 and adds a single INVALID_ROLE.
		if (checkRequired && result.isSuccess() && (personService != null) &&(orgService != null) && (orgId != null) && (loggedInUserId != null)) {
			Person loggedInUser = personService.getPerson(loggedInUserId);
			Organization org = orgService.getOrganization(orgId);
			if(loggedInUser != null && org != null){
				Collection<AdministrativeGroup> administrativeGroups = orgService.getFilteredAdministrativeGroupsInOrg(loggedInUser.getAdministrativeGroups(), "Assign Role", org);
				// A null collection from the filter skips the check, whereas an empty one rejects
				// any listed role.
				if(administrativeGroups != null){
					Set<Long> availableRoleIds = new HashSet<Long>();
					for(AdministrativeGroup g : administrativeGroups){
						availableRoleIds.add(g.getId());
					}
					for(Long roleId : roles){
						if(!availableRoleIds.contains(roleId)){
							result.addErrorMessage(ValidationMessageKey.INVALID_ROLE);
							break;
						}
					}
				}
			}
		}

		return result;
	}

	
	/**
	 * Produces one ValidationResult per failing field, keyed by the field id as text; fields with
	 * status OK add nothing, so an empty map gives an empty ValidationResults. Each field
	 * definition is fetched by its id string and validates its own value.
	 */
	public ValidationResults validateUserCustomValues(Map<Long, String> values) {
		ValidationResults results = new ValidationResults();
		CustomField field = null;

		for (Long fieldId : values.keySet()) {

			field = customService.getCustomField(fieldId.toString());
			CustomFieldValidator.CustomValueStatus status = field.validate(values.get(fieldId));

			if (status != CustomFieldValidator.CustomValueStatus.OK) {
				ValidationResult result = new ValidationResult(fieldId.toString());

				addErrorMessageByCustomValueStatus(result, status, field);				
				results.addResult(result);
			}
		}
		return results;
	}
	
	
	private void addErrorMessageByCustomValueStatus(ValidationResult result, CustomFieldValidator.CustomValueStatus status, CustomField field) {
		switch (status) {
		case INVALID_FLOAT:
			result.addErrorMessage(ValidationMessageKey.MUST_BE_DECIMAL);
			break;

		case INVALID_INTEGER:
			result.addErrorMessage(ValidationMessageKey.MUST_BE_INTEGER);
			break;

		// Both bounds go into the arguments whichever one was crossed, so TOO_BIG and TOO_SMALL
		// share one message; a null field leaves the argument list empty.
		case TOO_BIG:
		case TOO_SMALL:
			List<String> args = new ArrayList<String>();
			
			if(field != null) {
				args.add(field.getMin());
				args.add(field.getMax());
			}

			result.addErrorMessage(ValidationMessageKey.VALUE_NUMERIC_OUT_OF_RANGE, args);
			break;

		case TOO_SHORT:
		case TOO_LONG:
			// Reuses the args variable declared in the range case, since switch cases share one
			// scope, but assigns a new list.
			args = new ArrayList<String>();

			if(field != null) {
				args.add(field.getMin());
				args.add(field.getMax());
			}

			result.addErrorMessage(ValidationMessageKey.VALUE_LENGTH_OUT_OF_RANGE, args);
			break;

		case INVALID_LIST_VALUE:
			result.addErrorMessage(ValidationMessageKey.VALUE_OUT_OF_RANGE);
			break;

		// Any status not listed above gets the generic custom-field error.
		default:
			result.addErrorMessage(ValidationMessageKey.INVALID_CUSTOM_FIELD_VALUE);
			break;
		}
	
	}

}
