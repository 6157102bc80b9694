/*
 * Hands InfoCenterUserState to the inherited JSON object user type as its target class and adds
 * nothing else.
 */
package com.quabelor.reb.services.infocenter;

import com.mitebex.apex.dao.hibernate.types.JsonObjectUserType;

public class InfoCenterUserStateUserType extends JsonObjectUserType {
	public InfoCenterUserStateUserType() {
		super(InfoCenterUserState.class);
	}

}
