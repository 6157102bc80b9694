/*
 * Declares operations on AlarmPointProcess objects. It stores and deletes them, looks them up by
 * id or name, attaches script objects to a process, and finds the processes linked to an Event.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.process.AlarmPointProcess;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

import java.util.List;

public interface ProcessService {

	public void saveOrUpdateProcess(AlarmPointProcess updateProcess);

	/**
	 * This overload takes a long id; the next one takes a String name.
	 */
	public AlarmPointProcess getProcess(long id);

	public AlarmPointProcess getProcess(String processName);

	public List<String> getNodeOwnedInterpreters(List<String> processNames, long nodeId);

	public void addOwnedScriptObjectForProcess(long id, ScriptObject scriptObject);

	public List<AlarmPointProcess> getProcessesForEvent(Event event);

	public AlarmPointProcess getCurrentMainProcessForEvent(Event event);

	public List<AlarmPointProcess> getMainProcessesForEvent(Event event);

	public void deleteProcess(AlarmPointProcess apProcess);
}
