package com.mitebex.apex.services.reportstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

public class CallbackTypeTest {

    /**
     * The event's callbacks JSON is read by member name ('status', 'deliveryStatus', ...), so each
     * type must write and read back under that key.
     */
    @Test
    public void typesRoundTripThroughTheStoredJsonKeys() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        assertEquals("\"deliveryStatus\"", mapper.writeValueAsString(CallbackType.DELIVERYSTATUS));
        assertEquals("\"targetedRecipientFailure\"", mapper.writeValueAsString(CallbackType.TARGETEDRECIPIENTFAILURE));
        for (CallbackType type : CallbackType.values()) {
            assertEquals(type, mapper.readValue("\"" + type.getType() + "\"", CallbackType.class));
        }
        assertNull(CallbackType.fromType("STATUS"));
    }
}
