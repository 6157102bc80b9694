/*
 * Binds the inherited EnumUserType mapping to the NotificationEventStatus class handed to its
 * constructor.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.notifications.NotificationEventStatus;

public class NotificationEventStatusUserType extends EnumUserType<NotificationEventStatus> {

	public NotificationEventStatusUserType() {
		super(NotificationEventStatus.class);
	}
}
