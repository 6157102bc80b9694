package com.quabelor.reb.client.reporting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one custom property value in one of three shapes; type says which value field is
 * meaningful.
 */
public class EventPropertyValue implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String name;

    private String stringValue;
    private ArrayList<String> listValue;
    private ArrayList<NameValuePair> hierarchyValue;
    
    private String typeName;
    
    /**
     * Provide a way to distinguish the saved custom property value 
     */
    public enum Type{
        /**
         * Reordering or renaming constants affects anything that persists or compares them by
         * ordinal or name.
         */
        STRING, LIST, HIERARCHY;
    }
    /**
     * Left null by the default constructor; only the factory methods set it.
     */
    private Type type;

    /**
     * Used for serialization; leaves type and all values null.
     */
    public EventPropertyValue() {
        // default constructor
    }
    
    /**
     * Creates a {@link EventPropertyValue} instance of {@link Type#STRING}
     */
    public static EventPropertyValue fromString(String name, String value, String typeName) {
        EventPropertyValue propValue = new EventPropertyValue();
        propValue.name = name;
        propValue.stringValue = value;
        propValue.type = Type.STRING;
        propValue.typeName = typeName;

        return propValue;
    }

    /**
     * Creates a {@link EventPropertyValue} instance of {@link Type#LIST}
     */
    public static EventPropertyValue fromList(String name, List<String> value, String stringValue, String typeName) {
        // Copies the given list, so later changes to the caller's list are not seen; a null list
        // throws NullPointerException. stringValue is kept alongside the list as given.
        EventPropertyValue propValue = new EventPropertyValue();
        propValue.name = name;
        propValue.stringValue = stringValue;
        propValue.listValue = new ArrayList<String>(value);
        propValue.type = Type.LIST;
        propValue.typeName = typeName;

        return propValue;
    }

    /**
     * Creates a {@link EventPropertyValue} instance of {@link Type#HIERARCHY}
     */
    public static EventPropertyValue fromHierarchy(String name, List<NameValuePair> value, String stringValue, String typeName) {
        // Same copy and null rules as fromList, with the caller-supplied stringValue kept next to
        // the pairs.
        EventPropertyValue propValue = new EventPropertyValue();
        propValue.name = name;
        propValue.stringValue = stringValue;
        propValue.hierarchyValue = new ArrayList<NameValuePair>(value);
        propValue.type = Type.HIERARCHY;
        propValue.typeName = typeName;        
        
        return propValue;
    }
    
    /**
     * The name of the custom property
     * @return The property name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * The property value type
     */
    public Type getType() {
        return type;
    }
    
    /**
     * Set the property value type
     */
    public void setType(Type type) {
        this.type = type;
    }
    
    /**
     * If the property consists of a single value (type {@link Type#STRING}) then this property will be populated.
     */
    public String getStringValue() {
        return stringValue;
    }
    
    /**
     * If the property consists of multiple values (type {@link Type#LIST}) then this property will contain the selected items in the list
     */
    public ArrayList<String> getListValue() {
        return listValue;
    }
    
    /**
     * If the property consists of a combination of name value pairs (type {@link Type#HIERARCHY}) then this property will contain the combination of name value pairs
     */
    public ArrayList<NameValuePair> getHierarchyValue() {
        return hierarchyValue;
    }
    
    /**
     * The type name of the property
     */
    public String getTypeName() {
        return typeName;
    }
}
