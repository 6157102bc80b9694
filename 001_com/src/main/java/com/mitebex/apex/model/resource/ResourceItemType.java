package com.mitebex.apex.model.resource;

/**
 * resource item types
 */
public enum ResourceItemType {

    /**
     * phrase resource items
     */
    PHRASE {
        // Path segment used for phrase resources.
        public String getPath() {
            return "phrases";
        }
    },
    
    /**
     * message resource items
     */
    MESSAGE {
        public String getPath() {
            return "messages";
        }
    },
    
    /**
     * name resource items
     */
    NAME {
        // Path segment used for name resources.
        public String getPath() {
            return "names";
        }
    };
    
    /**
     * @return path to associate with the resources
     */
    public abstract String getPath();
    
}
