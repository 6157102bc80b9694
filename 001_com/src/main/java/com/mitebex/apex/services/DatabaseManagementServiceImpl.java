/*
 * Runs the periodic database housekeeping: billing processing, attachment directory cleanup,
 * archiving and purging of runtime data, removal of expired schedules and orphaned teams, and
 * purges of deleted entities, statistics, audits, integration tickets and logs, signals, events
 * and resources. Many public methods take a lifespan in milliseconds, subtract it from now to get
 * a cutoff, and pass that cutoff to one injected DAO or service. The collaborators are injected
 * through setters and must be set before the matching method runs. processExpiredData fixes the
 * order attachment cleanup, then archive, then purge, and expireRuntimeData reuses it with zero or
 * full lifespans. Several cutoffs go through a time-zone round trip built on strings[0] and
 * DATE_FORMAT.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.PurgeAuditEvent;
import com.mitebex.apex.audit.PurgeType;
import com.mitebex.apex.dao.CommunicationStatisticsDAO;
import com.mitebex.apex.dao.DatabaseManagementDAO;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.IntegrationAgentDAO;
import com.mitebex.apex.dao.LowUseUserDAO;
import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.apex.dao.PasswordResetDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.ScheduleDAO;
import com.mitebex.apex.dao.SecurityAuditDAO;
import com.mitebex.apex.dao.SignalDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.WebServiceAuditDAO;
import com.mitebex.apex.dao.hibernate.EpicJobDAO;
import com.mitebex.apex.database.AlarmPointSupportedDBMS;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.HolidayContainer;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.DatabaseManagementService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.LicenseService;
import com.mitebex.apex.services.view.OrganizationService;
import com.quabelor.reb.services.deploy.ApplicationMessageUtil;
import com.quabelor.reb.services.integrations.IntegrationDAO;
import com.quabelor.reb.services.properties.ExternalPropertySetDAO;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;

/**
 * logInfo and logDebug are not declared in this class and come from its supertypes.
 */
public class DatabaseManagementServiceImpl extends AlarmPointObject implements DatabaseManagementService
{
	private static final Logger logger = Logger.getLogger(DatabaseManagementServiceImpl.class);
	private DatabaseManagementDAO databaseManagementDAO;
	private MessageDAO messageDAO;
	private AuditService auditService;
	private GroupService groupService;
	private LicenseService licenseService;
	private ScheduleDAO scheduleDAO;
	private TeamDAO teamDAO;
	private DeviceDAO deviceDAO;
	private PersonDAO personDAO;
	private GroupDAO groupDAO;
	private LowUseUserDAO lowUseUserDAO;
	private IntegrationAgentDAO integrationAgentDAO;
	private CommunicationStatisticsDAO communicationStatisticsDAO;
	private SecurityAuditDAO securityAuditDAO;
	private WebServiceAuditDAO webServiceAuditDAO;
	private EpicJobDAO epicJobDAO;
	public static final String DATE_FORMAT = "";
	/**
	 * Cached DBMS type; it stays null until the first getCurrentDBMS call fills it from the DAO.
	 */
	private AlarmPointSupportedDBMS currentDBMS;
	private BillingDataService billingDataService;
	private OrganizationService organizationService;
	private EventDAO eventDAO;
	private PasswordResetDAO passwordResetDAO;
	private ExternalPropertySetDAO externalPropertySetDAO;
	private IntegrationDAO integrationDAO;
	private SignalDAO signalDAO;
	private ResourceService resourceService;


	/**
	 * Must be set whenever the license includes notification billing, because processExpiredData
	 * calls this service directly in that case.
	 */
	public void setBillingDataService(BillingDataService billingDataService)
	{
		this.billingDataService = billingDataService;
	}


	@Override
	public Boolean isPartitionInUse()
	{
		// Delegates to the audit service; processExpiredData uses the same check to decide whether
		// a zero archive timeframe means clearing all runtime data at once.
		return getAuditService().isPartitionPruneAvailable();
	}

	@Override
	public void processExpiredData(long archiveTimeframeMillis, long purgeTimeframeMillis, boolean removeLobData)
	{
		// Billing data is processed only when the licensed component list contains notification
		// billing; otherwise the unlicensed message is logged.
		if (getLicenseService().getAllLicensedComponents().contains(LicensedComponent.HAS_NOTIFICATION_BILLING))
		{
			billingDataService.processBillingData();
			if(LogMessages.z == true)
			{
				logInfo(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_BILLING_DATA_UNLICENSED);
			}
		}
		else
		{
			logInfo(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_BILLING_DATA_UNLICENSED);
		}

		// With partition pruning available and a zero archive timeframe, all attachments up to now
		// are cleaned and the DAO clears all runtime data instead of archiving by date.
		if (getAuditService().isPartitionPruneAvailable() && archiveTimeframeMillis == 0)
		{
			performAttachmentsCleanup(new Timestamp(System.currentTimeMillis()), removeLobData);
			getDatabaseManagementDAO().clearAllRuntime();
			if(!LogMessages.z)
			{
				return;
			}
		}

		// Each cutoff is now minus its lifespan; for example, an archive lifespan of 86,400,000 ms
		// puts the cutoff one day back, and zero puts it at now.
		Timestamp archiveTimeframe = new Timestamp(System.currentTimeMillis() - archiveTimeframeMillis);
		Timestamp purgeTimeframe = new Timestamp(System.currentTimeMillis() - purgeTimeframeMillis);

		// Format the cutoffs in the time zone of strings[0] and read them back as local time
		archiveTimeframe = new Timestamp(getPersonalizedDate(TimeZone.getTimeZone(strings[0]), archiveTimeframe).getTime());
		purgeTimeframe = new Timestamp(getPersonalizedDate(TimeZone.getTimeZone(strings[0]), purgeTimeframe).getTime());

		// first do physical file purge, then do runtime data archive and finally purge deleted data
		performAttachmentsCleanup(archiveTimeframe, removeLobData);
		// Archiving uses the archive cutoff and purging uses its own purge cutoff, so archived
		// rows remain until the longer purge lifespan has also passed.
		getDatabaseManagementDAO().archiveRuntimeData(archiveTimeframe, removeLobData);
		getDatabaseManagementDAO().purgeArchivedData(purgeTimeframe);
	}

	@Override
	public void purgeExpiredRevisionData(long expirePeriod)
	{
		// Cutoff is now minus expirePeriod, converted with the same time-zone round trip as in
		// processExpiredData.
		Timestamp archiveTimeframe = new Timestamp(System.currentTimeMillis() - expirePeriod);

		// Format the cutoff in the time zone of strings[0] and read it back as local time
		archiveTimeframe = new Timestamp(getPersonalizedDate(TimeZone.getTimeZone(strings[0]), archiveTimeframe).getTime());

		getDatabaseManagementDAO().purgeExpiredRevisionData(archiveTimeframe);
	}

	@Override
	public int purgeExpiredPerformanceData(long expirePeriod)
	{
		Timestamp archiveTimeframe = new Timestamp(System.currentTimeMillis() - expirePeriod);

		// Format the cutoff in the time zone of strings[0] and read it back as local time
		archiveTimeframe = new Timestamp(getPersonalizedDate(TimeZone.getTimeZone(strings[0]), archiveTimeframe).getTime());
		// Returns the row count reported by the DAO.
		return getDatabaseManagementDAO().purgeExpiredPerformanceData(archiveTimeframe);
	}

	@Override
	public void expireRuntimeData(Person initiator, PurgeType purgeType)
	{
		// Messages are deleted for every purge type, before any runtime archive or purge.
		getMessageDAO().deleteAllMessages();

		if (purgeType == PurgeType.DELETE_ALL_RUNTIME_HISTORICAL_DATA)
		{
			// Both lifespans are zero, so the archive and purge cutoffs are both now, and
			// everything older is archived and then purged, or cleared when partition pruning
			// applies.
			processExpiredData(0, 0, true);
		}
		else if(purgeType == PurgeType.DELETE_ALL_RUNTIME_DATA)
		{
			// The purge lifespan equals the current time, so the purge cutoff is now minus now,
			// which is the epoch before the time-zone round trip; data is archived up to now, but
			// the purge reaches back only to that cutoff.
			processExpiredData(0, System.currentTimeMillis(), true);
		}

		// Runs for every purge type, even those that skip processExpiredData; the cutoff of now
		// removes statistics older than this moment.
		getCommunicationStatisticsDAO().purgeExpired(new Date());

		getIntegrationAgentDAO().deleteAll();

		getEpicJobDAO().deleteAll();
	}

	@Override
	public void purgeMarkedOrganizations()
	{
		try
		{
			// Any exception from the organization purge is logged and not rethrown to the caller.
			organizationService.purgeMarkedOrganizations();
		}
		catch (Exception e)
		{
			logger.error(e.toString(), e);
		}
	}

	/**
	 * @return the current DBMS.
	 */
	@Override
	public AlarmPointSupportedDBMS getCurrentDBMS()
	{
		// Lazily loads the DBMS from the DAO on the first call and returns the cached value
		// afterwards.
		if (currentDBMS == null)
		{
			currentDBMS = getDatabaseManagementDAO().getCurrentDBMS();
		}

		return currentDBMS;
	}

	@Override
	public void savePurgeAuditEvent(Person initiator, PurgeType purgeType)
	{
		// The initiator must have an organization, since the event is keyed by that organization's
		// id.
		PurgeAuditEvent purgeAuditEvent = new PurgeAuditEvent(initiator.getOrganization().getId());
		purgeAuditEvent.setInitiator(initiator.getTargetName());
		purgeAuditEvent.setPurgeType(purgeType);

		getAuditService().saveOrUpdateAuditEvent(purgeAuditEvent);
	}

	/**
	 * Formats the instant as wall-clock text in the given zone, then parses that text with a
	 * formatter left on the JVM default zone, so the result is that zone's local time read as
	 * local time. On a parse failure the error is logged and null is returned.
	 */
	private static Date getPersonalizedDate(TimeZone usersTimeZone, Timestamp timestamp)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		String dateString = getPersonalizedDateString(usersTimeZone, timestamp);
		Date date = null;

		try
		{
			date = sdf.parse(dateString);
		}
		catch (Exception e)
		{
			logger.error(e.toString(), e);
		}

		return date;
	}

	/**
	 * A null timestamp yields an empty string; formatting errors are logged and also leave the
	 * result empty.
	 */
	private static String getPersonalizedDateString(TimeZone usersTimeZone, Timestamp timestamp)
	{
		String formattedDate = "";
		if (timestamp == null)
		{
			return formattedDate;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(usersTimeZone);

		try
		{
			formattedDate = sdf.format(timestamp.getTime());
		}
		catch (Exception e)
		{
			logger.error(e.toString(), e);
		}

		return formattedDate;
	}

	public DatabaseManagementDAO getDatabaseManagementDAO()
	{
		return databaseManagementDAO;
	}

	public void setDatabaseManagementDAO(DatabaseManagementDAO databaseManagementDAO)
	{
		this.databaseManagementDAO = databaseManagementDAO;
	}

	public AuditService getAuditService()
	{
		return auditService;
	}

	public void setAuditService(AuditService auditService)
	{
		this.auditService = auditService;
	}

	public GroupService getGroupService()
	{
		return groupService;
	}

	public void setGroupService(GroupService groupService)
	{
		this.groupService = groupService;
	}

	public MessageDAO getMessageDAO()
	{
		return messageDAO;
	}

	/**
	 * The parameter is stored as messageDAO; the separate eventDAO field is set only by
	 * setEventDAO.
	 */
	public void setMessageDAO(MessageDAO eventDAO)
	{
		this.messageDAO = eventDAO;
	}

	/*
	 * @see com.mitebex.apex.services.view.DatabaseManagementService#
	 * processExpiredCoverages(long)
	 */
	@Override
	public void processExpiredCoverages(long maxCoverageAge)
	{
		List<CoverageTimeframe> coverageTimeframes;

		long totalSchedulesCount = scheduleDAO.countAllSchedules();
		int maxSchedulesRetrievalCount = scheduleDAO.getBatchSize();
		// The number of batches is the schedule count divided by the batch size, rounded up; for
		// example, 250 schedules with a batch size of 100 give 3 batches, read from offsets 0, 100
		// and 200.
		long batchProcessingCount = (long)Math.ceil((double)totalSchedulesCount / maxSchedulesRetrievalCount);
		for (long batchNumber = 0; batchNumber < batchProcessingCount; batchNumber ++)
		{
			// The current time is re-read at the start of each batch, so later batches measure age
			// against a later moment.
			Calendar currentTime = Calendar.getInstance();
			currentTime.setTimeZone(TimeZone.getTimeZone(strings[0]));
			Date currentTimeDate = currentTime.getTime();

			logInfo(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_EXPIRED_COVERAGES_START_BATCH, batchNumber + 1, batchProcessingCount, new Date());
			coverageTimeframes = scheduleDAO.getSchedules((int)batchNumber * maxSchedulesRetrievalCount);
			for (CoverageTimeframe coverageTimeframe : coverageTimeframes)
			{
				Date scheduleDay = null;
				// One-time schedule: the start of its next active timeframe is used; if there is
				// none, the end of the current timeframe is used only when a previous timeframe
				// exists, and otherwise the date stays null and the schedule is kept.
				if (coverageTimeframe.isOneTimeSchedule())
				{
					scheduleDay = coverageTimeframe.getNextActiveTimeframe(currentTimeDate);

					if (scheduleDay == null)
					{
						scheduleDay = coverageTimeframe.getPreviousActiveTimeframe(currentTimeDate);
						if (scheduleDay != null)
						{
							scheduleDay = coverageTimeframe.getEndOfCurrentTimeframe(currentTimeDate);
						}
					}
				}
				else if (coverageTimeframe.isHolidayContainerSchedule())
				{
					// Holiday containers are aged from their end date.
					HolidayContainer holidayContainer = (HolidayContainer) coverageTimeframe.getHolidayContainer();
					scheduleDay = holidayContainer.getEndDate();
				}
				else // Repeating schedule
				{
					RepeatingPattern repeatingPattern = (RepeatingPattern) coverageTimeframe.getRepeatingPattern();

					if (!repeatingPattern.isUntilForever()) // Skip infinitely repeating schedule
					{
						// Uses the start of the next occurrence, falling back to the start of the
						// previous occurrence when no further one exists.
						scheduleDay = getNextActiveTimeframe(coverageTimeframe.getRepeatingPattern(), currentTimeDate);
						if (scheduleDay == null)
						{
							scheduleDay = getPreviousActiveTimeframe(coverageTimeframe.getRepeatingPattern(), currentTimeDate);
						}
					}
				}

				if (scheduleDay != null)
				{
					// Age is now minus the chosen date; a future date gives a negative age and
					// never qualifies. For example, with maxCoverageAge equal to 30 days, a date
					// 31 days back is older than the limit and the schedule is deleted.
					long expiredPeriod = currentTimeDate.getTime() - scheduleDay.getTime();
					if (expiredPeriod > maxCoverageAge)
					{
						getGroupService().deleteSchedule(coverageTimeframe);
					}
				}
				if(LogMessages.z == true)
				{
					break;
				}
			}
			logInfo(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_EXPIRED_COVERAGES_END_BATCH, batchNumber + 1, batchProcessingCount, new Date());
			if(LogMessages.z == true)
			{
				break;
			}
		}
		scheduleDAO.persistCoverage(null);
		// Orphaned teams are fetched after the schedule pass, and each returned team is deleted.
		List<Team> orphanedTeams = teamDAO.getOrphanedTeams();

		for (Team team : orphanedTeams)
		{
			teamDAO.deleteTeam(team);
			if(LogMessages.z == true)
			{
				break;
			}
		}
		teamDAO.persistTeam(null);
	}
	
	@Override
	public void processExpiredLowUseUserData(long lowUseUserMaxLogLifespan)
	{
		// Whole 30-day months are counted with truncation; for example, 90 days gives 3 months,
		// and 45 days gives 1.
		int monthsToSubtract = (int) (lowUseUserMaxLogLifespan / MONTH_IN_MILLIS);
		Calendar maxLoginDmsAllowed = Calendar.getInstance();
		maxLoginDmsAllowed.add(Calendar.MONTH, -monthsToSubtract);
		// Calendar.MONTH is zero-based, so 1 is added; for example, March minus 3 months gives
		// December of the prior year, passed as month 12 with that year.
		int maxMonth = maxLoginDmsAllowed.get(Calendar.MONTH) + 1;
		int maxYear = maxLoginDmsAllowed.get(Calendar.YEAR);
		getLowUseUserDAO().processExpired(maxYear, maxMonth);
	}
	
	@Override
	public int purgeExpiredStatisticsData(long maxStatisticsAge)
	{
		// Statistics older than now minus maxStatisticsAge are purged, and the DAO's count is
		// returned.
		return getCommunicationStatisticsDAO().purgeExpired(new Date(new Date().getTime() - maxStatisticsAge));
	}

	@Override
	public int purgeExpiredSecurityAuditData(final long maxStatisticsAge)
	{
		// Same cutoff rule, applied to authentication audit records.
		return getSecurityAuditDAO().purgeAuthentications(new Date(new Date().getTime() - maxStatisticsAge));
	}
	
	@Override
	public int purgeExpiredWebServiceAuditData(final long maxSpAlarmTableAge)
	{
		// Same cutoff rule, applied to web service audit records.
		return getWebServiceAuditDAO().purgeAudits(new Date(new Date().getTime() - maxSpAlarmTableAge));
	}
	
	/*
	 * @see com.mitebex.apex.services.view.
	 * DatabaseManagementService#purgeDeletedEntities(long)
	 */
	@Override
	public long purgeDeletedEntities(long expirePeriod)
	{
		// Counts from devices, persons and teams are added in that order; expirePeriod is passed
		// unchanged to each DAO.
		long purgeEntityCount = 0;
		long purgedDeviceCount = deviceDAO.purgeDeletedDevices(expirePeriod);
		purgeEntityCount += purgedDeviceCount;
		logDebug(com.mitebex.apex.component.scheduling.LogMessages.PURGE_DELETED_DEVICES_COUNT, purgedDeviceCount);

		long purgedPersonCount = personDAO.purgeDeletedPersons(expirePeriod);
		purgeEntityCount += purgedPersonCount;
		logDebug(com.mitebex.apex.component.scheduling.LogMessages.PURGE_DELETED_PERSONS_COUNT, purgedPersonCount);

		long purgedTeamCount = teamDAO.purgeDeletedTeams(expirePeriod);
		purgeEntityCount += purgedTeamCount;
		logDebug(com.mitebex.apex.component.scheduling.LogMessages.PURGE_DELETED_TEAMS_COUNT, purgedTeamCount);

		return purgeEntityCount;
	}

	@Override
	public long purgeDeletedCoverageEntities(long expirePeriod)
	{
		// The period is passed to the DAO unchanged, in the caller's units.
		return scheduleDAO.purgeDeletedCoverages(expirePeriod);
	}

	@Override
	public void purgeExpiredPasswordResetRequests()
	{
		passwordResetDAO.purgeExpiredRequests();
	}

	@Override
	public void purgeExternalPropertySetResponses(long archivePeriodMillis)
	{
		// The archive period is passed on in milliseconds, unlike the integration purges below.
		externalPropertySetDAO.purgeExternalPropertySetResponses(archivePeriodMillis);
	}

	@Override
	public void purgeExpiredIntegrationTickets(long archivePeriodMillis)
	{
		// Milliseconds are converted to whole days with truncation; for example, 36 hours becomes
		// 1 day, and anything under 24 hours becomes 0.
		integrationDAO.purgeExpiredIntegrationTickets(TimeUnit.MILLISECONDS.toDays(archivePeriodMillis));
	}

	@Override
	public void purgeExpiredIntegrationLogs(long archivePeriodMillis)
	{
		// Same day conversion as for integration tickets.
		integrationDAO.purgeExpiredIntegrationLogs(TimeUnit.MILLISECONDS.toDays(archivePeriodMillis));
	}

	@Override
	public void purgeExpiredSignals(long currentInstance)
	{
		// The instance value is passed through to the DAO as given.
		signalDAO.purgeExpiredSignals(currentInstance);
	}

	@Override
	public int terminateExpiredEvents()
	{
		// Returns the number of events the DAO reports as terminated.
		return eventDAO.terminateExpiredEvents();
	}

	@Override
	public void processExpiredDataResources()
	{
		resourceService.deleteExpiredResources();
	}

	/**
	 * Returns the start of the next occurrence after currentTime, or null when the rule has none.
	 */
	private Date getNextActiveTimeframe(DateRule repeatingPattern, Date currentTime)
	{
		DateRange repeatingRange = repeatingPattern.getNextOccurrence(currentTime);

		if (repeatingRange == null)
		{
			return null;
		}
		else
		{
			return repeatingRange.getStartDate();
		}
	}

	/**
	 * Returns the start, not the end, of the previous occurrence, or null when there is none.
	 */
	private Date getPreviousActiveTimeframe(DateRule repeatingPattern, Date currentTime)
	{
		DateRange repeatingRange = repeatingPattern.getPreviousOccurrence(currentTime);

		if (repeatingRange == null)
		{
			return null;
		}
		else
		{
			return repeatingRange.getStartDate();
		}
	}

	public ScheduleDAO getScheduleDAO()
	{
		return scheduleDAO;
	}

	public void setScheduleDAO(ScheduleDAO scheduleDAO)
	{
		this.scheduleDAO = scheduleDAO;
	}

	public TeamDAO getTeamDAO()
	{
		return teamDAO;
	}

	public void setTeamDAO(TeamDAO teamDAO)
	{
		this.teamDAO = teamDAO;
	}

	public DeviceDAO getDeviceDAO()
	{
		return deviceDAO;
	}

	public void setDeviceDAO(DeviceDAO deviceDAO)
	{
		this.deviceDAO = deviceDAO;
	}

	public PersonDAO getPersonDAO()
	{
		return personDAO;
	}

	public void setPersonDAO(PersonDAO personDAO)
	{
		this.personDAO = personDAO;
	}

	public GroupDAO getGroupDAO()
	{
		return groupDAO;
	}

	public void setGroupDAO(GroupDAO groupDAO)
	{
		this.groupDAO = groupDAO;
	}

	public LowUseUserDAO getLowUseUserDAO() {
		return lowUseUserDAO;
	}

	public void setLowUseUserDAO(LowUseUserDAO lowUseUserDAO) {
		this.lowUseUserDAO = lowUseUserDAO;
	}
	
	public IntegrationAgentDAO getIntegrationAgentDAO() {
		return integrationAgentDAO;
	}

	public void setIntegrationAgentDAO(IntegrationAgentDAO integrationAgentDAO) {
		this.integrationAgentDAO = integrationAgentDAO;
	}

	public CommunicationStatisticsDAO getCommunicationStatisticsDAO() {
		return communicationStatisticsDAO;
	}

	public void setCommunicationStatisticsDAO(CommunicationStatisticsDAO communicationStatisticsDAO) {
		this.communicationStatisticsDAO = communicationStatisticsDAO;
	}

	public SecurityAuditDAO getSecurityAuditDAO() {
		return securityAuditDAO;
	}

	public void setSecurityAuditDAO(SecurityAuditDAO securityAuditDAO) {
		this.securityAuditDAO = securityAuditDAO;
	}
	
	public WebServiceAuditDAO getWebServiceAuditDAO() {
		return webServiceAuditDAO;
	}

	public void setWebServiceAuditDAO(WebServiceAuditDAO webServiceAuditDAO) {
		this.webServiceAuditDAO = webServiceAuditDAO;
	}
	
	public EpicJobDAO getEpicJobDAO()
	{
		return epicJobDAO;
	}


	public void setEpicJobDAO(EpicJobDAO epicJobDAO)
	{
		this.epicJobDAO = epicJobDAO;
	}


	public LicenseService getLicenseService()
	{
		return licenseService;
	}


	public void setLicenseService(LicenseService licenseService)
	{
		this.licenseService = licenseService;
	}

	public void setOrganizationService(OrganizationService organizationService)
	{
		this.organizationService = organizationService;
	}

	public void setEventDAO( EventDAO eventDAO )
	{
		this.eventDAO = eventDAO;
	}

	public void setPasswordResetDAO(PasswordResetDAO passwordResetDAO)
	{
		this.passwordResetDAO = passwordResetDAO;
	}

	public void setExternalPropertySetDAO(ExternalPropertySetDAO externalPropertySetDAO)
	{
		this.externalPropertySetDAO = externalPropertySetDAO;
	}

	public void setIntegrationDAO(IntegrationDAO integrationDAO)
	{
		this.integrationDAO = integrationDAO;
	}

	public void setSignalDAO(SignalDAO signalDAO)
	{
		this.signalDAO = signalDAO;
	}

	public void setResourceService(ResourceService resourceService)
	{
		this.resourceService = resourceService;
	}

	/**
	 * Asks the event DAO for the attachment directories covered by the timestamp and deletes them
	 * under the organization's SAN location. A Hibernate failure is logged with strings[1] and
	 * skips the deletion, and because the exception is caught here, processExpiredData still goes
	 * on to archive and purge.
	 */
	private void performAttachmentsCleanup( Timestamp timestamp, boolean removeLobData )
	{
		List<String> directories;

		try
		{
			directories = eventDAO.getAttachmentDirectories(timestamp, removeLobData);
		}
		catch ( HibernateException e )
		{
			logger.error( strings[1], e );
			return;
		}

		ApplicationMessageUtil.deleteDirectories( organizationService.getSANLocation(), directories );
	}

	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms per day; a month is approximated as 30 such days, or
	 * 2,592,000,000 ms.
	 */
	private static final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
	private static final long MONTH_IN_MILLIS = DAY_IN_MILLIS * 30;

	private static final String[] strings;
	/**
	 * Fills strings once at class load with two decoded, interned entries: strings[0] is used as a
	 * time zone id and strings[1] as a log message.
	 */
	static
	{
		String[] __strings = new String[2];
		String INVOQ__STRING__0 = decode( "" );
		INVOQ__STRING__0 = INVOQ__STRING__0.intern();
		__strings[0] = INVOQ__STRING__0;
		
		String INVOQ__STRING__1 = decode( "" );
		INVOQ__STRING__1 = INVOQ__STRING__1.intern();
		__strings[1] = INVOQ__STRING__1;
		
		strings = __strings;
	}

	// Reverses the per-character XOR applied to the embedded strings
	private static String decode( String encoded )
	{
		// The mask cycles through five values by index modulo 5, and because XOR is its own
		// inverse, the same routine both encodes and decodes.
		char[] chars = encoded.toCharArray();
		for ( int i = 0; i < chars.length; i++ )
		{
			int mask;
			switch ( i % 5 )
			{
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 69;
					break;
				case 3:
					mask = 28;
					break;
				default:
					mask = 24;
					break;
			}
			chars[i] = (char) ( chars[i] ^ mask );
		}
		return new String( chars );
	}
}
