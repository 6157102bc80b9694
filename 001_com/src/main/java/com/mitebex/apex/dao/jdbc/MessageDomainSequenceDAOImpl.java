/*
 * Hands out increasing message numbers per message domain by incrementing the domain's
 * last_msg_nbr column in msg_dmn and then reading the new value back.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.MessageDomainSequenceDAO;
import com.mitebex.apex.exceptions.AlarmPointDatabaseAccessException;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.foundation.log.LogProxy;

/**
 * @see MessageDomainSequenceDAO
 */
public class MessageDomainSequenceDAOImpl extends SpringJDBCDAOImpl implements MessageDomainSequenceDAO
{
	/**
	 * One log proxy per DAO instance, used only to format the error text.
	 */
	private final LogProxy logProxy = new LogProxy(getClass());
	
	/**
	 * A NULL counter counts as zero, so the first call for a fresh domain stores 1; otherwise a
	 * stored 41 becomes 42.
	 */
	private static final String SQL_QUERY_UPDATE_MSG_NBR = "UPDATE msg_dmn " +
			"SET last_msg_nbr = " +
			"  CASE WHEN last_msg_nbr IS NULL THEN 1 " +
			"    ELSE last_msg_nbr + 1 " +
			"  END " +
			" WHERE msg_dmn_id = ?";
	
    private static final String SQL_QUERY_GET_NEXT_VALUE = "SELECT last_msg_nbr FROM msg_dmn WHERE msg_dmn_id = ?";

	@Override
    public long nextMessageNumber(final MessageDomain messageDomain)
    {

        // Update last_msg_nbr on MSG_DMN entry.
        int result = getJdbcTemplate().update(SQL_QUERY_UPDATE_MSG_NBR, messageDomain.getId());

        // Zero rows updated means no msg_dmn row has this id, so the domain name goes into the
        // error text and the read-back is not attempted.
        if ( result == 0 ) {
            // result = 0 means that the expected MSG_DMN entry could not be found
            final String msg = getLogProxy().format(com.mitebex.apex.dao.LogMessages.INVALID_MSG_DOMAIN_IN,
                    messageDomain.getName());
            throw new AlarmPointDatabaseAccessException(msg);
        }

        // Get the updated last_msg_nbr.
        return getJdbcTemplate().queryForObject(SQL_QUERY_GET_NEXT_VALUE, new Object[]{messageDomain.getId()}, Long.class);
    }

	private LogProxy getLogProxy()
	{
		return logProxy;
	}
}
