/*
 * Declares operations that store node communication statistics and query a pair of nodes between a
 * start and an end date, returning a yes/no answer, a count, or latency averages.
 */
package com.mitebex.apex.services.statistics;

import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.statistics.NodeCommunicationStatistics;

import java.util.Date;
import java.util.List;

public interface CommunicationStatisticsService {
	
	public void save (NodeCommunicationStatistics nodeCommStats);
	
	public boolean isAsymmetric(Node nodeA, Node nodeB, Date startDate, Date endDate);
	
	public long interruptedTimes(Node nodeA, Node nodeB, Date startDate, Date endDate);
	
	/**
	 * Unlike averageLatency, this takes an extra long argument n and returns a list of Double
	 * values instead of a single one.
	 */
	public List<Double> averageLatencyWithMaxSamples(Node nodeA, Node nodeB, Date startDate, Date endDate, long n);
	
	public Double averageLatency(Node nodeA, Node nodeB, Date startDate, Date endDate);
}
