/*
 * Holds either a coverage timeframe or a team, depending on which constructor was used, and leaves
 * the other field null. getName and getType pick whichever one is present, so callers need not
 * check. The expired flag is the only mutable state and starts false.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.time.CoverageTimeframe;

public class ShiftOrTeam {

    private final CoverageTimeframe coverage;
    private final Team team;
    private boolean expired;

    public ShiftOrTeam( CoverageTimeframe coverage ) {
        this.coverage = coverage;
        this.team = null;
    }

    public ShiftOrTeam( Team team ) {
        this.coverage = null;
        this.team = team;
    }

    public CoverageTimeframe getCoverage() {
        return coverage;
    }

    public Team getTeam() {
        return team;
    }

    /**
     * @return The name of the underlying object.
     */
    public String getName() {
        // Any instance whose coverage is null falls through to the team. If the team is also null,
        // this call throws a NullPointerException.
        return coverage != null ? coverage.getName() : team.getSubTargetName();
    }

    /**
     * @return Whether this shift or team is expired.
     */
    public boolean isExpired() {
        return expired;
    }

    public void setExpired( boolean expired ) {
        this.expired = expired;
    }

    public ShiftOrTeamType getType() {
        if( coverage != null ) return ShiftOrTeamType.COVERAGE;
        if( team != null ) return ShiftOrTeamType.TEAM;
        // Reached only when the constructor was given a null argument, leaving both references
        // empty.
        return ShiftOrTeamType.ERROR_STATE;
    }

}
