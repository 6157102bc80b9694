package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.DeepLinksDAO;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

/**
 * Deep links kept in the DEEPLINKS table; the purge deletes those created more than purgeAfterDays days ago.
 */
public class DeepLinksDAOImpl extends SpringJDBCDAOImpl implements DeepLinksDAO {

    private static final String PURGE = "DELETE FROM deeplinks WHERE when_created < ?";

    private int purgeAfterDays;

    public void setPurgeAfterDays(int purgeAfterDays) {
        this.purgeAfterDays = purgeAfterDays;
    }

    @Override
    public void purge() {
        getJdbcTemplate().update(PURGE, new Timestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(purgeAfterDays)));
    }
}
