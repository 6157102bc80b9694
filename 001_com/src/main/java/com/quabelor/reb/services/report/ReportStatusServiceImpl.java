/*
 * Implements ReportStatusService by passing each call unchanged to a ReportStatusDAO and returning
 * its result, so a DAO must be set through the setter before any call.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.services.view.AuditService;
import com.quabelor.webservices.HttpReportStatusDTO;

import java.util.List;
import java.util.Map;

public class ReportStatusServiceImpl implements ReportStatusService {

	private AuditService auditService;

	/**
	 * Stays null until setReportStatusDAO runs; any service call before then throws a
	 * NullPointerException.
	 */
	private ReportStatusDAO reportStatusDAO;

	@Override
	public List<HttpReportStatusDTO> retrieveReportStatus(long recipientId, int reportingDateRange) {
		return reportStatusDAO.retrieveReportStatus(recipientId, reportingDateRange);
	}

	@Override
	public Long retrieveLastDeliveredInsertOrder() {
		return reportStatusDAO.retrieveLastDeliveredInsertOrder();
	}

	@Override
	public void updateNumOfCallbacksSent(final Map<Long, Long> recipientNumOfCallbacksSentMap) {
		reportStatusDAO.updateNumOfCallbacksSent(recipientNumOfCallbacksSentMap);
	}

	@Override
	public Long retrieveMaxInsertOrder() {
		return reportStatusDAO.retrieveMaxInsertOrder();
	}

	public AuditService getAuditService() {
		return auditService;
	}

	public void setAuditService(AuditService auditService) {
		this.auditService = auditService;
	}

	public ReportStatusDAO getReportStatusDAO() {
		return reportStatusDAO;
	}

	/**
	 * Each call replaces the DAO used by all later service calls.
	 */
	public void setReportStatusDAO(ReportStatusDAO reportStatusDAO) {
		this.reportStatusDAO = reportStatusDAO;
	}
}
