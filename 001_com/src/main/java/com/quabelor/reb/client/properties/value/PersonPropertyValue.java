package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.personprofile.PersonProfileSectionItem;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.NullUtil;

/**
 * Links one property value to a person and the profile section item it belongs to; personId is
 * INVALID_PERSON_ID when no person is attached.
 */
public class PersonPropertyValue extends AbstractModelWithUuid {
	
	private static final long serialVersionUID = 7455474648932181286L;
	/**
	 * Identifies that the property value is not associated to any <code>Person</code> identifier
	 */
	public static final long INVALID_PERSON_ID = -1;
	
	/**
	 * Stores the property information
	 */
	private PropertyValue propertyValue;
	/**
	 * Defines a profile section item for the property value
	 */
	private PersonProfileSectionItem personProfileSectionItem;
	/**
	 * Stores the id of the person associated to the property value
	 */
	private long personId;

	/**
	 * Left for frameworks that instantiate through a no-argument constructor; fields stay null and
	 * personId stays 0, not INVALID_PERSON_ID.
	 */
	@SuppressWarnings("unused")
	private PersonPropertyValue() {}
	
	/**
	 * Creates a person property value object that associates a property value and  a person id
	 * 
	 * @param personId Person identifier
	 * @param personProfileSectionItem Property information associated with a profile section item
	 * @param propertyValue Property value information
	 */
	public PersonPropertyValue(long personId, PersonProfileSectionItem personProfileSectionItem, PropertyValue propertyValue) {
		// Both references are required at construction, but setPropertyValue performs no such
		// check and accepts null later.
		NullUtil.assertNotNull(personProfileSectionItem, "personProfileSectionItem");
		NullUtil.assertNotNull(propertyValue, "propertyValue");

		this.personId = personId;
		this.personProfileSectionItem = personProfileSectionItem;
		this.propertyValue = propertyValue;
	}

	/**
	 * Creates a person property value object that associates an invalid person id ({@link #INVALID_PERSON_ID}) to a property value
	 * 
	 * @param personProfileSectionItem Property information associated with a profile section item
	 * @param propertyValue Property value information
	 */
	public PersonPropertyValue(PersonProfileSectionItem personProfileSectionItem, PropertyValue propertyValue) {
		NullUtil.assertNotNull(personProfileSectionItem, "personProfileSectionItem");
		NullUtil.assertNotNull(propertyValue, "propertyValue");

		// Marks the value as not yet tied to a person; callers should compare against
		// INVALID_PERSON_ID, not zero.
		this.personId = INVALID_PERSON_ID;
		this.personProfileSectionItem = personProfileSectionItem;
		this.propertyValue = propertyValue;
	}
	
	/**
	 * Gets property value information
	 * 
	 * @return a {@link PropertyValue} object
	 */
	public PropertyValue getPropertyValue() {
		return propertyValue;
	}

	/**
	 * Sets property value information
	 * 
	 * @param propertyValue {@link PropertyValue} object
	 */
	public void setPropertyValue(PropertyValue propertyValue) {
		this.propertyValue = propertyValue;
	}

	/**
	 * Gets the identifier of the person associated to the property value
	 * 
	 * @return a long value
	 */
	public long getPersonId() {
		return personId;
	}

	/**
	 * Sets the identifier of the person associated to property value
	 * 
	 * @param personId a long value
	 */
	public void setPersonId(long personId) {
		this.personId = personId;
	}

	/**
	 * Gets the profile section item associated to the property value
	 * 
	 * @return a {@link PersonProfileSectionItem} object
	 */
	public PersonProfileSectionItem getPersonProfileSectionItem() {
		return personProfileSectionItem;
	}
}
