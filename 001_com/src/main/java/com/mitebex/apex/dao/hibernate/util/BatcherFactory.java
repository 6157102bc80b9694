/*
 * Picks the Hibernate JDBC batch implementation from the configured batch size. Hibernate passes
 * its settings to configure, which stores hibernate.jdbc.batch_size, and buildBatch uses that
 * stored size for each batch key.
 */
package com.mitebex.apex.dao.hibernate.util;

import java.util.Map;

import org.hibernate.engine.jdbc.batch.internal.BatchBuilderImpl;
import org.hibernate.engine.jdbc.batch.internal.BatchingBatch;
import org.hibernate.engine.jdbc.batch.internal.NonBatchingBatch;
import org.hibernate.engine.jdbc.batch.spi.Batch;
import org.hibernate.engine.jdbc.batch.spi.BatchKey;
import org.hibernate.engine.jdbc.spi.JdbcCoordinator;
import org.hibernate.internal.util.config.ConfigurationHelper;
import org.hibernate.service.spi.Configurable;

public class BatcherFactory extends BatchBuilderImpl implements Configurable
{
    private static final long serialVersionUID = 1L;

    private int size;
    
    @SuppressWarnings("rawtypes")
    @Override
    public void configure(Map cfg)
    {
        // When the setting is absent, the current size is kept, which is 0 before any
        // configuration.
        size = ConfigurationHelper.getInt("hibernate.jdbc.batch_size",cfg, size);
    }

    @Override
    public Batch buildBatch(BatchKey key, JdbcCoordinator jdbcCoordinator)
    {
        // A size of 0 or 1 means no batching; a size of 20 gives a BatchingBatch built with 20 as
        // its size.
        return (size > 1 ? new BatchingBatch(key,jdbcCoordinator,size) : new NonBatchingBatch(key,jdbcCoordinator) {});
    }
}
