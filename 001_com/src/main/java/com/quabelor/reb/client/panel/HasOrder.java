/*
 * Lets an object expose a short sort position that persistence code reads and writes.
 */
package com.quabelor.reb.client.panel;

public interface HasOrder
{
	short getOrderforDAO();
	
	void setOrderForDAO(short order);
	
}
