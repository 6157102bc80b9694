package com.mitebex.apex.services.reportstatus;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * What a report-status sender needs from one callback to deliver: the target callback, the ids
 * it reports on and the payload to post.
 */
public interface CallbackData {

    Long getEventId();

    Long getNotificationId();

    Long getOrgId();

    /**
     * @return the integration agent id of the callback, may be null
     */
    String getIaId();

    Callback getCallback();

    CallbackType getCallbackType();

    /**
     * @return a one-line description of the callback for logging
     */
    String getDetailInfo();

    void setEventProperties(List<Map<String, Object>> eventProperties);

    boolean isIaScheme() throws URISyntaxException;

    /**
     * @return the object that is serialized and sent
     */
    Object getPayload();

    boolean serializeNullValue();
}
