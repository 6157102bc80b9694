/*
 * Wraps a string identifier so it can be compared, hashed and serialized by value. NEW_ID_STRING
 * "0" matches what longValue returns for any id that cannot be parsed.
 */
package com.quabelor.reb.client.common;

import java.io.Serializable;

public class Id implements Serializable {

    public static final String NEW_ID_STRING = "0";

    private static final long serialVersionUID = 1L;

    private String uid;

    public Id() {
    }

    public Id(final String uid) {
        this.uid = uid;
    }

    /**
     * Parses the string as a long, e.g. "42" gives 42; a non-numeric or null uid throws
     * NumberFormatException inside Long.parseLong and yields 0 instead.
     */
    public long longValue() {
        try {
            return Long.parseLong(this.uid);
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    public String getId() {
        return this.uid;
    }

    public void setId(final String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return this.uid;
    }

    @Override
    public boolean equals(final Object o) {
        // Equality and hashCode both use only the uid string, so two Id objects with the same text
        // are equal and land in the same hash bucket.
        return o instanceof Id ? this.uid.equals(((Id)o).uid) : false;
    }

    @Override
    public int hashCode() {
        return this.uid.hashCode();
    }

}
