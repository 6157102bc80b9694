/*
 * Forces Hibernate to load an object's lazily loaded state, turning null input and Hibernate
 * failures into this application's own exceptions.
 */
package com.mitebex.apex.services.orm;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

/**
 * Hibernate Utility
 */
public class HibernateORMUtilityImpl extends AlarmPointObject implements ORMUtility {
	/**
	 * @see ORMUtility#initialize(Object)
	 */
	@Override
	public void initialize(final Object instance) {
		//required to have a non-null instance
		if (instance==null) {
			// Null is rejected before Hibernate is called.
			throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_INI_OBJ));
		}
		
		try {
			Hibernate.initialize(instance);
		} catch(HibernateException he) {
			// The HibernateException is kept as the cause.
			throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_COMP_INI), he);
		}
		
	}
}
