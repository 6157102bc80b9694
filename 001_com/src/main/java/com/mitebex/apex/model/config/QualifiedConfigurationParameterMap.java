package com.mitebex.apex.model.config;

import com.mitebex.apex.component.ComponentType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Map containing application configuration parameters.
 * 
 * This map uses a composite key to identify parameters within the global
 * application parameter space.  This allows configuration parameters to be 
 * applied to: 
 * <ul>
 * <li> A named location
 * <li> A component family
 * <li> A named location and a component family
 *  <li> Global 
 * </ul>
 * 
 * In the event that multiple configuration defintions resolve a key, the 
 * more specific definition is used.  The specificity is evaluated in the 
 * order:
 * <ul>
 * <li> Component family
 *  <li> Location
 * </ul>  
 *
 */
public class QualifiedConfigurationParameterMap extends HashMap<QualifiedConfigurationParameterKey, QualifiedConfigurationParameter> {

    private static final long serialVersionUID = 1L;

    public QualifiedConfigurationParameterMap( ) {
        super();
    }    
    
    /**
     * Get the effective configuration Parameters for the specified 
     * location and component type
     * @param nodeId
     * @param componentType
     * @return
     */
    public Configuration getEffectiveParameters(Long nodeId, ComponentType componentType ) {
        // Scans every stored entry once, and for each parameter key keeps the most specific
        // applicable candidate; a null nodeId or componentType only matches entries that leave
        // that qualifier unset.
        Map<ConfigurationParameterKey, QualifiedConfigurationParameter> effectiveParameterMap;
        effectiveParameterMap = new HashMap<ConfigurationParameterKey, QualifiedConfigurationParameter>();
                
        for( QualifiedConfigurationParameter qualifiedGlobalParameter : values()){    
            ConfigurationParameterKey key = qualifiedGlobalParameter.getKey().getParameterKey();
                        
            // Entries qualified for another node or another component type are skipped, so they
            // never compete in the specificity choice below.
            if (!isApplicable(qualifiedGlobalParameter, nodeId, componentType)){
                continue;                
            }            
            
            QualifiedConfigurationParameter previousQualified = effectiveParameterMap.get(key); 
            
            if (previousQualified == null) {
                effectiveParameterMap.put(key, qualifiedGlobalParameter);
            }
            else {
                // With two candidates of equal specificity, moreSpecific returns its second
                // argument, which is the one already kept; the survivor then depends on HashMap
                // iteration order.
                effectiveParameterMap.put(key, moreSpecific(qualifiedGlobalParameter, previousQualified));
            }            
        }
        
        Configuration configuration = new Configuration();
        
        // Qualifiers are dropped here: the result is keyed by the plain parameter key and holds
        // the unqualified parameter.
        for (ConfigurationParameterKey key : effectiveParameterMap.keySet()){
            configuration.put(key, effectiveParameterMap.get(key).getUnqualifiedParameter());
        }
        
        return configuration;
    }
    
    /**
     * Add configuration parameters from the specified collection
     * @param parameters
     */
    public void add( Collection<ConfigurationParameter> parameters ) {
        for( ConfigurationParameter parameter : parameters ) {
            QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
            key.setParameterKey( parameter.getKey() );
            put( key , new QualifiedConfigurationParameter( key , parameter.getValue() ));
        }
    }
    
    /**
     * Add the specified configuration parameter
     * @param parameter
     */
    public void add( ConfigurationParameter parameter ) {
        QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
        key.setParameterKey( parameter.getKey() );
        put( key , new QualifiedConfigurationParameter( key , parameter.getValue() ));
    }
    
    /**
     * Determine whether the candidate configuration parameter is applicable 
     * to the node and component type specified     
     * @param parameter
     * @param nodeId
     * @param componentType
     * @return
     */
    private boolean isApplicable(QualifiedConfigurationParameter parameter, Long nodeId, ComponentType componentType){

        // A qualifier left unset acts as a wildcard; a set qualifier must equal the requested
        // value, and a null request never equals a set node id.
        if (parameter.getKey().hasNodeId() &&
                ! parameter.getKey().getNodeId().equals(nodeId)){
            return false;
        }
        
        if (parameter.getKey().hasComponentType() &&
                ! parameter.getKey().getComponentType().equals(componentType)){
            return false;
        }

        return true;
    }
    
    /**
     * Determine which of the configuration parameters are more specific.
     * This method assumes that both parameters are applicable. 
     * 
     * The ordering of specificity is as follows:
     * <ul>
     * <li>no location and no component type is lowest
     * <li>location is higher
     * <li>component type is highest 
     * </ul>
     * If neither is more specific, the second parameter is returned.
    *
    * @param parameter1
    * @param parameter2
    * @return
    */
   private  QualifiedConfigurationParameter moreSpecific (QualifiedConfigurationParameter parameter1, QualifiedConfigurationParameter parameter2){
       if (parameter1.getKey().hasComponentType() &&
           ! parameter2.getKey().hasComponentType()){
           return parameter1;
       }
       
       if (parameter2.getKey().hasComponentType() &&
           ! parameter1.getKey().hasComponentType()){
           return parameter2;
       }
       
       // Here both or neither have a component type, so the node id decides the tie.
       if (parameter1.getKey().hasNodeId() &&
           ! parameter2.getKey().hasNodeId()){
               return parameter1;
       }
           
       return parameter2;
   }
   
    /**
     * Get the configuration parameter map specifically marked as being applied to the node identified
     * @param nodeId
     * @return Parameters applicable to the node.  Empty map if node is null or no parameters have been specified.
     */
    public QualifiedConfigurationParameterMap getConfigurationMap(Long nodeId){
        return getFilteredConfigurationMap(nodeId, null);
    }
    
    /**
     * Get the configuration parameter map specifically marked as being applied to the node and component type identified
     * @param nodeId
     * @param componentType
     * @return Parameters applicable to the node and component type.  Empty map if the node is null or no parameters have been 
     * specified for the node-component type combination.
     */
    public QualifiedConfigurationParameterMap getConfigurationMap(Long nodeId, ComponentType componentType){
        return getFilteredConfigurationMap(nodeId, componentType);
    }
    
    /**
     * Get a configuration Map containing only the parameters defined for the node identified.
     * 
     * @param nodeId the node for which parameters are to be returned
     * @param type the component type for which parameters are to be returned
     * @return
     */
    private QualifiedConfigurationParameterMap getFilteredConfigurationMap(Long nodeId, ComponentType type){
        
        QualifiedConfigurationParameterMap map = new QualifiedConfigurationParameterMap();
        
        for (QualifiedConfigurationParameter candidate : values()){
            if (candidate.getKey().hasNodeId() &&
                    candidate.getKey().getNodeId().equals(nodeId) &&
                    (type == null || candidate.getKey().getComponentType() == type) &&
                    (type != null || ! candidate.getKey().hasComponentType())){
                map.put(candidate.getKey(), candidate);
            }
        }
        
        return map;
    }
    
    /**
     * Get the default configuration which applies to all nodes and all component types.
     * @return map containing only default configuration parameters
     */
    public QualifiedConfigurationParameterMap getConfigurationMapDefaults(){
        // The cast picks the collection overload; a null collection selects only entries with
        // neither a node id nor a component type.
        return getFilteredConfigurationMapDefaults((Collection<ComponentType>) null);
    }
    
    /**
     * Get the default configuration for the specified component type.
     * @param component
     * @return map containing only configuration parameters specified globally for the component type
     */
    public QualifiedConfigurationParameterMap getConfigurationMapDefaults(ComponentType component){
        Collection<ComponentType> types = new HashSet<ComponentType>();
        types.add(component);
        
        return getFilteredConfigurationMapDefaults(types);
    }
    
    /**
     * Get the default configuration for the specified component types.
     * @param types
     * @return map containing configuration parameters configured for any of the specified component types.
     */
    private QualifiedConfigurationParameterMap getFilteredConfigurationMapDefaults(Collection<ComponentType> types){
        QualifiedConfigurationParameterMap map = new QualifiedConfigurationParameterMap();
        
        // Node-qualified entries are always excluded. With a type set, entries without a component
        // type are kept as well, so the result mixes global and type-specific defaults.
        for (QualifiedConfigurationParameter candidate : values()){
            if (candidate.getKey().hasNodeId() ||
                    (types != null &&
                            candidate.getKey().hasComponentType() &&
                            ! types.contains(candidate.getKey().getComponentType()))){
                continue;
            }
            else if (types == null &&
                    candidate.getKey().hasComponentType()){
                continue;
            }
            else {
                map.put(candidate.getKey(), candidate);              
            }
        }
        
        return map;        
    }
}
