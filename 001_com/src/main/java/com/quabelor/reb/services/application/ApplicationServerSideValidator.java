package com.quabelor.reb.services.application;

import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.application.validation.ApplicationValidator;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.io.Serializable;

/**
 * Class to validate Application objects in the server.  This includes all of the
 * client side validations plus some server side specific ones.
 */
public class ApplicationServerSideValidator implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Application validator object
	 */
	protected ApplicationValidator validator = null;

	/**
	 * Application service
	 */
	protected ApplicationService service = null;
	
	/**
	 * Stock constructor for deployment
	 */
	public ApplicationServerSideValidator(ApplicationService service){
		this(service, new ApplicationValidator());
	}
	
	/**
	 * Protected constructor for dependency injections
	 */
	protected ApplicationServerSideValidator(ApplicationService applicationService, ApplicationValidator vr){
		service = applicationService;
		validator = vr;
	}
	
	/**
	 * Validate an entire application object
	 */
	public ValidationResults validateApplication(Application app){
		// Name and description results are both added whether or not they succeed, so the caller
		// receives every message at once.
		ValidationResults results = new ValidationResults();
		ValidationResult result = null;
		
		// name
		result = validateName(app);
		results.addResult(result);

		// description
		result = validateDescription(app);
		results.addResult(result);

		return results;
	}
	
	/**
	 * Validate that there are no errors with the name text
	 */
	public ValidationResult validateName(Application app){
		// Starts from the client-side name rules, so server and client agree on format errors.
		ValidationResult result = validator.validateName(app);
		
		// test for uniqueness
		if (result.isSuccess()){
			if (!service.isApplicationNameUnique(app)){
				result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
			}
		}
		
		return result;
	}

	/**
	 * Validate there are no errors with the description text
	 */
	public ValidationResult validateDescription(Application app){
		ValidationResult result = validator.validateDescription(app);

		return result;
	}
}
