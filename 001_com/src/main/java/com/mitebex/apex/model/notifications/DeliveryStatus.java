/*
 * Possible delivery states, as reported by Alert's getDeliveryStatus.
 */
package com.mitebex.apex.model.notifications;

public enum DeliveryStatus 
{	 
	NOTIFYING
	,DELIVERED 
	,DEVICE_DELIVERED
	,DEVICE_READ	
	,RESPONDED 
	, FAILED
    , CANCELLED
    , HAS_REPLACEMENT
    , NOT_DELIVERED
}
