/*
 * Gives callers access to script packages, their versions and individual scripts by forwarding
 * each request to one of three DAOs set through public setters. Lookups by id, name, organization,
 * domain or notification go to the version or package DAO and return whatever it yields, null
 * included. The only logic of its own is the fallback lookup, which tries an organization's own
 * package before the template organization's package of the same name. Saving uses three
 * saveOrUpdate overloads, each writing through the DAO that matches its argument type.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.ScriptDAO;
import com.mitebex.apex.dao.ScriptPackageDAO;
import com.mitebex.apex.dao.ScriptPackageVersionDAO;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.services.view.BusinessScriptService;
import com.mitebex.foundation.FoundationObject;

import java.util.List;
import java.util.Map;

public class BusinessScriptServiceImpl extends FoundationObject implements BusinessScriptService{

    private ScriptDAO scriptDAO;
    private ScriptPackageDAO scriptPackageDAO;
    private ScriptPackageVersionDAO scriptPackageVersionDAO;

    public ScriptDAO getScriptDAO() {
        return scriptDAO;
    }

    public void setScriptDAO(ScriptDAO scriptDAO) {
        this.scriptDAO = scriptDAO;
    }

    public ScriptPackageDAO getScriptPackageDAO() {
        return scriptPackageDAO;
    }

    public void setScriptPackageDAO(ScriptPackageDAO scriptPackageDAO) {
        this.scriptPackageDAO = scriptPackageDAO;
    }

    public ScriptPackageVersionDAO getScriptPackageVersionDAO() {
        return scriptPackageVersionDAO;
    }

    public void setScriptPackageVersionDAO(ScriptPackageVersionDAO scriptPackageVersionDAO) {
        this.scriptPackageVersionDAO = scriptPackageVersionDAO;
    }

    @Override
    public ScriptPackageVersion getScriptPackageVersion(long id) {
        return getScriptPackageVersionDAO().getScriptPackageVersion(id);
    }

    @Override
    public ScriptPackageVersion getScriptPackageVersionByDomain(String domainName) {
        return getScriptPackageVersionDAO().getScriptPackageByDomain(domainName);
    }

    @Override
    public ScriptPackageVersion getDefaultBusinessScript() {
        return getScriptPackageVersionDAO().getDefaultScriptPackage();
    }

    @Override
    public ScriptPackageVersion getScriptPackageVersionByName(String packageName) {
        return getScriptPackageVersionDAO().getScriptPackageByName(packageName);
    }

    @Override
    public ScriptPackageVersion getScriptPackageVersionInOrgByName(String orgName, String packageName) {
        // There is no fallback here: if the organization has no package with this name, the DAO's
        // result is returned as it is. getScriptPackageVersionInOrgByNameWithFallback adds the
        // template-organization lookup.
        return getScriptPackageVersionDAO().getScriptPackageInOrgByName(orgName, packageName);
    }

    @Override
    public boolean isScriptPackageNameInUse(String orgName, String packageName) {
        return getScriptPackageVersionDAO().isScriptPackageNameInUse(orgName, packageName);
    }

    @Override
    public List<String> getAllScriptPackageNames() {
        List<String> result = getScriptPackageVersionDAO().getAllScriptPackageNames();
        return result;
    }

    @Override
    public List<String> getScriptNamesByType(String packageName, ScriptType scriptType) {
        List<String> result = getScriptPackageVersionDAO().getScriptNamesByType(packageName, scriptType);
        return result;
    }

    @Override
    public List<ScriptPackageVersion> getScriptPackageVersionsByName(String packageName) {
        List<ScriptPackageVersion> result = getScriptPackageVersionDAO().getScriptPackageVersionsByName(packageName);
        return result;
    }

    @Override
    public ScriptPackageVersion getProductionScriptPackageVersion(long scriptPackageId) {
        // Takes a package id, not a version id, and returns whichever version the DAO reports as
        // production for that package.
        return getScriptPackageVersionDAO().getProductionScriptPackageVersion(scriptPackageId);
    }

    @Override
    public ScriptPackage getScriptPackage(long id) {
        ScriptPackage scriptPackage = getScriptPackageDAO().getScriptPackage(id);
        return scriptPackage;
    }

    @Override
    public List<ScriptPackage> getScriptPackages(long orgId) {
        List<ScriptPackage> scriptPackages = getScriptPackageDAO().getScriptPackages(orgId);
        return scriptPackages;
    }

    @Override
    public ScriptPackageVersion getScriptPackageVersionByNotification(long notificationId) {
        return getScriptPackageVersionDAO().getScriptPackageVersionByNotification(notificationId);
    }

    @Override
    public Map<String, List<String>> getCallInScriptNamesByOrgnazition(long organizationId) {
        return getScriptPackageVersionDAO().getCallInScriptNamesByOrgnazition(organizationId);
    }

    /**
     * Overload resolution uses the argument's declared type at compile time: a Script goes to
     * ScriptDAO, a ScriptPackageVersion to the version DAO and a ScriptPackage to the package DAO.
     */
    @Override
    public void saveOrUpdate(Script script) {
        getScriptDAO().saveOrUpdate(script);
    }

    @Override
    public void saveOrUpdate(ScriptPackageVersion scriptPackageVer) {
        getScriptPackageVersionDAO().saveOrUpdate(scriptPackageVer);
    }

    @Override
    public void saveOrUpdate(ScriptPackage scriptPackage) {
        getScriptPackageDAO().saveOrUpdate(scriptPackage);
    }

    @Override
    public ScriptPackageVersion getScriptPackageVersionInOrgByNameWithFallback(String orgName, String packageName) {
        // This is a two-step lookup: the organization's own package wins, and only a null result
        // triggers the template-organization query, which uses the package name alone. For
        // example, if organization "A" has no "billing" package but the template organization
        // does, the template's version is returned. If neither has it, the method returns null.
        ScriptPackageVersion packageVersion = null;
        packageVersion = getScriptPackageVersionDAO().getScriptPackageInOrgByName(orgName, packageName);
        if(packageVersion == null){
            packageVersion = getScriptPackageVersionDAO().getScriptPackageVersionInTemplateOrgByName(packageName);
        }
        return packageVersion;
    }
}
