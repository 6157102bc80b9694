/*
 * Declares a recipient that can belong to teams through group memberships and to coverage groups,
 * with lookups by team, group or coverage id and active and complete flags.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.time.Group;

import java.util.Set;

/**
 * This is a special recipient that can be assigned to groups.  
 */
public interface GroupableRecipient extends Recipient{

    Set<Team> getGroupMemberships();

    void setGroupMemberships(Set<Team> teams);

    void addGroupMembership(Team team);

    void removeGroupMembership(Team team);

    boolean hasGroupMembership(Team team);
    
    Set<Group> getCoverageMemberships();
    
    boolean hasCoverageMembership(Group group);
    
    public Group getCoverageIBelongTo(Long coverageId);
    
    public boolean isActive();
    
    public boolean isComplete();

}
