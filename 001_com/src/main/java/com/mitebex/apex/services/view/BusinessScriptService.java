package com.mitebex.apex.services.view;

import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptType;

import java.util.List;
import java.util.Map;

/**
 *
 * Business script access service,  provides accessor methods for components to retrieve
 * fully loaded hibernate objects for script access.
 *
 */
public interface BusinessScriptService {

    /**
     * Gets the a business script based on the organization domain.
     *
     * @param domain
     *            The unique domain name key associated with a hosted
     *            organization
     * @return Returns the script package for the provided domain.
     */
    public abstract ScriptPackageVersion getScriptPackageVersionByDomain(String domain);

    /**
     * Method utilized to load a default version of a script package, used for
     * operator notifications
     * @return  Returns ScriptPackageVersion for the default operator notification script
     */
    public ScriptPackageVersion getDefaultBusinessScript();

    /**
     * Gets a script package version by id
     *
     * @param id
     *            Id of the script package version
     * @return Returns the entity of the given id, or null if no id matches
     */
    public ScriptPackageVersion getScriptPackageVersion(long id);

    /**
     * Gets the script package version by name
     *
     * @param name
     *            Name of the script package version
     * @return
     */
    public ScriptPackageVersion getScriptPackageVersionByName(final String name);


    /**
     * Gets the script package version by name
     *
     * @param name
     *            Name of the script package version
     * @return
     */
    public ScriptPackageVersion getScriptPackageVersionInOrgByName(final String organizationName, final String name);
    /**
     * Gets the script package version by name.  IF no organization/name pair found then tries to fallback
     * to default name.
     *
     * @param name
     *            Name of the script package version
     * @return
     */
    public ScriptPackageVersion getScriptPackageVersionInOrgByNameWithFallback(final String organizationName, final String name);

    /**
     * <p>
     * Determines if the script package version name exists for the given
     * organization
     * </p>
     *
     * <p>
     * Script package version names must be unique on a given organization
     * </p>
     *
     * @param name
     *            The script package version name
     * @param organizationName
     *            The name of the organization to check for a conflict
     * @return Return true if the script package version name already exists for
     *         the given organization; false otherwise
     */

    public boolean isScriptPackageNameInUse(final String name, final String organizationName);


    /**
     * Gets the production scriptpackage version for a given script package id
     *
     * @param id
     *            Id of the script package
     * @return The given script package production script package version
     */
    public ScriptPackageVersion getProductionScriptPackageVersion(long id);

    /**
     * Method to get all the script package names
     *
     * @return
     */
    public abstract List<String> getAllScriptPackageNames();

    /**
     * Gets the names of all script package versions of the given type
     *
     * @param scriptPackageName
     *            Name of script
     * @param scriptType
     *            Type of the script package version
     *            * @return
     */
    public List<String> getScriptNamesByType(String scriptPackageName, ScriptType scriptType);

    /**
     * Gets all the script package versions by the name
     *
     * @param name
     * @return
     */
    public List<ScriptPackageVersion> getScriptPackageVersionsByName(final String name);

    /**
     * Gets a script package by id
     *
     * @param id
     *            Id of the script package
     * @return Returns the entity of the given id, or null if no id matches
     */
    public ScriptPackage getScriptPackage(long id);

    /**
     * Gets all script packages in an organization
     *
     * @param organizationId
     *            The organization's id
     * @return A list containing the script packages
     */
    public List<ScriptPackage> getScriptPackages(long organizationId);

    /**
     * Gets a script package version based on the notification id
     *
     * @param notificationId
     * @return Return a script package version based on notification id
     */
    public ScriptPackageVersion getScriptPackageVersionByNotification(final long notificationId);

    /**
     * Get all callin script names by company
     *
     * @param orgId
     * @return
     */
    public abstract Map<String, List<String>> getCallInScriptNamesByOrgnazition(long orgId);

    /**
     * Saves or updates a script package
     *
     * @param scriptPackage
     *            The script package to be saved or updated
     */
    public void saveOrUpdate(ScriptPackage scriptPackage);

    /**
     * Saves or updates a script
     *
     * @param script
     *            The script package to be saved or updated
     */
    public void saveOrUpdate(Script script);

    /**
     * Utilized to save a script package
     * @param scriptPackageVersion
     */
    public void saveOrUpdate(ScriptPackageVersion scriptPackageVersion);


}
