/*
 * Voice script step of type PLAY_PROPERTY that refers to a PropertyBasicInfo.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.client.properties.PropertyBasicInfo;
import com.quabelor.reb.helper.NullUtil;

public class PlayPropertyStep extends VoiceScriptStep {
	
	private static final long serialVersionUID = 1L;
	
	private PropertyBasicInfo property;

    public PlayPropertyStep() {
        // Leaves property null; only the path through setProperty rejects null.
        super(VoiceScriptStepType.PLAY_PROPERTY);
    }
    
    public PlayPropertyStep(PropertyBasicInfo property) {
    	this();
        setProperty(property);
    }

	public PropertyBasicInfo getProperty() {
		return this.property;
	}

	/**
	 * Final so a subclass can't override a method the constructor calls; rejects null via
	 * NullUtil.assertNotNull.
	 */
	public final void setProperty(PropertyBasicInfo property) {
		
		NullUtil.assertNotNull(property, "property");
		
		this.property = property;
	}
}
