/*
 * Looks up script package versions with HQL strings fixed when the class loads, most of them
 * limited to versions in PRODUCTION status, and builds lists of script names from the versions it
 * finds. Results come back as the first match, as a full list, or as null when nothing matches.
 * getDefaultScriptPackage and getScriptNamesByType both go through getScriptPackageByName. Queries
 * run either through inherited helpers or directly on getSession(), so callers need an open
 * Hibernate session.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.ScriptPackageVersionDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl;
import com.mitebex.foundation.log.FormattedLogging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

/**
 * Dao to manage script package versions and scripts in packages.
 */
@SuppressWarnings({"unchecked"})
public class ScriptPackageVersionDAOImpl extends GenericDAOImpl implements ScriptPackageVersionDAO {
    private static FormattedLogging logger = FormattedLogging.getLogger(ScriptPackageVersionDAOImpl.class);
    // The PRODUCTION status is joined into the query text as a literal, so every status-filtered
    // string below is fixed at class load; only names and ids are bound as named parameters.
    private static final String GET_SCRIPT_PACKAGES_BY_DOMAIN =
            "select spv from com.mitebex.apex.model.EventDomainImpl as e "
            + "inner join e.scriptPackageVersion as spv inner join spv.scriptPackage as sp "
            + "where spv.status = '" + ScriptPackageVersionStatus.PRODUCTION.toString() + "' "
            + "and e.name = :domainName ";

    private static final String GET_SCRIPT_PACKAGE_BY_NAME =
            "select spv from com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl as spv "
            + "left outer join spv.scriptPackage as sp "
            + "where spv.status = '" + ScriptPackageVersionStatus.PRODUCTION.toString() + "' "
            + "and sp.name = :packageName ";

    // Package and organization names both go through lower(), so a package named "Sales" matches
    // the parameter "sales".
    private static final String GET_SCRIPT_PACKAGE_BY_NAME_IN_ORG =
            "select spv from com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl as spv "
            + "left outer join spv.scriptPackage as sp "
            + "where spv.status = '"
            + ScriptPackageVersionStatus.PRODUCTION.toString()
            + "' and lower(sp.name) = lower(:pname) and lower(sp.organization.name) = lower(:oname)";
    
    // This is the same match as the organization query above but without the status filter, so
    // versions in any status count.
    private static final String GET_ALL_SCRIPT_PACKAGE_BY_NAME_IN_ORG =
            "select spv from com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl as spv "
            + "left outer join spv.scriptPackage as sp "
            + "where lower(sp.name) = lower(:pname) and lower(sp.organization.name) = lower(:oname)";

    // The join gives one row per production version, so a package with several production versions
    // shows its name once per version.
    private static final String GET_ALL_SCRIPT_PACKAGE_NAMES =
            "select sp.name from com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl as spv "
            + "left outer join spv.scriptPackage as sp "
            + "where spv.status = '" + ScriptPackageVersionStatus.PRODUCTION.toString() + "' ";

    private static final String GET_PRODUCTION_SCRIPT_PACKAGE_BY_ID =
            "select spv from com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl as spv "
            + "left outer join spv.scriptPackage as sp "
            + "where spv.status = '" + ScriptPackageVersionStatus.PRODUCTION.toString() + "' "
            + "and sp.id= :id ";

    // The query walks from the notification to its event and then to that event's script package
    // version; the id is the notification's id.
    private static final String GET_SCRIPT_PACKAGE_VERSION_BY_NOTIFICATION =
            "select n.event.scriptPackageVersion from com.mitebex.apex.model.notifications.NotificationBase as n "
            + "where n.id = :id";

    // sp.type is compared with a bound string, and getCallInScriptNamesByOrgnazition passes the
    // CALLIN enum name for it.
    private static final String GET_CALLIN_SCRIPT_PACKAGE_IN_ORG =
            "select spv from com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl as spv "
            + "left outer join spv.scriptPackage as sp "
            + "where spv.status = '" + ScriptPackageVersionStatus.PRODUCTION.toString()
            + "' and sp.organization.id = :oid and sp.type = :callin";

    // getDefaultScriptPackage looks up the production package with this name.
    private static final String DEFAULT_SCRIPT_NAME = "default";
    
    @Override
    public ScriptPackageVersion getScriptPackageVersion(final long id) {
        return get(ScriptPackageVersionImpl.class, Long.valueOf(id));
    }

    /**
     * Get the first production script package version of the given domain.
     */
    @Override
    public ScriptPackageVersion getScriptPackageByDomain(String domainName) {
        // Several production versions can match a domain, and the query has no order by, so which
        // one comes first depends on the order the database returns.
        List<ScriptPackageVersionImpl> l = (List<ScriptPackageVersionImpl>) findByNamedParam(GET_SCRIPT_PACKAGES_BY_DOMAIN, "domainName", domainName);
        if (l == null || l.isEmpty()) {
            return null;
        }
        return l.get(0);
    }

    @Override
    public ScriptPackageVersion getDefaultScriptPackage() {
        return getScriptPackageByName(DEFAULT_SCRIPT_NAME);
    }

    @Override
    public ScriptPackageVersion getScriptPackageByName(String packageName) {
        // getScriptPackageVersionsByName shares this query but returns every match instead of the
        // first.
        return (ScriptPackageVersion) findFirstBy(GET_SCRIPT_PACKAGE_BY_NAME, "packageName", packageName);
    }

    @Override
    public ScriptPackageVersion getScriptPackageInOrgByName(String orgName, String packageName) {
        // Fetch size and max results of 1 limit the query to a single row even when several
        // production versions match.
        Query query = getSession().createQuery(GET_SCRIPT_PACKAGE_BY_NAME_IN_ORG)
                .setString("pname", packageName)
                .setString("oname", orgName)
                .setFetchSize(1).setMaxResults(1);
        return (ScriptPackageVersion)HibernateCastUtil.listFirst(query, null);
    }
    

    @Override
    public boolean isScriptPackageNameInUse(String orgName, String packageName) {
        Query query = getSession().createQuery(GET_ALL_SCRIPT_PACKAGE_BY_NAME_IN_ORG);
        query.setString("pname", packageName);
        query.setString("oname", orgName);
        List<ScriptPackageVersionImpl> l = HibernateCastUtil.list(query);
        // A null list and an empty list both mean the name is free in that organization.
        boolean returnValue = null != l && !l.isEmpty();
        logger.debug(String.format("isScriptPackageNameInUse [%s] [%s] returns [%b]", orgName, packageName, returnValue));
        return returnValue;
    }

    @Override
    public List<ScriptPackageVersion> getScriptPackageVersionsByName(String packageName) {
        return findByNamedParam(GET_SCRIPT_PACKAGE_BY_NAME, "packageName", packageName);
    }

    @Override
    public List<String> getAllScriptPackageNames() {
        return find(GET_ALL_SCRIPT_PACKAGE_NAMES);
    }

    /**
     * Aggregate the names of the scripts of the given type in the named production package.
     * Returns null if there is no such package.
     */
    @Override
    public List<String> getScriptNamesByType(String packageName, ScriptType scriptType) {
        // Only production versions are searched here. A null result means there is no such
        // package, which differs from an empty list, meaning the package has no scripts of that
        // type.
        ScriptPackageVersion spv = getScriptPackageByName(packageName);
        if (spv == null) {
            return null;
        }
        List<String> scripts = new ArrayList<String>();
        for (Script s : spv.getScriptsByType(scriptType)) {
            scripts.add(s.getName());
        }
        return scripts;
    }
    
    @Override
    public ScriptPackageVersion getProductionScriptPackageVersion(final long scriptPackageId) {
        return (ScriptPackageVersion) findFirstBy(GET_PRODUCTION_SCRIPT_PACKAGE_BY_ID, "id", scriptPackageId);
    }

    /**
     * Get the script package version of the event of the given notification.
     */
    @Override
    public ScriptPackageVersion getScriptPackageVersionByNotification(final long notificationId) {
        return (ScriptPackageVersion) findFirstBy(GET_SCRIPT_PACKAGE_VERSION_BY_NOTIFICATION, "id", notificationId);
    }

    /**
     * Create or update the given package version.
     */
    @Override
    public void saveOrUpdate(ScriptPackageVersion scriptPackageVersion) {
        super.saveOrUpdate(scriptPackageVersion);
    }

    /**
     * Get a map of call-in script package names -> contact script names in the given org.
     */
    @Override
    public Map<String, List<String>> getCallInScriptNamesByOrgnazition(long organizationId) {
        Query query = getSession().createQuery(GET_CALLIN_SCRIPT_PACKAGE_IN_ORG);
        query.setLong("oid", organizationId);
        query.setString("callin", ScriptPackageType.CALLIN.name());
        List<ScriptPackageVersionImpl> l = HibernateCastUtil.list(query);
        // A null result yields the shared immutable empty map, so callers cannot add entries to
        // it.
        if (l == null) {
            return Collections.EMPTY_MAP;
        }
        //generate the map of package name -> list script names
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        for (ScriptPackageVersionImpl v : l) {
            List<String> snames = new ArrayList<String>();
            List<Script> ss = v.getScriptsByType(ScriptType.CONTACT);
            for (Script s : ss) {
                snames.add(s.getName());
            }
            // Keys are package names, so if two versions have the same package name, the later one
            // in the list replaces the earlier one's script names.
            result.put(v.getScriptPackage().getName(), snames);
        }
        return result;
    }

    @Override
    public ScriptPackageVersion getScriptPackageVersionInTemplateOrgByName(String packageName) {
        Query query = getSession().createQuery(GET_SCRIPT_PACKAGE_BY_NAME_IN_ORG);
        query.setString("pname", packageName);
        // The organization name is fixed to "Template", and the query matches it without regard to
        // case.
        query.setString("oname", "Template");
        // uniqueResult returns null when nothing matches and throws if more than one version
        // matches, unlike getScriptPackageInOrgByName, which limits the query to one row.
        return (ScriptPackageVersion)query.uniqueResult();
    }
}
