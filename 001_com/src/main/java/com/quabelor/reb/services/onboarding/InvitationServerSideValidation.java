/*
 * Validates a batch of invitation rows against an organization before any user is created.
 * validateInvitations first checks the MAX_USERS quota for the whole list and throws if it would
 * be exceeded. It then runs the name, email and phone checks on each non-empty row, and each check
 * adds one ValidationResult keyed by the row's index. The emailAddresses list is instance state:
 * every address that passes is recorded, so a later row reusing it in the same batch is flagged.
 * For that reason one instance should handle one batch.
 */
package com.quabelor.reb.services.onboarding;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mitebex.apex.exceptions.AlarmPointQuotaException;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.quota.QuotaInterceptor;
import com.mitebex.apex.services.OrganizationServiceImpl;
import com.mitebex.apex.services.PersonServiceImpl;
import com.mitebex.apex.services.PhoneNumberProcessor;
import com.mitebex.apex.services.trials.PhoneCostService;
import com.mitebex.foundation.utility.DomainUtility;
import com.mitebex.foundation.utility.EmailValidator;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.model.onboarding.Invitation;
import com.quabelor.reb.client.onboarding.InvitationValidator;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.util.DeviceFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class InvitationServerSideValidation implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Delegates the name rules shared with the client side; only the email and phone checks need
     * server services.
     */
    private InvitationValidator validator = new InvitationValidator();
    private InvitationServiceImpl invitationService = null;
    private OrganizationServiceImpl organizationService = null;
    private PersonServiceImpl personService = null;
    private PhoneCostService phoneCostService = null;

    /**
     * Addresses already accepted in this instance, used to detect duplicates between rows of the
     * same batch.
     */
    private List<String> emailAddresses = new ArrayList<String>();

    public InvitationServerSideValidation(InvitationServiceImpl invitationService,
                                          OrganizationServiceImpl organizationService,
                                          PersonServiceImpl personService,
                                          PhoneCostService phoneCostService) {
        this.invitationService = invitationService;
        this.organizationService = organizationService;
        this.personService = personService;
        this.phoneCostService = phoneCostService;
    }

    /**
     * Throws AlarmPointQuotaException rather than returning a result when the quota is missing or
     * would be exceeded, so no row is validated in those cases.
     */
    public ValidationResults validateInvitations(List<Invitation> invitations, long orgId) {
        ValidationResults results = new ValidationResults();
        Organization org = organizationService.getOrganization(orgId);
        OrgQuota quota = org.getQuota(QuotaType.MAX_USERS);

        //Org has no quota to invite users
        if (quota == null) {
            throw new AlarmPointQuotaException(QuotaInterceptor.LogMessages.PERSON_EXCEED, "None");
        }

        if (!quota.isUnlimited()) {
            // Example: 8 active people, 3 invitations and a quota of 10 give 8 - 1 + 3 = 10, which
            // is not over 10 and passes. Empty rows are counted too, because invitations.size()
            // includes them.
            int newOrgUserCount = personService.getActivePersonCountByOrg(org) - 1 + invitations.size();
            if (newOrgUserCount > quota.getQuotaValue().intValue()) {
                throw new AlarmPointQuotaException(QuotaInterceptor.LogMessages.PERSON_EXCEED, quota.getQuotaValue().toString());
            }
        }

        // The loop uses the list position rather than a counter of non-empty rows, so each
        // result's index matches the row it came from even after empty rows are skipped.
        for (int index = 0; index < invitations.size(); index++) {
            Invitation invitation = invitations.get(index);
            if (!invitation.isEmpty()) {
                getValidationResults(invitation, results, org, index);
            }
        }
        return results;
    }

    /**
     * Adds four results for the row in a fixed order: first name, last name, email, then phone.
     * Email must run before phone because it updates the shared duplicate list.
     */
    private ValidationResults getValidationResults(Invitation invitation, ValidationResults results, Organization org, int index) {
        results.addResult(validateFirstName(index, invitation));
        results.addResult(validateLastName(index, invitation));
        results.addResult(validateEmailAddress(index, invitation, org));
        results.addResult(validatePhoneNumber(index, invitation, org));
        return results;
    }

    private ValidationResult validateFirstName(int index, Invitation invitation) {
        return validator.validateFirstName(index, invitation.getFirstName());
    }

    private ValidationResult validateLastName(int index, Invitation invitation) {
        return validator.validateLastName(index, invitation.getLastName());
    }

    /**
     * An empty phone number gets no error, so the field is optional.
     */
    private ValidationResult validatePhoneNumber(int index, Invitation invitation, Organization org) {
        // The results for a non-empty number are checked in order: an unparseable number fails on
        // format. Only trial organizations then get premium-rate, shared-cost and call-cost
        // checks, and at most one of those errors is added.
        ValidationResult result = new ValidationResult.Builder().id("phoneNumberField").index(index).build();
        String phoneNumber = invitation.getPhoneNumber();

        if (!StringUtility.isEmptyString(phoneNumber)) {
            String countryCode = extractCountryCode(phoneNumber);
            Phonenumber.PhoneNumber parsedPhoneNumber = PhoneNumberProcessor.getPhoneNumberIfValid(phoneNumber, countryCode);
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            if (parsedPhoneNumber == null) {
                result.addErrorMessage(ValidationMessageKey.INVALID_PHONE_FORMAT);
            } else {
                if (organizationService.isTrial(org)) {
                    if (phoneUtil.getNumberType(parsedPhoneNumber) == PhoneNumberUtil.PhoneNumberType.PREMIUM_RATE) {
                        result.addErrorMessage(ValidationMessageKey.INVALID_PREMIUM_PHONE_NUMBER);
                    } else if (phoneUtil.getNumberType(parsedPhoneNumber) == PhoneNumberUtil.PhoneNumberType.SHARED_COST) {
                        result.addErrorMessage(ValidationMessageKey.INVALID_COST_SHARING_PHONE_NUMBER);
                    } else if (!phoneCostService.isPhoneCostCheaperThanLimit(org.getId(), phoneNumber, countryCode)) {
                        result.addErrorMessage(ValidationMessageKey.PHONE_COST_TOO_HIGH);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Takes the text before the first space as the country code; a number with no space returns
     * the whole string.
     */
    private String extractCountryCode(String phoneNumber) {
        return phoneNumber.split(" ")[0];
    }

    /**
     * Empty addresses stop at the required-field error and are not recorded.
     */
    private ValidationResult validateEmailAddress(int index, Invitation invitation, Organization org) {
        String emailAddress = invitation.getEmailAddress();
        ValidationResult result = new ValidationResult.Builder().id("emailField").index(index).build();

        if (StringUtility.isEmptyString(emailAddress)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
            return result;
        }

        boolean isValid = EmailValidator.isValid(emailAddress);
        if (!isValid) {
            result.addErrorMessage(ValidationMessageKey.INVALID_EMAIL_FORMAT);
        }

        // The duplicate checks run only on a well-formed address. Both checks can fire and add the
        // same key twice.
        if (result.isSuccess()) {
            if (emailAddresses.contains(emailAddress)) {
                result.addErrorMessage(ValidationMessageKey.EMAIL_ADDRESS_ALREADY_IN_USE);
            }

            // A true result from the service is treated as the address already being a login in
            // this organization.
            if (invitationService.isTargetNameUnique(emailAddress, org.getId())) {
                result.addErrorMessage(ValidationMessageKey.EMAIL_ADDRESS_ALREADY_IN_USE);
            }
        }

        // The domain check runs even when earlier errors were added, so a bad address can also
        // report a domain error.
        ValidationResult validationResult = validateEmailDomain(org, emailAddress, result);

        // Only addresses with no error are recorded, so a rejected row does not mark its address
        // as taken for later rows.
        if (!validationResult.isError()) {
            emailAddresses.add(emailAddress);
        }
        return validationResult;
    }

    /**
     * Adds an error to the given result and returns that same object. If the email device name has
     * no domain list, every address passes.
     */
    private ValidationResult validateEmailDomain(Organization org, String emailAddress, ValidationResult result) {
        OrgDeviceName deviceName = DeviceFactory.getDeviceName(org, DeviceType.EMAIL);
        Set<String> domainsList = deviceName.getDomainsList();
        if (domainsList != null && domainsList.size() > 0) {
            boolean isValidDomain = false;

            for (String domain : domainsList) {
                // Domains that fail DomainUtility validation are skipped and can never match.
                if (DomainUtility.validateDomainName(domain) && isAddressInDomain(emailAddress, domain)) {
                    isValidDomain = true;
                    break;
                }
            }
            if (!isValidDomain) {
                ValidationMessageKey message = ValidationMessageKey.INCORRECT_EMAIL_DOMAIN_NAME_ONE;
                String domainList = deviceName.getDomains();
                // Picks the plural message when the raw domain string contains a comma, and passes
                // that string as the message argument.
                if (domainList.contains(",")) {
                    message = ValidationMessageKey.INCORRECT_EMAIL_DOMAIN_NAME_MANY;
                }
                result.addErrorMessage(message, domainList);
            }
            return result;
        }
        return result;
    }

    /**
     * Compares the text after the last '@' against the domain, trimmed and lower-cased. A host
     * equal to the domain matches, and so does any subdomain host ending in "." plus the domain. A
     * host that merely ends with the same letters, without the dot, does not match. Returns false
     * when there is no '@'.
     */
    private static boolean isAddressInDomain(String emailAddress, String domain) {
        int at = emailAddress.lastIndexOf('@');
        if (at < 0) {
            return false;
        }
        String host = emailAddress.substring(at + 1).trim().toLowerCase(Locale.ENGLISH);
        String expected = domain.trim().toLowerCase(Locale.ENGLISH);
        return host.equals(expected) || host.endsWith("." + expected);
    }

}
