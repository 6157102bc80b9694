package com.mitebex.apex.dao;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.process.AlarmPointProcess;

import java.sql.Timestamp;
import java.util.List;

/**
 * Data access for processes and their link to events and notifications.
 */
public interface ProcessDAO {
    /**
     * Return the process with the given id.
     *
     * @param processId
     *            Process id to search for
     * @return Process with the given id (or <code>null</code> if not found)
     */
    AlarmPointProcess getProcess(long processId);

    /**
     * Return the process with the given name.
     *
     * @param processName
     *            Process name to search for
     * @return Process with the given name (or <code>null</code> if not found)
     */
    AlarmPointProcess getProcess(String processName);

    /**
     * Returns the node ids (their names) from a list who are owned by a specific interpreter.
     *
     * @param nodeIds
     *            the node ids to check
     * @param orgId
     *            the organization id
     * @return the set of owned node ids
     */
    List<String> getNodeOwnedInterpreters(List<String> nodeIds, long orgId);

    /**
     * Saves or updates the given process.
     *
     * @param process
     */
    void saveOrUpdateProcess(AlarmPointProcess process);

    /**
     * Gets the current main process for an event.
     *
     * @param eventId
     * @return the current main process for the event - null if none
     */
    AlarmPointProcess getCurrentMainProcessForEvent(long eventId);

    /**
     * This method retrieves the main process based on notification id.
     *
     * @param notificationId the id of not-delinked notification
     * @return the corresponding process or null
     */
    AlarmPointProcess getMainProcessForNotification(long notificationId);

    /**
     * Gets all main processes for an event.
     *
     * @param eventId
     * @return all main processes for the event (in descending order by id)
     */
    List<AlarmPointProcess> getMainProcessesForEvent(long eventId);

    /**
     * Gets all processes for an event.
     *
     * @param event
     * @return
     */
    List<AlarmPointProcess> getProcessesForEvent(Event event);

    /**
     * Removes a single process; removeStaleProcesses removes in bounded batches.
     */
    void deleteProcess(AlarmPointProcess process);

    /**
     * attempts to remove processes that was initiated before param staleBefore.
     *
     * @param staleBefore
     * @param max the maximum number of rows to delete
     * @return number of rows deleted - may be 0
     */
    long removeStaleProcesses(Timestamp staleBefore, int max);
}
