/*
 * Holds the state common to events and event templates and implements the derived queries over it.
 * Getting the commodity and metadata is left to subclasses; getVariable, getListVariable,
 * getSenderOverride, getVariables and extractAsScriptVariables all go through that getter, so each
 * needs a non-null commodity. getPropertyMap flattens the typed property values into one sorted
 * map keyed by property name, with per-language keys for translated text. Terminal-status checks
 * go through the static isTerminated helper, and priority is kept non-null from construction on.
 */
package com.mitebex.apex.model.event;

import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.properties.event.EventPropertyValue;
import com.quabelor.reb.client.properties.event.HierarchyEventPropertyValue;
import com.quabelor.reb.client.properties.event.HierarchyEventPropertyValueChildRow;
import com.quabelor.reb.client.properties.event.ListEventPropertyValue;
import com.quabelor.reb.client.properties.event.ListEventPropertyValueChildRow;
import com.quabelor.reb.client.properties.event.TextEventPropertyValue;
import com.quabelor.reb.client.system.SystemMessageType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractEventImpl extends AlarmPointModelObject implements AbstractEvent {
	
	protected static final String COMPANY_KEY = "company";
	
	/**
	 * Starting value for priority, so getPriority has a value before any setPriority call.
	 */
	protected static final Priority DEFAULT_PRIORITY = Priority.MEDIUM;
	
	/**
	 * Determine if an event status is terminal
	 * @param status the status to check
	 * @return true if the status is a terminal status 
	 */
	public static boolean isTerminated(EventStatus status) {
		return (status == EventStatus.TERMINATED ||
				status == EventStatus.TERMINATED_BY_USER ||
				status == EventStatus.TERMINATED_EXTERNAL ||
				status == EventStatus.TERMINATED_WITH_ERR ||
				status == EventStatus.TERMINATED_EXT_FAILFILL ||
				status == EventStatus.TERMINATED_FAILFILL ||
				status == EventStatus.TERMINATED_EXT_PASSFILL ||
				status == EventStatus.TERMINATED_PASSFILL);
	}
	
	private static final long serialVersionUID = -7420018296286810576L;
	
	/**
	 * Protected so that subclasses can back the abstract getEventCommodity; hasEventCommodity
	 * reads this field directly.
	 */
	protected EventCommodity eventCommodity;
	
	protected EventMetadata eventMetadata;
	
	private String messagePanelName;

	private String applicationName;

	private SystemMessageType systemMessageType;
	
	private String domainName;
	
	private EventDomain domain;
	
	private Date creationDate;
	
	private Long enhancedMessageId;
	
	private ScriptPackageVersion scriptPackageVersion;

	private String sender;
	
	private EventStatus status;

	private long companyId;
	
	private String companyName;
	
	private VoiceMessage voiceMessage;

	private String lastActionUser;
	
	/**
	 * Kept non-null: it starts at DEFAULT_PRIORITY and setPriority rejects null.
	 */
	private Priority priority = DEFAULT_PRIORITY;
	
	private Long messagePanelId;
	
	private Long presentationId;

    private Long applicationId;
    
    /**
     * A boxed Boolean, so null is a third state distinct from true and false.
     */
    private Boolean passResponseCount;

    private UUID requestId;
	
	/**
	 * Each new instance gets its own random UUID; setUUID can replace it, for example with a
	 * stored value.
	 */
	private UUID uuid = UUID.randomUUID();
	
	/**
	 * Starts as an empty set, but setPropertyValues accepts null, which is why getPropertyMap
	 * checks for null first.
	 */
	private Set<EventPropertyValue> propertyValues = new HashSet<EventPropertyValue>(0);
   
	private UUID version;
	
	public AbstractEventImpl() {
		super();
	}

	@Override
	public Map<String, ScriptVariable> extractAsScriptVariables() {
		// Goes through the subclass getter, so the commodity must be present or this throws a
		// NullPointerException.
		return getEventCommodity().extractAsScriptVariables(true, true);
	}

	@Override
	public UUID getUUID() {
		return uuid;
	}
	
	@Override
	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public void setCreationDate(Date theDate) {
		creationDate = theDate;
	}	

	@Override
	public long getCompanyId() {
		return companyId;
	}
	
	@Override
	public void setCompanyId( long companyId ) {
		this.companyId = companyId;
	}
	
	@Override
	public String getCompanyName() {
		return companyName;
	}
	
	@Override
	public void setCompanyName( String company ) {
		this.companyName = company;
	}
	
	@Override
	public VoiceMessage getVoiceMessage() {
		return voiceMessage;
	}

	@Override
	public void setVoiceMessage(VoiceMessage aVoiceMessageToSet) {
		voiceMessage = aVoiceMessageToSet;
	}
	
	@Override
	public String getLastActionUser() {
		return lastActionUser;
	}
	
	@Override
	public void setLastActionUser(String lastActionUser) {
		// Values the utility counts as empty are ignored, so an already recorded user is kept and
		// the field cannot be cleared through this setter.
		if (!StringUtility.isEmptyString(lastActionUser)) {
			this.lastActionUser = lastActionUser;
		}
	}
	
	@Override
	public String getApplicationName() {
		return applicationName;
	}

	@Override
	public void setApplicationName( String applicationName ) {
		this.applicationName = applicationName;
	}
	
	@Override
	public String getMessagePanelName() {
		return messagePanelName;
	}

	@Override
	public void setMessagePanelName( String messagePanelName ) {
		this.messagePanelName = messagePanelName;
	}
	
	@Override
	public SystemMessageType getSystemMessageType() {
		return this.systemMessageType;
	}
	
	@Override
	public void setSystemMessageType(SystemMessageType systemMessageType) {
		this.systemMessageType = systemMessageType;
	}
	
	@Override
	public Priority getPriority() {
		// Holds by the field's invariant; it is only checked when the JVM runs with assertions
		// enabled.
		assert priority != null;
		
		return priority;
	}
	
	@Override
	public void setPriority(Priority priority) {
		// Rejecting null here is what lets getPriority promise a non-null result.
		if (priority == null) {
			throw new IllegalArgumentException("priority null");
		}
		this.priority = priority;
	}
	
	@Override
	public Long getMessagePanelId() {
		return messagePanelId;
	}
	
	@Override
	public void setMessagePanelId(Long messagePanelId) {
		this.messagePanelId = messagePanelId;
	}
	
	@Override
	public Long getApplicationId() {
		return applicationId;
	}
	
	@Override
	public void setApplicationId(Long applicationId) {
		this.applicationId = applicationId;
	}
	
	@Override
	public Long getPresentationId() {
		return presentationId;
	}

    @Override
    public void setPresentationId(Long presentationId) {
        this.presentationId = presentationId;
    }

	public Boolean getPassResponseCount() {
		return passResponseCount;
	}

	public void setPassResponseCount(Boolean passResponseCount) {
		this.passResponseCount = passResponseCount;
	}


	@Override
	public EventDomain getDomain() {
		return domain;
	}

	@Override
	public void setDomain(EventDomain domain) {
		this.domain = domain;
	}

	@Override
	public String getDomainName() {
		return this.domainName;
	}
	
	@Override
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	

	@Override
	public Long getEnhancedMessageId() {
		return enhancedMessageId;
	}

	@Override
	public void setEnhancedMessageId(Long enhancedMessageIdentifier) {
		this.enhancedMessageId = enhancedMessageIdentifier;
	}

	/**
	 * Subclasses decide where the metadata comes from; getMetadataVariable reads it only through
	 * this getter.
	 */
	@Override
	public abstract EventMetadata getEventMetadata();

	@Override
	public void setEventMetadata(EventMetadata eventMetadata) {
		this.eventMetadata = eventMetadata;
	}

	@Override
	public abstract EventCommodity getEventCommodity();

	@Override
	public void setEventCommodity(EventCommodity eventCommodity) {
		this.eventCommodity = eventCommodity;
	}

	@Override
	public List<String> getListVariable(String key) {
		List<String> retVal = new ArrayList<String>();
		
		// The existence check runs first, so a missing field gives a fresh empty list instead of
		// whatever getStringListValue would return for an unknown key.
		if (getEventCommodity().fieldExists(key)) {
			retVal = getEventCommodity().getStringListValue(key);
		}
		
		return retVal;
	}

	@Override
	public Collection<Predicate> getRankedPredicates() {
		if (null == getDomain()) {
			return null;
		}
		
		return getDomain().getRankedPredicates();
	}

	@Override
	public ScriptPackageVersion getScriptPackageVersion() {
		return scriptPackageVersion;
	}

	@Override
	public void setScriptPackageVersion(ScriptPackageVersion scriptPackageVersion) {
		this.scriptPackageVersion = scriptPackageVersion;
	}

	@Override
	public String getSender() {
		return sender;
	}
	
	@Override
	public String getSenderOverride() {
		// StringUtils.isBlank treats null, empty and whitespace-only values alike, so any of them
		// is reported as no override.
		String senderOverride = getEventCommodity().getStringValue("xm_emailSenderOverride"); 
		return StringUtils.isBlank(senderOverride) ? null : senderOverride; 
	}

	@Override
	public void setSender(String sender) {
		this.sender = sender;
	}

	/*
	 * Returns the commodity field value for the key, or an empty string if the field does not exist.
	 */
	@Override
	public String getVariable(String key) {
		String retVal = "";
		
		if (getEventCommodity().fieldExists(key)) {
			retVal = getEventCommodity().getStringValue(key);
		}
		return retVal;
	}

	/*
	 * Only the web-service-initiated metadata variable is supported; anything else yields an empty string.
	 */
	@Override
	public String getMetadataVariable(String key) {
		
		String retVal = "";
		
		// The key is matched ignoring case and must not be null, since it is dereferenced. A null
		// metadata value also falls back to the empty string.
		if (key.equalsIgnoreCase("xm_webServiceInitiated") 
				&& getEventMetadata().getxMWebServiceInitiated() != null) {
			retVal = getEventMetadata().getxMWebServiceInitiated();
		}
		
		return retVal;
		
	}		
		
	@Override
	public Iterator<CommodityField> getVariables() {
		return getEventCommodity().getFieldIterator();
		
	}
	
	@Override
	public boolean isTerminated() {
		// Delegates to the static helper, so an event whose status was never set reports false.
		return isTerminated(getStatus());
	}
	
	@Override
	public boolean hasEventCommodity() {
		// Checks the stored field rather than calling the abstract getEventCommodity.
		return this.eventCommodity != null;
	}
	
	@Override
	public EventStatus getStatus() {
		return status;
	}
	
	@Override
	public void setStatus(EventStatus status) {
		this.status = status;
	}
	
	@Override
	public boolean isEnhancedMessage() {
		// For example id 42 gives true, while null or 0 gives false; the Long is unboxed for the
		// comparison only after the null check.
		return getEnhancedMessageId() != null && getEnhancedMessageId() != 0;
	}
	
	@Override
	public UUID getRequestId() {
		return requestId;
	}
	
	@Override
	public void setRequestId(UUID requestId) {
		this.requestId = requestId;
	}
	
	@Override
	public Set<EventPropertyValue> getPropertyValues() {
		return propertyValues;
	}
	
	@Override
	public void setPropertyValues(Set<EventPropertyValue> values) {
		this.propertyValues = values;
	}
	
	@Override
	public Map<String, Object> getPropertyMap() {
		// A TreeMap keeps the keys sorted by name, so iteration order does not depend on the set's
		// order.
		Map<String, Object> properties = new TreeMap<>();
		if (getPropertyValues() != null) {
			for(EventPropertyValue propertyValue : getPropertyValues()) {
				switch (propertyValue.getType()) {
				case TEXT:
					TextEventPropertyValue textValue = (TextEventPropertyValue)propertyValue;
					// Each translation becomes its own entry: a property "Region" with a language
					// whose description is "English" is stored under "Region#english", and one
					// with no language under "Region". With no translations, only an integrated
					// property gets a key, mapped to null; otherwise the property is left out.
					if (CollectionUtils.isNotEmpty(textValue.getValue())) {
						textValue.getValue().forEach(translation -> properties.put(textValue.getName() + makeLanguageSuffix(translation.getLanguage()), translation.getValue()));
					} else if (textValue.isIntegrated()) {
						properties.put(textValue.getName(), null);
					}
					
					break;
				case HIERARCHY:
					// Each child row becomes a map with "category" and "value" keys, listed in the
					// order the rows are returned.
					List<Map<String, Object>> hierarchyProps = new ArrayList<Map<String, Object>>();
					for (HierarchyEventPropertyValueChildRow childRow : ((HierarchyEventPropertyValue)propertyValue).getValue()) {
						Map<String, Object> values = new HashMap<String, Object>();
						values.put("category", childRow.getCategory());
						values.put("value", childRow.getValue());
						hierarchyProps.add(values);
					}
					properties.put(propertyValue.getName(), hierarchyProps);
					break;
				case LIST_TEXT_MULTI_SELECT:
					ArrayList<String> listProps = new ArrayList<>();
					for (ListEventPropertyValueChildRow row : ((ListEventPropertyValue)propertyValue).getValue()) {
						listProps.add(row.getValue());
					}
					properties.put(propertyValue.getName(), listProps);
					break;
				case LIST_TEXT_SINGLE_SELECT:
					// Expects at least one row; only the first row's value is stored, as a single
					// value rather than a list.
					ListEventPropertyValueChildRow row = ((ListEventPropertyValue)propertyValue).getValue().get(0);
					properties.put(propertyValue.getName(), row.getValue());
					break;
				default:
					// Any other type is stored under its name with its raw value, unconverted.
					properties.put(propertyValue.getName(), propertyValue.getValue());
					break;
				}
			}
		}
		// An empty result is reported as null, so callers must handle null rather than an empty
		// map.
		return properties.size() > 0 ? properties : null;
	}
	
	private String makeLanguageSuffix(Language lang) {
		// Lower-cases the language description and prefixes "#", e.g. "French" gives "#french"; a
		// null language adds no suffix.
		return lang == null ? "" : "#" + lang.getDescription().toLowerCase();
	}
}
