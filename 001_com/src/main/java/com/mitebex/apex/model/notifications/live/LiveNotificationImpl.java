/*
 * Holds the per-device leg of a notification: device type, PIN, delivery provider, retry counters,
 * content and a lifecycle state. Incoming events reach process, which passes each event status to
 * the matching handler on the current LiveNotificationState, giving the handler this notification
 * to act on. Content is read first from a transient map and then from a persistent commodity. That
 * commodity is stored in the inherited device-content map under this notification's device type.
 * terminate moves the notification to DELINKED and records an audit event.
 * createDispatchNotification copies selected fields into a new DispatchLiveNotificationImpl.
 */
package com.mitebex.apex.model.notifications.live;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointUninitializedException;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.messaging.OrgSenderOverride;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationBase;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.foundation.interpreter.invoqscript.Variable;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.system.SystemMessageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Configurable;

@Configurable("liveNotification")
public class LiveNotificationImpl extends NotificationBase implements LiveNotification
{
    /**
     * tells the version of the class that is being serialized
     */
    private static final long serialVersionUID = 1L;

    /**
     * Upper bound on errorMessage; setErrorMessage keeps only the first 2000 characters of a
     * longer message.
     */
    private static final int MAX_ERROR_MSG_LENGTH = 2000;

    /**
     * Transient, so it is lost on Java serialization and must be set again before
     * buildDescriptionString, which dereferences it.
     */
    private transient SourceNotification root;

    private boolean device2WayCapability = true;

    private GlobalPIN devicePIN;

    /**
     * Current lifecycle state; process delegates every event to it, and DELINKED is the only state
     * that counts as completed or terminated.
     */
    private LiveNotificationState state;

    /**
     * Needed by checkData, getDebugString and createDispatchNotification; getDeliveryProvider
     * throws while this is null.
     */
    private ProtocolServiceProvider provider;

    private int retryAttempts = 0;

    private boolean delivered = false;

    private int sequenceNumber;

    @Deprecated
    private int messageCoding = 1;

    private DeviceType deviceType;

    private NotificationPriority priority;

    private String errorMessage;

    /**
     * Set to the current time at the end of each process call, and lazily to the current time on
     * first read.
     */
    private Date lastAttemptedDate;

    private boolean replyReceived;

    /**
     * Null until a query is recorded; getLastQueryDate fills it with the creation date, which
     * hasNotificationQueriedStatus does not count as a query.
     */
    private Date lastQueryDate;

    /**
     * Primitive, so it defaults to 0, and setDeviceId can ignore null without ever clearing it.
     */
    private long deviceId;

    /**
     * Not serialized, so it reads as null after deserialization until set again.
     */
    private transient Long ownerNodeId;

    private long deliveredSegments = 0;

    /**
     * Counter separate from retryAttempts; this one is copied into dispatch notifications,
     * retryAttempts is not.
     */
    private int voicemailRetryAttempts = 0;

    /**
     * content of this live notification.
     */
    private Map<String, CommodityField> transientContent = null;

    /**
     * Of the deprecated fields below, only the country code, dial code, text-phone flag, global
     * web server URL and extension flag are copied into dispatch notifications.
     */
    @Deprecated
    private boolean textPhoneUsingCountryCode;

    @Deprecated
    private String countryDialCode;

    @Deprecated
    private String countryCode;

    @Deprecated
    private String globalWebServerUrl;

    @Deprecated
    private Set<OrgSenderOverride> orgSenderOverrides;

    @Deprecated
    private boolean phoneExtensionEnabled;

    @Deprecated
    private Long WaitBeforeExtensionDial;

    @Deprecated
    private String hostnamePrefix;

    @Deprecated
    private String companyWebServerUrl;
    
    @Deprecated
    private String viralTrailTwilioSmsCnsClientId;

    @Deprecated
    private String popResponseInstructions;

    @Override
    public long getDeliveredSegments()
    {
        return deliveredSegments;
    }

    @Override
    public void setDeliveredSegments( long deliveredSegments )
    {
        this.deliveredSegments = deliveredSegments;
    }

    /**
     * Defaults to the creation date when no query has been recorded yet.
     */
    public Date getLastQueryDate()
    {
        // The default is stored in the field, so hasNotificationQueriedStatus then sees a date
        // equal to the creation date and still reports false.
        if ( lastQueryDate == null )
        {
            setLastQueryDate( getCreationDate() );
        }
        return lastQueryDate;
    }

    @Override
    public void setLastQueryDate( Date lastQueryDate )
    {
        this.lastQueryDate = lastQueryDate;
    }

    @Override
    public DeviceType getDeviceType()
    {
        return deviceType;
    }

    @Override
    public void setDeviceType( DeviceType deviceType )
    {
        this.deviceType = deviceType;
    }

    @Override
    public SourceNotification getRoot()
    {
        return root;
    }

    @Override
    public void setRoot( SourceNotification root )
    {
        this.root = root;
    }

    @Override
    public int getRetryAttempts()
    {
        return retryAttempts;
    }

    @Override
    public void setRetryAttempts( int retryAttempts )
    {
        this.retryAttempts = retryAttempts;
    }

    @Override
    public ProtocolServiceProvider getDeliveryProvider()
    {
        // Fails fast with AlarmPointUninitializedException instead of returning null, so callers
        // can use the result directly.
        if ( provider == null )
        {
            throw new AlarmPointUninitializedException( logString( LogMessages.UNINI_SP ) );
        }
        return provider;
    }

    @Override
    public void setDeliveryProvider( ProtocolServiceProvider provider )
    {
        this.provider = provider;
    }
    
    /**
     * Starts in CREATED under the LIVE category with no reply; because state is still null here,
     * setState logs a change from null to CREATED.
     */
    public LiveNotificationImpl()
    {
        setState( LiveNotificationState.CREATED );
        setCategory( NotificationCategory.LIVE );

        setReplyReceived( false );
    }

    /**
     * Returns the commodity stored under the current device type. With allowCreate false, a
     * missing entry yields null. With true, a new empty commodity is added. The first read is
     * unlocked for the common case. The lookup is repeated inside a lock on the map so two callers
     * of this method cannot each create a commodity for the same type and lose one of them.
     */
    private NotificationCommodity getPersistentContent(boolean allowCreate)
    {
        NotificationCommodity persistentContent = getDeviceContent( ).get( getDeviceType( ) );
        if ( persistentContent == null && allowCreate)
        {
            synchronized ( getDeviceContent( ) )
            {
                persistentContent = getDeviceContent( ).get( getDeviceType( ) );
                if ( persistentContent == null )
                {
                    persistentContent = new NotificationCommodity( );
                    getDeviceContent( ).put( getDeviceType( ), persistentContent );
                }
            }
        }

        return persistentContent;
    }

    @Override
    public GlobalPIN getDevicePIN()
    {
        return devicePIN;
    }

    @Override
    public void setDevicePIN( GlobalPIN devicePIN )
    {
        this.devicePIN = devicePIN;
    }

    @Override
    public void setDevice2WayCapability( boolean device2WayCapability )
    {
        this.device2WayCapability = device2WayCapability;
    }

    @Override
    public boolean getDevice2WayCapability()
    {
        return device2WayCapability;
    }

    /**
     * Logs a trace only when the state actually changes, including the first assignment from null;
     * setting the same state again is silent.
     */
    @Override
    public void setState( LiveNotificationState newState )
    {
        if ( state == null || !state.equals( newState ) )
        {
            logTrace( LogMessages.STATE_CHANGE, getId(), state, newState );
        }
        state = newState;
    }

    @Override
    public LiveNotificationState getState()
    {
        return state;
    }

    @Override
    public boolean isDelivered()
    {
        return delivered;
    }

    @Override
    public void setDelivered( boolean isDelivered )
    {
        delivered = isDelivered;
    }

    @Override
    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    @Override
    public void setSequenceNumber( int sequenceNumber )
    {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * When nothing has been recorded yet, the current time is stored and returned, so the first
     * read fixes the value for later reads.
     */
    @Override
    public Date getLastAttemptedDate()
    {
        if ( lastAttemptedDate == null )
        {
            setLastAttemptedDate( new Date() );
        }
        return lastAttemptedDate;
    }

    @Override
    public void setLastAttemptedDate( Date lastAttemptedDate )
    {
        this.lastAttemptedDate = lastAttemptedDate;
    }

    /**
     * Always throws; events reach a live notification through process instead.
     */
    @Override
    public Set<Notification> publish( NotificationEvent event )
    {
        throw new AlarmPointInvalidStateException( logString( LogMessages.NO_PUBLISH ) );
    }

    /**
     * Synchronized so events for one notification are handled one at a time. Each status maps to
     * exactly one handler on the current state, and any status without a case goes to
     * processDefault.
     */
    @Override
    public synchronized void process( NotificationEvent event )
    {
        // now work with the State Pattern
    	logDebug(LogMessages.PROCESS_EVENT_BEGIN_SAVE, getState(), event.getStatus());
        logDebug(LogMessages.PROCESS_EVENT, 
        		getId(), getState(), event.getStatus());
        switch ( event.getStatus() )
        {
            case PUBLISH:
                getState().processPublish( this, event );
                break;
            case RESUME:
                getState().processResume( this, event );
                break;
            case PROVIDER_DELIVERED:
                getState().processProviderDelivered( this, event );
                break;
            case PROVIDER_QUEUED:
                getState().processProviderQueued( this, event );
                break;
            case DEVICE_DELIVERED:
                getState().processDeviceDelivered( this, event );
                break;
            case DEVICE_READ:
                getState().processDeviceRead( this, event );
                break;
            case SUSPEND:
                getState().processSuspend( this, event );
                break;
            case QUERY_FAILURE:
                getState().processQueryFailure( this, event );
                break;
            case CONNECTION_FAILURE:
                getState().processConnectionFailure( this, event );
                break;
            case DEVICE_ATTEMPT_FAILURE:
                getState().processDeviceAttemptFailure( this, event );
                break;
            case VOICEMAIL_ATTEMPT_RETRY:
            	getState().processVoicemailRetriableError( this, event );
            	break;
            case DELIVERY_FAILURE:
                getState().processDeliveryFailure( this, event );
                break;
            case PROVIDER_TIMEOUT:
                getState().processProviderTimeout( this, event );
                break;
            case RECEIVED_RESPONSE:
                getState().processReceivedResponse( this, event );
                break;
            case DELIVERED:
                getState().processDelivered( this, event );
                break;
            case DELINKED:
                getState().processDelinked( this, event );
                break;
            case DISPATCHED:
                getState().processDispatched( this, event );
                break;
            case TIMED_OUT:
                getState().processTimedOut( this, event );
                break;
            case PROXY_QUEUED:
                getState().processProxyQueued( this, event );
                break;
            case CNS_PROVIDER_DELIVERED:
                getState().processCnsProviderDelivered( this, event );
                break;
            default:
                getState().processDefault( this, event );
                break;
        }

        // Runs after every handler that returns normally, processDefault included; if a handler
        // throws, the attempt time is left unchanged.
        setLastAttemptedDate( new Date() );

        logDebug( LogMessages.PROCESS_EVENT_COMPLETE );
    }

    /**
     * The PIN must be non-null and non-empty unless the provider's protocol is VDEVICE; the
     * provider's own checks run afterwards. With no provider set, the first getDeliveryProvider
     * call throws AlarmPointUninitializedException before the PIN is looked at.
     */
    @Override
    public void checkData() throws AlarmPointInvalidDataException
    {
        // check deliveryPIN -- ONLY if delivery provider category is NOT VDEVICE
        GlobalPIN globalPIN = getDevicePIN();
        if ( !(getDeliveryProvider().getProtocolCategory() == MessageProtocol.VDEVICE) )
        {
            if ( (globalPIN == null || StringUtility.isEmptyString( globalPIN.toString() )) )
            {
                throw new AlarmPointInvalidDataException( logString( LogMessages.EMPTY_PIN ) );
            }
        }

        getDeliveryProvider().checkData();
    }

    @Deprecated
    public int getMessageEncoding()
    {
        return messageCoding;
    }

    @Deprecated
    public void setMessageEncoding( int messageCoding )
    {
        this.messageCoding = messageCoding;
    }

    @Override
    public NotificationPriority getPriority()
    {
        return priority;
    }

    @Override
    public void setPriority( NotificationPriority priority )
    {
        this.priority = priority;
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Example: a 2500-character message is stored as its first 2000 characters; null or a short
     * message is stored as given.
     */
    @Override
    public void setErrorMessage( String erorMessage )
    {
        // set the error message, truncated to the maximum length if necessary.
        if ( erorMessage != null && erorMessage.length() > MAX_ERROR_MSG_LENGTH )
            this.errorMessage = erorMessage.substring( 0, MAX_ERROR_MSG_LENGTH );
        else
            this.errorMessage = erorMessage;
    }

    @Override
    public boolean isReplyReceived()
    {
        return replyReceived;
    }

    @Override
    public void setReplyReceived( boolean replyReceived )
    {
        this.replyReceived = replyReceived;
    }

    /**
     * Returns true whatever the current state, DELINKED included.
     */
    @Override
    public boolean isActiveState()
    {
        return true;
    }

    /**
     * Same test as isTerminated: only DELINKED counts.
     */
    @Override
    public boolean isCompleted()
    {
        return state == LiveNotificationState.DELINKED;
    }

    /**
     * Mainly for logging purposes.
     */
    @Override
    public String getDebugString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( super.getDebugString() );
        sb.append( ", Sequence=" );
        sb.append( getSequenceNumber() );
        sb.append( ", State=" );
        sb.append( getState() );
        sb.append( ", Provider=" );
        // Throws AlarmPointUninitializedException when no provider is set, so even this debug
        // output needs an initialized provider.
        ProtocolServiceProvider psp = getDeliveryProvider();
        sb.append( psp.getName() );
        sb.append( ", Provider Category=" );
        sb.append( psp.getProtocolCategory().getName() );
        return sb.toString();
    }

    /**
     * Boxes the primitive field, so it never returns null; an id never set reads as 0.
     */
    @Override
    public Long getDeviceId()
    {
        return deviceId;
    }

    /**
     * A null argument is ignored and the previous id kept.
     */
    @Override
    public void setDeviceId( Long deviceId )
    {
        if ( deviceId != null ) this.deviceId = deviceId;
    }

    /**
     * Reads the raw field instead of getLastQueryDate, so an unset date gives false. The
     * comparison is strict: with creation at 1000 ms, a query date of 1000 gives false and 1500
     * gives true.
     */
    @Override
    public boolean hasNotificationQueriedStatus()
    {
        return lastQueryDate != null && lastQueryDate.getTime() > getCreationDate().getTime();
    }

    @Override
    public boolean isTerminated()
    {
        return getState() == LiveNotificationState.DELINKED;
    }

    /**
     * The state becomes DELINKED before the audit event is created, so the notification handed to
     * the event is already terminal.
     */
    @Override
    public void terminate()
    {
        setState( LiveNotificationState.DELINKED );
        getAuditService( ).saveOrUpdateAuditEvent( NotificationAuditEvent.createEvent( this, null, getDeviceId( ),
                                                                                       AlarmPointAuditEventType.LIVE_NOTIFICATION_DELINKED, false ) );
    }

    @Override
    public Long getOwnerNodeId()
    {
        return ownerNodeId;
    }

    @Override
    public void setOwnerNodeId( Long ownerNodeId )
    {
        this.ownerNodeId = ownerNodeId;
    }

    /**
     * True when the key resolves by the rules of getContentField, in either transient or
     * persistent content.
     */
    @Override
    public boolean isContentField( String key )
    {
        return getContentField( key ) != null;
    }

    /**
     * An absent field gives a new empty list rather than null.
     */
    @Override
    public List<String> getContentListField( String key )
    {
        CommodityField contentField = getContentField( key );

        return contentField != null ? contentField.getValues() : new ArrayList<String>();
    }

    /**
     * Returns the first value, or an empty string when the field is missing or has no values;
     * values ["5", "7"] give "5".
     */
    @Override
    public String getContentStringField( String key )
    {
        List<String> list = getContentListField( key );

        return !list.isEmpty() ? list.get(0) : "";
    }

    /**
     * Parses the first value; a missing or empty field gives 0, while non-numeric text makes
     * Long.parseLong throw NumberFormatException. First value "42" gives 42.
     */
    @Override
    public long getContentLongField( String key )
    {
        String str = getContentStringField( key );

        return !str.isEmpty() ? Long.parseLong( str ) : 0;
    }

    /**
     * Writes only to the persistent commodity for the current device type, creating it if needed.
     * Reads check the transient map first, so an entry there under the same lowercased key hides
     * the value written here.
     */
    @Override
    public void putContentField( String key, Variable value )
    {
        NotificationCommodity persistentContent = getPersistentContent( true );
        persistentContent.addData( key, value.getValueListString() );
    }

    /**
     * Joins every value of the message field in order with no separator: ["Server ", "down"] gives
     * "Server down"; a missing field gives an empty string.
     */
    @Override
    public String getContentBody()
    {
        StringBuilder body = new StringBuilder();
        List<String> values;

        values = getContentListField("message");
        if (values != null && !values.isEmpty())
        {
            for (String value : values)
            {
                body.append(value);
            }
        }

        return body.toString();
    }

    /**
     * Same joining as getContentBody, applied to the htmlmessage field.
     */
    @Override
    public String getHtmlContentBody()
    {
        StringBuilder body = new StringBuilder();
        List<String> values;

        values = getContentListField("htmlmessage");
        if (values != null && !values.isEmpty())
        {
            for (String value : values)
            {
                body.append(value);
            }
        }

        return body.toString();
    }

    /**
     * Uses the current device type as the map key, so setDeviceType must come first for the
     * content to land under the right type.
     */
    @Override
    public void setContent(NotificationCommodity persistentContent)
    {
        getDeviceContent().put(getDeviceType(), persistentContent);
    }

    @Override
    public void setTransientContent( Map<String, CommodityField> transientContent )
    {
        this.transientContent = transientContent;
    }

    @Override
    public int getVoicemailRetryAttempts()
    {
       return voicemailRetryAttempts;
    }
    
    @Override
    public void setVoicemailRetryAttempts(int voicemailRetryAttempts)
    {
       this.voicemailRetryAttempts = voicemailRetryAttempts;
    }
            
    @Override
    public Map<String, CommodityField> getTransientContent()
    {
        return transientContent;
    }

    /**
     * Lookup order is the transient map with the key lowercased, then persistent content for the
     * device type. Persistent content is matched ignoring case unless the commodity is case
     * sensitive, which needs an exact key. For key "Subject", the transient map is probed for
     * "subject". A case-insensitive commodity holding "SUBJECT" then matches; a case-sensitive one
     * does not.
     */
    private CommodityField getContentField( String key )
    {
        Map<String, CommodityField> content = getTransientContent();
        CommodityField contentField = content != null ? content.get(key.toLowerCase()) : null;

        if ( contentField == null )
        {
	        NotificationCommodity persistentContent = getPersistentContent( false );
	        content = persistentContent != null ? persistentContent.getData() : null;
      	    if (persistentContent != null && !persistentContent.isCaseSensitive())
      	    {
      	    	// iterate through any case
                contentField = getContentFieldIgnoreCase(content, key);
      	    }
      	    else
      	    {
      	        contentField = content != null ? content.get(key) : null;
      	    }
	    }

        return contentField;
    }

    /**
     * Linear scan returning the first key equal to key ignoring case; when several keys differ
     * only by case, the winner depends on the map's iteration order.
     */
    private CommodityField getContentFieldIgnoreCase(Map<String, CommodityField> content, String key)
    {
        CommodityField contentField = null;
        for ( String contentKey : content.keySet() )
        {
            if (contentKey.equalsIgnoreCase( key ))
            {
                contentField = content.get( contentKey );
                break;
            }
        }
        return contentField;
    }

    /**
     * Requires root to be set, since its id is read directly.
     */
    @Override
    public String buildDescriptionString()
    {
        StringBuilder b = new StringBuilder( super.buildDescriptionString() );
        b.append( " sourceNotificationId=" ).append( getRoot().getId() );
        b.append( " notificationRecipientId=" ).append( getDeviceId() );
        return b.toString();
    }

    /**
     * Domain name, system message type, org id and the application flag all come from the
     * inherited event, so the event must be set before these are called.
     */
    @Override
    public String getDomainName()
    {
        return getEvent().getDomainName();
    }

    @Override
    public SystemMessageType getSystemMessageType()
    {
        return getEvent().getSystemMessageType();
    }

    @Override
    public long getOrgId()
    {
        return getEvent().getCompanyId();
    }

	@Override
	public boolean isApplicationMessage() {
		return getEvent().isApplicationMessage();
	}

    @Override
    public String getCountryDialCode()
    {
        return countryDialCode;
    }

    @Override
    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryDialCode( String countryDialCode )
    {
        this.countryDialCode = countryDialCode;
    }

    public void setCountryCode( String countryCode )
    {
        this.countryCode = countryCode;
    }

    /**
     * @return id of the grandparent notification if it is a person notification, or null
     */
    @Override
    public Long getPersonNotificationId()
    {
        // Walks two levels up, parent then its parent; a missing link at either level, or a
        // grandparent that is not a person notification, gives null.
        Notification grandParent = getParent();
        if ( grandParent != null ) grandParent = grandParent.getParent();
        if ( grandParent != null && grandParent.isPersonNotification() )
        {
            return grandParent.getId();
        }
        return null;
    }

    /**
     * @return overridden caller id taken from the event commodity
     */
    @Override
    public String getCallerIdOverride()
    {
    	// Read afresh from the event's commodity on every call, not cached here.
    	return getEvent().getEventCommodity().getStringValue("xm_callerIdOverride");
    }

    @Override
    public boolean isTextPhoneUsingCountryCode()
    {
        return textPhoneUsingCountryCode;
    }

    public void setTextPhoneUsingCountryCode( boolean textPhoneUsingCountryCode )
    {
        this.textPhoneUsingCountryCode = textPhoneUsingCountryCode;
    }

    @Override
    public String getGlobalWebServerUrl()
    {
        return globalWebServerUrl;
    }

    public void setGlobalWebServerUrl( String webServerUrl )
    {
        this.globalWebServerUrl = webServerUrl;
    }

    @Override
    public Set<OrgSenderOverride> getOrgSenderOverrides()
    {
        return orgSenderOverrides;
    }

    public void setOrgSenderOverrides( Set<OrgSenderOverride> orgSenderOverrides )
    {
        this.orgSenderOverrides = orgSenderOverrides;
    }

    @Override
    public boolean isPhoneExtensionEnabled()
    {
        return phoneExtensionEnabled;
    }
    
    public void setPhoneExtensionEnabled( boolean phoneExtensionEnabled )
    {
        this.phoneExtensionEnabled = phoneExtensionEnabled;
    }

    @Override
    public Long getWaitBeforeExtensionDial()
    {
        return WaitBeforeExtensionDial;
    }
    
    public void setWaitBeforeExtensionDial( Long waitBeforeExtensionDial )
    {
        WaitBeforeExtensionDial = waitBeforeExtensionDial;
    }

    @Override
    public String getHostnamePrefix()
    {
    	return hostnamePrefix;
    }

    public void setHostnamePrefix( String hostnamePrefix )
    {
    	this.hostnamePrefix = hostnamePrefix;
    }

    @Override
    public String getCompanyWebServerUrl()
    {
    	return companyWebServerUrl;
    }

    public void setCompanyWebServerUrl( String companyWebServerUrl )
    {
    	this.companyWebServerUrl = companyWebServerUrl;
    }

    @Override
    public String getViralTrailTwilioSmsCnsClientId()
    {
    	return viralTrailTwilioSmsCnsClientId;
    }

    public void setViralTrailTwilioSmsCnsClientId( String viralTrailTwilioSmsCnsClientId )
    {
    	this.viralTrailTwilioSmsCnsClientId = viralTrailTwilioSmsCnsClientId;
    }

    /**
     * Returns the preferred time zone of the owner of the parent device notification's device; any
     * other parent type, or a device with no owner, gives null.
     */
    @Override
    public TimeZone getUserTimeZone()
    {
        if ( getParent() instanceof DeviceNotification )
        {
            DeviceNotification dn = (DeviceNotification) getParent();
           if ( dn.getDevice().getOwner() != null )
           {
               return dn.getDevice().getOwner().getPreferredTimezone().getTimeZone();
           }
        }
        return null;
    }

	@Override
	public String getPopResponseInstructions() {
		return popResponseInstructions;
	}

	public void setPopResponseInstructions(String popResponseInstructions) {
		this.popResponseInstructions = popResponseInstructions;
	}
	
	/**
	 * Reads every value through the getters, so derived values are resolved at copy time. These
	 * include the caller id, person notification id and user time zone. The PIN is copied with
	 * simpleCopy. State, retry attempts, sequence number, error message and root are not carried
	 * over.
	 */
	@Override
	public DispatchLiveNotification createDispatchNotification()
    {
        DispatchLiveNotificationImpl dispatch = new DispatchLiveNotificationImpl();

        dispatch.setCallerIdOverride( getCallerIdOverride() );
        dispatch.setCompanyName( getCompanyName() );
        dispatch.setCountryCode( getCountryCode() );
        dispatch.setCountryDialCode( getCountryDialCode() );
        dispatch.setDeliveredSegments( getDeliveredSegments() );
        // Throws AlarmPointUninitializedException if no provider is set, so no dispatch object is
        // returned without one.
        dispatch.setDeliveryProvider( getDeliveryProvider() );
        dispatch.setDevice2WayCapability( getDevice2WayCapability() );
        dispatch.setDeviceId( getDeviceId() );
        dispatch.setDevicePIN( getDevicePIN( ) == null ? null : getDevicePIN( ).simpleCopy( ) );
        dispatch.setDeviceType( getDeviceType() );
        dispatch.setDomainName( getDomainName() );
        dispatch.setEventId( getEventId() );
        dispatch.setSystemMessageType( getSystemMessageType() );
        dispatch.setInternalUUID( getInternalUUID() );
        dispatch.setId( getId() );
		dispatch.setApplicationMessage( isApplicationMessage() );
        dispatch.setOrgId( getOrgId() );
        dispatch.setPersonNotificationId( getPersonNotificationId() );
        dispatch.setPhoneExtensionEnabled( isPhoneExtensionEnabled() );
        dispatch.setPriority( getPriority() );
        dispatch.setTextPhoneUsingCountryCode( isTextPhoneUsingCountryCode() );
        // Puts or removes on this map through either object show up in both.
        dispatch.setTransientContent( getTransientContent() ); // use same map
        dispatch.setType( getType() );
        dispatch.setVoicemailRetryAttempts( getVoicemailRetryAttempts() );
        dispatch.setVersion( getVersion() );
        dispatch.setGlobalWebServerUrl( getGlobalWebServerUrl() );
        dispatch.setUserTimeZone(getUserTimeZone());

        return dispatch;
    }
}
