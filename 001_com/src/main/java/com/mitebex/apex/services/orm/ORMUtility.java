package com.mitebex.apex.services.orm;

/**
 * Hibernate
 */
public interface ORMUtility {
	/**
	 * Hibernate initialization method
	 * @param instance - to initialize
	 */
	public void initialize(Object instance);
}
