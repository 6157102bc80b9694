/*
 * Starts the node context and stores two source notifications. It then offers one delinked event
 * per notification, due 4 s and 1.5 s after the offer. awaitComplete polls a notification's state
 * in a fresh transaction every 100 ms until it is COMPLETE, fails after 30 s, and returns the time
 * it saw completion. The test compares those times with the offer time and checks that the later
 * notification is still CREATED when the sooner one completes.
 */
package com.mitebex.apex.model.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.AreaContextTest;
import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotificationImpl;
import com.mitebex.apex.model.notifications.source.SourceNotificationState;
import com.mitebex.apex.services.node.NotificationService;

import java.io.File;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The notification event context as the node's context makes it: an offered event waits until its target date and
 * is then processed on its target notification, the earliest due first.
 */
public class NotificationEventContextTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void offeredEventsAreProcessedWhenDueEarliestFirst() throws Exception {
		// The key store is written before the context starts and is deleted in finally.
		File keyStore = AreaContextTest.writeKeyStoreOnClassPath();
		try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
			NotificationService notificationService = context.getBean("notificationService", NotificationService.class);
			TransactionTemplate transactions = context.getBean("transactionTemplate", TransactionTemplate.class);
			NotificationEventContext eventContext = context.getBean("notificationEventContext", NotificationEventContext.class);
			// Each notification is stored in its own committed transaction, so it exists before an
			// event refers to it.
			SourceNotification later = transactions.execute(status -> stored(notificationService));
			SourceNotification sooner = transactions.execute(status -> stored(notificationService));

			long offered = System.currentTimeMillis();
			// The later-due event is offered first, so the order observed follows the target dates
			// rather than the order of offering.
			eventContext.offer(eventContext.getNotificationFactory().createNotificationEvent(later, later, eventContext,
					NotificationEventStatus.DELINKED, new Date(offered + 4000)));
			eventContext.offer(eventContext.getNotificationFactory().createNotificationEvent(sooner, sooner, eventContext,
					NotificationEventStatus.DELINKED, new Date(offered + 1500)));

			long soonerDone = awaitComplete(transactions, notificationService, sooner.getId());
			// Completion at least 1500 ms after the offer shows that the event waited for its
			// target date.
			assertTrue(soonerDone - offered >= 1500);
			// Checked just after the sooner one completes, about 1.5 s in, well before the later
			// target at 4 s.
			assertEquals(SourceNotificationState.CREATED, state(transactions, notificationService, later.getId()));
			assertTrue(awaitComplete(transactions, notificationService, later.getId()) - offered >= 4000);
		} finally {
			keyStore.delete();
		}
	}

	private static SourceNotification stored(NotificationService notificationService) {
		SourceNotification notification = new SourceNotificationImpl();
		notificationService.saveOrUpdateSourceNotification(notification);
		return notification;
	}

	private static SourceNotificationState state(TransactionTemplate transactions, NotificationService notificationService, long id) {
		// Loads the notification again in a new transaction on each call, so each poll reads its
		// current state.
		return transactions.execute(status -> notificationService.getSourceNotification(id).getState());
	}

	private static long awaitComplete(TransactionTemplate transactions, NotificationService notificationService, long id)
			throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (state(transactions, notificationService, id) != SourceNotificationState.COMPLETE) {
			// Fails once 30 s pass without the state reaching COMPLETE.
			assertTrue("notification " + id + " was not completed", System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
		// The time returned is when completion was observed, which is at or after when it
		// happened, so the lower bounds checked against the target dates still hold.
		return System.currentTimeMillis();
	}
}
