/*
 * Validates a subscription domain on the server by combining the shared form rules in
 * SubscriptionFormValidator with a name-uniqueness lookup through SubscriptionService.
 * validateSubscriptionDomain collects one result for the name and one for the description into a
 * single ValidationResults. The name result comes from validateNameUniqueness, so it carries both
 * format and uniqueness errors.
 */
package com.mitebex.apex.services.validatiion;

import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.services.view.SubscriptionService;
import com.quabelor.reb.client.subscription.SubscriptionFormValidator;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

public class SubscriptionFormServerSideValidator {

    protected SubscriptionFormValidator validator = null;
    protected SubscriptionService service = null;

    public SubscriptionFormServerSideValidator(SubscriptionService service) {
        this.service = service;
        this.validator = new SubscriptionFormValidator();
    }

    public ValidationResults validateSubscriptionDomain(SubscriptionDomain subscriptionDomain){
        ValidationResults results = new ValidationResults();
        results.addResult(validateNameUniqueness(subscriptionDomain.getName(), subscriptionDomain.getId(), subscriptionDomain.getOrganizationId()));
        results.addResult(validateDescription(subscriptionDomain.getDescription()));
        return results;
    }

    public ValidationResult validateName(String name){
        return validator.validateName(name);
    }

    public ValidationResult validateDescription(String desc){
        return validator.validateDescription(desc);
    }

    /**
     * The service lookup runs only when the name already passes the format rules, so a malformed
     * name gets only its format errors and causes no query; the domain id and organization id go
     * to the lookup unchanged.
     */
    public ValidationResult validateNameUniqueness(String subName, Long subId, Long companyId){
        ValidationResult result = validator.validateName(subName);
        if (result.isSuccess()
                && service.checkIfSubscriptionDomainNameExists(subName, subId, companyId)){

            result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
        }

        return result;
    }
}
