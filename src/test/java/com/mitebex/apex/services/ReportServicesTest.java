/*
 * Stores an organization with its people, devices, events and notifications through Hibernate in
 * one transaction, then reads them back through the node's report beans and checks the returned
 * rows. Each test starts the node context on the rule's temporary folder. Each read runs in a
 * transaction of its own, after the storing transaction has committed. The entities are declared
 * outside the storing lambda, so the ids Hibernate generates stay readable to the assertions. The
 * last test only checks the exception the timing log DAO throws when it saves.
 */
package com.mitebex.apex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mitebex.apex.AreaContextTest;
import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.devices.EmailDevice;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.EnhancedMessageImpl;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.person.PersonNotificationImpl;
import com.mitebex.apex.model.notifications.source.SourceNotificationImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptImpl;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.apex.web.reports.NotificationReport;
import com.mitebex.apex.web.reports.NotificationReportRow;
import com.mitebex.apex.web.reports.alerts.AlertPage;
import com.mitebex.apex.web.services.PastAlertReportingService;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;
import com.quabelor.reb.services.report.LiveNotificationsReportService;
import com.quabelor.reb.services.report.TrackingReportService;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Reports through the node's context on PostgreSQL: a person's past alerts (audit rows of a finished event) and their
 * drill-down, the live notification report (its summary rows) and its export, the tracking report's delivery stats
 * and the event summary of ReportServiceImpl return what the test stored.
 */
public class ReportServicesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportsReturnTheStoredRows() throws Exception {
        // The returned key store file is removed in the finally block, whether or not the
        // assertions pass.
        File keyStore = AreaContextTest.writeKeyStoreOnClassPath();
        try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
            TransactionTemplate transaction = context.getBean("transactionTemplate", TransactionTemplate.class);
            SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
            // The report window reaches one hour before and one hour after now, so rows created
            // during the test fall inside it.
            Date start = new Date(System.currentTimeMillis() - 3600000L);
            Date end = new Date(System.currentTimeMillis() + 3600000L);
            PersonImpl person = new PersonImpl();
            EventImpl event = new EventImpl();
            // The organization's id comes out of the transaction as the lambda's result, because
            // the organization is local to the lambda.
            long orgId = transaction.execute(status -> {
                Session session = sessionFactory.getCurrentSession();
                Organization organization = new Organization();
                organization.setName("Acme");
                session.save(organization);
                person.setFirstName("Jane");
                person.setLastName("Doe");
                person.setOrganization(organization);
                session.save(person);
                EmailDevice device = new EmailDevice();
                device.setOrganization(organization);
                device.setOwner(person);
                device.setAddress("jane@example.com");
                session.save(device);
                event.setUUID(java.util.UUID.randomUUID());
                event.setCompanyId(organization.getId());
                event.setStatus(EventStatus.TERMINATED);
                session.save(event);

                // Notification 501 is its own parent and source, so it is the root that the device
                // row below hangs from.
                NotificationAuditEvent created = new NotificationAuditEvent(AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED, organization.getId());
                created.setEventId(event.getId());
                created.setNotificationId(501L);
                created.setParentNotificationId(501L);
                created.setSourceNotificationId(501L);
                created.setRecipientId(person.getId());
                created.setCategory(NotificationCategory.PERSON);
                session.save(created);
                // Delivery row 502 points at 501 as its parent and source and carries the device,
                // the person and a token message that the export must show.
                NotificationAuditEvent deviceDelivered = new NotificationAuditEvent(AlarmPointAuditEventType.LIVE_NOTIFICATION_PROVIDER_DELIVERED, organization.getId());
                deviceDelivered.setEventId(event.getId());
                deviceDelivered.setNotificationId(502L);
                deviceDelivered.setParentNotificationId(501L);
                deviceDelivered.setSourceNotificationId(501L);
                deviceDelivered.setRecipientId(device.getId());
                deviceDelivered.setPersonId(person.getId());
                deviceDelivered.setDeviceId(device.getId());
                deviceDelivered.setCategory(NotificationCategory.DEVICE);
                deviceDelivered.setTokenMessage("token-502");
                session.save(deviceDelivered);
                // The live notification reports read NOTIFICATIONS_SUMMARY, which Hibernate does
                // not fill here, so the row for 502 is inserted by hand. It uses the same
                // timestamp for the first-created and delivered times and links back to the
                // delivery audit row.
                session.createNativeQuery("INSERT INTO NOTIFICATIONS_SUMMARY (NTFN_ID, EV_ID, DVC_ID, AUDIT_TYPE, MIN_WHEN_CREATED,"
                        + " DELIVERED_WHEN_CREATED, CREATE_AUDIT_EV_ID) VALUES (:notification, :event, :device, 'DELIVERED', :created, :created, :audit)")
                        .setParameter("notification", 502L).setParameter("event", event.getId()).setParameter("device", device.getId())
                        .setParameter("audit", deviceDelivered.getId())
                        .setParameter("created", new Timestamp(System.currentTimeMillis())).executeUpdate();
                return organization.getId();
            });

            LiveNotificationsReportService liveNotifications = context.getBean("liveNotificationsReportService", LiveNotificationsReportService.class);
            // Asks for the first page of up to 10 drill-down rows of report type ALL for the
            // organization in the window, sorted by notification id.
            LiveNotificationsReportDTO delivered = transaction.execute(status -> liveNotifications.getNotificationReportDrilldownData(null, null,
                    NotificationsReportDTO.ReportType.ALL, orgId, null, null, start, end,
                    LiveNotificationsReportDTO.TotalNotificationsColumn.NOTIFICATION_ID, true, 0, 10));
            // Exactly one row comes back, the summary row for device notification 502 and not the
            // person notification 501.
            assertEquals(1, delivered.getTotalRowCount());
            assertEquals(Long.valueOf(502L), delivered.getRows().get(0).getNotificationId());
            // The delivered count is 1 because the only summary row has audit type DELIVERED.
            assertEquals(1, transaction.execute(status -> liveNotifications.getNotificationReportCounts(orgId, start, end)).getDelivered());
            // The export asks for page 0 with up to 10 rows, passing a three-slot array whose
            // entries are all null.
            List<NotificationsReportDTO.Row> exported = transaction.execute(status -> liveNotifications.getExportLiveNotificationsReportDTO(
                    Locale.ENGLISH, "en", "ALL", orgId, new String[3], start, end, 0, 10)).getRows();
            assertEquals(1, exported.size());
            // The tokens column carries the delivery audit row's token message.
            assertEquals("token-502", ((LiveNotificationsReportDTO.ExportRow) exported.get(0)).getTokens());

            // Asks for page 1 of up to 10 past alerts of the person in the window; the event was
            // stored as terminated.
            AlertPage pastAlerts = transaction.execute(status -> context.getBean("pastAlertReportingService", PastAlertReportingService.class)
                    .getPersonPastAlertReport(person, new DateRangeImpl(start, end), null,
                            new PaginationSettings().setCurrentPageNumber(1).setDisplayListSize(10), "runtime"));
            // One item comes back, the event whose created audit row names the person as
            // recipient.
            assertEquals(1, pastAlerts.getTotalNumberOfItems());
            assertEquals(event.getId(), pastAlerts.getItems().get(0).getEventId());
            PastAlertReportingService pastAlertReporting = context.getBean("pastAlertReportingService", PastAlertReportingService.class);
            assertEquals(501L, transaction.execute(status -> pastAlertReporting.getNotification(501L)).getId());
            // Both audit rows have 501 as parent notification, so 501 has two child audit events:
            // the created row and the delivery row.
            assertEquals(2, transaction.execute(status -> pastAlertReporting.getChildAuditEvents(501L)).size());

            // One person received a delivery, through the one email device, so the unique user
            // count is 1.
            assertEquals(1, transaction.execute(status -> context.getBean("trackingReportService", TrackingReportService.class)
                    .getEventUserDeliveryStatsDTO(event.getId())).getUniqueUserDelivered());
            ReportService reports = context.getBean("reportService", ReportService.class);
            // The event summary reports the event id as a string, so the stored numeric id is
            // compared in string form.
            assertEquals(String.valueOf(event.getId()),
                    transaction.execute(status -> reports.getEventSummary(TimeZone.getTimeZone("UTC"), event.getId(), null)).getEventId());
        } finally {
            keyStore.delete();
        }
    }

    /**
     * The scenario report's notification tree (AuditDAOImpl.getNotificationDataTree) holds the event's source notification
     * of the response script and, under it, the person notification with its last response and when it came.
     */
    @Test
    public void scenarioReportHoldsTheStoredNotificationTree() throws Exception {
        // Builds an event tied to a message, with a source notification that has a response script
        // and one person notification under it. It then checks the scenario report's tree of rows.
        try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
            TransactionTemplate transaction = context.getBean("transactionTemplate", TransactionTemplate.class);
            SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
            EventImpl event = new EventImpl();
            SourceNotificationImpl source = new SourceNotificationImpl();
            PersonNotificationImpl personNotification = new PersonNotificationImpl();
            transaction.execute(status -> {
                Session session = sessionFactory.getCurrentSession();
                Organization organization = new Organization();
                organization.setName("Acme");
                session.save(organization);
                PersonImpl person = new PersonImpl();
                person.setFirstName("Jane");
                person.setLastName("Doe");
                person.setOrganization(organization);
                session.save(person);
                EnhancedMessageImpl message = new EnhancedMessageImpl();
                message.setName("Outage");
                message.setOrganization(organization);
                session.save(message);
                event.setUUID(java.util.UUID.randomUUID());
                event.setCompanyId(organization.getId());
                // The event is set active and pointed at the message; the message's event id is
                // set only after the event is saved and has an id.
                event.setStatus(EventStatus.ACTIVE);
                event.setEnhancedMessageId(message.getId());
                session.save(event);
                // The message is already persistent, so this change is written when the
                // transaction commits without another save.
                message.setEventId(event.getId());
                ScriptImpl responseScript = new ScriptImpl();
                responseScript.setName("response");
                session.save(responseScript);
                source.setEvent(event);
                source.setResponseScript(responseScript);
                session.save(source);
                personNotification.setEvent(event);
                personNotification.setRecipientId(person.getId());
                // The person notification has the source notification both as its source and as
                // its parent, which puts it under the source row in the tree.
                personNotification.setSourceNotification(source);
                personNotification.setParent(source);
                personNotification.setLastResponseValue("yes");
                // The last response and its time are what the person row must show as response and
                // response date.
                personNotification.setLastResponseReceived(new Date());
                session.save(personNotification);
                return null;
            });

            NotificationReport report = transaction.execute(status -> context.getBean("reportService", ReportService.class)
                    .getScenarioStatusSummary(TimeZone.getTimeZone("UTC"), event.getId())).getNotificationReport();
            // The tree holds two entries, one for the source notification and one for the person
            // notification.
            assertEquals(2, report.getNotificationTree().size());
            // Rows are matched by recipient type, not by position, so the source row is found
            // whatever the map's key order.
            NotificationReportRow sourceRow = report.getNotificationTree().keySet().stream()
                    .filter(row -> "SOURCE".equals(row.getRecipientType())).findFirst().get();
            assertEquals(Long.valueOf(source.getId()), sourceRow.getNotificationId());
            // The first child listed under the source row is the person notification.
            NotificationReportRow personRow = report.getNotificationTree().get(sourceRow).get(0);
            assertEquals(Long.valueOf(personNotification.getId()), personRow.getNotificationId());
            assertEquals("yes", personRow.getResponse());
            assertNotNull(personRow.getResponseDate());
        }
    }

    @Test
    public void timingLogSaveStopsAtItsBlankInsert() throws Exception {
        // Saves one timing log for a new, unsaved event and expects the DAO to throw rather than
        // store it.
        try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
            com.mitebex.apex.services.timing.TimingLog log = com.mitebex.apex.services.timing.TimingLog.newEventInjected(new EventImpl());
            log.setCreateDate(new Date());
            context.getBean("timingLogDAO", com.mitebex.apex.dao.hibernate.TimingLogDAO.class).saveAll(java.util.List.of(log));
            // Reaching this line means saveAll returned normally, and the test fails.
            org.junit.Assert.fail("the blank insert ran");
        } catch (org.springframework.dao.DataAccessException e) {
            // past the data source: the batch runs the blanked insert string
            org.junit.Assert.assertTrue(e.toString(), e.getMessage().contains("SQL []"));
        }
    }
}
