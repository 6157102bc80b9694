/*
 * Holds one page of event log rows together with paging and recipient-matching counters, and
 * exposes them through RecipientMatchableDTO. getRows and getReportRows return the same list, so
 * the interface view and the typed view always agree. The row list and page start out non-null,
 * and the two-argument constructor keeps those defaults when given null, but the setters accept
 * null.
 */
package com.quabelor.reb.client.reporting;

import com.quabelor.reb.client.common.RecipientMatchableDTO;
import com.quabelor.reb.client.common.RecipientMatchableRowDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventLogReportDTO implements Serializable, RecipientMatchableDTO {
    private static final long serialVersionUID=4995857668817495985L;

    private List<EventLogReportRowDTO> reportRows=new ArrayList<EventLogReportRowDTO>();
    private ReportPage page=new ReportPage();
    
    /**
     * Both counters default to 0 and are only stored here. Nothing derives them from reportRows.
     */
    private int totalMatchedRecipient;
    private int matchedRecipient;
    
    private boolean pageCycled;
    
    public EventLogReportDTO(){}
    
    /**
     * A null argument keeps the empty list or blank ReportPage created by the field initializers,
     * so right after construction neither is null.
     */
    public EventLogReportDTO(List<EventLogReportRowDTO> reportRows, ReportPage page){
        if(reportRows!=null){
            this.reportRows=reportRows;
        }
        if(page!=null){
            this.page=page;
        }
    }
    
    @Override
    public String toString(){
        StringBuilder result=new StringBuilder("\nEventLogReportDTO: \n");

        for (RecipientMatchableRowDTO row : reportRows) {
            result.append(row.toString());
        }
        
        result.append(page.toString());
        
        return result.toString();
    }

	public List<EventLogReportRowDTO> getReportRows() {
		return reportRows;
	}

	public void setReportRows(List<EventLogReportRowDTO> reportRows) {
		this.reportRows = reportRows;
	}

	@Override
	public ReportPage getPage() {
		return page;
	}

	public void setPage(ReportPage page) {
		this.page = page;
	}

    @Override
    public int getTotalMatchedRecipient() {
        return totalMatchedRecipient;
    }

    public void setTotalMatchedRecipient(int totalMatchedRecipient) {
        this.totalMatchedRecipient = totalMatchedRecipient;
    }
    
    public void setPageCycled(boolean pageCycled) {
        this.pageCycled = pageCycled;
    }
    
    @Override
    public boolean isPageCycled() {
        return pageCycled;
    }

    public void setMatchedRecipient(int	currentMatchedRecipient) {
		
		this.matchedRecipient = currentMatchedRecipient;
		
	}
    
	@Override
	public int getMatchedRecipient() {
		return this.matchedRecipient;
	}

	@Override
	public List<? extends RecipientMatchableRowDTO> getRows() {
		return reportRows;
	}
}
