/*
 * Declares operations on script packages and their versions. It adds packages, lists them and
 * their versions, checks versions in and out, promotes a version, and imports packages from an
 * InputStream into an Organization.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;

import java.io.InputStream;
import java.util.Collection;

import javax.sql.DataSource;

public interface ScriptPackageService {

    void checkInScriptPackageVersion(ScriptPackageVersion packageVersion);

    void addOrUpdateScriptPackage(ScriptPackage scriptPackage);

    Collection<ScriptPackage> getAvailableScriptPackages();

    Collection<ScriptPackageVersion> getScriptPackageVersions(long scriptPackageId);

    void promoteScriptPackageVersionToProduction(long packageVersionId);

    ScriptPackageVersion checkOutScriptPackageVersion(long packageVersionId);

    void addNewScriptPackage(ScriptPackage scriptPackage);

    /**
     * The DataSource is supplied through a setter rather than through a method argument.
     */
    void setDataSource(DataSource dataSource);

    boolean importScriptPackages(Organization targetOrg, InputStream exportFile);
}
