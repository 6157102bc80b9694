package com.mitebex.apex.dao;

import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptType;

import java.util.List;
import java.util.Map;

/**
 * DAO for {@link ScriptPackageVersion} entities.
 */
public interface ScriptPackageVersionDAO {

	/**
	 * Retrieve a {@link ScriptPackageVersion} with the given ID.
	 *
	 * @param scriptPackageVersionId the ID of the script package version.
	 * @return the {@link ScriptPackageVersion}.
	 */
	public ScriptPackageVersion getScriptPackageVersion(long scriptPackageVersionId);

	public ScriptPackageVersion getScriptPackageByDomain(String string);

	public ScriptPackageVersion getProductionScriptPackageVersion(
			long orgId);

	public ScriptPackageVersion getDefaultScriptPackage();

	public ScriptPackageVersion getScriptPackageByName(String packageName);

	public ScriptPackageVersion getScriptPackageInOrgByName(String orgName,
			String packageName);

	/**
	 * The parameter order is package name then org name. getScriptPackageInOrgByName above takes
	 * them in the reverse order.
	 */
	public boolean isScriptPackageNameInUse(String packageName, String orgName);

	public List<ScriptPackageVersion> getScriptPackageVersionsByName(String packageName);

	public List<String> getAllScriptPackageNames();

	public List<String> getScriptNamesByType(String packageName, ScriptType scriptType);

	public ScriptPackageVersion getScriptPackageVersionByNotification(
			long notificationId);

	public void saveOrUpdate(ScriptPackageVersion spv);
	
	/**
	 * Return all call-in script names for given organizationID.
	 * 
	 * @param orgID OrganizationID of the organization for which the call in scripts are required
	 * 
	 * @return Returns a map containing the script packagename as key and the list of call-in script names as value. 
	 */
	public Map<String, List<String>> getCallInScriptNamesByOrgnazition(long orgID);
	
	/**
	 * Return the script package version with the given name in the template organization.
	 * 
	 * @param orgName the name to look up
	 * 
	 * @return Returns a Scriptpackageversion with the given Name in the TemplateOrganization.
	 */
	public ScriptPackageVersion getScriptPackageVersionInTemplateOrgByName(String orgName);
}
