/*
 * Identifies a script object by the pair of object key and name. It gives the pair value equality,
 * a hash code, a readable form and a copy method, so it can serve as a lookup key and be
 * serialized.
 */
package com.mitebex.foundation.interpreter.invoqscript.persistance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScriptObjectId implements Serializable{

    private static final long serialVersionUID = 1963406589186929542L;

    /** Object name. */
    private String name;

    /** Object key. */
    private String objectKey;

    /**
     * Leaves both fields null. makeCopy uses this constructor and then fills the fields through
     * the setters.
     */
    public ScriptObjectId(){
        
    }
    
    public ScriptObjectId(String objectKey, String name){
        this.objectKey = objectKey;
        this.name = name;
    }
    
    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the object key.
     * 
     * @return the object key
     */
    public String getObjectKey() {
        return objectKey;
    }

    /**
     * Sets the object key.
     * 
     * @param objectKey
     *            the new object key
     */
    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }
    
    /**
     * Names match ignoring case while object keys must match exactly, so ("k1", "Order") equals
     * ("k1", "ORDER") but not ("K1", "Order").
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        
        if(this == obj){
            result = true;
        }
        
        else if(obj instanceof ScriptObjectId){
            ScriptObjectId oid = (ScriptObjectId)obj;
            result = oid.name.equalsIgnoreCase(this.name) && oid.objectKey.equals(this.objectKey);
        }
        
        return result;
    }
    
    @Override
    public int hashCode() {
        // ArrayList.hashCode folds each element's hash with a factor of 31 and treats null as 0,
        // so the result depends on both fields and on their order.
        List<Object> checkList = new ArrayList<Object>();
        checkList.add(this.name);
        checkList.add(this.objectKey);
        return checkList.hashCode();
    }
    
    
    @Override
    public String toString() {
        // A key "k1" and name "n" render as Object key{k1} Name{n}.
        StringBuffer buffer = new StringBuffer();
        buffer.append("Object key{");
        buffer.append(objectKey);
        buffer.append("} ");
        buffer.append("Name{");
        buffer.append(name);
        buffer.append("}");
        return buffer.toString();
    }
    
    public ScriptObjectId makeCopy(){
        // The new instance holds the same key and name strings, so changing the copy through its
        // setters leaves this id untouched.
        ScriptObjectId nid = new ScriptObjectId();
        nid.setName(this.getName());
        nid.setObjectKey(this.getObjectKey());
        return nid;
        
    }

}
