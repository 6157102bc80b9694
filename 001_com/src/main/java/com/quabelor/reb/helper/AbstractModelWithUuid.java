/*
 * Base for serializable entities identified by a GwtFriendlyUuid; each instance gets a newly
 * generated uuid when it is constructed, so it never starts without an id. setId replaces the uuid
 * with one parsed from a string, which GwtFriendlyUuid lowercases and validates. Equality and hash
 * code follow the uuid, and equals also requires the same runtime class.
 */
package com.quabelor.reb.helper;

import java.io.Serializable;

/**
 * A generic Object that can be used for entities with UUID and {@link java.io.Serializable}
 */
public abstract class AbstractModelWithUuid implements Serializable {

    private static final long serialVersionUID = -2796940276226058949L;

    private GwtFriendlyUuid uuid = new GwtFriendlyUuid();

    protected AbstractModelWithUuid() {
        // Default constructor
    }

    public GwtFriendlyUuid getUuid() {
        return uuid;
    }

    public String getId() {
        return getUuid().getUuid();
    }

    public void setId(String id) {
        // An invalid string makes GwtFriendlyUuid throw IllegalStateException before setUuid runs,
        // so the current uuid stays in place.
        setUuid(new GwtFriendlyUuid(id));
    }

    public void setUuid(final GwtFriendlyUuid uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean equals(final Object target) {
        if (this == target) {
            return true;
        }
        if (target == null || getClass() != target.getClass()) {
            return false;
        }

        final AbstractModelWithUuid targetCasted = (AbstractModelWithUuid) target;

        return getUuid().equals(targetCasted.getUuid());
    }

    @Override
    public int hashCode() {
        return getUuid().hashCode();
    }

}
