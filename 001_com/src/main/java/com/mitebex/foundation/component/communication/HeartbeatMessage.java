/*
 * Implements the MessageBusMessage contract with a class that has no fields, so it holds no
 * message state, and every method throws FoundationRuntimeException. This covers the getters,
 * setters, subscriber scoring and delivery tracking alike. None of the methods declares a throws
 * clause, so that exception must be unchecked. Any bus code that reads, routes, scores or clones
 * an instance stops at its first call, whatever the order of calls.
 */
package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.exceptions.FoundationRuntimeException;
import com.mitebex.foundation.type.Priority;

import java.util.Date;

/**
 * Heartbeat message; none of its members are implemented.
 */
public class HeartbeatMessage implements MessageBusMessage {

	/**
	 * Public with a MessageBusMessage return type, a covariant narrowing of Object.clone; it
	 * throws before Object.clone could run, so no Cloneable check ever happens.
	 */
	public MessageBusMessage clone() {
		throw new FoundationRuntimeException("not implemented");
	}

	/**
	 * No replacement message is produced; the exception takes the place of the return value.
	 */
	public MessageBusMessage deliveryFailed() {
		throw new FoundationRuntimeException("not implemented");
	}

	public Date getAttemptTime() {
		throw new FoundationRuntimeException("not implemented");
	}

	public String getCompanyName() {
		throw new FoundationRuntimeException("not implemented");
	}

	public int getConsumerDeliveryLimit() {
		throw new FoundationRuntimeException("not implemented");
	}

	/**
	 * Primitive returns here and in the boolean queries get no default of zero or false; callers
	 * receive the exception instead.
	 */
	public long getId() {
		throw new FoundationRuntimeException("not implemented");
	}

	public RoutingCriteria getMessageProperties() {
		throw new FoundationRuntimeException("not implemented");
	}

	public MessageBusComponentDescriptor getPoster() {
		throw new FoundationRuntimeException("not implemented");
	}

	public Long getTimeToLive() {
		throw new FoundationRuntimeException("not implemented");
	}

	public boolean isExternalServiceRequest() {
		throw new FoundationRuntimeException("not implemented");
	}

	public boolean isImmediatePost() {
		throw new FoundationRuntimeException("not implemented");
	}

	public boolean isTransient() {
		throw new FoundationRuntimeException("not implemented");
	}

	/**
	 * Both scoring overloads throw before looking at their arguments, so a null criteria or helper
	 * changes nothing.
	 */
	public int scoreSubscriber(RoutingCriteria subscriberProperties) {
		throw new FoundationRuntimeException("not implemented");
	}

	public int scoreSubscriber(RoutingCriteria subscriberProperties, RoutingHelper helper) {
		throw new FoundationRuntimeException("not implemented");
	}

	/**
	 * Setters store nothing, and the matching getters throw as well, so a value set here can never
	 * be read back.
	 */
	public void setAttemptTime(Date attemptTime) {
		throw new FoundationRuntimeException("not implemented");
	}

	public void setCompanyName(String companyName) {
		throw new FoundationRuntimeException("not implemented");
	}

	public void setId(long id) {
		throw new FoundationRuntimeException("not implemented");
	}

	public void setPoster(MessageBusComponentDescriptor poster) {
		throw new FoundationRuntimeException("not implemented");
	}

	public void setTimeToLive(Long timeToLive) {
		throw new FoundationRuntimeException("not implemented");
	}

	public Date getCreatedTime() {
		throw new FoundationRuntimeException("not implemented");
	}

	public void setCreatedTime(Date createdTime) {
		throw new FoundationRuntimeException("not implemented");
	}

	public void setMessageStatus(Status status) {
		throw new FoundationRuntimeException("not implemented");
	}

	public Status getMessageStatus() {
		throw new FoundationRuntimeException("not implemented");
	}

	public void setPriority(Priority priority) {
		throw new FoundationRuntimeException("not implemented");
	}

	public Priority getPriority() {
		throw new FoundationRuntimeException("not implemented");
	}

	public String getMessageGroup() {
		throw new FoundationRuntimeException("not implemented");
	}

	public void setMessageGroup(String messageGroup) {
		throw new FoundationRuntimeException("not implemented");
	}

	public boolean attempted() {
		throw new FoundationRuntimeException("not implemented");
	}

	public boolean isInProgress() {
		throw new FoundationRuntimeException("not implemented");
	}

	public String getComponentMessageGroup() {
		throw new FoundationRuntimeException("not implemented");
	}

	public boolean wasDeliveredToConsumer() {
		throw new FoundationRuntimeException("not implemented");
	}

	public void deliveredToConsumer() {
		throw new FoundationRuntimeException("not implemented");
	}

	/**
	 * The key and value are ignored because no property storage exists.
	 */
	public void setProperty(MsgProp key, Object value) {
		throw new FoundationRuntimeException("not implemented");
	}

	/**
	 * The unbounded T lets a caller assign the result to any type, but the throw comes before any
	 * value is returned, so no cast ever takes place at the call site.
	 */
	public <T> T getProperty(MsgProp key) {
		throw new FoundationRuntimeException("not implemented");
	}

}
