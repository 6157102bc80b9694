/*
 * Stores the QuickLinkWidgetType chosen for a quick-link dashboard widget and reads it back from
 * its text form.
 */
package com.quabelor.reb.server.dashboard;

import com.quabelor.reb.client.dashboard.DashboardWidgetType;

public class QuickLinkWidget extends DashboardWidget {

	private static final long serialVersionUID = 1L;
	private static final String QUICK_LINK_TYPE = "quick_link_type";
	
	public QuickLinkWidget() {
		setWidgetType( DashboardWidgetType.QUICK_LINK );
	}
	
	public QuickLinkWidgetType getQuickLinkType() {
		String typeString = getSettingAsString( QUICK_LINK_TYPE);
		
		QuickLinkWidgetType result = null;
		
        try {
            // The entry is read as text and mapped by exact constant name; a missing entry, or
            // text that matches no constant, yields null instead of an exception.
            result = typeString != null ? QuickLinkWidgetType.valueOf( typeString ) : null;
        } catch ( IllegalArgumentException e ) {}
        
        return result;
	}
	
	public void setQuickLinkType( QuickLinkWidgetType quickLinkType ) {
		setSetting( QUICK_LINK_TYPE, quickLinkType );
	}
}
