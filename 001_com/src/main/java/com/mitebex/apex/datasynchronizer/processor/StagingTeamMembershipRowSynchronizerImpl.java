package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.processor.StagingRowSynchronizerImpl.StagingSQLUtil;
import com.mitebex.apex.datasynchronizer.reporting.ProcessLevel;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Rewrites the staging membership rows for one team: clears the team's existing rows, then inserts
 * one row per member in the team's member order.
 */
public class StagingTeamMembershipRowSynchronizerImpl extends AbstractRowSynchronizer implements
		StagingTeamMembershipRowSynchronizer {
	// columns in the team membership table
	private static final String TEAM_KEY_FIELD           = "team_key";
	private static final String MEMBER_KEY_FIELD         = "member_key";
	private static final String MEMBER_TYPE_FIELD        = "member_type";
	private static final String MEMBER_SUB_TYPE_FIELD    = "member_sub_type";
	private static final String MEMBER_SEQUENCE_FIELD    = "member_sequence_number";
	
	private String  externalKey;
	private Team	team;
	
	/*
	 * (non-Javadoc)
	 * @see com.mitebex.apex.datasynchronizer.processor.RowSynchronizer#processModelObject(java.lang.Object)
	 */
	@Override
	public void processModelObject(Object modelObject) {
		
    	getDataSynchronizationService().attachObject(modelObject);
            
    	// set the team, failing if the object is not a team
    	setTeam(modelObject);
    	
    	// get the external key from the team
    	String teamExternalKey = getTeam().getExternalKey();
    	
        if (null==teamExternalKey || teamExternalKey.length() == 0) {
        	
        	getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.NO_EXTERNAL_KEY, AlarmPointSyncStatusType.FAILURE));
        	throw new AlarmPointBadModelObjectException("External Key cannot be generated for, " + getTeam().getClass());
        	
        } else {

        	// The key is stored before any SQL is built, because the delete, the inserts and
        	// failure reports all read it through getExternalKey().
        	setExternalKey(teamExternalKey);
        	// The delete and the later inserts each use their own JdbcTemplate, and nothing here
        	// wraps them in one transaction, so a failed insert can leave the team with fewer rows
        	// than before.
        	JdbcTemplate jdbcTemplate = new JdbcTemplate(this.getStagingDataSource());

        	//delete existing records for the given team
        	jdbcTemplate.update(generateClearExistingStatement());

        	// process the list of the membership
        	Collection<String> statements = generateMembershipSQLForTeam();
            // Each statement carries one '?' for last_sync_date, bound here to the process
            // timestamp.
            commitStatements(statements);
            
            // save the team
            getDataSynchronizationService().saveOrUpdate(modelObject);
    	}
	}	
	
	/**
	 * Generate a batch sql statements list for the given team
	 * 
	 * @return
	 */
	protected Collection<String> generateMembershipSQLForTeam() {
		
		// An empty member list still clears the old rows but inserts none, which leaves the team
		// with no staged members.
		Collection<TeamMembership> teamMemberships = getTeam().getMembers();
		Collection<String> statements  = new ArrayList<String>(teamMemberships.size()+1);
		// Sequence numbers start at 1 and advance only when a member's statement is built, so a
		// skipped member leaves no gap: with members A, bad B and C, A gets 1 and C gets 2.
		long sequence = 1;
		for (TeamMembership teamMembership : teamMemberships) {
			
			GroupableRecipient member = teamMembership.getRecipient();
			
			// A failure with one member is reported and skipped so that the rest of the team is
			// still written.
			try {
				
				//special case when processing a dynamic team
				if (member instanceof DynamicTeam) {
					
					// dynamic teams are not checked for an external key
					member.getDisplayName();
				
				// normal case for everything else 
				} else {
				
					// get the key from member
					String memberKey = member.getExternalKey();
					
					// Members other than dynamic teams must already carry an external key; a
					// missing key fails only this member, through the catch below.
					if (StringUtility.isEmptyString(memberKey)) {
			        	
			        	getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.NO_EXTERNAL_KEY, AlarmPointSyncStatusType.FAILURE));
			        	throw new AlarmPointBadModelObjectException("External Key cannot be generated for, " + getTeam().getClass());
			        }
					
				}
				
				// set team external key, just for logging
				SynchronizerAuditEventFactory.setRowKey(getExternalKey());
			
				//make sure any changes get sent to the data source
				getDataSynchronizationService().attachObject(member);
				
				// The statement is built before the sequence advances, so a member whose insert
				// text cannot be built does not use up a number.
				statements.add(generateInsertStatement(member, sequence));
				sequence++;
			
			} catch (Exception e) {
                
            	// log the failure and continue with the next member
            	getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.COMPLETE, AlarmPointSyncStatusType.FAILURE));
            	// Failures are reported under the team's key, not the member's.
            	getReportKeeper().submitFailure(getExternalKey(), null, e);
                getReportKeeper().endProcess(ProcessLevel.ROW);
			}
		}
		return statements;
	}
	
	/**
	 * Builds one INSERT for a member. String values are escaped and single-quoted, and
	 * last_sync_date is left as a '?' placeholder for commitStatements to bind.
	 */
	protected String generateInsertStatement(GroupableRecipient member, long sequence) {

		final String DEFAULT_CHAR = "'";
		
		StringBuilder columnsBuilder = new StringBuilder(300);
		StringBuilder valuesBuilder = new StringBuilder(300);
				
		//append key field
		columnsBuilder.append(TEAM_KEY_FIELD);
		String escapedExternalKey = StagingSQLUtil.escapeSQL(getExternalKey());
		valuesBuilder.append(StagingSQLUtil.appendQuotes(DEFAULT_CHAR, escapedExternalKey));
				
		// generate an external key
		String memberKey = member.getExternalKey();
		// Only dynamic teams can reach this point without a key; one is generated and saved on the
		// member before it is written.
		if (memberKey == null || memberKey.length() == 0) {
			memberKey = getDataSynchronizationService().generateExternalKey(member);
			getDataSynchronizationService().setExternalKey(member, memberKey);
		}			
		columnsBuilder.append(", "); 
		columnsBuilder.append(MEMBER_KEY_FIELD);
		valuesBuilder.append(", ");
		String escapedMemberKey = StagingSQLUtil.escapeSQL(memberKey);
		valuesBuilder.append(StagingSQLUtil.appendQuotes(DEFAULT_CHAR, escapedMemberKey));
		
		// append member type
		columnsBuilder.append(", ");
		columnsBuilder.append(MEMBER_TYPE_FIELD);
		valuesBuilder.append(", ");
		String escapedMemberType = StagingSQLUtil.escapeSQL(member.getCategory().toString());
		valuesBuilder.append(StagingSQLUtil.appendQuotes(DEFAULT_CHAR, escapedMemberType));
		
		// append member device type
		if (member instanceof Device) {
	     	columnsBuilder.append(", ");
	    	columnsBuilder.append(MEMBER_SUB_TYPE_FIELD);
	    	valuesBuilder.append(", ");
	    	String escapedMemberSubType = StagingSQLUtil.escapeSQL(((Device)member).getType().toString());
	    	valuesBuilder.append(
	    			StagingSQLUtil.appendQuotes(DEFAULT_CHAR, escapedMemberSubType));
		}
		
		// append member sequence
		columnsBuilder.append(", "); 	
		columnsBuilder.append(MEMBER_SEQUENCE_FIELD);
		// The sequence is written as a quoted string, for example '3'.
		valuesBuilder.append(", '").append(Long.toString(sequence)).append("'");

		// system action field
		columnsBuilder.append(", "); 
		columnsBuilder.append("alarmpoint_action");
		// Each row is written with the fixed action code 'E'.
		valuesBuilder.append(", 'E'");
		// set the last synch date
		columnsBuilder.append(", "); 	
		columnsBuilder.append("last_sync_date");
		valuesBuilder.append(", ?");
		
      
      return StagingSQLUtil.genericInsertStatement(getTableName(), columnsBuilder.toString(), valuesBuilder.toString());
	}

	/**
	 * builds SQL to remove old membership info for a team stage table
	 * 
	 * @return string to remove stage data for a given team
	 */
	protected String generateClearExistingStatement() {
		
		// build query string
		StringBuilder sb = new StringBuilder(100);
		// Matched with LIKE, so any '%' or '_' in the escaped team key also act as wildcards.
		sb.append("DELETE FROM ");
		sb.append(this.getTableName());
		sb.append(" WHERE ");
		sb.append(TEAM_KEY_FIELD);
		sb.append(" like ");
		String escapedExternalKey = StagingSQLUtil.escapeSQL(this.getExternalKey());
		sb.append(
				StagingSQLUtil.appendQuotes("'", escapedExternalKey));
		
		return sb.toString();
	}

	/**
	 * process a list of sql update statements against apex staging data
	 * 
	 * @param statements
	 */
	protected void commitStatements(Collection<String> statements) {
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate(this.getStagingDataSource());
				
		// process membership sql against database
		for (String sql : statements) {
			// Every statement must contain exactly one placeholder, since exactly one timestamp
			// value is bound to each.
			jdbcTemplate.update(
					sql, 
					new Object[]{this.getProcessTimestamp()},
					new int[]{Types.TIMESTAMP});
		}
	}
	
	/**
	 * get the team external key
	 */
	@Override
	public String getExternalKey() {
		return this.externalKey;
	}
	public void setExternalKey(String externalKey) {
		this.externalKey = externalKey;
	}
	
	/**
	 * get the team object
	 */
	public Team getTeam() {
		return team;
	}
	/**
	 * Any model object that is not a Team is audited as a bad object type and rejected.
	 */
	public void setTeam(Object modelObject) {
		
		if(modelObject instanceof Team) {
			team = (Team)modelObject;
		} else {
 			getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE, AlarmPointSyncStatusType.FAILURE));
        	throw new AlarmPointInvalidDataException("Expected a team.");
		}
	}
}
