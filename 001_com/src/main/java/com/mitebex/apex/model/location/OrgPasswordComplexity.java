package com.mitebex.apex.model.location;

/**
 * Defines the complexity of a password
 */
public enum OrgPasswordComplexity
{
    /**
     * Password must be at least as large as the minimum specified in the OrgPasswordPolicy.
     */
    NONE
    {
        /**
         * {@inheritDoc}
         * @see com.mitebex.apex.model.location.OrgPasswordComplexity#getLabel
         */
        @Override
        public String getLabel()
        {
            // Each constant supplies its own display label; getValue returns the constant name
            // instead, e.g. NON_ALPHA versus "Non-Alpha".
            return "None";
        }
    },
    
    /**
     * Password must be at least as large as the minimum specified in the OrgPasswordPolicy.
     * Password must contain at least one alpha and one non-alpha character.
     */
    NON_ALPHA
    {
        /**
         * {@inheritDoc}
         * @see com.mitebex.apex.model.location.OrgPasswordComplexity#getLabel
         */
        @Override
        public String getLabel()
        {
            return "Non-Alpha";
        }
    },

    /**
     * Password must be at least as large as the minimum specified in the OrgPasswordPolicy.
     * Password must contain at least one alpha and one non-alpha character.
     * Password may not be a concatenation of the user's username, first name and/or last name.
     */
    STRONG
    {
        /**
         * {@inheritDoc}
         * @see com.mitebex.apex.model.location.OrgPasswordComplexity#getLabel
         */
        @Override
        public String getLabel()
        {
            return "Strong";
        }
    };

    /**
     * Returns the string form of the complexity constant.
     * @return the value
     */
    public String getValue()
    {
        // No constant overrides toString, so this returns the constant name, e.g. "STRONG".
        return this.toString();
    }

    /**
     * Returns the user-friendly label for the password complexity.
     * @return the label
     */
    public abstract String getLabel();
}
