/*
 * A Hibernate user type that passes InfoCenterOrgState.class to JsonObjectUserType to map
 * organization state values.
 */
package com.quabelor.reb.services.infocenter;

import com.mitebex.apex.dao.hibernate.types.JsonObjectUserType;

public class InfoCenterOrgStateUserType extends JsonObjectUserType {
	
	public InfoCenterOrgStateUserType() {
		super( InfoCenterOrgState.class );
	}
	
}
