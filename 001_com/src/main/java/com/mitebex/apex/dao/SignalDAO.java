/*
 * Declares per-organization purging of expired signals and argument-free trigger-suppression
 * purging.
 */
package com.mitebex.apex.dao;

public interface SignalDAO {
	
	void purgeExpiredSignals(long orgId);
	void purgeTriggerSuppression();
}
