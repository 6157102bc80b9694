/*
 * validateRow is the entry point, called once per row. It sends remove rows to validateRemoval and
 * add/update rows through validateUser, validateRoles and validateDevicesAndCustomFields. Every
 * check records its problem through addError into the shared ImportErrorCollection instead of
 * stopping, so one row can yield several errors. Apart from the remove path, only a missing
 * operation or user, or an unknown operation, ends the row early. The three sets given to
 * validateRow belong to the caller and build up across rows, so every row must be fed to the same
 * sets.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.userimport.FormatValidator.RowUserSupervisor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Checks one import row against the organization: the operation and user, the user to remove, and
 * for a user to add or update its site, language, time zone, roles, devices and custom fields. The
 * row's user and supervisors are collected for the supervisor check that runs after all rows.
 */
class ImportRowValidator {

    /**
     * Limit on the trimmed user id, first name and last name, and on each role name; a
     * 101-character value is reported with this number.
     */
    public static final int MAX_LENGTH = 100;

    private static final String OPERATION_PROCESS = "process";
    private static final String OPERATION_REMOVE = "remove";

    private final ImportFileReader.VersionNumber versionNumber;
    private final List<ImportHeader> headers;
    private final ImportErrorCollection errors;
    private final ImportPersonDAO personDAO;
    private final ImportRoleDAO roleDAO;
    private final ImportDeviceValidator deviceValidator;
    /**
     * Checked with the lower-cased user name, so a user may not share its name with an entry here.
     */
    private final Set<String> groups;
    private final Set<String> sites;
    private final Set<String> timezones;
    private final Set<String> languages;
    /**
     * The person whose assignable groups limit which roles the rows may add or remove.
     */
    private final Person creator;
    private final String listDelimiter;

    ImportRowValidator(ImportFileReader.VersionNumber versionNumber, List<ImportHeader> headers,
            ImportErrorCollection errors, ImportPersonDAO personDAO, ImportRoleDAO roleDAO,
            ImportDeviceValidator deviceValidator, Set<String> groups, Set<String> sites,
            Set<String> timezones, Set<String> languages, Person creator, String listDelimiter) {
        this.versionNumber = versionNumber;
        this.headers = headers;
        this.errors = errors;
        this.personDAO = personDAO;
        this.roleDAO = roleDAO;
        this.deviceValidator = deviceValidator;
        this.groups = groups;
        this.sites = sites;
        this.timezones = timezones;
        this.languages = languages;
        this.creator = creator;
        this.listDelimiter = listDelimiter;
    }

    /**
     * Records every problem of the row in the error collection. A user to add or update whose row
     * has no error is added to definedUsers (lower-cased) and, when it is new or the row has a
     * supervisor column, to supervisors; every user is added to usernamesSeen.
     */
    void validateRow(ImportEntryMap entry, long row, Set<String> usernamesSeen, Set<String> definedUsers,
            Set<RowUserSupervisor> supervisors) {
        // Earlier rows' errors are in the same collection, so this snapshot, compared at the end,
        // tells whether this row added any.
        int errorCount = errors.getErrorCount();
        String operation = entry.get(ImportHeader.HeaderType.OPERATION);
        String user = entry.get(ImportHeader.HeaderType.USER_ID);

        // Without both values nothing else can be checked, so the row ends with one error that is
        // tied to no column.
        if (StringUtils.isBlank(operation) || StringUtils.isBlank(user)) {
            addError(row, null, LogMessages.IMPORT_JOB_NEED_OPERATION_AND_USERID);
            return;
        }
        // Values are trimmed before every later check, so " bob " and "bob" name the same user.
        operation = operation.trim();
        user = user.trim();
        if (!operation.equalsIgnoreCase(OPERATION_PROCESS) && !operation.equalsIgnoreCase(OPERATION_REMOVE)) {
            addError(row, ImportHeader.HeaderType.OPERATION.getExternalForm(), LogMessages.IMPORT_JOB_INVALID_OPERATION);
            return;
        }

        String userField = ImportHeader.HeaderType.USER_ID.getExternalForm();
        if (user.contains("|")) {
            addError(row, userField, LogMessages.IMPORT_JOB_USERNAME_WITH_RESERVED_CHARACTER, user);
        }
        // add returns false when the trimmed name appeared on an earlier row, whatever that row's
        // operation; unlike definedUsers, the name is not lower-cased here.
        if (!usernamesSeen.add(user)) {
            addError(row, userField, LogMessages.IMPORT_JOB_USERNAME_DUPLICATED, user);
        }
        if (groups.contains(user.toLowerCase())) {
            addError(row, userField, LogMessages.IMPORT_JOB_USERNAME_GROUP_DUPLICATED, user);
        }

        Person person = personDAO.getByTargetName(user);
        // Remove rows get only the removal checks and never reach definedUsers or supervisors.
        if (operation.equalsIgnoreCase(OPERATION_REMOVE)) {
            validateRemoval(person, row);
            return;
        }

        boolean isNewUser = person == null;
        validateUser(entry, row, user, isNewUser);
        // An existing company admin or super admin has its role column left unchecked.
        if (isNewUser || !(person.isCompanyAdmin() || person.isSuperAdmin())) {
            validateRoles(entry, row, person);
        }
        validateDevicesAndCustomFields(entry, row, isNewUser);

        // Only an error-free row defines its user; for example, a count of 3 before the row and 3
        // after adds it.
        if (errors.getErrorCount() == errorCount) {
            definedUsers.add(user.toLowerCase(Locale.ENGLISH));
            // An existing user without a supervisor column has nothing to check, so it stays out
            // of the supervisor check.
            if (isNewUser || entry.containsKey(ImportHeader.HeaderType.SUPERVISOR)) {
                supervisors.add(new RowUserSupervisor(isNewUser, row, user, entry.get(ImportHeader.HeaderType.SUPERVISOR)));
            }
        }
    }

    /**
     * The user must exist, and the last super admin or company admin stays.
     */
    private void validateRemoval(Person person, long row) {
        if (person == null) {
            addError(row, ImportHeader.HeaderType.USER_ID.getExternalForm(), LogMessages.IMPORT_JOB_DELETE_INEXISTENT_USER);
            return;
        }
        // The count includes this person, so 1 means it is the last one, and both checks can fire
        // for the same person.
        if (person.isSuperAdmin() && roleDAO.getSuperAdminCount() <= 1) {
            addError(row, null, LogMessages.IMPORT_JOB_DELETE_LAST_SUPER_ADMIN);
        }
        if (person.isCompanyAdmin() && roleDAO.getCompanyAdminCount() <= 1) {
            addError(row, null, LogMessages.IMPORT_JOB_DELETE_LAST_COMPANY_ADMIN);
        }
    }

    /**
     * A new user needs a version after 1.1, a free web login, names and a site; blank values leave
     * an existing user's fields as they are.
     */
    private void validateUser(ImportEntryMap entry, long row, String user, boolean isNewUser) {
        if (isNewUser) {
            if (versionNumber == ImportFileReader.VersionNumber.VERSION_1_1) {
                addError(row, null, LogMessages.IMPORT_JOB_V_1_1_NO_NEW_USERS);
            }
            // Only new users are checked, and the user id serves as the web login.
            if (personDAO.webLoginExists(user)) {
                addError(row, ImportHeader.HeaderType.USER_ID.getExternalForm(), LogMessages.IMPORT_JOB_WEB_LOGIN_DUPLICATED, user);
            }
            // A blank site is reported here, which is why the site choice check below passes no
            // missing message.
            if (StringUtils.isBlank(entry.get(ImportHeader.HeaderType.FIRST_NAME))
                    || StringUtils.isBlank(entry.get(ImportHeader.HeaderType.LAST_NAME))
                    || StringUtils.isBlank(entry.get(ImportHeader.HeaderType.SITE))) {
                addError(row, null, LogMessages.IMPORT_JOB_NEED_MANDATORY_FIELDS);
            }
        }
        for (ImportHeader.HeaderType type : new ImportHeader.HeaderType[] {ImportHeader.HeaderType.USER_ID,
                ImportHeader.HeaderType.FIRST_NAME, ImportHeader.HeaderType.LAST_NAME}) {
            String value = entry.get(type);
            if (value != null && value.trim().length() > MAX_LENGTH) {
                addError(row, type.getExternalForm(), LogMessages.IMPORT_JOB_VALUE_TOO_LONG, MAX_LENGTH);
            }
        }
        validateChoice(entry, row, ImportHeader.HeaderType.SITE, sites, true, null, LogMessages.IMPORT_JOB_SITE_DOES_NOT_EXIST);
        // Language is compared case-sensitively, while site and time zone ignore case; a blank
        // language or time zone is an error only for a new user.
        validateChoice(entry, row, ImportHeader.HeaderType.LANGUAGE, languages, false,
                isNewUser ? LogMessages.IMPORT_JOB_MISSING_LANGUAGE : null, LogMessages.IMPORT_JOB_INVALID_LANGUAGE);
        validateChoice(entry, row, ImportHeader.HeaderType.TIMEZONE, timezones, true,
                isNewUser ? LogMessages.IMPORT_JOB_MISSING_TIMEZONE : null, LogMessages.IMPORT_JOB_INVALID_TIMEZONE);
    }

    /**
     * A value of the column must be one of the choices; a blank one is an error only when missing
     * is given.
     */
    private void validateChoice(ImportEntryMap entry, long row, ImportHeader.HeaderType type, Set<String> choices,
            boolean ignoreCase, LogMessages missing, LogMessages invalid) {
        // An absent column is never an error, even for a new user; only a column that is present
        // but blank can report missing.
        if (!entry.containsKey(type)) {
            return;
        }
        String value = entry.get(type);
        if (StringUtils.isBlank(value)) {
            if (missing != null) {
                addError(row, type.getExternalForm(), missing);
            }
        } else if (ignoreCase ? !containsIgnoreCase(choices, value.trim()) : !choices.contains(value.trim())) {
            addError(row, type.getExternalForm(), invalid, value.trim());
        }
    }

    /**
     * The roles of the role column must exist, not be the company admin role, and be ones the job's
     * creator may assign; the roles an existing user loses must be ones the creator may assign.
     * A blank column keeps an existing user's roles.
     */
    private void validateRoles(ImportEntryMap entry, long row, Person person) {
        if (!entry.containsKey(ImportHeader.HeaderType.ROLE)) {
            return;
        }
        String roleField = ImportHeader.HeaderType.ROLE.getExternalForm();
        List<String> roles = entry.getList(ImportHeader.HeaderType.ROLE, listDelimiter);
        // An empty list changes nothing for an existing user, but a new user must get at least one
        // role.
        if (roles.isEmpty()) {
            if (person == null) {
                addError(row, roleField, LogMessages.IMPORT_JOB_MISSING_ROLE);
            }
            return;
        }

        Set<String> assignable = roleDAO.getAdministrativeGroupsUserCanAssign(creator);
        List<String> held = new ArrayList<>();
        if (person != null) {
            for (AdministrativeGroup group : person.getAdministrativeGroups()) {
                held.add(group.getName());
            }
        }
        // Each role gets at most one error, the first that applies, in this order: length,
        // existence, company admin role, permission.
        for (String role : roles) {
            if (role.length() > MAX_LENGTH) {
                addError(row, roleField, LogMessages.IMPORT_JOB_ROLE_VALUE_TOO_LONG, MAX_LENGTH);
            } else if (!containsIgnoreCase(roleDAO.getAdministrativeGroups(), role)) {
                addError(row, roleField, LogMessages.IMPORT_JOB_ROLE_DOES_NOT_EXIST, role);
            } else if (role.equalsIgnoreCase(roleDAO.getCompanyAdminRoleName())) {
                addError(row, roleField, LogMessages.IMPORT_JOB_CANNOT_ADD_RESTRICTED_ROLE, role);
            } else if (!containsIgnoreCase(held, role) && !containsIgnoreCase(assignable, role)) {
                addError(row, roleField, LogMessages.IMPORT_JOB_UNAUTH_ASSIGN_ROLE, role);
            }
        }
        // Held roles missing from the new list would be taken away, so the creator must be able to
        // assign each of them. For example, if the creator may assign {A}, the user holds {B} and
        // the row lists A, then B gives an unauthorized-removal error.
        for (String role : held) {
            if (!containsIgnoreCase(roles, role) && !containsIgnoreCase(assignable, role)) {
                addError(row, roleField, LogMessages.IMPORT_JOB_UNAUTH_REMOVE_ROLE, role);
            }
        }
    }

    /**
     * Device values go to the device validator, and a new user needs an email value; custom field
     * values must pass their field's own check.
     */
    private void validateDevicesAndCustomFields(ImportEntryMap entry, long row, boolean isNewUser) {
        boolean hasEmail = false;
        // Blank device values are skipped, but custom fields are checked even when blank, so a
        // required field can report that it is missing.
        for (ImportHeader header : headers) {
            String value = StringUtils.trimToNull(entry.get(header));
            if (header.getType() == ImportHeader.HeaderType.DEVICE && value != null) {
                // Any non-blank device column whose device type is EMAIL meets the email
                // requirement.
                hasEmail |= header.getDeviceName().getType() == DeviceType.EMAIL;
                deviceValidator.validateDevice(header, value, row);
            } else if (header.getType() == ImportHeader.HeaderType.CUSTOM_FIELD) {
                validateCustomField(header.getCustomField(), value, row);
            }
        }
        if (isNewUser && !hasEmail) {
            addError(row, null, LogMessages.IMPORT_JOB_MISSING_EMAIL);
        }
    }

    private void validateCustomField(CustomField field, String value, long row) {
        switch (field.validate(value)) {
            case OK:
                break;
            case MISSING_REQUIRED:
                addError(row, field.getName(), LogMessages.IMPORT_JOB_MISSING_CUSTOM_VALUE);
                break;
            case INVALID_BOOLEAN:
                addError(row, field.getName(), LogMessages.IMPORT_JOB_INVALID_BOOLEAN);
                break;
            case INVALID_LIST_VALUE:
                addError(row, field.getName(), LogMessages.IMPORT_JOB_INVALID_LIST_ITEM);
                break;
            case INVALID_INTEGER:
                addError(row, field.getName(), LogMessages.IMPORT_JOB_INVALID_INTEGER);
                break;
            case INVALID_FLOAT:
                addError(row, field.getName(), LogMessages.IMPORT_JOB_INVALID_FLOAT);
                break;
            case TOO_BIG:
            case TOO_SMALL:
                addError(row, field.getName(), field.getEnumType() == CustomType.FLOAT ? LogMessages.IMPORT_JOB_OUT_OF_RANGE_FLOAT
                        : LogMessages.IMPORT_JOB_OUT_OF_RANGE_INTEGER, field.getMin(), field.getMax());
                break;
            case TOO_LONG:
            case TOO_SHORT:
                // For a password field, both too long and too short report the fixed maximum
                // password length; other types report their min and max.
                if (field.getEnumType() == CustomType.PASSWORD) {
                    addError(row, field.getName(), LogMessages.IMPORT_JOB_PASSWORD_TOO_LONG, CustomField.MAX_PASSWORD_LENGTH);
                } else {
                    addError(row, field.getName(), LogMessages.IMPORT_JOB_INVALID_STRING_LENGTH, field.getMin(), field.getMax());
                }
        }
    }

    private static boolean containsIgnoreCase(Collection<String> values, String value) {
        for (String candidate : values) {
            if (candidate.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private void addError(long row, String fieldName, LogMessages message, Object... params) {
        // Every error is formatted with its parameters and stored for the row with the ERROR
        // classification.
        errors.add(row, errors.formatMessage(message, params), fieldName, ErrorClassification.ERROR);
    }
}
