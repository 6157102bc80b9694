/*
 * Builds a NotificationServiceImpl with no container and gives it, through its setters, JDK
 * proxies made by standIn; each proxy answers only the method names in its map and throws on any
 * other. The answers record arguments into calls or local lists, and the assertions compare those
 * records with the values the test supplied. The three tests cover the time to live of a
 * conclusion, how delink decides which recipients to pass on, and the on-call reminder event.
 */
package com.mitebex.apex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.dao.NotificationDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.SourceNotificationDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.person.PersonNotificationImpl;
import com.mitebex.apex.model.notifications.source.SourceNotificationImpl;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.model.oncall.OncallShiftNotificationProperties;
import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.services.application.ApplicationService;
import com.quabelor.reb.services.deploy.ApplicationMessageDeliveryService;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.reb.services.properties.PropertyService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

/**
 * The rules NotificationServiceImpl adds on its own: how long a conclusion stays live, which recipients a
 * delink hands to the database, and the on-call reminder event it sends. The DAOs and services around it are
 * stand-ins that answer the calls these paths make.
 */
public class NotificationServiceImplTest {

    /**
     * JUnit creates a new test object for each test method, so each test gets its own service and
     * an empty calls list.
     */
    private final NotificationServiceImpl service = new NotificationServiceImpl();
    /**
     * Holds the argument arrays of recorded calls, in the order they were made.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @Test
    public void conclusionIsLiveOnlyWithinItsTimeToLive() {
        PersonNotificationImpl conclusion = new PersonNotificationImpl();
        conclusion.setType(NotificationType.CONCLUSION);
        // Created 59 minutes ago the conclusion is live, and 61 minutes ago it is not, so its time
        // to live lies between the two.
        conclusion.setCreationDate(new Date(System.currentTimeMillis() - 59 * 60000L));
        assertTrue(service.isLiveConclusionNotification(conclusion));

        conclusion.setCreationDate(new Date(System.currentTimeMillis() - 61 * 60000L));
        assertFalse(service.isLiveConclusionNotification(conclusion));
        // A notification with no type and no creation date gives false instead of throwing.
        assertFalse(service.isLiveConclusionNotification(new PersonNotificationImpl()));
    }

    @Test
    public void delinkHandsOnlyResolvedRecipientsToTheDatabase() {
        EventImpl event = new EventImpl();
        event.setCompanyId(7L);
        event.setUUID(UUID.randomUUID());
        SourceNotificationImpl source = new SourceNotificationImpl();
        source.setEvent(event);
        // With an empty answer map, any call on this recipient other than Object's methods throws,
        // so the service can only pass it along.
        Recipient jdoe = standIn(Recipient.class, new HashMap<>());
        List<Object> delinked = new ArrayList<>();

        // getRelatedRecipientNotificationIds records its second argument, the list of logins that
        // resolved, and answers with ids 11 and 12.
        service.setSourceNotificationDAO(standIn(SourceNotificationDAO.class, answers(
                "getNotification", args -> source,
                "getRelatedRecipientNotificationIds", args -> { delinked.add(args[1]); return Arrays.asList(11L, 12L); })));
        // The organization lookup answers null, and the delink path is expected to go on without
        // an organization.
        service.setOrganizationDAO(standIn(OrganizationDAO.class, answers("getOrganizationById", args -> null)));
        // Only jdoe resolves to a recipient; every other login, such as ghost, gets null.
        service.setRecipientDAO(standIn(RecipientDAO.class, answers("findRecipient", args -> "jdoe".equals(args[1]) ? jdoe : null)));
        // delinkNotifications records its arguments, then calls its fifth argument with the single
        // pair (3, 11); that pair produces the second recorded call.
        service.setNotificationDAO(standIn(NotificationDAO.class, answers("delinkNotifications", args -> {
            calls.add(args);
            @SuppressWarnings("unchecked")
            Consumer<List<Pair<Long, Long>>> processor = (Consumer<List<Pair<Long, Long>>>) args[4];
            processor.accept(Collections.singletonList(Pair.of(3L, 11L)));
            return null;
        })));
        // publishToApplePush records its arguments; add returns true, which becomes the proxy's
        // return value.
        service.setAuditService(standIn(AuditService.class, answers("publishToApplePush", args -> calls.add(args))));

        // Worked case: jdoe resolves and ghost does not, so [jdoe] reaches
        // getRelatedRecipientNotificationIds; delinkNotifications receives 5, [11, 12], the
        // event's company id 7 and the action, and the pair from its processor then goes to
        // publishToApplePush together with the event's UUID.
        service.delink(5L, 9L, Arrays.asList("jdoe", "ghost"), false, ResponseChoiceAction.STOP_NOTIFYING_USER);
        assertEquals(Collections.singletonList(Arrays.asList("jdoe")), delinked);
        assertEquals(Arrays.asList(5L, Arrays.asList(11L, 12L), 7L, ResponseChoiceAction.STOP_NOTIFYING_USER),
                Arrays.asList(calls.get(0)).subList(0, 4));
        assertEquals(Arrays.asList(Collections.singletonList(Pair.of(3L, 11L)), event.getUUID()), Arrays.asList(calls.get(1)));

        // no resolvable recipient: nothing is delinked (an empty list would delink them all)
        service.delink(5L, 9L, Arrays.asList("ghost"), false);
        // The count is still 2 because neither DAO call was made.
        assertEquals(2, calls.size());
        // With the fourth argument true, ghost reaches getRelatedRecipientNotificationIds even
        // though it resolves to no recipient.
        service.delink(5L, 9L, Arrays.asList("ghost"), true);
        assertEquals(Arrays.asList("ghost"), delinked.get(1));
    }

    @Test
    public void oncallReminderGoesToEachPersonsReminderDevicesThroughTheOrganizationsForm() throws Exception {
        Application application = new Application();
        application.setId(21L);
        MessagePanel panel = new MessagePanel();
        panel.setId(22L);
        // The property's name is the lower-cased START_TIME_PROPERTY, and it is still the one
        // expected to get a value, while the unrelated property gets none.
        Property startTime = new TextProperty(OncallShiftNotificationProperties.START_TIME_PROPERTY.toLowerCase());
        Property other = new TextProperty("unrelated");
        // A one-element array lets the lambda below store the header it receives.
        ApplicationMessageHeader[] sent = new ApplicationMessageHeader[1];
        List<PropertyValue> values = new ArrayList<>();

        // An application is returned only for the ON_CALL_START_SHIFT engine name together with
        // organization 4; the later run with organization 5 gets null.
        service.setApplicationService(standIn(ApplicationService.class, answers("retrieveApplicationByName",
                args -> SystemMessageType.ON_CALL_START_SHIFT.getEngineName().equals(args[0]) && args[1].equals(4L) ? application : null)));
        service.setMessagePanelService(standIn(MessagePanelService.class, answers("retrieveMessagePanelByName",
                args -> SystemMessageType.ON_CALL_START_SHIFT.getFormName().equals(args[0]) ? panel : null)));
        service.setPropertyService(standIn(PropertyService.class, answers("retrievePropertiesByApplicationId", args -> Arrays.asList(startTime, other))));
        // Each device name is expected to be paired with this target name as jdoe|device.
        Person jdoe = standIn(Person.class, answers("getTargetName", args -> "jdoe"));
        service.setPersonService(standIn(PersonService.class, answers("getPerson", args -> jdoe)));
        service.setApplicationMessageDeliveryService(standIn(ApplicationMessageDeliveryService.class, answers("sendApplicationMessage", args -> {
            sent[0] = (ApplicationMessageHeader) args[0];
            // The cast is unchecked; a wrong element type would only fail later, when a value is
            // read.
            values.addAll((List<? extends PropertyValue>) args[1]);
            return new EventImpl();
        })));

        OncallShiftNotificationProperties reminder = new OncallShiftNotificationProperties();
        reminder.setOrgId(4L);
        reminder.setPersonId(8L);
        // The shift runs from the epoch to one hour later.
        reminder.setShiftStartDate(new Date(0L));
        reminder.setShiftEndDate(new Date(3600000L));
        // Devices are keyed by person id, 8 here, the same id as the reminder's person.
        Map<Long, List<String>> devices = Collections.singletonMap(8L, Arrays.asList("Work Email", "SMS"));

        assertTrue(service.sendOncallReminderNotification(Arrays.asList(reminder), devices));
        assertEquals(SystemMessageType.ON_CALL_START_SHIFT, sent[0].getSystemMessageType());
        assertEquals(Long.valueOf(22L), sent[0].getMessagePanelId());
        // Two devices give two target names, one per device, each with the person's name in front.
        assertEquals(2, sent[0].getRecipients().getTargetNames().size());
        assertTrue(sent[0].getRecipients().getTargetNames().containsAll(Arrays.asList("jdoe|Work Email", "jdoe|SMS")));
        assertEquals(1, values.size());
        assertEquals(startTime, values.get(0).getProperty());
        // The English translation is expected to equal what generatePropertiesMap computes for
        // START_TIME from the same reminder.
        assertEquals(OncallShiftNotificationProperties.generatePropertiesMap(reminder).get(OncallShiftNotificationProperties.START_TIME_PROPERTY),
                ((TextPropertyValue) values.get(0)).getTranslations().get("en"));

        // an organization without the on-call reminder form gets no event
        reminder.setOrgId(5L);
        sent[0] = null;
        // Organization 5 gets no application, so nothing is sent and false is returned; an empty
        // reminder list also returns false.
        assertFalse(service.sendOncallReminderNotification(Arrays.asList(reminder), devices));
        assertNull(sent[0]);
        assertFalse(service.sendOncallReminderNotification(Collections.emptyList(), devices));
    }

    /**
     * Maps a method name to its answer; because matching is by name only, all overloads of a
     * method share one answer.
     */
    private static Map<String, Function<Object[], Object>> answers(String method, Function<Object[], Object> answer) {
        Map<String, Function<Object[], Object>> answers = new HashMap<>();
        answers.put(method, answer);
        return answers;
    }

    private static Map<String, Function<Object[], Object>> answers(String method, Function<Object[], Object> answer,
            String otherMethod, Function<Object[], Object> otherAnswer) {
        Map<String, Function<Object[], Object>> answers = answers(method, answer);
        answers.put(otherMethod, otherAnswer);
        return answers;
    }

    @SuppressWarnings("unchecked")
    private static <T> T standIn(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        // Calls to Object's methods are handled separately: equals compares proxy identity, and
        // the others, such as hashCode and toString, are invoked on the answers map.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(answers, args);
            }
            Function<Object[], Object> answer = answers.get(method.getName());
            // Any method with no answer throws UnsupportedOperationException carrying its name, so
            // a call the test did not expect makes the test fail.
            if (answer == null) {
                throw new UnsupportedOperationException(method.getName());
            }
            return answer.apply(args);
        });
    }
}
