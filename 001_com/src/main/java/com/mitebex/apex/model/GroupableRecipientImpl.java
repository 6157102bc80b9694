package com.mitebex.apex.model;

import com.mitebex.apex.exceptions.AlarmPointCouldNotAddException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.model.time.Group;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A recipient that can belong to teams; it keeps the set of teams it is in and derives its
 * coverage groups from each team's owner.
 */
public class GroupableRecipientImpl extends RecipientImpl implements
		GroupableRecipient {
	private static final long serialVersionUID = -2357296096837239843L;

	/** Collection of Groups/Teams that this Recipient is in **/
	private Set<Team> groupMemberships;

	// ---------- All overrides to functional methods (non-javaDoc) -----------

	@Override
    public Set<Team> getGroupMemberships() {
		// Created lazily so callers never get null, and a null passed to the setter is replaced on
		// the next read.
		if (groupMemberships == null) {
	    	// A TreeSet orders by the teams' natural ordering, so teams added here must be
	    	// mutually comparable.
	    	groupMemberships = new TreeSet<Team>();
	    }
	    return groupMemberships;
    }

	@Override
    public void setGroupMemberships(Set<Team> groupMemberships) {
	    // The given set is stored as-is, not copied, so later changes by the caller show up here.
	    this.groupMemberships = groupMemberships;
    }
	
	@Override
    public boolean isActive() {
	    return true;
    }
	
	@Override
    public boolean isComplete() {
	    return true;
    }

	/**
	 * @see Recipient#addGroupMembership(com.mitebex.apex.model.Team)
	 */
	@Override
    public void addGroupMembership(Team g) {
		// A null team is refused outright rather than ignored, which also keeps null out of the
		// TreeSet.
		if (g == null) {
			throw new AlarmPointCouldNotAddException(logString(LogMessages.INVALID_ADD_REC));
		}
		getGroupMemberships().add(g);
	}

	/**
	 * @see Recipient#removeGroupMembership(com.mitebex.apex.model.Team)
	 */
	@Override
    public void removeGroupMembership(Team membership) {
		// Null is refused here as well; removing a team that is not in the set is a silent no-op.
		if (membership == null) {
			throw new AlarmPointCouldNotRemoveException(logString(LogMessages.INVALID_REMOVE_TM));
		}
		getGroupMemberships().remove(membership);
	}

    public boolean hasGroupMembership(Team team) {
    	Set<Team> teams = getGroupMemberships();
        return teams.contains(team);
    }

    public Set<Group> getCoverageMemberships() {
    	Set<Team> teams = getGroupMemberships();
    	// Several teams may share one owner, so the result can hold fewer entries than there are
    	// teams.
    	Set<Group> coverages = new HashSet<Group>(teams.size());
    	for (Team team : teams) {
			coverages.add(team.getOwner());
		}
	    return coverages;
    }
    
    /**
     * Returns the owner of the first team whose owner id equals id, or null if none matches; a
     * null id throws on unboxing, but only once some team is present.
     */
    public Group getCoverageIBelongTo(final Long id) {
    	Set<Team> teams = getGroupMemberships();
        for (Team team : teams) {
        	// Compared as primitive longs, because == on two boxed Longs would test identity.
        	if(team.getOwner().getId() == id.longValue()) {
        		return team.getOwner();
        	}
        }		
        return null;
    }

	public boolean hasCoverageMembership(Group cov) {
		// Rebuilds the whole coverage set on every call, so the cost grows with the number of
		// teams.
		Set<Group> coverages = getCoverageMemberships();
        return coverages.contains(cov);
    }
	
	@Override
	public void accept(RecipientVisitor visitor) {
		visitor.visit(this);
	}

	// ---------- All overrides to business methods for cycle checks -----------

	/**
	 * A GR is capable of doing NR checks so return true
	 */
	@Override
    protected boolean doNotificationReachableCheck(StringBuffer reason,
	        Map<String, Recipient> checkedRecipients) {
		// Both reachability checks always pass, so no cycle or reachability reason is ever added
		// for this type.
		return true;
    }

	/**
	 * @see RecipientImpl#doNotificationReachableCheck(StringBuffer, Map, Date)
	 */
	@Override
    protected boolean doNotificationReachableCheck(StringBuffer reason,
	        Map<String, Recipient> checkedRecipients, Date checkTime) {
		return true;
    }

	// ---------- All overrides to business methods for group cleanup -----------
	
	/**
	 * A GR should remove its group memberships when it is deleted.
	 */
	public void setIsDeleted(boolean isDeleted) {
		// The parent flag is set first, and memberships are cleared only on deletion; undeleting
		// does not restore them.
		super.setIsDeleted(isDeleted);
		if (isDeleted) {
			this.getGroupMemberships().clear();
		}
	}
	
	// ---------- All overrides to business methods for Recipient status -----------

	
	public NotifiableStatus getNotifiableStatus() {
		/**
		 * Always reported as an inactive recipient.
		 * @see com.mitebex.apex.model.NotifiableStatus#INACTIVE_RECIPIENT
		 */
		return NotifiableStatus.INACTIVE_RECIPIENT;
	}
}
