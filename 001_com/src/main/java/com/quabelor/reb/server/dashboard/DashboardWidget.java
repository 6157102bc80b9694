/*
 * Widget model whose name, size, type and order are plain fields, while its other content lives in
 * a lazily created org.json JSONObject. The protected setSetting and getSettingAs helpers all go
 * through getSettings. They log and swallow JSONException instead of throwing. The getters return
 * null when a key is absent or its value cannot be read as the requested type.
 */
package com.quabelor.reb.server.dashboard;

import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.client.dashboard.DashboardWidgetType;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modeling a Dashboard Widget. The <code>settings</code> property is a hook to
 * the content of the widget and supporting details. Subclass if necessary to
 * help model/handle the content.
 */
public class DashboardWidget extends AbstractModelWithUuid {
	private static final long serialVersionUID = 1L;

	private static final FormattedLogging logger = FormattedLogging.getLogger(DashboardWidget.class.getName());

	private String name;
	private short size;
	/**
	 * A new widget starts as GENERIC rather than null.
	 */
	private DashboardWidgetType widgetType = DashboardWidgetType.GENERIC;
	private short order;
	private JSONObject settings;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public short getSize() {
		return size;
	}

	public void setSize(short size) {
		this.size = size;
	}

	public DashboardWidgetType getWidgetType() {
		return widgetType;
	}

	public void setWidgetType(DashboardWidgetType widgetType) {
		this.widgetType = widgetType;
	}

	public short getOrder() {
		return order;
	}

	public void setOrder(short order) {
		this.order = order;
	}

	protected void setSetting(String name, String value) {
		try {
			getSettings().put(name, value);
		} catch (JSONException e) {
			logger.error(e.getMessage());
		}
	}
	
	protected void setSetting(String name, Integer value) {
		try {
			getSettings().put(name, value);
		} catch (JSONException e) {
			logger.error(e.getMessage());
		}
	}
	
	protected void setSetting(String name, Long value) {
		try {
			getSettings().put(name, value);
		} catch (JSONException e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Stores the toString form, so the value reads back as a String. A null value is forwarded as
	 * a null String, which org.json's put treats as removing the key.
	 */
	protected void setSetting(String name, Object value) {
		setSetting(name, value != null ? value.toString() : null);
	}
	
	protected String getSettingAsString(String name) {
		try {
			return getSettings().getString(name);
			
		} catch (JSONException e) {
			logger.debug(e.getMessage());
			return null;
		}
	}

	/**
	 * The int lookup runs before boxing, so a failed read returns null instead of a default
	 * number.
	 */
	protected Integer getSettingAsInteger(String name) {
		try {
			return Integer.valueOf(getSettings().getInt(name));
			
		} catch (JSONException e) {
			logger.debug(e.getMessage());
			return null;
		}
	}

	protected Long getSettingAsLong(String name) {
		try {
			return Long.valueOf(getSettings().getLong(name));
			
		} catch (JSONException e) {
			logger.debug(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Builds a GwtFriendlyUuid from the stored string, and returns null when the key is absent or
	 * cannot be read as a string.
	 */
	protected GwtFriendlyUuid getSettingAsUuid(String name) {
		String uuidString = getSettingAsString(name);
		
		if (uuidString != null) {
			return new GwtFriendlyUuid(uuidString);
		}
		
		return null;
	}

	/**
	 * Creates the object on first use so every helper can write without a null check.
	 */
	protected JSONObject getSettings() {
		if (settings == null) {
			settings = new JSONObject();
		}

		return settings;
	}
}
