/*
 * Named string value accessors, implemented by CompanyConstantImpl with length checks.
 */
package com.mitebex.apex.model;

public interface CompanyConstant
{
    public String getName();

    public void setName(String name);

    public String getValue();

    public void setValue(String value);
}
