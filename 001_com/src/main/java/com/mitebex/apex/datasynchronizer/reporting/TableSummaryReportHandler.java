/*
 * Builds a per-table text report of row counts in one pass over the incidents. The loop treats
 * each change of table name as a block boundary: it writes the finished block through
 * processTable, resets the counters and starts the next block. The last block is written after the
 * loop. Incidents of one table must therefore come together in the set's iteration order, or that
 * table appears in several blocks.
 */
package com.mitebex.apex.datasynchronizer.reporting;

import com.mitebex.apex.AlarmPointObject;

import java.util.Set;

public class TableSummaryReportHandler extends AlarmPointObject implements ReportHandler {
	private String companyName;

	public TableSummaryReportHandler(String companyName){
		this.setCompanyName(companyName);
	}

	@Override
	public String process(Set<Incident> incidents) {
		StringBuffer results = new StringBuffer(2000);
		int successCount = 0;
		int partialCount = 0;
		int failureCount = 0;

		results.append(getHeader());

		// Starting from an empty name makes any non-empty first table name open a block; the
		// length check below keeps that empty starting block from being printed.
		String currTableName = new String();
		for (Incident incident : incidents) {
			if (!incident.getTableName().equals(currTableName)) { // on boundary
				if (currTableName.length() > 0) {
					results.append(this.processTable(currTableName, successCount, partialCount, failureCount));
				}
				successCount = 0;
				partialCount = 0;
				failureCount = 0;

				currTableName = incident.getTableName();
			}
			// Only ROW incidents of the three types are counted, plus JOINED_ROW partial failures;
			// other levels only mark a table boundary.
			if (ProcessLevel.ROW.equals(incident.getProcessLevel())) {
				if (incident instanceof SuccessIncident) {
					successCount++;
				}
				else if (incident instanceof PartialFailureIncident) {
					partialCount++;
				}
				else if (incident instanceof FailureIncident) {
					failureCount++;
				}
			}
			if (ProcessLevel.JOINED_ROW.equals(incident.getProcessLevel())) {
				if (incident instanceof PartialFailureIncident) {
					partialCount++;
				}
			}
		}
		
		// Flushes the final block; with an empty set this prints one block with an empty name and
		// zero counts.
		results.append(this.processTable(currTableName, successCount, partialCount, failureCount));
		return results.toString();
	}

	private StringBuffer getHeader() {
		StringBuffer results = new StringBuffer(1000);
		results.append("======================================\n");
		results.append("Data-Synchronization Report           \n");
		results.append("======================================\n");
		results.append("Company  : ");
		results.append(this.getCompanyName());
		results.append("\n");
		results.append("  Tables :                            \n");

		return results;
	}
	
	private StringBuffer processTable(String tableName, int successCount, int partialCount, int failureCount)
	{
		StringBuffer results = new StringBuffer(1000);
		results.append("         : ");
		results.append(tableName);
		results.append("\n");
		results.append("  Success : ");
		results.append(successCount);
		results.append("\n");
		results.append("  Partial : ");
		results.append(partialCount);
		results.append("\n");
		results.append("  Failure : ");
		results.append(failureCount);
		results.append("\n");
		return results;
		
	}

	public String getCompanyName() {
		return companyName;
	}


	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	

}
