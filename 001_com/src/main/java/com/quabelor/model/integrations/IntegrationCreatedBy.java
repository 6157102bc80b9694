/*
 * The values held in Integration.createdBy; the enum carries no data or behaviour.
 */
package com.quabelor.model.integrations;

public enum IntegrationCreatedBy {
	IB,FLOW
}
