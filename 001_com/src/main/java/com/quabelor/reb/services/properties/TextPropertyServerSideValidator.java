/*
 * Validates text properties and their values on the server. validateProperty adds length,
 * default-value and pattern checks to the base definition checks. validateValue checks either a
 * simple text value or a translated text value; when the property's validate flag is set, it then
 * matches the text against the property's regular expression through the PropertyService. The
 * language sets given at construction are passed unchanged to the translation checks.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.validation.PropertyValidationHelper;
import com.quabelor.reb.client.properties.validation.TextPropertyValidator;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.SimpleTextPropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class TextPropertyServerSideValidator extends PropertyServerSideValidator{

	/**
	 * Supported languages used by the translation checks; null when the one-argument constructor
	 * is used.
	 */
	private final Set<String> languages;
	/**
	 * Recording languages handed to validateRecordedTranslations; also null when the one-argument
	 * constructor is used.
	 */
	private final Set<String> recordingLanguages;

	/**
	 * Constructor accepting a PropertyService
	 *
	 * @param service PropertyServices that can be used to validate the property
	 */
	public TextPropertyServerSideValidator(PropertyService service) {
		this(service, null, null);
	}

	/**
	 * Constructor accepting a PropertyService plus languages.
	 *
	 * @param service PropertyServices that can be used to validate the property
	 * @param recordingLanguages: the recording languages
	 * @param languages: the supported languages
	 */
	public TextPropertyServerSideValidator(PropertyService service, Set<String> recordingLanguages, Set<String> languages) {
		super(service, new TextPropertyValidator());

		this.languages = languages;
		this.recordingLanguages = recordingLanguages;
	}

	/**
	 * Validates the property definition for its publication.This includes all the validations
	 * that are validated by the PropertyValidator class
	 *
	 * @param property The TextProperty that will be validated
	 * @return The Validation Result with the results of some field of the TextProperty definition 
	 */
	@Override
	public ValidationResults validateProperty(Property property) {		
		TextProperty textProperty = (TextProperty)property;
		ValidationResults results = super.validateProperty(textProperty);

		// The minimum and maximum lengths are passed in opposite order to the two size checks, and
		// both checks get the same third argument.
		results.addResult(PropertyValidationHelper.validateMinimumSize(textProperty.getMinLength(), textProperty.getMaxLength(), 20000L));
		results.addResult(PropertyValidationHelper.validateMaximumSize(textProperty.getMaxLength(), textProperty.getMinLength(), 20000L));
		results.addResult(validateDefaultValue(textProperty));
		results.addResult(validatePattern(textProperty));

		return results;
	}

	public ValidationResult validateDefaultValue(TextProperty property) {
		// The regex check runs only when the static checks pass, the default value is non-empty
		// and the validate flag is on. The default is wrapped in a one-element list because the
		// service matches lists of strings.
		ValidationResult result = TextPropertyValidator.validateDefaultValue(property);

		if(result.isSuccess()) {						
			String defaultValue = property.getDefaultValue();
			boolean isValidate = property.getValidate();
			if(!ValidationHelper.isEmpty(defaultValue) && isValidate )
			{
				String regex = property.getValidationRegularExpression();
				List<String> values = new ArrayList<String>();
				values.add(defaultValue);							
				boolean isMatch = getService().isMatchRegularExpression(values, regex);
				if(!isMatch)
					result.addErrorMessage(ValidationMessageKey.MUST_MATCH_SPECIFIED_PATTERN);
			}
		}

		return result;
	}

	public ValidationResult validatePattern(TextProperty property) {
		// The service checks the expression's validity only after the static pattern check passes,
		// and only when the expression is non-empty and validation is enabled. Otherwise the
		// static result is returned as is.
		ValidationResult result = PropertyValidationHelper.validatePattern(property.getValidationRegularExpression());

		if(result.isSuccess())
		{			
			String regex = property.getValidationRegularExpression();
			boolean isValidate = property.getValidate();
			if(!ValidationHelper.isEmpty(regex) && isValidate)
			{		
				boolean isValid = getService().isValidRegularExpression(regex);
				if(!isValid)
					result.addErrorMessage(ValidationMessageKey.INVALID_PATTERN);
			}
		}
		return result;
	}


	@Override
	public ValidationResults validateValue(PropertyValue propertyValue) {
		ValidationResults results = new ValidationResults();
		ValidationResult result = null;
		TextPropertyValue textPropertyValue;
		// Simple values carry one string. Any other value is cast to TextPropertyValue, so a value
		// of an unrelated type fails with ClassCastException.
		if (propertyValue instanceof SimpleTextPropertyValue){
			SimpleTextPropertyValue simpleTextPropertyValue = (SimpleTextPropertyValue)propertyValue;
			result = TextPropertyValidator.validateValue(simpleTextPropertyValue);

			if(result.isSuccess())
			{
				boolean isValidate = simpleTextPropertyValue.getProperty().getValidate();
				if(isValidate)
				{
					String regex = simpleTextPropertyValue.getProperty().getValidationRegularExpression();
					// The whole value is matched as one string, and its line breaks are kept,
					// unlike in the translated branch.
					List<String> obj = Arrays.asList(propertyValue.getValueAsString());
					boolean isMatch = getService().isMatchRegularExpression(obj, regex);
					if(!isMatch)
						result.addErrorMessage(ValidationMessageKey.MUST_MATCH_SPECIFIED_PATTERN);
				}
			}

		}
		else{
			textPropertyValue = (TextPropertyValue)propertyValue;
			result = TextPropertyValidator.validateValue(textPropertyValue);
			if(result.isSuccess())
			{
				// These three sub-results are computed only when the base value check passed. They
				// go into results ahead of the main result, which is added last.
				results.addResult(TextPropertyValidator.validateIsRecordingLaunched(textPropertyValue));

				results.addResult(TextPropertyValidator.validateRecordedTranslations(textPropertyValue, recordingLanguages, languages));
				results.addResult(TextPropertyValidator.validateTranslations(textPropertyValue, languages));

				boolean isValidate = propertyValue.getProperty().getValidate();
				if(isValidate)
				{
					List<String> values = new ArrayList<String>();
					for (Translation translation : textPropertyValue.getValue()){
						String value = translation.getValue();
						if(!ValidationHelper.isEmpty(value))
						{ value = value.replaceAll("[\r\n]", "");
						values.add(value);
						}
					}

					String regex = textPropertyValue.getProperty().getValidationRegularExpression();
					// When every translation is empty, the list stays empty, no pattern check is
					// made and no pattern error can be added.
					if(!values.isEmpty())
					{
						boolean isMatch = getService().isMatchRegularExpression(values, regex);
						if(!isMatch)
							result.addErrorMessage(ValidationMessageKey.MUST_MATCH_SPECIFIED_PATTERN);
					}
				}
			}
		}

		// In both branches the main result, carrying any pattern error, is the last entry in
		// results.
		results.addResult(result);		

		return results;

	}

}
