/*
 * Checks the fields of integrations, endpoints, constants, shared functions and script steps,
 * returning one ValidationResult per field, keyed by the form field id it reports on. Simple
 * checks create a ValidationResult and add error messages to it. URL and credential checks set
 * status and message key on a ValidationResult.Builder. Name checks share validateRequiredLength,
 * and URL checks share the private validateUrl, which first assembles the URI with
 * buildURILikeXerus and then runs an http/https UrlValidator. The class holds no state, so its
 * methods can be called in any order.
 */
package com.quabelor.model.integrations;

import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResult.Builder;
import com.quabelor.reb.client.validation.ValidationResult.Status;
import com.quabelor.reb.client.validation.ValidationResult.Type;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.RegexValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;

public class IntegrationValidator
{
	/**
	 * Integration names are required and limited to 2000 characters, reported on "webhookName".
	 */
	public ValidationResult validateName(Integration integration)
	{
		String name = integration.getName();

		return validateRequiredLength(name, "webhookName", 2000);
	}

	public ValidationResult validateDefaultForm(Integration integration)
	{
		// The default form UUID is turned into a string, or stays null if absent; a standard UUID
		// string is 36 characters, so only longer values are flagged. There is no required check
		// here.
		String defaultFormUuid = Objects.toString(integration.getDefaultFormUuid(), null);

		ValidationResult result = new ValidationResult("webhookForm");
		if (ValidationHelper.isExceedMaxChars(defaultFormUuid, 36)) {
			List<String> args = new ArrayList<>();
			args.add(String.valueOf(36));
			result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
		}

		return result;
	}

	public ValidationResult validateOperation(Integration integration)
	{
		// The operation enum is reduced to its name, so a missing operation becomes null and fails
		// the required check.
		String operation = integration.getOperation() != null ? integration.getOperation().name() : null;

		ValidationResult result = new ValidationResult("webhookAction");
		if (ValidationHelper.isEmpty(operation)) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
		}

		return result;
	}

	public ValidationResult validateEnvironment(Integration integration)
	{
		String environment = integration.getExecutionEnvironment() != null ? integration.getExecutionEnvironment().name() : null;

		ValidationResult result = new ValidationResult("webhookEnvironment");
		if (ValidationHelper.isEmpty(environment)) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
		}

		return result;
	}

	/**
	 * Same required-then-length rule as validateRequiredLength, but the result carries
	 * Type.INTEGRATION and the limit travels as a list argument.
	 */
	public ValidationResult validateName(IntegrationEndpoint integrationEndpoint)
	{
		String name = integrationEndpoint.getName();
		ValidationResult result = new ValidationResult("endpointName", Type.INTEGRATION);

		if (ValidationHelper.isEmpty(name)) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
		} else if (ValidationHelper.isExceedMaxChars(name, 2000)) {
			List<String> args = new ArrayList<>();
			args.add(String.valueOf(2000));
			result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
		}

		return result;
	}

	/**
	 * A missing integration fails at once as a required "webhookEndpoint". Otherwise the path is
	 * checked only when an endpoint exists, its auth type is not OAUTH2_FORCE and a path is set.
	 * If any of these is false, the builder is built without a status.
	 */
	public ValidationResult validateSendWebhook(SendWebhookIntegration integration, IntegrationEndpoint webhookEndpoint)
	{
		if (integration == null) {
			ValidationResult result = new ValidationResult("webhookEndpoint", Type.INTEGRATION);
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
			return result;
		}

		Builder builder = new Builder().id("webhookEndpointPath").type(Type.INTEGRATION);

		if (webhookEndpoint != null
		        && webhookEndpoint.getAuthType() != AuthenticationType.OAUTH2_FORCE
		        && integration.getEndpointPath() != null) {
			if (ValidationHelper.isExceedMaxChars(integration.getEndpointPath(), 2000)) {
				List<String> args = new ArrayList<>();
				args.add(String.valueOf(2000));
				builder.status(Status.ERROR)
				       .key(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH)
				       .messageArgs(args);
			} else {
				// The endpoint's base URL and the integration's extra path are validated together
				// as one combined URI.
				validateUrl(webhookEndpoint.getUrl(), integration.getEndpointPath(), builder);
			}
		}

		return builder.build();
	}

	public ValidationResult validateUrl(IntegrationEndpoint integrationEndpoint)
	{
		String url = integrationEndpoint.getUrl();
		Builder builder = new Builder().id("endpointUrl").type(Type.INTEGRATION);
		validateUrl(url, null, builder);
		return builder.build();
	}

	public ValidationResult validateAccessTokenUrl(IntegrationEndpoint integrationEndpoint)
	{
		String accessTokenUrl = integrationEndpoint.getoAuthTokenUrl();
		Builder builder = new Builder().id("endpointOAuthTokenUrl").type(Type.INTEGRATION);
		// The token URL is validated only for OAuth2 auth types; for other types the result
		// carries just its id.
		if (integrationEndpoint.getAuthType().isOAuth2Type()) {
			validateUrl(accessTokenUrl, null, builder);
		}
		return builder.build();
	}

	@SuppressWarnings("deprecation")
	private Builder validateUrl(String url, String extraPath, Builder builder)
	{
		// Checks stop at the first failure: empty, then over 2000 characters, then URI assembly,
		// then UrlValidator. Only one error key ends up on the builder.
		if (ValidationHelper.isEmpty(url)) {
			builder.status(Status.ERROR).key(ValidationMessageKey.IS_REQUIRED_FIELD);
		} else if (ValidationHelper.isExceedMaxChars(url, 2000)) {
			List<String> args = new ArrayList<>();
			args.add(String.valueOf(2000));
			builder.status(Status.ERROR)
			       .key(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH)
			       .messageArgs(args);
		} else {
			try {
				URI uri = buildURILikeXerus(url, extraPath);
				String[] schemes = { "http", "https" };
				RegexValidator authorityValidator = new RegexValidator("^[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]", false);
				@SuppressWarnings("deprecation")
				UrlValidator validator = new UrlValidator(schemes, authorityValidator, 8);

				String uriString = uri.toString();
				if (!validator.isValid(uriString)) {
					String[] uriParts = uriString.split(":");

					if (!Arrays.asList(schemes).contains(uriParts[0].toLowerCase())) {
						builder.status(Status.ERROR).key(ValidationMessageKey.INVALID_URL_PROTOCOL);
					} else {
						builder.status(Status.ERROR).key(ValidationMessageKey.INVALID_URL);
					}
				}
			} catch (URISyntaxException ex) {
				builder.status(Status.ERROR).key(ValidationMessageKey.INVALID_URL);
			}
		}
		return builder;
	}

	/**
	 * The field id switches to the OAuth variant for OAuth2 auth types. Usernames are required,
	 * limited to 200 characters and must not contain a colon, checked in that order.
	 */
	public ValidationResult validateUserName(IntegrationEndpoint integrationEndpoint)
	{
		String userName = integrationEndpoint.getUsername();
		Builder builder = new Builder().id("endpointUsername");
		if (integrationEndpoint.getAuthType().isOAuth2Type()) {
			builder.id("endpointOAuthUsername");
		}

		if (ValidationHelper.isEmpty(userName)) {
			builder.status(Status.ERROR).key(ValidationMessageKey.IS_REQUIRED_FIELD);
		} else if (ValidationHelper.isExceedMaxChars(userName, 200)) {
			List<String> args = new ArrayList<>();
			args.add(String.valueOf(200));
			builder.status(Status.ERROR)
			       .key(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH)
			       .messageArgs(args);
		} else if (userName.contains(":")) {
			builder.status(Status.ERROR).key(ValidationMessageKey.INVALID_USERNAME);
		}

		return builder.build();
	}

	/**
	 * Only presence is checked; passwords have no length or content rule here.
	 */
	public ValidationResult validatePassword(IntegrationEndpoint integrationEndpoint)
	{
		String password = integrationEndpoint.getPassword();

		Builder builder = new Builder().id("endpointPassword");
		if (integrationEndpoint.getAuthType().isOAuth2Type()) {
			builder.id("endpointOAuthPassword");
		}
		if (ValidationHelper.isEmpty(password)) {
			builder.status(Status.ERROR).key(ValidationMessageKey.IS_REQUIRED_FIELD);
		}

		return builder.build();
	}

	/**
	 * Constant names have a tighter limit of 80 characters.
	 */
	public ValidationResult validateName(IntegrationConstant integrationConstant)
	{
		String name = integrationConstant.getName();

		return validateRequiredLength(name, "constantName", 80);
	}

	/**
	 * Description is optional: an empty value passes, and only a non-empty one longer than 2000
	 * characters fails.
	 */
	public ValidationResult validateDescription(IntegrationConstant integrationConstant)
	{
		String description = integrationConstant.getDescription();

		ValidationResult result = new ValidationResult("constantDescription");
		if (!ValidationHelper.isEmpty(description)) {
			if (ValidationHelper.isExceedMaxChars(description, 2000)) {
				List<String> args = new ArrayList<>();
				args.add(String.valueOf(2000));
				result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
			}
		}

		return result;
	}

	public ValidationResult validateValue(IntegrationConstant integrationConstant)
	{
		String value = integrationConstant.getValue();

		ValidationResult result = new ValidationResult("constantValue");
		if (!ValidationHelper.isEmpty(value)) {
			if (ValidationHelper.isExceedMaxChars(value, 2000)) {
				List<String> args = new ArrayList<>();
				args.add(String.valueOf(2000));
				result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
			}
		}

		return result;
	}

	public ValidationResult validateName(IntegrationSharedFunction integrationSharedFunction)
	{
		String name = integrationSharedFunction.getName();

		return validateRequiredLength(name, IntegrationSharedFunction.NAME_FIELD_ID, IntegrationSharedFunction.NAME_MAX_CHARS);
	}

	public ValidationResult validateName(IntegrationScriptStep integrationScriptStep)
	{
		String name = integrationScriptStep.getName();

		return validateRequiredLength(name, IntegrationScriptStep.NAME_FIELD_ID, IntegrationScriptStep.NAME_MAX_CHARS);
	}

	/**
	 * Required takes precedence over length, so an empty name gets only IS_REQUIRED_FIELD. The
	 * limit is passed as a single string message argument.
	 */
	private ValidationResult validateRequiredLength(String name, String fieldName, int maxChars)
	{
		ValidationResult result = new ValidationResult(fieldName);

		if (ValidationHelper.isEmpty(name)) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
		} else if (ValidationHelper.isExceedMaxChars(name, maxChars)) {
			result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, String.valueOf(maxChars));
		}

		return result;
	}

	protected URI buildURILikeXerus(String url, String extraPath) throws URISyntaxException
	{
		if (StringUtils.isEmpty(url)) {
			throw new URISyntaxException(url == null ? "" : url, "No valid URL set on endpoint ");
		}

		URI uri = new URI(url);

		String path = uri.getPath();

		// A URL with no path is treated as rooted, so the join below has a path to append to.
		if (StringUtils.isEmpty(path)) {
			path = "/";
		}

		List<NameValuePair> extraParams = null;

		if (!StringUtils.isEmpty(extraPath)) {
			// The separator is chosen before trimming: it is empty only when the path lacks a
			// trailing slash and extraPath starts with "?", so a bare query attaches directly to
			// the path.
			String separator = (!path.endsWith("/") && extraPath.startsWith("?")) ? "" : "/";
			// Only one trailing slash on the path and one leading slash on extraPath are removed,
			// so the join yields a single "/" between them.
			path = path.replaceAll("/$", "");
			extraPath = extraPath.replaceAll("^/", "");
			path += (separator + extraPath);

			if (path.contains("?")) {
				String extraQuery = path.substring(path.indexOf("?") + 1);
				path = path.substring(0, path.indexOf("?"));
				// The text after the first "?" is decoded as UTF-8 name/value pairs, so encoded
				// characters are re-encoded once by URIBuilder.addParameter.
				extraParams = URLEncodedUtils.parse(new URI("http://example.com?" + extraQuery), "UTF-8");
			}
		}

		// URIBuilder keeps the original URL's scheme, host and existing query, and only the path
		// is replaced.
		URIBuilder builder = new URIBuilder(uri).setPath(path);

		if ((extraParams != null) && (extraParams.size() > 0)) {
			for (NameValuePair pair : extraParams) {
				// Parameters are appended, not replaced, so a name present in both the URL and
				// extraPath appears twice.
				builder.addParameter(pair.getName(), pair.getValue());
			}
		}

		return builder.build();
	}

	/**
	 * The OAuth client id is required; no length limit is applied.
	 */
	public ValidationResult validateClientId(IntegrationEndpoint integrationEndpoint)
	{
		String clientId = integrationEndpoint.getoAuthClientId();

		Builder builder = new Builder().id("endpointClientId");

		if (ValidationHelper.isEmpty(clientId)) {
			builder.status(Status.ERROR).key(ValidationMessageKey.IS_REQUIRED_FIELD);
		}

		return builder.build();
	}

	/**
	 * The OAuth client secret is required; no length limit is applied.
	 */
	public ValidationResult validateClientSecret(IntegrationEndpoint integrationEndpoint)
	{
		String secret = integrationEndpoint.getoAuthClientSecret();
		Builder builder = new Builder().id("endpointClientSecret");

		if (ValidationHelper.isEmpty(secret)) {
			builder.status(Status.ERROR).key(ValidationMessageKey.IS_REQUIRED_FIELD);
		}

		return builder.build();
	}
}
