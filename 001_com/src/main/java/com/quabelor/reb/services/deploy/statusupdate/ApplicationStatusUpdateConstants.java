/*
 * Holds the fixed text used to report an event's start and end. It has Formatter-style templates
 * whose %s slots are filled by position, two-column table row templates with alternating
 * background colors, and short voice message sequences. The voice arrays are private and are
 * handed out only as copies, so callers can change what they receive without altering the shared
 * text. The class cannot be instantiated.
 */
package com.quabelor.reb.services.deploy.statusupdate;

import java.util.Arrays;

public class ApplicationStatusUpdateConstants
{
    private ApplicationStatusUpdateConstants()
    {
        // private constructor
    }

    /**
     * Has a single entry whose two slots take the form name first and then the status text.
     */
    private static final String[] CONCLUSION_VOICE_MESSAGES =
        {
            "A message sent using the %s form has concluded with the following status: %s"
        };

    /**
     * Three lines in spoken order; only the first has slots, and they take the sender first and
     * then the form name.
     */
    private static final String[] INITIATION_VOICE_MESSAGES =
        {
            "%s sent a message using the %s form",
            "quabelor has emailed you additional details",
            "that can also be accessed through the Tracking Report in the web user interface"
        };

    /**
     * These two constants are key names, not message text.
     */
    public static final String INITIATION_EMAIL_HTML_MESSAGE_GLOBAL_CONSTANT_KEY = "INITIATION_EMAIL_HTML_MESSAGE";
    public static final String CONCLUSION_EMAIL_HTML_MESSAGE_OVERRIDE_GLOBAL_CONSTANT_KEY = "CONCLUSION_EMAIL_HTML_MESSAGE_OVERRIDE";

    /**
     * Background colors for alternating table rows: white on odd rows and light grey on even rows.
     */
    public static final String ROW_COLOR_ODD = "#ffffff";

    public static final String ROW_COLOR_EVEN = "#f6f6f6";

    /**
     * Takes four slots in order: first cell color, first cell text, second cell color, second cell
     * text. For example, format(template, ROW_COLOR_ODD, name, ROW_COLOR_ODD, type) renders one
     * white row.
     */
    public static final String RECIPIENT_ROW_HTML_TEMPLATE =
    // @formatter:off
        "<tr>"
            + "<td style=\"background-color:%s\">"
                + "%s"
            + "</td>"
            + "<td style=\"background-color:%s\">"
                + "%s"
            + "</td>"
        + "</tr>";
    // @formatter:on

    public static final String RECIPIENT_ROW_PLAIN_TEXT_TEMPLATE = "%s %s\n";

    /**
     * Uses the same four-slot layout as the recipient row, applied to summary rows.
     */
    public static final String SUMMARY_ROW_HTML_TEMPLATE =
    // @formatter:off
        "<tr>"
            + "<td style=\"background-color:%s\">"
                + "%s"
            + "</td>"
            + "<td style=\"background-color:%s\">"
                + "%s"
            + "</td>"
        + "</tr>";
    // @formatter:on

    public static final String SUMMARY_ROW_PLAIN_TEXT_TEMPLATE = "%s %s\n";

    public static final String INITIATION_EMAIL_SUBJECT = "%s event initiated";

    /**
     * Takes ten slots filled in order; the initiation SMS and browser messages below share this
     * exact text and argument order.
     */
    public static final String INITIATION_EMAIL_PLAINTEXT_MESSAGE = "%s %s event initiated\n\n"
        + "%s initiated the %s form on %s at %s and the event will expire on %s at %s\n"
        + "You can track this event using the following identifier: %s\n\n"
        + "Recipient Type\n"
        + "%s";

    public static final String INITIATION_SMS_MESSAGE = "%s %s event initiated\n\n"
        + "%s initiated the %s form on %s at %s and the event will expire on %s at %s\n"
        + "You can track this event using the following identifier: %s\n\n"
        + "Recipient Type\n"
        + "%s";

    public static final String INITIATION_BROWSER_SUBJECT = "%s event initiated";

    public static final String INITIATION_BROWSER_MESSAGE = "%s %s event initiated\n\n"
        + "%s initiated the %s form on %s at %s and the event will expire on %s at %s\n"
        + "You can track this event using the following identifier: %s\n\n"
        + "Recipient Type\n"
        + "%s";

    public static final String CONCLUSION_EMAIL_SUBJECT = "%s event has concluded";

    /**
     * Takes sixteen slots: the ten of the initiation layout, with completion date and time in
     * place of expiry, then the total, not notified, delivered, responded and failed counts, then
     * the responses block.
     */
    public static final String CONCLUSION_PLAINTEXT_MESSAGE = "%s %s event has concluded\n\n"
        + "%s initiated the %s form on %s at %s and the event concluded on %s at %s\n"
        + "You can track this event using the following identifier: %s\n\n"
        + "Recipient Type\n"
        + "%s\n"
        + "User Delivery\n\n"
        + "Total Users %s\n"
        + "Not Notified %s\n"
        + "Delivered %s\n"
        + "Responded %s\n"
        + "Failed %s\n\n"
        + "Responses\n"
        + "%s";

    public static final String CONCLUSION_BROWSER_SUBJECT = "%s event has concluded";

    /**
     * Returns a fresh copy on each call, so the private array stays unchanged.
     */
    public static String[] getInitiationVoiceMessages()
    {
        return Arrays.copyOf(INITIATION_VOICE_MESSAGES, INITIATION_VOICE_MESSAGES.length);
    }

    public static String[] getConclusionVoiceMessages()
    {
        return Arrays.copyOf(CONCLUSION_VOICE_MESSAGES, CONCLUSION_VOICE_MESSAGES.length);
    }
}
