/*
 * Declares saving of node communication statistics and queries over a pair of nodes, each query
 * bounded by a begin and an end date.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.statistics.NodeCommunicationStatistics;

import java.util.Date;

public interface CommunicationStatisticsDAO {

	public void save(NodeCommunicationStatistics stats);
	
	public boolean isAsymmetric(Node node1, Node node2, Date begin, Date end);
	
	public long interruptedTimes(Node node1, Node node2, Date begin, Date end);
	
	public double averageLatency(Node node1, Node node2, Date begin, Date end);
	
	/**
	 * Takes a single cutoff date rather than a node pair and a range, unlike the queries above.
	 */
	public int purgeExpired(Date expiredThreshold);
	
}
