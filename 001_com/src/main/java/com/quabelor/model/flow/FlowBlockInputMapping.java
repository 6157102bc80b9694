/*
 * Model of one input mapping of a flow block. It links a block's input port to a mapping string, a
 * script step input id and a section item key. Mappings sort by an integer input order and then by
 * their own UUID. The input order can only be set, never read through a getter, and is used only
 * by compareTo. BLOCK_OUTPUT_PATTERN finds references inside mapping strings that point at another
 * block's output.
 */
package com.quabelor.model.flow;

import com.quabelor.reb.helper.AbstractModelWithRealUUID;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Models the input mapping of a block.
 */
public class FlowBlockInputMapping extends AbstractModelWithRealUUID
        implements Comparable<FlowBlockInputMapping>
{

    /**
     * Matches "${" followed by a UUID-shaped 8-4-4-4-12 token and a dot; group 1 captures the
     * token and group 2 captures everything up to the next "}". The closing brace itself is not
     * required, and \w also allows letters beyond hex digits.
     */
    public static final Pattern BLOCK_OUTPUT_PATTERN =
            Pattern.compile("\\$\\{(\\w{8}-\\w{4}-\\w{4}-\\w{4}-\\w{12})\\.([^\\}]+)");
    private static final long serialVersionUID = -976336028990155372L;

    public static final String MAPPING_FIELD_ID = "flowBlockInputMapping";
    private FlowBlock block;

    private String inputPort;

    private String mapping;

    private UUID scriptStepInputId;

    private String sectionItemKey;

    /**
     * Defaults to 0, so mappings whose order was never set tie and fall back to UUID order.
     */
    private int inputOrder = 0;

    public FlowBlock getBlock()
    {
        return block;
    }

    public void setBlock(FlowBlock block)
    {
        this.block = block;
    }

    public String getInputPort()
    {
        return inputPort;
    }

    public void setInputPort(String inputPort)
    {
        this.inputPort = inputPort;
    }

    public String getMapping()
    {
        return mapping;
    }

    public void setMapping(String mapping)
    {
        this.mapping = mapping;
    }

    public UUID getScriptStepInputId()
    {
        return scriptStepInputId;
    }

    public void setScriptStepInputId(UUID scriptStepInputId)
    {
        this.scriptStepInputId = scriptStepInputId;
    }

    public void setInputOrder(int inputOrder)
    {
        this.inputOrder = inputOrder;
    }

    public String getSectionItemKey()
    {
        return sectionItemKey;
    }

    public void setSectionItemKey(String sectionItemKey)
    {
        this.sectionItemKey = sectionItemKey;
    }

    @Override
    public int compareTo(FlowBlockInputMapping other)
    {
        if (null == other)
        {
            throw new NullPointerException(); //NOPMD
        }
        // Negative means this mapping sorts first. For example, orders 2 and 5 give -3, so order 2
        // comes before order 5.
        int result = this.inputOrder - other.inputOrder;
        if (result == 0)
        {
            // Equal orders are broken by UUID, so two distinct mappings do not compare as 0 and
            // both stay in a sorted set.
            result = getUuid().compareTo(other.getUuid());
        }

        return result;
    }
}
