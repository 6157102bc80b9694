package com.mitebex.apex.model.statistics;

/**
 * Kinds of statistic gathered about communication between nodes.
 */
public enum NodeCommunicationStatisticsType {
	LATENCY,	// measure message latency
	INTERRUPTION,	// measure communication interruptions
	ASYMMETRIC	// measure broadcast/response asymmetry
}
