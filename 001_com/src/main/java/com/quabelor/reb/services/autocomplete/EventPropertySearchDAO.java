package com.quabelor.reb.services.autocomplete;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface EventPropertySearchDAO {
    /*
     * The method should query all event
     * properties from the communication plans where the communication plan version's modified date is after the given date.
     */
    List<Map<String, Object>> searchPropertyKeysFromCommPlans(Instant searchStart);
    /**
     * A null result means no date is available; the cleanup then deletes nothing.
     */
    Date searchDateOfOldestNotActiveEvent();
}
