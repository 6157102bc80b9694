/*
 * Declares a receiver for three kinds of health-related bus messages (system health, protocol
 * provider and user service provider notifications) and two health-check entry points. Extending
 * ExceptionListener also obliges each implementation to handle exceptionThrown(Exception).
 */
package com.mitebex.apex.component.monitor.health;

import com.mitebex.apex.component.communication.messages.ProtocolProviderNotificationMessage;
import com.mitebex.apex.component.communication.messages.SystemHealthMessage;
import com.mitebex.apex.component.communication.messages.UserServiceProviderNotificationMessage;

import java.beans.ExceptionListener;
import java.util.Map;

public interface HealthMonitor extends ExceptionListener{

	public void receiveSystemHealthMessage(SystemHealthMessage message);
	public void receiveProtocolProviderNotificationMessage(ProtocolProviderNotificationMessage message);
	public void receiveUserServiceProviderNotificationMessage(UserServiceProviderNotificationMessage message);

	public void performServiceProviderHealthCheck();
	public void performIntegrationServicesHealthCheck(Map<String, Object> scriptContext);
}
