package com.mitebex.apex.services;

import static org.junit.Assert.assertEquals;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.devices.EmailDevice;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;
import com.quabelor.reb.services.report.LiveNotificationsReportService;

import java.sql.Timestamp;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Reports through the node's context on PostgreSQL: the live notification report and its counters return the
 * summary rows the test stored.
 */
public class ReportServicesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportsReturnTheStoredRows() throws Exception {
        try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
            TransactionTemplate transaction = context.getBean("transactionTemplate", TransactionTemplate.class);
            SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
            Date start = new Date(System.currentTimeMillis() - 3600000L);
            Date end = new Date(System.currentTimeMillis() + 3600000L);
            long orgId = transaction.execute(status -> {
                Session session = sessionFactory.getCurrentSession();
                Organization organization = new Organization();
                organization.setName("Acme");
                session.save(organization);
                PersonImpl person = new PersonImpl();
                person.setFirstName("Jane");
                person.setLastName("Doe");
                person.setOrganization(organization);
                session.save(person);
                EmailDevice device = new EmailDevice();
                device.setOrganization(organization);
                device.setOwner(person);
                device.setAddress("jane@example.com");
                session.save(device);
                EventImpl event = new EventImpl();
                event.setUUID(java.util.UUID.randomUUID());
                event.setCompanyId(organization.getId());
                event.setStatus(EventStatus.TERMINATED);
                session.save(event);
                session.createNativeQuery("INSERT INTO NOTIFICATIONS_SUMMARY (NTFN_ID, EV_ID, DVC_ID, AUDIT_TYPE, MIN_WHEN_CREATED,"
                        + " DELIVERED_WHEN_CREATED) VALUES (:notification, :event, :device, 'DELIVERED', :created, :created)")
                        .setParameter("notification", 502L).setParameter("event", event.getId()).setParameter("device", device.getId())
                        .setParameter("created", new Timestamp(System.currentTimeMillis())).executeUpdate();
                return organization.getId();
            });

            LiveNotificationsReportService liveNotifications = context.getBean("liveNotificationsReportService", LiveNotificationsReportService.class);
            LiveNotificationsReportDTO delivered = transaction.execute(status -> liveNotifications.getNotificationReportDrilldownData(null, null,
                    NotificationsReportDTO.ReportType.ALL, orgId, null, null, start, end,
                    LiveNotificationsReportDTO.TotalNotificationsColumn.NOTIFICATION_ID, true, 0, 10));
            assertEquals(1, delivered.getTotalRowCount());
            assertEquals(Long.valueOf(502L), delivered.getRows().get(0).getNotificationId());
            assertEquals(1, transaction.execute(status -> liveNotifications.getNotificationReportCounts(orgId, start, end)).getDelivered());
        }
    }
}
