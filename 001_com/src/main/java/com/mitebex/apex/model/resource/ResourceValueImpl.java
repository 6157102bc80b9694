/*
 * Wraps a JDBC Blob holding a resource item's stored bytes under an id, and can copy the whole
 * content into a byte array.
 */
package com.mitebex.apex.model.resource;

import com.mitebex.apex.exceptions.AlarmPointDatabaseException;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * The stored bytes of a resource item.
 */
public class ResourceValueImpl implements ResourceValue, Serializable {

    private static final long serialVersionUID = 2418873067729530465L;

    private long id;
    private Blob value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Blob getValue() {
        return value;
    }

    public void setValue(Blob value) {
        this.value = value;
    }

    /**
     * @return the whole value, or null when there is none
     */
    public byte[] getValueInBytes() {
        if (value == null) {
            return null;
        }
        try {
            // Blob positions start at 1, so this reads from the first byte for the blob's full
            // length.
            return value.getBytes(1, (int) value.length());
        } catch (SQLException e) {
            // A SQLException is rethrown wrapped in AlarmPointDatabaseException, so callers handle
            // no checked exception.
            throw new AlarmPointDatabaseException(e);
        }
    }
}
