/*
 * Fetches the resolved members of a group by calling a database function over JDBC, and can ask
 * the database to cancel a running query identified by a UUID. findRecipientsFromGroupId requires
 * a UUID, gives it to the CustomConnectionJdbcTemplate that runs the query, and maps each returned
 * row into a RetrievedGroupMember. cancelGroupRecipientQuery sends a UUID and the data source's
 * user name to a cancel function and reports its boolean answer. A resource-failure exception
 * during the lookup is logged as a cancelled query, and whatever list was built so far is
 * returned.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.dao.GroupMembersDAO;
import com.mitebex.apex.dao.datasource.QuabeLorRoutingDataSource;
import com.mitebex.apex.dao.jdbc.CustomConnectionJdbcTemplate;
import com.mitebex.apex.dao.jdbc.SpringJDBCDAOImpl;
import com.mitebex.apex.model.PersonStatus;
import com.mitebex.apex.model.RecipientCategory;

import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.serial.SerialArray;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class GroupMembersDAOImpl extends SpringJDBCDAOImpl implements GroupMembersDAO {
    
    /**
     * :groupId is not a bound parameter. It is replaced by text with the numeric id before the
     * query runs.
     */
    private static final String GET_GROUP_MEMBERS = "select * from retrieve_members(array[:groupId]) as members";
    
    /**
     * Two positional parameters: the command UUID, then the database user name.
     */
    private static final String CANCEL_QUERY = "select * from cancel_user_query(?,?)";

    @Override
    public List<RetrievedGroupMember> findRecipientsFromGroupId(long id, String UUID) {

        List<RetrievedGroupMember> returnVal = new ArrayList<RetrievedGroupMember>();

        if(UUID!=null && UUID.length()!=0){
            try{

                // Since the id is a long, only digits and an optional minus sign reach the SQL
                // text. For example, id 42 gives "select * from retrieve_members(array[42]) as
                // members".
                String strGroupIdSql = GET_GROUP_MEMBERS.replaceFirst(":groupId", Long.toString(id));

                // queryForRowSet reads the whole result into a disconnected row set, so the loop
                // below no longer holds a database connection.
                SqlRowSet results = new CustomConnectionJdbcTemplate(this.getDataSource(),UUID).queryForRowSet(strGroupIdSql);

                while (results.next()) {
                    RetrievedGroupMember dto = new RetrievedGroupMember();
                    dto.setRecipientId(results.getLong("recipient_id"));
                    // valueOf needs the column text to equal a RecipientCategory constant exactly;
                    // any other text throws IllegalArgumentException.
                    dto.setRecipientCat(RecipientCategory.valueOf(results.getString("recipient_cat")));
                    dto.setName(results.getString("name"));
                    dto.setContactName(results.getString("contact_name"));
                    final String personStat = results.getString("person_status");
                    // A null status leaves personStatus null instead of failing in valueOf.
                    if (personStat != null) {
                        dto.setPersonStatus(PersonStatus.valueOf(personStat));
                    }
                    // getBoolean yields false for an SQL NULL, so a missing flag reads as not
                    // deleted.
                    dto.setIsPersonDeleted(results.getBoolean("person_deleted"));

                    // The cast requires the row set to hand back the chain column as a
                    // SerialArray; any other type throws ClassCastException.
                    SerialArray arr = (SerialArray)results.getObject("chain");

                    dto.setChain(arr);
                    returnVal.add(dto);
                }

            }catch(DataAccessResourceFailureException psqle){
                logger.warn("Query cancelled - UUID = "+UUID +" : " + psqle.getMessage());
            }

            // Returns the rows read so far, which is an empty list if the failure came before the
            // first row.
            return returnVal;
        }
        else{
            throw new InvalidParameterException("UUID cannot be empty or NULL");
        }



    }

    @Override
    public Boolean cancelGroupRecipientQuery(final String cmdUUID) {

        logger.debug("cancelReport ("+cmdUUID+") userName ==> " + getDBUserName());
        PreparedStatementCreator creator = new PreparedStatementCreator()
        {

            @Override public PreparedStatement createPreparedStatement(Connection con)
                    throws SQLException
            {
                PreparedStatement pstmt = con.prepareStatement(CANCEL_QUERY);
                pstmt.setString(1, cmdUUID);
                // The user name is looked up again at execution time, so it reflects the current
                // data source.
                pstmt.setString(2, getDBUserName());
                return pstmt;
            }
        };
        try {
            return (Boolean) getJdbcTemplate().query(creator, new ResultSetExtractor<Boolean>()
            {
                @Override public Boolean extractData(ResultSet rs)
                        throws SQLException, DataAccessException
                {
                    // An empty result counts as not cancelled.
                    Boolean rv = rs.next() ? rs.getBoolean(1) : false;
                    logger.debug("cancelReport: ("+cmdUUID+"): returned :"+ rv);
                    rs.close();
                    return rv;
                }
            });
        }catch (Exception e){
            logger.error("cancelReport failed"+e.getMessage());
            return false;
        }
    }

    /**
     * Reads the user name from each of the three data source types it recognizes. Any other type
     * logs a warning and gives an empty string, which the cancel call then sends as the user name.
     */
    public String getDBUserName(){
        if(getDataSource() instanceof BasicDataSource){
            return ((BasicDataSource) getDataSource()).getUsername();
        }
        else if(getDataSource() instanceof AlarmPointDataSource){
            return ((AlarmPointDataSource) getDataSource()).getUsername();
        }
        else if(getDataSource() instanceof QuabeLorRoutingDataSource){
            return ((QuabeLorRoutingDataSource) getDataSource()).getUsername();
        }
        else{
            logger.warn("Do not know how to get db user name from ds:" + getDataSource().getClass().getName());
        }
        return "";
    }

    /**
     * One instance per member row. Each field holds one column of the function's result, and chain
     * keeps the array column exactly as the row set returned it.
     */
    public static class RetrievedGroupMember {

        private Long recipientId;

        private RecipientCategory recipientCat;

        private String name;

        private String contactName;

        private PersonStatus personStatus;

        /**
         * Kept as a Boolean but always set from getBoolean in this class, so it is never null once
         * a row is mapped.
         */
        private Boolean isPersonDeleted;
        private SerialArray chain;

        public SerialArray getChain() {
            return chain;
        }
		
       	public void setChain(SerialArray chain) {
			this.chain = chain;
		}

		public Long getRecipientId() {
            return recipientId;
        }

        public void setRecipientId(Long recipientId) {
            this.recipientId = recipientId;
        }

        public RecipientCategory getRecipientCat() {
            return recipientCat;
        }

        public void setRecipientCat(RecipientCategory recipientCat) {
            this.recipientCat = recipientCat;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContactName() {
            return contactName;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public PersonStatus getPersonStatus() {
            return personStatus;
        }

        public void setPersonStatus(PersonStatus personStatus) {
            this.personStatus = personStatus;
        }

        public Boolean getIsPersonDeleted() {
            return isPersonDeleted;
        }

        public void setIsPersonDeleted(Boolean isPersonDeleted) {
            this.isPersonDeleted = isPersonDeleted;
        }
    }
}
