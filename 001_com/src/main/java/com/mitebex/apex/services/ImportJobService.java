package com.mitebex.apex.services;

import com.mitebex.apex.dao.hibernate.ImportErrorPage;
import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.userimport.FormatValidator;
import com.mitebex.apex.services.userimport.ImportEntryMap;
import com.mitebex.apex.services.userimport.ImportHeader;
import com.mitebex.foundation.component.communication.MessageBus;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * The patterns below are constants shared by implementations that parse imported contact fields.
 */
public interface ImportJobService {
        // Regular expression for matching international phone numbers.
        public static final String OPTIONAL_COUNTRY_CODE = "(\\+\\d{1,3}\\s+)?";
        /**
         * The area code is 1 to 4 digits, optionally in parentheses, and must be followed by
         * whitespace, so a number with no space after the area code does not match.
         */
        public static final String AREA_CODE_W_OPTIONAL_PARENS
                = "(?:\\(?(\\d{1,4})\\)?\\s+)";
        /**
         * The local number allows digits, dashes, dots, parentheses and spaces, up to 19
         * characters in all.
         */
        public static final String NUMBER_WITH_MISC_CHARS
                = "([-.0-9\\(\\) ]{1,19})";
        /**
         * The extension must follow whitespace and the literal "ext:"; it may have zero digits, so
         * "ext:" alone still matches.
         */
        public static final String OPTIONAL_EXTENSION
                = "(?:\\sext:\\s*(\\d{0,10}))?";
        // Optionally allow for a 'provider name' followed by a " - "
        public final static String OPTIONAL_PROVIDER = "(?:(.*\\S+) +- +)?";
        // PIN numbers only contain digits and may have leading zeros.
        public final static String PIN_NUMBER = "([0-9]{1,19})";
        static final Pattern EMAIL_PATTERN = com.mitebex.apex.model.devices.EmailDevice.EMAIL_PATTERN;
        // +<country-code> <local-area-code> <local-number> [<extension>]
        static final Pattern PHONE_PATTERN_EXT = Pattern
                .compile(OPTIONAL_COUNTRY_CODE + "(\\d{1,4}\\s+)(\\d{1,10})(\\s\\d{1,10})?");
        /**
         * Groups: 1 is the optional country code, 2 the area code digits without parentheses, 3
         * the local number.
         */
        static final Pattern PHONE_PATTERN_W_AREA_PARENS
                = Pattern.compile(OPTIONAL_COUNTRY_CODE + AREA_CODE_W_OPTIONAL_PARENS
                        + NUMBER_WITH_MISC_CHARS);
        /**
         * Same as the pattern above with a fourth group for the extension digits.
         */
        static final Pattern PHONE_PATTERN_EXPLICIT_EXT
                = Pattern.compile(OPTIONAL_COUNTRY_CODE + AREA_CODE_W_OPTIONAL_PARENS
                        + NUMBER_WITH_MISC_CHARS + OPTIONAL_EXTENSION);
        /**
         * Unlike PHONE_PATTERN_EXT, there is no trailing extension group, so a number such as "+1
         * 212 5551234 99" will not match in full.
         */
        static final Pattern PHONE_PATTERN
                = Pattern.compile(OPTIONAL_COUNTRY_CODE + "(\\d{1,4}\\s+)(\\d{1,10})");
        /**
         * Groups: 1 is the optional country code, 2 the fax number.
         */
        static final Pattern FAX_NUMBER
                = Pattern.compile(OPTIONAL_COUNTRY_CODE + NUMBER_WITH_MISC_CHARS);
        // Max SMS number length is 20 digits.
        static final Pattern SMS_PATTERN
                = Pattern.compile(OPTIONAL_COUNTRY_CODE + "([1-9][0-9]{0,19})");
        // Parse numeric PIN from numeric pager.
        final static Pattern NUMPAGER_PIN_PATTERN
                = Pattern.compile("PIN " + PIN_NUMBER);
        // Parse textable phone numbers with optional provider name.
        static final Pattern TEXTPAGER_PATTERN = Pattern.compile(OPTIONAL_PROVIDER
                + "([0-9]{1,19})");
        // Keyword marking rows that disable the person.
        public static final String IJ_DISABLING_KEYWORD = "User Supervisor";
        
	/**
	 * The requested state is given by id; implementations decide which transitions are allowed.
	 */
	public void transitionState(Long importJobId, JobState requestedState);
        public void startProcessing(ImportJobProcessor ijp) throws java.io.IOException;
        public void deleteContent(Long importJobId);
	/**
	 * Creates a new job for the given person and organisation name.
	 */
	public ImportJob add(Person person, String organizationName);
	/**
	 * Content is stored against an existing job id, and stream read failures come back as
	 * IOException.
	 */
	public void saveContent(Long importJobId, java.io.InputStream inputStream) throws IOException;
	public void validateFormat(Long importJobId) throws IOException;
	/**
	 * Errors are filtered by the job state during which they were recorded.
	 */
	public List<ImportError> retrieveErrors(Long importJobId, JobState state);
	/**
	 * Paged form of retrieveErrors, taking a page number and a page size.
	 */
	public ImportErrorPage retrievePageOfErrors(Long importJobId, JobState state, int pageNum, int pageSize);
        /**
         * Counts the same errors that retrieveErrors would return for this job and state.
         */
        public long getErrorCount(Long importJobId, JobState state);
	public ImportJob load(Long importJobId);
        /**
         * Import results for an organisation, used for the job statistics.
         */
        public java.util.List<ImportResult> getStatistics(Long orgId);
        /**
         * A LinkedHashMap is returned so callers keep the order in which the keys were added.
         */
        public java.util.LinkedHashMap<String,Long> getBlankItems (Long orgId);
        /**
         * Returns the next job processor waiting to be handled.
         */
        public ImportJobProcessor retrieveNextJobProcessor();
	
        /**
         * Report an import error found while pre-processing or processing
         * an import file, giving the file position, the header name, and
         * the error.
         * 
         * @param ij
         * @param fileOffset
         * @param name
         * @param message 
         */
        public void addError(ImportJob ij, long fileOffset, String name, String message);
        
        /**
         * Add a user, given the information in the entryMap which is bound 
         * according to the headers.  This method adds to errors list found in
         * the entryMap. As each header is successfully bound, it is removed
         * from the list.
         * 
         * @param headers
         * @param entryMap
         * @param importJob
         * @param fileOffset
         * @param persistedUsermap to return OrgUID for ImportJob statistics
         */
        public void addUser(List<ImportHeader> headers, ImportEntryMap tokens,
                            ImportJob job, long row);
        
        /**
         * Update a user, given the information in the entryMap
         * which is bound according to the headers.  This method adds to the
         * errors list found in the entryMap. As each header is successfully
         * bound, it is removed from the list.
         * 
         * @param updatePerson
         * @param headers
         * @param entryMap
         * @param importJob
         * @param fileOffset
         * @param persistedUsermap to return OrgUID for ImportJob statistics
         */
        public boolean updateUser(Person person, List<ImportHeader> headers, ImportEntryMap tokens,
                                  ImportJob job, long row);

        /**
         * Saves changes to a job that is already stored.
         */
        public void update(ImportJob job);
        /**
         * Stores a batch of errors in one call.
         */
        public void saveErrors(List<ImportError> errors);

        /**
         * Process an import line
         */
        public void processRow(ImportJobProcessor processor);
        /**
         * Process an import line in supervisor scope for disabling requests.
         */
        public void processSupervisorRow(ImportJobProcessor processor);
        
        /**
         * Return a set of the org unique ids for all users imported
         * 
         * @param importJobId
         * @return 
         */
        public Set<String>  getImportedUserIds (long importJobId);
        
        /**
         * Return the ImportJobs for a given orgId
         * @param orgId
         * @return 
         */
        public List<ImportJob> getJobsByOrgId(long orgId);
                
        /**
         * Get jobs for a given user
         * 
         * @param userId
         * @return list of jobs for userId
         */
        public List<ImportJob> getJobsByUserId(long userId);
        
        /**
         * Delete the jobs (and resulting users, etc).
         * 
         * @param importJobIds 
         */
        public void deleteJobs(List<Long> importJobIds, long loggedInUseOrgId);

        public List<ImportJob> getImportJobsByState(JobState state);

        /**
         * @throws IllegalArgumentException when no job has the id
         */
        public ImportJobProcessor retrieveJobProcessor(long importJobId) throws IllegalArgumentException;

        public ImmutablePair<Set<Person>, Boolean> processUserSupervisors(ImportJob job, FormatValidator.RowUserSupervisor record,
                                                                         FormatValidator.SupValidationResult validation, Set<Long> updatedUsers);

        public int getActivePersonCount(Organization org);

        public void deleteUser(ImportJob job, Organization org, String username) throws SubscriptionOwnerException;

        /**
         * Schedules the job that processes the uploads.
         */
        public void seedJob();

}
