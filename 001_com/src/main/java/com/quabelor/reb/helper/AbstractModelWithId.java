/*
 * Base for serializable entities identified by a long id, where -1 means not yet assigned. For two
 * distinct objects of the same class, equals throws UnintializedIdException unless both ids are
 * assigned, and hashCode throws while this id is unassigned, so a new entity must get its id
 * before it is compared or placed in a hash-based collection.
 */
package com.quabelor.reb.helper;

import com.quabelor.reb.exceptions.UnintializedIdException;

import java.io.Serializable;

/**
 * A generic Object that can be used for entities with Id and {@link java.io.Serializable}
 */
public abstract class AbstractModelWithId implements Serializable {

    private static final long serialVersionUID = -2796940276226058949L;

    public static final long UNINITIALIZED_ID = -1;

    private long id = UNINITIALIZED_ID;

    protected AbstractModelWithId() {

    }

    protected AbstractModelWithId(final long idToSet) {
        super();
        this.id = idToSet;
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    /**
     * Allow overrides against this - if it '-1' then it is new
     */
    public boolean isNew() {
        return this.id == UNINITIALIZED_ID;
    }

    @Override
    public boolean equals(final Object target) {
        if (this == target) {
            return true;
        }
        if (target == null || getClass() != target.getClass()) {
            return false;
        }

        final AbstractModelWithId targetCasted = (AbstractModelWithId) target;

        // Reached only for distinct objects of the same runtime class, because the same reference
        // already returned true and a class mismatch returned false.
        if (this.id == UNINITIALIZED_ID || targetCasted.id == UNINITIALIZED_ID) {
            throw new UnintializedIdException();

        }

        return id == targetCasted.id;
    }

    @Override
    public int hashCode() {
        if (this.id == UNINITIALIZED_ID) {
            throw new UnintializedIdException();        }

        // Folds the high 32 bits into the low ones: id 5 gives 5, and id 4294967296 (2^32) gives
        // 1.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return this.getClass().getName() + "[id=" + id + "]";
    }

}
