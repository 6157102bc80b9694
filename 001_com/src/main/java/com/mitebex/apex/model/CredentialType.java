/*
 * Kinds of credential: PHONE is the only phone type, while NATIVE, SSO and LDAP form the web set
 * that isWebCredential checks, filled in the static block once all constants exist.
 */
package com.mitebex.apex.model;

import java.util.Collection;
import java.util.HashSet;

public enum CredentialType {
    PHONE, NATIVE, SSO, LDAP;
    public static final Collection<CredentialType> WEB_CREDENTIALS = new HashSet<>();

    static {
        WEB_CREDENTIALS.add(NATIVE);
        WEB_CREDENTIALS.add(SSO);
        WEB_CREDENTIALS.add(LDAP);
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getName() {
        return name();
    }

    public boolean isWebCredential() {
        return WEB_CREDENTIALS.contains(this);
    }

    public boolean isPhoneCredential() {
        return equals(PHONE);
    }
}
