/*
 * Checks that the consumer starts disabled, that only a true value enables it, and that the
 * minimum weight may not go above the maximum.
 */
package com.quabelor.callbacks.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CallbackConsumerServiceConfigTest {

    @Test
    public void consumerIsDisabledUnlessEnabledExplicitly() {
        CallbackConsumerServiceConfig config = new CallbackConsumerServiceConfig();
        assertTrue(config.isDisableConsumer());
        // "TRUE" in capitals is accepted, while the next test shows that a word such as "yes" is
        // refused.
        config.setEnableConsumer("TRUE");
        assertFalse(config.isDisableConsumer());
    }

    @Test(expected = IllegalArgumentException.class)
    public void enableConsumerRejectsOtherWords() {
        new CallbackConsumerServiceConfig().setEnableConsumer("yes");
    }

    @Test(expected = IllegalArgumentException.class)
    public void minimumWeightMayNotExceedMaximumWeight() {
        CallbackConsumerServiceConfig config = new CallbackConsumerServiceConfig();
        // The maximum is set first, so the check of a minimum of 6 sees a maximum of 5 and fails.
        config.setMaximumWeight(5);
        config.setMinimumWeight(6);
    }
}
