/*
 * Binds the inherited EnumUserType mapping to NotificationCategory by passing its class.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.notifications.NotificationCategory;

public class NotificationCategoryUserType extends EnumUserType<NotificationCategory> {

	public NotificationCategoryUserType() {
		super(NotificationCategory.class);
	}
}
