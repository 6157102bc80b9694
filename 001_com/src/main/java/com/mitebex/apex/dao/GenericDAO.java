package com.mitebex.apex.dao;

import java.io.Serializable;

/**
 * Thin wrapper over the Hibernate session for operations not tied to one entity type.
 */
public interface GenericDAO {

	// passthroughs to hibernate
	/** Passthrough to the hibernate session. see {@link org.hibernate.Session#refresh(Object)} */
	void refresh(Object obj);
	
	/** Passthrough to the hibernate session. see {@link org.hibernate.Session#flush()} */
	void flush();
	
	/** Passthrough to the hibernate session. see {@link org.hibernate.Session#clear()} */
	void clear();
	
	/**
	 * Kept separate from clear(); check the implementation before treating the two as
	 * interchangeable.
	 */
	void clearSession();
	
	/** Passthrough to the hibernate session. see {@link org.hibernate.Session#saveOrUpdate(Object)} */
	void saveOrUpdate(Object obj);
	
	/** Passthrough to the hibernate session. see {@link org.hibernate.Session#delete(Object)} */
	void delete(Object obj);
	
	/** Passthrough to the hibernate session. see {@link org.hibernate.Session#get(Class, Serializable)} */
	@SuppressWarnings("unchecked")
	<T> T get(Serializable id, Class<? extends T> clazz);
}
