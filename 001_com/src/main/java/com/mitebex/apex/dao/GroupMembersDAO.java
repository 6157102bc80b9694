/*
 * Declares recipient retrieval for a group id with a properties string, returning a type nested in
 * the Hibernate implementation, and cancellation of a query by id.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.dao.hibernate.GroupMembersDAOImpl;

import java.util.List;

public interface GroupMembersDAO {
    List<GroupMembersDAOImpl.RetrievedGroupMember> findRecipientsFromGroupId(long groupId, String properties);

    Boolean cancelGroupRecipientQuery(String queryId);
}
