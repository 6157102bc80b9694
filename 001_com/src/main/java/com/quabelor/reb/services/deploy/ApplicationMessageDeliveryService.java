package com.quabelor.reb.services.deploy;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.time.ScheduleFrequency;
import com.quabelor.reb.client.event.EventResponseChoices;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.List;
import java.util.Map;

import org.quartz.CronTrigger;

/**
 * Entry points for sending application messages, either right away or as a scheduled template.
 */
public interface ApplicationMessageDeliveryService
{
    /**
     * sends an Event using the input parameters to indicate the recipient, panel,
     * data properties and other event meta data
     *
     * @param messageHeader parameter object that contains the broad-level message details
     * @param propertyDetails list of PropertyValues that contain the message data
     * @param allowedAnswers list of responses that can be received in response back from the target
     * @param webServiceInitiated indicates that the message was initiated by a web service
     *
     * @throws ValidationException
     */
    Event sendApplicationMessage(ApplicationMessageHeader messageHeader,
                                 List<PropertyValue> propertyDetails,
                                 EventResponseChoices allowedAnswers,
                                 boolean webServiceInitiated) throws ValidationException;

    /**
     * sends an Event using the input parameters to indicate the recipient, panel,
     * data properties and other event meta data
     *
     * @param messageHeader parameter object that contains the broad-level message details
     * @param propertyDetails list of PropertyValues that contain the message data
     * @param allowedAnswers list of responses that can be received in response back from the target
     * @param webServiceInitiated indicates that the message was initiated by a web service
     * @param attachmentContent optional content for the events attachments
     *
     * @throws ValidationException
     */
    Event sendApplicationMessage(ApplicationMessageHeader messageHeader,
                                 List<PropertyValue> propertyDetails,
                                 EventResponseChoices allowedAnswers,
                                 boolean webServiceInitiated,
                                 Map<String,String> attachmentContent) throws ValidationException;

    /**
     * Creates an {@link com.mitebex.apex.model.event.EventTemplate} based upon the details of the given message
     * parameters. This {@link com.mitebex.apex.model.event.EventTemplate} will be scheduled based upon the data in
     * the given {@link org.quartz.CronTrigger}.
     *
     * @param person The person object which will be assigned as the EventTemplate's owner
     * @param senderTargetName The name of the target used to 'send' this message
     * @param messageHeader which contains the broad-level message details
     * @param messageDetails list of PropertyValues that contain the message data
     * @param allowedAnswers list of responses that can be received in response back from the target
     * @param cronTrigger cronTrigger object utilized to create a schedule
     * @param repeatCount optional repeat count
     * @param frequency what frequency schedule should be utilized (minute, hour, day...)
     *
     * @throws ValidationException
     */
    EventTemplate createApplicationEventTemplate(Person person,
                                                 String senderTargetName,
                                                 ApplicationMessageHeader messageHeader,
                                                 List<PropertyValue> messageDetails,
                                                 EventResponseChoices allowedAnswers,
                                                 CronTrigger cronTrigger,
                                                 Integer repeatCount,
                                                 ScheduleFrequency frequency) throws ValidationException;

    /**
     * Create an {@link com.mitebex.apex.model.event.Event} based upon the data stored with the given
     * {@link com.mitebex.apex.model.event.EventTemplate}.
     *
     * @param eventTemplate The template which will seed the created {@link com.mitebex.apex.model.event.Event}
     */
    Event sendApplicationMessage(EventTemplate eventTemplate);
}
