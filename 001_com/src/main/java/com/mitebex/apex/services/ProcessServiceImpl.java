/*
 * Service for process records. Every call is passed to the injected ProcessDAO. Only saving is
 * synchronized on this instance. Adding an owned script object loads the process, changes it and
 * saves it again.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.ProcessDAO;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.process.AlarmPointProcess;
import com.mitebex.apex.services.view.ProcessService;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

import java.util.List;

public class ProcessServiceImpl extends AlarmPointObject implements ProcessService {

    /**
     * Set through the setter, and read through getProcessDAO by every method, so it must be set
     * before any call.
     */
    private ProcessDAO processDAO;

    public ProcessDAO getProcessDAO() {
        return processDAO;
    }

    public void setProcessDAO(ProcessDAO processDAO) {
        this.processDAO = processDAO;
    }

    /**
     * The lock is this service instance, so it orders saves made through this object only. Reads
     * and deletes do not take it.
     */
    @Override
    public synchronized void saveOrUpdateProcess(AlarmPointProcess process) {
        getProcessDAO().saveOrUpdateProcess(process);
    }

    @Override
    public AlarmPointProcess getProcess(long processId) {
        return getProcessDAO().getProcess(processId);
    }

    @Override
    public AlarmPointProcess getProcess(String interpreterId) {
        return getProcessDAO().getProcess(interpreterId);
    }

    @Override
    public List<String> getNodeOwnedInterpreters(List<String> interpreterIds, long nodeId) {
        return getProcessDAO().getNodeOwnedInterpreters(interpreterIds, nodeId);
    }

    /**
     * An unknown processId does nothing, and no error is raised. The save goes through
     * saveOrUpdateProcess so that it takes the same lock as other saves.
     */
    @Override
    public void addOwnedScriptObjectForProcess(long processId, ScriptObject scriptObject) {
        AlarmPointProcess process = getProcessDAO().getProcess(processId);
        if (process != null) {
            process.addOwnedScriptObjectKey(scriptObject.getObjectKey());
            saveOrUpdateProcess(process);
        }
    }

    @Override
    public List<AlarmPointProcess> getProcessesForEvent(Event event) {
        return getProcessDAO().getProcessesForEvent(event);
    }

    /**
     * Only the event's id is passed on, so the event must not be null. The event-based lookup
     * above passes the whole Event instead.
     */
    @Override
    public AlarmPointProcess getCurrentMainProcessForEvent(Event event) {
        return getProcessDAO().getCurrentMainProcessForEvent(event.getId());
    }

    @Override
    public List<AlarmPointProcess> getMainProcessesForEvent(Event event) {
        return getProcessDAO().getMainProcessesForEvent(event.getId());
    }

    @Override
    public void deleteProcess(AlarmPointProcess process) {
        getProcessDAO().deleteProcess(process);
    }

}
