package com.mitebex.apex.component.b2c;

import static org.junit.Assert.assertEquals;

import com.mitebex.apex.services.node.AgentInfo;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import org.junit.Test;

public class XStreamSerializerTest {

    @Test
    public void projectTypesRoundTripAndOthersAreRefused() {
        XStream xstream = new XStreamSerializer().getXStream();

        AgentInfo read = (AgentInfo) xstream.fromXML(xstream.toXML(new AgentInfo("id-1", "agent", "10.0.0.1")));
        assertEquals("id-1", read.getId());
        assertEquals("10.0.0.1", read.getUrl());

        try {
            xstream.fromXML("<java.beans.EventHandler/>");
            throw new AssertionError("a type outside the project was read");
        } catch (ForbiddenClassException expected) {
            // default security refuses it
        }
    }
}
