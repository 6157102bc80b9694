/*
 * Revisionable object holding a group, a required supervisor UUID and an optional user id. The org
 * id is read from the group on each getOrgId call.
 */
package com.quabelor.revisions;

import com.mitebex.apex.model.time.Group;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

public class GroupSupervisorAuditServiceRevisionableObject implements AuditServiceRevisionableObject {

    private final Group group;
    private final UUID supervisorId;
    private final Long userId;

    public GroupSupervisorAuditServiceRevisionableObject(@Nonnull Group group,
                                                         @Nonnull UUID supervisorId,
                                                         Long userId)
    {
        this.group = Objects.requireNonNull(group);
        // Throws NullPointerException at construction when the group's org id is null, so a bad
        // group fails here rather than later in getOrgId.
        Objects.requireNonNull(group.getOrgId());
        this.supervisorId = Objects.requireNonNull(supervisorId);
        // May be null, unlike group and supervisorId.
        this.userId = userId;
    }

    @Override
    public long getOrgId()
    {
        return this.group.getOrgId();
    }

    public Group getGroup()
    {
        return this.group;
    }

    public UUID getSupervisorId()
    {
        return supervisorId;
    }

    public Long getUserId()
    {
        return userId;
    }
}
