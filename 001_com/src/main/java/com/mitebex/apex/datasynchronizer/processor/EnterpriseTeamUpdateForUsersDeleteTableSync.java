/*
 * Runs the team user removal table sync only when the row action filter is the remove action,
 * reading one row per distinct team name pair.
 */
package com.mitebex.apex.datasynchronizer.processor;

public class EnterpriseTeamUpdateForUsersDeleteTableSync extends EnterpriseTableSynchronizerImpl {

    /**
     * The two placeholders take the action and a last sync cut-off; rows never synced also
     * qualify.
     */
    String standardFilters = "WHERE alarmpoint_action = ? AND ((last_sync_date < ?) OR (last_sync_date is NULL))";

    protected boolean isShouldProcess() { 
        return RowAction.REMOVE_ACTION == getRowActionFilter();
    }
    
    @Override
    public void process() {
        if (isShouldProcess()) {
            super.process();
        }
    }
    
    @Override
    protected String makeStagingSQL() {
        return "SELECT team_target_name, team_sub_target_name FROM " + getStagingTableName() + " " + standardFilters + " group by 1, 2";
    }
    
    @Override
    protected String makeCountSQL() {
        // Counts the grouped rows, so the total is distinct teams, not users.
        return "SELECT count(*) AS total FROM (" + makeStagingSQL() + ") AS data";
    }
    
}
