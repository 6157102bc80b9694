/*
 * Binds the inherited EnumUserType mapping to SiteStatus.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.location.SiteStatus;

public class StatusUserType extends EnumUserType<SiteStatus> {

	public StatusUserType() {
		super(SiteStatus.class);
	}
}
