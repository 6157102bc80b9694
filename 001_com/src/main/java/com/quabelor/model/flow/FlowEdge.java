package com.quabelor.model.flow;

import com.google.cloud.Tuple;
import com.quabelor.reb.helper.AbstractModelWithRealUUID;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Models the "edge" portion of a flow.
 */
public class FlowEdge extends AbstractModelWithRealUUID implements Comparable<FlowEdge>
{

    public static final String EDGE_FIELD_ID = "flowEdge";

    private static final long serialVersionUID = -9151844762617458059L;

    private FlowCanvas canvas;

    private UUID fromBlock;

    private String fromPort;

    private UUID toBlock;

    private String toPort;

    public FlowCanvas getCanvas()
    {
        return canvas;
    }

    public void setCanvas(FlowCanvas canvas)
    {
        this.canvas = canvas;
    }

    public UUID getFromBlock()
    {
        return fromBlock;
    }

    public void setFromBlock(UUID fromBlock)
    {
        this.fromBlock = fromBlock;
    }

    public String getFromPort()
    {
        return fromPort;
    }

    public void setFromPort(String fromPort)
    {
        this.fromPort = fromPort;
    }

    public UUID getToBlock()
    {
        return toBlock;
    }

    public void setToBlock(UUID toBlock)
    {
        this.toBlock = toBlock;
    }

    public String getToPort()
    {
        return toPort;
    }

    public void setToPort(String toPort)
    {
        this.toPort = toPort;
    }

    @Override
    public int compareTo(FlowEdge other)
    {
        if (null == other)
        {
            throw new NullPointerException(); //NOPMD
        }
        // for edge comparison, we need to compare the blocks that are referenced
        // so we need to look up the blocks in the object graph here.  If we have
        // null blocks in either this edge or the other edge, let's just fall
        // back on comparing the referenced block uuids only.
        Tuple<FlowBlock, FlowBlock> otherBlocks = getFromToTuple(other);
        Tuple<FlowBlock, FlowBlock> thisBlocks = getFromToTuple(this);
        // If either edge has a block that cannot be found on its canvas, both fall back to plain
        // UUID comparison so the two sides are compared the same way.
        if (otherBlocks.x() == null || otherBlocks.y() == null ||
                thisBlocks.x() == null || thisBlocks.y() == null)
        {
            return compareConnectorUUIDs(other);
        }
        // if we made it here, we have the full block graph loaded.  do the
        // deep comparison on the from blocks, then on the to blocks.
        int result = thisBlocks.x().compareTo(otherBlocks.x());
        if (result == 0)
        {
            result = thisBlocks.y().compareTo(otherBlocks.y());
        }

        return result;
    }

    /**
     * Finds the from and to blocks of the edge on its canvas; an entry is null when there is no
     * canvas, no blocks or no UUID match.
     */
    private static Tuple<FlowBlock, FlowBlock> getFromToTuple(FlowEdge edge)
    {
        FlowCanvas canvas = edge.getCanvas();
        if (canvas == null)
        {
            return Tuple.<FlowBlock, FlowBlock>of(null, null);
        }
        Set<FlowBlock> blockSet = canvas.getBlocks();
        if (null == blockSet || blockSet.size() == 0)
        {
            return Tuple.<FlowBlock, FlowBlock>of(null, null);
        }
        // Each block replaces the matching slot; if several blocks share a UUID, the one seen last
        // in the set wins.
        return blockSet.stream().reduce(Tuple.<FlowBlock, FlowBlock>of(null, null),
                (t, b) -> Tuple.<FlowBlock, FlowBlock>of((Objects.equals(b.getUuid(), edge.getFromBlock()) ? b : t.x()),
                        (Objects.equals(b.getUuid(), edge.getToBlock()) ? b : t.y())),
                (tuple, tuple2) -> tuple);
    }


    private int compareConnectorUUIDs(FlowEdge other)
    {
        // Throws NullPointerException if either edge has a null from or to block UUID.
        int result = this.getFromBlock().compareTo(other.getFromBlock());
        if (result == 0)
        {
            result = this.getToBlock().compareTo(other.getToBlock());
        }
        return result;
    }

}
