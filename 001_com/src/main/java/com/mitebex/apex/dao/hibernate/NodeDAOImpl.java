/*
 * Reads and writes Node rows through the Hibernate session inherited from GenericDAOImpl. The
 * node-loading queries select each node together with the database's getutcdate() and pass that
 * time to setCurrentTimestamp before returning the node. Counts run as native SQL against NODES
 * with an Integer scalar, while status lookups, name checks and the status update use HQL. Removal
 * sets the node's deleted flag and saves it rather than deleting the row, and null or blank input
 * is rejected with exceptions carrying formatted LogMessages text.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.NodeDAO;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.NodeType;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

/**
 * DAO implementation for the NodeImpl entity.
 * <p>
 * DAO layer for retrieving,saving and updating data from the database for
 * Node entities.
 * 
 */
public class NodeDAOImpl extends GenericDAOImpl implements NodeDAO {
	/** Used to log with {@link LogProxy} */
	private LogProxy			logProxy			= new LogProxy(this
															.getClass());

	public static final int		TRUE				= 1;
	public static final int		FALSE				= 0;

	/** Query to get nodes with a given activity status. */
	private static final String	QUERY_NODES			= "select node, getutcdate() "
															+ "from com.mitebex.apex.model.location.NodeImpl node "
															+ "where activityStatus = :activityStatus ";

	/** Query to get a node by id. */
	private static final String	QUERY_NODE_BY_ID	= "select node, getutcdate() "
															+ "from com.mitebex.apex.model.location.NodeImpl node "
															+ "where node.id = :nodeId ";

	/** Query used to get all nodes */
	private static final String	QUERY_ALL_NODES		= "select node, getutcdate() "
															+ "from com.mitebex.apex.model.location.NodeImpl node ";
	
	/** Query used to get the current database timestamp */
	private static final String QUERY_UTC_TIMESTAMP = "select CURRENT_TIMESTAMP utc ";

	/** Query used to get the count of non-deleted nodes of a particular type. */
	private static final String	QUERY_NODE_COUNT_BY_TYPE	= "select count(1) as cnt " +
			                                                  "from NODES " +
			                                                  "where TYPE = :type " +
			                                                  "and DELETED_ID = -1";

	/** Query used to get the count of running nodes of a particular type. */
	private static final String	QUERY_RUNNING_NODE_COUNT_BY_TYPE = "select count(1) as cnt from NODES where TYPE = :type "
												                   + "and ((STATUS = '" + Status.ACTIVE.toString() + "' and ACTIVITY_STATUS = '" + ActivityStatus.STARTED.toString() + "') " +
												                   	   "or (STATUS = '" + Status.INACTIVE.toString() + "' and ACTIVITY_STATUS = '" + ActivityStatus.STARTED.toString() + "')" +
												                   	  ") " +
												                   "and DELETED_ID = " + -1L + " " +
												                   "and NODE_ID <> :id ";
	

	/** Query to check whether a node name exists. */
	private static final String	QUERY_CHECK_IF_NODE_NAME_EXISTS = " select count(node) as cnt " +
	                                                              " from com.mitebex.apex.web.view.NodeViewImpl as node " +
	                                                              " where node.name = :name " +
	                                                              " and node.id != :id ";

    /** Query to update activity status. */
    private static final String UPDATE_STATUS = "update com.mitebex.apex.model.location.NodeImpl node set activityStatus = :status where node = :node";

    /** Query for getting active node urls other than a given one. */
    private static final String QUERY_ACTIVE_NODES_URL = "select id, URL from com.mitebex.apex.model.location.NodeImpl node "
            + "where activityStatus = :activityStatus and id <> :nodeId ";

    /** Query for getting the node name for a given id. */
    private static final String QUERY_NODE_NAME_BY_ID = "select name from nodes where node_id = :nodeId";
    
	/**
	 * @see NodeDAO#getAllNodes()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Node> getAllNodes() {
		List<Node> nodes = new ArrayList<Node>();
		
		Query query = getSession().createQuery(QUERY_ALL_NODES);

		// Each row is an Object[] pair in select order: the node at index 0 and the database UTC
		// time at index 1; reordering the select in QUERY_ALL_NODES would break both casts below.
		List<Object[]> rows = (List<Object[]>) HibernateCastUtil.list(query);
		for (Object[] row : rows) {
			Node node = (Node) row[0];
			Timestamp currentTimestamp = (Timestamp) row[1];
			node.setCurrentTimestamp(currentTimestamp);
					
			nodes.add(node);
		}

		return nodes;
	}

	/**
	 * @see NodeDAO#getNodeById(long)
	 */
	@Override
	public Node getNodeById(long nodeId) {
		// Node ids are expected to be unique, so the query is capped at one row; fetch size and
		// max results both limit it to that.
		Query query = getSession().createQuery(QUERY_NODE_BY_ID)
							.setLong("nodeId", nodeId)
							.setFetchSize(1).setMaxResults(1);
		List<Object[]> results = HibernateCastUtil.list(query);
		
		// Stays null when no node has this id, so callers must handle a null return.
		Node node = null;
		if (!results.isEmpty()) {
			Object[] result = results.get(0);
			
			node = (Node) result[0];
			Timestamp currentTimestamp = (Timestamp) result[1];
			node.setCurrentTimestamp(currentTimestamp);
		}

		return node;
	}

	
	/**
	 * @see NodeDAO#removeNode(Node)
	 */
	@Override
	public void removeNode(Node node) {
		// A null node is rejected up front with INVALID_NODE_REMOVE, before any flag is set.
		if (node == null) {
			throw new AlarmPointCouldNotRemoveException(
					this.getLogProxy().format(LogMessages.INVALID_NODE_REMOVE));
		}
		// Soft delete: the flag is set and the node saved through this class's saveOrUpdate, so
		// the row stays in the table.
		node.setIsDeleted(true);
		saveOrUpdate(node);
	}

	/**
	 * @see NodeDAO#saveOrUpdate(Node)
	 */
	@Override
	public void saveOrUpdate(Node node) {
		// Guards every save, including the one made by removeNode.
		if (node == null) {
			throw new AlarmPointCouldNotRemoveException(
					this.getLogProxy().format(LogMessages.INVALID_NODE));
		}

		super.saveOrUpdate(node);
	}

    @Override
    public void updateStatus(Node node, ActivityStatus status){
        // The bulk HQL update writes the row directly, with the status bound as its string form.
        Query query = getSession().createQuery(UPDATE_STATUS);
        query.setString("status", status.toString());
        query.setParameter("node", node);
        query.executeUpdate();
        // The bulk update does not touch the passed object, so its status is set here to match the
        // row just written.
        node.setActivityStatus(status);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Node> getFailedNodes(long keepAliveThreshold) {
        List<Node> failedNodes = new ArrayList<Node>();

        Query query = getSession().createQuery(QUERY_NODES);
        // Only STARTED nodes are candidates; the database time is stamped on each before its
        // heartbeat delay is read.
        query.setParameter("activityStatus",ActivityStatus.STARTED);

        List<Object[]> rows = (List<Object[]>) HibernateCastUtil.list(query);
		for (Object[] row : rows) {
			Node node = (Node) row[0];
			Timestamp currentTimestamp = (Timestamp) row[1];
			node.setCurrentTimestamp(currentTimestamp);
			// Strictly greater than the threshold: with a threshold of 30, a delay of 31 marks the
			// node failed, while a delay of exactly 30 does not.
			if (node.getHeartbeatDelay() > keepAliveThreshold) {
				failedNodes.add(node);
			}
		}

        return failedNodes;
    }

	@SuppressWarnings("unchecked")
	@Override
	public List<Node> getFailedNodes() {
		List<Node> failedNodes = new ArrayList<Node>();

		Query query = getSession().createQuery(QUERY_NODES);
		// Returns nodes already marked FAILED, with no threshold check; an empty list means none.
		query.setParameter("activityStatus", ActivityStatus.FAILED);

		List<Object[]> rows = (List<Object[]>) HibernateCastUtil.list(query);
		for (Object[] row : rows) {
			Node node = (Node) row[0];
			Timestamp currentTimestamp = (Timestamp) row[1];
			node.setCurrentTimestamp(currentTimestamp);
			failedNodes.add(node);
		}

		return failedNodes;
	}

    @Override
    public boolean checkIfNodeNameExists(String name, Long nodeId) {
        // A blank name or a null id fails before any query runs.
        if (StringUtility.isEmptyString(name)) {
            throw new AlarmPointInvalidDataException(this.getLogProxy().format(LogMessages.INVALID_NAME));
        }
        if (nodeId == null) {
            throw new AlarmPointInvalidDataException(this.getLogProxy().format(LogMessages.INVALID_NODE_ID));
        }
        // Counts rows in NodeViewImpl with this name but a different id, so a node's own current
        // name does not match itself.
        Query query = getSession().createQuery(QUERY_CHECK_IF_NODE_NAME_EXISTS);
        query.setParameter("name", name);
        query.setParameter("id", nodeId);
        Long result = (Long) query.uniqueResult();
        // True only when the count is exactly one; zero or a null result gives false.
        if((result != null) && (result.longValue() == 1)){
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<Long, String> getAllOtherActiveNodeUrls(long callerNodeId){
        // Collects STARTED nodes other than the caller, keyed by node id with the URL as value;
        // the HashMap keeps no order and is empty when no other node is started.
        Query query = getSession().createQuery(QUERY_ACTIVE_NODES_URL);
        query.setParameter("activityStatus", ActivityStatus.STARTED);
        query.setParameter("nodeId", callerNodeId);
        List<Object[]> qResult = HibernateCastUtil.list(query);
        Map<Long, String> result = new HashMap<Long, String>();
        for(Object[] obj: qResult){
            result.put((Long)obj[0], (String)obj[1]);
        }
        return result;
    }
    
    
    /**
     * @see NodeDAO#getSystemActiveNodeCount(NodeType)
     */
    @Override
    public int getSystemActiveNodeCount(NodeType nodeType) {
        // Native SQL counts nodes whose TYPE equals the enum's name() and whose DELETED_ID is -1.
        SQLQuery query = getSession().createSQLQuery(QUERY_NODE_COUNT_BY_TYPE);
		query.addScalar("cnt", StandardBasicTypes.INTEGER);
		query.setString("type", nodeType.name());
		// A null scalar falls through to 0 rather than unboxing.
		Integer result = (Integer) query.uniqueResult();
		// Check for nulls
		if(result != null) {
			return result;
		}
		return 0;
    }
    
    /**
     * @see NodeDAO#getSystemRunningNodeCount(NodeType, long)
     */
    @Override
    public int getSystemRunningNodeCount(NodeType nodeType, long nodeId) {
    	// Counts STARTED nodes of the type whose STATUS is ACTIVE or INACTIVE and whose DELETED_ID
    	// is -1, leaving out the node with the given id, so a node can count its running peers.
    	SQLQuery query = getSession().createSQLQuery(QUERY_RUNNING_NODE_COUNT_BY_TYPE);
		
    	query.addScalar("cnt", StandardBasicTypes.INTEGER);
		query.setString("type", nodeType.name());
		query.setLong("id", nodeId);
		Integer result = (Integer) query.uniqueResult();
		
		// Check for nulls
		if(result != null) {
			return result;
		}
		return 0;
    }
    
    /**
     * @see NodeDAO#getNodeToDatabaseClockDrift()
     */    
    @Override
    public long getNodeToDatabaseClockDrift() {
		// The database's CURRENT_TIMESTAMP is read through TimestampUTCUserType to get its value
		// as a Timestamp.
		Timestamp dbTime = (Timestamp)getSession()
									.createSQLQuery(QUERY_UTC_TIMESTAMP)
									.addScalar("utc", TimestampUTCUserType.INSTANCE)
									.uniqueResult();
				
		// Absolute difference in milliseconds, so the result shows the size of the drift but not
		// which clock is ahead: a database time of 10,000 against a local 10,250 gives 250, and
		// the reverse also gives 250.
		return Math.abs(dbTime.getTime() - System.currentTimeMillis());
    }

    
	/**
	 * @see NodeDAO#getNodeNameById(long)
	 */	
	@Override
	public String getNodeNameById(long nodeId) {
		// Native SQL against the nodes table; uniqueResult returns null when the id has no row.
		SQLQuery namesQuery = getSession().createSQLQuery(QUERY_NODE_NAME_BY_ID);
		namesQuery.setParameter("nodeId", nodeId);

		String nodeName = (String) namesQuery.uniqueResult();
		
		return nodeName;
	}
	
	/**
	 * Gets the Log proxy.
	 * 
	 * @return the Log proxy
	 */
	private LogProxy getLogProxy() {
		return logProxy;
	}

}
