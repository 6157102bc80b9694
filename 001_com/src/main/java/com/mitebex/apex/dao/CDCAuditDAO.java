package com.mitebex.apex.dao;

import com.mitebex.apex.model.cdcaudit.CDCAudit;

import java.time.Instant;

/**
 * Stores CDC audit records and purges those older than a threshold.
 */
public interface CDCAuditDAO {

    /**
     * Saves an audit record.
     *
     * @param inAudit The audit to save
     */
    void save(CDCAudit inAudit);

    /**
     * @param inExpirationThreshold A time to use as a boundary to choose which audits to delete
     * @return The number of rows purged.
     */
    long purgeOlderThan(Instant inExpirationThreshold);
}
