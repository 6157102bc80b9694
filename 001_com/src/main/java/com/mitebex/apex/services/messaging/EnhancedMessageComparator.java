package com.mitebex.apex.services.messaging;

import com.mitebex.apex.model.messaging.EnhancedMessageResponse;
import com.quabelor.reb.helper.NullUtil;

import java.util.Comparator;
import java.util.Map;

/**
 * EnhancedMessageComparator is used to ensure that the enhanced messages are sorted according their
 * phone menu options.
 */
public class EnhancedMessageComparator implements Comparator<String> {
    private Map<String, EnhancedMessageResponse> messages;

    /**
     * Constructs a comparator to ensure that the messages are sorted according their phone menu options.
     *
     * @param messages Map of enhanced message responses used for determining the phone menu options.
     */
    public EnhancedMessageComparator(Map<String, EnhancedMessageResponse> messages) {
         this.messages = messages;
    }

    @Override
    public int compare(String o1, String o2) {

        // Subtracting is safe only while menu choices stay small; values near the int limits would
        // overflow and reverse the order.
        int comparedValue = getMenuOrderForMessageName(o1) - getMenuOrderForMessageName(o2);

        return comparedValue;
    }

    private int getMenuOrderForMessageName(String o1) {
        EnhancedMessageResponse enhancedMessage = caseInsensitiveGet(messages, o1);

        // A name that matches no message fails here, so every name being sorted must be a key of
        // the map.
        NullUtil.assertNotNull(enhancedMessage, "Enhanced message response");

        return enhancedMessage.getPhoneMenuChoice();
    }

    /**
     * Scans the keys in a linear pass; if two keys differ only in case, the first one seen in
     * iteration order wins.
     */
    private EnhancedMessageResponse caseInsensitiveGet(Map<String, EnhancedMessageResponse> map, String key) {

        EnhancedMessageResponse ret = null;

        if (key != null) {
            for (String keyItem : map.keySet()) {
                if (keyItem != null && keyItem.equalsIgnoreCase(key)) {
                    ret = map.get(keyItem);

                    break;
                }
            }
        }

        return ret;
    }

}
