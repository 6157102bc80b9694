/*
 * Describes a phone class: name, description, country and area codes, dialing methods for local,
 * long distance and international calls, and a list of PhoneClassException entries. The list is
 * created lazily by its getter, which the equates list also calls, so the list passed there is
 * never null. The other fields are stored as given with no checks.
 */
package com.mitebex.apex.model.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhoneClass extends XStreamable implements Serializable {

    private static final long serialVersionUID = -8687977570421095574L;
    private String name;
    private String description;
    private String countryCode;
    private String areaCode;
    private String localDialingMethod;
    private String longDistanceDialingMethod;
    private String internationalDialingMethod;
    private List<PhoneClassException> phoneClassExceptions;

    public PhoneClass() {
    }

    /**
     * Hands the XML text to XStreamable; nothing is assigned in this body.
     */
    public PhoneClass(String xmlString) {
	super(xmlString);
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getAreaCode() {
	return areaCode;
    }

    public void setAreaCode(String areaCode) {
	this.areaCode = areaCode;
    }

    public String getCountryCode() {
	return countryCode;
    }

    public void setCountryCode(String countryCode) {
	this.countryCode = countryCode;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public String getInternationalDialingMethod() {
	return internationalDialingMethod;
    }

    public void setInternationalDialingMethod(String internationalDialingMethod) {
	this.internationalDialingMethod = internationalDialingMethod;
    }

    public String getLocalDialingMethod() {
	return localDialingMethod;
    }

    public void setLocalDialingMethod(String localDialingMethod) {
	this.localDialingMethod = localDialingMethod;
    }

    public String getLongDistanceDialingMethod() {
	return longDistanceDialingMethod;
    }

    public void setLongDistanceDialingMethod(String longDistanceDialingMethod) {
	this.longDistanceDialingMethod = longDistanceDialingMethod;
    }

    /**
     * Creates an empty ArrayList on the first call while the field is null, then returns the
     * stored list itself, so callers can add exceptions to it directly and see them on this
     * object.
     */
    public List<PhoneClassException> getPhoneClassExceptions() {
	if (phoneClassExceptions == null) {
	    phoneClassExceptions = new ArrayList<PhoneClassException>();
	}
	return phoneClassExceptions;
    }

    /**
     * Stores the caller's list reference as is; null is allowed, and the next get replaces it with
     * a new empty list.
     */
    public void setPhoneClassExceptions(List<PhoneClassException> exceptions) {
	this.phoneClassExceptions = exceptions;
    }

    @Override
    public List<Object> registerMyEquates() {
	// Going through getPhoneClassExceptions instead of the field means a never-set list is passed
	// as an empty list, and that list is created as a side effect.
	return createEquatesList(new Object[] { getName(), getAreaCode(), getCountryCode(), getDescription(),
		getInternationalDialingMethod(), getLocalDialingMethod(), getLongDistanceDialingMethod(),
		getPhoneClassExceptions() });
    }

}
