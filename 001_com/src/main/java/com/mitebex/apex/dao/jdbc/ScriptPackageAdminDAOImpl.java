package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.ModelLogMessages;
import com.mitebex.apex.dao.ScriptPackageAdminDAO;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointNullArgumentException;
import com.mitebex.apex.model.exceptions.ModelDataCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.exceptions.ModelDataException;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageMetaData;
import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.model.scripts.actions.Action;
import com.mitebex.apex.model.scripts.actions.ActionFactory;
import com.mitebex.apex.model.scripts.invoqscript.ScriptImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl;
import com.mitebex.foundation.log.LogProxy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobHandler;

/**
 * JDBC data access for script packages, their versions and their scripts. Every new row id is
 * taken from the shared counter in SCR_IDS by getNewID, so packages, versions and scripts all draw
 * from one id series.
 */
public class ScriptPackageAdminDAOImpl extends SpringJDBCDAOImpl implements ScriptPackageAdminDAO {

    private static final String SELECT_SCRIPT_PACKAGES = "SELECT ID, NAME, TYPE, "
            + "DESCRION FROM SCR_PKGS";

    /**
     * The parameters are bound positionally as (name, orgId). The org id is passed as a string and
     * left to the database to compare against ORG_ID.
     */
    private static final String SELECT_SCRIPT_PACKAGE_BY_NAME_AND_ORG_ID = 
        "SELECT ID, NAME, TYPE, DESCRION FROM SCR_PKGS WHERE NAME = ?"
                + "AND ORG_ID = ?";

    private static final String SELECT_SCRIPT_PACKAGE_BY_VERSION_ID = 
        "SELECT SP.ID, SP.NAME, SP.TYPE, SP.DESCRION FROM SCR_PKGS SP, SCR_PKG_VERS "
                + "SPV WHERE SP.ID = SPV.PKG_ID AND SPV.ID = ?";

    private static final String INSERT_SCRIPT_PACKAGE = "INSERT INTO SCR_PKGS "
            + "(ID, NAME, TYPE, "
            + "DESCRION) VALUES (?, ?, ?, ?)";

    private static final String UPDATE_SCRIPT_PACKAGE = "UPDATE SCR_PKGS SET NAME = ?, "
            + "TYPE = ?, DESCRION = ? WHERE ID = ?";

    private static final String SELECT_SCRIPT_PACKAGE_VERSION_BY_ID = 
        "SELECT ID, VER, STATUS, NOTES, REVISION FROM SCR_PKG_VERS WHERE ID = ?";

    /**
     * Counts PRODUCTION versions among all versions of the package that owns the given version id.
     * The status literal is built from the enum's toString, so renaming that constant changes the
     * SQL.
     */
    private static final String SELECT_PRODUCTION_SCRIPT_PACKAGE_VERSION_COUNT = 
        "SELECT COUNT(SPV.ID) FROM SCR_PKG_VERS SPV WHERE SPV.PKG_ID " +
                "IN (SELECT SPV2.PKG_ID FROM SCR_PKG_VERS SPV2 WHERE SPV2.ID = ?) " +
                " AND SPV.STATUS = '" + ScriptPackageVersionStatus.PRODUCTION.toString() + "'";

    private static final String SELECT_PRODUCTION_SCRIPT_PACKAGE_VERSION =
        "SELECT SPV.ID FROM SCR_PKG_VERS SPV WHERE SPV.PKG_ID " +
        "IN (SELECT SPV2.PKG_ID FROM SCR_PKG_VERS SPV2 WHERE SPV2.ID = ?) " +
        " AND SPV.STATUS = '" + ScriptPackageVersionStatus.PRODUCTION.toString() + "'";
    
    private static final String SELECT_SCRIPT_PACKAGE_VERSION_BY_PACKAGE_ID = 
        "SELECT ID, VER, STATUS, NOTES, REVISION FROM SCR_PKG_VERS WHERE PKG_ID = ?";

    private static final String INSERT_SCRIPT_PACKAGE_VERSION = 
        "INSERT INTO SCR_PKG_VERS (ID, VER, STATUS, NOTES, PKG_ID, REVISION) "
                + "VALUES (?, ?, ?, ? , ?, ?)";
    
    /**
     * Both rows change in one statement, so the new PRODUCTION version and the ARCHIVE of the old
     * one are applied together. Bind order is (newId, oldId, newId, oldId).
     */
    private static final String PROMOTE_SCRIPT_PACKAGE_VERSION =
        "UPDATE SCR_PKG_VERS SET status = CASE " +
        " WHEN ID = ? THEN 'PRODUCTION' " +
        " WHEN ID = ? THEN 'ARCHIVE' END WHERE ID IN (?,?)";
    
    private static final String PROMOTE_FIRST_SCRIPT_PACKAGE_VERSION =
        "UPDATE SCR_PKG_VERS SET status = 'PRODUCTION'" +
        "WHERE ID = ?";

    /**
     * Gives one more than the highest revision of the package, or 1 when it has no versions yet.
     * For example, revisions 1, 2 and 5 give 6.
     */
    private static final String GET_NEXT_REVISION_NUMBER = 
        "SELECT CASE   " +
        " WHEN COUNT(REVISION) > 0 THEN MAX(REVISION) + 1   " +
        " WHEN COUNT(REVISION) = 0 THEN 1   " +
        " END   " +
        " FROM SCR_PKG_VERS   " +
        " WHERE PKG_ID = ?";
    
    private static final String SELECT_SCRIPT_BY_ID = "SELECT S.ID, S.TYPE, S.NAME, S.NOTES, " +
            "S.CODE, S.META_DATA " +
            "FROM SCR S WHERE S.id = ? ";
    
    private static final String SELECT_SCRIPT_BY_VERSION_ID = "SELECT S.ID, S.TYPE, S.NAME, S.NOTES, " +
            "S.CODE, S.META_DATA " +
            " FROM SCR S WHERE S.VER_ID = ? ";

    private static final String INSERT_SCRIPT = "INSERT INTO SCR (ID, TYPE, NAME, NOTES, CODE, " +
            "VER_ID, META_DATA) VALUES (?, ?, ?, ?, ?, ?, ?)";
        
    /**
     * Increments every row of SCR_IDS. getNewID reads SEQ_COUNT with a lock first and returns the
     * value as it was before this update.
     */
    private static final String UPDATE_ID_SEQUENCES = "UPDATE SCR_IDS SET SEQ_COUNT = (SEQ_COUNT + 1)";

    private static final String SELECT_NEXT_SEQ_ID = "SELECT SEQ_COUNT FROM SCR_IDS ";

    private LogProxy logProxy = new LogProxy(getClass());

    /**
     * Gets <code>ScriptPackage</code> meta data for the given script package
     * name.
     * 
     * @param name
     *            the name of the script package
     * 
     * @return The script package, or null if none exists with the given name
     */
    public ScriptPackageMetaData getScriptPackageMetaData(long orgId, String name) {
        if (name == null) {
            throw new AlarmPointNullArgumentException(getLogProxy().format(
                    ModelLogMessages.INVALID_SPACK_NAME));
        }

        if (orgId <= 0) {
            throw new AlarmPointNullArgumentException(getLogProxy().format(
                    ModelLogMessages.INVALID_ORG_ID));
        }

        name = name.trim();

        // The order of these parameters must match the two placeholders in
        // SELECT_SCRIPT_PACKAGE_BY_NAME_AND_ORG_ID.
        Object[] params = {name, String.valueOf(orgId)};

        List<ScriptPackage> scriptPackages = (List<ScriptPackage>) getJdbcTemplate().query(SELECT_SCRIPT_PACKAGE_BY_NAME_AND_ORG_ID,
                params, new RowMapperResultSetExtractor(new ScriptPackageRowMapper()));

        // An empty result means no package has this name within the org. More than one match is
        // treated as an invalid state rather than choosing one.
        if (scriptPackages == null || scriptPackages.isEmpty()) {
            return null;
        }

        if (scriptPackages.size() == 1) {
            return (ScriptPackage) scriptPackages.get(0);
        }

        throw new AlarmPointInvalidStateException(getLogProxy().format(
                ModelLogMessages.DUPLICATE_SPACK_NAME, name));

    }
    
    /**
     * Saves the given script package.
     * 
     * @param scriptPackage
     *            the script package to save
     * 
     * @throws ModelDataCouldNotSaveOrUpdateException
     *             if the scriptPackage argument is null
     */
    public void saveScriptPackage(ScriptPackage scriptPackage)
            throws ModelDataCouldNotSaveOrUpdateException {

        if (scriptPackage == null) {
            throw new ModelDataCouldNotSaveOrUpdateException(getLogProxy().format(
                    ModelLogMessages.INVALID_SPACK));
        }
        // The id is reserved before the insert. If the insert fails, that counter value is used up
        // and not given out again.
        long newPK = getNewID();
       
        Object[] params1 = {newPK, scriptPackage.getName(), scriptPackage.getType().toString(),
                scriptPackage.getDescription()};

        getJdbcTemplate().update(INSERT_SCRIPT_PACKAGE, params1, new int [] {Types.BIGINT,
                Types.VARCHAR, Types.VARCHAR, Types.VARCHAR});

        scriptPackage.setId(newPK);
    }

    /**
     * Updates the given script package.
     * 
     * @param name
     *            name of the script package to update
     * @param scriptPackage
     *            package data to apply to the named package
     * 
     * @throws ModelDataCouldNotSaveOrUpdateException
     *             if the scriptPackage argument is null or the name does not
     *             match an existing script package
     */
    public void updateScriptPackage(long orgId, String name, ScriptPackage scriptPackage)
            throws ModelDataCouldNotSaveOrUpdateException {

        if (name == null) {
            throw new ModelDataCouldNotSaveOrUpdateException(getLogProxy()
                    .format(ModelLogMessages.INVALID_UPDATE_SPACK));
        }

        // Trimming makes the lookup match a name saved without surrounding spaces. The stored name
        // is taken from scriptPackage and is not trimmed here.
        name = name.trim();

        if (scriptPackage == null) {
            throw new ModelDataCouldNotSaveOrUpdateException(getLogProxy().format(
                    ModelLogMessages.INVALID_UPDATE_SPACK_1));
        }

        // Throws AlarmPointInvalidStateException if the name matches more than one package in the
        // org.
        ScriptPackageMetaData existingPackage = (ScriptPackageMetaData) getScriptPackageMetaData(
                orgId, name);

        if (existingPackage == null) {
            throw new ModelDataCouldNotSaveOrUpdateException(getLogProxy().format(
                    ModelLogMessages.INVALID_UPDATE_SPACK_2, name));
        }

        // The name, type and description are overwritten from scriptPackage, but the row's id
        // stays the existing one. A rename is therefore allowed.
        Object[] params1 = {scriptPackage.getName(), scriptPackage.getType().toString()
                , scriptPackage.getDescription(),
                existingPackage.getId()};

        getJdbcTemplate().update(UPDATE_SCRIPT_PACKAGE, params1, new int [] {Types.VARCHAR,
                Types.VARCHAR, Types.VARCHAR, Types.BIGINT});

        scriptPackage.setId(existingPackage.getId());        
    }

    /**
     * Saves the given script package version.
     * 
     * @param scriptPackageVersion
     *            the script package version to save
     * 
     * @throws ModelDataCouldNotSaveOrUpdateException
     *             if the scriptPackageVersion argument is null or if the
     *             associated <code>ScriptPackage</code> is null
     */
    public void saveScriptPackageVersion(ScriptPackageVersion scriptPackageVersion)
            throws ModelDataCouldNotSaveOrUpdateException {

        if (scriptPackageVersion == null) {
            throw new ModelDataCouldNotSaveOrUpdateException(getLogProxy().format(
                    ModelLogMessages.INVALID_SAVE_SVER));
        }

        if (scriptPackageVersion.getScriptPackage() == null) {
            throw new ModelDataCouldNotSaveOrUpdateException(getLogProxy().format(
                    ModelLogMessages.INVALID_SAVE_SVER_1));
        }

        LobHandler lobHandler = new DefaultLobHandler();

        long newPK = getNewID();
        // The revision is computed with a separate query before the insert, so two concurrent
        // saves for the same package can read the same value.
        long revision = getNextRevisionNumber(scriptPackageVersion.getScriptPackage().getId());

        // Notes go through SqlLobValue so they are stored as a CLOB, matching the Types.CLOB entry
        // at the same position.
        Object[] params1 = {newPK, scriptPackageVersion.getVersion(),
                scriptPackageVersion.getStatus().toString()
                , new SqlLobValue(scriptPackageVersion.getNotes(), lobHandler)
                , scriptPackageVersion.getScriptPackage().getId(), revision};

        getJdbcTemplate().update(INSERT_SCRIPT_PACKAGE_VERSION, params1, new int [] {Types.BIGINT,
                Types.VARCHAR, Types.VARCHAR, Types.CLOB
                , Types.BIGINT, Types.BIGINT});

        scriptPackageVersion.setId(newPK);
        scriptPackageVersion.setRevision(revision);
    }

    /**
     * Saves the given script.
     * 
     * @param script
     *            the script to save
     * 
     * @throws ModelDataCouldNotSaveOrUpdateException
     *             if the script argument is null or if the
     *             associated <code>ScriptPackageVersion</code> is null
     */
    public void saveScript(Script script) throws ModelDataCouldNotSaveOrUpdateException {

        if (script == null) {
            throw new ModelDataCouldNotSaveOrUpdateException(getLogProxy().format(
                    ModelLogMessages.INVALID_SAVE_S));
        }

        if (script.getScriptPackageVersion() == null) {
            throw new ModelDataCouldNotSaveOrUpdateException(getLogProxy().format(
                    ModelLogMessages.INVALID_SAVE_S_1));
        }
        
        LobHandler lobHandler = new DefaultLobHandler();

        long newPK = getNewID();
        
        // Script actions are serialised by generateMetaData into the META_DATA CLOB.
        // ScriptRowMapper reads them back with XStream.
        Object[] params1 = {newPK, script.getType().toString(),
                script.getName()
                , script.getNotes()
                , new SqlLobValue(script.getCode(), lobHandler)
                , script.getScriptPackageVersion().getId()
                ,new SqlLobValue(script.generateMetaData(), lobHandler)};
        
        getJdbcTemplate().update(INSERT_SCRIPT, params1,
                                new int[] {Types.BIGINT, Types.VARCHAR,
                                        Types.VARCHAR,
                                        Types.VARCHAR, Types.CLOB, Types.BIGINT, Types.CLOB});
        
        script.setId(newPK);
    }

    /**
     * Gets a <code>ScriptPackageVersion</code> by the given id.
     * 
     * @param id
     *            the id of the target version
     * 
     * @return a version or <i>null </i>if none found
     */
    public ScriptPackageVersion getScriptPackageVersion(long id) {
        Object[] param1 = {id};
        List<ScriptPackageVersion> scriptPackageVersions = (List<ScriptPackageVersion>) getJdbcTemplate().query(SELECT_SCRIPT_PACKAGE_VERSION_BY_ID,
                param1, new RowMapperResultSetExtractor(new ScriptPackageVersionRowMapper()));
        if (scriptPackageVersions == null || scriptPackageVersions.isEmpty()) {
            return null;
        }

        // Ids are unique, so only the first row is used. Loading the version also loads its owning
        // package and all of its scripts.
        ScriptPackageVersion scriptPackageVersion = scriptPackageVersions.get(0);

        scriptPackageVersion.setScriptPackage(getScriptPackageByVersion(scriptPackageVersion));

        // The scripts are copied into a HashSet, so the version's scripts follow Script's equals
        // and hashCode.
        Set<Script> scripts = new HashSet<Script>();
        scripts.addAll(getScriptsByVersion(scriptPackageVersion));

        scriptPackageVersion.setScripts(scripts);
        
        return scriptPackageVersion;
    }    

    /**
     * Gets <code>ScriptPackageVersion</code> meta data for the given script package id.
     *
     * @param scriptPackageId the script package ID for which to retrieve meta data
     *
     * @return <code>ScriptPackageVersion</code> meta data for the target script package
     */

    public List<ScriptPackageVersion> getMetaDataForScriptPackageVersion(long scriptPackageId)
    {
        Object[] param1 = {scriptPackageId};         
        List<ScriptPackageVersion> scriptPackageVersions = (List<ScriptPackageVersion>) getJdbcTemplate().query(SELECT_SCRIPT_PACKAGE_VERSION_BY_PACKAGE_ID,
                param1, new RowMapperResultSetExtractor(new ScriptPackageVersionRowMapper()));      
        
        return scriptPackageVersions;
    }

    
    public Script getScript(long scriptId) {
        Object[] param1 = {scriptId};
        List<Script> scripts = (List<Script>) getJdbcTemplate().query(SELECT_SCRIPT_BY_ID,
                param1, new RowMapperResultSetExtractor(new ScriptRowMapper()));
        // Throws IndexOutOfBoundsException when no script has this id, instead of returning null.
        return scripts.get(0);
    }

    /**
     * Gets a list containing all script packages.
     * The packages in this list will not have their scripts loaded.
     * 
     * @return a list of packages
     */ 
    public List<ScriptPackage> getScriptPackages() {
        List<ScriptPackage> scriptPackages = (List<ScriptPackage>) getJdbcTemplate().query(
                SELECT_SCRIPT_PACKAGES, new RowMapperResultSetExtractor(new ScriptPackageRowMapper()));

        if (scriptPackages == null) {
            scriptPackages = new ArrayList<ScriptPackage>();
        }

        return scriptPackages;
    }

    /**
     * Return a list of script packages representing meta data only.
     * 
     * @return a list of script packages without their versions or scripts loaded
     */
    public List<ScriptPackage> getScriptPackagesMetaData() {
        List<ScriptPackage> scriptPackages = (List<ScriptPackage>) getJdbcTemplate().query(
                SELECT_SCRIPT_PACKAGES, new RowMapperResultSetExtractor(new ScriptPackageRowMapper()));
        if (scriptPackages == null) {
            scriptPackages = new ArrayList<ScriptPackage>();
        }
        
        return scriptPackages;
    }

    
    /**
     * Returns the <code>ScriptPackage</code> that owns the given
     * <code>ScriptPackageVersion</code>, looked up by the version's id. The
     * version is added to the package's versions.
     * 
     * @param scriptPackageVersion
     *            The script package version for which the package is loaded
     * 
     * @return A non-null <code>ScriptPackage</code> object
     * 
     * @throws ModelDataException
     *             if no package or more than one package is found for the
     *             given version
     */
    public ScriptPackage getScriptPackageByVersion(ScriptPackageVersion scriptPackageVersion) {
        Object[] param1 = {scriptPackageVersion.getId()};
        List<ScriptPackage> scriptPackages = (List<ScriptPackage>) getJdbcTemplate().query(SELECT_SCRIPT_PACKAGE_BY_VERSION_ID,
                param1, new RowMapperResultSetExtractor(new ScriptPackageRowMapper()));

        if (scriptPackages == null || scriptPackages.isEmpty()) {
            throw new ModelDataException(getLogProxy().format(
                    ModelLogMessages.INVALID_SPACK_V1, scriptPackageVersion
                            .getId()));
        }

        if (scriptPackages.size() > 1) {
            throw new ModelDataException(getLogProxy().format(
                    ModelLogMessages.TOO_MANY_SPACK, scriptPackageVersion
                            .getId()));
        }
        ScriptPackage scriptPackage = scriptPackages.get(0);
        // The version is added to the package's versions collection. Each call builds a new
        // package object from the row mapper.
        scriptPackage.getVersions().add(scriptPackageVersion);

        return scriptPackage;

    }

    /**
     * <p>
     * This method loads all of the script objects for the given version.
     * </p>
     * 
     * @param scriptPackageVersion
     *            A package version for which all script objects will be loaded
     * 
     * @return A list of all script objects for the given script package version
     */
    public List<Script> getScriptsByVersion(ScriptPackageVersion scriptPackageVersion) {
        Object[] param1 = {scriptPackageVersion.getId()};
        List<Script> scripts = (List<Script>) getJdbcTemplate().query(SELECT_SCRIPT_BY_VERSION_ID, param1,
                new RowMapperResultSetExtractor(new ScriptRowMapper()));
        if (scripts == null) {
            scripts = new ArrayList<Script>();
        }
        // Each loaded script is linked back to the version that was passed in, not to a freshly
        // loaded copy.
        for (Script script : scripts) {
            script.setScriptPackageVersion(scriptPackageVersion);
        }

        return scripts;
    }

    /**
     * Columns are read by position, so the SELECT lists feeding this mapper must keep the order
     * ID, VER, STATUS, NOTES, REVISION. An unknown STATUS value makes valueOf throw.
     */
    class ScriptPackageVersionRowMapper implements RowMapper<ScriptPackageVersion> {
        public ScriptPackageVersion mapRow(ResultSet rs, int index) throws SQLException {
            
            LobHandler lobHandler = new DefaultLobHandler();
            
            ScriptPackageVersionImpl scriptPackageVersion = new ScriptPackageVersionImpl();
            scriptPackageVersion.setId(rs.getLong(1));
            scriptPackageVersion.setVersion(rs.getString(2));
            scriptPackageVersion.setStatus(ScriptPackageVersionStatus.valueOf(rs.getString(3)));
            scriptPackageVersion.setNotes(lobHandler.getClobAsString(rs, 4));
            scriptPackageVersion.setRevision(rs.getLong(5));
            
            return scriptPackageVersion;
        }
    }

    /**
     * Reads the columns by position (ID, NAME, TYPE, DESCRION). TYPE must name a ScriptPackageType
     * constant.
     */
    class ScriptPackageRowMapper implements RowMapper<ScriptPackage> {
        public ScriptPackage mapRow(ResultSet rs, int index) throws SQLException {
            ScriptPackage scriptPackage = new ScriptPackageImpl();

            scriptPackage.setId(rs.getLong(1));
            scriptPackage.setName(rs.getString(2));
            scriptPackage.setType(ScriptPackageType.valueOf(rs.getString(3)));
            scriptPackage.setDescription(rs.getString(4));

            return scriptPackage;
        }
    }
    
    class ScriptRowMapper implements RowMapper<Script> {
        public Script mapRow(ResultSet rs, int index) throws SQLException {
            LobHandler lobHandler = new DefaultLobHandler();
            
            ScriptImpl script = new ScriptImpl();
            script.setId(rs.getLong(1));
            script.setType(ScriptType.valueOf(rs.getString(2)));
            script.setName(rs.getString(3));
            script.setNotes(rs.getString(4));
            script.setCode(lobHandler.getClobAsString(rs, 5));
            
            // A null or empty META_DATA leaves the script's actions unset. Otherwise the XML is
            // expected to deserialise to a list of Action.
            String metaData = lobHandler.getClobAsString(rs, 6);
            if (metaData != null && metaData.length() > 0) {  
                @SuppressWarnings("unchecked")
                List<Action> actions = (List<Action>) ActionFactory.getXstream().fromXML(metaData);
                script.setActions(actions);
            }                        

            return script;
        }
    }
    
    /**
     * Promotes a script package to production and archives the current
     * production script if it exists
     * 
     * @param scriptPackageVersionId the ID of the package to be promoted
     */
    public void promoteVersionToProduction(long scriptPackageVersionId) {
        
        // -1 covers both the case of no production version and the case of more than one.
        long currentProductionVersionId = getProductionScriptPackageVersionId(
                scriptPackageVersionId);
        
        // The first promotion only marks the given version PRODUCTION. Even if several production
        // versions exist, this branch runs and none of them is archived.
        if (currentProductionVersionId == -1) {

            // If there is no production version of the scripts it simply has to be promoted to
            // production
            Object[] params = {scriptPackageVersionId};         
            getJdbcTemplate().update(PROMOTE_FIRST_SCRIPT_PACKAGE_VERSION, params, new int [] {Types.BIGINT});
        } else {
            // If there is a currently a script that is production then the current one has to be
            // archived and the other promoted
            Object[] params = {scriptPackageVersionId, currentProductionVersionId, scriptPackageVersionId, currentProductionVersionId};

            getJdbcTemplate().update(
                PROMOTE_SCRIPT_PACKAGE_VERSION, params, new int [] {Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT});
        }
    }
    
    /**
     * Gets the current production script package version for a given script package and version 
     * 
     * @param scriptPackageVersionId the ID of the package to be queried
     * 
     * @return the current production script package version for this scriptPackageVersionId,
     *         or -1 unless exactly one production version exists
     */
    private long getProductionScriptPackageVersionId(long scriptPackageVersionId) {
        
        Object[] param1 = {scriptPackageVersionId};

        long count = (Long) getJdbcTemplate().queryForObject(
                SELECT_PRODUCTION_SCRIPT_PACKAGE_VERSION_COUNT, param1, Long.class);
        
        // With zero or several production versions, the second query is skipped. It would return
        // no row or several rows for queryForObject.
        if (count != 1) {
            return -1;
        }

        return (Long) getJdbcTemplate().queryForObject(
                SELECT_PRODUCTION_SCRIPT_PACKAGE_VERSION, param1, Long.class);
    }

    /**
     * Checks out a script package and returns a script package version with the status DEVELOPMENT
     * set and no version
     * 
     * @param scriptPackageVersionId the script package version to be checked out
     * 
     * @return the script package version with the status DEVELOPMENT set and no version
     */
    public ScriptPackageVersion checkOutScriptPackageVersion(long scriptPackageVersionId) {
        // A missing id gives null, so the status update below throws NullPointerException. Nothing
        // is written to the database here; only the returned object is changed.
        ScriptPackageVersionImpl version = 
            (ScriptPackageVersionImpl) getScriptPackageVersion(scriptPackageVersionId);
        
        version.setStatus(ScriptPackageVersionStatus.DEVELOPMENT);
        version.setVersion("");
        
        return version;
    }
    
    private long getNextRevisionNumber(long scriptPackageId) { 
        
        Object[] param1 = {scriptPackageId};
                 
        return (Long) getJdbcTemplate().queryForObject(GET_NEXT_REVISION_NUMBER,
                param1, Long.class);
    }

    /**
     * Gets the next ID available for inserts
     * 
     * @return a valid ID for the script tables
     */
    private long getNewID() {
        
        // The counter row is locked until the transaction ends, which keeps concurrent callers
        // apart only when the caller runs inside a transaction. SELECT_NEXT_SEQ_ID ends in a
        // space, so this appends cleanly to give "... FROM SCR_IDS FOR UPDATE".
        String updateLockStmt = "FOR UPDATE";
        
        long newPK = (Long) getJdbcTemplate().queryForObject(SELECT_NEXT_SEQ_ID + updateLockStmt,
                Long.class);
        getJdbcTemplate().update(UPDATE_ID_SEQUENCES);
        
        return newPK;
    }

    private LogProxy getLogProxy() {
        return logProxy;
    }    
}
