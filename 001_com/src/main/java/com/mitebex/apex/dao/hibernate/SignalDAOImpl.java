/*
 * Removes old rows from two tables with native SQL: signals received more than a given number of
 * days ago, and trigger suppressions whose root request no longer matches any signal.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SignalDAO;

import org.hibernate.SQLQuery;

public class SignalDAOImpl extends GenericDAOImpl implements SignalDAO {
    /**
     * @see com.mitebex.apex.dao.SignalDAO#purgeExpiredSignals(long)
     */
    @Override
    public void purgeExpiredSignals(long archivePeriodDays) {
        // A negative argument is made positive so the interval always reaches back in time; -30
        // becomes 30.
        archivePeriodDays = Math.abs(archivePeriodDays);
        // The day count is placed inside the interval literal as text, not bound as a parameter.
        String query = "DELETE FROM signals WHERE received_at < (CURRENT_TIMESTAMP - INTERVAL '"+archivePeriodDays+" DAYS') ";
        SQLQuery q = getSession().createSQLQuery(query);
        q.executeUpdate();
    }

    /**
     * @see com.mitebex.apex.dao.SignalDAO#purgeTriggerSuppression()
     */
    @Override
    public void purgeTriggerSuppression() {
        // removes trigger suppressions whose root request no longer has a signal
        String query = "DELETE FROM trigger_suppressions ts " +
                "USING ( " +
                "SELECT trigger_suppression_id FROM trigger_suppressions " +
                "LEFT JOIN signals " +
                "ON signal_id = root_request_uuid " +
                "WHERE signal_id IS NULL" +
                ") t " +
                "WHERE ts.trigger_suppression_id = t.trigger_suppression_id ";
        SQLQuery q = getSession().createSQLQuery(query);
        q.executeUpdate();
    }

}
