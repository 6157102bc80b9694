package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import java.util.Map;

/**
 * Checks the rows of team_memberships.csv: one member at each place of a team's order.
 */
public class TeamMembershipsRowHandler extends RowHandler {

    public TeamMembershipsRowHandler() {
        super("team_memberships.csv", "team_key", "member_sequence_number");
    }

    @Override
    protected void checkRow(final Map<String, String> row, final int lineNum) {
        checkNonNegativeInteger(row, "member_sequence_number", lineNum);
    }
}
