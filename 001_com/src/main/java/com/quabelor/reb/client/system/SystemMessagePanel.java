package com.quabelor.reb.client.system;

import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.helper.AbstractModelWithId;

/**
 * <b> Description: </b>
 * 
 *      Parent object for a single method of message system message content
 *
 */
public class SystemMessagePanel extends AbstractModelWithId {


	private static final long serialVersionUID = -7964337046344112149L;

	/**
	 * Has a getter but no setter here, so a panel built in code keeps null unless it is filled
	 * some other way.
	 */
	private SystemMessageType systemMessageType = null;
	
	private Presentation presentation = null;
	
    
	/**
     * Get System Message Type
     * @return SystemMessage Type
     */
    public SystemMessageType getSystemMessageType(){
        return systemMessageType;
    }
    
    /**
     * Get Presentation
     * @return Presentation
     */
	public Presentation getPresentation() {
		return presentation;
	}
	
	/**
	 * Set Presentation
	 * @param presentation
	 */
	public void setPresentation(Presentation presentation) {
		this.presentation = presentation;
	}

    /**
     * Asses the equality of this System Message Panel with another object.
     * 
     * @param target
     *            the other object to compare to.
     * @return true if the IDs match, false otherwise.
     */
    public boolean equals(Object target) {
    	
        // Two panels are equal when they are the same object or when getId returns the same value
        // for both; the message type and presentation are not compared.
        boolean equal = false;
        
        if (this == target) {
            equal = true;
        } else if (target instanceof SystemMessagePanel) {
            SystemMessagePanel otherSystemMessagePanel = (SystemMessagePanel) target;
            // Compares with ==, so if getId returns an object rather than a primitive, two equal
            // ids held in different objects do not count as equal.
            equal = (this.getId() == otherSystemMessagePanel.getId());
        }
        return equal;
    }	
    
    /**
     * @return the hash code from the <code>systemMessageType</code>
     */
    public int hashCode() {
        // Hashes on the message type, which equals does not compare, and throws a
        // NullPointerException when the type is null.
        int code = systemMessageType.hashCode();
        return code;
    }    
}
