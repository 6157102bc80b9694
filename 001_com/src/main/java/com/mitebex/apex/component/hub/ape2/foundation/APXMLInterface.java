package com.mitebex.apex.component.hub.ape2.foundation;

import java.util.Hashtable;
import java.util.List;

/**
 * An interface that must be implemented by any object needing APXML Handling
 */
public abstract interface APXMLInterface 
{
    /**
     * Returns the APXML message.
     * @return the APXML message.
     */
    public abstract String getAPXMLMessage();
    
    /**
     * Sets the transaction id.
     * @param id a String representation of the integer value.
     */
    public abstract void setTransactionId(String id);
    
    /**
     * Sets the transaction id.
     * @param id the id to set.
     */
    public abstract void setTransactionId(int id);
    
    /**
     * Returns the transaction id as a String.
     * @return the transaction id as a String.
     */
    public abstract String getTransactionId();
    
    /**
     * Returns the transaction id as an int.
     * @return the transaction id as an int.
     */
    public abstract int getTransactionIdValue();
    
    /**
     * Returns the incident id.
     * @return the incident id.
     */
    public abstract String getIncidentId();
    
    /**
     * Sets the method.
     * @param method a String representation of the method.
     */
    public abstract void setMethod(String method);
    
    /**
     * Returns the value of the method.
     * @return the value of the method.
     */
    public abstract int getMethod();
  
    /**
     * Returns the String representation of the method.
     * @return the String representation of the method.
     */
    public abstract String getMethodString();
    
    /**
     * Sets the method subclass.
     * @param methodSubclass the String method subclass.
     */
    public abstract void setMethodSubclass(String methodSubclass);
    
    /**
     * Returns the value of the method subclass.
     * @return the value of the method subclass.
     */
    public abstract int getMethodSubclass();
  
    /**
     * Returns the String representation of the method subclass.
     * @return the String representation of the method subclass.
     */
    public abstract String getMethodSubclassString();

    /**
     * Retrieves the string that identifies the originator as found in the APXML message. 
     * @return The string that identifies the originator as found in the APXML message. 
     */
    public abstract String getOriginator();
    
    /**
     * Retrieves the string that identifies the destination as found in the APXML message. 
     * @return The string that identifies the destination as found in the APXML message. 
     */
    public abstract String getDestination();
    
    /**
     * Sets all the data tags and values at once.
     * @param dataTags a hashtable of data tags and values.
     */
    public abstract void setDataTags(Hashtable<String, List<String>> dataTags);

    /**
     * Sets all the type attributes at once.
     * @param typeAttributes a hashtable of type attributes for data tags.
     */
    public abstract void setTypeAttributes(Hashtable<String,String> typeAttributes);

    /**
     * Returns all the data tags and values.
     * @return a hashtable of data tags and values.
     */
    public abstract Hashtable<String, List<String>> getDataTags();

    /**
     * Method to see if this object has a data tag of the given name. Tag is stored in all lowercase.
     * @param tag the tag to check.
     * @return true if the item has the tag, false if not.
     */
    public abstract boolean hasDataTag(String tag);
    
    /**
     * Method to see if this object has a data tag of the given name with the value supplied.
     * @param tag the tag to check.
     * @param value the value to check.
     * @return true if the item has the tag, false if not.
     */
    public abstract boolean hasDataTagValue(String tag, String value);
    
    /**
     * Retrieves the value of the given data tag. Tag is stored in all lowercase.
     * @param tag the name of the data tag.
     * @return the value of the tag.
     */
    public abstract String getDataTag(String tag);
    
    /**
     * Updates the value of the given data tag. Tag is stored in all lowercase.
     * @param tag the name of the data tag.
     * @param newValue the new value to store.
     */
    public abstract void setDataTag(String tag, String newValue);
    
    /**
     * Updates the value of the given data tag. Tag is stored in all lowercase.
     * @param tag the name of the data tag.
     * @param values the new values to store as a single separated string.
     * @param sep the separator between each value
     */
    public abstract void setDataTag(String tag, String values, String sep);
    
    /**
     * Deletes the given data tag. Tag is stored in all lowercase.
     * @param tag the name of the data tag.
     * @return true if the tag is removed, otherwise false
     */
    public abstract boolean removeDataTag(String tag);

    /**
     * Method to rebuild the original message from all the object data.
     * @deprecated should use rebuild instead
     */
    @Deprecated
    public abstract void rebuildMessage();

    /**
     * Retrieves the modified APXML message originally received with the latest changes included.
     * @return the modified APXML String.
     * @deprecated should use getRebuild instead
     */
    @Deprecated
    public abstract String getRebuildMessage();

    /**
     * Method to rebuild the original message from all the object data.
     */
    public abstract void rebuild();

    /**
     * Retrieves the modified APXML message with the latest changes included.
     * @return the modified APXML String.
     */
    public abstract String getRebuild();
}
