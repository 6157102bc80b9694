/*
 * Checks an uploaded user-import file before import. The file is opened from cloud storage or from
 * local disk. Line count, format version and headers are checked first. Data rows are then read in
 * batches of up to 100, and each batch's persons and web logins are preloaded so an
 * ImportRowValidator can check every row against in-memory lookups. Username, defined-user and
 * supervisor sets are shared across all batches, and after the last row a second pass checks every
 * supervisor reference against them and the organization's persons. Every problem becomes an
 * ImportError added to the caller's list.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.dao.AdministrativeGroupDAO;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.ImportJobDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.RoleDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.services.GcsService;
import com.mitebex.apex.services.ImportJobServiceImpl;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps per-instance caches of organization groups, sites, timezones, languages and lower-cased
 * usernames that are filled on first use and never refreshed, so later calls see whatever the
 * first call loaded.
 */
public class FormatValidator
{
    private final static LogProxy LOGGER = new LogProxy(ImportJobServiceImpl.class);

    /**
     * Row and supervisor checks are skipped once the error list holds this many entries, but only
     * while the job state is VALIDATING; in any other state every row is checked.
     */
    private static final int MAX_ERROR_COUNT = 50;
    // this is number of Persons to preload for added/existing user validations  
    private static final int NUM_PERSONS_BATCH_LOAD = 100;

    /**
     * Keys of the map built in validateSupervisorRow; each key collects one kind of bad supervisor
     * reference, and the key order fixes the order of the parts of the error message.
     */
    private final static String SUPERVISOR_MISSING = "MISSING";
    private final static String SUPERVISOR_DELETE = "DELETE";
    private final static String SUPERVISOR_SELF = "SELF";

    /**
     * A regex character class matching one literal pipe, so "ann|bob" splits into "ann" and "bob";
     * a bare "|" would be an empty alternation and split between every character.
     */
    public static final String LIST_DELIMITER = "[|]";

    /**
     * Lower-cased copy of the usernames set, built on the first validateSupervisorRow call and
     * reused by every later call on this instance.
     */
    private Set<String> usernamesLower = null;

    private final OrganizationDAO organizationDAO;
    private final PersonDAO personDAO;
    private final CustomDAO customDAO;
    /**
     * Built once in the constructor from the organization passed there, and shared by every row
     * validator this instance creates.
     */
    private final ImportRoleDAO impRoleDAO;
    private final Set<DeviceType> supportedDeviceTypes;
    private final Set<String> supportedTextPagerProviders;
    private final OrganizationService orgService;
    private final GcsService gcsService;
    private final CompanyConstantService companyConstantService;
    private final ImportJobServiceImpl importJobService;

    /**
     * Lazily filled by getGroups, getSites, getLanguages and getTimezones; null means not loaded
     * yet.
     */
    private Set<String> groupsCache;
    private Set<String> sitesCache;
    private Set<String> languagesCache;
    private Set<String> timezonesCache;
    

    /**
     * The org argument is used only to build the role DAO; other lookups use the job creator's
     * organization.
     */
    public FormatValidator(OrganizationService orgService, OrganizationDAO organizationDAO, 
            PersonDAO personDAO, CustomDAO customDAO, RoleDAO roleDAO, AdministrativeGroupDAO administrativeGroupDAO,
            CompanyConstantService companyConstantService, GcsService gcsService,
            ImportJobServiceImpl importJobService, Organization org, Set<DeviceType> supportedDeviceTypes,
            Set<String> supportedTextPagerProviders)
    {
        this.orgService = orgService;
        this.organizationDAO = organizationDAO;
        this.personDAO = personDAO;
        this.customDAO = customDAO;
        this.impRoleDAO = new ImportRoleDAOImpl(org, orgService, roleDAO, administrativeGroupDAO, personDAO);
        this.supportedDeviceTypes = supportedDeviceTypes;
        this.supportedTextPagerProviders = supportedTextPagerProviders;
        this.gcsService = gcsService;
        this.importJobService = importJobService;
        this.companyConstantService = companyConstantService;
    }

    /**
     * Returns null after adding exactly one row -1 ERROR when the file cannot be accessed, is not
     * a valid archive, or lacks the "content.txt" entry; a plain IOException is not caught and
     * reaches the caller.
     */
    public ImportFileReader openFile(ImportJob job, List<ImportError> errors) throws IOException
    { 
        boolean readFromLocal = false;

        try
        {
            ImportFileReader file; 
            // The storage choice is made through gcsService on every call, and the matching path
            // flavour is passed to getImportJobPath inside each open helper.
            if (this.gcsService.useGcs())
            {
                file = doOpenFileForGcs(job);
            }
            else
            {
                file = doOpenFileForLocal(job);
                readFromLocal = true;
            }

            return file;
        }
        catch (ImportFileReader.ImportFileAccessException e)
        {
            // readFromLocal turns true only after a local open succeeds, so on every failure path
            // this call receives false.
            String error = LOGGER.format(LogMessages.JOB_FILE_NOT_ACCESSIBLE, this.importJobService.getImportJobPath(job, readFromLocal));
            errors.add(getError(job, -1L, error, null, ErrorClassification.ERROR));
            return null;
        }
        catch (ImportFileReader.ImportFileInvalidArchiveException e)
        {
            String error = LOGGER.format(LogMessages.JOB_FILE_NOT_ZIPPED, this.importJobService.getImportJobPath(job, readFromLocal));
            errors.add(getError(job, -1L, error, null, ErrorClassification.ERROR));
            return null;
        }
        catch (ImportFileReader.ImportFileInvalidArchiveContentsException e)
        {
            String error = LOGGER.format(LogMessages.JOB_FILE_INVALID_CONTENTS, this.importJobService.getImportJobPath(job, readFromLocal), "content.txt");
            errors.add(getError(job, -1L, error, null, ErrorClassification.ERROR));
            return null;
        }
    }

    /**
     * Both open helpers differ only in the boolean passed to getImportJobPath and to the reader,
     * which selects local or cloud storage.
     */
    private ImportFileReader doOpenFileForLocal(ImportJob job) 
            throws IOException, ImportFileReader.ImportFileInvalidArchiveException, ImportFileReader.ImportFileInvalidArchiveContentsException, ImportFileReader.ImportFileAccessException
    {
        Path uploadPath = this.importJobService.getImportJobPath(job, false);
        return new ImportFileReader(uploadPath.toString(), "content.txt", this.gcsService, this.companyConstantService, job.getCreator().getOrganization(), false);
    }

    private ImportFileReader doOpenFileForGcs(ImportJob job) 
            throws IOException, ImportFileReader.ImportFileInvalidArchiveException, ImportFileReader.ImportFileInvalidArchiveContentsException, ImportFileReader.ImportFileAccessException
    {
        Path uploadPath = this.importJobService.getImportJobPath(job, true);
        return new ImportFileReader(uploadPath.toString(), "content.txt", this.gcsService, this.companyConstantService, job.getCreator().getOrganization(), true);
    }

    /**
     * Each check reports its own errors; the first failing check ends the method with null, so
     * header validation runs only on a file whose line count and version were accepted.
     */
    public List<ImportHeader> validateFileStructure(ImportFileReader file, List<ImportError> errors, ImportJob job) 
    {
        ImportErrorCollection errorCollection = new ImportErrorCollection(job, errors, LOGGER);
        ImportFileValidator validator = new ImportFileValidator(file, errorCollection);

        if (!validator.validateLineCount())
        {
            return null;
        }

        if (!validator.validateFileFormatVersion())
        {
            return null;
        }

        // The version number is read by validateFileFormatVersion before this call, and the header
        // rules depend on it.
        List<ImportHeader> validatedHeaders = 
                validateHeaders(
                        file.getVersionNumber(),
                        file.getHeaders(), 
                        file.getHeaderLineNumber(), 
                        job, 
                        errors);

        file.setValidatedHeaders(validatedHeaders);

        return validatedHeaders;
    }

    /**
     * Returns the number of data entries read, blank ones included. Returns 0 when the file cannot
     * be opened or its structure is rejected, and -1 when any supervisor check fails. Problems
     * found by row validation only add to errors; they never change the count.
     */
    public int validateFormatForFile(ImportJobDAO dao, ImportJob job, List<ImportError> errors) throws IOException
    {
        boolean isValid = true;
        ImportFileReader file = this.openFile(job, errors);

        // The caller's list already holds the reason, so 0 here means no rows were validated.
        if (file == null) return 0; // error describing file read error has already been created in openFile

        // validate header line
        List<ImportHeader> headers = validateFileStructure(file, errors, job);

        if (headers == null) return 0; // errors have already been created

        // usernames encountered so far
        Set<String> usernames = new TreeSet<String>();

        // usernames of the current batch, whose persons are preloaded together
        Set<String> usernamesBatch = new TreeSet<String>();

        // Filled through validateRow and read afterwards by the supervisor pass; insertion order
        // keeps reported order stable.
        Set<String> definedUsers = new LinkedHashSet<String>();

        // Each RowUserSupervisor records one row's user and raw supervisor list for the final
        // pass, which needs every row of the file, not just one batch.
        Set<RowUserSupervisor> supervisorsUsed = new LinkedHashSet<RowUserSupervisor>();

        // Counts every entry returned by the reader. Rows skipped for the error cap or rejected
        // for a bad column count are also counted, because the increment happens before
        // validation.
        int userLines = 0;

        // Rows are held here until a batch is full so their persons can be preloaded in one query.
        List<RowTokens> entryList = new ArrayList<RowTokens>();

        boolean isEOF = false;

        // read file line by line
        do
        {
            ImportEntryMap entry = null;
            try
            {
                // read next line
                entry = file.readNextEntry();

                if (entry == null)
                {
                    isEOF = true;
                }
            }
            catch (ImportFileReader.InvalidColumnCountException e)
            {
                // After a bad column count the entry stays null and isEOF stays false, so the row
                // is neither counted nor validated and reading continues with the next line.
                String error = LOGGER.format(
                        LogMessages.IMPORT_JOB_TOO_MANY_VALUES_IN_ROW, 
                        e.getColsInRow(), 
                        e.getExpectedCols()); 

                // The line number is read right after the failure, so it points at the offending
                // line.
                errors.add(getError(job, file.getCurrentLineNumber(), error, null, ErrorClassification.ERROR));
            }

            // The line number is captured now because the reader moves on before the batch is
            // validated.
            if (entry != null)
            {
                userLines++;
                entryList.add(new RowTokens(file.getCurrentLineNumber(), entry));

                // Blank lines come back as a one-element entry and contribute no username; user
                // IDs are lower-cased so preloading matches case-insensitively.
                if (entry.size() > 1 && // deal appropriately with blank line
                        !StringUtility.isEmptyString(entry.get(ImportHeader.HeaderType.USER_ID)))
                {
                    usernamesBatch.add(entry.get(ImportHeader.HeaderType.USER_ID).toLowerCase());
                }
            }

            // preload all users in batch for row by row validation
            if (entryList.size() >= NUM_PERSONS_BATCH_LOAD || isEOF)
            {
                // A fresh validator is built per batch so that its person lookups hold only this
                // batch's preloaded users. At end of file with no pending rows it is still built,
                // with an empty batch.
                Organization organization = job.getCreator().getOrganization();
                ImportRowValidator validator = 
                        initializeRowValidator(file.getVersionNumber(), headers, usernamesBatch, organization, job, errors);

                // process each row of the current batch
                for (RowTokens rowTokens : entryList)
                {
                    // The cap is rechecked before each row because validateRow itself adds errors.
                    // For example, with 49 errors a row adding two leaves 51, and every later row
                    // is skipped while still being read.
                    boolean exceededErrorCount = errors.size() >= MAX_ERROR_COUNT &&
                            job.getState() == JobState.VALIDATING;

                    if (!exceededErrorCount)
                    {
                        // problems are recorded in the errors list
                        validator.validateRow(rowTokens.getTokens(), rowTokens.getRowNumber(), usernames, definedUsers, supervisorsUsed);
                    }
                }

                // clear temp collections used for batch loading
                entryList.clear();
                // Both collections must be emptied before the next batch, otherwise rows would be
                // validated twice and preloads would grow without bound.
                usernamesBatch.clear();

                // clear the DAO session after every batch validation
                dao.clearSession();
            }
        }
        while(!isEOF);


        // if there are supervisors used, validate
        if (supervisorsUsed.size() > 0)
        {
            // Supervisor references can point to users defined later in the file, so they are
            // checked only after every row has been read.
            Organization organization = job.getCreator().getOrganization();

            // One database query finds all referenced names that are absent from the organization,
            // instead of one query per row.
            Set<String> usedButNotFoundInDB = findSupervisorsNotInOrganization(organization, supervisorsUsed);

            // go through supervisors in memory and see if they match
            for (RowUserSupervisor record : supervisorsUsed)
            {
                // stop once the error limit is reached while validating
                boolean  exceededErrorCount = errors.size() >= MAX_ERROR_COUNT &&
                        job.getState() == JobState.VALIDATING;

                if (!exceededErrorCount)
                {
                    SupValidationResult result = 
                            validateSupervisorRow(job, record, errors, definedUsers, usernames, usedButNotFoundInDB);

                    // A single invalid record makes the whole result -1, even if all other records
                    // pass.
                    isValid &= result.isValid();
                }
            }
        }

        if (!isValid)
        {
            userLines = -1;
        }

        return userLines;
    }


    /**
     * Passes a null batch, so the row validator looks persons up through the DAO instead of a
     * preloaded map; a new validator and error wrapper are built on every call.
     */
    public void validateRow(ImportFileReader.VersionNumber versionNumber, final List<ImportHeader> headers, final ImportEntryMap entry, 
            final long rowNumber, final Set<String> usernamesSeen, final Set<String> definedUsers, final Set<RowUserSupervisor> supervisors, ImportJob job, List<ImportError> errors)
    {
        ImportRowValidator validator = initializeRowValidator(versionNumber, headers, null, job.getCreator().getOrganization(), job, errors);
        validator.validateRow(entry, rowNumber, usernamesSeen, definedUsers, supervisors);
    }

    /**
     * Classifies each supervisor of one record as self, deleted or missing, and adds at most one
     * supervisor-column error for that row. The returned result carries the record's new-user flag
     * and whether no problem was found; defaulting to the job creator adds its own ERROR but does
     * not by itself make the result invalid.
     */
    public SupValidationResult validateSupervisorRow(ImportJob job, RowUserSupervisor record, List<ImportError> errors, Set<String> definedUsers, Set<String> usernames, Set<String> usedButNotFoundInDB) 
    {
        Map<String, List<String>> invalidSupervisors = new LinkedHashMap<String, List<String>>();
        invalidSupervisors.put(SUPERVISOR_MISSING, new ArrayList<String>());
        invalidSupervisors.put(SUPERVISOR_DELETE, new ArrayList<String>());
        invalidSupervisors.put(SUPERVISOR_SELF, new ArrayList<String>());
        boolean isNewUser = record.isNewUser(); 

        // When the record names no supervisor, the creator's recorded name replaces the empty list
        // before the split below, so the loop then checks the creator.
        if (record.getSupervisorSet().isEmpty())
        {
            // fall back to the job creator as supervisor
            Person creator = job.getCreator();

            String error = 
                    LOGGER.format(LogMessages.IMPORT_JOB_DEFAULTING_SUPERVISOR,
                            creator.getFirstName(), creator.getLastName());

            errors.add(
                    getError(
                            job, 
                            record.getRowNumber(), 
                            error, 
                            ImportHeader.HeaderType.SUPERVISOR.getExternalForm(),
                            ErrorClassification.ERROR));

            setDefaultSupervisor(job, record);
        }

        // Each token is trimmed and lower-cased with the English locale; "Ann | BOB" yields "ann"
        // and "bob".
        for (String rawSup: record.getSupervisors().split(LIST_DELIMITER))
        {
            // allow for supervisor usernames that are different case than the
            // ones defined in current list and db
            String sup = rawSup.trim().toLowerCase(Locale.ENGLISH);

            // A user listed as their own supervisor is recorded as self and needs no further
            // lookup.
            if (sup.equals(record.user.toLowerCase(Locale.ENGLISH)))
            { 
                invalidSupervisors.get(SUPERVISOR_SELF).add(sup);

                continue;
            }

            boolean definedInCurrentFile = 
                    definedUsers.contains(sup);

            // A supervisor defined in the current file is accepted without touching the database
            // result.
            if (!definedInCurrentFile)
            {
                // usernamesLower is built from the usernames set on the first call only, so it
                // must already be complete when the supervisor pass starts.
                if (usernamesLower == null)
                {
                    // lower-case the known usernames once; a supervisor among them is reported
                    // as "delete", one not found in db as "missing"
                    usernamesLower = new TreeSet<String>();

                    for (String e : usernames)
                    {
                        usernamesLower.add(e.toLowerCase(Locale.ENGLISH));
                    }
                }

                // A name in the file's usernames but not in definedUsers is reported as deleted; a
                // name absent from both the file and the database is reported as missing; any
                // other name exists in the organization and passes.
                if (usernamesLower.contains(sup))
                {
                    invalidSupervisors.get(SUPERVISOR_DELETE).add(sup);
                }
                else if (usedButNotFoundInDB.contains(sup))
                {
                    invalidSupervisors.get(SUPERVISOR_MISSING).add(sup);
                }
            }
        }

        // The record is valid only when all three lists are empty.
        if (invalidSupervisors.get(SUPERVISOR_MISSING).size() <= 0 &&
                invalidSupervisors.get(SUPERVISOR_DELETE).size() <= 0 &&
                invalidSupervisors.get(SUPERVISOR_SELF).size() <= 0)
        {
            return new SupValidationResult(isNewUser, true);
        }
        else
        {
            String error = buildMissingSupervisorError(invalidSupervisors);

            errors.add(
                    getError(
                            job, 
                            record.row, 
                            error, 
                            ImportHeader.HeaderType.SUPERVISOR.getExternalForm(), 
                            ErrorClassification.ERROR));

            return new SupValidationResult(isNewUser, false);
        }
    }


    /**
     * Overwrites whatever list the record held with the job creator's recorded name.
     */
    private void setDefaultSupervisor(ImportJob job, RowUserSupervisor record)
    {
        // use job creator record name
        String defaultSup = job.getCreator().getRecordedName();

        // replace existing
        record.setSupervisors(defaultSup);
    }

    /**
     * A non-empty batch gets a map-backed person DAO built from preloaded persons and existing web
     * logins. A null or empty batch gets a DAO that queries the person table. Every validator
     * shares the organization caches and the role DAO of this instance.
     */
    private ImportRowValidator initializeRowValidator(ImportFileReader.VersionNumber versionNumber, List<ImportHeader> headers, 
            Set<String> usernamesBatch, Organization organization, ImportJob job, List<ImportError> errors)
    {
        ImportPersonDAO impPersonDAO = null;

        if (usernamesBatch != null && usernamesBatch.size() > 0)
        {
            // need to fetch all persons whose usernames we need into memory for quick validation lookup
            Map<String, Person> personsMap = preloadPersons(usernamesBatch, organization);
            // need to fetch webLogins for the given batch as well
            Set<String> existingWeblogins = preloadWebLogins(usernamesBatch, organization.getId());
            impPersonDAO = 
                    new ImportPersonDAOImpl(personsMap, existingWeblogins);
        }
        else
        {
            // if batch not specified, get a non-memory version of a persons table
            impPersonDAO = 
                    new ImportPersonDAOImpl(this.personDAO, organization);
        }

        // These four sets are loaded on the first call only and are the same objects on every
        // later call, whatever organization is passed.
        Set<String> existingGroups = getGroups(organization);
        Set<String> existingSites = getSites(organization);
        Set<String> existingTimezones = getTimezones(organization);
        Set<String> existingLanguages = getLanguages(organization);
        ImportErrorCollection errorCollection = new ImportErrorCollection(job, errors, LOGGER);
        ImportDeviceValidator validator = 
                new ImportDeviceValidator(errorCollection, this.supportedDeviceTypes, this.supportedTextPagerProviders, job.getValidCountryCodes());

        ImportRowValidator rowValidator = 
                new ImportRowValidator(
                        versionNumber, 
                        headers, 
                        errorCollection,
                        impPersonDAO, 
                        impRoleDAO, 
                        validator,
                        existingGroups, 
                        existingSites, 
                        existingTimezones,
                        existingLanguages,
                        job.getCreator(),
                        LIST_DELIMITER);

        return rowValidator;
    }

    /**
     * Keys are lower-cased target names, matching the lower-cased usernames added to each batch.
     * If two persons differ only in case, the later one replaces the earlier in the map.
     */
    private Map<String, Person> preloadPersons(
            Set<String> usernamesBatch, Organization organization)
    {
        Set<Person> persons =
                usernamesBatch.size() > 0 ?
                        this.personDAO.getPersonsWithRolesAndDevicesInList(organization, usernamesBatch) :
                            new HashSet<Person>();

        Map<String, Person> personsMap = new HashMap<String, Person>();

        for (Person person: persons)
        {
            personsMap.put(person.getTargetName().toLowerCase(), person);
        }

        return personsMap;
    }

    /**
     * Returns the batch usernames that already have a web login in the organization, as the person
     * DAO reports them.
     */
    private Set<String> preloadWebLogins(
            Set<String> usernamesBatch, Long orgId)
    {
        return this.personDAO.checkIfWebLoginsExistForOrg(usernamesBatch, orgId);
    }
    
    /**
     * Language, site and timezone names are stored with their original case, while group names are
     * lower-cased.
     */
    private Set<String> getLanguages(Organization org)
    {
        if (this.languagesCache == null)
        {
            this.languagesCache = new TreeSet<>();
            
            List<OrgLanguage> languages = this.organizationDAO.getLanguagesInOrg(org);
    
            for (OrgLanguage lang : languages)
            {
                languagesCache.add(lang.getName());
            }
        }
        
        return this.languagesCache;
    }

    private Set<String> getGroups(Organization org)
    {
        if (this.groupsCache == null)
        {
            this.groupsCache = new TreeSet<>();
            
            List<Group> groups = this.organizationDAO.getCoveragesInOrg(org);
    
            for (Group group : groups)
            {
                // Group names are lower-cased, so lookups against this set must use lower-cased
                // keys.
                this.groupsCache.add(group.getTargetName().toLowerCase()); 
            }
        }

        return this.groupsCache;
    }

    private Set<String> getSites(Organization org)
    {
        if (this.sitesCache == null)
        {
            this.sitesCache = new TreeSet<>();
            
            List<Site> sites = this.organizationDAO.getSitesInOrg(org);
    
            for (Site site : sites)
            {
                this.sitesCache.add(site.getName()); 
            }
        }

        return this.sitesCache;
    }
    
    private Set<String> getTimezones(Organization org)
    {
        if (this.timezonesCache == null)
        {
            this.timezonesCache = new TreeSet<>();
            
            List<OrgTimeZone> timezones = this.organizationDAO.getTimeZonesInOrg(org);
    
            for (OrgTimeZone timezone : timezones)
            {
                this.timezonesCache.add(timezone.getName()); 
            }
        }

        return this.timezonesCache;
    }


    /**
     * Joins up to three sentences, one per non-empty list, separated by single spaces. Singular
     * and plural messages are chosen by list size. Results longer than 200 characters are cut to
     * the first 196 characters plus "...", 199 in all.
     */
    String buildMissingSupervisorError(Map<String, List<String>> invalidSupervisors)
    {
        StringBuilder missingSups = new StringBuilder(); 
        StringBuilder deleteSups = new StringBuilder(); 
        StringBuilder selfSups = new StringBuilder();

        List<String> missing = invalidSupervisors.get(SUPERVISOR_MISSING);
        buildCommaDelimitedList(missing, missingSups);

        List<String> delete = invalidSupervisors.get(SUPERVISOR_DELETE);
        buildCommaDelimitedList(delete, deleteSups);

        List<String> self = invalidSupervisors.get(SUPERVISOR_SELF);
        buildCommaDelimitedList(self, selfSups);

        StringBuilder error = new StringBuilder();

        String delimiter = "";

        // The first sentence appended has no leading space because delimiter is still empty at
        // that point.
        if (missing.size() == 1)
        {        
            error.append(LOGGER.format(LogMessages.IMPORT_JOB_MISSING_SUPERVISOR, missingSups.toString()));
            delimiter = " ";
        }
        else 
            if (missing.size() > 1)
            {
                error.append(delimiter);
                error.append(LOGGER.format(LogMessages.IMPORT_JOB_MISSING_SUPERVISORS, missingSups.toString()));
                delimiter = " ";
            }

        if (delete.size() == 1)
        {
            error.append(delimiter);
            error.append(LOGGER.format(LogMessages.IMPORT_JOB_DELETED_SUPERVISOR, deleteSups.toString()));
            delimiter = " ";
        }
        else
            if (delete.size() > 1)
            {
                error.append(delimiter);
                error.append(LOGGER.format(LogMessages.IMPORT_JOB_DELETED_SUPERVISORS, deleteSups.toString()));
                delimiter = " ";
            }

        // Self-supervision has a single message form, whatever the count.
        if (self.size() > 0)
        { 
            error.append(delimiter);
            error.append(LOGGER.format(LogMessages.IMPORT_JOB_SELF_SUPERVISE, selfSups.toString()));
        }

        if (error.length() > 200)
        {
            return error.toString().substring(0, 196) + "...";
        }

        return error.toString();
    }

    /**
     * Appends the non-blank names separated by ", " to the given builder and returns the builder's
     * whole text. For ["ann", "bob"] this gives "ann, bob".
     */
    String buildCommaDelimitedList(Collection<String> values, StringBuilder sb)
    {
        int counter = 0;

        for (String name : values)
        {
            if (name.trim().length() > 0)
            {
                counter++;
                sb.append(name);
                // The comparison uses the size of the whole collection, not just the non-blank
                // names counted so far.
                if (counter < values.size()) sb.append(", ");
            }
        }

        return sb.toString();
    }

    /**
     * Returns the lower-cased, trimmed supervisor names that are not found among the
     * organization's persons. An empty input returns an empty set without a database query.
     */
    public Set<String> findSupervisorsNotInOrganization(Organization organization, Set<RowUserSupervisor> supervisorsUsed)
    {
        // get unique list of supervisor targetNames encountered during row validation
        Set<String> uniqueTargetNames = RowUserSupervisor.getUniqueSupervisors(supervisorsUsed);

        if (uniqueTargetNames.size() < 1)
        {
            return new LinkedHashSet<String>();
        }

        // find them in DB
        Collection<String> foundNames =
                this.personDAO.getPersonTargetNamesInList(organization, uniqueTargetNames);

        // Found names are lower-cased before removal because the unique set holds lower-cased
        // names; a name matching nothing is simply left in place.
        for (String aFound : foundNames)
        {
            uniqueTargetNames.remove(aFound.toLowerCase(Locale.ENGLISH));
        }

        // at this point this should contain all names used for supervisors list but not found in database
        return uniqueTargetNames;
    }

    /**
     * Device and custom-field lookups are scoped to the job creator's organization, so those
     * header columns are accepted only if that organization defines them.
     */
    List<ImportHeader> validateHeaders(
            ImportFileReader.VersionNumber versionNumber,
            List<String> headers, 
            long row, 
            ImportJob job, 
            List<ImportError> errors)
    {
        ImportHeaderValidator headerValidator = new 
                ImportHeaderValidator(headers, 
                        row, 
                        versionNumber, 
                        new ImportErrorCollection(job, errors, LOGGER), 
                        new ImportDeviceDAOImpl(job.getCreator().getOrganization(), this.organizationDAO),
                        new ImportCustomFieldDAOImpl(job.getCreator().getOrganization(), this.customDAO));

        return headerValidator.validate();
    }

    /**
     * A row of -1 marks an error about the whole file rather than one line.
     */
    private ImportError getError(
            ImportJob job, 
            long row, 
            String error, 
            String field,
            ErrorClassification classification)
    {
        ImportError importError = new ImportError();

        importError.setRow(row);
        importError.setError(error);
        importError.setFieldName(field);
        importError.setParent(job);
        // The job's current state is copied onto the error, recording whether it arose during
        // validation or a later phase.
        importError.setState(job.getState());
        importError.setClassification(classification);

        return importError;
    }

    /**
     * Gives the same limit the validation loops apply: 50 while validating, effectively unlimited
     * otherwise.
     */
    public int getMaxErrorCount(ImportJob job)
    {
        if(job.getState().equals(JobState.VALIDATING))
            return MAX_ERROR_COUNT;
        else
            return Integer.MAX_VALUE; 
    }

    /**
     * Holds one row's user and pipe-separated supervisor list, with the row number used in error
     * messages; the supervisor list is never null, since empty input becomes "".
     */
    public static class RowUserSupervisor implements Comparable<RowUserSupervisor>
    {
        private long row = -1;
        private String user = "";
        private String supervisors = "";
        private boolean isNewUser = true;

        /**
         * Lower-cases each list, drops empty tokens and trims the rest, so "Ann| bob" and
         * "ann|bob" both yield "ann" and "bob".
         */
        public static Set<String> getUniqueSupervisors(Set<RowUserSupervisor> supervisorsUsed)
        {
            Set<String> uniqueTargetNames = new HashSet<String>();

            for (RowUserSupervisor record : supervisorsUsed)
            {
                for (String targetName : record.getSupervisorSet(true))
                {
                    uniqueTargetNames.add(targetName.trim());
                }
            }

            return uniqueTargetNames;
        }

        public long getRowNumber()
        {
            return row;
        }

        public String getUser()
        {
            return user;
        }

        public String getSupervisors()
        {
            return supervisors;
        }

        /**
         * An empty input is stored as "", so later splits never see null.
         */
        public void setSupervisors(String supervisors)
        {
            this.supervisors = StringUtility.isEmptyString(supervisors) ? "" : supervisors;
        }

        public Set<String> getSupervisorSet()
        {
            return getSupervisorSet(false);
        }

        /**
         * Keeps first-seen order and drops duplicates and empty tokens, but does not trim. For
         * example, "a| b" gives "a" and " b".
         */
        public Set<String> getSupervisorSet(boolean isToLower)
        {
            Set<String> sups = new LinkedHashSet<String>();

            String[] rawSupArray;

            if (isToLower)
            {
                rawSupArray = supervisors.toLowerCase(Locale.ENGLISH).split(LIST_DELIMITER);
            }
            else
            {
                rawSupArray = supervisors.split(LIST_DELIMITER);
            }

            for (String sup: rawSupArray)
            {
                if (!StringUtility.isEmptyString(sup))
                {
                    sups.add(sup);
                }
            }

            return sups;
        }


        public RowUserSupervisor(boolean isNewUser, long row, String user, String supervisors)
        {
            this.isNewUser = isNewUser;
            this.row = row;
            this.user = user;
            this.supervisors = StringUtility.isEmptyString(supervisors) ? "" : supervisors; 
        }


        public boolean isNewUser()
        {
            return this.isNewUser;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            if (this.isNewUser()) sb.append("(NEW)"); 
            sb.append(this.row); 
            sb.append(", ");
            sb.append(this.user);            
            sb.append(", ");
            sb.append(getSupervisorSet()); 
            return sb.toString();
        }

        /**
         * Orders by row number first, then user, then supervisor text, then the new-user flag,
         * with false before true. A record for row 5 sorts before one for row 7, whatever its
         * names.
         */
        @Override
        public int compareTo(RowUserSupervisor other)
        {
            if (Long.compare(this.row, other.row) != 0)
            {
                return Long.compare(this.row, other.row);
            }

            if (this.user == null && other.user != null)
            {
                return -1;
            }

            if (this.user != null && this.user.compareTo(other.user) != 0)
            {
                return this.user.compareTo(other.user);
            }

            if (this.supervisors == null && other.supervisors != null)
            {
                return -1;
            }

            if (this.supervisors != null && this.supervisors.compareTo(other.supervisors) != 0)
            {
                return this.supervisors.compareTo(other.supervisors);
            }

            return Boolean.compare(this.isNewUser, other.isNewUser);
        }
    }

    /**
     * Returned by validateSupervisorRow; isValid is true only when no self, deleted or missing
     * supervisor was found.
     */
    public static class SupValidationResult
    {
        private boolean isNew = true;
        private boolean isValid = false;

        public SupValidationResult(boolean isNew, boolean isValid)
        {
            this.isNew = isNew;
            this.isValid = isValid;
        }

        public Boolean isNew()
        {
            return this.isNew;
        }

        public boolean isValid()
        {
            return this.isValid;
        }
    }

    /**
     * Pairs a read entry with the line number it came from, because batch validation runs after
     * the reader has moved past it.
     */
    private static class RowTokens
    {
        private long rowNumber;
        private ImportEntryMap tokens;

        public RowTokens(long rowNumber, ImportEntryMap tokens)
        {
            this.rowNumber = rowNumber;
            this.tokens = tokens;
        }

        public long getRowNumber()
        {
            return rowNumber;
        }

        public ImportEntryMap getTokens()
        {
            return tokens;
        }
    }

}
