package com.quabelor.reb.client.system;

import com.mitebex.apex.dao.hibernate.types.EnumUserType;

/**
 * <b> Description: </b>
 * 
 * Hibernate usertype class - links internal DB system message type code to corresponding enumeration within Java code.
 *
 */
public class SystemMessageTypeUserType extends EnumUserType<SystemMessageType> {
	
	/**
	 *  Create an instance of this user type. The EnumUserType is unaware of
	 * the enum value types. Pass the enum class to use to the superclass
	 * through this constructor.
	 */
	public SystemMessageTypeUserType() {
        // Passing the enum class lets the generic Hibernate user type map database values to
        // SystemMessageType constants.
        super(SystemMessageType.class);
    }
	
}
