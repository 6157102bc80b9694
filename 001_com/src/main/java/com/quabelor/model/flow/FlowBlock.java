/*
 * Model of one block on a flow canvas. It holds a back-reference to its canvas, the UUID of an
 * integration endpoint, a label, a JSON presentation, the step id and step type, input mappings
 * and the related script step. Blocks have a total order by label, then step id, then their own
 * UUID, and FlowEdge.compareTo relies on that order when both endpoints of an edge are found on
 * the canvas. The endpoint name is a separate field, so setting the endpoint does not update it.
 */
package com.quabelor.model.flow;

import com.quabelor.model.integrations.IntegrationEndpoint;
import com.quabelor.model.integrations.IntegrationScriptStep;
import com.quabelor.reb.helper.AbstractModelWithRealUUID;

import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.ObjectUtils;
import org.json.JSONObject;

/**
 * Models the "block" portion of a flow.
 */
public class FlowBlock extends AbstractModelWithRealUUID implements Comparable<FlowBlock>
{

    public static final String BLOCK_FIELD_ID = "flowBlock";

    private static final long serialVersionUID = 8736360209078480682L;

    /**
     * Back-reference to the owning canvas; FlowEdge looks up blocks through canvas.getBlocks().
     */
    private FlowCanvas canvas;

    private UUID endpoint;

    private String label;

    /**
     * Free-form JSON that is stored and returned by reference without validation.
     */
    private JSONObject presentation;

    private UUID stepId;

    private String stepType;

    /**
     * Set of input mappings; FlowBlockInputMapping orders them by input order and then by UUID
     * when a sorted set is used.
     */
    private Set<FlowBlockInputMapping> inputMappings;

    private IntegrationScriptStep integrationScriptStep;

    private String endpointName;

    public FlowCanvas getCanvas()
    {
        return canvas;
    }

    public void setCanvas(FlowCanvas canvas)
    {
        this.canvas = canvas;
    }

    public UUID getEndpoint()
    {
        return endpoint;
    }

    /*
     * Only the endpoint's UUID is kept; a null endpoint leaves the current value unchanged.
     */
    @SuppressWarnings("PMD.ConfusingTernary")
    public void setEndpoint(IntegrationEndpoint endpoint)
    {
        if (null != endpoint)
        {
            this.endpoint = endpoint.getUuid();
        }
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public JSONObject getPresentation()
    {
        return presentation;
    }

    public void setPresentation(JSONObject presentation)
    {
        this.presentation = presentation;
    }

    public UUID getStepId()
    {
        return stepId;
    }

    public void setStepId(UUID stepId)
    {
        this.stepId = stepId;
    }

    public String getStepType()
    {
        return stepType;
    }

    public void setStepType(String stepType)
    {
        this.stepType = stepType;
    }

    public Set<FlowBlockInputMapping> getInputMappings()
    {
        return inputMappings;
    }

    public void setInputMappings(Set<FlowBlockInputMapping> inputMappings)
    {
        this.inputMappings = inputMappings;
    }

    public IntegrationScriptStep getIntegrationScriptStep()
    {
        return integrationScriptStep;
    }

    public void setIntegrationScriptStep(IntegrationScriptStep integrationScriptStep)
    {
        this.integrationScriptStep = integrationScriptStep;
    }

    public String getEndpointName()
    {
        return endpointName;
    }

    public void setEndpointName(String endpointName)
    {
        this.endpointName = endpointName;
    }

    @Override
    public int compareTo(FlowBlock other)
    {
        if (null == other)
        {
            // Throwing explicitly on null keeps the Comparable contract, which requires
            // NullPointerException for a null argument.
            throw new NullPointerException(); //NOPMD
        }
        // Labels must be non-null: a null label on this block, or a null label on the other block
        // passed to String.compareTo, throws. For example, "Alert" vs "Notify" gives a negative
        // result, so "Alert" sorts first.
        int result = getLabel().compareTo(other.getLabel());
        if (result == 0)
        {
            // ObjectUtils.compare orders a null step id before a non-null one. For example, two
            // blocks labelled "Notify", one with a null step id, put the null one first.
            result = ObjectUtils.compare(getStepId(), other.getStepId());
        }
        if (result == 0)
        {
            // Final tie-break on the block's own UUID, so blocks with the same label and step id
            // still get a stable, distinct order in sorted sets.
            result = getUuid().compareTo(other.getUuid());
        }
        return result;
    }


}
