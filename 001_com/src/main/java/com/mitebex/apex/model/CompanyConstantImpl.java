/*
 * Stores a company constant's name, value, description and organization, and checks string lengths
 * whenever one is set. It also supplies comparators that order constants by name or by value,
 * ignoring case. Equality comes from the model base class by id, with the model class pinned to
 * this class.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.foundation.log.LogProxy;

import java.util.Comparator;

public class CompanyConstantImpl extends AlarmPointAuditableModelObject implements CompanyConstant
{
    private static final long serialVersionUID = 4701076750301995102L;

    /**
     * Name.
     */
    private String name;

    /**
     * Value.
     */
    private String value;

    /**
     * Description.
     */
    private String description;

    /**
     * Organization.
     */
    private Organization organization;

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * {@inheritDoc}
     */
    public void setName(String name)
    {
        // checkLength measures the XML-unescaped text, so "&amp;" counts as one character. A
        // 100-character name passes, 101 characters throw AlarmPointInvalidArgumentException, and
        // null is accepted without a check.
        checkLength("Name", name, null, 100);
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    public String getValue()
    {
        return this.value;
    }

    /**
     * {@inheritDoc}
     */
    public void setValue(String value)
    {
        // Value and description each allow up to 4000 characters under the same unescaping rule.
        checkLength("Value", value, null, 4000);
        this.value = value;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        checkLength("Description", description, null, 4000);
        this.description = description;
    }

    public Organization getOrganization()
    {
        return this.organization;
    }

    public void setOrganization(Organization organization)
    {
        this.organization = organization;
    }

    public static class DefaultComparator implements Comparator<CompanyConstant>
    {
        static LogProxy proxy = new LogProxy(GroupImpl.DefaultCoverageComparator.class);

        public int compare(CompanyConstant constant1, CompanyConstant constant2)
        {
            // Null arguments throw ClassCastException with a formatted message, and a constant
            // whose name is null still fails with a NullPointerException.
            if ((constant1 == null) || (constant2 == null))
            {
                throw new ClassCastException(proxy.format(com.mitebex.apex.model.time.LogMessages.INVALID_COMP_GRP));
            }
            else
            {
                // The comparison is case-insensitive, so "Alpha" and "alpha" compare as 0, and a
                // TreeSet using this comparator keeps only one of them.
                return constant1.getName().compareToIgnoreCase(constant2.getName());
            }
        }
    }

    public static Comparator<CompanyConstant> getDefaultComparator()
    {
        return new DefaultComparator();
    }

    public static class ValueComparator implements Comparator<CompanyConstant>
    {
        /**
         * <code>compare</code> compares two CompanyConstant objects by value, ignoring case
         */
        public int compare(CompanyConstant constant1, CompanyConstant constant2)
        {
            // There are no null checks, so a null constant or value throws NullPointerException.
            return constant1.getValue().compareToIgnoreCase(constant2.getValue());
        }
    }

    public static Comparator<CompanyConstant> getValueComparator()
    {
        return new ValueComparator();
    }

    /**
     * Pinning the class means a subclass instance equals a CompanyConstantImpl with the same
     * nonzero id.
     */
    protected Class<? extends AlarmPointModelObject> getModelClass()
    {
        return CompanyConstantImpl.class;
    }

}
