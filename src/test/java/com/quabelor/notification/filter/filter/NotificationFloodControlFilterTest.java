/*
 * Checks the flood-control filter against a clock the test controls. Each test sends requests
 * through filter and then update, and advances an AtomicLong of nanoseconds instead of waiting.
 * The tests cover three cases: the default global filter's window, retries that abstain and are
 * not counted, and a filter bound to one plan that abstains for other plans and rejects once its
 * limit is used up.
 */
package com.quabelor.notification.filter.filter;

import static org.junit.Assert.assertEquals;

import com.quabelor.notification.filter.domain.DeviceType;
import com.quabelor.notification.filter.domain.Notification;
import com.quabelor.notification.filter.domain.NotificationRequest;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.Test;

public class NotificationFloodControlFilterTest {

    private static final UUID INTEGRATION = UUID.randomUUID();

    /**
     * Holds the nanosecond time that the filter reads through setTicker(now::get), starting from a
     * fixed value. Time moves only when advance adds to it, so each window boundary falls exactly
     * where a test puts it.
     */
    private final AtomicLong now = new AtomicLong(1_000_000L);
    private NotificationFloodControlFilter filter;

    @Before
    public void setUp() {
        filter = NotificationFloodControlFilter.defaultGlobalFilter();
        filter.setTicker(now::get);
    }

    private static NotificationRequest request(boolean retry, UUID plan) {
        return new NotificationRequest(new Notification(retry), true, INTEGRATION, plan, "42", DeviceType.VOICE);
    }

    /**
     * Feeds the result of filter back into update, the step the tests rely on to record accepted
     * requests, and returns only the status so it can be asserted.
     */
    private FilterResultStatus filterAndUpdate(NotificationRequest request) {
        FilterResult result = filter.filter(request);
        filter.update(request, result);
        return result.getStatus();
    }

    private void advance(Duration duration) {
        now.addAndGet(duration.toNanos());
    }

    @Test
    public void secondNotificationWithinTheWindowIsRejectedUntilTheWindowHasPassed() {
        assertEquals(FilterResultStatus.ACCEPT, filterAndUpdate(request(false, null)));
        // Four minutes stays inside the default global window, which the expectations here take to
        // be five minutes with room for one notification.
        advance(Duration.ofMinutes(4));
        assertEquals(FilterResultStatus.REJECT, filterAndUpdate(request(false, null)));
        // The rejected notification is not counted, so the window still ends five minutes after
        // the accepted one.
        advance(Duration.ofMinutes(1).plusNanos(1));
        // The clock now stands at 1_000_000 ns plus 4 min plus 1 min plus 1 ns, just past the
        // window that opened at the accepted request.
        assertEquals(FilterResultStatus.ACCEPT, filterAndUpdate(request(false, null)));
    }

    @Test
    public void retriesAbstainAndAreNotCounted() {
        // The retry comes first on purpose: if it were counted, the first-time notification that
        // follows would hit the one-per-window limit and be rejected instead of accepted.
        assertEquals(FilterResultStatus.ABSTAIN, filterAndUpdate(request(true, null)));
        assertEquals(FilterResultStatus.ACCEPT, filterAndUpdate(request(false, null)));
    }

    @Test
    public void planBoundFilterAbstainsForOtherPlansAndCountsPerDevice() {
        UUID plan = UUID.randomUUID();
        // The filter has a one-minute window, allows two notifications, covers only VOICE devices
        // and is bound to plan. Every request here uses device "42" of type VOICE, so all of them
        // count against the same device.
        NotificationFloodControlFilter planFilter = new NotificationFloodControlFilter(UUID.randomUUID(),
                Duration.ofMinutes(1), 2, Arrays.asList(DeviceType.VOICE), plan, null);
        planFilter.setTicker(now::get);
        filter = planFilter;

        // A request for a random other plan abstains. The two accepts that follow show that it is
        // not counted toward the limit of two.
        assertEquals(FilterResultStatus.ABSTAIN, filterAndUpdate(request(false, UUID.randomUUID())));
        assertEquals(FilterResultStatus.ACCEPT, filterAndUpdate(request(false, plan)));
        assertEquals(FilterResultStatus.ACCEPT, filterAndUpdate(request(false, plan)));
        assertEquals(FilterResultStatus.REJECT, filterAndUpdate(request(false, plan)));
    }
}
