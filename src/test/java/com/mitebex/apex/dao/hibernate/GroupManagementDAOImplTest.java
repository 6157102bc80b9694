/*
 * A coverage counts as expired when its included date range ended before now, and does not when
 * the range still runs past now.
 */
package com.mitebex.apex.dao.hibernate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.model.time.CoverageTimeframeImpl;

import java.util.Date;

import org.junit.Test;

/**
 * When the group management pages take a coverage (shift) for expired.
 */
public class GroupManagementDAOImplTest {

	@Test
	public void coverageExpiresOnlyWhenItEndedBeforeNow() {
		GroupManagementDAOImpl dao = new GroupManagementDAOImpl();
		long now = System.currentTimeMillis();
		CoverageTimeframeImpl ended = new CoverageTimeframeImpl();
		// "ended" runs from two hours ago to one hour ago; "running" runs from one hour ago to one
		// hour ahead.
		ended.setIncludedDateRange(new Date(now - 7200000L), new Date(now - 3600000L));
		CoverageTimeframeImpl running = new CoverageTimeframeImpl();
		running.setIncludedDateRange(new Date(now - 3600000L), new Date(now + 3600000L));

		// The second argument is null in both calls, so only the coverage's own range decides the
		// answer.
		assertTrue(dao.isCoverageExpired(ended, null));
		assertFalse(dao.isCoverageExpired(running, null));
	}
}
