/*
 * Checks a flow canvas for broken references before it is stored. validateFlowCanvas first walks
 * the blocks, recording each block's uuid and checking its step and input references. It then
 * checks every edge against those recorded uuids. The findings for each block and edge are
 * gathered into one ValidationResults.
 */
package com.quabelor.reb.services.flow;

import com.quabelor.model.flow.FlowBlock;
import com.quabelor.model.flow.FlowBlockInputMapping;
import com.quabelor.model.flow.FlowCanvas;
import com.quabelor.model.flow.FlowEdge;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FlowCanvasValidator {

    /**
     * Blocks must be processed before edges, because the edge checks read blockRefs, which only
     * the block loop fills. A null or empty block set leaves blockRefs empty, so every edge then
     * fails both endpoint checks.
     */
    public ValidationResults validateFlowCanvas(FlowCanvas canvas) {
        ValidationResults results = new ValidationResults();
        List<UUID> blockRefs = new ArrayList<>();
        Set<FlowBlock> blockSet = canvas.getBlocks();
        if( blockSet!=null && blockSet.size()>0 ) {
            blockSet.forEach((b)-> {
                blockRefs.add( b.getUuid() );
                results.addResult( validateBlockReferences(b) );       
            });
        }

        Set<FlowEdge> edgeSet = canvas.getEdges();
        if( edgeSet!=null && edgeSet.size()>0 ) {
            edgeSet.forEach((e)-> {
                results.addResult(validateEdgeReferences(blockRefs, e));
            });
        }
        return results;
    }

    /**
     * The match is exact and case-sensitive, so a type of "integration" is not required to have a
     * step id. The CREATE_EVENT test below, by contrast, ignores case.
     */
    private static List<String> stepTypesRequiringStepIds = Arrays.asList("INTEGRATION", "SCRIPT_STEP");
    private ValidationResult validateBlockReferences(FlowBlock block) {
        ValidationResult result = new ValidationResult("flowBlock", ValidationResult.Type.FLOW_CANVAS);

        // a CREATE_EVENT block never counts as having a step id
        boolean hasStepId = block.getStepId()!=null && !block.getStepType().equalsIgnoreCase("CREATE_EVENT");
        // For example, an INTEGRATION block with a null stepId gets
        // FLOW_BLOCK_STEP_REFERENCE_MISSING, and so does a SCRIPT_STEP block.
        if( stepTypesRequiringStepIds.contains(block.getStepType()) && !hasStepId ) {
            result.addErrorMessage(ValidationMessageKey.FLOW_BLOCK_STEP_REFERENCE_MISSING);
        }

        // if block has a step id, validate the all the inputs have step input ids
        Set<FlowBlockInputMapping> mappingSet = block.getInputMappings();
        if( mappingSet!=null && mappingSet.size()>0 ) {
            final boolean isStepInputIdsExpected = hasStepId;
            mappingSet.forEach((m)-> {
                // Input ids are only demanded when the block has a step id, so a block without one
                // never gets input-reference errors. The check runs once for each mapping.
                if( isStepInputIdsExpected && m.getScriptStepInputId()==null ) {
                    result.addErrorMessage(ValidationMessageKey.FLOW_BLOCK_INPUT_REFERENCE_MISSING);
                }
            });
        }

        return result;
    }

    /**
     * addErrorMessage is called once for each endpoint missing from blockRefs. An edge whose two
     * ends are both unknown therefore reports the same key twice. A null endpoint is reported as
     * missing unless a block's uuid is itself null.
     */
    private ValidationResult validateEdgeReferences(List<UUID> blockRefs, FlowEdge edge) {
        ValidationResult result = new ValidationResult("flowEdge", ValidationResult.Type.FLOW_CANVAS);
        if( !blockRefs.contains( edge.getFromBlock() ) ) {
            result.addErrorMessage( ValidationMessageKey.FLOW_EDGE_BLOCK_REFERENCE_MISSING );
        }
        if( !blockRefs.contains( edge.getToBlock() ) ) {
            result.addErrorMessage( ValidationMessageKey.FLOW_EDGE_BLOCK_REFERENCE_MISSING );
        }

        return result;
    }
    
}
