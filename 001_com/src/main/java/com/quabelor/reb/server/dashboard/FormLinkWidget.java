/*
 * Holds the settings of a form-link dashboard widget: a form id, a scenario id, an icon name, a
 * hue and link text. Each is stored under its own key in the inherited settings and read back
 * through the accessor for its type. Only the hue needs converting, since it is kept as text and
 * turned back into a Color on read.
 */
package com.quabelor.reb.server.dashboard;

import com.quabelor.color.Color;
import com.quabelor.reb.client.dashboard.DashboardWidgetType;
import com.quabelor.reb.helper.GwtFriendlyUuid;

public class FormLinkWidget extends DashboardWidget {
	
	private static final long serialVersionUID = 1L;

	private static final String FORM_ID = "form_id";
	private static final String SCENARIO_ID = "scenario_id";
	private static final String HUE = "hue";
	private static final String ICON = "icon";
	private static final String LINK_TEXT = "link_text";
    
    public FormLinkWidget() {
        setWidgetType( DashboardWidgetType.FORM_LINK );
    }
    
    public Long getFormId() {
    	return getSettingAsLong( FORM_ID );
    }
    
    public void setFormId( Long formId ) {
    	setSetting( FORM_ID, formId );
    }
    
    public GwtFriendlyUuid getScenarioId() {
    	return getSettingAsUuid( SCENARIO_ID );
    }
    
    public void setScenarioId( GwtFriendlyUuid scenarioId ) {
    	setSetting( SCENARIO_ID, scenarioId );
    }

    public String getFormIcon() {
      return getSettingAsString( ICON );
    }

    public void setFormIcon( String formIcon ) {
      setSetting( ICON, formIcon );
    }
    
    public Color getHue() {
      // The hue is written as the text of Color.toString and parsed back with Color.valueOf; an
      // absent entry returns null before parsing, and text that valueOf rejects also comes back as
      // null instead of throwing.
      String hue = getSettingAsString( HUE );
      if ( hue == null ) return null;
      try {
        return Color.valueOf( hue );
      } catch ( IllegalArgumentException ignore ) {
        // ignore unknown values
        return null;
      }
    }

    public void setHue( Color color ) {
      // A null color is stored as a null entry, which getHue then reads back as null.
      setSetting( HUE, color == null ? null : color.toString() );
    }
    
    public void setLinkText(String linkText) {
        setSetting( LINK_TEXT, linkText );
    }
    
    public String getLinkText() {
        return getSettingAsString( LINK_TEXT );
    }
}
