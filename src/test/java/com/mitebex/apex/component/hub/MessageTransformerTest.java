package com.mitebex.apex.component.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mitebex.apex.component.communication.messages.APXMLEventMessageType;
import com.mitebex.apex.component.hub.ape2.foundation.APMessage;
import com.mitebex.apex.model.event.MessageElementException;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.junit.Test;

/**
 * An inbound APXML add-event message as InboundAPXMLServiceImpl turns it into an APXMLData.
 */
public class MessageTransformerTest {

    private static final String ADD_EVENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><transaction id=\"1\"><header><method>Add</method><subclass>Event</subclass></header><data>"
            + "<agent_client_id>applications|agent</agent_client_id><incident_id>INC-7</incident_id><event_id>E-1</event_id>"
            + "<xm_priority>HIGH</xm_priority><situation>Disk full</situation>"
            + "<hosts-list-item-delimiter>;</hosts-list-item-delimiter><hosts>db1;db2</hosts>"
            + "<person_id>jsmith,bjones</person_id></data></transaction>";

    @Test
    public void eventDataBecomesVariablesOfTheEventElement() throws Exception {
        APXMLData data = new MessageTransformer().transform(new APMessage(ADD_EVENT));

        assertEquals(APXMLEventMessageType.ADD, data.getMethodType());
        assertEquals("INC-7", data.getIncidentId());
        Element event = data.getDocument().getRootElement().getChild(APXMLData.INCIDENT_ELEMENT).getChild(APXMLData.EVENT_ELEMENT);
        assertEquals("E-1", event.getAttributeValue(APXMLData.EVENT_ID));
        assertEquals("applications", event.getAttributeValue(APXMLData.EVENT_DOMAIN));
        assertEquals("HIGH", event.getAttributeValue(APXMLData.EVENT_PRIORITY));
        // one value: a string variable; several: a list; the recipient tags: the recipients list
        assertEquals("Disk full", event.getChildText("situation"));
        assertEquals(List.of("db1", "db2"), texts(event.getChild("hosts")));
        assertEquals(List.of("jsmith", "bjones"), texts(event.getChild("recipients")));
        assertEquals(null, event.getChild("person_id"));
        assertEquals(null, event.getChild("xm_priority"));
    }

    @Test
    public void extractedEventStopsAtTheBlankedEventElementName() throws Exception {
        APXMLData data = new MessageTransformer().transform(new APMessage(ADD_EVENT));
        try {
            data.extractEvents();
            fail("EventImpl.create accepts only its blanked event element name");
        } catch (MessageElementException expected) {
            // the JDOM 1 copy of the event element reached EventImpl.create
            assertEquals("<message>[Element: <event/>]</message>", expected.getMessage());
        }
    }

    private static List<String> texts(Element list) {
        List<String> texts = new ArrayList<String>();
        for (Element element : list.getChildren("element")) {
            texts.add(element.getText());
        }
        return texts;
    }
}
