/*
 * Ties EnumUserType to NodeCommunicationStatisticsType by passing its class object to the
 * superclass constructor; the class name drops the trailing Type.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.statistics.NodeCommunicationStatisticsType;

public class NodeCommunicationStatisticsUserType extends EnumUserType<NodeCommunicationStatisticsType> {

	@SuppressWarnings("unchecked")
	public NodeCommunicationStatisticsUserType() {
		super(NodeCommunicationStatisticsType.class);
	}
}
