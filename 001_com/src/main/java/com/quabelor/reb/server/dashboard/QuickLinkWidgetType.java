/*
 * Lists the kinds of quick link a QuickLinkWidget can be set to.
 */
package com.quabelor.reb.server.dashboard;

public enum QuickLinkWidgetType {
	INBOX,
	MANAGE_DEVICES,
	MANAGE_GROUPS,
	MANAGE_RELEVANCE_ENGINES,
	MANAGE_SUBSCRIPTIONS,
	MANAGE_USERS,
	SEND_MESSAGE,
	TUTORIALS
}
