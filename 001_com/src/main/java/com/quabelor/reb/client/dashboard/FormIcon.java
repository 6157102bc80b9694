package com.quabelor.reb.client.dashboard;

/**
 * Creates a forms icon enum that will keep a store of all the available icons
 */
public enum FormIcon {
	X("icon-x");

	/**
	 * Set once per constant and returned unchanged by getIconName().
	 */
	private final String iconName;

	private FormIcon(String iconName) {
		this.iconName = iconName;
	}

	public String getIconName() {
		return this.iconName;
	}
}
