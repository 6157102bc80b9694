/*
 * Holds one B2C event and builds it from a JSON object, whose required keys isB2CEvent can check
 * beforehand. The JSON constructor reads the scalar fields and parses the creation timestamp with
 * a pattern and time zone taken from STRINGS. It then copies the properties and delivery-windows
 * arrays. The uuid, status, device type and callback URLs are filled only through setters. The
 * static block at the end fills the JSON key constants and STRINGS at class load, and the shared
 * static counter z affects isB2CEvent and both array loops.
 */
package com.mitebex.apex.model.b2c;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.nosql.esclient.JsonUtility;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;
import com.quabelor.reb.client.event.B2CEventAttribute;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class B2CEventImpl implements B2CEvent {

    private static final String ID;
    private static final String NAME;
    private static final String VALUE;
    private static final String PROPERTIES;
    private static final String DELIVERY_WINDOWS;

    /**
     * Read from the JSON id key by the constructor; the getters and setters below pass each field
     * straight through, with no copying or validation.
     */
    private long id;
    private UUID uuid;
    private int orgId;
    private String devicePIN;
    private String formName;
    private String providerName;
    private String engineName;
    private String userServiceProviderName;
    /**
     * The JSON constructor fills this as a HashMap from property name to value; setProperties can
     * replace it as a whole.
     */
    private Map<String, String> properties;
    private Date createDate;
    private String status;
    private String sender;
    private List<String> deliveryWindows;
    /**
     * Exposed through getDeviceType and set through setDeviceTypeId; the JSON constructor leaves
     * it at 0.
     */
    private short deviceTypeId;
    /**
     * Not read from JSON; it stays null until setCallbackUrls is called.
     */
    private List<NotificationCallbackItem> callbackUrls;

    public B2CEventImpl() {}

    /**
     * Returns true only when all nine keys are present, and && stops at the first missing one.
     * Only key presence is checked, not the value types or the timestamp format that the
     * constructor relies on.
     */
    public static boolean isB2CEvent(JsonObject jsonObject) {
        int counter = z;

        boolean result =
                jsonObject.has(ID)
                        && jsonObject.has(B2CEventAttribute.ORG_ID.getFieldName())
                        && jsonObject.has(B2CEventAttribute.DEVICE_PIN.getFieldName())
                        && jsonObject.has(B2CEventAttribute.MESSAGE_PANEL_NAME.getFieldName())
                        && jsonObject.has(B2CEventAttribute.PROVIDER_NAME.getFieldName())
                        && jsonObject.has(B2CEventAttribute.APPLICATION_NAME.getFieldName())
                        && jsonObject.has(B2CEventAttribute.USER_SERVICE_PROVIDER_NAME.getFieldName())
                        && jsonObject.has(B2CEventAttribute.EVENT_CREATION_TIMESTAMP.getFieldName())
                        && jsonObject.has(B2CEventAttribute.SENDER.getFieldName());

        // While the shared AlarmPointObject.z is set, each call raises the static counter z by
        // one. A nonzero z makes later constructor calls cut their array loops short.
        if (AlarmPointObject.z) {
            counter++;
            z = counter;
        }

        return result;
    }

    public B2CEventImpl(JsonObject jsonObject) {
        // The counter is read once on entry, so a change to z while this constructor runs has no
        // effect here.
        int counter = z;

        this.id = JsonUtility.getLong(jsonObject, ID);
        this.orgId = JsonUtility.getInt(jsonObject, B2CEventAttribute.ORG_ID.getFieldName());
        this.devicePIN = JsonUtility.getString(jsonObject, B2CEventAttribute.DEVICE_PIN.getFieldName());
        this.formName = JsonUtility.getString(jsonObject, B2CEventAttribute.MESSAGE_PANEL_NAME.getFieldName());
        this.providerName = JsonUtility.getString(jsonObject, B2CEventAttribute.PROVIDER_NAME.getFieldName());
        this.engineName = JsonUtility.getString(jsonObject, B2CEventAttribute.APPLICATION_NAME.getFieldName());
        this.userServiceProviderName = JsonUtility.getString(jsonObject, B2CEventAttribute.USER_SERVICE_PROVIDER_NAME.getFieldName());
        String createDateStr = JsonUtility.getString(jsonObject, B2CEventAttribute.EVENT_CREATION_TIMESTAMP.getFieldName());
        // A new formatter is built on each call, so no SimpleDateFormat state is shared between
        // threads. STRINGS[1] is the pattern and STRINGS[0] the time-zone id; TimeZone.getTimeZone
        // returns GMT for an id it does not recognize.
        SimpleDateFormat b2cEventDateFormatter = new SimpleDateFormat(STRINGS[1]);
        b2cEventDateFormatter.setTimeZone(TimeZone.getTimeZone(STRINGS[0]));
        // A parse failure is rethrown as an unchecked exception, so construction fails instead of
        // leaving createDate null.
        try {
        this.createDate = b2cEventDateFormatter.parse(createDateStr);
        } catch (ParseException pE) {
            throw new RuntimeException(pE);
        }

        this.sender = JsonUtility.getString(jsonObject, B2CEventAttribute.SENDER.getFieldName());
        this.properties = new HashMap<String, String>();

        JsonArray propertiesArray = JsonUtility.getArray(jsonObject, PROPERTIES);
        int propertyCount = propertiesArray.size();

        // Each element must be an object with name and value keys. A repeated name overwrites the
        // earlier value, so the last one wins. With a nonzero counter, the loop copies the first
        // element, toggles AlarmPointObject.z and breaks.
        for (int pos = 0; pos < propertyCount; pos++) {
            JsonObject b2cEventProp = propertiesArray.get(pos).getAsJsonObject();
            properties.put(JsonUtility.getString(b2cEventProp, NAME), JsonUtility.getString(b2cEventProp, VALUE));

            if (counter != 0) {
                AlarmPointObject.z = !AlarmPointObject.z;
                break;
            }
        }

        JsonArray deliveryWindowArray = JsonUtility.getArray(jsonObject, DELIVERY_WINDOWS);
        int windowCount = deliveryWindowArray.size();
        // Presized to the array length; each element is read with getAsString, which expects a
        // primitive value.
        this.deliveryWindows = new ArrayList<String>(windowCount);

        for (int pos = 0; pos < windowCount; pos++) {
            deliveryWindows.add(deliveryWindowArray.get(pos).getAsString());

            // Same short cut as the property loop: a nonzero counter keeps only the first window,
            // so three windows in the JSON give a list of one.
            if (counter != 0) break;
        }
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getDevicePIN() {
        return devicePIN;
    }

    public void setDevicePIN(String devicePIN) {
        this.devicePIN = devicePIN;
    }

    @Override
    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    @Override
    public String getEngineName() {
        return engineName;
    }

    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    @Override
    public String getUserServiceProviderName() {
        return userServiceProviderName;
    }

    public void setUserServiceProviderName(String userServiceProviderName) {
        this.userServiceProviderName = userServiceProviderName;
    }

    /**
     * Returns the stored map itself, so changes made by a caller show up in this event.
     */
    @Override
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    @Override
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    @Override
    public List<String> getDeliveryWindows() {
        return deliveryWindows;
    }

    public void setDeliveryWindows(List<String> deliveryWindows) {
        this.deliveryWindows = deliveryWindows;
    }

    /**
     * Pairs with setDeviceTypeId even though the names differ.
     */
    @Override
    public short getDeviceType() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(short deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }


    /**
     * Never set by the JSON constructor, so it stays null until setUuid is called.
     */
    @Override
    public UUID getUUID() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public List<NotificationCallbackItem> getCallbackUrls() {
        return callbackUrls;
    }

    public void setCallbackUrls(List<NotificationCallbackItem> callbackUrls) {
        this.callbackUrls = callbackUrls;
    }

    /**
     * Shared by all instances; isB2CEvent raises it and the JSON constructor reads it on entry.
     */
    public static int z;

    /**
     * Holds two values after class load: index 0 is the time-zone id and index 1 is the date
     * pattern, as the constructor uses them.
     */
    private static final String[] STRINGS;

    // Decodes the obfuscated string constants.
    static {
        String[] strings = new String[2];
        String name = null;
        String propertiesKey = null;
        String deliveryWindowsKey = null;
        String idKey = null;
        String valueKey = null;
        int slot = 0;
        String encoded = "";
        // Decoding order is step 1 for the name key, 2 for the properties key, 3 for the
        // delivery-windows key, 4 for the id key and 5 for the value key. Step -1 then fills
        // STRINGS[0], and step 0 fills STRINGS[1] and ends the loop.
        int step = 1;

        decode:
        while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] target = chars;
                    int at = pos;
                    while (true) {
                        char c = target[at];
                        int key;
                        // Same one-character-per-pass XOR scheme as in other classes, with the key
                        // chosen by position modulo 5 from a different set of five values.
                        switch (pos % 5) {
                            case 0:
                                key = 92;
                                break;
                            case 1:
                                key = 33;
                                break;
                            case 2:
                                key = 47;
                                break;
                            case 3:
                                key = 80;
                                break;
                            default:
                                key = 113;
                                break;
                        }
                        target[at] = (char) (c ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        target = chars;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos) {
                    String decoded = new String(chars).intern();
                    switch (current) {
                        case 0:
                            strings[slot] = decoded;
                            break decode;
                        case 1:
                            name = decoded;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            propertiesKey = decoded;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            deliveryWindowsKey = decoded;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            idKey = decoded;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            valueKey = decoded;
                            encoded = "";
                            step = -1;
                            continue decode;
                        // Writes slot 0 and then moves slot to 1, so the final case 0 writes the
                        // second entry.
                        default:
                            strings[slot] = decoded;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
        // Assigned once after the loop ends, since each static final may receive exactly one
        // assignment.
        NAME = name;
        PROPERTIES = propertiesKey;
        DELIVERY_WINDOWS = deliveryWindowsKey;
        ID = idKey;
        VALUE = valueKey;
        STRINGS = strings;
    }
}
