/*
 * Site attributes as constants; their ordinals follow declaration order.
 */
package com.quabelor.reb.client.site;

public enum SiteAttribute {
	NAME,
	ADDRESS,
	COUNTRY;
}
