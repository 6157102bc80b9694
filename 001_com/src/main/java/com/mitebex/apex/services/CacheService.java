/*
 * Declares a generic key-value cache in which every operation also names a CacheType, whose single
 * constant carries a string name.
 */
package com.mitebex.apex.services;

public interface CacheService<K, V>
{
    void put(final CacheType type, K key, V value);

    V get(final CacheType type, K key);

    boolean remove(final CacheType type, K key);

    boolean containsKey(final CacheType type, K key);

    enum CacheType
    {
        NDA("nda.message"),
        ;

        public final String name;

        CacheType(String name)
        {
            this.name = name;
        }
    }
}
