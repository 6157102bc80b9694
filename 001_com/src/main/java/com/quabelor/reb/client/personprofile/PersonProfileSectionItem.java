/*
 * Places one Property in a person profile section, with multi-line and required flags and a
 * back-reference to its section that the section's add and remove methods maintain.
 */
package com.quabelor.reb.client.personprofile;

import com.quabelor.reb.client.SectionItem;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.NullUtil;

public class PersonProfileSectionItem extends AbstractModelWithUuid implements SectionItem {

	private static final long serialVersionUID = -7291188876294677578L;

	private Property property;
	
	private PersonProfileSection personProfileSection;

	private boolean multiLine = false;

	private boolean required = false;
	
	private int order;

	/**
	 * Leaves property null; only code inside this class can call it.
	 */
	private PersonProfileSectionItem() {
	}
	
	public PersonProfileSectionItem(Property property) {
		NullUtil.assertNotNull(property, "property");
		this.property = property;
	}
		
	/**
	 * Unlike the public constructor, this setter does not check for null.
	 */
	public void setProperty(Property property) {
		this.property = property;
	}
	
	@Override
	public boolean isMultiLine() {
		return multiLine;
	}

	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public PersonProfileSection getPersonProfileSection() {
		return personProfileSection;
	}
	
	@Override
	public Property getProperty() {
		return property;
	}
	
	public void setPersonProfileSection(PersonProfileSection personProfileSection) {
		this.personProfileSection = personProfileSection;
	}
}
