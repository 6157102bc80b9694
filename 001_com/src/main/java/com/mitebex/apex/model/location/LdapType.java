package com.mitebex.apex.model.location;

/**
 * OrgLDAP lookup type. SIMPLE builds the distinguished name from the base DN template, the other types search for it below the base DN
 * using the search filter and, if configured, the bind DN and password.
 */
public enum LdapType
{
    SIMPLE, ANONYMOUS, BOUND;

    public String getValue()
    {
        return name();
    }

    public String getLabel()
    {
        return I18N_LABEL_PREFIX + name().toLowerCase();
    }

    private static final String I18N_LABEL_PREFIX = "common.enum.label.ldap.type.";
}
