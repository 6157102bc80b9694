/*
 * Defines the shared contract for event-like objects: identity (numeric id, UUID, request id),
 * ownership and routing data (company, domain, application, message panel, presentation),
 * lifecycle state (status, creation date, priority) and the payload an event carries (commodity
 * fields, metadata, voice message, typed property values). Callers read payload values through the
 * variable accessors instead of walking the commodity themselves. AbstractEventImpl supplies the
 * common behaviour, while the commodity and metadata getters are left to its subclasses.
 */
package com.mitebex.apex.model.event;

import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.type.Priority;
import com.quabelor.reb.client.properties.event.EventPropertyValue;
import com.quabelor.reb.client.system.SystemMessageType;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface AbstractEvent {
	public static final String DEFAULT_DOMAIN = "default";
	
	long getId();
	void setId(long id);
	
	UUID getUUID();
	void setUUID(UUID uuid);
	
	Long getEnhancedMessageId();
	void setEnhancedMessageId(Long enhancedMessageIdentifier);
	/**
	 * In AbstractEventImpl this is true only when the enhanced message id is non-null and not
	 * zero.
	 */
	boolean isEnhancedMessage();
	
	String getDomainName();
	void setDomainName(String domainName);
	EventDomain getDomain();
	void setDomain(EventDomain domain);
	
	EventCommodity getEventCommodity();
	void setEventCommodity(EventCommodity eventCommodity);
	boolean hasEventCommodity();
	
	String getSender();
	void setSender(String senderMailAddress);
	
	/**
	 * In AbstractEventImpl a blank override field yields null rather than an empty string.
	 */
	String getSenderOverride();
	
	Iterator<CommodityField> getVariables();
	Map<String, ScriptVariable> extractAsScriptVariables();
	/**
	 * These lookups return an empty string or an empty list in AbstractEventImpl when the
	 * commodity has no such field, never null.
	 */
	String getVariable(String key);
	String getMetadataVariable(String key);
	List<String> getListVariable(String key);
	
	Date getCreationDate();
	void setCreationDate(Date creationDate);
	
	/**
	 * Returns null, not an empty collection, when no domain is set.
	 */
	Collection<Predicate> getRankedPredicates();
	
	ScriptPackageVersion getScriptPackageVersion();
	void setScriptPackageVersion(ScriptPackageVersion scriptPackageVersion);
	
	EventStatus getStatus();
	void setStatus(EventStatus status);
	boolean isTerminated();
	
	EventMetadata getEventMetadata();
	void setEventMetadata(EventMetadata eventMetadata);
	
	long getCompanyId();
	void setCompanyId( long companyId );
	
	String getCompanyName();
	void setCompanyName( String company );
	
	VoiceMessage getVoiceMessage();
	void setVoiceMessage(VoiceMessage aVoiceMessageToSet);
	
	String getLastActionUser();
	void setLastActionUser(String lastActionUser);
	
	String getApplicationName();
	void setApplicationName( String applicationName );
	
	String getMessagePanelName();
	void setMessagePanelName( String messagePanelName );
	
	SystemMessageType getSystemMessageType();
	void setSystemMessageType(SystemMessageType systemMessageType);
	
	Priority getPriority();
	void setPriority(Priority priority);
	
	Long getMessagePanelId();
	void setMessagePanelId(Long messagePanelId);
	
	Long getApplicationId();
	void setApplicationId(Long applicationId);
	
	Long getPresentationId();
	void setPresentationId(Long presentationId);
	
	void setRequestId(UUID requestId);
	UUID getRequestId();
	
	Set<EventPropertyValue> getPropertyValues();
	void setPropertyValues(Set<EventPropertyValue> values);
	
	/**
	 * Returns null instead of an empty map when no property produced an entry.
	 */
	Map<String, Object> getPropertyMap();
}
