/*
 * Reads and creates per-org OAuth client ids in oauth_clients and integration-agent secrets in
 * integration_secrets. Both getters return null instead of throwing when no row exists.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.OauthCredentialsDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class OauthCredentialsDAOImpl extends SpringJDBCDAOImpl implements OauthCredentialsDAO {

    /**
     * LIMIT 1 keeps queryForObject to one row even if an org has several clients; with no ORDER
     * BY, which of them is returned is not fixed.
     */
    private static final String QUERY_CLIENT_ID_BY_ORG =  "SELECT /* trace=6c4a5484-829f-4451-8264-300e9dc4248e */ client_id FROM oauth_clients WHERE org_id = ? LIMIT 1";
    /**
     * client_id is the org's customer_id as text, looked up by the first parameter. companyId
     * fills both that lookup and org_id, and userId fills web_updated.
     */
    private static final String QUERY_INSERT_CLIENT_ID = "INSERT /* trace=5a9ea52c-b40d-4eb7-bfd0-a4e83c2f2b5e */ INTO oauth_clients (client_id, org_id, web_updated) VALUES ((SELECT customer_id::text FROM orgs where org_id = ?), ?, ?)";
    /**
     * Only secrets with no expiry are read; if an org has more than one such row, queryForObject
     * throws rather than picking one.
     */
    private static final String QUERY_SECRET_BY_ORG = "SELECT /* trace=b99cf6ef-191c-43e6-91ec-40986db03a43 */ secret FROM integration_secrets WHERE org_id = ? AND expiry IS NULL";
    private static final String QUERY_INSERT_SECRET = "INSERT /* trace=66d9996d-fec9-459e-99c7-8393e1b4cc10 */ INTO integration_secrets (org_id, secret) VALUES (?, ?)";
    
	@Override
	public String getOauthCredentials(Long orgId) {
		try{
			return getJdbcTemplate().queryForObject(QUERY_CLIENT_ID_BY_ORG, new Object[]{orgId}, new RowMapper<String>(){
				@Override
				public String mapRow(final ResultSet rs, final int rowNum) throws SQLException {
					return rs.getString(1);
				}});
		}catch(EmptyResultDataAccessException e){
			return null;
		}
	}

	@Override
	public void createOauthCredentials(Long companyId, Long userId) {
		getJdbcTemplate().update(QUERY_INSERT_CLIENT_ID, new Object[]{companyId, companyId, userId});
	}

    @Override
    public String getIntegrationAgentSecret(Long orgId)
    {
        try
        {
            return getJdbcTemplate().queryForObject(QUERY_SECRET_BY_ORG, new Object[] { orgId }, new RowMapper<String>()
            {
                @Override
                public String mapRow(final ResultSet rs, final int rowNum) throws SQLException
                {
                    return rs.getString(1);
                }
            });
        }
        catch (EmptyResultDataAccessException e)
        {
            // An org with no unexpired secret yields null.
            return null;
        }
    }

    @Override
    public void createIntegrationAgentSecret(Long orgId, String secret)
    {
        try
        {
            // Only a duplicate key is caught; any other data access error still reaches the
            // caller.
            getJdbcTemplate().update(QUERY_INSERT_SECRET, new Object[] { orgId, secret });
        }
        catch (DuplicateKeyException e)
        {
        	// Swallow the DuplicateKeyException; the existing row is kept.
        }
    }
}
