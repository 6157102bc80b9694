/*
 * Holds one phone class exception as five plain string properties: description, phone class name,
 * number definition, match expression and dialing method. An instance can be built empty or from
 * an XML string that is handed to the XStreamable parent. equals and hashCode both use all five
 * fields with null-safe comparison, so two instances match only when every field matches.
 */
package com.mitebex.apex.model.config;

import java.io.Serializable;

public class PhoneClassException extends XStreamable implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized streams readable after compatible edits, and
	 * changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -4864488491729264077L;
	
	private String description;
	private String phoneClassName;
	private String numberDefinition;
	private String matchExpression;
	private String dialingMethod;
	
	/**
	 * Every field starts as null here.
	 */
	public PhoneClassException(){}
	
	/**
	 * Hands the XML string to the XStreamable constructor, and this class does nothing further
	 * with it.
	 */
	public PhoneClassException(String xml)
	{
		super(xml);
	}
	
	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * @return the dialingMethod
	 */
	public String getDialingMethod()
	{
		return dialingMethod;
	}
	
	/**
	 * @param dialingMethod the dialingMethod to set
	 */
	public void setDialingMethod(String dialingMethod)
	{
		this.dialingMethod = dialingMethod;
	}
	
	/**
	 * @return the matchExpression
	 */
	public String getMatchExpression()
	{
		return matchExpression;
	}
	
	/**
	 * @param matchExpression the matchExpression to set
	 */
	public void setMatchExpression(String matchExpression)
	{
		this.matchExpression = matchExpression;
	}
	
	/**
	 * @return the numberDefinition
	 */
	public String getNumberDefinition()
	{
		return numberDefinition;
	}
	
	/**
	 * @param numberDefinition the numberDefinition to set
	 */
	public void setNumberDefinition(String numberDefinition)
	{
		this.numberDefinition = numberDefinition;
	}
	
	/**
	 * @return the phoneClassName
	 */
	public String getPhoneClassName()
	{
		return phoneClassName;
	}
	
	/**
	 * @param phoneClassName the phoneClassName to set
	 */
	public void setPhoneClassName(String phoneClassName)
	{
		this.phoneClassName = phoneClassName;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// instanceof rejects null and accepts subclass instances.
		if (!(o instanceof PhoneClassException)) return false;
		
		PhoneClassException that = (PhoneClassException) o;
		
		// Each field is compared null-safely: two nulls match, and a null never matches a
		// non-null.
		if (description != null ? !description.equals(that.description) : that.description != null) return false;
		if (dialingMethod != null ? !dialingMethod.equals(that.dialingMethod) : that.dialingMethod != null) return false;
		if (matchExpression != null ? !matchExpression.equals(that.matchExpression) : that.matchExpression != null)
			return false;
		if (numberDefinition != null ? !numberDefinition.equals(that.numberDefinition) : that.numberDefinition != null)
			return false;
		if (phoneClassName != null ? !phoneClassName.equals(that.phoneClassName) : that.phoneClassName != null)
			return false;
		
		return true;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Hashing visits the fields in a different order from equals but over the same set, so the
		// two stay consistent; with only description "a" set, the result is 97 × 31^4 =
		// 89,581,537. Because the fields are mutable, changing one after the object is put in a
		// hash-based collection breaks lookup.
		int result = description != null ? description.hashCode() : 0;
		result = 31 * result + (phoneClassName != null ? phoneClassName.hashCode() : 0);
		result = 31 * result + (numberDefinition != null ? numberDefinition.hashCode() : 0);
		result = 31 * result + (matchExpression != null ? matchExpression.hashCode() : 0);
		result = 31 * result + (dialingMethod != null ? dialingMethod.hashCode() : 0);
		return result;
	}
}
