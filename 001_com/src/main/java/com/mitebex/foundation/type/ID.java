/*
 * Wraps a trimmed string identifier whose equality ignores case. It compares against another ID, a
 * String or any other object's toString text. A null input leaves the value null, and only a
 * non-empty value is valid.
 */
package com.mitebex.foundation.type;

import com.mitebex.foundation.attribute.Validatable;

public class ID implements Validatable {

    String id = null;

    public ID(String id) {
        setId(id);
    }

    /**
     * A null id equals only a null string; for example, " abc " is stored as "abc" and equals
     * "ABC".
     */
    public boolean equals(final String string) {
        boolean result = false;
        if (null != getId()) {
            result = getId().equalsIgnoreCase(string);
        } else if (null == string) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean equals(final Object id) {
        boolean result = false;
        if (null != id) {
            if (id instanceof ID) {
                result = equals((ID) id);
            } else if (id instanceof String) {
                result = equals((String) id);
            } else {
                result = equals(id.toString());
            }
        } else if (null == getId()) {
            result = true;
        }
        return result;
    }

    /**
     * Compares against the other ID's text through the String overload.
     */
    public boolean equals(final ID id) {
        boolean result = false;
        if (null != id) {
            result = equals(id.toString());
        } else if (null == getId()) {
            result = true;
        }
        return result;
    }

    @Override
    public String toString() {
        return getId().toString();
    }

    public String toLowerCase() {
        return getId().toLowerCase();
    }

    public String toUpperCase() {
        return getId().toUpperCase();
    }

    public String trim() {
        return getId().trim();
    }

    /**
     * Hashes the lowercased text so ids that are equal ignoring case hash alike; it needs a
     * non-null id.
     */
    @Override
    public int hashCode() {
        return getId().toLowerCase().hashCode();
    }

    /**
     * Null input is skipped, so the field stays null.
     */
    private void setId(final String id) {
        if (null != id) {
            this.id = id.trim();
        }
    }

    private String getId() {
        return id;
    }

    @Override
    public boolean isValid() {
        boolean result = false;
        // Whitespace-only input was trimmed to empty in setId, so it fails here.
        if (null != getId() && getId().length() > 0) {
            result = true;
        }
        return result;
    }

}
