/*
 * Checks integrations, endpoints, constants, shared functions and script steps by pairing the
 * format checks of an IntegrationValidator with uniqueness lookups made through an
 * IntegrationService. Each public validate method starts a fresh ValidationResults and adds one
 * result per check, so callers inspect the whole set rather than stopping at the first failure.
 * Name checks run the basic name rule first and query the service for uniqueness only when that
 * rule passes. Script step inputs and outputs are checked against a set seeded with the names the
 * service already holds for the step, so duplicates are caught both against stored fields and
 * within the submitted list.
 */
package com.quabelor.reb.services.integrations;

import com.quabelor.model.integrations.AuthenticationType;
import com.quabelor.model.integrations.Integration;
import com.quabelor.model.integrations.IntegrationConstant;
import com.quabelor.model.integrations.IntegrationEndpoint;
import com.quabelor.model.integrations.IntegrationEndpointType;
import com.quabelor.model.integrations.IntegrationScriptStep;
import com.quabelor.model.integrations.IntegrationScriptStepField;
import com.quabelor.model.integrations.IntegrationScriptStepInput;
import com.quabelor.model.integrations.IntegrationScriptStepOutput;
import com.quabelor.model.integrations.IntegrationSharedFunction;
import com.quabelor.model.integrations.IntegrationValidator;
import com.quabelor.model.integrations.SendWebhookIntegration;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class IntegrationServerSideValidator {

    /**
     * Built once in the constructor and used by every method for the format-level checks; the
     * service below supplies only lookups and uniqueness answers.
     */
    private IntegrationValidator validator;
    private IntegrationService integrationService;

    public IntegrationServerSideValidator(IntegrationService service) {

        integrationService = service;
        validator = new IntegrationValidator();
    }

    /**
     * The name, environment, operation and default form checks are added for every integration;
     * only a SendWebhookIntegration gets the extra webhook check.
     */
    public ValidationResults validateIntegration(Integration integration) {

        ValidationResults results = new ValidationResults();

        results.addResult(validateIntegrationName(integration)); // Server Side Validation
        results.addResult(validator.validateEnvironment(integration));
        results.addResult(validator.validateOperation(integration));
        results.addResult(validator.validateDefaultForm(integration));

        if (integration instanceof SendWebhookIntegration) {
            SendWebhookIntegration webhookIntegration = (SendWebhookIntegration) integration;
            IntegrationEndpoint endpoint = null;
            // The endpoint is looked up only when the webhook names one; otherwise
            // validateSendWebhook receives null and decides how a missing endpoint is reported.
            if (webhookIntegration.getEndpointId() != null) {
                endpoint = integrationService.getIntegrationEndpoint(webhookIntegration.getEndpointId());
            }
            results.addResult(validator.validateSendWebhook(webhookIntegration, endpoint));
        }

        return results;
    }

    /**
     * The auth type picks which credential checks apply; getAuthType() is called without a null
     * check, so callers must set it before validating.
     */
    public ValidationResults validateIntegrationEndpoint(IntegrationEndpoint integrationEndpoint) {

        ValidationResults results = new ValidationResults();

        results.addResult(validateIntegrationEndpointName(integrationEndpoint)); // Server Side Validation
        if (AuthenticationType.requireUrl(integrationEndpoint.getAuthType())) {
            results.addResult(validator.validateUrl(integrationEndpoint));
        }

        // The branches are exclusive and tested in order, so the client id and secret checks run
        // only for the two named types when isOAuth2Type() returned false for them.
        if (integrationEndpoint.getAuthType().isOAuth2Type()) {
            results.addResult(validator.validateAccessTokenUrl(integrationEndpoint));
        } else if (integrationEndpoint.getAuthType() == AuthenticationType.OAUTH_SLACK
                || integrationEndpoint.getAuthType() == AuthenticationType.OAUTH2_GOOGLE) {
            results.addResult(validator.validateClientId(integrationEndpoint));
            results.addResult(validator.validateClientSecret(integrationEndpoint));
        } else if (integrationEndpoint.getAuthType() != AuthenticationType.NO_AUTH) {
            results.addResult(validator.validateUserName(integrationEndpoint));
            // The password is checked only for endpoints not of type QUABELOR and only when a
            // password is supplied, so a null password leaves any stored one as it is.
            if (integrationEndpoint.getType() != IntegrationEndpointType.QUABELOR
                    && integrationEndpoint.getPassword() != null) {
                results.addResult(validator.validatePassword(integrationEndpoint));
            }
        }

        return results;
    }

    /**
     * A name that fails the basic rule keeps only that failure; the service is asked about
     * uniqueness only for a well-formed name, so one result never carries both errors.
     */
    private ValidationResult validateIntegrationName(Integration integration) {
        ValidationResult result = validator.validateName(integration);
        if (result.isSuccess()) {
            // check to make sure that the name is unique only if the name passes validation
            if (!integrationService.isIntegrationNameUnique(integration)) {
                result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
            }
        }
        return result;
    }

    /**
     * Same two-stage check as for integrations, but uniqueness is judged by the service among
     * endpoints rather than integrations.
     */
    private ValidationResult validateIntegrationEndpointName(IntegrationEndpoint integrationEndpoint) {
        ValidationResult result = validator.validateName(integrationEndpoint);
        if (result.isSuccess()) {
            // check to make sure that the name is unique only if the name passes basic validation
            if (!integrationService.isIntegrationEndpointNameUnique(integrationEndpoint)) {
                result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
            }
        }

        return result;
    }


    /**
     * The name, description and value checks each add their own result, so a constant with several
     * problems reports all of them in one pass.
     */
    public ValidationResults validateIntegrationConstant(IntegrationConstant integrationConstant) {

        ValidationResults results = new ValidationResults();

        results.addResult(validateIntegrationConstantName(integrationConstant));
        results.addResult(validator.validateDescription(integrationConstant));
        results.addResult(validator.validateValue(integrationConstant));


        return results;
    }

    /**
     * Public so a constant's name can be checked on its own; it uses the same rule as
     * validateIntegrationName, with the uniqueness question sent to the constant lookup.
     */
    public ValidationResult validateIntegrationConstantName(IntegrationConstant integrationConstant) {

        ValidationResult result = validator.validateName(integrationConstant);
        if (result.isSuccess()) {
            // check to make sure that the name is unique only if the name passes validation
            if (!integrationService.isIntegrationConstantNameUnique(integrationConstant)) {
                result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
            }
        }
        return result;
    }

    /**
     * Only the name is checked for a shared function; the results wrapper keeps the same return
     * shape as the other public entry points.
     */
    public ValidationResults validateIntegrationSharedFunction(IntegrationSharedFunction integrationSharedFunction) {

        ValidationResults results = new ValidationResults();

        results.addResult(validateIntegrationSharedFunctionName(integrationSharedFunction));

        return results;
    }

    public ValidationResult validateIntegrationSharedFunctionName(IntegrationSharedFunction integrationSharedFunction) {


        ValidationResult result = validator.validateName(integrationSharedFunction);

        if (result.isSuccess()) {
            // check to make sure that the name is unique only if the name passes validation

            if (!integrationService.isIntegrationSharedFunctionNameUnique(integrationSharedFunction)) {
                result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
            }
        }
        return result;
    }

    /**
     * The name result is added singly, while inputs and outputs return one result per field and
     * are merged with addResults.
     */
    public ValidationResults validateIntegrationScriptStep(IntegrationScriptStep integrationScriptStep) {

        ValidationResults results = new ValidationResults();

        results.addResult(validateIntegrationScriptStepName(integrationScriptStep));
        results.addResults(validateIntegrationScriptStepInputs(integrationScriptStep));
        results.addResults(validateIntegrationScriptStepOutputs(integrationScriptStep));

        return results;
    }

    private ValidationResult validateIntegrationScriptStepName(IntegrationScriptStep integrationScriptStep) {

        ValidationResult result = validator.validateName(integrationScriptStep);

        if (result.isSuccess()) {
            // check to make sure that the name is unique only if the name passes validation

            if (!integrationService.isIntegrationScriptStepNameUnique(integrationScriptStep)) {
                result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
            }
        }
        return result;

    }

    /**
     * Stored names for the step id seed the set before any submitted input is checked. With stored
     * names {a} and inputs [a, b, b], the first a and the second b get NAME_ALREADY_IN_USE, and
     * the first b passes.
     */
    private ValidationResults validateIntegrationScriptStepInputs(IntegrationScriptStep integrationScriptStep) {

        ValidationResults results = new ValidationResults();

        List<IntegrationScriptStepInput> inputList = integrationScriptStep.getInputs();
        Set<String> existingNames = integrationService.getIntegrationScriptStepInputs(integrationScriptStep.getId())
                .stream()
                .map(IntegrationScriptStepField::getName)
                .collect(Collectors.toSet());

        inputList.forEach(input -> results.addResult(validateIntegrationScriptStepField(existingNames, input)));

        return results;
    }

    /**
     * Outputs use their own set seeded from stored outputs, so an input and an output may share a
     * name without an error.
     */
    private ValidationResults validateIntegrationScriptStepOutputs(IntegrationScriptStep integrationScriptStep) {
        ValidationResults results = new ValidationResults();
        List<IntegrationScriptStepOutput> outputList = integrationScriptStep.getOutputs();
        Set<String> existingNames = integrationService.getIntegrationScriptStepOutputs(integrationScriptStep.getId())
                .stream()
                .map(IntegrationScriptStepField::getName)
                .collect(Collectors.toSet());

        outputList.forEach(output -> results.addResult(validateIntegrationScriptStepField(existingNames, output)));

        return results;
    }

    /**
     * Set.add returns false when the name is already present, and the set keeps each name it
     * accepts, so later fields in the same list see earlier ones. The result is keyed by the
     * field's validation id, which ties the error to that field.
     */
    private <T extends IntegrationScriptStepField> ValidationResult validateIntegrationScriptStepField(Set<String> existingNames, T field) {
        ValidationResult fieldResult = new ValidationResult(field.getValidationFieldNameId());
        if (!existingNames.add(field.getName())) {
            fieldResult.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
        }
        return fieldResult;
    }
}
