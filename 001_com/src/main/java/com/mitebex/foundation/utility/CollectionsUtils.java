package com.mitebex.foundation.utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Class with static utility methods to help with creating
 * useful data structures from collections.
 */
public class CollectionsUtils {
	
	/**
	 * @param <K> The type of the key being retrieved from the values
	 * @param <V> The type of the values in the collection being modified
	 */
	public interface KeyRetriever<K, V> {
		
		/**
		 * Method which is used to return the key to be used as an index in a result
		 * data structure.
		 * 
		 * @param v A member of a collection which will be indexed based on some
		 *          method which retrieves the key K.
		 * 
		 * @return The key which this v should be indexed based off of.
		 */
		K get(V v);
	}
	
	/**
	 * Creates a map keyed off of one of the fields of the values in the Collection
	 * being passed in.
	 * 
	 * @param toMap The values to be mapped based off of the keys supplied from the
	 *              keyRetriever parameter.
	 * @param keyRetriever The object use to retrieve keys.  For every element within
	 *                     toMap, get(V v) will be called and the key returned will be
	 *                     used as the key to map to the corresponding V value in.
	 * 
	 * @param <K> The type of the key to be returned by the keyRetriever.
	 * @param <V> The type of the value inside the Collection, toMap.
	 * 
	 * @return A {@code java.util.Map} with the keys being returned from keyRetriever
	 *         corresponding to the value from toMap.
	 */
	public static <K, V> Map<K, V> map(
		final Collection<V> toMap,
		final KeyRetriever<K, V> keyRetriever)
	{
		final Map<K, V> toReturn = new HashMap<>();
		for (final V curr : toMap) {
			toReturn.put(keyRetriever.get(curr), curr);
		}
		
		return toReturn;
	}
	
	/**
	 * Creates a Map which has buckets based on the key retrieved from
	 * keyRetriever.
	 * 
	 * @param toGroup Values which will be placed into buckets in
	 *                the returned Map.
	 * @param keyRetriever Used to assign the values in toGroup to
	 *                     buckets in the returned Map.
	 * 
	 * @param <K> Type of the key being used in the returned Map.
	 * @param <V> Type of the values in the Collection to be grouped
	 *            up into buckets.
	 * 
	 * @return Map of keys determined from keyRetriever, and groups
	 *         with those keys.
	 */
	public static <K, V> Map<K, Collection<V>> groupBy(
		final Collection<V> toGroup,
		final KeyRetriever<K, V> keyRetriever)
	{
		final Map<K, Collection<V>> toReturn = new HashMap<>();
		for (final V curr : toGroup) {
			final K key = keyRetriever.get(curr);
			Collection<V> values = toReturn.get(key);
			if (values == null) {
				values = new ArrayList<>();
				toReturn.put(key, values);
			}
			values.add(curr);
		}
		
		return toReturn;
	}
}
