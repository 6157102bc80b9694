/*
 * Keeps the database side of conference bridges and their participants through ConferenceDAO and
 * related DAOs, and hands call-control steps to another conference service. That service is picked
 * by conferenceServiceAdapterImpl.getConferenceService, either from a Conference or from a bridge
 * number and conference SID; it disconnects, mutes, kicks, refreshes and lists participant IDs.
 * Whether a participant or conference counts as active is judged against a five-minute cutoff and
 * a three-day cutoff, both taken from the clock at each call. Ending a bridge runs in order:
 * disconnect calls, stamp the time each participant left, mark the conference INACTIVE only once
 * no active participant remains, then delete the events tied to the bridge number. All
 * collaborators are injected through setters and must be set before any method that uses them
 * runs.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.audit.PhoneCallAuditEvent;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.hibernate.ConferenceDAO;
import com.mitebex.apex.exceptions.InternationalizedCheckedException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.messaging.ConferenceParticipant;
import com.mitebex.apex.model.messaging.ConferenceStatus;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.trials.TrialLimitsService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.GlobalConstantsService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.log.CapacityMetric;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.MetaKeys;
import com.mitebex.foundation.log.StructuredArgument;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.admin.SubAccountInfoDTO;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.services.registration.RegistrationTrial;
import com.quabelor.reb.services.registration.RegistrationTrialDAO;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.scheduling.ConferenceStatusJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.logging.Action;
import com.quabelor.scheduler.shared.logging.MessageFormatTemplate;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.math.NumberUtils;

public class ConferenceServiceImpl implements ConferenceService {

    /**
     * Regex class matching any non-digit; phone numbers are stripped with it, so "+1 (555)
     * 010-0000" becomes "15550100000".
     */
    private static final String NON_DIGITS_REGX = "[^0-9]";
    /**
     * 86,400,000 ms; also the age after which a waiting or active conference is judged stale in
     * updateConferenceStatus.
     */
    private static final long DAY_IN_MS = 24L * 60L * 60L * 1000L;
    /**
     * Three days, 259,200,000 ms; conferences that started or participants that joined before now
     * minus this window are left out of the "waiting or active" lookups.
     */
    public static final long QUERY_TIME_OFFSET = 3L * DAY_IN_MS;
    /**
     * 300,000 ms; cutoff passed to the DAO for active-participant queries and, as epoch millis,
     * for in-progress extensions.
     */
    private static final long FIVE_MINUTES_IN_MS = 5L * 60L * 1000L;
    /**
     * Bridge number given to conferences created for Teams organizations, which get no dial-in
     * number.
     */
    private static final String EMPTY_BRIDGE_NUMBER = "N/A";
    /**
     * Shared source for random bridge numbers in generateBridgeNumber.
     */
    private static final SecureRandom BRIDGE_NUMBER_GENERATOR = new SecureRandom();

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(ConferenceServiceImpl.class);
    
    /**
     * Pattern with kk, the 1-24 clock hour, so midnight prints as 24.
     */
    public static final String DATE_FORMAT = "EEE, dd MMM yyyy kk:mm:ss";

    private ConferenceDAO conferenceDAO;
    private EventDAO eventDAO;
    private OrganizationDAO organizationDAO;
    private OrganizationService organizationService;
    private LocaleDAO localeDAO;
    private DeviceDAO deviceDAO;

    private EventService eventService;
    private GlobalConstantsService globalConstantsService;
    private PersonService personService;
    private CompanyConstantService companyConstantService;

    private ConferenceServiceAdapterImpl conferenceServiceAdapterImpl;
    private RegistrationTrialDAO registrationTrialDAO;
    private TrialLimitsService trialLimitsService;

    private String envType;

    private SchedulingServiceSdk schedulingServiceSdk;

    public void setEnvType(String envType) {
        this.envType = envType;
    }

    public void setRegistrationTrialDAO(RegistrationTrialDAO registrationTrialDAO) {
        this.registrationTrialDAO = registrationTrialDAO;
    }

    public RegistrationTrialDAO getRegistrationTrialDAO() {
        return this.registrationTrialDAO;
    }

    public void setConferenceServiceAdapterImpl(ConferenceServiceAdapterImpl conferenceServiceAdapterImpl) {
        this.conferenceServiceAdapterImpl = conferenceServiceAdapterImpl;
    }

    public LocaleDAO getLocaleDAO() {
        return this.localeDAO;
    }

    public static FormattedLogging getLogger() {
        return LOGGER;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public CompanyConstantService getCompanyConstantService() {
        return this.companyConstantService;
    }

    /**
     * Delegates to the service the adapter picks for this conference; updateConferenceStatus calls
     * it to refresh the stored conference data.
     */
    void persistConferenceInfo(Conference conference) {
        conferenceServiceAdapterImpl.getConferenceService(conference).persistConferenceInfo(conference);
    }

    List<Long> getParticipantIds(Conference conference) {
        return conferenceServiceAdapterImpl.getConferenceService(conference).getParticipantIds(conference);
    }

    @Override
    public ConferenceParticipant getParticipantByCallSID(String callSID){
        return conferenceDAO.getParticipantByCallSID(callSID);
    }

    @Override
    public void update(Conference conference) {
        conferenceDAO.update(conference);
    }

    /**
     * Stops at the first participant for which the DAO reports another participant on the same
     * bridge number with an overlapping joined/left span, so at most one DAO query per participant
     * runs until a hit.
     */
    boolean findDateOverlaps(Conference conference) {
        Set<ConferenceParticipant> participants = conference.getParticipants();
        boolean overlapFound = false;
        for (ConferenceParticipant each : participants) {
            Date dateJoined = each.getDateJoined();
            Date dateLeft = each.getDateLeft();
            if (conferenceDAO.hasOverlappingParticipant(conference.getBridgeNumber(), each.getId(), dateJoined,
                    dateLeft)) {
                overlapFound = true;
                break;
            }
        }
        return overlapFound;
    }

    @Override
    public BufferedResults<ConferenceParticipant> getBufferedParticipants(Conference conference,
                                                                          int startIndex,
                                                                          int bufferSize) {

        // The start time is kept only to log the elapsed milliseconds below.
        long startTime = System.currentTimeMillis();
        // IDs come from the adapter-chosen service, but the page itself is loaded with the same
        // DAO query the history variant uses.
        List<Long> participantIds = getParticipantIds(conference);

        int totalSize = participantIds.size();
        // With no IDs the result is a default BufferedResults, so start index and sizes are not
        // set on it.
        if (totalSize == 0) {
            return new BufferedResults<>();
        }

        List<ConferenceParticipant> buffer = conferenceDAO.getBufferedParticipantsForHistory(participantIds, startIndex, bufferSize);
        BufferedResults<ConferenceParticipant> results = new BufferedResults<>();
        results.setStartIndex(startIndex);
        // bufferSize holds the number of rows actually returned, which can be smaller than the
        // requested size on the last page, while totalSize counts every ID.
        results.setBufferSize(buffer.size());
        results.setTotalSize(totalSize);
        results.setResults(buffer);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("CONFERENCE getParticipants: returning Participant, # of participants = " + buffer.size()
                    + " | time elapsed = " + (System.currentTimeMillis() - startTime));
        }
        return results;
    }


    @Override
    public boolean persistEndBridge(String bridgeNumber, String conferenceSid, String lastActionUser, long orgId)
            throws InternationalizedCheckedException {
        // Each entry is used as a participant call SID; the same list drives the disconnect loop
        // below.
        List<String> participants = getActiveParticipants(bridgeNumber);
        Map<String, Boolean> disconnectSuccess = new HashMap<>();
        Map<String, String> participantCallMap = new HashMap<>();
        // When there are no active participants both maps stay empty, so
        // persistEndParticipantsAndBridge sees nothing to check and goes straight to trying to end
        // the bridge.
        if (participants != null && !participants.isEmpty()) {
            //get conference handle object
            conferenceServiceAdapterImpl.getConferenceService(bridgeNumber, conferenceSid).populateParticipantCallMap(bridgeNumber, participantCallMap, orgId);
            for (String participantCallSid : participants) {
                // Results are kept per call SID so that failed disconnects can be rechecked after
                // the loop instead of failing the whole operation at once.
                Boolean disconnected = conferenceServiceAdapterImpl.getConferenceService(bridgeNumber, conferenceSid).disconnect(conferenceSid, participantCallSid, participantCallMap, orgId);
                disconnectSuccess.put(participantCallSid, disconnected);
            }
        }
        return persistEndParticipantsAndBridge(bridgeNumber, lastActionUser, disconnectSuccess, participantCallMap);
    }

    /**
     * Combines the per-call results with a logical AND: a call whose disconnect failed still
     * counts when the adapter-chosen service reports it already disconnected. Only calls that
     * count get their date left set to now. The conference is ended only if every call counts,
     * e.g. three calls with results true, false (rechecked true), true give success; one false
     * that stays false leaves the bridge open and returns false.
     */
    private boolean persistEndParticipantsAndBridge(String bridgeNumber,
                                                    String lastActionUser,
                                                    Map<String, Boolean> disconnectSuccess,
                                                    Map<String, String> participantCallMap) {
        // Locked read of the conference so the participant updates and the end-of-bridge update
        // below act on the same row.
        Conference conference = conferenceDAO.getLockedConference(bridgeNumber);
        boolean success = true;
        Iterator<String> disconnectKeys = disconnectSuccess.keySet().iterator();
        while (disconnectKeys.hasNext()) {
            String singleCall = disconnectKeys.next();
            Boolean singleSuccess = disconnectSuccess.get(singleCall);
            if (!singleSuccess) { //check if already disconnected
                singleSuccess = isParticipantDisconnected(conference, singleCall, participantCallMap);
            }
            if(singleSuccess) {
                updateConferenceParticipantDateLeft(singleCall);
            }
            success &= singleSuccess;
        }

        if (success) {
            // persistEndBridge still checks that no active participant is left before it marks the
            // conference INACTIVE.
            persistEndBridge(conference, lastActionUser, conference.getOrgId().longValue());
        }
        return success;
    }

    @Override
    public void updateConferenceParticipantDateLeft(String callSID) {
        Date currentTime = new Date(System.currentTimeMillis());
        conferenceDAO.updateConferenceParticipantDateLeft(callSID, currentTime);
    }

    @Override
    public void updateConferenceParticipantDateLeftByConfId(long conferenceId, Date dateInThePast) {
        Date currentTime = new Date(System.currentTimeMillis());
        conferenceDAO.updateConferenceParticipantDateLeftByConfId(conferenceId, dateInThePast, currentTime);
    }

    Boolean isParticipantDisconnected(Conference conference, String singleCall, Map<String, String> participantCallMap) {
        return conferenceServiceAdapterImpl.getConferenceService(conference).isParticipantDisconnected(conference, singleCall, participantCallMap);
    }

    @Override
    public void save(Conference conference) {
        conferenceDAO.save(conference);
    }

    /**
     * Leaves the map unchanged here; persistEndBridge fills the map through the adapter-chosen
     * service, not through this method.
     */
    public void populateParticipantCallMap(String bridgeNumber, Map<String, String> participantCallMap, long orgId) {}

    /**
     * Returns false here; persistEndBridge and the public disconnect both go through the
     * adapter-chosen service instead.
     */
    boolean disconnect(String conferenceSid, String callSID, Map<String, String> participantCallMap, long orgId){
        return false;
    }

    @Override
    public boolean disconnect(String bridgeNumber, String conferenceSid, String callSID, long orgId) {
        return conferenceServiceAdapterImpl.getConferenceService(bridgeNumber, conferenceSid).disconnect(bridgeNumber, conferenceSid,callSID, orgId);
    }

    @Override
    public String getStableConferenceSid(String bridgeNumber) {
        Conference conference = findWaitingOrActiveByNumber(bridgeNumber);
        if(conference != null && !ValidationHelper.isEmpty(bridgeNumber)) {
            return conferenceServiceAdapterImpl.getConferenceService(conference).getStableConferenceSid(bridgeNumber);
        }
        return null;
    }

    /**
     * Marks the conference as ended when it has no active participants and updates the conference
     * database record. Also sets the conference participants' end time to the current time and
     * terminates the events using the bridge number.
     */
    @Override
    public void persistEndBridge(Conference conference, String lastActionUser, long orgId) {
        // The active count uses the five-minute and three-day cutoffs, so a bridge with any recent
        // participant is left unchanged and this call does nothing.
        if (conference != null && getActiveParticipantsCount(conference.getBridgeNumber()) == 0) {
            conference.setEndTime(new Date());
            conference.setStatus(ConferenceStatus.INACTIVE);
            update(conference);

            // The three-day cutoff goes to the DAO together with the current time, which becomes
            // the date left for that conference's participants.
            updateConferenceParticipantDateLeftByConfId(conference.getId(), getQueryTimeOffset());
            // Runs after the conference row is updated, so the event deletions happen only for
            // bridges that were actually ended.
            terminateEventsByBridgeNumber(conference.getBridgeNumber(), lastActionUser);
        }
    }

    protected ConferenceDAO conferenceDAO() {
        return conferenceDAO;
    }

    /**
     * Recomputed from the clock on each call: at 12:00 on a given day it returns 12:00 three days
     * earlier.
     */
    private Date getQueryTimeOffset() {
        return new Date(System.currentTimeMillis() - QUERY_TIME_OFFSET);
    }

    private Date getLastFiveMinutes() {
        return new Date(System.currentTimeMillis() - FIVE_MINUTES_IN_MS);
    }

    /**
     * Matches each current participant to every audit event whose unique call ID equals the
     * participant's call SID. Events come from two sources: audit rows for the conference ID and
     * inbound rows looked up with the bridge number parsed as a long, so a bridge number that is
     * not all digits, such as "N/A", makes Long.parseLong throw NumberFormatException. An event
     * with a person ID whose person exists sets the person ID and full name, and a later matching
     * event overwrites an earlier one. An event without a person ID fills the display name and
     * phone number only when the display name is still empty.
     */
    void setDisplayNameFromAudit(Conference conf, Set<ConferenceParticipant> currentParticipants) {
        // get audit participants; looking them up by call SIDs would be better
        List<PhoneCallAuditEvent> auditEvents = conferenceDAO.getAuditParticipantsByConfId(conf.getId());
        List<PhoneCallAuditEvent> inboundEvents = getParticipantsByConferenceId(Long.parseLong(conf.getBridgeNumber()));
        auditEvents.addAll(inboundEvents);
        for (ConferenceParticipant eachParticipant : currentParticipants) {
            for (PhoneCallAuditEvent ae : auditEvents) {
                if (eachParticipant.getCallSID().equals(ae.getUniqueCallId())) {
                    if (ae.getPersonId() != null) {
                        Person participant = getPersonService().getPerson(ae.getPersonId());
                        if (participant != null) {
                            eachParticipant.setPersonId(ae.getPersonId());
                            eachParticipant.setDisplayName(participant.getFullName());
                        }
                    } else {
                        if (StringUtility.isEmptyString(eachParticipant.getDisplayName())) {
                            eachParticipant.setDisplayName(ae.getPhoneNumber());
                            eachParticipant.setPhoneNumber(ae.getPhoneNumber());
                        }
                    }
                }
            }
        }
    }

    @Override
    public BufferedResults<ConferenceParticipant> getBufferedParticipantsForHistory(Conference conference,
                                                                                    int startIndex,
                                                                                    int bufferSize) {
        long startTime = System.currentTimeMillis();
        // Same flow as getBufferedParticipants, but the IDs come from the history list of the
        // adapter-chosen service.
        List<Long> participantIds = getParticipantIdsForHistory(conference);

        int totalSize = participantIds.size();
        if (totalSize == 0) {
            return new BufferedResults<>();
        }

        List<ConferenceParticipant> buffer = conferenceDAO.getBufferedParticipantsForHistory(participantIds, startIndex, bufferSize);
        BufferedResults<ConferenceParticipant> results = new BufferedResults<>();
        results.setStartIndex(startIndex);
        results.setBufferSize(buffer.size());
        results.setTotalSize(totalSize);
        results.setResults(buffer);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("CONFERENCE getParticipants: returning Participant, # of participants = " + buffer.size()
                    + " | time elapsed = " + (System.currentTimeMillis() - startTime));
        }
        return results;
    }

    List<Long> getParticipantIdsForHistory(Conference conference){
        return conferenceServiceAdapterImpl.getConferenceService(conference).getParticipantIdsForHistory(conference);
    }

    @Override
    public List<PhoneCallAuditEvent> getParticipantsByConferenceId(long conferenceId) {
        return conferenceDAO.getParticipantsByConferenceId(conferenceId);
    }

    /**
     * Each event found for the bridge number is deleted through the event service with "MGT_SYS"
     * and the user who triggered the end.
     */
    private void terminateEventsByBridgeNumber(String bridgeNumber, String lastActionUser) {
        List<Event> events = eventDAO.findEventsByBridgeNumber(bridgeNumber);
        for (Event event : events) {
            getEventService().sendDeleteEvent(event, "MGT_SYS", lastActionUser);
        }
    }

    @Override
    public List<String> getActiveParticipants(String bridgeNumber) {
        // The DAO gets both the five-minute cutoff and the three-day cutoff.
        return conferenceDAO.getActiveParticipants(bridgeNumber, getLastFiveMinutes(), getQueryTimeOffset());
    }

    @Override
    public Conference findWaitingOrActiveByNumber(String bridgeNumber) {
        // Only conferences that started within the last three days are considered, so older rows
        // with the same number are not returned; generateBridgeNumber depends on this when it
        // checks for clashes.
        return conferenceDAO.findWaitingOrActiveByNumber(bridgeNumber, getQueryTimeOffset());
    }

    @Override
    public List<Conference> findWaitingExpiredOrActiveInvalidConferences(long millisecondsAgo) {
        // if conference records were updated before this time, we consider the conference invalid/expired
        Date dateInThePast = new Date(System.currentTimeMillis() - millisecondsAgo);
        return conferenceDAO.findWaitingExpiredOrActiveInvalidConferences(millisecondsAgo, dateInThePast);
    }

    /**
     * True only for an INACTIVE conference that started within the last three days and for which
     * the DAO still counts a non-zero number of participants; any other status returns false
     * without a DAO query.
     */
    private boolean isConferenceInactiveOrIncomplete(Conference conference) {
        boolean conferenceIsInactive = conference.getStatus() == ConferenceStatus.INACTIVE
                && conference.getStartTime().after(getQueryTimeOffset());

        if (!conferenceIsInactive) {
            return false;
        }

        long numIncompleteParticipants = conferenceDAO
                .getNumberOfParticipantsInConference(conference.getId());

        return numIncompleteParticipants != 0;
    }

    @Override
    public void persistNonExpiredConferenceInfo() {}

    @Override
    public Conference findByEventId(long eventId) {
        return conferenceDAO.findByEventId(eventId);
    }

    @Override
    public Conference findByConferenceId(long conferenceId) {
        return conferenceDAO.findByConferenceId(conferenceId);
    }

    @Override
    public Conference findByConferenceUUID(UUID conferenceUuid) {
        return conferenceDAO.findByConferenceUUID(conferenceUuid);
    }

    @Override
    public void updateConferenceNameByBridgeNumber(String bridgeNumber, String name) {
        Conference conference = conferenceDAO.getLockedConference(bridgeNumber);
        conference.setName(name);

        update(conference);
    }

    @Override
    public void updateConferenceDescByBridgeNumber(String bridgeNumber, String desc) {
        Conference conference = conferenceDAO.getLockedConference(bridgeNumber);
        conference.setDescription(desc);
        update(conference);
    }

    @Override
    public void persistUnmuteCall(String callSid) {
        conferenceDAO.persistUnmuteCall(callSid);
    }

    @Override
    public void persistMuteCall(String callSid) {
        conferenceDAO.persistMuteCall(callSid);
    }

    @Override
    public void persistIsSpeaking(String callSid) {
        conferenceDAO.persistIsSpeaking(callSid);
    }

    @Override
    public void persistIsNotSpeaking(String callSid) {
        conferenceDAO.persistIsNotSpeaking(callSid);
    }

    @Override
    public List<Conference> findByInitiator(long personId) {
        return conferenceDAO.findByInitiator(personId);
    }

    @Override
    public Device getUniqueDeviceByNumber(String phoneNumber, String countryCode, long orgId) {
        // Digits only, then a leading country dial code is removed once: "+1 555 010 0000" with a
        // dial code of "1" is looked up as "5550100000".
        phoneNumber = phoneNumber.replaceAll(NON_DIGITS_REGX, "");
        Country country = localeDAO.getCountryByCode(countryCode);
        if (country != null && phoneNumber.startsWith(country.getDialCode()))
            phoneNumber = phoneNumber.replaceFirst(country.getDialCode(), "");
        // With an unknown country code the digits are passed on without removing anything.
        return deviceDAO.getUniqueDeviceByPhoneNumber(orgId, phoneNumber, countryCode);
    }

    @Override
    public Device findUniqueDeviceForPhoneNumber(String phoneNumber, String countryCode) {
        phoneNumber = phoneNumber.replaceAll(NON_DIGITS_REGX, "");
        Country country = localeDAO.getCountryByCode(countryCode);
        if (country != null && phoneNumber.startsWith(country.getDialCode()))
            phoneNumber = phoneNumber.replaceFirst(country.getDialCode(), "");
        List<Device> matchingDevices = deviceDAO.getVoiceDevicesByPhoneNumber(phoneNumber, countryCode);
        // Zero matches or more than one match both give null, so only an unambiguous match is
        // returned.
        return (matchingDevices.size() == 1) ? matchingDevices.get(0) : null;
    }

    @Override
    public String getInitiatingScenarioName(long conferenceId) {
        return conferenceDAO.getInitiatingScenarioName(conferenceId);
    }

    @Override
    public List<PhoneCallAuditEvent> getParticipantsByEventId(long eventId) {
        return conferenceDAO.getParticipantsByEventId(eventId);
    }

    @Override
    public Date getParticipantEndTime(long ntfnId, String callerSID) {
        return conferenceDAO.getParticipantEndTime(ntfnId, callerSID);
    }

    @Override
    public int getActiveParticipantsCount(String bridgeNumber) {
        // Same cutoffs as getActiveParticipants; persistEndBridge and isConferenceFull both depend
        // on this count.
        return conferenceDAO.getActiveParticipantsCount(bridgeNumber, getLastFiveMinutes(), getQueryTimeOffset());
    }

    @Override
    public boolean hasInProgressExtensions(String bridgeNumber) {
        // Unlike the other five-minute checks, the cutoff is passed as epoch milliseconds rather
        // than a Date.
        long threshold = System.currentTimeMillis() - FIVE_MINUTES_IN_MS;
        return conferenceDAO.hasInProgressExtensions(bridgeNumber, threshold);
    }

    @Override
    public int getParticipationCount(Long personId) {
        return conferenceDAO.getParticipationCount(personId);
    }

    @Override
    public int getMaxParticipants(Conference conference, long orgId) {
        return conferenceServiceAdapterImpl.getConferenceService(conference).getMaxParticipants(conference, orgId);
    }

    @Override
    public Conference createHostedConferenceBridge(long eventID) {
        Conference conference = new Conference();
        Event event = eventDAO.getEvent(eventID);
        conference.setOrgId(event.getCompanyId());
        conference.setStartTime(new Date(System.currentTimeMillis()));

        // Teams conferences start INACTIVE with the "N/A" number, so they never match the waiting
        // or active lookups by number.
        if (isForTeams(event.getOrgId())) { //teams conferences
            //no bridge number for teams conferences
            conference.setBridgeNumber(EMPTY_BRIDGE_NUMBER);
            conference.setStatus(ConferenceStatus.INACTIVE);
        } else {
            conference.setBridgeNumber(generateBridgeNumber());
            //set default status
            conference.setStatus(ConferenceStatus.WAITING);
        }

        // The conference is saved before the event is pointed at it and saved, and the capacity
        // metric logs the event ID and the bridge number that was assigned.
        conferenceDAO.save(conference);
        CapacityMetric.logMetric(LogMessages.CONFERENCE_CREATED, StructuredArgument.v(MetaKeys.EVENT_ID.getKey(), eventID),
                StructuredArgument.v(MetaKeys.BRIDGE.getKey(), conference.getBridgeNumber()));
        event.setConference(conference);
        eventDAO.saveOrUpdateEvent(event);
        return conference;
    }

    private boolean isForTeams(long orgId) {
        //check if we are creating this for teams
        return getOrganizationService().isForTeams(orgId);
    }

    @Override
    public boolean concurrentToggleMuteAllCall(String conferenceSID, List<String> callSids, boolean mute, long orgId)
            throws InterruptedException, IOException {
        // The service is picked from the conference SID alone, with no bridge number.
        return conferenceServiceAdapterImpl.getConferenceService(conferenceSID, null).concurrentToggleMuteAllCall(conferenceSID, callSids, mute, orgId);
    }

    @Override
    public void setConferenceMuteState(String bridgeNumber, boolean muted, long orgId) {
        // Only the stored mute flag changes, and orgId is not used; setConferenceParticipant
        // copies this flag to participants who join later.
        conferenceDAO.setConferenceMuteState(bridgeNumber, muted);
    }

    @Override
    public Long getCompanyIdByConferenceId(long conferenceId) {
        return organizationDAO.getCompanyIdByConferenceId(conferenceId);
    }

    /**
     * Draws numbers until one is not held by a waiting or active conference from the last three
     * days. nextInt(80_000_000) gives 0 to 79,999,999, so adding 10,000,000 always yields an
     * eight-digit number from 10,000,000 to 89,999,999. An empty string marks a clash and keeps
     * the loop going.
     */
    private String generateBridgeNumber() {
        String bridgeNumber = "";
        while (bridgeNumber.isEmpty()) {
            bridgeNumber = String.valueOf(BRIDGE_NUMBER_GENERATOR.nextInt(80_000_000) + 10_000_000);
            // looks for conference with same number
            if (findWaitingOrActiveByNumber(bridgeNumber) != null) {
                bridgeNumber = "";
            }
        }
        return bridgeNumber;
    }

    public void setDeviceDAO(DeviceDAO deviceDAO) {
        this.deviceDAO = deviceDAO;
    }

    public void setConferenceDAO(ConferenceDAO conferenceDAO) {
        this.conferenceDAO = conferenceDAO;
    }

    public ConferenceDAO getConferenceDAO() {
        return conferenceDAO;
    }

    public void setLocaleDAO(LocaleDAO localeDAO) {
        this.localeDAO = localeDAO;
    }

    public void setEventDAO(EventDAO eventDAO) {
        this.eventDAO = eventDAO;
    }

    public void setOrganizationDAO(OrganizationDAO organizationDAO) {
        this.organizationDAO = organizationDAO;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public EventService getEventService() {
        return eventService;
    }

    public void setEventService(EventService eventService) {
        this.eventService = eventService;
    }

    public GlobalConstantsService getGlobalConstantsService() {
        return globalConstantsService;
    }

    public void setGlobalConstantsService(GlobalConstantsService globalConstantsService) {
        this.globalConstantsService = globalConstantsService;
    }

    @Override
    public void updateConfParticipantName(Long participantId, String name) {
        conferenceDAO.updateConfParticipantName(participantId, name);
    }

    @Override
    public List<ConferenceParticipant> getParticipants(Conference conf) {
        return conferenceDAO.getParticipants(conf);
    }

    public PersonService getPersonService() {
        return personService;
    }

    public void setPersonService(PersonService personService) {
        this.personService = personService;
    }

    @Override
    public void persistExpiredOrInvalidConferenceInfo(String lastActionUser) {}

    @Override
    public void setConferenceParticipant(Long deviceId, String bridgeNumber, String callSid, Long personId, String displayName, Date date) {
        Conference conference = conferenceDAO.getLockedConference(bridgeNumber);
        if (conference != null) {
            ConferenceParticipant eachParticipant = new ConferenceParticipant();
            eachParticipant.setCallSID(callSid);
            eachParticipant.setPersonId(personId);

            if (personId != null) {
                Person participant = getPersonService().getPerson(personId);
                eachParticipant.setDisplayName(participant.getFullName());
            } else {
                eachParticipant.setDisplayName(displayName);
                eachParticipant.setPhoneNumber(displayName);
            }
            eachParticipant.setDeviceId(deviceId);
            eachParticipant.setHasExtensionInProgress(false);
            eachParticipant.setDateJoined(date);
            // A null conference mute flag counts as unmuted; otherwise a new participant joins
            // muted exactly when the conference is muted.
            if (conference.getMuted() != null && conference.getMuted()) {
                eachParticipant.setMuted(Boolean.TRUE);
            } else {
                eachParticipant.setMuted(Boolean.FALSE);
            }
            eachParticipant.setSpeaking(Boolean.FALSE);

            // The participant is added to the conference's own participant set and written through
            // save(conference), not saved on its own.
            conference.getParticipants().add(eachParticipant);
            save(conference);
        } else {
            // No locked conference exists for the bridge number, so nothing is stored and only a
            // warning is logged.
            LOGGER.warn("Unable to set conference participant for callSid: "+callSid+ ", bridgeNumber: "+bridgeNumber+", personId:"+personId);
        }
    }

    @Override
    public boolean muteCall(String conferenceSid, String bridgeNumber, String callSid, boolean mute, long orgId) {
        // The stored mute state changes only after the adapter-chosen service reports success, so
        // a failed mute leaves the database as it was.
        boolean successful = conferenceServiceAdapterImpl.getConferenceService(bridgeNumber, conferenceSid).muteCall(conferenceSid, bridgeNumber, callSid, mute, orgId);
        if (successful) {
            if (mute) {
                persistMuteCall(callSid);
            } else {
                persistUnmuteCall(callSid);
            }
        }

        return successful;
    }

    /**
     * Full when the active count, using the five-minute and three-day cutoffs, is greater than or
     * equal to the maximum the adapter-chosen service gives for the conference's company. For
     * example, 10 active participants with a maximum of 10 means full.
     */
    @Override
    public boolean isConferenceFull(Conference conference) {
        Long companyId = getCompanyIdByConferenceId(conference.getId());
        int maxParticipants = getMaxParticipants(conference, companyId);
        int currentNumberOfActiveParticipants = getActiveParticipantsCount(conference.getBridgeNumber());
        return currentNumberOfActiveParticipants >= maxParticipants;
    }

    @Override
    public SubAccountInfoDTO getSubAccount(String accountSid) {
        return conferenceDAO.getSubAccount(accountSid);
    }

    @Override
    public void refreshAllCallsState() {}

    @Override
    public ConferenceStatus updateConferenceStatus(UUID customerId, UUID conferenceUuid, boolean isTrial, String lastActionUser) {
        LOGGER.info("Updating conference status for customer={0}, conferenceUUID={1}", customerId, conferenceUuid);

        Conference conference = findByConferenceUUID(conferenceUuid);

        // conference pojo that may need to be updated
        if (isConferenceActiveOrWaiting(conference)) {
            persistConferenceInfo(conference);
            // DAY_IN_MS sets the staleness window: a WAITING conference that started 30 hours ago
            // is ended here, provided no active participant remains.
            if (isWaitingExpiredOrActiveInvalidConference(conference, DAY_IN_MS)) {
                persistEndBridge(conference, lastActionUser, conference.getOrgId().longValue());
            }
            conferenceServiceAdapterImpl.getConferenceService(conference).refreshCallState(conference);
        }

        // check that all participants that are both active and not disconnected from
        // conference
        if (isConferenceInactiveOrIncomplete(conference)) {
            persistConferenceInfo(conference);
        }

        // The organization is looked up by customer UUID, not from the conference's own org ID.
        Organization org = getOrganizationService().getOrganization(customerId);
        if (isTrial) {
            endConferencesForTrialCompaniesThatAreOutOfConferenceCredit(org);
        }

        return conference.getStatus();
    }

    /**
     * Returns early if the organization is inactive or does not apply trial limits, or if it has
     * no active or waiting conference. Otherwise, for each of its conferences, the trial limits
     * service picks the participants to remove and the adapter-chosen service removes them.
     */
    private void endConferencesForTrialCompaniesThatAreOutOfConferenceCredit(
            Organization trialOrg) {
        if (!trialOrg.isActive()) {
            LOGGER.info("Trial org is inactive; no users to be removed from trial conferences");
            return;
        }

        if (trialOrg.isActive() && !getCompanyConstantService().getConstantBooleanValue(trialOrg.getId(),
                ConstantKey.VIRAL_TRIAL_APPLY_LIMITS)) {
            LOGGER.info("Conference limits are not applied to trial company; no users to be removed from trial conferences");
            return;
        }

        List<Conference> activeTrialConferencesToBeLimited = findActiveOrWaitingConferencesForOrgs(
                Arrays.asList(trialOrg.getId()));
        if (CollectionUtils.isEmpty(activeTrialConferencesToBeLimited)) {
            LOGGER.info("No active trial conferences for trial org that applies limits; "
                    + "no users to be removed from trial conferences");
            return;
        }

        for (Conference conf : activeTrialConferencesToBeLimited) {
            List<ConferenceParticipant> conferenceParticipants =
                    getTrialLimitsService().getParticipantsThatShouldBeKickedOutOfTrialConference(conf);
            this.kickParticipantsFromConference(conf, conferenceParticipants);
        }

    }

    /**
     * Any status other than INACTIVE counts, but only if the conference started within the last
     * three days.
     */
    private boolean isConferenceActiveOrWaiting(Conference conference) {
        return conference.getStatus() != ConferenceStatus.INACTIVE
                && conference.getStartTime().after(getQueryTimeOffset());
    }

    /**
     * True for a WAITING conference that started before the cutoff. It is also true for an ACTIVE
     * conference last updated before the cutoff whose bridge number and conference SID differ: one
     * is null and the other is not, or they are not equal ignoring case.
     */
    private boolean isWaitingExpiredOrActiveInvalidConference(Conference conference,
                                                              long millisecondsAgo) {
        // if conference records were updated before this time, we consider the conference invalid/expired
        Date dateInThePast = new Date(System.currentTimeMillis() - millisecondsAgo);

        boolean conferenceIsWaiting = conference.getStatus() == ConferenceStatus.WAITING
                && conference.getStartTime().before(dateInThePast);

        boolean isOldTwilioConference = conference.getStatus() == ConferenceStatus.ACTIVE
                && conference.getWhenUpdated().before(dateInThePast) && ((conference.getBridgeNumber() != null && conference.getConferenceSid() == null) ||
                (conference.getBridgeNumber() == null && conference.getConferenceSid() != null) ||
                !conference.getBridgeNumber().equalsIgnoreCase(conference.getConferenceSid()));
        return conferenceIsWaiting || isOldTwilioConference;
    }

    @Override
    public void updateParticipantMuteState(String callSid, boolean muted) {
        conferenceDAO.updateParticipantMuteState(callSid, muted);
    }

    /**
     * Does nothing in this class; updateConferenceStatus refreshes call state through the
     * adapter-chosen service.
     */
    void refreshCallState(Conference conference) {}

    public String getEnvType() {
        return envType;
    }

    public OrganizationDAO getOrganizationDAO() {
        return organizationDAO;
    }

    public OrganizationService getOrganizationService() {
        return organizationService;
    }

    public TrialLimitsService getTrialLimitsService() {
        return trialLimitsService;
    }

    public void setTrialLimitsService(TrialLimitsService service) {
        trialLimitsService = service;
    }

    public DeviceDAO getDeviceDAO() {
        return deviceDAO;
    }

    /**
     * Always false in this class.
     */
    public boolean isInactiveProviderAccount(RegistrationTrial registration) {
        return false;
    }

    @Override
    public int getTotalConferenceUsageInSeconds(long orgId) {
        return conferenceDAO.getTotalConferenceUsageInSeconds(orgId);
    }

    @Override
    public boolean hasTrialExceededConferenceUsageLimit(long orgId) {
        Organization org = organizationService.getOrganization(orgId);
        if (org == null) {
            return false;
        }
        if (organizationService.isNotTrial(org)) {
            return false;
        }
        if (shouldNotApplyTrialLimits(org)) {
            return false;
        }
        return orgisOverConferenceUsageLimit(orgId);
    }

    boolean isTrial(Organization org) {
        return organizationService.isTrial(org);
    }

    boolean isNotTrial(Organization org) {
        return !isTrial(org);
    }

    boolean shouldApplyTrialLimits(Organization org) {
        return companyConstantService.getConstantBooleanValue(org, ConstantKey.VIRAL_TRIAL_APPLY_LIMITS);
    }

    boolean shouldNotApplyTrialLimits(Organization org) {
        return !shouldApplyTrialLimits(org);
    }

    /**
     * Usage equal to the limit already counts as over: 1,500 seconds used against a 25-minute
     * limit (1,500 seconds) gives true.
     */
    boolean orgisOverConferenceUsageLimit(long orgId) {
        int usedConferenceInSeconds = getTotalConferenceUsageInSeconds(orgId);
        int conferenceLimitInSeconds = getConferenceLimitInSeconds(orgId);
        return (usedConferenceInSeconds >= conferenceLimitInSeconds);
    }

    int getConferenceLimitInSeconds(long orgId) {
        return 60 * getConferenceLimitInMinutes(orgId);
    }

    int getConferenceLimitInMinutes(long orgId) {
        // NumberUtils.toInt returns the default of 25 when the constant is missing or not a
        // number, e.g. "40" gives 40 minutes and "abc" gives 25.
        int limitInMinutes = NumberUtils.toInt(
                companyConstantService.getConstantValue(orgId, ConstantKey.VIRAL_TRIAL_CONFERENCE_LIMIT_IN_MINUTES),
                25);
        // A negative setting also falls back to 25 minutes, while 0 is kept and makes any usage
        // count as over the limit.
        if (limitInMinutes < 0) {
            return 25;
        }
        return limitInMinutes;
    }

    @Override
    public boolean isParticipantInConference(ConferenceParticipant conferenceParticipant) {
        // In the conference means a join time is set and no leave time is set yet; a participant
        // who never joined is not counted.
        return conferenceParticipant.getDateJoined() != null && conferenceParticipant.getDateLeft() == null;
    }

    @Override
    public List<Conference> findActiveOrWaitingConferencesForOrgs(List<Long> orgIds) {
        return conferenceDAO.findActiveOrWaitingConferencesForOrgs(orgIds);
    }

    @Override
    public void kickParticipantsFromConference(Conference conference,
                                               List<ConferenceParticipant> participantsToKickout) {
        conferenceServiceAdapterImpl.getConferenceService(conference).kickParticipantsFromConference(conference, participantsToKickout);
    }

    @Override
    public void migrateJobs() {
        LOGGER.info("Seeding conference status jobs to the scheduler service");

        Map<Long, UUID> customerIdsByOrgId = new HashMap<>();
        Set<Organization> organizations = organizationService.getAllOrganizations();
        // Keyed by org ID, so each organization appears once and conferences can find their
        // customer UUID with a lookup.
        organizations.forEach(org -> customerIdsByOrgId.put(org.getId(), org.getCustomerId()));

        List<Conference> conferences = findActiveOrWaitingConferencesForOrgs(new ArrayList<>(customerIdsByOrgId.keySet()));

        conferences.forEach(conference -> {
            UUID customerId = customerIdsByOrgId.get(conference.getOrgId());
            UUID conferenceId = conference.getUuid();

            ScheduleTriggerDO trigger = ScheduleTriggerDO.newOneTimeTrigger(
                    Instant.now().plus(15, ChronoUnit.SECONDS));

            ConferenceStatusJobDO job = ConferenceStatusJobDO.newBuilder().useRandomId()
                    .conferenceId(conferenceId)
                    .jobName(createJobName(customerId, conferenceId))
                    .isTrial(organizationService.isTrial(conference.getOrgId()))
                    .trigger(trigger)
                    .build();

            LOGGER.info(MessageFormatTemplate.toSchedulingMessage(job, customerId, Action.SEEDING));

            schedulingServiceSdk.submit(job, customerId);
        });
    }

    String createJobName(UUID customerId, UUID conferenceId) {
        // UUIDs print in their standard hyphenated form, so the name is "<customer
        // UUID>.<conference UUID>.ConferenceStatusJob".
        return customerId + "." + conferenceId + ".ConferenceStatusJob";
    }

    public void setSchedulingServiceSdk(SchedulingServiceSdk schedulingServiceSdk) {
        this.schedulingServiceSdk = schedulingServiceSdk;
    }
}
