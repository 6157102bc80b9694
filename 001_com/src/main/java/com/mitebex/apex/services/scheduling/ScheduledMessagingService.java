/*
 * Declares the contract for scheduled messaging. Three setter and getter pairs hand in an
 * event-template DAO, a notification service and a scheduler manager. The other methods create,
 * find, page, count, update, delete and fire scheduled messages and the event templates behind
 * them. Firing has two entry points: one keyed by a long event id with fire times, and one keyed
 * by a job UUID with a reminder object.
 */
package com.mitebex.apex.services.scheduling;

import com.mitebex.apex.component.scheduling.quartz.SchedulerManager;
import com.mitebex.apex.dao.hibernate.EventTemplateDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.scheduling.ScheduledMessage;
import com.mitebex.apex.model.time.ScheduleFrequency;
import com.mitebex.apex.services.node.NotificationService;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;
import com.quabelor.scheduler.shared.domain.reminders.ScheduledMessageReminderDO;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.quartz.CronTrigger;

public interface ScheduledMessagingService {

    void setEventTemplateDAO(EventTemplateDAO eventTemplateDAO);

    EventTemplateDAO getEventTemplateDAO();

    NotificationService getNotificationService();

    void setNotificationService(NotificationService notificationService);

    SchedulerManager getPersistentSchedulerManager();

    void setPersistentSchedulerManager(SchedulerManager persistentSchedulerManager);

    /**
     * Returns a boxed Boolean, like updateScheduledMessage, rather than a primitive.
     */
    Boolean addScheduledMessage(ScheduledMessage scheduledMessage);

    /**
     * Overloaded delete: this form targets one message by a long id, while the Person form below
     * targets messages by their creator.
     */
    void deleteScheduledMessage(long qrtzJobDetailId);

    void deleteScheduledMessage(Person createdBy);

    Boolean updateScheduledMessage(ScheduledMessage message);

    /**
     * Takes only an id, unlike the create methods, which take full message content.
     */
    void injectEvent(long id);

    /**
     * Paged lookup: start and rows select the window, sort and ascending set the order, and person
     * restricts the result; findScheduledMessagesCount gives the matching total for the same
     * person.
     */
    BufferedResults<ScheduledMessage> findScheduledMessages(final int start, final int rows, final SortableField sort, final boolean ascending, final Person person);

    List<String> getScheduledMessageNamesByMessagePanelId(long messagePanelId);

    long findScheduledMessagesCount(Person person);

    /**
     * The Person form filters by owner, while the no-argument form below takes no filter.
     */
    List<ScheduledMessage> getScheduledMessages(Person person);

    List<ScheduledMessage> getScheduledMessages();

    Event createEvent(EventTemplate template);

    /**
     * Builds a message from a CronTrigger plus an optional repeat count and frequency, with
     * explicit recipients, devices, groups, subject and body.
     */
    ScheduledMessage createScheduledMessage(CronTrigger trigger, String name, Integer repeatCount, ScheduleFrequency repeatStatement,
                                            Person createdBy, Collection<String> recipients, String subject, String message,
                                            Collection<String> devices, Collection<String> groups, String inboundPhoneNumber, String timeZone,
                                            Map<String, String> properties, String irisWebhookUrl);

    /**
     * Application variant: an ApplicationMessageHeader and PropertyValue list take the place of
     * the recipient and text arguments of createScheduledMessage.
     */
    ScheduledMessage createApplicationScheduledMessage(CronTrigger trigger, String name, Integer repeatCount, ScheduleFrequency repeatStatement, Person createdBy,
                                                       ApplicationMessageHeader applicationMessageHeader, List<PropertyValue> propertyValues, String irisWebhookUrl);

    EventTemplate createEventTemplate(Person createdBy, Collection<String> recipients, String subject, String message,
                                      Collection<String> devices, Collection<String> groups, String inboundPhoneNumber, String timeZone,
                                      Map<String, String> properties, String name, String description, String group, Integer repeatCount, ScheduleFrequency repeatStatement);

    ScheduledMessage getScheduledMessage(Long reminderDOId);

    /**
     * Quartz firing path: the event id plus the current and next fire times of the trigger.
     */
    void processQuartzScheduledMessage(Long eventId, Date fireTime, Date nextFireTime);

    /**
     * Non-Quartz firing path, keyed by job UUID; getEventTemplateByScheduledJobUuid looks up a
     * template by the same kind of key.
     */
    void processScheduledMessage(UUID jobUuid, ScheduledMessageReminderDO scheduledMessage);

    /**
     * Takes a template name and two ids; the caller supplies existingId alongside the name being
     * checked.
     */
    boolean checkIfTemplateNameExists(String eventTemplateName, Long otId, Long existingId);

    EventTemplate getEventTemplate(Long entityId);

    EventTemplate getEventTemplateByScheduledJobUuid(UUID jobUuid);

    void saveOrUpdate(EventTemplate eventTemplate);

    /**
     * Keyed by event id, the same key as processQuartzScheduledMessage.
     */
    void deleteScheduleMessageTrigger(long eventId);

    List<String> getScheduledMessageNamesByPropertyName(String propertyName, long propertyId);

}
