package com.quabelor.model.flow;

import com.quabelor.reb.helper.AbstractModelWithRealUUID;

import java.util.Set;
import java.util.UUID;

/**
 * Models the "canvas" of a flow: the blocks and edges drawn for one application.
 */
public class FlowCanvas extends AbstractModelWithRealUUID
{

    private static final long serialVersionUID = 4283791052377195520L;

    /** Queried by FlowDAO (HQL). */
    private UUID applicationId;

    private Set<FlowBlock> blocks;

    private Set<FlowEdge> edges;

    public Set<FlowBlock> getBlocks()
    {
        return blocks;
    }

    public Set<FlowEdge> getEdges()
    {
        return edges;
    }
}
