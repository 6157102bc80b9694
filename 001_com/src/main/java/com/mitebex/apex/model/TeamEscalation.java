/*
 * Pairs an escalation delay with an escalation type. The no-argument constructor gives a delay of
 * 0 and the type None. Instances compare by delay and type, so a default instance equals the
 * shared NONE constant.
 */
package com.mitebex.apex.model;

import com.mitebex.foundation.type.Cacheable;

import java.util.Objects;

public class TeamEscalation extends AbstractAuditServiceRevisionable implements Cacheable {

    public static final TeamEscalationType DEFAULT_TYPE = TeamEscalationType.None;
    public static final TeamEscalationType ESCALATION_TYPE_PEER = TeamEscalationType.Peer;

    public static final TeamEscalation NONE = new TeamEscalation(0, TeamEscalation.DEFAULT_TYPE);

    private static final long serialVersionUID = 5348271089882818576L;

    private Integer delay;

    private TeamEscalationType type;

    public TeamEscalation() {
        // Default constructor
        delay = 0;
        type = TeamEscalationType.None;
    }

    public TeamEscalation(Integer delay, TeamEscalationType type) {
        this.delay = delay;
        this.type = type;
    }

    /**
     * The string must match a TeamEscalationType constant name exactly: Enum.valueOf rejects other
     * text with IllegalArgumentException and rejects null with NullPointerException.
     */
    public TeamEscalation(Integer delay, String type) {
        this.delay = delay;
        this.type = TeamEscalationType.valueOf(type);
    }

    public TeamEscalation(Integer delay) {
        this.delay = delay;
        this.type = TeamEscalationType.None;
    }

    /**
     * The delay can be null through a constructor or the setter, so callers that unbox it must
     * check first.
     */
    public Integer getDelay() {
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }
    
    public TeamEscalationType getType() {
        return type;
    }

    public void setType(String type) {
        this.type = TeamEscalationType.valueOf(type);
    }

    public void setType(TeamEscalationType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Null-safe on both fields. Example: new TeamEscalation(5) equals new TeamEscalation(5,
        // TeamEscalationType.None), and because hashCode hashes the same two fields, the two hash
        // alike.
        if (o instanceof TeamEscalation) {
            TeamEscalation that = (TeamEscalation) o;
            return Objects.equals(this.delay, that.delay) && Objects.equals(this.type, that.type);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(delay, type);
    }

    @Override
    public String toString() {
        return "TeamEscalation{" +
                "delay=" + delay +
                ", type=" + type +
                '}';
    }
}
