/*
 * Mutable holder for one team slot: a recipient, a position in the sequence, an optional total
 * delay, an escalation and a rotation flag. Equality and hashing rest on the recipient alone,
 * while natural ordering rests on sequence alone. Sorting therefore orders by position, but sets
 * and maps treat two slots for the same recipient as one.
 */
package com.mitebex.apex.model;

public class TeamMember implements Comparable<TeamMember>{
    /**
     * Sort key used by compareTo; it is never checked for uniqueness.
     */
    private int sequence;
    private Integer totalDelay;
    private GroupableRecipient recipient;
    private TeamEscalation escalation;
    private Boolean inRotation;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public GroupableRecipient getRecipient() {
        return recipient;
    }

    public void setRecipient(GroupableRecipient r) {
        recipient = r;
    }

    public TeamEscalation getEscalation() {
        return escalation;
    }

    public void setEscalation(TeamEscalation teamEscalation) {
        escalation = teamEscalation;
    }

    public Boolean getInRotation() {
        return inRotation;
    }

    public void setInRotation(Boolean inRotation) {
        this.inRotation = inRotation;
    }

    public Integer getTotalDelay() {
        return totalDelay;
    }

    public void setTotalDelay(Integer totalDelay) {
        this.totalDelay = totalDelay;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TeamMember that = (TeamMember) o;

        // Only recipient ids are compared, so two members with different sequence, delay,
        // escalation or rotation are equal if they share a recipient id. Two null recipients are
        // also equal.
        return recipient != null ? (that.recipient != null && recipient.getId() == that.recipient.getId()) : that.recipient == null;
    }

    @Override
    public int hashCode() {
        // Hashes the recipient object rather than its id, and a null recipient gives 0.
        return recipient != null ? recipient.hashCode() : 0;
    }

    /**
     * Orders by ascending sequence. For example, 2 against 5 gives -1 and 5 against 2 gives 1.
     * Equal sequences give 0 even when the recipients differ.
     */
    @Override
    public int compareTo(TeamMember o) {
        return
                (sequence > o.getSequence())?
                        1: ((sequence < o.getSequence()) ? -1 : 0);
    }
}
