package com.mitebex.apex.datasynchronizer.processor;

public class EnterpriseTeamMembershipTableSynchronizer extends EnterpriseTableSynchronizerImpl {

    private static final String ACTION_FIELD_NAME = "alarmpoint_action";
    private static final String LAST_CHANGE_FIELD = "last_sync_date";
    private static final StringBuffer QUERY_STAGING_TABLE_SELECT = new StringBuffer(100);
    private static final StringBuffer QUERY_STAGING_TABLE_WHERE;
    
    static {
        // Only distinct team keys are selected, so each team is handled once no matter how many
        // membership rows it has.
        QUERY_STAGING_TABLE_SELECT.append(" SELECT DISTINCT team_key ");
        QUERY_STAGING_TABLE_SELECT.append("   FROM ");

        QUERY_STAGING_TABLE_WHERE = new StringBuffer(300);
        QUERY_STAGING_TABLE_WHERE.append("  WHERE ");
        QUERY_STAGING_TABLE_WHERE.append(ACTION_FIELD_NAME);
        // Keeps the same two placeholders in the same order as the count query, so the parameters
        // bound in process() still line up.
        QUERY_STAGING_TABLE_WHERE.append(" = ? ");
        QUERY_STAGING_TABLE_WHERE.append("    AND ((");
        QUERY_STAGING_TABLE_WHERE.append(LAST_CHANGE_FIELD);
        QUERY_STAGING_TABLE_WHERE.append(" < ?) OR (");
        QUERY_STAGING_TABLE_WHERE.append(LAST_CHANGE_FIELD);
        QUERY_STAGING_TABLE_WHERE.append(" IS NULL))");
    }

    @Override
    protected String makeStagingSQL() {
        // The SELECT part ends with "FROM " and the WHERE part starts with a space, so the table
        // name is joined in with spaces on both sides.
        return QUERY_STAGING_TABLE_SELECT.toString() + getStagingTableName() + QUERY_STAGING_TABLE_WHERE.toString();
    }
}
