/*
 * Holds one table-level synchronization audit record: the table and organization names plus up to
 * three string parameters, on top of the parent event's sync ID. The four-argument constructor
 * uses the parent's setters to tag the event as a completed table summary, and leaves the
 * parameters empty. Parameters come in as integers through setParamList and are stored as strings
 * in three separate fields. They go back out through getParamList as a compacted list that skips
 * unset slots.
 */
package com.mitebex.apex.audit;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;

import java.util.ArrayList;
import java.util.List;

public class SynchronizerTableSummaryAuditEvent extends SynchronizerAuditEvent {

	private String tableName;
	private String orgName;
	private String param1;
	private String param2;
	private String param3;

	SynchronizerTableSummaryAuditEvent() {
		super();
	}

	public SynchronizerTableSummaryAuditEvent(Long synchronizeorgID) {
		super(synchronizeorgID);
	}

	public SynchronizerTableSummaryAuditEvent(String synchronizeName, String tableName, String orgName, Long synchronizeorgID) {
		super(synchronizeorgID);
		this.setSynchronizationName(synchronizeName);
		this.setSyncLevel(AlarmPointSyncLevelType.TABLE_SUMMARY);
		this.setSyncAuditEventType(AlarmPointSyncAuditEventType.COMPLETE);
		this.setTableName(tableName);
		this.setOrgName(orgName);
		this.setParamList(null);
	}

	/**
	 * Builds a new list on each call, so changing it does not touch the fields. Nulls are skipped,
	 * so with only param1 and param3 set the result is [param1, param3].
	 */
	public List<String> getParamList() {
		List<String> paramList = new ArrayList<String>();
		if(this.param1 != null){
			paramList.add(param1);
		}
		if(this.param2 != null){
			paramList.add(param2);
		}
		if(this.param3 != null){
			paramList.add(param3);
		}
		return paramList;
	}

	/**
	 * Fills slots in order until the list runs out: given [4, 9] it sets param1 to "4" and param2
	 * to "9", then get(2) fails and param3 keeps its old value. A null element becomes the string
	 * "null"; a null list changes nothing.
	 */
	public void setParamList(List<Integer> paramList) {
		if (paramList != null) {
			try {
				this.param1 = String.valueOf(paramList.get(0));
				this.param2 = String.valueOf(paramList.get(1));
				this.param3 = String.valueOf(paramList.get(2));
			}
			catch (IndexOutOfBoundsException e) {
				// fewer than three params supplied; keep the ones already set
			}
		}
	}

	/**
	 * Returns the parent's message unchanged; the table, organization and parameter fields play no
	 * part in it here.
	 */
	@Override
	public String getAuditMessage() {
		return super.getAuditMessage();
	}

	public String getParam3() {
		return param3;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

}
