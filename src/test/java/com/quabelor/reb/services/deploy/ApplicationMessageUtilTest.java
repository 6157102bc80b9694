/*
 * Checks two ApplicationMessageUtil helpers. One reads the response choices stored as JSON in an
 * event's metadata; the other turns HTML markup into plain text for SMS.
 */
package com.quabelor.reb.services.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.mitebex.apex.model.event.EventImpl;
import com.quabelor.reb.client.event.EventResponseChoices;
import com.quabelor.reb.util.EventMetadataUtil;

import java.util.List;

import org.junit.Test;

public class ApplicationMessageUtilTest {

    @Test
    public void responseChoicesSentWithTheEventLimitTheReplies() {
        EventImpl event = new EventImpl();
        // A new event carries no such metadata and is expected to give null, not an empty set of
        // choices.
        assertNull(ApplicationMessageUtil.getResponseChoicesFromEventMetadata(event));

        // the metadata token ApplicationMessageDeliveryServiceImpl writes
        EventMetadataUtil.addCommonEventMetadata(EventMetadataTokens.RESPONSE_CHOICES,
                new Gson().toJson(new EventResponseChoices(true, List.of("ack"))), event);
        // The choices were written with Gson, so this expects them to be read back from that JSON;
        // only "ack" then counts as a valid reply.
        EventResponseChoices choices = ApplicationMessageUtil.getResponseChoicesFromEventMetadata(event);
        assertTrue(choices.isValidResponse("ack"));
        assertFalse(choices.isValidResponse("escalate"));
    }

    @Test
    public void textMessageKeepsTheTextOfItsMarkup() {
        // The expected output shows the conversion: <br/> becomes a newline, and the b and span
        // tags are dropped but their text kept. &amp; is decoded to &, and a bare "<" that starts
        // no tag survives as is.
        assertEquals("Disk full\non db1 & db2, load < 5",
                ApplicationMessageUtil.stripUnsupportedTagsAndCharactersForSMS("Disk <b>full</b><br/>on <span class='x'>db1</span> &amp; db2, load < 5"));
    }
}
