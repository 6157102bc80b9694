/*
 * Binds the inherited EnumUserType mapping to SessionType through its class.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.notifications.SessionType;

public class SessionTypeUserType extends EnumUserType<SessionType> {

	public SessionTypeUserType() {
		super(SessionType.class);
	}
}
