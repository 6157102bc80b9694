package com.mitebex.apex.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings a person keeps for one place of the user interface: the place's name and its settings, by name.
 */
public class PersonPlaceSettings implements Serializable {

	private static final long serialVersionUID = 3120876415930928774L;

	private long id;
	private long personId;
	private String place;
	private Map<String, String> settings = new HashMap<String, String>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public Map<String, String> getSettings() {
		return settings;
	}

	public void setSettings(Map<String, String> settings) {
		this.settings = settings;
	}
}
