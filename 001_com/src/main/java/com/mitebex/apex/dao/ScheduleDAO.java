/*
 * Declares lookups, writes and batch reads for coverage timeframes. getSchedules takes just a
 * start offset, getBatchSize is the only size the interface exposes, and countAllSchedules gives
 * the total to step through.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.time.CoverageTimeframe;

import java.util.List;

public interface ScheduleDAO {
	
	CoverageTimeframe getSchedule(long id);
	
	CoverageTimeframe getScheduleByName(String name);
	
	CoverageTimeframe getScheduleByCaseInsensitiveName(String name);
	
	CoverageTimeframe getScheduleInOrgByName(String name, long orgId);
	
	CoverageTimeframe mergeSchedule(CoverageTimeframe sched);
	
	void saveOrUpdate(CoverageTimeframe sched);
	
	CoverageTimeframe attachCoverage(CoverageTimeframe sched);
	
	void persistCoverage(CoverageTimeframe coverage);
	
	void removeSchedule(CoverageTimeframe schedule);
	
	List<CoverageTimeframe> getAllSchedules();
	
	long countAllSchedules();
	
	List<CoverageTimeframe> getSchedules(int start);
	
	int getBatchSize();
	
	void lockSchedule(long id);
	
	/**
	 * Works per organization and returns a long count.
	 */
	long purgeDeletedCoverages(long orgId);
}
