package com.mitebex.apex.database;

import java.util.Iterator;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;

/**
 * A helper class to cast query lists to generic types.
 *
 */
public class HibernateCastUtil
{
	private HibernateCastUtil() {}

	/**
	 * The unchecked cast is never verified: a caller choosing the wrong element type gets a
	 * ClassCastException later, when an element is read.
	 */
	@SuppressWarnings("unchecked")
	public static List list(@NotNull Criteria criteria)
	{
		List list = criteria.list();
		return list;
	}

	public static <T> T listFirst(@NotNull Criteria criteria, T defaultValue)
	{
		List<T> list = list(criteria);

		// An empty or null result list yields defaultValue, and with several rows only the first
		// is returned.
		return CollectionUtils.isEmpty(list) ? defaultValue : list.get(0);
	}

    @SuppressWarnings("unchecked")
    public static List list(@NotNull SQLQuery query)
    {
        List list = query.list();
        return list;
    }

	@SuppressWarnings("unchecked")
	public static List list(@NotNull Query query)
	{
		List list = query.list();
		return list;
	}

	public static <T> T listFirst(@NotNull Query query, T defaultValue)
	{
		List<T> list = list(query);

		return CollectionUtils.isEmpty(list) ? defaultValue : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public static <T> Iterator<T> iterate(@NotNull Query query)
	{
		Iterator<T> iterator = query.iterate();
		return iterator;
	}

	public static <T> T iterateFirst(@NotNull Query query, T defaultValue)
	{
		Iterator<T> iterator = iterate(query);
		// The iterator is null-checked before use, so a null iterator and an empty one both fall
		// back to defaultValue.
		boolean hasNext = (iterator != null) && iterator.hasNext();

		return hasNext ? iterator.next() : defaultValue;
	}
}
