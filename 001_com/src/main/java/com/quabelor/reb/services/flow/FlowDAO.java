/*
 * Hibernate-backed data access for flow canvases, built on the shared generic DAO session. It
 * loads the canvases of one application with an HQL query. It stores a canvas after giving it a
 * freshly generated uuid.
 */
package com.quabelor.reb.services.flow;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.model.flow.FlowBlock;
import com.quabelor.model.flow.FlowBlockInputMapping;
import com.quabelor.model.flow.FlowCanvas;
import com.quabelor.model.flow.FlowEdge;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import org.hibernate.Query;

public class FlowDAO extends GenericDAOImpl {
    
    /**
     * HQL over the FlowCanvas entity, with the application id bound as a named parameter rather
     * than concatenated into the string.
     */
    private static final String GET_FLOW_CANVASES_BY_APPLICATION_ID = "from FlowCanvas where applicationId = :applicationId";

    @SuppressWarnings("unchecked")
    public List<FlowCanvas> getFlowCanvasesByAppId(UUID applicationId) {
        Query query = getSession().createQuery(GET_FLOW_CANVASES_BY_APPLICATION_ID).setParameter("applicationId", applicationId);
        // The result is the query's full list. An application with no canvases gives whatever
        // empty list HibernateCastUtil returns for no rows.
        return HibernateCastUtil.list(query);
    }

    public void save(FlowCanvas canvas) {
        // A null canvas is rejected here, before any uuid assignment or session work.
        NullUtil.assertNotNull(canvas, "canvas");
        // Any uuid the canvas already carried is replaced with a random one before the session
        // saves it. Each call therefore persists the canvas under a new identifier.
        prepareSave(canvas);        
        getSession().save(canvas);
    }

    private void prepareSave(FlowCanvas canvas) {
        canvas.setUuid(UUID.randomUUID());
    }

    private Map<UUID,UUID> prepareSave(Collection<FlowBlock> blocks) {
        Map<UUID,UUID> blockReferenceMap = new HashMap<>();
        List<FlowBlockInputMapping> mappingEntries = new ArrayList<>();
        if( blocks!=null && blocks.size()>0 ) {
            for (FlowBlock block : blocks) {
                UUID oldUUID = block.getUuid();
                UUID newUUID = UUID.randomUUID();
                block.setUuid( newUUID );
                blockReferenceMap.put(oldUUID, newUUID);
                
                Collection<FlowBlockInputMapping> mappings = block.getInputMappings();
                if( mappings!=null && mappings.size()>0 ) {
                    mappingEntries.addAll(mappings);
                }
            }
        }
        prepareSaveMapping(mappingEntries, blockReferenceMap);
        return blockReferenceMap;
    }

    private void prepareSaveMapping(Collection<FlowBlockInputMapping> mappings, Map<UUID,UUID> blockReferenceMap) {
        for (FlowBlockInputMapping mapping : mappings) {
            String mappingText = mapping.getMapping();
            Matcher matches = FlowBlockInputMapping.BLOCK_OUTPUT_PATTERN.matcher(mappingText);
            while(matches.find()) {
                UUID newBlockUUID = blockReferenceMap.get( UUID.fromString(matches.group(1)) );
                String newRef = "\\$\\{"+newBlockUUID+"\\."+matches.group(2)+"\\}";
                String oldRef = "\\$\\{"+matches.group(1)+"\\."+matches.group(2)+"\\}";
                mappingText = mappingText.replaceAll(oldRef, newRef);
            }
            mapping.setUuid( UUID.randomUUID() );
            mapping.setMapping(mappingText);
        }

    }

    private void prepareSave(Collection<FlowEdge> edges, Map<UUID,UUID> blockReferenceMap) {
        if( edges!=null && edges.size()>0 ) {
            for (FlowEdge edge : edges) {
                edge.setUuid( UUID.randomUUID() );
                edge.setFromBlock( blockReferenceMap.get( edge.getFromBlock() ) );
                edge.setToBlock( blockReferenceMap.get( edge.getToBlock() ) );
            }
        }
    }
}
