/*
 * Lets an enum serve as a sort column, since every enum already provides ordinal().
 */
package com.quabelor.reb.client.reporting;

import java.io.Serializable;

public interface NotificationSortColumn extends Serializable {
	public int ordinal();
}
