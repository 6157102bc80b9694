/*
 * Manages contact sessions through a session DAO: lookups and deletes, creating an outbound voice
 * session from a live notification, filling in a caller-supplied session, removing sessions left
 * on a node or expired, and checking SIP line capacity. Both creation paths rely on the DAO's
 * checkAndSaveUniquePersonContactSession, which checks for an existing session and saves the new
 * one in one call. A failed outbound creation returns an empty result and is logged once per event
 * and person, tracked in a lazily obtained static Ehcache cache. When a connected session is
 * deleted, a CALL_DROPPED phone audit event is recorded. The DAOs and audit service are injected
 * through setters and must be set before any method runs, since none is null-checked.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.dao.ContactSessionDAO;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.LiveNotificationDAO;
import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.ContactSessionCreationFailure;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.PhoneNumber;
import com.mitebex.apex.model.devices.VoiceDevice;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.notifications.ContactSession;
import com.mitebex.apex.model.notifications.QuotaUsage;
import com.mitebex.apex.model.notifications.SessionType;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.services.node.ContactSessionService;
import com.mitebex.apex.services.utils.OrgReservedCapacity;
import com.mitebex.apex.services.utils.ReservedCapacityCalculator;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.springframework.dao.DataIntegrityViolationException;

public class ContactSessionServiceImpl extends AlarmPointObject implements ContactSessionService {
    /**
     * Joins event id and person id into a cache key, so event 42 and person 7 give "42_7".
     */
    private static final String KEY_SEPARATOR = "_";
    /**
     * Static, so all instances share it; it stays null until getCache first runs, which happens
     * only after a creation fails the uniqueness check.
     */
    private static Cache cache;                                     // remembers event/person keys whose session creation failure was already logged
    private static final Object scLock=new Object();                // Lock for lazy cache creation.
    private ContactSessionDAO sessionDAO;
    private ConfigurationDAO configurationDAO;
    private PersonDAO personDAO;
    private DeviceDAO deviceDAO;
    private LocaleDAO localeDAO;
    private LiveNotificationDAO liveNotificationDAO;
    private AuditService auditService;
    
    @Override
    public boolean isSessionValid(Person person) {
        return getSessionDAO().isSessionValid(person);
    }

    @Override
    public void saveOrUpdateSession(ContactSession session) {
        getSessionDAO().saveOrUpdateSession(session);
    }

    @Override
    public void deleteSessionById(long sessionId) {
        getSessionDAO().deleteSession(sessionId);
    }

    public ContactSessionDAO getSessionDAO() {
        return sessionDAO;
    }
    
    public void setSessionDAO(ContactSessionDAO sessionDAO) {
        this.sessionDAO=sessionDAO;
    }

    @Override
    public boolean isContactSession(long contactSessionId) {
        // Loads the whole session just to test existence; true exactly when the DAO returns a
        // non-null session.
        ContactSession session = getSessionDAO().getContactSession(contactSessionId);
        
        return session!=null;
    }

    @Override
    public ContactSession getContactSession(long contactSessionId) {
        return getSessionDAO().getContactSession(contactSessionId);
    }

    @Override
    public void deleteAllContactSessions(long nodeId) {
        // Deletes every session of the node; a session still connected and holding a phone number
        // also gets a CALL_DROPPED audit event, so the call's end is recorded even though no
        // hang-up was seen.
        List<ContactSession> sessionList = getSessionDAO().retrieveAllContactSessions(nodeId);

        for (ContactSession session: sessionList)
        {
            // The session is deleted before its audit event is written, so it is removed even when
            // the audit save then fails.
            getSessionDAO().deleteSession(session.getId());
            if(session.isSessionConnected())
            {
                String callUid = session.getCallUid();
                PhoneNumber phoneNumber = session.getPhoneNumber();
                
                if (phoneNumber != null)
                {
                    try
                    {
                        // The dialled number is written as area code, hyphen, number, so area
                        // "604" and number "1234567" become "604-1234567"; the two null arguments
                        // are passed as they stand.
                        auditService.savePhoneAuditEvent(callUid, phoneNumber.getCountryCode(), 
                                                         phoneNumber.getAreaCode()+"-"+phoneNumber.getNumber(), Long.valueOf(session.getPersonId()), null, null,
                                                         Long.valueOf(session.getNodeId()), AlarmPointAuditEventType.CALL_DROPPED, 
                                                         "Called was running while server was killed, deleted on restart",
                                                         Long.valueOf(session.getOrgId()));    
                    }
                    catch (DataIntegrityViolationException e)
                    {
                        // A duplicate audit row raises DataIntegrityViolationException; it is
                        // logged as already reported, and the loop goes on with the next session.
                        logInfo(com.mitebex.apex.model.LogMessages.AUDIT_EVENT_ALREADY_REPORTED, AlarmPointAuditEventType.CALL_DROPPED, nodeId, null, callUid, 
                                phoneNumber.getAreaCode()+"-"+phoneNumber.getNumber());
                    }
                }
                
            }
        }
        
    }

    @Override
    @SuppressWarnings("deprecation")
	public Optional<ContactSession> createContactSession(long nodeId, LiveNotification ln) {
        // update the live notification before any other work is done
        getLiveNotificationDAO().updateLiveNotification(ln);
 
        // The device must exist, be of VOICE type and have an owner, or
        // ContactSessionCreationFailure is thrown; the live notification has already been updated
        // by then.
        Device device = getDeviceDAO().getDevice(ln.getDeviceId().longValue());
        
        if (device==null)
            throw new ContactSessionCreationFailure(logString(LogMessages.CONT_NO_DEVICE));
        
        if (device.getType()!=DeviceType.VOICE)
            throw new ContactSessionCreationFailure(logString(LogMessages.CONT_NO_DETYPE));
        
        Person person = device.getOwner();
        if (person==null)
            throw new ContactSessionCreationFailure(logString(LogMessages.CONT_NO_PERSON));
        
        // This cast holds because of the VOICE type check above.
        VoiceDevice voiceDevice = (VoiceDevice)device;
        PhoneNumber pNumber = voiceDevice.getPhoneNumber();
        
        // When the device's number has no country code, the code of the country of the owner's
        // current site is written into the device's own PhoneNumber object; the country id is
        // looked up as a string.
        if (StringUtility.isEmptyString(pNumber.getCountryCode()))
        {
            long countryId = person.getCurrentSite().getCountryId();
            
            Country country = getLocaleDAO().getCountryById(Long.toString(countryId));
            pNumber.setCountryCode(country.getCountryCode());
        }
        
        // Last active time starts equal to create time, and the expired-session collector compares
        // against it.
        ContactSession cs = new ContactSession();
        cs.setCreateTime(new Date());
        cs.setLastActiveTime(cs.getCreateTime());
        cs.setPersonId(person.getId());
        cs.setPhoneNumber(pNumber);
        // An empty contact script is stored as null, so an empty value and a missing one are
        // stored the same way.
        if (StringUtility.isEmptyString(ln.getContentStringField("contactscript")))
            cs.setContactScript(null);
        else
            cs.setContactScript(ln.getContentStringField("contactscript"));
        // Read under the key "csverionid" exactly as written; the value is stored unchecked.
        cs.setScriptPackageVersionId(ln.getContentLongField("csverionid"));
        cs.setStatus(ContactSession.Status.PROCESS);
        cs.setTargetName(voiceDevice.getTargetName());
        cs.setDeviceTargetName(voiceDevice.getDeviceName().getName());
        cs.setNodeId(nodeId);
        cs.setProviderId(ln.getDeliveryProvider().getId());
        cs.setOrgId(person.getOrganization().getId());
        cs.setSessionType(SessionType.OUTBOUND);        
        
        // Criteria - at the time of ContactSession session creation, only one session must be created.
        if (!getSessionDAO().checkAndSaveUniquePersonContactSession(cs))
        {
            // Keyed by event and person, so each pair logs its failure at most once while the key
            // stays in the cache.
            String key = getContactSesseionKey(ln.getEventId(),cs.getPersonId());
          
            Element element = getCache().get(key);
             
            if (element==null) {  //element not found, create ONLY once per the key
                 // A null-valued element serves as a marker; only whether the key is present is
                 // ever checked.
                 Element valueElement = new Element(key, null);
                 getCache().put(valueElement);
                 
                 logContactSessionCreationFailed(ln.getEventId(),cs);
            }
            // A duplicate yields an empty Optional rather than an exception, unlike the device and
            // owner checks above.
            return Optional.empty();
        }
        
        return Optional.of(cs);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public ContactSession populateContactSession(ContactSession session, long personId, long nodeId)
    {
        // Only the person, node, target, times, status and org are set; any phone number, script
        // or type already on the given session is kept as it was.
        Person person = getPersonDAO().getPerson(personId);
        if (person==null)
            throw new AlarmPointInvalidDataException(logString(LogMessages.CONT_NO_PERSON));
        
        session.setPersonId(person.getId());
        session.setNodeId(nodeId);
        session.setTargetName(person.getNotificationTargetName());
        session.setCreateTime(new Date());
        session.setLastActiveTime(session.getCreateTime());
        session.setStatus(ContactSession.Status.PROCESS);
        session.setOrgId(person.getOrganization().getId());
        
        // On a failed uniqueness check the method returns null, not an empty Optional, and the
        // caller's object has still been modified.
        if (!getSessionDAO().checkAndSaveUniquePersonContactSession(session))
        {
            session = null;
        }

        return session;
    }
    
    public DeviceDAO getDeviceDAO() {
        return deviceDAO;
    }

    public void setDeviceDAO(DeviceDAO deviceDAO) {
        this.deviceDAO = deviceDAO;
    }
    
    public PersonDAO getPersonDAO() {
        return personDAO;
    }
    
    public void setPersonDAO(PersonDAO personDAO) {
        this.personDAO=personDAO;
    }
    
    public LiveNotificationDAO getLiveNotificationDAO() {
        return liveNotificationDAO;
    }

    public void setLiveNotificationDAO(LiveNotificationDAO liveNotificationDAO) {
        this.liveNotificationDAO = liveNotificationDAO;
    }
    
    /**
     * Delete all expired contactsessions.
     * 
     * @param expiryTime
     *            - Contact sessions which have last active time before the expiry time needs to be deleted.
     */
    @Override
    public void deleteExpiredContactSessions(Date expiryTime) {
        // With forceDelete false, an expired session is kept while its person still has live
        // notifications.
        deleteExpiredContactSessions( expiryTime, false );
    }

    /**
     * forceDelete - when true, deletes all expired sessions ignoring any active live notifications associated with them
     */
    @Override
    public void deleteExpiredContactSessions(Date expiryTime, boolean forceDelete) {
        
        List<ContactSession> expiredSessions = getSessionDAO().retrieveExpiredContactSessions(expiryTime);
                        
        for(ContactSession currentSession: expiredSessions) {
            // The || stops evaluation, so when forceDelete is true the live-notification count
            // query is skipped.
            if ( forceDelete || getSessionDAO().getNumberOfLiveNotification(currentSession.getPersonId()) == 0) {
                // Delete the contact session, if there are no live notifications for this person.
                getSessionDAO().deleteSession(currentSession.getId());
                // Only sessions marked connected and holding a phone number produce an audit
                // event; other expired sessions are just deleted.
                if(currentSession.isSessionConnected())
                {
                    String callUid = currentSession.getCallUid();
                    PhoneNumber phoneNumber = currentSession.getPhoneNumber();
                    
                    if (phoneNumber != null)
                    {
                        // No exception from this audit save is caught here, so one would end the
                        // loop, with the current session already deleted.
                        auditService.savePhoneAuditEvent(callUid, phoneNumber.getCountryCode(), 
                                                         phoneNumber.getAreaCode()+"-"+phoneNumber.getNumber(), Long.valueOf(currentSession.getPersonId()), null, null,
                                                         Long.valueOf(currentSession.getNodeId()), AlarmPointAuditEventType.CALL_DROPPED, "Called timed out, deleted by collector",
                                                         Long.valueOf(currentSession.getOrgId()));    
                    }
                }
            }
        }
    }

    public AuditService getAuditService() {
        return auditService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    /**
     * Get the Locale DAO.
     * 
     * @return DAO for locale data.
     */
    public LocaleDAO getLocaleDAO() {
        return localeDAO;
    }

    /**
     * Set the Locale DAO.
     * 
     * @param localDAO
     *            DAO for locale data.
     */
    public void setLocaleDAO(LocaleDAO localDAO) {
        this.localeDAO = localDAO;
    }
    
    public ConfigurationDAO getConfigurationDAO()
    {
        return configurationDAO;
    }
    
    public void setConfigurationDAO( ConfigurationDAO configurationDAO )
    {
        this.configurationDAO = configurationDAO;
    }

    @Override
    public Map<Long, Long> getCountOfSessionsByOrg(SessionType sessionType) {
        return getSessionDAO().getCountOfSessionsByOrg(sessionType);
    }
    
    @Override
    public Long getCountOfSessions(long orgId)
    {
        return getSessionDAO().getCountOfSessions(orgId);
    }

    @Override
    public OrgCapacity checkForAvailableCapacity(MessageProtocol protocol, long orgId, boolean enforceQuotas) {
        // Only SIP is checked; any other protocol returns AVAILABLE at once.
        OrgCapacity retVal = OrgCapacity.AVAILABLE;
        
        if ( protocol == MessageProtocol.SIP ) {
            
            List<QuotaUsage> quotaUsage = sessionDAO.getSipLineUsage();

            // grab current system usage
            long sipCapacity = configurationDAO.getActiveSipDeviceEngineThreads();
            long linesInUse = 0;
            
            // grab current org usage and reservations
            List<OrgReservedCapacity> orgReservedCapacities = new ArrayList<>();
            Map<Long, Long> outboundLinesInUse = new HashMap<>();
            Map<Long, Long> inboundLinesInUse = new HashMap<>();            
            for (  QuotaUsage orgQuotaUsage : quotaUsage ) {
                
                // grab org id, falling back to the session's org when there is no quota org
                long orgQuotaId = ( orgQuotaUsage.getQuotaOrgId() == null ? orgQuotaUsage.getSessionOrgId() : orgQuotaUsage.getQuotaOrgId() );
                
                // grab org sip quotas for inbound & outbound calls
                long reservedIn = ( orgQuotaUsage.getMinInbound() != null && orgQuotaUsage.getMinInbound() >= 0 ? orgQuotaUsage.getMinInbound() : 0 );
                long reservedOut = ( orgQuotaUsage.getMinOutbound() != null && orgQuotaUsage.getMinOutbound() >= 0 ? orgQuotaUsage.getMinOutbound() : 0 );
             
                // grab org sip usage for inbound & outbound calls
                long inboundInUse = ( orgQuotaUsage.getUsedInbound() != null && orgQuotaUsage.getUsedInbound() >= 0 ? orgQuotaUsage.getUsedInbound() : 0 );
                long outboundInUse = ( orgQuotaUsage.getUsedOutbound() != null && orgQuotaUsage.getUsedOutbound() >= 0 ? orgQuotaUsage.getUsedOutbound() : 0 );
                   
                // sum usages
                linesInUse += inboundInUse;
                linesInUse += outboundInUse;
                
                // bundle reservations together
                orgReservedCapacities.add( new OrgReservedCapacity( orgQuotaId, reservedIn, reservedOut ) );
          
                // match orgId and lines in use                
                inboundLinesInUse.put( orgQuotaId, inboundInUse );
                // These maps are keyed by org id, so if two rows share an org id the later row
                // replaces the earlier one here, though both still count toward linesInUse and the
                // reservation list.
                outboundLinesInUse.put( orgQuotaId, outboundInUse );
            }
            
            // perform system capacity available check
            if ( linesInUse >= sipCapacity ) {
                retVal = OrgCapacity.NO_SYSTEM_CAPACITY;
            }
            
            // perform org capacity usable check
            if ( enforceQuotas ) {
                ReservedCapacityCalculator calc = new ReservedCapacityCalculator( sipCapacity, orgReservedCapacities );
                if ( calc.isQuotasApplicable() ) {
                    List<Long> orgIds = calc.calculateOrgsWithOutboundCapacity( outboundLinesInUse, inboundLinesInUse );
                    // A null list leaves the result unchanged; otherwise an org not in the list
                    // has no outbound capacity.
                    if ( orgIds != null && !orgIds.contains(orgId) ) {
                        retVal = OrgCapacity.NO_ORG_CAPACITY;
                    }
                }
            }
        }
        
        return retVal;
    }
    
    /**
     * Lazily obtains the shared cache holding the event/person keys whose
     * contact session creation failure has already been logged.
     *
     * @return The cache.
     */
    private static Cache getCache()
    {
        // Check to see if the cache has been created yet. If not, create it.
        if( cache == null )
        {
            // Checked again inside the lock so that two threads seeing null do not both fetch the
            // cache.
            synchronized (scLock)
            {
                if( cache == null )
                {
                    // The cache is fetched by this class's full name from the singleton manager
                    // and is not built here, so it must be configured under that name.
                    CacheManager singletonManager = CacheManager.create();
                    cache = singletonManager.getCache(ContactSessionServiceImpl.class.getName());
                } 
            }
        }
        
        return cache;
    }
    
    private void logContactSessionCreationFailed(final long eventId,ContactSession cs) {
        // Produces text such as "DEVICE_CREATE_CONTACT_SESSION_FAILED for event 42 org 3 person 7
        // target ... number ...", with the number given by PhoneNumber's string form.
        StringBuilder msg = new StringBuilder(AlarmPointAuditEventType.DEVICE_CREATE_CONTACT_SESSION_FAILED.name());
        
        msg.append(" for event ").append(eventId);
        msg.append(" org ").append(cs.getOrgId());
        msg.append(" person ").append(cs.getPersonId());
        msg.append(" target ").append(cs.getTargetName());
        msg.append(" number ").append(cs.getPhoneNumber());
        
        getLogger().info(msg.toString());
    }
    
    private String getContactSesseionKey(final long eventId, long personId)
    {
        // For eventId 42 and personId 7 this returns "42_7".
        return String.valueOf(eventId) + KEY_SEPARATOR + String.valueOf(personId);
    }
}
