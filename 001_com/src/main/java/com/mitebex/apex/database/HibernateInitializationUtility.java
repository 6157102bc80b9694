package com.mitebex.apex.database;

import org.hibernate.Hibernate;
import org.hibernate.proxy.HibernateProxy;

/**
 * Loads lazy Hibernate entities and hands back the real object behind a proxy, so that casts and instanceof
 * checks see the entity's own class.
 */
public final class HibernateInitializationUtility {

    private HibernateInitializationUtility() {
    }

    /**
     * @return the entity itself, or the loaded object behind it when it is a proxy; null for null
     */
    @SuppressWarnings("unchecked")
    public static <T> T initializeAndUnproxy(T entity) {
        if (entity == null) {
            return null;
        }
        Hibernate.initialize(entity);
        if (entity instanceof HibernateProxy) {
            return (T) ((HibernateProxy) entity).getHibernateLazyInitializer().getImplementation();
        }
        return entity;
    }
}
