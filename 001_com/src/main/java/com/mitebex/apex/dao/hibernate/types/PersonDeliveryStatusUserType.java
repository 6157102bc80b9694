/*
 * Binds the inherited EnumUserType mapping to PersonDeliveryStatus by handing over its class.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryStatus;

public class PersonDeliveryStatusUserType extends EnumUserType<PersonDeliveryStatus> {

	public PersonDeliveryStatusUserType() {
		super(PersonDeliveryStatus.class);
	}
}
