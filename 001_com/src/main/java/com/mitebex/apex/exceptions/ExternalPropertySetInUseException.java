/*
 * Checked, internationalized exception that lists the panels still using an external property set.
 * The constructor fixes the message key and technical text, passes the list to
 * NullUtil.assertNotNull and copies it, so later changes to the caller's list don't show.
 * getUserMessageKey and getMessageParameters ignore the parent's stored key and parameters and
 * work from that copy.
 */
package com.mitebex.apex.exceptions;

import com.quabelor.reb.client.properties.PropertyMessages;
import com.quabelor.reb.helper.ListUtil;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicates that an attempt was made to delete an external property set that is still linked to a panel.
 * 
 */
public class ExternalPropertySetInUseException extends InternationalizedCheckedException {

    private static final long serialVersionUID = 1L;
    private static final String MESSAGE_KEY = PropertyMessages.PROPERTY_IN_USE_BY_PANEL.toString();
    private static final String TECHNICAL_MESSAGE = "Property is in use by a form.";

    private List<String> panelNames;

    /**
     * Private so no instance exists without a panel list.
     */
    @SuppressWarnings("unused")
    private ExternalPropertySetInUseException() { /* disabled */}
    
    public ExternalPropertySetInUseException(List<String> panelNames) {
        super(MESSAGE_KEY,TECHNICAL_MESSAGE);
        
        NullUtil.assertNotNull(panelNames,"panelNames");
        
        this.panelNames = new ArrayList<String>(panelNames);
    }

    @Override
    public String getUserMessageKey() {
        final String returnValue;
        // An empty list yields a plain fallback text instead of a message key.
        if (!panelNames.isEmpty()) {
            returnValue = PropertyMessages.PROPERTY_IN_USE_BY_PANEL.toString();
        } else {
            returnValue = "error calculating message key";
        }
        return returnValue;
    }    
    
    @Override
    public List<String> getMessageParameters() {
        final ArrayList<String> returnValue = new ArrayList<String>();

        // Exactly one parameter: the panel names passed to ListUtil.listToString with "," as
        // separator.
        returnValue.add(displayStringForList(panelNames));
        
        return returnValue;
    }
    
    private static String displayStringForList(List<String> list) {
        return ListUtil.listToString(list,",");
    }
}
