/*
 * Tells which object a ShiftOrTeam holds, or ERROR_STATE when it holds neither.
 */
package com.mitebex.apex.model;

public enum ShiftOrTeamType {

    COVERAGE, TEAM, ERROR_STATE

}
