/*
 * Feeds B2C delivery status callbacks for live notification 42 to the node's vendor response
 * service and checks what it injects into the notification service and what it audits. One context
 * is started for the whole class, and the notification, audit, company constant and phone number
 * services are replaced by proxies built from maps of method name to result. The proxies write
 * into static lists that the tests read and that are cleared before each test. A static flag
 * answers the company constant lookup at call time, so a test can flip it between calls.
 */
package com.mitebex.apex.services.responses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.b2c.B2cDeliveryStatus;
import com.mitebex.apex.component.b2c.B2cDeliveryStatusCallback;
import com.mitebex.apex.component.b2c.NotificationCallbackMessageFactory;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.component.device.engine.misc.DevicePhoneNumberProcessor.PhoneNumberValidationResult;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.validatiion.PhoneNumberValidationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The vendor's status of a sent B2C notification, as its delivery status callback carries it, updates the notification:
 * the node's vendorResponseProcessingService (context behind the licence check) injects the response message into the
 * notification service and audits failed deliveries. The notification, audit, company constant and phone number
 * services of other areas are not in this branch: the test gives the context small ones that record what they are
 * given and know one live notification (42, of event 9 of company 4).
 */
public class VendorResponseProcessingServiceTest {

	@ClassRule
	public static final TemporaryFolder FOLDER = new TemporaryFolder();

	/**
	 * Response messages passed to injectResponseMessage, in call order.
	 */
	private static final List<ProcessNotificationResponseMessage> INJECTED = new ArrayList<>();
	/**
	 * Audit events passed to saveOrUpdateWithoutLogging, in call order.
	 */
	private static final List<NotificationAuditEvent> AUDITED = new ArrayList<>();
	/**
	 * Read on each getConstantBooleanValue call; the bounce test sets it before each processing
	 * run.
	 */
	private static boolean invalidateBadSmsNumbers;
	private static ClassPathXmlApplicationContext context;
	private static VendorResponseProcessingService vendorResponses;

	@BeforeClass
	public static void start() throws Exception {
		context = NodeTestContext.start(FOLDER.getRoot());
		// The event behind notification 42 belongs to company 4, is active and has a random UUID.
		Map<String, Object> event = new HashMap<>();
		event.put("getCompanyId", 4L);
		event.put("getStatus", EventStatus.ACTIVE);
		event.put("getUUID", UUID.randomUUID());
		Map<String, Object> root = new HashMap<>();
		root.put("getId", 40L);
		Map<String, Object> live = new HashMap<>();
		live.put("getId", 42L);
		live.put("getEventId", 9L);
		live.put("getDeviceId", 5L);
		live.put("getEvent", object(Event.class, event));
		live.put("getRoot", object(SourceNotification.class, root));
		Map<String, Object> notifications = new HashMap<>();
		// A function value makes the result depend on the call's arguments: only id 42 finds the
		// live notification, any other id gets null.
		notifications.put("getLiveNotificationById", (Function<Object[], Object>) args -> Long.valueOf(42).equals(args[0])
				? object(LiveNotification.class, live) : null);
		notifications.put("injectResponseMessage", (Function<Object[], Object>) args -> INJECTED.add((ProcessNotificationResponseMessage) args[0]));
		Map<String, Object> audits = new HashMap<>();
		audits.put("saveOrUpdateWithoutLogging", (Function<Object[], Object>) args -> AUDITED.add((NotificationAuditEvent) args[0]));
		Map<String, Object> constants = new HashMap<>();
		constants.put("getConstantBooleanValue", (Function<Object[], Object>) args -> invalidateBadSmsNumbers);
		PhoneNumberValidationResult phoneNumber = new PhoneNumberValidationResult();
		phoneNumber.setValidPhoneNumber(true);
		phoneNumber.setPhoneNumber("+15550100");
		Map<String, Object> phoneNumbers = new HashMap<>();
		// Any phone number check returns the same result, a valid number.
		phoneNumbers.put("isValidPhoneNumber", phoneNumber);
		context.getBeanFactory().registerSingleton("notificationService", object(NotificationService.class, notifications));
		context.getBeanFactory().registerSingleton("auditService", object(AuditService.class, audits));
		context.getBeanFactory().registerSingleton("companyConstantService", object(CompanyConstantService.class, constants));
		context.getBeanFactory().registerSingleton("phoneNumberValidationService", object(PhoneNumberValidationService.class, phoneNumbers));
		vendorResponses = context.getBean("vendorResponseProcessingService", VendorResponseProcessingService.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	/**
	 * The lists are static and shared by all tests, so each test starts with them empty.
	 */
	@Before
	public void clear() {
		INJECTED.clear();
		AUDITED.clear();
	}

	@Test
	public void deliveredStatusIsInjectedForTheNotification() {
		// Empty error code and description mark a plain delivery report.
		process(B2cDeliveryStatus.DELIVERED, "accepted by the carrier", "", "");

		assertTrue(AUDITED.isEmpty());
		ProcessNotificationResponseMessage response = INJECTED.get(0);
		assertEquals(NotificationEventStatus.PROVIDER_DELIVERED, response.getStatus());
		// 42 and node 12 are the ids process passes to processCnsStatusUpdate; CNS is the node
		// name the service puts on the message.
		assertEquals(42, response.getTargetNotificationId());
		assertEquals(12, response.getNodeId());
		assertEquals("CNS", response.getNodeName());
		assertEquals("accepted by the carrier", response.getMessage());
		assertFalse(response.isProtocolProviderFailure());
	}

	@Test
	public void optedOutDeviceIsReportedInvalidAndTheFailureAudited() {
		// The failure detail says the device has opted out, and this is expected to mark the
		// device invalid instead of a plain failure.
		String detail = "SMS <message>protocol provider: Carrier; error: device has opted out from service Ops on short code 12345;"
				+ " error code: 9,702</message>";
		process(B2cDeliveryStatus.FAILED, detail, "", "");

		assertEquals(AlarmPointAuditEventType.CNS_FAILED, AUDITED.get(0).getApAuditEventType());
		assertEquals(detail, AUDITED.get(0).getAuditMessage());
		// The failure is both audited and injected, once each.
		assertEquals(1, INJECTED.size());
		assertEquals(AlarmPointAuditEventType.DEVICE_INVALID, INJECTED.get(0).getAuditEventType());
		assertEquals(detail, INJECTED.get(0).getMessage());
	}

	@Test
	public void bounceIsAFailureUnlessTheCompanyInvalidatesBadNumbers() {
		// With the flag off, a bounce is injected as a delivery failure whose message is the code
		// in brackets followed by the description, because the detail is null.
		invalidateBadSmsNumbers = false;
		process(B2cDeliveryStatus.SMS_BOUNCED, null, "30007", "Carrier violation");
		assertEquals(NotificationEventStatus.DELIVERY_FAILURE, INJECTED.get(0).getStatus());
		assertEquals("[30007] Carrier violation", INJECTED.get(0).getMessage());
		assertTrue(INJECTED.get(0).isProtocolProviderFailure());

		// Only the injected list is cleared, so the first run's audit stays at index 0 and the
		// second run's audit is at index 1.
		INJECTED.clear();
		invalidateBadSmsNumbers = true;
		process(B2cDeliveryStatus.SMS_BOUNCED, null, "30007", "Carrier violation");
		// the number validates, so the bounce stays a failure; a deactivated number (error code) would not
		assertEquals(NotificationEventStatus.DELIVERY_FAILURE, INJECTED.get(0).getStatus());
		assertEquals(AlarmPointAuditEventType.CNS_FAILED, AUDITED.get(1).getApAuditEventType());
	}

	/**
	 * Builds a delivery status callback for company 4 and event 9 and processes it for node 12 and
	 * notification 42, using the status that the callback's status converts to.
	 */
	private static void process(B2cDeliveryStatus status, String detail, String code, String description) {
		B2cDeliveryStatusCallback callback = new B2cDeliveryStatusCallback(NotificationCallbackMessageFactory.createDeliveryStatusMessage(4, 9,
				new NotificationCallbackItem(NotificationCallbackItem.TYPE.DELIVERYSTATUS, "http://localhost/status"), "+15550100", status,
				detail, null, code, description));
		vendorResponses.processCnsStatusUpdate(12L, 42L, callback.getStatus().convert2NotificationStatus(), callback);
	}

	@SuppressWarnings("unchecked")
	private static <T> T object(Class<T> type, Map<String, Object> values) {
		// A proxy over one interface that looks each called method up by name in the map.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Object value = values.get(method.getName());
			// A function entry is called with the call's arguments, which are null for a method
			// without parameters.
			if (value instanceof Function) {
				return ((Function<Object[], Object>) value).apply(args);
			} else if (value != null || !method.getReturnType().isPrimitive() || method.getReturnType() == void.class) {
				return value;
			}
			// A missing value for a primitive return type gives that type's default from a
			// one-element array, so a long becomes 0 and a boolean false instead of a null that
			// could not be unboxed.
			return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
		});
	}
}
