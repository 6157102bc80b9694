/*
 * Runs the import of one user file in phases and keeps all progress in mutable fields. start opens
 * the file and validates its header. The caller then repeats processRow until isDone, which adds,
 * updates or removes one user per valid row. Next it repeats processSupervisorRow until
 * isDoneSupervisors, which applies the supervisor records gathered during the row pass. end sets
 * the final job state and closes the file, and fail stops both passes and records an error. Both
 * service setters must be called before start, because start may already save errors through
 * ImportJobService.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.exceptions.SubscriptionOwnerException.ParameterKey;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.userimport.FormatValidator;
import com.mitebex.apex.services.userimport.FormatValidator.RowUserSupervisor;
import com.mitebex.apex.services.userimport.FormatValidator.SupValidationResult;
import com.mitebex.apex.services.userimport.ImportEntryMap;
import com.mitebex.apex.services.userimport.ImportFileReader;
import com.mitebex.apex.services.userimport.ImportFileReader.InvalidColumnCountException;
import com.mitebex.apex.services.userimport.ImportHeader;
import com.mitebex.apex.services.userimport.ImportHeader.HeaderType;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.log.LogProxy;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class ImportJobProcessor {
	private static final LogProxy LOGGER = new LogProxy(ImportJobProcessor.class);
	
	private final FormatValidator validator;
	private ImportJobService importJobService;
	private PersonService personService;
	private final ImportJob job;
	private final Organization org;
	/**
	 * Highest active person count the organization may reach; Integer.MAX_VALUE when the quota is
	 * missing or unlimited.
	 */
	private final int quota;

	private boolean done = false;
	private boolean doneSupervisors = false;
	
	/**
	 * In end, failed selects PROCESSED_WITH_ERROR; otherwise hasWarnings selects
	 * PROCESSED_WITH_WARNING.
	 */
	private boolean failed = false;
	private boolean hasWarnings = false;
	
	private ImportFileReader file;
	private List<ImportHeader> headers;

	/**
	 * These sets go to validateRow on every row and to validateSupervisorRow later, so they carry
	 * state from the row pass into the supervisor pass.
	 */
	private Set<String> usernames;
	Set<String> definedUsers = new TreeSet<>();
	/**
	 * Computed on the first supervisor call, after the row pass has collected every supervisor
	 * reference.
	 */
	Set<String> usedButNotFoundInDB = null;
	Set<RowUserSupervisor> supervisorsUsed = new HashSet<>();
	/**
	 * Ids of existing people whose updateUser call returned true; passed to
	 * processUserSupervisors.
	 */
	Set<Long> updatedUsers = new TreeSet<>();
	/**
	 * Created on the first processSupervisorRow call and then advanced by one record per call.
	 */
	Iterator<RowUserSupervisor> supervisorRowIter = null;
	
	/**
	 * Target names of people who had supervisor permission before their update and lacked it
	 * afterwards; a name is removed once a warning has been logged for it.
	 */
	private final Set<String> usersWhoLostSupervisorRole;

	ImportJobProcessor(ImportJob job, FormatValidator validator){
		this.org = job.getCreator().getOrganization();
		this.usernames = new TreeSet<>();
		
		//
		// If the max_users quota in our org is null or unlimited,
		// we can effectively pretend that the quota is
		// set to the highest possible value.
		//
		OrgQuota quota = job.getCreator().getOrganization().getQuota(QuotaType.MAX_USERS);
		if(quota == null || quota.isUnlimited()){
			this.quota = Integer.MAX_VALUE;
		}else{
			this.quota = quota.getQuotaValue();
		}
		
		this.job = job;
		this.validator = validator;
		this.usersWhoLostSupervisorRole = new HashSet<>();
	}

	public void start() throws IOException{
		List<ImportError> errors = new ArrayList<>();

		// A null reader means the file could not be opened. Both passes are marked done, so the
		// caller can go straight to end.
		file = validator.openFile(job, errors);
		
		if(null == file){
			done = true;
			doneSupervisors = true;
			failed = true; // will transition to PROCESSED_WITH_ERROR
			
			// Logs the text "null" when the job name is null or empty.
			if(null == job.getName() || job.getName().isEmpty()){
				LOGGER.warn(LogMessages.JOB_FILE_NULL, "null");
			}else{
				LOGGER.warn(LogMessages.JOB_FILE_NULL, job.getName());
			}
			return;
		}
		this.prepareHeaders();
	}
	
	private boolean prepareHeaders() throws IOException{

		List<ImportError> errors = new ArrayList<>();
		
		headers = validator.validateFileStructure(file, errors, job);
		
		// Only done is set on a bad header, so doneSupervisors stays false; the supervisor pass
		// then runs over an empty set and finishes on its first call.
		done = (headers == null);
		
		if(done && errors.size() > 0){
			importJobService.saveErrors(errors);
		}
		
		return done;
	}

	public void processRow() throws IOException, InvalidColumnCountException{

		List<ImportError> errors = new ArrayList<>();

		// Each call consumes one entry; a null entry means the end of the file and sets done.
		ImportEntryMap tokens = file.readNextEntry();

		if(tokens != null){
			validator.validateRow(file.getVersionNumber(), headers, tokens, file.getCurrentLineNumber(), usernames, definedUsers, supervisorsUsed, job, errors);

			// Only rows that pass validation are applied. An operation of "remove", in any letter
			// case, deletes the user named in USER_ID; any other value adds or updates that user.
			if(errors.isEmpty()){
				if(tokens.get(HeaderType.OPERATION).equalsIgnoreCase("remove")){
					try {
						deleteUser(job, tokens.get(HeaderType.USER_ID));
					} catch (SubscriptionOwnerException e) {
						// A refused delete becomes an error for this row instead of stopping the
						// job.
						errors.add(this.getDeleteUserError(e));
					}
				}else{
					processUser(tokens);
				}
			}

			// Validation errors and delete errors are saved together, once per row.
			if(!errors.isEmpty()){
				LOGGER.debug(LogMessages.IMPORT_JOB_PROCESSING_ERR, file.getCurrentLineNumber(), job.getName(), job.getId());
				importJobService.saveErrors(errors);
			}
		}else{
			done = true;
		}
	}
	
	private ImportError getDeleteUserError(SubscriptionOwnerException ex) {
		// We extract the parameters from the exception and create a logged
		// message to help the user understand the problem to correct it.
		// By default we start with the most general translation key value,
		// and change this when we get a match for the number of parameters.
		String errorMessage = ex.getUserMessageKey();
		// Uses the count of ParameterKey values, N. With N or more parameters the message also
		// reports the remaining subscription count; with N-1 it names only the person and the
		// subscriptions; with fewer it keeps the key from getUserMessageKey. Each parameter is
		// read at its key's ordinal.
		List<String> params = ex.getMessageParameters();
		
		// If you add a parameter in the SubscriptionOwnerException class, add
		// it here as well.
		if(params.size() >= SubscriptionOwnerException.ParameterKey.values().length) {
			errorMessage = LOGGER.format(LogMessages.IMPORT_JOB_DELETE_SUBSCRIPTION_OWNER_MORE,
					params.get(ParameterKey.PARAM_PERSON_NAME.ordinal()),
					params.get(ParameterKey.PARAM_SUB_NAMES.ordinal()),
					params.get(ParameterKey.PARAM_REMAINING_SUBS_COUNT.ordinal()));
		}
		else if(params.size() >= SubscriptionOwnerException.ParameterKey.values().length - 1) {
			errorMessage = LOGGER.format(LogMessages.IMPORT_JOB_DELETE_SUBSCRIPTION_OWNER,
					params.get(ParameterKey.PARAM_PERSON_NAME.ordinal()),
					params.get(ParameterKey.PARAM_SUB_NAMES.ordinal()));
		}
		
		ImportError error = new ImportError();
		
		// The reader is still on the row just read, so the error points to the remove row.
		error.setRow((long) file.getCurrentLineNumber());
		error.setError(errorMessage);
		error.setParent(job);
		error.setState(job.getState());
		error.setClassification(ErrorClassification.ERROR);
		
		return error;
	}

	public void processSupervisorRow() {
		// Lazy set-up on the first call, once the row pass has filled supervisorsUsed.
		if(supervisorRowIter == null){
			supervisorRowIter = supervisorsUsed.iterator();
		}
		if(usedButNotFoundInDB == null){
			Organization org1 = job.getCreator().getOrganization();
			usedButNotFoundInDB = validator.findSupervisorsNotInOrganization(org1, supervisorsUsed);
		}

		List<ImportError> errors = new ArrayList<>();

		// Each call handles one supervisor record, and doneSupervisors is set only when no records
		// remain.
		if(supervisorRowIter.hasNext()){

			RowUserSupervisor record = supervisorRowIter.next();
			final long currentSupervisorLine = record.getRowNumber();
			SupValidationResult validation = validator.validateSupervisorRow(job, record, errors, definedUsers, usernames, usedButNotFoundInDB);

			// Errors are saved even when the record is still valid enough to apply.
			if(!errors.isEmpty()){
				LOGGER.debug(LogMessages.IMPORT_JOB_PROCESSING_ERR_SUP, currentSupervisorLine, job.getName(), job.getId());
				importJobService.saveErrors(errors);
			}
			if(validation.isValid()){
				LOGGER.debug(LogMessages.IMPORT_JOB_PROCESSING_ROW_SUP, currentSupervisorLine, job.getName(), job.getId(), record);
				ImmutablePair<Set<Person>, Boolean> newSupervisors = importJobService.processUserSupervisors(job, record, validation, updatedUsers);
				// the right side of the pair flags a warning raised while processing supervisors
				hasWarnings = hasWarnings || ((newSupervisors.getRight() == null) ? false : newSupervisors.getRight());
				checkForLostSupervisorPermissionsWarning(record, newSupervisors);
			}
		}else{
			doneSupervisors = true;
		}
	}
	
	// Warn in the processing log if any assigned supervisor lost supervisor permissions during this import
	private void checkForLostSupervisorPermissionsWarning(RowUserSupervisor record, ImmutablePair<Set<Person>, Boolean> newSupervisors) {
		// A lost-role user is warned about at most once. Its name is removed after the first
		// warning, so later records naming the same supervisor add nothing.
		if(!usersWhoLostSupervisorRole.isEmpty()) {
			newSupervisors.getLeft().stream().forEach(sup -> {
				if(usersWhoLostSupervisorRole.contains(sup.getTargetName())) {
					this.hasWarnings = true;
					// The warning goes to the supervisor record's row, with "Role" as the field
					// name.
					this.importJobService.addError(this.job, record.getRowNumber(),
							MessageFormat.format(LogMessages.IMPORT_JOB_SUPERVISOR_MISSING_PERMISSIONS.getLogMessage(),
							sup.getTargetName()), "Role");
					this.usersWhoLostSupervisorRole.remove(sup.getTargetName());
				}
			});
		}
	}

	private void deleteUser(ImportJob job, String username) throws SubscriptionOwnerException{
		importJobService.deleteUser(job, job.getCreator().getOrganization(), username);
	}

	private void processUser(ImportEntryMap tokens){
		// Determine if this user exists or not.
		final String targetName = tokens.get(HeaderType.USER_ID);
		// The lookup by USER_ID within the creator's organization decides between adding and
		// updating.
		Person person = personService.getPersonByTargetName(org, targetName);
		
		long currentRow = file.getCurrentLineNumber();

		if(person == null){
			// A new person is added only while the active count is below quota. For example, with
			// a quota of 50 and 50 active people, the row gets an error and done is set, so no
			// further rows are read.
			if(importJobService.getActivePersonCount(org) >= quota){
				// Quota reached
				LOGGER.info(LogMessages.PROCESS_IMPORT_DATA_ERROR_USER_QUOTA_EXCEEDED);
				importJobService.addError(job, file.getCurrentLineNumber(), LogMessages.PROCESS_IMPORT_DATA_ERROR_USER_QUOTA_EXCEEDED.getLogMessage(), null);
				done = true;
			}else{
				LOGGER.debug(LogMessages.IMPORT_JOB_PROCESSING_ROW, currentRow, job.getName(), job.getId());
				importJobService.addUser(headers, tokens, job, currentRow);
			}
		}else{
			// Read before updateUser, because the update may change the permission; comparing it
			// before and after finds people who lost the supervisor role.
			boolean wasSupervisor = person.hasSupervisorPermission();
			if(importJobService.updateUser(person, headers, tokens, job, currentRow)) {
				updatedUsers.add(person.getId());
				if (wasSupervisor && !person.hasSupervisorPermission()) {
					usersWhoLostSupervisorRole.add(person.getTargetName());
				}
			}
		}
	}

	public boolean isDone() {
		return done;
	}
	
	public boolean isDoneSupervisors() {
		return doneSupervisors;
	}

	public void end() {
		// The state is chosen in priority order: failed, then warnings, then success. The finally
		// block closes the reader even if the transition throws.
		try {
			if (failed) {
				this.importJobService.transitionState(job.getId(), JobState.PROCESSED_WITH_ERROR);
			}
			else if (hasWarnings) {
				this.importJobService.transitionState(job.getId(), JobState.PROCESSED_WITH_WARNING);
			}
			else {
				this.importJobService.transitionState(job.getId(), JobState.PROCESSED);
			}
		} finally {
			if(file != null){
				file.close();
			}
		}

		// Reached only when the state transition succeeded.
		LOGGER.info(LogMessages.IMPORT_JOB_PROCESSED, job.getName(), job.getId());
	}
	
	public void fail() {
		done = true;
		doneSupervisors = true;
		failed = true;
		// Records the error against the reader's current line, so the file must have been opened.
		String msg = com.mitebex.apex.component.scheduling.LogMessages.PROCESS_IMPORT_DATA_ROW_ERROR.getLogMessage();
		importJobService.addError(job, file.getCurrentLineNumber(), msg, null);
	}

	public ImportJob getCurrentJob() {
		return job;
	}

	/**
	 * Lets a caller end the row pass early or resume it.
	 */
	public void setDone(boolean done) {
		this.done = done;
	}

	public void setDoneSupervisors(boolean done) {
		this.doneSupervisors = done;
	}
	
	public void setImportJobService(ImportJobService importJobService) {
		this.importJobService = importJobService;
	}

	public void setPersonService(PersonService personService) {
		this.personService = personService;
	}
}
