package com.quabelor.reb.client.panel.validation;

import com.quabelor.reb.client.panel.InternationalizedResponseChoice;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ResponseChoiceValidator implements Serializable {
    private static final long serialVersionUID = 4349256425616655832L;
    public static final int MAX_FIELD_LENGTH = 255;

    /**
     * Validates a list of response options. In addition to the validation
     * of individual response options, this method also validates rules
     * that apply across the list, such as uniqueness of digits and messages.
     * @param responseChoices list of response options to validate
     */
    public ValidationResults validateResponseChoices(List<ResponseChoice> responseChoices,
    		String preferredLanguage){
        ValidationResults results = new ValidationResults();
        // A null list yields empty results. Null elements inside the list are not skipped before
        // validateResponseChoice, which dereferences them.
        if (responseChoices != null){
	
	        for (ResponseChoice responseChoice : responseChoices){
	            results.addResults(validateResponseChoice(responseChoice));
	        }
	
	        // Per-choice checks run first, so their results come before the cross-list uniqueness
	        // results.
	        results.addResults(validateUniqueness(responseChoices, preferredLanguage));
        }
        return results;
    }
    
    /**
     * Validates an individual response option.
     * @param responseChoice to validate
     * @return ValidationResults for validation
     */
    public ValidationResults validateResponseChoice(ResponseChoice responseChoice) {
    	ValidationResults results = new ValidationResults();
        /**
         * Validate textResponse, description, voicePrompt, digit
         */
    	results.addResult(validateField(responseChoice, ResponseChoice.Field.TEXT_RESPONSE));
    	results.addResult(validateField(responseChoice, ResponseChoice.Field.DESCRIPTION));
    	results.addResult(validateField(responseChoice, ResponseChoice.Field.VOICE_PROMPT));
    	results.addResult(validateDigit(responseChoice));

        return results;
    }
    
    public ValidationResult validateField(ResponseChoice responseChoice, ResponseChoice.Field field) {
    	String fieldContext = "rcTextResponseId";
    	if (field == ResponseChoice.Field.DESCRIPTION) {
    		fieldContext = "rcEmailDescriptionId";
    	} else if (field == ResponseChoice.Field.VOICE_PROMPT) {
    		fieldContext = "rcVoicePromptId";
    	}
    	
    	
        Set<InternationalizedResponseChoice> ircList = responseChoice.getInternationalizedChoices();
        
        boolean isEmpty = true;
        // Starts true and is cleared only when a non-empty value fits within MAX_FIELD_LENGTH. An
        // empty value therefore leaves it true, but the isEmpty branch takes priority below.
        boolean isToolong = true;
        
        if (ircList != null && !ircList.isEmpty()) {
        	for (InternationalizedResponseChoice rc : ircList) {
        		String value = "";
        		if (field ==  ResponseChoice.Field.TEXT_RESPONSE) {
        			value = rc.getTextResponse();
        		} else if (field ==  ResponseChoice.Field.DESCRIPTION) {
        			value = rc.getDescription();
        		} else if (field ==  ResponseChoice.Field.VOICE_PROMPT) {
        			value = rc.getVoicePrompt();
        		}
        		
        		// Only the first translation with a non-empty value is examined, in the set's
        		// iteration order. Later translations are checked neither for emptiness nor for
        		// length.
        		if (!ValidationHelper.isEmpty(value)) {
        			isEmpty = false;
        			// only the first non-empty translation is checked for length
        			if (!ValidationHelper.isExceedMaxChars(value, MAX_FIELD_LENGTH)) {
        				isToolong = false;
        			}
        			break;
        		}
        	}
        	
        } else {
        	String value = "";
        	if (field ==  ResponseChoice.Field.TEXT_RESPONSE) {
    			value = responseChoice.getTextResponse();
    		} else if (field ==  ResponseChoice.Field.DESCRIPTION) {
    			value = responseChoice.getDescription();
    		} else if (field ==  ResponseChoice.Field.VOICE_PROMPT) {
    			value = responseChoice.getVoicePrompt();
    		}
        	
        	if (!ValidationHelper.isEmpty(value)) {
    			isEmpty = false;
    		}
        	
        	if (!isEmpty && !ValidationHelper.isExceedMaxChars(value, MAX_FIELD_LENGTH)) {
    			isToolong = false;
    		}
        }

        ValidationResult result = null;
        ValidationResult.Builder vBuilder = new ValidationResult.Builder();

        
        vBuilder
        	.id(generateContext(fieldContext, responseChoice, null))
            .type(ValidationResult.Type.RESPONSE_CHOICE);
        
        // Returns null when the field is valid. Callers pass the result to addResult, so that
        // method must accept null.
        if (isEmpty) {
            result = vBuilder
	            	.status(ValidationResult.Status.ERROR)
	                .key(ValidationMessageKey.IS_REQUIRED_FIELD)
	                .build();
        } else if(isToolong){
        	result = vBuilder
	            	.status(ValidationResult.Status.ERROR)
	                .key(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH)
	                .build();
        }
        return result;
    }
    
    /**
     * Validates digits and messages are unique across a list of response options.
     * @param responseChoices
     * @param preferredLanguage
     * @return ValidationResults
     */
    public ValidationResults validateUniqueness(List<ResponseChoice> responseChoices,
    		String preferredLanguage) {
        ValidationResults results = new ValidationResults();
        results.addResults(validateDigitUniqueness(responseChoices));
        // validateLanguageUniqueness requires a non-null list, because it iterates the list
        // without checking. That is guaranteed only when this method is reached through
        // validateResponseChoices.
        results.addResults(validateLanguageUniqueness(responseChoices));
        return results;
    }

    
    /**
     * Validates that the text responses and voice prompts of each response option
     * match none of those of the other response options, in any language.
     * @param responseChoices
     * @return ValidationResults
     */
    private ValidationResults validateLanguageUniqueness(List<ResponseChoice> responseChoices) {
        ValidationResults results = new ValidationResults();
        for (ResponseChoice response : responseChoices) {
            if (response == null) {
                continue;
            }
            results.addResults(validateLanguageUniqueness(response, responseChoices));
        }
        return results;
    }

	private ValidationResults validateLanguageUniqueness(ResponseChoice responseChoice,
			List<ResponseChoice> source) {
		ValidationResults results = new ValidationResults();
        // Keys are compared case-insensitively, so "Yes" and "yes" from different choices count as
        // one key. The language codes of both are collected under whichever spelling was inserted
        // first.
        TreeMap<String, List<String>> allTextResponses = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        TreeSet<String> allVoicePrompts = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (ResponseChoice response : source) {
            // The choice under test is skipped by reference, not by UUID. A second instance that
            // is equal but not the same object would be compared against itself.
            if (response == null || response == responseChoice) {
                continue;
            }
            // getInternationalizedChoices() is iterated without a null check here, unlike
            // validateField, so each non-null choice must return a set, even an empty one.
            for (InternationalizedResponseChoice translation : response.getInternationalizedChoices()) {
                String textResponse = translation.getTextResponse();
                if (!ValidationHelper.isEmpty(textResponse)) {
                	// Both the lookup and the insert use the trimmed text, so " Yes " and "yes"
                	// collide.
                	if ( !allTextResponses.keySet().contains(textResponse.trim()) ) {
                		List<String> values = new ArrayList<String>();
                		allTextResponses.put(textResponse.trim(), values);
                	}
                	
                	allTextResponses.get(textResponse.trim()).add(translation.getLanguageCode());
                }

                String voicePrompt = translation.getVoicePrompt();
                if (!ValidationHelper.isEmpty(voicePrompt)) {
                    allVoicePrompts.add(voicePrompt.trim());
                }
            }
        }
        
        for (InternationalizedResponseChoice translation : responseChoice.getInternationalizedChoices()) {
            String textResponse = translation.getTextResponse();
            if (!ValidationHelper.isEmpty(textResponse)) {
            	// An exact case-insensitive duplicate gives MUST_BE_UNIQUE. The prefix check still
            	// runs afterwards, so a text can collect both kinds of error.
            	if ( allTextResponses.keySet().contains(textResponse.trim()) ) {
            		results.addResult(new ValidationResult.Builder()
            			.id(generateContext("rcTextResponseId", responseChoice, null))
            			.type(ValidationResult.Type.RESPONSE_CHOICE)
            			.status(ValidationResult.Status.ERROR)
            			.key(ValidationMessageKey.MUST_BE_UNIQUE)
            			.build());
            	}
            	
        		// The untrimmed text is passed, and checkResponseIsNotPrefix trims it itself. The
        		// value reaches that method only after the empty check above, so it is never null
        		// or blank there.
        		checkResponseIsNotPrefix(allTextResponses, translation, results, 
        				generateContext("rcTextResponseId", responseChoice, null));
            }

            String voicePrompt = translation.getVoicePrompt();
            if (!ValidationHelper.isEmpty(voicePrompt) && 
            		allVoicePrompts.contains(voicePrompt.trim())) {
                // Voice prompt errors carry the translation UUID in their context, while text
                // response errors above use only the choice UUID.
                results.addResult(new ValidationResult.Builder()
                	.id(generateContext("rcVoicePromptId", responseChoice, translation.getUuid().getUuid()))
                	.type(ValidationResult.Type.RESPONSE_CHOICE)
                	.status(ValidationResult.Status.ERROR)
                	.key(ValidationMessageKey.MUST_BE_UNIQUE)
                	.build());
            }
        }
		return results;
	}
	
	/**
     * Validates that a numeric response choice digit is between 0 and 8, inclusive.
     * @param responseChoice
     * @return ValidationResult for validation
     */
    public ValidationResult validateDigit(ResponseChoice responseChoice){
        ValidationResult result = null;
        // Digits 0 to 8 are allowed. Any other value, including 9 and negative numbers, gives
        // VALUE_OUT_OF_RANGE.
        if( responseChoice.getDigit()<0 || responseChoice.getDigit()>8 ){
            ValidationResult.Builder vBuilder = new ValidationResult.Builder();
            result = vBuilder.id(generateContext("rcDigitId", responseChoice, null)).type(ValidationResult.Type.RESPONSE_CHOICE)
                    .status(ValidationResult.Status.ERROR)
                    .key(ValidationMessageKey.VALUE_OUT_OF_RANGE)
                    .build();
        }
        return result;
    }
    
	/**
	 * Validates that digit is unique among a list of response choices
	 * @param responseChoices
	 * @return
	 */
	public ValidationResults validateDigitUniqueness(List<ResponseChoice> responseChoices){
        ValidationResults results = new ValidationResults();
        if( responseChoices != null ){
	        Map<String, Integer> digits = new HashMap<String, Integer>();
	        for( ResponseChoice responseChoice : responseChoices ){
	            // Every key is built with the same field name and a null external UUID. Two
	            // choices with the same UUID therefore overwrite each other, and only one of their
	            // digits is tested. A null entry in the list would fail on getDigit().
	            digits.put(generateContext("rcDigitId", responseChoice, null), responseChoice.getDigit());
	        }
	        results.addResults(validateDigitUniqueness(digits));
       }
       return results;
	}

    /**
     * Gathers all of the translations of the given field for this response choice into a Map so that it
     * can be added into the uniqueness test map (mentioned below).
     * @param responseChoice
     * @param language       The language to leave out of the resulting map (if checkCurrentLang is false)
     * @param field
     * @param checkCurrentLang
     * @return
     */
    private static Map<String, String> getFieldsFromI18nChoices(ResponseChoice responseChoice, String language, final ResponseChoice.Field field, final boolean checkCurrentLang) {
        Map<String, String> fields = new HashMap<String, String>();
        Set<InternationalizedResponseChoice> i18nChoices = responseChoice.getInternationalizedChoices();
        InternationalizedResponseChoice[] i18nChoiceArray = i18nChoices.toArray(new InternationalizedResponseChoice[i18nChoices.size()]);
        for( InternationalizedResponseChoice irc :  i18nChoiceArray) {
            boolean checkLang = true;
            // A translation in the given language is left out only when checkCurrentLang is false.
            // The only caller here passes true, so every language is included.
            if(!checkCurrentLang && irc.getLanguageCode().equals(language)){
                checkLang = false;
            }
            if(checkLang){
                if (field == ResponseChoice.Field.TEXT_RESPONSE) {
                    if (irc.getTextResponse() != null && !irc.getTextResponse().isEmpty()) {
                    	// Values are lowercased so the uniqueness test ignores case. Unlike
                    	// validateLanguageUniqueness, they are not trimmed.
                    	fields.put(generateContext("rcTextResponseId", responseChoice, irc.getUuid().getUuid()), irc.getTextResponse().toLowerCase());
                    }
                } else if (field == ResponseChoice.Field.VOICE_PROMPT) {
                    if (irc.getVoicePrompt() != null && !irc.getVoicePrompt().isEmpty()) {
                        fields.put(generateContext("rcVoicePromptId", responseChoice, irc.getUuid().getUuid()), irc.getVoicePrompt().toLowerCase());
                    }
                }
            }
        }
        return fields;
    }

    /**
     * Checks to see that the given value of field #field is unique among the translations
     * of all other response choices.
     * @param value                  The value to test (typically this is the value of a field that was just edited)
     * @param responseChoices        All of the response choices for this recipient rule
     * @param responseChoice         The current response choice
     * @param languageCode           The specified language
     * @param field                  The field to test (textResponse or voicePrompt)
     * @return
     */
    public static ValidationResults validateI18nUniqueness(String value,
                                                           List<ResponseChoice> responseChoices,
                                                           ResponseChoice responseChoice,
                                                           String languageCode,
                                                           ResponseChoice.Field field) {
        ValidationResults results = new ValidationResults();
        if( responseChoices != null ) {
            /**
             * The fields map holds all pairs of context (response choice UUID) to field pairs. Although we are only actually testing for Strings,
             * the map Key was extended to include the translation uuid here in order to build the context for the validation result. The map
             * value WILL BE TESTED DIRECTLY FOR UNIQUENESS.
             */
            Map<String, String> fields = new HashMap<String, String>();
            for( ResponseChoice rc :  responseChoices ) {
                // Choices are excluded by UUID equality rather than by reference. responseChoice
                // must be non-null and must have a UUID.
                if( !responseChoice.getUuid().equals(rc.getUuid()) ) {
                    fields.putAll(getFieldsFromI18nChoices(rc, languageCode, field, true));
                }
            }
            // The value is passed as given, not lowercased. Whether it matches the lowercased map
            // values depends on ValidationHelper.
            results.addResults(validateFieldUniqueness(value, fields));
        }
        return results;
    }

    /**
     * Generates the unique context variable used to discern which field of which response choice
     * the ValidationResult was intended to represent.
     *
     * @param fieldName     The ID assigned to the given field
     * @param responseChoice The current ResponseChoice, whose UUID is used
     * @param externalUuid  The UUID of the external child ResponseChoice (Note: This is only necessary if the component represents an internationalized field)
     * @return              A constructed context variable used for validation
     */
    public static String generateContext(String fieldName, ResponseChoice responseChoice, String externalUuid) {
        String responseChoiceUUID = "";
        if( responseChoice != null ) {
            responseChoiceUUID = responseChoice.getUuid().getUuid();
        }

        if( externalUuid == null ) {
            externalUuid = "";
        }

        // Example: fieldName "rcDigitId", UUID "ab12" and no external UUID give
        // "rcDigitId_{ab12}__<>". The braces delimit the choice UUID for
        // parseResponseChoiceUuidFromContext.
        return fieldName + "_{" + responseChoiceUUID + "}__<" + externalUuid + ">";
    }

    /**
     * Extracts the response uuid out of the context
     * @param context
     * @return responseChoice UUID
     */
    public static String parseResponseChoiceUuidFromContext(String context) {
    	// This takes the first '{' and the first '}'. It only works when the field name contains
    	// neither character and the UUID does not contain '}'. If either brace is missing, the
    	// result is null.
    	int beginIndex = context.indexOf('{');
    	int endIndex = context.indexOf('}');
    	
    	if (beginIndex > -1 && endIndex > -1) {
    		return context.substring(beginIndex + 1, endIndex);
    	} else {
    		return null;
    	}
    }

    /**
     * Validates and generates {@link com.quabelor.reb.client.validation.ValidationResult}s if each value within the given map is not
     * unique and returns an collection of the ValidationResults.
     *
     * @param digits A map of context variables (keys) to their respective digits (values).
     * @return An empty ValidationResults collection if all values within the given map are unique.
     */
    private static ValidationResults validateDigitUniqueness(final Map<String, Integer> digits) {
        return appendType(ValidationHelper.validateUniqueness(digits), ValidationResult.Type.RESPONSE_CHOICE);
    }
    
    /**
     * Validates and generates {@link com.quabelor.reb.client.validation.ValidationResult}s if the current text response
     * collides with any of the other text responses and returns an collection of the ValidationResults.
     *
     * @param currentTextResponse     The current textResponse being tested
     * @param otherTextResponses      Other textResponses to test for uniqueness
     * @return                        An empty ValidationResults collection if no collision was found
     */
    private static ValidationResults validateFieldUniqueness(String currentTextResponse, Map<String, String> otherTextResponses) {
        return appendType(ValidationHelper.validateTextResponseUniqueness(currentTextResponse, otherTextResponses), ValidationResult.Type.RESPONSE_CHOICE);
    }

    /**
     * Clones the error results of the given ValidationResults and updates the new instances with the given type (they were most likely
     * generated from the ValidationHelper static functions).
     *
     * @param validationResults The ValidationResults to process
     * @param type  The updated type
     * @return A collection of ValidationResults encapsulating context, status, message key and message arguments.
     */
    private static ValidationResults appendType(ValidationResults validationResults, ValidationResult.Type type) {
        ValidationResults processsedResults = new ValidationResults();
        // Only error results are copied, so any non-error results from ValidationHelper are
        // dropped. The type is overwritten and the other fields are carried over.
        for( ValidationResult result : validationResults.getErrorResults() ) {
            processsedResults.addResult(new ValidationResult.Builder()
                .id(result.getContext())
                .type(type)
                .status(result.getStatus())
                .key(result.getKey())
                .messageArgs(result.getMessageArgs())
                .build());
        }
        return processsedResults;
    }

    /**
     * Adds an error for each response (per language) that is a word prefix of the translation's
     * text response, or of which the translation's text response is a word prefix.
     *
     * @param allResponses
     * @param translation
     * @param results
     * @param context
     */
    private void checkResponseIsNotPrefix(TreeMap<String, List<String>> allResponses,
			InternationalizedResponseChoice translation, ValidationResults results, String context) {
		
		String currentResponse = translation.getTextResponse();
		
		for (Map.Entry<String, List<String>> response : allResponses.entrySet()) {
			
			// A match needs the shorter response followed by a space, so "yes" is flagged as a
			// prefix of "yes please" but not of "yesterday". Both sides are trimmed and lowercased
			// first.
			if (stringStartsWithIgnoreCase(currentResponse.trim(), response.getKey().trim() + ' ')) {
				// One error is added per language that uses the offending response, so one text
				// shared by several translations of other choices gives several errors.
				for (String lang : response.getValue()) {
					// A new list is built for each error. The order is shorter response, its
					// language, longer response, its language.
					List<String> offendingResponses = new ArrayList<String>();
					offendingResponses.add(response.getKey());
					offendingResponses.add(lang);
					offendingResponses.add(currentResponse);
					offendingResponses.add(translation.getLanguageCode());
					
					
	                results.addResult(new ValidationResult.Builder()
	                	.id(context)
	                	.type(ValidationResult.Type.RESPONSE_CHOICE)
	                	.status(ValidationResult.Status.ERROR)
	                	.key(ValidationMessageKey.CANNOT_BE_PREFIX)
	                	.messageArgs(offendingResponses)
	                	.build());
				}
			} else if (stringStartsWithIgnoreCase(response.getKey().trim(), currentResponse.trim() + ' ')) {
				for (String lang : response.getValue()) {
					List<String> offendingResponses = new ArrayList<String>();
					offendingResponses.add(currentResponse);
					offendingResponses.add(translation.getLanguageCode());
					offendingResponses.add(response.getKey());
					offendingResponses.add(lang);
					
	                results.addResult(new ValidationResult.Builder().id(context)
	                	.type(ValidationResult.Type.RESPONSE_CHOICE)
	                	.status(ValidationResult.Status.ERROR)
	                	.key(ValidationMessageKey.CANNOT_BE_PREFIX)
	                	.messageArgs(offendingResponses)
	                	.build());
				}
			}
		}		
	}

	private static boolean stringStartsWithIgnoreCase(String from, String to){
		return from.toLowerCase().startsWith(to.toLowerCase());		
	}
}
