/*
 * Checked, internationalized exception naming the panels and person profiles that still use a
 * property. The constructor sets a fixed key and technical text, passes both lists to
 * NullUtil.assertNotNull, and copies them. getUserMessageKey then picks a key by which lists are
 * non-empty, and getMessageParameters supplies both lists as display strings.
 */
package com.mitebex.apex.exceptions;

import com.quabelor.reb.client.properties.PropertyMessages;
import com.quabelor.reb.helper.ListUtil;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicates that an attempt was made to delete a property that is still linked to a panel or person profile.
 * 
 */
public class PropertyInUseException extends InternationalizedCheckedException {

    private static final long serialVersionUID = 1L;
    private static final String MESSAGE_KEY = PropertyMessages.PROPERTY_IN_USE_BY_PANEL_AND_PERSON_PROFILE.toString();
    private static final String TECHNICAL_MESSAGE = "Property is in use by either a panel or person property.";

    private List<String> panelNames;
    private List<String> personProfileNames;

    /**
     * Private so no instance exists without both lists.
     */
    @SuppressWarnings("unused")
    private PropertyInUseException() { /* disabled */}
    
    public PropertyInUseException(List<String> panelNames, List<String> personProfileNames) {
        super(MESSAGE_KEY,TECHNICAL_MESSAGE);
        
        NullUtil.assertNotNull(panelNames,"panelNames");
        NullUtil.assertNotNull(personProfileNames,"personProfileNames");
        
        this.panelNames = new ArrayList<String>(panelNames);
        this.personProfileNames = new ArrayList<String>(personProfileNames);
    }

    @Override
    public String getUserMessageKey() {
        final String returnValue;
        // Both non-empty gives the combined key; only one non-empty gives that list's key, e.g.
        // panels ["Main"] and no profiles gives PROPERTY_IN_USE_BY_PANEL; both empty gives a plain
        // fallback text, not a key.
        if (!panelNames.isEmpty() && !personProfileNames.isEmpty()) {
            returnValue = PropertyMessages.PROPERTY_IN_USE_BY_PANEL_AND_PERSON_PROFILE.toString();
        } else if (!panelNames.isEmpty()) {
            returnValue = PropertyMessages.PROPERTY_IN_USE_BY_PANEL.toString();
        } else if (!personProfileNames.isEmpty()) {
            returnValue = PropertyMessages.PROPERTY_IN_USE_BY_PERSON_PROFILE.toString();
        } else {
            returnValue = "error calculating message key";
        }
        return returnValue;
    }    
    
    @Override
    public List<String> getMessageParameters() {
        // Panel names always come first and profile names second, even when a list is empty, so
        // the two positions stay fixed for every key.
        final ArrayList<String> returnValue = new ArrayList<String>();

        returnValue.add(displayStringForList(panelNames));
        returnValue.add(displayStringForList(personProfileNames));
        
        return returnValue;
    }
    
    /**
     * The "," separator is passed to ListUtil.listToString.
     */
    private static String displayStringForList(List<String> list) {
        return ListUtil.listToString(list,",");
    }
}
