/*
 * Binds the inherited EnumUserType mapping to OncallShiftNotificationStatus by passing its class
 * to the superclass.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.quabelor.model.oncall.OncallShiftNotificationStatus;

public class OncallShiftNotificationStatusType extends EnumUserType<OncallShiftNotificationStatus> {

	public OncallShiftNotificationStatusType() {
		super(OncallShiftNotificationStatus.class);
	}
}
