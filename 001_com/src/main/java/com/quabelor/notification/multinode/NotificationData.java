/*
 * Carries a notification between nodes as JSON. The constructor flattens each CommodityField into
 * its list of values, Gson writes and reads the id, protocol and that map, and contentToCommFields
 * rebuilds fields on the receiving side. Each rebuilt field gets its name from the map key and its
 * values from the list, so only names and values are carried.
 */
package com.quabelor.notification.multinode;

import com.google.gson.Gson;
import com.mitebex.apex.component.communication.CommodityField;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class NotificationData {
    private static Gson GSON = new Gson();

    private long liveNotificationId;
    private String protocol;
    /**
     * Starts empty, so an instance from the no-argument constructor answers lookups with null
     * instead of failing.
     */
    private Map<String, List<String>> content = new HashMap<>();

    public NotificationData() {

    }
    public NotificationData(long id, String protocol, Map<String, CommodityField> content) {
        this.liveNotificationId = id;
        this.protocol = protocol;
        this.content = toCommData(content);
    }

    public long getLiveNotificationId() {
        return liveNotificationId;
    }

    public String getProtocol() {
        return protocol;
    }

    public String toJson() throws IOException {
        return GSON.toJson(this);
    }

    public static NotificationData fromJson(String json) throws IOException {
        return GSON.fromJson(json, NotificationData.class);
    }

    /**
     * Keys are already unique because they come from a map. Collectors.toMap throws
     * NullPointerException if any getValues() result is null.
     */
    Map<String, List<String>> toCommData(Map<String, CommodityField> content) {
        return content.entrySet().stream()
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                e -> e.getValue().getValues())
            );
    }

    public Map<String, CommodityField> contentToCommFields() {
        return content.entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        e -> {
                            CommodityField fld = new CommodityField();
                            fld.setName(e.getKey());
                            fld.setValues(e.getValue());
                            return fld;
                        })
                );
    }

    /**
     * Joins the values with single spaces, so ["a","b"] gives "a b". A missing key gives null and
     * an empty list gives an empty string.
     */
    public String getStringContentValue(String key) {
        List<String> values = content.get(key);
        return values != null ? values.stream().collect(Collectors.joining(" ")) : null;
    }
}
