package com.mitebex.apex.services.clickatell;

/**
 * Utility class that generates CliMsgId's and can parse a CliMsgId from a
 * clickatell status update to it's constituent parts.
 */
public class XMSmsClientMessageHandler {

    /**
     * Creates the CliMsgId String. The CliMsgId is a composite string composed of the notificationId and the nodeId,
     * separated by a colon.
     *
     * @param notificationId the id of the notification
     * @param nodeId the id of the node within the script from which this notification was sent.
     * @return A fully formatted CliMsgId string.
     */
    public String createCliMsgId(final String notificationId, final String nodeId) {
        // The result has exactly one colon only when neither id contains one, e.g. "42" and "7"
        // give "42:7", which the parse methods below split back apart.
        return notificationId + ":" + nodeId;
    }

    /**
     * Extracts the node id from the CliMsgId.
     *
     * @param cliMsgId The string representation of the Clickatell submit id.
     * @return The node id extracted from the Clickatell submit id.
     */
    public long parseNodeId(String cliMsgId) {
        // Throws NumberFormatException if the node part is not a long, and
        // ArrayIndexOutOfBoundsException if the id has no colon.
        return Long.parseLong(splitMessage(cliMsgId)[1]);
    }

    /**
     * Extracts the notification id from the CliMsgId.
     *
     * @param cliMsgId The string representation of the Clickatell submit id.
     * @return The notification id extracted from the Clickatell submit id.
     */
    public long parseNotificationId(String cliMsgId) {
        return Long.parseLong(splitMessage(cliMsgId)[0]);
    }

    /**
     * String.split takes a regex, but ":" has no special meaning, so it splits on each literal
     * colon.
     */
    private String[] splitMessage(String cliMsgId) {
        return cliMsgId.split(":");
    }
}
