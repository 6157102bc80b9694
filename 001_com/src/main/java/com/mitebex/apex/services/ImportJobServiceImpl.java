/*
 * Manages user-import jobs, from upload through validation to applying rows as created, updated or
 * deleted people. An uploaded file is stored either in Google Cloud Storage or in a local upload
 * folder, and its file name and size are recorded on the job, which moves to VALIDATING.
 * validateFormat counts user lines, saves a capped list of errors and marks the job VALIDATED;
 * startProcessing moves it to PROCESSING and starts an ImportJobProcessor built by
 * createJobProcessor. addUser, updateUser, deleteUser and processUserSupervisors apply single
 * rows, write per-recipient import records and row errors through the ImportJobDAO, and count
 * processed users on the job. The service also keeps a per-instance cache of each organization's
 * administrative groups, filled on first use.
 */
package com.mitebex.apex.services;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.AdministrativeGroupDAO;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.ImportJobDAO;
import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.RoleDAO;
import com.mitebex.apex.dao.hibernate.ImportErrorPage;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceTestStatus;
import com.mitebex.apex.model.NativeCredentialImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.EmailDevice;
import com.mitebex.apex.model.devices.FaxDevice;
import com.mitebex.apex.model.devices.NumericPagerDevice;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.devices.VoiceDevice;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationUtil;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.apex.model.time.DeviceTimeframeImpl;
import com.mitebex.apex.services.userimport.FormatValidator;
import com.mitebex.apex.services.userimport.ImportEntryMap;
import com.mitebex.apex.services.userimport.ImportFileWriter;
import com.mitebex.apex.services.userimport.ImportHeader;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.log.LogProxy;
import com.quabelor.google.cloud.storage.RemoteStorageServiceFactory;
import com.quabelor.google.cloud.storage.UploadsStorageConfigResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.regex.Matcher;
import java.util.stream.Collector;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * @see com.mitebex.apex.services.ImportJobService
 */
public class ImportJobServiceImpl extends AlarmPointObject implements ImportJobService {
	/**
	 * Number of processed users between session clears in addUser and updateUser. The check is
	 * currentUser % 1000 == 0, so the session is cleared after the 1000th, 2000th and later users.
	 */
	private static final int MAX_UPDATE_BEFORE_CLEAR = 1000;

	private static final LogProxy LOGGER = new LogProxy(ImportJobServiceImpl.class);

	/**
	 * Suffix for stored upload names. generateFilename appends it to the cleaned job name, so job
	 * 'Q3 users' is stored as Q3_users.zip.
	 */
	private static final String ZIP_EXTENSION = ".zip";
	/**
	 * Entry name handed to ImportFileWriter together with the output path, by both the local and
	 * the GCS save.
	 */
	public static final String ZIPPED_CONTENT_FILENAME = "content.txt";

	/**
	 * Last folder of the local upload path only. GCS upload paths end at the organization id.
	 */
	private static final String USER_UPLOAD_SUB_FOLDER = "user-upload";

	/**
	 * Cron expression passed to the job sequencer by seedJob for the UPLOADS job type.
	 */
	private static final String CRON_EVERY_MINUTE = "0 * * ? * *";

	/**
	 * Shared random source for the 8-character initial web passwords that addUser generates.
	 */
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	private ImportJobDAO dao;
	private ConfigurationDAO configurationDAO;
	private OrganizationDAO organizationDAO;
	private PersonDAO personDAO;
	private CustomDAO customDAO;
	private DeviceService deviceService;
	private PersonService personService;
	private OrganizationService organizationService;
	private RoleDAO roleDAO;
	private AdministrativeGroupDAO administrativeGroupDAO;
	private LocaleDAO localeDAO;
	/**
	 * Cache of viewable administrative groups per organization, used only by getNewUserRoles. An
	 * entry is filled on first lookup and is not refreshed or removed in this class, while
	 * updateUserRoles queries the groups afresh each time.
	 */
	private Map<Organization, Collection<AdministrativeGroup>> allGroupsInOrg = new HashMap<Organization, Collection<AdministrativeGroup>>();
	private GcsService gcsService;
	private CompanyConstantService companyConstantService;
	private DbJobSequencerService dbJobSequencerService;
	

	public void setDao(ImportJobDAO dao) {
		this.dao = dao;
	}

	public void setConfigurationDAO(ConfigurationDAO configurationDAO) {
		this.configurationDAO = configurationDAO;
	}

	public void setOrganizationDAO(OrganizationDAO organizationDAO) {
		this.organizationDAO = organizationDAO;
	}

	public void setPersonDAO(PersonDAO personDAO) {
		this.personDAO = personDAO;
	}
	
	public void setCustomDAO(CustomDAO customDAO) {
		this.customDAO = customDAO;
	}

	public void setPersonService(PersonService personService) {
		this.personService = personService;
	}

	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}

	public void setRoleDAO(RoleDAO roleDAO) {
		this.roleDAO = roleDAO;
	}

	public void setAdministrativeGroupDAO(
	   AdministrativeGroupDAO administrativeGroupDAO) {
		this.administrativeGroupDAO = administrativeGroupDAO;
	}

	public void setGcsService(GcsService gcsService) {
		this.gcsService = gcsService;
	}

	public void setCompanyConstantService(CompanyConstantService companyConstantService) {
		this.companyConstantService = companyConstantService;
	}

	public void setDbJobSequencerService(final DbJobSequencerService dbJobSequencerService) {
		this.dbJobSequencerService = dbJobSequencerService;
	}

	@Override
	public ImportJob add(Person creator, String name) {
		return dao.add(creator, name);
	}

	@Override
	public void deleteContent(Long importJobId) {

		// The job and its filename are required. The asserts only fire when assertions are
		// enabled; otherwise a missing job fails on getFilename with a NullPointerException.
		final ImportJob job = dao.load(importJobId);
		assert job != null;
		final String filename = job.getFilename();
		assert filename != null;

		// The store is chosen again from gcsService at delete time. It matches the store
		// saveContent used as long as that setting has not changed in between.
		if(gcsService.useGcs()){
			doDeleteContentGcs(job);
		}else{
			doDeleteContentLocally(job);
		}

		// update the import job - we still save this on the db,
		// we just delete the stored file
		job.setFilename(null);
		// Clearing the size, progress counter and user count and returning the state to NEW leaves
		// the job record in place, ready for a new upload through saveContent; the stored file and
		// the saved errors are removed.
		job.setFileSize(null);
		job.setCurrentUser(null);
		job.setUserCount(null);
		job.setState(JobState.NEW);
		dao.update(job);
		// now delete the errors
		dao.deleteErrors(job);
	}

	/**
	 * Do the actual deleting of the content for locally stored content
	 */
	private void doDeleteContentLocally(final ImportJob importJob) {
		// Resolves the same path the save wrote to: the local upload folder plus the stored file
		// name.
		final Path importJobPath = getImportJobPath(importJob, false);
		final File file = importJobPath.toFile();
		// A missing file and a failed delete are only logged as a warning, and deleteContent still
		// resets the job record afterwards.
		if (!file.exists() || !file.delete()) {
			LOGGER.warn(LogMessages.JOB_FILE_NOT_ACCESSIBLE, importJobPath.toString());
		}
	}

	/**
	 * Do the actual deleting of the content for gcs stored content
	 */
	private void doDeleteContentGcs(final ImportJob importJob){
		// The remote store is resolved on each call from the creator's organization, so the
		// storage configuration for that organization decides where the delete goes.
		final Path importJobPath = getImportJobPath(importJob, true);
		final RemoteStorageServiceFactory storageServiceFactory = gcsService.getRemoteStorage(new UploadsStorageConfigResolver(
				companyConstantService, importJob.getCreator().getOrganization()));
		storageServiceFactory.delete(importJobPath);
	}

	@Override
	public ImportJob load(Long id) {
		return dao.load(id);
	}

	@Override
	public void saveContent(Long importJobId, InputStream content) throws IOException {
		// A null stream is rejected before the job is loaded. An unknown job id then gives an
		// IllegalArgumentException.
		if (content == null) {
			throw new AlarmPointInvalidArgumentException(LOGGER.format(LogMessages.INVALID_ARGUMENTS, "content"));
		}
		final ImportJob job = dao.load(importJobId);
		if (job == null)
			throw new IllegalArgumentException("Unable to load the import job: "+importJobId);

		// Neither branch calls dao.update. The VALIDATING state, file name and size are only set
		// on the job object loaded above.
		if(gcsService.useGcs()){
			doSaveContentGcs(job, content);
		}else{
			doSaveContentLocally(job, content);
		}
	}

	/**
	 * Do the actual saving of the file locally.
	 * @param content the raw file
	 */
	private void doSaveContentLocally(final ImportJob job, final InputStream content) throws IOException {
		//create the file
		final Path outputPath =getUniqueRelativePath(job, false);
		// The writer gets the full unique path (local upload folder plus name.zip) and the flag
		// false. doSaveContentGcs makes the same call with true.
		final ImportFileWriter writer = new ImportFileWriter(outputPath.toString(), ZIPPED_CONTENT_FILENAME, gcsService,
				companyConstantService, job.getCreator().getOrganization(), false);

		final long fileSize;
		// write returns the stored size. A folder-creation failure is rethrown as an IOException
		// that carries the folder path.
		try {
			fileSize = writer.write(content);
		} catch (ImportFileWriter.FailedToCreateFolderException e) {
			//Wrap in an IOException.
			throw new IOException(logString(LogMessages.FAILED_TO_CREATE_UPLOAD_FOLDER, e.getFolderPath()));
		}

		//update the job.
		job.setState(JobState.VALIDATING);
		// Only the last path element is stored, for example Q3_users_1.zip. getImportJobPath
		// rebuilds the full path from the current upload folder whenever the file is needed again.
		job.setFilename(outputPath.getFileName().toString());
		job.setFileSize(fileSize);
	}

	/**
	 * Do the actual saving of the file to Google Cloud Storage
	 * @param content the raw file
	 */
	private void doSaveContentGcs(final ImportJob importJob, final InputStream content) throws IOException {
		//create the file
		final Path outputPath = getUniqueRelativePath(importJob, true);
		// Same steps as the local save, except that the path builder and the writer are told the
		// target is GCS, so the path has no user-upload sub-folder.
		final ImportFileWriter writer = new ImportFileWriter(outputPath.toString(), ZIPPED_CONTENT_FILENAME, gcsService,
				companyConstantService, importJob.getCreator().getOrganization(), true);

		final long fileSize;
		try {
			fileSize = writer.write(content);
		} catch (ImportFileWriter.FailedToCreateFolderException e) {
			//Wrap in an IOException.
			throw new IOException(logString(LogMessages.FAILED_TO_CREATE_UPLOAD_FOLDER, e.getFolderPath()));
		}

		//update the job.
		importJob.setState(JobState.VALIDATING);
		// As with the local save, only the file name is kept on the job.
		importJob.setFilename(outputPath.getFileName().toString());
		importJob.setFileSize(fileSize);
	}

	@Override
	public void transitionState(Long importJobId, JobState newState) {
		dao.transitionState(importJobId, newState);
	}

	@Override
	public void validateFormat(Long importJobId) throws IOException {
		// The loaded job is dereferenced without a check, so an unknown id ends in a
		// NullPointerException.
		final ImportJob job = dao.load(importJobId);
		// valid country names/codes in this org is needed for validation
		job.getCreator().getOrganization().getCountries().size();
		// The valid country codes are computed once and stored on the job for the validator. The
		// size() call above forces the organization's countries to load first.
		job.setValidCountryCodes(OrganizationUtil.getValidCountryCodes(job.getCreator().getOrganization()));
		final long start = System.currentTimeMillis();
		logInfo(LogMessages.VALIDATE_IMPORT_DATA_JOB_BEGIN, job.getName(), job.getId(), new Date());

		// The validator gets the creator's organization, the six supported device types, the names
		// of the org's text-pager providers and this service.
		final FormatValidator validator = new FormatValidator(organizationService, organizationDAO, personDAO, customDAO,
				roleDAO, administrativeGroupDAO, companyConstantService, gcsService, this, job.getCreator().getOrganization(), getSupportedDeviceTypes(),
				getSupportedTextProvidersByType(job.getCreator().getOrganization(), DeviceType.TEXT_PAGER));

		final List<ImportError> errors = new ArrayList<>();
		// validateFormatForFile fills the errors list and returns the number of user lines in the
		// file, and that number becomes the job's user count.
		final int userLines = validator.validateFormatForFile(dao, job, errors);
		// only keep the first n errors
		dao.saveErrors(errors.subList(0, Math.min(validator.getMaxErrorCount(job), errors.size())));
		// Only the first getMaxErrorCount(job) errors were saved above; for example, with 250
		// errors found and a limit of 100, entries 0 to 99 are kept. The user count still covers
		// every line.
		job.setUserCount((long) userLines);
		job.setState(JobState.VALIDATED);

		final long end = System.currentTimeMillis();
		// Elapsed time in seconds with five decimals; for example, 1234 ms is logged as 1.23400.
		logInfo(LogMessages.VALIDATE_IMPORT_DATA_JOB_END, job.getName(), job.getId(), new Date(), String.format("%.5f", (float) (end - start) / 1000.0f));
		// The job is written only at the end. If validateFormatForFile throws, neither the errors
		// nor the VALIDATED state reach the dao.
		dao.update(job);
	}

	/**
	 * Builds a file name that is unique within destination. Every non-alphanumeric character of
	 * the job name becomes an underscore and .zip is appended, then _1, _2 and so on are added
	 * while a file of that name exists. For job 'Q3 users!' with Q3_users_.zip and Q3_users__1.zip
	 * present, the result is Q3_users__2.zip. The existence check uses java.io.File on the local
	 * file system for both kinds of destination.
	 */
	@VisibleForTesting
	Path generateFilename(ImportJob job, Path destination) throws AlarmPointRuntimeException {
		// Empty or null names are rejected because the cleaned name is the whole file stem.
		if (StringUtils.isEmpty(job.getName())) {
			throw new IllegalArgumentException("Job name must not be empty or null");
		}

		String jobName = cleanup(job.getName());
		final String jobNameNoSuffix = jobName;

		// Suffix counter. It is pre-incremented, so the first retry is _1.
		int counter = 0;
		// make sure we have a unique name
		while (Paths.get(destination.toAbsolutePath().toString(), jobName + ZIP_EXTENSION).toFile().exists()) {
			jobName = jobNameNoSuffix + "_" + ++counter;
		}

		// Returns only the file name; getUniqueRelativePath joins it to the folder.
		return Paths.get(jobName + ZIP_EXTENSION);
	}

	/**
	 * Calculates the base Path for managing uploads
	 * For GCS: This will result in the following:
	 * {base_upload_folder_path_from_config}/{customer_id}/{org_id}/{file_name}
	 * For locally stored: This will result in the following:
	 *        uploads                 <-- an uploads root folder
	 *            {customer-id}       <-- Files for a specific customer
	 *                {org-id}        <-- Files for a specific org
	 *                    user-upload <-- Files for user uploads
	 *                        Zips.zip
	 *@param importJob The object to base the Job from that we can obtain the customer/org id from.
	 * @param isGcs a boolean flag to tell us which container destination the file is headed to (GCS vs local)
	 */
	private Path getPathForUpload(final ImportJob importJob,final boolean isGcs){
		final Organization organization = importJob.getCreator().getOrganization();

		//Build GCS Structure
		if(isGcs){
			// GCS paths come from the customer's upload pathing with /{orgId} appended; gcsService
			// decides the segments before that.
			return gcsService.getGcsUploadPathing(organization.getCustomerId()).getUploadPath(
					Paths.get("/", String.valueOf(organization.getId())));
		} else{
			//Build local structure
			return organizationService.getUploadPathingForCustomer(organization.getCustomerId().toString()).getUploadPath(
					Paths.get("/", String.valueOf(organization.getId()), USER_UPLOAD_SUB_FOLDER));
		}
	}

	/**
	 * Full storage path of the job's current file: the upload folder for the chosen store plus the
	 * last element of the stored filename. The filename must be non-null, because Paths.get throws
	 * a NullPointerException for null.
	 */
	public Path getImportJobPath(final ImportJob importJob, final boolean isGcs){
		final Path uploadPath = getPathForUpload(importJob, isGcs);

		return Paths.get(uploadPath.toString(),Paths.get(importJob.getFilename()).getFileName().toString());
	}

	/**
	 * Return a file name which is unique in the upload directory
	 */
	private Path getUniqueRelativePath(final ImportJob job,final boolean isGcs) throws AlarmPointRuntimeException {
		// Joins the organization's upload folder for the chosen store with a collision-free name
		// from generateFilename.
		Path uploadPath = getPathForUpload(job, isGcs);

		final Path filename = generateFilename(job, uploadPath);
		return Paths.get(uploadPath.toString(),filename.toString());

	}

	@Override
	public List<ImportError> retrieveErrors(Long importJobId, JobState state) {
		return dao.retrieveErrors(importJobId, state);
	}

	@Override
	public ImportErrorPage retrievePageOfErrors(Long importJobId, JobState state, int pageNumber, int pageSize) {
		return dao.retrievePageOfErrors(importJobId, state, pageNumber, pageSize);
	}

	@Override
	public long getErrorCount(Long importJobId, JobState state) {
		// Counts only entries classified as ERROR; other classifications are left out.
		return dao.getErrorCount(importJobId, state, ErrorClassification.ERROR);
	}

	@Override
	public ImportJobProcessor retrieveNextJobProcessor() {
		// Jobs waiting to start take priority. The oldest PROCESSING job is resumed only when none
		// is scheduled, and null is returned when neither state has a job.
		ImportJob job = dao.retrieveOldest(JobState.SCHEDULED_FOR_PROCESSING);
		if (job == null) {
			job = dao.retrieveOldest(JobState.PROCESSING);
		}

		if (job != null) {
			return createJobProcessor(job);
		} else {
			return null;
		}
	}

	@Override
	public List<ImportJob> getImportJobsByState(JobState state){
		return dao.getImportJobsByState(state);
	}

	@Override
	public ImportJobProcessor retrieveJobProcessor(final long importJobId) throws IllegalArgumentException {
		// Unlike retrieveNextJobProcessor, an unknown id here is an IllegalArgumentException
		// rather than a null result.
		final ImportJob job = dao.load(importJobId);
		if (job == null) {
			throw new IllegalArgumentException("Job not found: " + importJobId);
		}

		return createJobProcessor(job);
	}

	/**
	 * Builds a processor for one job after loading the organization data it needs. The country
	 * codes are stored on the job, and each site's country id is read once so that the sites are
	 * loaded before processing.
	 */
	private ImportJobProcessor createJobProcessor(final ImportJob importJob) {
		// Prefetch org configuration
		importJob.setValidCountryCodes(OrganizationUtil.getValidCountryCodes(importJob.getCreator().getOrganization()));

		// Prefetch all countries
		for (Site site : importJob.getCreator().getOrganization().getSites()) {
			site.getCountryId();
		}

		// Same validator setup as validateFormat, so processing checks rows against the same
		// device types and text-pager provider names.
		final FormatValidator validator = new FormatValidator(organizationService, organizationDAO, personDAO, customDAO,
				roleDAO, administrativeGroupDAO, companyConstantService, gcsService, this, importJob.getCreator().getOrganization(), getSupportedDeviceTypes(),
				getSupportedTextProvidersByType(importJob.getCreator().getOrganization(), DeviceType.TEXT_PAGER));

		return new ImportJobProcessor(importJob, validator);
	}

	/**
	 * Runs in a new transaction (REQUIRES_NEW), so the error row commits separately from the
	 * caller's transaction.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void addError(final ImportJob job, final long row, final String error, final String field) {
		dao.addError(job, row, error, field);
	}

	/**
	 * Creates one person from a row. Roles are resolved first and throw if none match; each column
	 * after the first is then applied by header type, and devices are built onto the person. The
	 * person, its new devices and any custom fields are saved with 'added' import records. Any
	 * exception is logged and recorded as a row error rather than propagated.
	 */
	@SuppressWarnings("checkstyle:methodlength")
	@Override
	public void addUser(List<ImportHeader> headers, ImportEntryMap tokens,
	                    ImportJob job, long row) {
		try {
			// The new person is built from the job creator, and its groups are resolved before any
			// column, so a role failure ends the row before anything is saved.
			Person newUser = new PersonImpl(job.getCreator());
			newUser.setAdministrativeGroups(new HashSet<>(getNewUserRoles(tokens, job)));

			// deviceTypes collects the device types that received an address; after the loop each
			// entry mapped to false adds a missing warning. customFieldMap maps field id to
			// normalised value.
			Map<DeviceType, Boolean> deviceTypes = new HashMap<>();
			Map<Long, String> customFieldMap = new HashMap<>();
			
			final Organization org = job.getCreator().getOrganization();
			List<Site> sites = organizationService.getSitesInOrg(org);
			List<Device> updatedDevices = new ArrayList<Device>();

			// The loop starts at index 1, so the first header's column is never applied here.
			for (int i = 1; i < headers.size(); i++) {
				ImportHeader header = headers.get(i);
				ImportHeader.HeaderType type = header.getType();
				// Blank cells are turned into null, so each case below has a single form for 'no
				// value'.
				String value = tokens.get(header);
				if (StringUtils.isBlank(value))
					value = null;

				switch (type) {
					// Roles are already set from getNewUserRoles, and supervisor columns are not
					// applied in this method.
					case ROLE:
						break;
					case SUPERVISOR:
						break;
					case USER_ID:
						// The person gets a native credential, with the column value as both login
						// and target name, and a random 8-character alphanumeric password drawn
						// from SECURE_RANDOM. The password-change value is cleared.
						newUser.setWebCredential(new NativeCredentialImpl(newUser));
						newUser.setWebLogin(value);
						// set the initial password to an 8 character alphanumeric value
						newUser.setWebPassword(RandomStringUtils.random(8, 0, 0, true, true, null, SECURE_RANDOM));
						newUser.setWebPasswordChange(null);
						newUser.setTargetName(value);
						break;

					case FIRST_NAME:
						newUser.setFirstName(value);
						break;
					case LAST_NAME:
						newUser.setLastName(value);
						break;
					case SITE:
						// Site names match case-insensitively. The site also supplies the default
						// language and timezone, which a LANGUAGE or TIMEZONE column overrides
						// only when it comes after SITE in the header order.
						Site site = findSite(sites, value);
						// The assert states that validation already guaranteed a known site with a
						// country. With assertions off, a null site fails with a
						// NullPointerException two lines on, and the row is recorded as an error.
						assert(site != null && site.getAddress() != null && site.getAddress().getCountry() != null);
						newUser.setCurrentSite(site);
						newUser.setPreferredLanguage(site.getLanguage());
						newUser.setPreferredTimezone(site.getTimezone());
						break;
					case LANGUAGE:
						// Language and timezone are looked up by name within the organization; the
						// timezone lookup ignores case.
						OrgLanguage language = organizationService.getOrgLanguageByOrgIdName(org.getId(), value);
						assert(language != null);
						newUser.setPreferredLanguage(language);
						break;
					case TIMEZONE:
						OrgTimeZone tz = organizationService.getOrgTimeZoneByOrgIdNameIgnoreCase(org.getId(), value);
						assert(tz != null);
						newUser.setPreferredTimezone(tz);
						break;
					case DEVICE:
						// An empty device cell adds nothing. A device that cannot be built comes
						// back as null and gets no import record; importDevice has already
						// recorded the error where there is one.
						if (value != null) {
							Device device = importDevice(job, row, newUser, header.getDeviceName(), type.name(), value, deviceTypes);
							if (device != null) {
								updatedDevices.add(device);
							}
						}
						break;
					case CUSTOM_FIELD:
						if (value != null) {
							final CustomField field = header.getCustomField();
							// Values are normalised by field type first; for example, 'Yes' for a
							// BOOLEAN field becomes 'true' and '7' for a FLOAT field becomes
							// '7.0'.
							customFieldMap.put(field.getId(), cleanupValue(value, field.getEnumType()));
						}
						break;
					default:
						logInfo(LogMessages.UNKNOWN_HEADER_TYPE, type.name(), job.getName());
				}
			}

			newUser.setStatus(Status.ACTIVE);

			// currentUser counts the rows processed by addUser, updateUser and deleteUser; inc
			// treats null as 0.
			job.setCurrentUser(inc(job.getCurrentUser()));
			for (DeviceType deviceType : deviceTypes.keySet())
				if (!deviceTypes.get(deviceType))
					dao.addMissingWarning(job, row, deviceType.getDescription());

			dao.update(job);
			
			// The person is saved first, then 'added' records are written for the person and for
			// each device it received.
			personDAO.saveOrUpdatePerson(newUser);
			addImportRecord(job, newUser, "added");

			for (Device device : updatedDevices) {
				addImportRecord(job, device, "added");
			}

			if (!customFieldMap.isEmpty())
				personService.addCustomFieldValues(newUser, customFieldMap);

			// After each MAX_UPDATE_BEFORE_CLEAR processed users, for example at counts 1000 and
			// 2000, the dao session is cleared.
			if (job.getCurrentUser() % MAX_UPDATE_BEFORE_CLEAR == 0) {
				dao.clearSession();
			}
		} catch (Exception ex) {
			// The recorded message falls back to toString when getMessage is null, so a bare
			// NullPointerException is recorded as 'java.lang.NullPointerException'.
			LOGGER.warn("unexpected exception adding user at row " + row, ex);
			addError(job, row, (ex.getMessage() == null) ? ex.toString() : ex.getMessage(), null);
		}
	}

	/**
	 * With a ROLE column, the value is split on '|' and each name is matched case-insensitively
	 * against the org's cached groups; unknown names are skipped, but at least one must match.
	 * Without the column, the job's default new-user roles are used and must not be empty. For
	 * 'Admin|Nobody' with only an Admin group, the result is [Admin].
	 */
	private Collection<AdministrativeGroup> getNewUserRoles(ImportEntryMap tokens, ImportJob job) {
		if (tokens.containsKey(ImportHeader.HeaderType.ROLE)) {
			List<String> roles = tokens.getList(ImportHeader.HeaderType.ROLE, "[|]");

			if (roles.isEmpty())
				throw new AlarmPointRuntimeException("User has no roles associated!");

			final Collection<AdministrativeGroup> allGroups = getAllGroupsInOrg(job.getCreator().getOrganization());
			final Collection<AdministrativeGroup> userGroups = new ArrayList<>();

			for (String role : roles) {
				for (AdministrativeGroup group : allGroups) {
					// The first matching group wins for each name. A repeated name such as
					// 'admin|Admin' adds the group twice to this list, and the HashSet built in
					// addUser collapses the duplicate.
					if (role.toLowerCase().equals(group.getName().toLowerCase())) {
						userGroups.add(group);
						break;
					}
				}
			}

			// If none of the roles exist in the organization, throw exception and don't create/update user
			if (userGroups.isEmpty())
				throw new AlarmPointRuntimeException("User has no valid roles associated!");

			// Finally, associate the new user with the administrative groups
			return userGroups;
		} else {
			if (job.getNewUserRoles() == null || job.getNewUserRoles().isEmpty()) {
				throw new AlarmPointRuntimeException("Job has no user roles associated!");
			} else {
				return job.getNewUserRoles();
			}
		}
	}

	/**
	 * Queries each organization once per service instance; the cache keys rely on Organization's
	 * equals and hashCode.
	 */
	private Collection<AdministrativeGroup> getAllGroupsInOrg(Organization org) {
		if (!allGroupsInOrg.containsKey(org)) {
			allGroupsInOrg.put(org,
			   organizationService.getViewableAdministrativeGroupsInOrg(org));
		}

		return allGroupsInOrg.get(org);
	}

	/**
	 * Returns true only when the person's groups were replaced. Company admins and super admins
	 * are left untouched and report no change. Names are matched case-insensitively against a
	 * fresh query of the org's viewable groups; unknown names are dropped, and the row fails if
	 * none remain. The new set replaces the old one only when the two sets differ, so 'A|B' versus
	 * 'B|A' is no change.
	 */
	private boolean updateUserRoles(Person person, List<String> roles, Organization org) {
		if (person.isCompanyAdmin() || person.isSuperAdmin())
			return false;

		if (roles.isEmpty())
			throw new AlarmPointRuntimeException("User has no roles associated!");

		final Collection<AdministrativeGroup> allGroups = organizationService.getViewableAdministrativeGroupsInOrg(org);
		final Set<AdministrativeGroup> usersNewGroups = new HashSet<>();
		// Roles associated with user currently
		final Set<AdministrativeGroup> usersCurrentGroups = person.getAdministrativeGroups();

		for (String role : roles) {
			for (AdministrativeGroup group : allGroups) {
				if (role.toLowerCase().equals(group.getName().toLowerCase())) {
					usersNewGroups.add(group);
					break;
				}
			}
		}

		// If none of the roles exist in the organization, throw exception and don't create/update user
		if (usersNewGroups.isEmpty())
			throw new AlarmPointRuntimeException("User has no valid roles associated!");

		// Finally, associate the updated user with the administrative groups
		// only if the current roles do not match what is already associated.
		if (!usersNewGroups.equals(usersCurrentGroups)) {
			person.setAdministrativeGroups(usersNewGroups);
			return true;
		} else
			return false;
	}

	@Override
	public ImmutablePair<Set<Person>, Boolean> processUserSupervisors(final ImportJob job, final FormatValidator.RowUserSupervisor record,
			final FormatValidator.SupValidationResult validation, final Set<Long> updatedUsers) {
		Boolean hasWarnings = false;

		// Supervisor names taken from the row.
		final Set<String> supNameSet = record.getSupervisorSet(true);
		final boolean isUpdate = !validation.isNew();
		// A new user with no supervisors returns at once with an empty set. An update continues
		// even when the set is empty, because clearing existing supervisors is a change.
		if (supNameSet.isEmpty() && !isUpdate) {
			return ImmutablePair.of(Sets.newHashSet(), Boolean.FALSE);
		}

		boolean hasChanged = false;
		final Organization org = job.getCreator().getOrganization();
		final Person targetUser = personDAO.getPersonByTargetName(org, record.getUser());
		// A target name not found in the organization gives an empty result with no warnings.
		if (targetUser == null) {
			return ImmutablePair.of(Sets.newHashSet(), Boolean.FALSE);
		}

		final Set<String> oldSupervisorNames = new HashSet<>();
		// Current supervisor names are lowercased in the English locale. An unchanged list is
		// detected only if the row's names come in the same form.
		for (final Person p : targetUser.getSupervisors()) {
			oldSupervisorNames.add(p.getTargetName().toLowerCase(Locale.ENGLISH));
		}

		// Supervisors resolved from the names; names with no person in the organization are simply
		// absent. The collector gathers into a LinkedHashSet, which keeps the DAO's order and
		// drops duplicates, and an empty name set skips the query.
		Set<Person> supervisorSet = (supNameSet.isEmpty())
				? Sets.<Person>newLinkedHashSet()
				: personDAO.getPersonsInList(org, supNameSet).stream()
						.collect(Collector.of(LinkedHashSet::new, HashSet::add,
								(set, personSet) -> {
									set.addAll(personSet);
									return set;
								}));

		// hasChanged is set only when the name sets differ, so an identical list leaves the user
		// unsaved and without a record.
		if (hasSupervisorsChanged(oldSupervisorNames, supNameSet)) {
			hasChanged = true;
			if (!supNameSet.isEmpty()) {
				// Each supervisor is checked against the target user. An invalid one adds a 'User
				// Supervisor' error for the row and sets the warning flag, and the whole resolved
				// set is still assigned below.
				Collection<Person> supervisors = personDAO.getPersonsInList(org, supNameSet);
				for (final Person supervisor : supervisors) {
					if (targetUser.isValidSupervisor(supervisor) != Person.SupervisorCheckResult.SUPERVISOR_IS_VALID) {
						hasWarnings = true;
						addError(job, record.getRowNumber(),
								MessageFormat.format(LogMessages.IMPORT_JOB_SUPERVISOR_MISSING_PERMISSIONS.getLogMessage(),
										supervisor.getTargetName()),
								"User Supervisor");
					}
				}
			}

			targetUser.setSupervisors(supervisorSet);
			personDAO.saveOrUpdatePerson(targetUser);
		}

		// An 'updated' record is written only for existing users whose supervisors changed and
		// whose id is not already in updatedUsers, so a user already in that set is not recorded a
		// second time.
		if (isUpdate && hasChanged && !updatedUsers.contains(targetUser.getId())) {
			addImportRecord(job, targetUser, "updated");
		}

		return ImmutablePair.of(supervisorSet, hasWarnings);
	}

	/**
	 * Set equality by mutual containment: {a,b} against {b,a} is unchanged, while {a} against
	 * {a,b} is changed. The comparison is case-sensitive.
	 */
	boolean hasSupervisorsChanged(Set<String> before, Set<String> after) {
		if (before.containsAll(after) && after.containsAll(before)) {
			return false;
		}

		return true;
	}

	/**
	 * Applies a row to an existing person and returns whether any person field changed; adding,
	 * updating or deleting devices does not affect the result. Every header is visited, but
	 * USER_ID falls to the default case. A blank cell keeps roles, names, site, language and
	 * timezone, but removes devices and clears custom fields. Exceptions are logged and recorded
	 * as a row error, and the result is then false.
	 */
	@SuppressWarnings("checkstyle:methodlength")
	@Override
	public boolean updateUser(Person person, List<ImportHeader> headers, ImportEntryMap tokens,
	                          ImportJob job, long row) {
		try {
			boolean userChanged = false;
			boolean userTimezoneChanged = false;
			Map<DeviceType, Boolean> deviceTypes = new HashMap<>();
			Map<Long, String> customFieldMap = new HashMap<>();
			Person creator = job.getCreator();
			Organization org = creator.getOrganization();

			Collection<Country> countries = org.getCountries();
			SortedSet<Site> sites = org.getSites();
			// Associate the person with the current session
			person = personDAO.attachPerson(person);
			// site starts as the person's current site, so device updates in rows without a SITE
			// column still have a site for voice numbers.
			Site site = person.getCurrentSite();

			for (ImportHeader header : headers) {
				ImportHeader.HeaderType type = header.getType();
				String value = tokens.get(header);
				if (StringUtils.isBlank(value))
					value = null;

				switch (type) {
					case ROLE:
						if (value != null) {
							final List<String> roles = tokens.getList(ImportHeader.HeaderType.ROLE, "[|]");
							// Putting the call before || means updateUserRoles always runs, and a
							// change found earlier is kept.
							userChanged = updateUserRoles(person, roles, org) || userChanged;
						}
						break;
					case FIRST_NAME:
						if (value != null) {
							if (!person.getFirstName().equals(value))
								userChanged = true;

							person.setFirstName(value);
						}
						break;
					case LAST_NAME:
						if (value != null) {
							if (!person.getLastName().equals(value))
								userChanged = true;

							person.setLastName(value);
						}
						break;
					case SITE:
						if (value != null) {
							boolean siteChanged = false;
							site = findSite(sites, value);
							assert(site != null && site.getAddress() != null && site.getAddress().getCountry() != null);

							// When the site changes, the new site's language and timezone apply
							// only if the row has no LANGUAGE or TIMEZONE column. Unlike addUser,
							// explicit columns therefore win whatever their order.
							if (person.getCurrentSiteId() != site.getId()) {
								userChanged = true;
								siteChanged = true;
							}

							person.setCurrentSite(site);

							if (siteChanged && !tokens.containsKey(ImportHeader.HeaderType.LANGUAGE))
								person.setPreferredLanguage(site.getLanguage());

							if (siteChanged && !tokens.containsKey(ImportHeader.HeaderType.TIMEZONE))
								person.setPreferredTimezone(site.getTimezone());
						}
						break;
					case LANGUAGE:
						if (value != null) {
							OrgLanguage language = organizationService.getOrgLanguageByOrgIdName(org.getId(), value);
							assert(language != null);
							if (person.getPreferredLanguageId() != language.getId())
								userChanged = true;

							person.setPreferredLanguage(language);
						}
						break;
					case TIMEZONE:
						if (value != null) {
							OrgTimeZone tz = organizationService.getOrgTimeZoneByOrgIdNameIgnoreCase(org.getId(), value);
							assert(tz != null);
							// A timezone change is tracked separately so that
							// personService.changeTimeZone is called once, before the person is
							// saved.
							if (person.getPreferredTimezoneId() != tz.getId()) {
								userChanged = true;
								userTimezoneChanged = true;
							}

							person.setPreferredTimezone(tz);
						}
						break;
					case DEVICE:
						// Finds the person's non-deleted device whose device-name id equals the
						// column's; the first match is used.
						Device matched = null;
						for (Device device : person.getOwnedDevices()) {
							if ((!device.getIsDeleted()) && (device.getDeviceName() != null) && (header.getDeviceName().getId() == device.getDeviceName().getId())) {
								matched = device;
								break;
							}
						}

						// With no existing device, a value creates one through importDevice and a
						// blank cell does nothing.
						if (matched == null) {
							if (value != null) {
								Device device = importDevice(job, row, person, header.getDeviceName(), type.name(), value, deviceTypes);
								if (device != null) {
									addImportRecord(job, device, "added");
								}
							}

							break;
						}

						// An existing device with a blank cell is deleted, removed from the person
						// and recorded, but only for supported types; other types are left as they
						// are.
						if (value == null) {
							if (isSupportedDeviceTypeForImport(matched.getType())) {
								deviceService.deleteDevice(matched);
								person.getOwnedDevices().remove(matched);
								addImportRecord(job, matched, "deleted");
							}
							break;
						}

						// Otherwise the value updates the device in place, using the site chosen
						// so far in this row, which depends on whether SITE came earlier in the
						// headers.
						boolean updated = updateDevice(job, row, site, countries, matched, type.name(), value);
						if (updated) {
							addImportRecord(job, matched, "updated");
						}

						break;
					case CUSTOM_FIELD:
						CustomField field = header.getCustomField();

						// customFieldMap starts empty for each row, so previousValue only reflects
						// a value set earlier in the same row, not the stored one. Any non-blank
						// value therefore marks the user changed.
						final String previousValue = customFieldMap.get(field.getId());

						if (value == null) {
							if (previousValue != null) {
								userChanged = true;
							}

							// A blank cell maps the field to null, and that entry is passed to
							// addCustomFieldValues along with the others.
							customFieldMap.put(field.getId(), null);
						} else {
							final String cleanedValue = cleanupValue(value, field.getEnumType());

							if (previousValue == null || !previousValue.equals(cleanedValue)) {
								userChanged = true;
							}

							customFieldMap.put(field.getId(), cleanedValue);
						}

						break;
					default:
						break;
				}
			}

			// The row counts as processed even when nothing changed.
			job.setCurrentUser(inc(job.getCurrentUser()));
			for (DeviceType deviceType : deviceTypes.keySet())
				if (!deviceTypes.get(deviceType))
					dao.addMissingWarning(job, row, deviceType.getDescription());

			dao.update(job);

			if (userTimezoneChanged) {
				// Applied only when the TIMEZONE column gave a different timezone id.
				personService.changeTimeZone(person);
			}

			personDAO.saveOrUpdatePerson(person);

			if (!customFieldMap.isEmpty())
				personService.addCustomFieldValues(person, customFieldMap);

			// Only record a user's actual update if he or she has really changed
			if (userChanged)
				addImportRecord(job, person, "updated");

			if (job.getCurrentUser() % MAX_UPDATE_BEFORE_CLEAR == 0) {
				dao.clearSession();
			}

			return userChanged;
		} catch (Exception ex) {
			LOGGER.warn("unexpected exception updating user at row " + row, ex);
			addError(job, row, (ex.getMessage() == null) ? ex.toString() : ex.getMessage(), null);
		}

		return false;
	}

	/**
	 * Linear, case-insensitive match on site name; returns null when no site matches.
	 */
	private Site findSite(Collection<Site> sites, String value) {
		for (final Site site : sites) {
			if (site.getName().equalsIgnoreCase(value)) {
				return site;
			}
		}

		return null;
	}

	/**
	 * Update the given device with the given value.
	 * Returns true if the device was updated.
	 */
	private boolean updateDevice(ImportJob job, long row, Site site,
			Collection<Country> countries, Device device, String fieldName, String value) {
		boolean updated = false;
		DeviceType deviceType = device.getType();

		// Don't allow the updating of any unsupported devices
		if (!isSupportedDeviceTypeForImport(deviceType)) {
			return false;
		}

		switch (deviceType) {
			case EMAIL:
				// Email addresses are compared as exact strings, so a change in case alone counts
				// as an update.
				EmailDevice email = (EmailDevice) device;
				if (!email.getAddress().equals(value))
					updated = true;

				email.setAddress(value);
				break;
			case VOICE:
				VoiceDevice voiceDevice = (VoiceDevice) device;
				// The old parts are captured before setVoiceNumber rewrites them. If
				// setVoiceNumber records an error, it returns before changing any field, so the
				// comparison then reports no update.
				String countryCode = voiceDevice.getCountry();
				String areaCode = voiceDevice.getAreaCode();
				String number = voiceDevice.getNumber();
				String extension = voiceDevice.getExtension();
				setVoiceNumber(job, row, fieldName, value, site, countries, (VoiceDevice) device);

				// The extension only counts when phone extensions are enabled and the new
				// extension is non-empty. For example, with extensions off, the same number with
				// x12 and with x34 is not an update.
				boolean sameNumber = voiceDevice.getCountry().equals(countryCode)
					&&	voiceDevice.getAreaCode().equals(areaCode)
					&&	voiceDevice.getNumber().equals(number)
					&&	(!isPhoneExtensionsEnabled()
							|| voiceDevice.getExtension() == null || voiceDevice.getExtension().isEmpty()
							|| voiceDevice.getExtension().equals(extension));

				updated = !sameNumber;
				break;
			case TEXT_PHONE:
				TextPhoneDevice textPhoneDevice = (TextPhoneDevice) device;
				String txtCountryCode = textPhoneDevice.getCountry();
				String txtNumber = textPhoneDevice.getPhoneNumber();
				// The country and number are captured first so that the values before and after
				// setTextNumber can be compared.
				setTextNumber(job, row, fieldName, value, (TextPhoneDevice) device);

				boolean sameTxtNumber = textPhoneDevice.getCountry().equals(txtCountryCode)
					&&	textPhoneDevice.getPhoneNumber().equals(txtNumber);

				updated = !sameTxtNumber;
				break;
			case FAX:
				FaxDevice faxDevice = (FaxDevice) device;
				String faxCountryCode = faxDevice.getCountry();
				String faxNumber = faxDevice.getFaxNumber();
				setFaxNumber(job, row, fieldName, value, (FaxDevice) device);

				boolean sameFaxNumber = faxDevice.getCountry().equals(faxCountryCode)
					&&	faxDevice.getFaxNumber().equals(faxNumber);

				updated = !sameFaxNumber;
				break;
			case NUMERIC_PAGER:
				NumericPagerDevice numPagerDevice = (NumericPagerDevice) device;
				// A numeric pager holds either a PIN or a number, and setNumericPagerNumber clears
				// the other. The test follows the form before and after: PIN to PIN compares the
				// PINs, PIN to number is always a change, and every other case compares country,
				// area code and number.
				boolean hadPin = !StringUtils.isBlank(numPagerDevice.getPin());
				String pagerCountryCode = numPagerDevice.getCountry();
				String pagerAreaCode = numPagerDevice.getAreaCode();
				String pagerNumber = numPagerDevice.getPagerNumber();
				String pin = numPagerDevice.getPin();
				setNumericPagerNumber(job, row, fieldName, value, (NumericPagerDevice) device);

				boolean samePagerNumber;
				boolean hasPin = !StringUtils.isBlank(numPagerDevice.getPin());
				if (hadPin && hasPin) {
					samePagerNumber = numPagerDevice.getPin().equals(pin);
				} else if (hadPin) {
					samePagerNumber = false;
				} else {
					samePagerNumber = numPagerDevice.getCountry().equals(pagerCountryCode)
						&&	numPagerDevice.getAreaCode().equals(pagerAreaCode)
						&&	numPagerDevice.getPagerNumber().equals(pagerNumber);
				}

				updated = !samePagerNumber;
				break;
			case TEXT_PAGER:
				TextPagerDevice txtPagerDevice = (TextPagerDevice) device;
				// A text pager's change test covers the PIN and the provider name; the provider
				// changes only when the value names one.
				String txtPin = txtPagerDevice.getPin();
				String providerName = txtPagerDevice.getProvider().getName();
				setTextPagerNumber(job, row, fieldName, value, txtPagerDevice);

				boolean sameTxtPagerNumber = txtPagerDevice.getPin().equals(txtPin)
					&& txtPagerDevice.getProvider().getName().equals(providerName);

				updated = !sameTxtPagerNumber;
				break;
			default:
				break;
		}

		// A real change resets the test status to UNTESTED and rebuilds the description from the
		// new details.
		if (updated) {
			device.setTestStatus(DeviceTestStatus.UNTESTED);
			device.setDescription(device.getDetails());
		}

		return updated;
	}

	/**
	 * Normalises custom field text by type. BOOLEAN is true only for 'yes' or 'true' in any case,
	 * so 'Y' becomes 'false'. FLOAT and INTEGER values are parsed, so '3' becomes '3.0' and '007'
	 * becomes '7', and a non-number throws NumberFormatException, which fails the row. Other types
	 * pass through unchanged.
	 */
	private String cleanupValue(String value, CustomType enumType) {
		switch (enumType) {
			case BOOLEAN:
				return Boolean.toString(value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"));
			case FLOAT:
				return (new Float(value)).toString();
			case INTEGER:
				return (new Integer(value)).toString();
			default:
				return value;
		}
	}

	/**
	 * Sorts the providers with UserServiceProvider's default comparator and returns the first one
	 * that is not deleted, or null if none qualifies.
	 */
	private OrgUserServiceProvider getUserServiceProviderByType(Organization org, DeviceType type) {
		List<OrgUserServiceProvider> providers = organizationDAO.getUserLevelProvidersInOrgForDeviceType(
			org, type);

		if (providers != null && !providers.isEmpty()) {
			Collections.sort(providers, UserServiceProvider.getDefaultComparator());
			for (OrgUserServiceProvider provider : providers) {
				if (!provider.getIsDeleted())
					return provider;
			}
		}

		return null;
	}

	/**
	 * Matches the name ignoring case and skips deleted providers; the DAO's order decides between
	 * equal names.
	 */
	private OrgUserServiceProvider getUserServiceProviderByTypeAndName(Organization org, DeviceType type, String providerName) {
		List<OrgUserServiceProvider> providers = organizationDAO.getUserLevelProvidersInOrgForDeviceType(
			org, type);

		if (providers != null && !providers.isEmpty()) {
			for (OrgUserServiceProvider provider : providers) {
				if (!provider.getIsDeleted()) {
					if (provider.getName().equalsIgnoreCase(providerName)) {
						return provider;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Collects every provider name, deleted providers included, for the validator.
	 */
	private Set<String> getSupportedTextProvidersByType(Organization org, DeviceType type) {
		Set<String> supportedProviders = new HashSet<String>();
		List<OrgUserServiceProvider> providers = organizationDAO.getUserLevelProvidersInOrgForDeviceType(org, type);

		for (OrgUserServiceProvider provider : providers) {
			supportedProviders.add(provider.getName());
		}

		return supportedProviders;
	}

	/**
	 * Builds one device of the column's type and attaches it to the person. It returns null after
	 * recording a row error when the device name is missing, no provider exists or the address
	 * fails to parse, and returns null without an error for unsupported types. On success the
	 * device gets the name, the next sequence number, a round-the-clock default timeframe and the
	 * emergency flag.
	 */
	@SuppressWarnings("checkstyle:npathcomplexity")
	private Device importDevice(ImportJob job, long row,
	   Person newUser, OrgDeviceName deviceName,
	   String fieldName, String address, Map<DeviceType, Boolean> devices) {

		if (deviceName == null || deviceName.getName().length() == 0) {
			LOGGER.error(LogMessages.IMPORT_JOB_PROCESSING_MISSING_DEVICE_NAME, fieldName, row, job.getName(), job.getId());
			final String error = LOGGER.format(LogMessages.IMPORT_JOB_PROCESSING_MISSING_DEVICE_NAME, fieldName, row, null, job.getId());
			dao.addError(job, row, error, fieldName);
			return null;
		}

		DeviceType deviceType = deviceName.getType();

		// Don't allow the import of any unsupported devices
		if (!isSupportedDeviceTypeForImport(deviceType)) {
			return null;
		}

		Device device = deviceService.createDevice(newUser, deviceType);

		Organization org = job.getCreator().getOrganization();
		// Voice numbers without a country code take their dial code from this site. In addUser,
		// the SITE column therefore has to come before device columns that use such numbers.
		Site site = newUser.getCurrentSite();
		Collection<Country> countries = org.getCountries();
		OrgUserServiceProvider provider = getUserServiceProviderByType(org, deviceType);

		if (provider != null) {
			device.setProvider(provider);
		} else {
			LOGGER.debug(LogMessages.IMPORT_JOB_PROCESSING_MISSING_USER_SERVICE_PROVIDER, deviceName.getName(), row, job.getName(), job.getId());
			final String error = LOGGER.format(LogMessages.IMPORT_JOB_PROCESSING_ERROR_MISSING_USER_SERVICE_PROVIDER, deviceName.getName());
			dao.addError(job, row, error, fieldName);
			return null;
		}

		// A blank address would mean deletion, which updateUser handles itself; both callers pass
		// only non-blank values.
		if (address == null || address.length() <= 0)
			throw new IllegalArgumentException("Should be deleting the device instead of setting the address to null");

		// If the address is not null, this is a valid device
		devices.put(deviceType, true);
		// Each setter records its own error and returns true on failure, and that becomes a null
		// result here.
		switch (deviceType) {
			case EMAIL:
				EmailDevice email = (EmailDevice) device;
				email.setAddress(address);
				email.setEmergencyDevice(true);
				break;
			case VOICE:
				if (setVoiceNumber(job, row, fieldName, address, site, countries, (VoiceDevice) device))
					return null;
				break;
			case TEXT_PHONE:
				if (setTextNumber(job, row, fieldName, address, (TextPhoneDevice) device))
					return null;
				break;
			case FAX:
				if (setFaxNumber(job, row, fieldName, address, (FaxDevice) device))
					return null;
				break;
			case NUMERIC_PAGER:
				if (setNumericPagerNumber(job, row, fieldName, address, (NumericPagerDevice) device))
					return null;
				break;
			case TEXT_PAGER:
				if (setTextPagerNumber(job, row, fieldName, address, (TextPagerDevice) device))
					return null;
				break;
			default:
				// We shouldn't be hitting this case, but let's add in a notification
				// in case we add a new device type
				dao.addMissingWarning(job, row, deviceType.getDescription());
				break;
		}
		// Finally, perform a bit of cleanup

		device.setDeviceName(deviceName);
		device.setSequence(newUser.getNextDeviceSequenceNumber());
		// The default timeframe uses the owner org's timezone and is linked back to the device.
		DeviceTimeframe defaultTimeframe = DeviceTimeframeImpl.getDefaultTwentyFourSevenTimeframe(device.getOwnerOrgTimeZone(),device);
		defaultTimeframe.setDevice(device);
		device.setDeviceTimeframe(defaultTimeframe);
		device.setOwner(newUser);
		newUser.addOwnedDevice(device);
		device.setDescription(device.getDetails());
		device.setEmergencyDevice(true);
		return device;
	}

	/**
	 * Splits a voice number into country, area code, subscriber number and extension, and returns
	 * true after recording a row error when it cannot. Without an explicit country group, the
	 * site's country supplies both the country and the dial code. With one, the country must
	 * belong to the organization.
	 */
	private boolean setVoiceNumber(ImportJob job, long row, String fieldName,
	   String inAddress, Site site,
	   Collection<Country> countries, VoiceDevice device) {
		String address = inAddress;
		final Matcher numberMatcher = PHONE_PATTERN_EXPLICIT_EXT.matcher(inAddress);
		if (!numberMatcher.matches()) {
			LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_PHONE_EXT);
			dao.addError(job, row, LOGGER.format(LogMessages.IMPORT_JOB_INVALID_PHONE_EXT), fieldName);
			return true;
		}
		if (numberMatcher.group(1) == null) {
			// no explicit country code, use the dial code of the site's country
			long countryId = site.getCountryId();
			String countryDialCode = "";
			for (Country c : countries) {
				if (c.getId() == countryId) {
					countryDialCode = String.valueOf(PhoneNumberProcessor.getCountryCode(c.getCountryCode()));
					device.setCountry(c.getCountryCode());
					break;
				}
			}

			// For example, with dial code 44 the input '207...' becomes '+44207...' before it is
			// split. If the site's country is not in the list, the prefix is just '+'.
			address = "+" + countryDialCode + inAddress;
		} else {
			String country = PhoneNumberProcessor.getCountryInOrg(address,
			   device.getOrganization());

			if (country == null) {
				LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_COUNTRY);
				dao.addError(job, row, LOGGER.format(LogMessages.IMPORT_JOB_INVALID_COUNTRY), fieldName);
				return true;
			}

			device.setCountry(country);
		}
		// A missing area code is stored as an empty string. The extension is cleared first, so a
		// number without one removes any old extension.
		String areaCode = PhoneNumberProcessor.getAreaCode(address);
		device.setAreaCode(areaCode == null ? "" : areaCode);

		device.setNumber(PhoneNumberProcessor.getSubscriberNumber(address));
		String ext = PhoneNumberProcessor.getExtensionNumber(address);
		device.setExtension(null);
		if (ext != null)
			device.setExtension(ext);

		return false;
	}

	/**
	 * A value matching the PIN pattern stores only the PIN and clears the area code, number and
	 * country. Otherwise the value must match the phone pattern; the country comes from the
	 * owner's site when no country group is present and must belong to the organization when it
	 * is, and the PIN is cleared. Returns true after recording a row error.
	 */
	private boolean setNumericPagerNumber(ImportJob job, long row, String fieldName,
	      String address, NumericPagerDevice device) {
		final Matcher numberMatcher = PHONE_PATTERN_W_AREA_PARENS.matcher(address);
		final Matcher pinMatcher = NUMPAGER_PIN_PATTERN.matcher(address);

		// The PIN form is tried first, so a value matching both patterns is stored as a PIN.
		if (pinMatcher.matches()) {
			String pin = pinMatcher.group(1);
			device.setPin(pin);
			device.setAreaCode(null);
			device.setPagerNumber(null);
			device.setCountry(null);
		} else {
			if (!numberMatcher.matches()) {
				LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_NUMERIC_PAGER);
				dao.addError(job, row, LOGGER
				   .format(LogMessages.IMPORT_JOB_INVALID_NUMERIC_PAGER), fieldName);
				return true;
			}

			if (numberMatcher.group(1) == null) {
				// The owner's current site must already be set. If its country is not in the
				// organization's list, the country is left as it was.
				long countryId = device.getOwner().getCurrentSite().getCountryId();
				for (Country c : device.getOwner().getOrganization().getCountries()) {
					if (c.getId() == countryId) {
						device.setCountry(c.getCountryCode());
						break;
					}
				}
			} else {
				String country = PhoneNumberProcessor.getCountryInOrg(address, device.getOrganization());

				if (country == null) {
					LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_COUNTRY);
					dao.addError(job, row, LOGGER.format(LogMessages.IMPORT_JOB_INVALID_COUNTRY), fieldName);
					return true;
				}

				device.setCountry(country);
			}

			device.setAreaCode(numberMatcher.group(2).trim());
			device.setPagerNumber(numberMatcher.group(3).trim());
			device.setPin(null);
		}

		return false;
	}

	/**
	 * Without a country group, the number is kept as written (trimmed) and the country comes from
	 * the site. With one, country-code mode must be on and the country must belong to the
	 * organization, and the stored number is the national number parsed from the whole address.
	 * Returns true after recording a row error.
	 */
	private boolean setTextNumber(ImportJob job, long row, String fieldName,
	      String address, TextPhoneDevice device) {
		final Matcher numberMatcher = SMS_PATTERN.matcher(address);
		// groupCount is fixed by SMS_PATTERN, so this part of the test depends only on the
		// pattern's shape.
		if (!numberMatcher.matches() || numberMatcher.groupCount() != 2) {
			System.out.println("address not matched = " + address);
			LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_SMS);
			dao.addError(job, row, LOGGER.format(LogMessages.IMPORT_JOB_INVALID_SMS), fieldName);
			return true;
		}

		if (numberMatcher.group(1) == null) {
			long countryId = device.getOwner().getCurrentSite().getCountryId();
			for (Country c : device.getOwner().getOrganization().getCountries()) {
				if (c.getId() == countryId) {
					device.setCountry(c.getCountryCode());
				}
			}

			device.setPhoneNumber(numberMatcher.group(2).trim());
		} else {
			if (!deviceService.isTextPhoneUsingCountryCode()) {
				LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_SMS_LEGACY_MODE);
				dao.addError(job, row, LOGGER.format(LogMessages.IMPORT_JOB_INVALID_SMS_LEGACY_MODE), fieldName);
				return true;
			}

			String country = PhoneNumberProcessor.getCountryInOrg(address, device.getOrganization());
			if (country == null) {
				LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_COUNTRY);
				dao.addError(job, row, LOGGER.format(LogMessages.IMPORT_JOB_INVALID_COUNTRY), fieldName);
				return true;
			}

			device.setCountry(country);

			// getNationalNumber is a long in libphonenumber, so a leading zero of the national
			// part is not kept in the stored string.
			Phonenumber.PhoneNumber validPhoneNumber = PhoneNumberProcessor.getPossiblePhoneNumber(address);
			device.setPhoneNumber(String.valueOf(validPhoneNumber.getNationalNumber()));
		}

		return false;
	}

	/**
	 * The fax country comes from the site or from the number, as for voice numbers, but must also
	 * pass the device's isValidCountry check; the fax number is group 2, trimmed. Returns true
	 * after recording a row error.
	 */
	private boolean setFaxNumber(ImportJob job, long row, String fieldName,
	      String address, FaxDevice device) {
		final Matcher numberMatcher = FAX_NUMBER.matcher(address);
		if (!numberMatcher.matches() || numberMatcher.groupCount() != 2) {
			LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_FAX);
			dao.addError(job, row, LOGGER.format(LogMessages.IMPORT_JOB_INVALID_FAX), fieldName);
			return true;
		}

		if (numberMatcher.group(1) == null) {
			long countryId = device.getOwner().getCurrentSite().getCountryId();
			for (Country c : device.getOwner().getOrganization().getCountries()) {
				if (c.getId() == countryId) {
					String countryCode = c.getCountryCode();

					// A site country that the fax device does not accept fails the row with that
					// country code in the message.
					if (!device.isValidCountry(countryCode)) {
						LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_FAX_COUNTRY, countryCode);
						dao.addError(job, row, LOGGER.format(LogMessages.IMPORT_JOB_INVALID_FAX_COUNTRY, countryCode), fieldName);
						return true;
					}

					device.setCountry(countryCode);
					break;
				}
			}
		} else {
			String countryCode = numberMatcher.group(1).trim();
			countryCode = countryCode.startsWith("+") ? countryCode.substring(1) : countryCode;

			String country = PhoneNumberProcessor.getCountryInOrg(address, device.getOrganization());
			if (country == null) {
				LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_COUNTRY);
				dao.addError(job, row, LOGGER.format(LogMessages.IMPORT_JOB_INVALID_COUNTRY), fieldName);
				return true;
			}

			// An explicit country must both belong to the organization and be accepted by the fax
			// device.
			if (!device.isValidCountry(country)) {
				LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_FAX_COUNTRY, country);
				dao.addError(job, row, LOGGER.format(LogMessages.IMPORT_JOB_INVALID_FAX_COUNTRY, country), fieldName);
				return true;
			}

			device.setCountry(country);
		}

		device.setFaxNumber(numberMatcher.group(2).trim());

		return false;
	}

	/**
	 * Group 2 of the value is the PIN, and group 1, when present, names the provider. Only a
	 * pattern mismatch returns true.
	 */
	private boolean setTextPagerNumber(ImportJob job, long row, String fieldName,
	      String address, TextPagerDevice device) {
		final Matcher numberMatcher = TEXTPAGER_PATTERN.matcher(address);
		if (!numberMatcher.matches() || numberMatcher.groupCount() != 2) {
			System.out.println("address not matched = " + address);
			LOGGER.debug(LogMessages.IMPORT_JOB_INVALID_TEXT_PAGER);
			dao.addError(job, row, LOGGER.format(LogMessages.IMPORT_JOB_INVALID_TEXT_PAGER), fieldName);
			return true;
		}

		// The provider name is matched case-insensitively among non-deleted providers. An unknown
		// name sets the provider to null; without a name the current provider stays.
		if (!StringUtils.isBlank(numberMatcher.group(1))) {
			OrgUserServiceProvider provider = getUserServiceProviderByTypeAndName(
			   job.getCreator().getOrganization(), device.getType(),
			   numberMatcher.group(1).trim());
			device.setProvider(provider);
		}

		device.setPin(numberMatcher.group(2).trim());

		return false;
	}

	/**
	 * null counts as zero, so the first processed user sets the counter to 1.
	 */
	private long inc(Long l) {
		return (l != null) ? l + 1 : 1;
	}

	@Override
	public void update(ImportJob job) {
		dao.update(job);
	}

	@Override
	public void saveErrors(List<ImportError> errors) {
		dao.saveErrors(errors);
	}

	@Override
	public List<ImportResult> getStatistics(Long importJobId) {
		return dao.getStatistics(importJobId);
	}

	@Override
	public LinkedHashMap<String, Long> getBlankItems(Long importJobId) {
		return dao.getBlankItems(importJobId);
	}

	// replace every non-alphanumeric character with an underscore
	private String cleanup(String name) {
		// For example, 'Q3 users-all' becomes 'Q3_users_all'.
		return name.replaceAll("[^a-zA-Z0-9]", "_");
	}

	public void setDeviceService(DeviceService deviceService) {
		this.deviceService = deviceService;
	}

	@Override
	public int getActivePersonCount(Organization org) {
		return personDAO.getActivePersonCountByOrg(org);
	}

	@Override
	public Set<String> getImportedUserIds(long importJobId) {
		return dao.getImportedUserIds(importJobId);
	}

	/**
	 * Any exception escaping processor.processRow is logged and fails the whole job through
	 * processor.fail() instead of propagating.
	 */
	@Override
	public void processRow(final ImportJobProcessor processor) {
		try {
			processor.processRow();
		} catch (Exception e) {
			LOGGER.error("Import job failed with an exception", e);
			processor.fail();
		}
	}

	/**
	 * Same handling as processRow, around processor.processSupervisorRow.
	 */
	@Override
	public void processSupervisorRow(final ImportJobProcessor processor) {
		try {
			processor.processSupervisorRow();
		} catch (Exception e) {
			LOGGER.error("Import job failed with an exception", e);
			processor.fail();
		}
	}

	/**
	 * Resets the progress counter and sets PROCESSING both on the job object and through the dao,
	 * then logs and starts the processor.
	 */
	@Override
	public void startProcessing(final ImportJobProcessor processor) throws IOException {
		final ImportJob currentJob = processor.getCurrentJob();
		currentJob.setCurrentUser(null);
		currentJob.setState(JobState.PROCESSING);

		transitionState(currentJob.getId(), JobState.PROCESSING);

		// The start time is set only once, so a resumed PROCESSING job keeps its original start.
		if (currentJob.getStartTime() == null) {
			currentJob.setStartTime(new Date());
			update(currentJob);
		}

		logInfo(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_IMPORT_DATA_JOB, currentJob.getName(), currentJob.getId(), new Date());
		processor.start();
	}

	@Override
	public List<ImportJob> getJobsByOrgId(long orgId) {
		return dao.getJobsByOrgId(orgId);
		
	}

	@Override
	public List<ImportJob> getJobsByUserId(long userId) {
		return dao.getJobsByUserId(userId);
		
	}

	@Override
	public void deleteJobs(List<Long> jobIds, long loggedInUseOrgId) {
		// Jobs whose creator is in a different organization from loggedInUseOrgId are skipped.
		for (Long jobId : jobIds) {
			ImportJob job = dao.load(jobId);

			long jobOrgId = job.getCreator().getOrgId();

			// Only allow deletion if the user belongs to the same org as the import job
			if (jobOrgId != loggedInUseOrgId)
				continue;

			if (!job.isDeletable()) {
				LOGGER.debug(LogMessages.IMPORT_JOB_NOT_DELETABLE, job.getName(), jobId, job.getState());
				return;
			}

			// A failure to delete the content is only logged at debug level, and the job row is
			// deleted anyway.
			if (job.getFilename() != null) {
				try {
					deleteContent(jobId);
				} catch (Exception ex) {
					LOGGER.debug(LogMessages.IMPORT_JOB_CONTENT_DELETE_ERROR, ex.getLocalizedMessage(), job.getName(), jobId);
				}
			}

			dao.deleteJob(jobId);
		}
	}

	private void addImportRecord(ImportJob job, Recipient recipient, String operation) {
		dao.addImportRecord(job, recipient, operation);
	}

	@Override
	public void deleteUser(ImportJob job, Organization org, String username) throws SubscriptionOwnerException {
		// Deletes the person found by target name, then counts the row and writes a 'deleted'
		// import record. A SubscriptionOwnerException from deletePerson propagates before the
		// counter changes.
		final Person person = personService.getPersonByTargetName(org, username);
		personService.deletePerson(person);

		job.setCurrentUser(inc(job.getCurrentUser()));
		dao.update(job);
		addImportRecord(job, person, "deleted");
	}

	/**
	 * Ensure the upload job's scheduling is ready to make progress.
	 */
	@Override public void seedJob() {
		// Schedules the UPLOADS job type with the every-minute cron, starting now.
		dbJobSequencerService.sendScheduledJob(DbJobSequencerServiceImpl.JobType.UPLOADS, CRON_EVERY_MINUTE, Instant.now());
	}

	public LocaleDAO getLocaleDAO() {
		return localeDAO;
	}

	public void setLocaleDAO(LocaleDAO localeDAO) {
		this.localeDAO = localeDAO;
	}

	/**
	 * Reads the global ENABLE_PHONE_EXTENSIONS setting on every call; any value other than 'true'
	 * (in any case) means disabled.
	 */
	private boolean isPhoneExtensionsEnabled(){
		final QualifiedConfigurationParameterKey param = new QualifiedConfigurationParameterKey();
		final ConfigurationParameterKey key = ConfigurationParameterKey.ENABLE_PHONE_EXTENSIONS;
		param.setParameterKey(key);
		return Boolean.valueOf(configurationDAO.getGlobalConfiguration().get(param).getValue());
	}

	/**
	 * The six device types that import handles. A new set is built on each call, and
	 * isSupportedDeviceTypeForImport tests membership against it.
	 */
	private Set<DeviceType> getSupportedDeviceTypes() {
		Set<DeviceType> types = new HashSet<>();
		types.add(DeviceType.EMAIL);
		types.add(DeviceType.VOICE);
		types.add(DeviceType.TEXT_PHONE);
		types.add(DeviceType.FAX);
		types.add(DeviceType.NUMERIC_PAGER);
		types.add(DeviceType.TEXT_PAGER);
		return types;
	}

	private boolean isSupportedDeviceTypeForImport(final DeviceType type) {
		return getSupportedDeviceTypes().contains(type);
	}
}
