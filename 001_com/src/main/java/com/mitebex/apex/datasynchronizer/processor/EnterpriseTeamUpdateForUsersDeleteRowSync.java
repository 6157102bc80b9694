/*
 * Removes, for each staging row naming a team, every user listed for that team in the staging
 * table from that team's membership. processRow resolves the team from the row's target and
 * sub-target names through the field synchronizers and the team service. It then queries the
 * staging table for all user IDs under that name pair and saves the team once those members are
 * removed. The resolved team is kept in a field, so markStagingTeamSuccess must follow processRow
 * for the same row; it then marks all of that team's staging rows with action X and reports
 * success.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidParentTeamException;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.reporting.ProcessLevel;
import com.mitebex.apex.datasynchronizer.services.DataSyncTeamServiceImpl;
import com.mitebex.apex.model.Team;
import com.quabelor.epic.EpicJobMonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator;

/**
 * This RowSync will remove Users from the Team associated with the current
 * record.
 */
public class EnterpriseTeamUpdateForUsersDeleteRowSync extends EnterpriseRowSynchronizerImpl
                implements EnterpriseTeamMembershipTeamSynch {
    
    static final String TEAM_TARGET_NAME_COLUMN = "team_target_name";
    static String TEAM_SUB_TARGET_NAME_COLUMN = "team_sub_target_name";
    static final String USER_ID_COLUMN = "user_id";
    
    /**
     * Source for the user ID query and for SQL error translation; getJdbcTemplate builds its
     * template from it on first use.
     */
    private AlarmPointDataSource stagingDataSource;
    
    private DataSyncTeamServiceImpl teamService;
    
    /**
     * Team resolved by the latest processRow; updateTeamAction and markStagingTeamSuccess read it,
     * and it is null until a lookup succeeds.
     */
    private Team team;

    /**
     * User IDs gathered from the staging query; as a HashSet it holds each ID once even when the
     * staging table lists a user twice for a team.
     */
    private Collection<String> userIdsToRemove = new HashSet<String>();
    
    private JdbcTemplate jdbcTemplate;
    
    /**
     * Reads both name columns of the current row through their field synchronizers, then asks the
     * team service for the team with those names in this organisation; no match becomes
     * AlarmPointInvalidParentTeamException, which processRow lets propagate.
     */
    private Team lookupTeam(ResultSet rs) throws SQLException, AlarmPointInvalidParentTeamException {
        FieldSynchronizer teamTargetNameFS = (FieldSynchronizer) getFieldSynchronizers().get(TEAM_TARGET_NAME_COLUMN);
        
        FieldSynchronizer teamSubTargetNameFS = (FieldSynchronizer) getFieldSynchronizers().get(TEAM_SUB_TARGET_NAME_COLUMN);
        
        teamTargetNameFS.extractStagingValue(rs);
        teamSubTargetNameFS.extractStagingValue(rs);
        
        String targetName = teamTargetNameFS.getStageFieldValue();
        String subTargetName = teamSubTargetNameFS.getStageFieldValue();
        Team team = teamService.getTeamService().getTeamByGroupTeamName(getOrgId(), targetName, subTargetName);
        if (team == null) {
            throw new AlarmPointInvalidParentTeamException("Could not find team with target name " + targetName + " and sub target name " + subTargetName);
        }
        return team;
    }
    
    @Override
    public void processRow(ResultSet rs) throws SQLException {
        // After an abort the cursor is moved past the last row, so a caller looping on next()
        // stops, and no row reporting is started.
        if (EpicJobMonitor.checkIfJobAborted()) {
            rs.afterLast();
            return;
        }
        // Row start and end are reported as a pair; the finally block closes the row even when
        // lookup, query or save throws.
        getReportKeeper().startProcess(ProcessLevel.ROW);
        try {
            this.team = lookupTeam(rs);
            // Audit events raised while handling this row are keyed by the team's display name.
            SynchronizerAuditEventFactory.setRowKey(team.getDisplayName());
    
            // The query is bound with the names held by the resolved team rather than the raw
            // staged values, and returns one user ID per staging row of that team.
            String sqlString = "SELECT " + USER_ID_COLUMN  + " FROM " + getTableName() + " WHERE " +
                            TEAM_TARGET_NAME_COLUMN + "=?  AND " + TEAM_SUB_TARGET_NAME_COLUMN + "=?";
    
            getJdbcTemplate().query(sqlString,
                ps -> {
                    ps.setString(1, team.getTargetName());
                    ps.setString(2, team.getSubTargetName());
                },
                (RowCallbackHandler) irs -> {
                    String userId = irs.getString(1);
                    userIdsToRemove.add(userId);
                }
            );
    
            // When no staging row names a user, nothing is removed and the team is not saved.
            if (userIdsToRemove.size() > 0) {
                team.removeMembers(userIdsToRemove);
                teamService.getTeamService().saveOrUpdateTeam(team);
            }
        } finally {
            getReportKeeper().endProcess(ProcessLevel.ROW);
        }
    }
    
    /**
     * Sets alarmpoint_action on every staging row of the current team; a SQLException is turned by
     * Spring's error code translator, using the staging data source's vendor codes, into an
     * unchecked DataAccessException.
     */
    private void updateTeamAction(Connection conn, String action) {
        String sqlString = "UPDATE " + getTableName() + " SET alarmpoint_action='" + action  + "' WHERE " + 
                        TEAM_TARGET_NAME_COLUMN + "=? AND " + TEAM_SUB_TARGET_NAME_COLUMN + "=?";

        try (PreparedStatement ps = conn.prepareStatement(sqlString)) {
            ps.setString(1, team.getTargetName());
            ps.setString(2, team.getSubTargetName());
            ps.executeUpdate();
        } catch (SQLException ex) {
            SQLErrorCodeSQLExceptionTranslator translator = new SQLErrorCodeSQLExceptionTranslator(getStagingDataSource());
            throw translator.translate(null, sqlString, ex);
        }
    }
    
    @Override
    public void markStagingTeamSuccess(Connection conn) {
        // No team was resolved, so there are no rows to mark and no success to report.
        if (team == null) {
            return;
        }
        // X is the success marker of RowAction.REMOVE_ACTION.
        updateTeamAction(conn, "X");
        getReportKeeper().submitSuccess(team.getDisplayName(), null);
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.datasynchronizer.processor.RowSynchronizer#getExternalKey()
     */
    @Override
    public String getExternalKey() {
        // This row sync keeps no single external key, so any call throws.
        throw new RuntimeException("Method not supported");
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.datasynchronizer.processor.RowSynchronizer#cascadeWarningToMember()
     */
    @Override
    public void cascadeWarningToMember() {
        // Has no effect for this row sync.
        return;
    }
  
    public DataSyncTeamServiceImpl getTeamService() {
        return teamService;
    }

    public void setTeamService(DataSyncTeamServiceImpl teamService) {
        this.teamService = teamService;
    }
    
    @Override
    public AlarmPointDataSource getStagingDataSource() {
        return stagingDataSource;
    }

    @Override
    public void setStagingDataSource(AlarmPointDataSource stagingDataSource) {
        this.stagingDataSource = stagingDataSource;
    }

    /**
     * Retrieves JDBC Template from DataSource.
     * @return JDBCTemplate
     */
    JdbcTemplate getJdbcTemplate() {
        // Built lazily from the staging data source on the first call, unless a template was given
        // through setJdbcTemplate.
        if (jdbcTemplate == null) {
            jdbcTemplate = new JdbcTemplate(getStagingDataSource());
        }
        return jdbcTemplate;
    }

    /**
     * Sets the JDBC Template.
     * @param jdbcTemplate that will link to the data source.
     */
    void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }    
}
