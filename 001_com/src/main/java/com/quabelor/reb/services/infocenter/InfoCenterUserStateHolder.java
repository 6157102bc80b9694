/*
 * Pairs a person with that person's flag state. The state starts as a fresh instance with every
 * flag false and a session count of zero, so getState is non-null unless setState is given null.
 */
package com.quabelor.reb.services.infocenter;

import com.mitebex.apex.model.Person;
import com.quabelor.reb.helper.AbstractModelWithRealUUID;

import java.io.Serializable;

public class InfoCenterUserStateHolder extends AbstractModelWithRealUUID implements Serializable {
	private static final long serialVersionUID = 1L;
	private Person person;
	private InfoCenterUserState state = new InfoCenterUserState();
	
	public Person getPerson() {
		return person;
	}
	
	public void setPerson(Person person) {
		this.person = person;
	}
	
	public InfoCenterUserState getState() {
		return state;
	}
	
	public void setState(InfoCenterUserState state) {
		this.state = state;
	}
}
