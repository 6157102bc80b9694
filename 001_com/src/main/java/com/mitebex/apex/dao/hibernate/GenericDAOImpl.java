/*
 * Abstract base for Hibernate DAOs that holds an injected SessionFactory. It offers thin wrappers
 * over the current session for saving, deleting, loading, flushing and clearing. It also runs HQL
 * with parameters given either as alternating name/value arguments or as a map. setSessionFactory
 * must be called before any other method, because every method goes through getSession or
 * getCache, and both read that field.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.GenericDAO;
import com.mitebex.apex.database.HibernateCastUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hibernate.Cache;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.dao.DataAccessException;

public abstract class GenericDAOImpl implements GenericDAO {
	
	/**
	 * Default max number of items allowed in a buffer.
	 */
	public static final int MAX_BUFFER_SIZE = 1000;

	/**
	 * Injected dependency; getSession and getCache dereference it without a null check.
	 */
	private SessionFactory sessionFactory;
	
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	public Session getSession() {
		// Returns the session bound to the current context instead of opening a new one, so DAO
		// calls in the same context share one session and its first-level cache.
		return sessionFactory.getCurrentSession();
	}

	public Cache getCache() {
		return sessionFactory.getCache();
	}

	public void refresh(Object object) {
		this.getSession().refresh(object);
	}

	public <T> T merge(final T object) {
		T t = (T) this.getSession().merge(object);
		return t;
	}

	public void delete(final Object object) {
		this.getSession().delete(object);
	}

	public void update(final Object object) {
		this.getSession().update(object);
	}

	public void save(final Object object) {
		this.getSession().save(object);
	}

	public void flush() {
		final Session session = this.getSession();
		session.flush();
	}

	public void clear() {
		final Session session = this.getSession();
		session.clear();
	}

	public void clearSession() {
		this.clear();
	}

	/**
	 * Same lookup as the overload below, with the arguments in the opposite order.
	 */
	public <T> T get(final Serializable id, final Class<? extends T> theClass) {
		T t = (T) this.getSession().get(theClass, id);
		return t;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(final Class<? extends T> theClass, final Serializable id) {
		T t = (T) this.getSession().get(theClass, id);
		return t;
	}

	/**
	 * If saveOrUpdate throws one of these exceptions, for example because the session already
	 * holds another instance with the same id, the state is merged onto that instance instead. The
	 * merged copy merge returns is not passed back, so the argument itself stays detached.
	 */
	public void saveOrUpdate(final Object object) {
		try {
			this.getSession().saveOrUpdate(object);
		} catch (DataAccessException | NonUniqueObjectException e) {
			this.getSession().merge(object);
		}
	}

	public <T> void saveOrUpdateAll(final Iterable<T> object) {
		for (final T t : object) {
			saveOrUpdate(t);
		}
	}

	public <T> void deleteAll(final Iterable<T> object) {
		for (final T t : object) {
			this.getSession().delete(t);
		}
	}
	
	public List find(String hql) {
		return HibernateCastUtil.list(this.getSession().createQuery(hql));
	}

	/**
	 * Parameters alternate between name and value, for example ("orgId", 5L, "name", "x"). Fetch
	 * size and max results are both 1, so at most the first row is read, and null is returned when
	 * there is none.
	 */
	public <U> U findFirstBy(String hql, Object... params) {

		final Query q = this.getSession().createQuery(hql);
		setQueryParameters(q, params);

		final Query query = q.setFetchSize(1).setMaxResults(1);

		final List<U> iterator = HibernateCastUtil.list(query);
		return iterator.isEmpty() ? null : iterator.get(0) ;

	}

	/**
	 * Each map entry is bound by its key. An empty map binds nothing.
	 */
	public List findByNamedParams(String hql, final Map<String, Object> params) {
		final Query q = this.getSession().createQuery(hql);
		
		for (final Map.Entry<String, Object> param : params.entrySet()) {
			q.setParameter(param.getKey(), param.getValue());
		}

		return HibernateCastUtil.list(q);
	}

	public List findBy(String hql, Object... params) {
		final Query q = this.getSession().createQuery(hql);
		setQueryParameters(q, params);
		return HibernateCastUtil.list(q);
	}

	private void setQueryParameters(Query q, Object... params) {
		// An odd count leaves a name without a value. Three arguments, for instance, throw
		// IllegalArgumentException before anything is bound.
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Incorrect number of parameters passed");
		}

		for(int i=0; i < params.length - 1 ; i+=2){
			// Names are taken through toString, so any object can serve as the name at even
			// positions.
			q.setParameter(params[i].toString(), params[i+1]);
		}
	}

	public List findByNamedParam(String hql, String paramName, Object param) {		
		final Query q = this.getSession().createQuery(hql)
				.setParameter(paramName, param);
		return HibernateCastUtil.list(q);
	}
}
