/*
 * Ties EnumUserType to LicenseStatus by handing LicenseStatus.class to the superclass constructor,
 * adding nothing else.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.licensing.LicenseStatus;

public class LicenseStatusUserType extends EnumUserType<LicenseStatus> {

	@SuppressWarnings("unchecked")
	public LicenseStatusUserType() {
		super(LicenseStatus.class);
	}
}
