/*
 * Checks that a ScriptMessage scores only a subscriber whose node and component both match its
 * target, and that it trims the language and script text.
 */
package com.mitebex.foundation.component.communication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptMessageTest {

    /**
     * Builds routing criteria that hold just a node id and a component id.
     */
    private static RoutingCriteria subscriber(String nodeId, String componentId) {
        RoutingCriteria criteria = new RoutingCriteria();
        criteria.put(RoutingProperty.NODE_ID, nodeId);
        criteria.put(RoutingProperty.COMPONENT_ID, componentId);
        return criteria;
    }

    @Test
    public void reachesOnlyTheTargetedComponentOfTheTargetedBus() {
        // The node is given as the int 5 but matches the string "5"; the padding around the
        // language and the script is trimmed away.
        ScriptMessage message = new ScriptMessage(5, "scheduler", " javascript ", " x = 1; ");

        // A score of 1 means delivery, and 0 means no match.
        assertEquals(1, message.scoreSubscriber(subscriber("5", "scheduler")));
        assertEquals(0, message.scoreSubscriber(subscriber("5", "dispatcher")));
        assertEquals(0, message.scoreSubscriber(subscriber("6", "scheduler")));
        assertEquals("javascript", message.getLanguage());
        assertEquals("x = 1;", message.getScript());
    }
}
