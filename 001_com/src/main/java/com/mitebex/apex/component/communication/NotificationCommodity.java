package com.mitebex.apex.component.communication;

import com.mitebex.apex.model.devices.DeviceType;

import java.util.List;
import java.util.Map;

/**
 * Data holder for dynamic communication hierarchy.
 * <p/>
 * This derives the commodity class for the purpose of holding notification information.
 */
public class NotificationCommodity extends Commodity {

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = 1L;

    private DeviceType deviceType;

    /**
     * Get the body from the commodity field.
     * <p/>
     * Concatenates the values of the message field.
     *
     * @return body body
     */
    public String getBody() {
        // Gives "" rather than null when there is no message.
        StringBuilder body = new StringBuilder();

        // When a message override is set, that override is read here instead of the stored
        // "message" field.
        if (fieldExists("message")) {
            List<String> values = getStringListValue("message");
            // The values are joined with no separator; for example, ["Hel","lo"] gives "Hello".
            for (String value : values) {
                body.append(value);
            }
        }

        return body.toString();
    }

    /**
     * Get the subject from the commodity field.
     *
     * @return subject
     */
    public String getSubject() {
        // Null when the field is missing or has no values; when there are several values, only the
        // first is returned.
        if (fieldExists("subject")) {
            return getStringValue("subject");
        } else {
            return null;
        }
    }

    /**
     * Get the HTML body from the commodity field.
     * <p/>
     * Concatenates the values of the htmlmessage field.
     *
     * @return body body
     */
    public String getHtmlBody() {
        StringBuilder body = new StringBuilder();

        // The lower-case key is needed because "htmlmessage" is not an override key and goes
        // through makeKey.
        if (fieldExists("htmlmessage")) {
            List<String> values = getStringListValue("htmlmessage");
            for (String value : values) {
                body.append(value);
            }
        }

        return body.toString();
    }

    /**
     * Get the commodity type.
     *
     * @return type
     */
    @Override
    public CommodityType getCommodityType() {
        return CommodityType.NOTIFICATION;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Clone the commodity. Field objects are cloned too.
     *
     * @return clone
     */
    @Override
    public NotificationCommodity clone() {
        NotificationCommodity clone = new NotificationCommodity();
        // The message and choices overrides are not copied.
        clone.setDeviceType(getDeviceType());
        clone.setCaseSensitive(isCaseSensitive());
        for (Map.Entry<String, CommodityField> entry : getData().entrySet()) {
            CommodityField field = entry.getValue().clone();
            // Keys are taken from the field names and not from the original map keys, so entries
            // stored under other keys are re-keyed.
            clone.getData().put(field.getName(), field);
        }

        return clone;
    }
}
