/*
 * Models a person profile: name, description, organisation id, an active flag, a set of properties
 * and an ordered list of sections, each section holding items. Each method that adds a section
 * sets that section's back-reference to this profile, and each remove clears it. This keeps list
 * membership and back-references in step when callers use these methods. getSections hands out a
 * read-only view, so order and membership change only through the add, move and remove methods.
 * The two lookups walk the sections, then each section's items.
 */
package com.quabelor.reb.client.personprofile;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PersonProfile extends AbstractModelWithUuid {

	private static final long serialVersionUID = -7291088876294657578L;

	public static final String NAME_FIELD_ID = "personProfileNameId";

	public static final String DESCRIPTION_FIELD_ID = "personProfileDescriptionId";

	/**
	 * Length limits for name and description; the setters in this class store values without
	 * checking them.
	 */
	public static final int NAME_MAX_CHARS = 100;
	public static final int DESCRIPTION_MAX_CHARS = 2000;
	
	private String name;
	
	private String description;
	
	private long orgId;
	
	private boolean isActive;
	
	private List<PersonProfileSection> sections = new ArrayList<PersonProfileSection>();
	
	private Set<Property> properties = new HashSet<Property>();

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored set itself rather than a view, so callers can change the profile's
	 * properties directly; setProperties likewise keeps the caller's set.
	 */
	public Set<Property> getProperties() {
		return properties;
	}

	public void setProperties(Set<Property> properties) {
		this.properties = properties;
	}
	
	/**
	 * The view wraps the list object current at call time; after cleanCollections swaps in a new
	 * list, a view obtained earlier no longer reflects changes.
	 */
	public List<PersonProfileSection> getSections() {
		return Collections.unmodifiableList(sections);
	}
	
	/**
	 * The back-reference is set before insertion; ListUtil.addWithClamp decides what happens when
	 * index falls outside the list.
	 */
	public void addSection(int index, PersonProfileSection personProfileSection) {
		personProfileSection.setPersonProfile(this);
		ListUtil.addWithClamp(sections, index, personProfileSection);
	}
	
	public void moveSection(int index, PersonProfileSection personProfileSection) {
		ListUtil.<PersonProfileSection>move(sections, index, personProfileSection);
	}
	
	public void addSection(PersonProfileSection personProfileSection) {
		personProfileSection.setPersonProfile(this);
		this.sections.add(personProfileSection);
	}
	
	/**
	 * The back-reference is cleared even if the section was not in the list.
	 */
	public void removeSection(PersonProfileSection personProfileSection) {
		personProfileSection.setPersonProfile(null);
		this.sections.remove(personProfileSection);
	}

	public void removeAllSections(List<PersonProfileSection> personProfileSections) {
		for (PersonProfileSection personProfileSection : personProfileSections) {
			personProfileSection.setPersonProfile(null);
		}
		this.sections.removeAll(personProfileSections);
						
	}

	/**
	 * Replaces the backing collections with plain copies, including those of every section.
	 */
	public void cleanCollections() {
		properties = new HashSet<Property>(properties);
		sections = new ArrayList<PersonProfileSection>(sections);
		
		for(PersonProfileSection section : sections) {
			section.cleanCollections();
		}
	}

	/**
	 * Returns the section item whose own uuid equals the given one, or null if none matches
	 * @param propertyItemUuid
	 * @return
	 */
	public PersonProfileSectionItem lookupPersonProfileSectionItem(GwtFriendlyUuid propertyItemUuid) {
		PersonProfileSectionItem returnValue = null;
		
		// The break leaves only the inner loop, so later sections are still scanned; with matches
		// in two sections, the first match in the later section is returned.
		for(PersonProfileSection section : this.getSections()) {
			for(PersonProfileSectionItem item : section.getItems()) {
				if(propertyItemUuid.equals(item.getUuid())) {
					returnValue = item;
					break;
				}
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Returns the section item whose property's name matches the given one case insensitively, or null if none matches
	 * @param name
	 * @return
	 */
	public PersonProfileSectionItem lookupPersonProfileSectionItemByName(String name) {
		PersonProfileSectionItem returnValue = null;
		
		for(PersonProfileSection section : this.getSections()) {
			for(PersonProfileSectionItem item : section.getItems()) {
				if(name.equalsIgnoreCase(item.getProperty().getName())) {
					returnValue = item;
					break;
				}
			}
		}
		
		return returnValue;
	}
}
