package com.mitebex.apex.services.view;

import com.mitebex.apex.model.CompanyConstant;
import com.mitebex.apex.model.location.Organization;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Interface for getting values for company constants from the database. These
 * are stored and retrieved as parsable objects.
 *
 */
public interface CompanyConstantService {

	/**
	 * Returns an AlarmPointCompanyConstant with the given key for the given
	 * company. Null is returned if no constant exists in the database with the
	 * given key for the given company.
	 *
	 * @param orgId
	 *            The APID of the organization to search.
	 * @param key
	 *            The {@link ConstantKey} to match.
	 * @return The {@link CompanyConstant} with this key if it exists, null
	 *         otherwise.
	 */
	public abstract CompanyConstant getCompanyConstant(long orgId, ConstantKey key);

	/**
	 * Returns a List of all company constants for the given organization.
	 *
	 * @param organization
	 *            The organization on which to search.
	 * @return The List of company constants. If no constants exist for the
	 *         company, then the list is empty.
	 */
	public abstract List<CompanyConstant> getCompanyConstantsByOrg(Organization organization);

	/**
	 * @param companyId
	 * @param key
	 * @param defaultValue
	 * @return The application-wide default or the company's value for the given company scope
	 */
	public abstract int getIntegerValue(long companyId, ConstantKey key, int defaultValue);

	/**
	 * @param org
	 * @param key
	 * @return The value the company constant stored in the database for the
	 *         constant value, or null if the supplied value has not been saved
	 *         for the given organization, or the value cannot be parsed into an
	 *         Integer.
	 */
	public abstract Integer getIntegerValue(Organization org, ConstantKey key);

	/**
	 * @param companyId
	 * @param key
	 * @return The application-wide default or the company's value for the given
	 *         company scope
	 */
	public abstract String getConstantValue(long companyId, ConstantKey key);

	/**
	 * @param org
	 *            is the org from which the stored constant record should be
	 *            retrieved.
	 * @param key
	 *            is the key from which the stored constant record should be
	 *            retrieved.
	 * @return The String stored in the database for the constant value, or null
	 *         if the supplied value has not been saved for the given
	 *         organization.
	 */
	public abstract String getConstantValue(Organization org, ConstantKey key);

	/**
	 * @param org
	 * @param key
	 * @return The value of the company constant string for the company and key,
	 *         or null
	 */
	public abstract String getConstantValue(Organization org, String key);

	/**
	 * @param org
	 * @param key
	 * @return
	 */
	public abstract Boolean getConstantBooleanValue(Organization org, ConstantKey key);

	/**
	 * @param org
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public abstract Boolean getConstantBooleanValue(Organization org, ConstantKey key, Boolean defaultValue);

	/**
	 * @param companyId
	 * @param key
	 * @return
	 */
	public abstract Boolean getConstantBooleanValue(long companyId, ConstantKey key);

	/**
	 * @param companyId
	 * @param defaultValue
	 * @param key
	 * @return The application-wide default or the company's value for the given
	 *         company scope
	 */
	public abstract Boolean getConstantBooleanValue(long companyId, ConstantKey key, Boolean defaultValue);

	/**
	 *
	 * @param org
	 * @param key
	 * @param value
	 */
	public abstract void setConstantValue(Organization org, String key, String value);

	/**
	 * Bulk form of setConstantValue. The map keys are constant names and the values are the
	 * strings to store.
	 */
	public void setConstantValues(final Organization org, final Map<String, String> valuesMap);

	/**
	 * Delete the given CompanyConstant info.
	 * @param org - Organization on which the Constant exists.
	 * @param key - Name of the CompanyConstant to delete.
	 * @return true if deleted, and false if not.
	 */
	public abstract boolean deleteConstantValue(final Organization org, final String key);

	/**
	 * Bulk form of deleteConstantValue over a set of names. Returns a single boolean for the whole
	 * set.
	 */
	public boolean deleteConstantValues(final Organization org, final Set<String> keys);

	/**
	 * Initializes company constants for an organization using a default config.
	 * If the organization already has initialized company constants, no action is taken.
	 * @param org
	 */
	public abstract void initializeOrganizationConfig(Organization org);

	/**
	 * Initializes company constants for an organization using a specific config.
	 *
     * @param org The organization
	 * @param configName The name of the config to use when setting company constants.
	 */
	public abstract void initializeOrganizationConfig(Organization org, String configName);

	/**
	 * Deletes all company constants for an organization.
	 * @param org
	 */
	public abstract void deleteOrganizationConfig(Organization org);

    /**
     * Deletes all company constants for an organization
     * @param organizationUuid
     */
	public abstract void deleteOrganizationConfig(UUID organizationUuid);

	/**
	 * Handles the renaming of an organization.
	 * This is to cover potential company constants that store the organization's username in them.
	 * @param org
	 */
	public abstract void renameOrganization(Organization org, String oldName, String newName);

	/**
	 * Handles an organization being moved, gives the user the option to change the parent/owner of the organization.
	 *
	 * @param org
	 * @param parentName
	 */
	public abstract void moveOrganization(Organization org, String parentName);
	
	/**
	 * Derives a URL from the organization's stored constants and returns it with its prefix
	 * applied.
	 */
	public String getWebServerURLWithPrefix(Organization org);

}
