/*
 * Holds one recorded measurement between a node and a peer node as a serializable bean with an id,
 * both node ids, a type, a numeric value and a creation time, all set through setters.
 */
package com.mitebex.apex.model.statistics;

import java.io.Serializable;
import java.util.Date;

/**
 * One measurement of the communication between a node and a peer node: its type (latency, interruption, asymmetry), its value and when it was taken.
 */
public class NodeCommunicationStatistics implements Serializable {

    private static final long serialVersionUID = 928674063245995522L;

    private long id;
    /**
     * Node ids are plain longs and read as 0 until set.
     */
    private long nodeId;
    private long peerNodeId;
    private NodeCommunicationStatisticsType type;
    /**
     * The value is a bare double; what it measures, and so its unit, depends on type.
     */
    private double value;
    /**
     * createTime stays null until setCreateTime is called.
     */
    private Date createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getPeerNodeId() {
        return peerNodeId;
    }

    public void setPeerNodeId(long peerNodeId) {
        this.peerNodeId = peerNodeId;
    }

    public NodeCommunicationStatisticsType getType() {
        return type;
    }

    public void setType(NodeCommunicationStatisticsType type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
