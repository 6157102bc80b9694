/*
 * Models one titled section of a person profile, with an ordered list of items and a
 * back-reference to its profile, which the profile's add and remove methods set and clear. The
 * item add and remove methods here do the same for each item's back-reference to this section.
 */
package com.quabelor.reb.client.personprofile;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonProfileSection extends AbstractModelWithUuid {

	private static final long serialVersionUID = -7291088876294677578L;

	public static final String NAME_FIELD_ID = "PersonProfileSectionNameId";

	public static final int NAME_MAX_CHARS = 100;
		
	private String title;
	
	private PersonProfile personProfile;
	
	private List<PersonProfileSectionItem> items = new ArrayList<PersonProfileSectionItem>();
	
	private int order;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setPersonProfile(PersonProfile personProfile) {
		this.personProfile = personProfile;
	}
	
	public PersonProfile getPersonProfile() {
		return this.personProfile;
	}

	/**
	 * Read-only view of the current list; a view taken before cleanCollections keeps pointing at
	 * the old list.
	 */
	public List<PersonProfileSectionItem> getItems() {
		return Collections.unmodifiableList(this.items);
	}

	/**
	 * Returns the live list, so adds or removes made through it skip the back-reference updates
	 * that addSectionItem and removeSectionItem perform.
	 */
	public List<PersonProfileSectionItem> getItemsForUpdate() {
		return this.items;
	}

	public void addSectionItem(int index, PersonProfileSectionItem personProfileSectionItem) {
		personProfileSectionItem.setPersonProfileSection(this);
		ListUtil.addWithClamp(this.items, index, personProfileSectionItem);
	}
	
	public void addSectionItem(PersonProfileSectionItem personProfileSectionItem) {
		personProfileSectionItem.setPersonProfileSection(this);
		this.items.add(personProfileSectionItem);
	}
	
	public void moveSectionItem(int index, PersonProfileSectionItem item) {
		ListUtil.<PersonProfileSectionItem>move(this.items, index, item);
	}

	public void removeSectionItem(PersonProfileSectionItem personProfileSectionItem) {
		personProfileSectionItem.setPersonProfileSection(null);
		this.items.remove(personProfileSectionItem);
	}
	
	/**
	 * Back-references are cleared for every passed item, including ones not in this section,
	 * before removeAll drops the matching items.
	 */
	public void removeAllSectionItems(List<PersonProfileSectionItem> personProfileSectionItems) {
		for (PersonProfileSectionItem personProfileSectionItem : personProfileSectionItems) {
			personProfileSectionItem.setPersonProfileSection(null);
		}
		this.items.removeAll(personProfileSectionItems);
	}
	
	/**
	 * Replaces the backing item list with a plain copy.
	 */
	public void cleanCollections() {
				
		this.items = new ArrayList<PersonProfileSectionItem>(this.items);
	}

}
