/*
 * Declares extraction of unknown services as long/int pairs, and their purge by maximum ids.
 */
package com.mitebex.apex.dao;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public interface ServiceDAO {

	List<Pair<Long, Integer>> extractUnknownServices();

	int purgeUnknownServices(long max_orgId, long max_serviceId);
}
