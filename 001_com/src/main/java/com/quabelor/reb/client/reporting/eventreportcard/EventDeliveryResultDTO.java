/*
 * Computes and carries the pass or fail result of an event's delivery. From the required pass
 * percentage and the success, failure and total counts, the constructor works out the achieved
 * percentage, whether it meets the requirement, and how many successes the requirement calls for.
 * Fill count data is not derived here; it is set afterwards through setters. That data is an
 * enable switch, a met flag, a general count, and per-group counts and names keyed by group id.
 * Percentages are kept as strings.
 */
package com.quabelor.reb.client.reporting.eventreportcard;

import com.quabelor.reb.helper.NumberUtil;

import java.util.HashMap;
import java.util.Map;

public class EventDeliveryResultDTO extends AbstractEventReportCardDTO {

    private static final long serialVersionUID = 8518357008857673063L;

    /**
     * Decimal places passed to NumberUtil when rounding the achieved percentage.
     */
    private static final int SCALE = 1;
    
    /**
     * Defaults the no-argument constructor leaves in place: 100 required and 0 achieved, with
     * passed false and numberRequiredForPass zero.
     */
    private String percentageRequiredForPass = HUNDRED;
    
    private String percentageOfPass = ZERO;
    
    private long numberRequiredForPass;
    
    private long numberOfSuccess;
    
    private long numberOfFailure;
    
    private boolean eventConcluded;

    private boolean passed;

    private long total;
    
    private boolean enableFillCountReport;
    
    private boolean fillCountMet;
    
    private Integer generalFillCount;
    
    private Map<Long, Integer> groupFillCounts = new HashMap<Long, Integer>();
    
    private Map<Long, String> groupNames = new HashMap<Long, String>();
    
    public EventDeliveryResultDTO() {
    }
    
    public EventDeliveryResultDTO(float percentageRequiredForPass,
            long numberOfSuccess, long numberOfFailure,
            long total, boolean eventConcluded) {

        this.percentageRequiredForPass = String.valueOf(percentageRequiredForPass);
        this.numberOfSuccess = numberOfSuccess;
        this.numberOfFailure = numberOfFailure;
        this.eventConcluded = eventConcluded;
        this.total = total;
        
        // NumberUtil returns the achieved percentage as a string rounded to SCALE places, and it
        // is parsed back to a float below. The pass test therefore compares the rounded figure,
        // not the exact success ratio.
        this.percentageOfPass = NumberUtil.roundedPercentageOfTotal(numberOfSuccess,
                total, SCALE);

        float percentageOfPassInFloat = Float.valueOf(percentageOfPass);
        // Meeting the requirement exactly counts as a pass, since the comparison is >=.
        this.passed = percentageOfPassInFloat >= percentageRequiredForPass;
        
        // Float division followed by the ceiling gives the smallest whole count that reaches the
        // requirement. For 75 percent of 10, 7.5 rounds up, so 8 successes are needed; any
        // percentage of a total of 0 needs 0.
        double ceil = Math.ceil(percentageRequiredForPass/100 * total);
        this.numberRequiredForPass = (long) ceil;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("\nEventDeliveryResultDTO: \n");
        result.append("percentageRequiredForPass: ").append(percentageRequiredForPass).append("\n");
        result.append("percentageOfPass: ").append(percentageOfPass).append("\n");
        result.append("numberRequiredForPass: ").append(numberRequiredForPass).append("\n");
        result.append("numberOfSuccess: ").append(numberOfSuccess).append("\n");
        result.append("numberOfFailure: ").append(numberOfFailure).append("\n");
        result.append("total: ").append(total).append("\n");
        result.append("passed: ").append(passed).append("\n");
        result.append("eventConcluded: ").append(eventConcluded).append("\n");
        result.append("enableFillCountReport: ").append(enableFillCountReport).append("\n");
        result.append("fillCountMet: ").append(fillCountMet).append("\n");
        result.append("generalFillCount: ").append(generalFillCount).append("\n");
        // The null checks matter because the setters can replace either map with null; both
        // constructors start them as empty maps.
        if (groupFillCounts != null) {
            result.append("\ngroupFillCounts:\n");
            for (Map.Entry<Long, Integer> g : groupFillCounts.entrySet()) {
                result.append("groupId: ").append(g.getKey()).append("\n");
                result.append("fillCount: ").append(g.getValue()).append("\n");
            }
        }
        if (groupNames != null) {
            result.append("\ngroupNames:\n");
            for (Map.Entry<Long, String> g : groupNames.entrySet()) {
                result.append("groupId: ").append(g.getKey()).append("\n");
                result.append("groupName: ").append(g.getValue()).append("\n");
            }
        }
        return result.toString();
    }

    
    public String getPercentageRequiredForPass() {
        return percentageRequiredForPass;
    }

    
    public String getPercentageOfPass() {
        return percentageOfPass;
    }

    
    public long getNumberOfSuccess() {
        return numberOfSuccess;
    }

    
    public long getNumberOfFailure() {
        return numberOfFailure;
    }

    
    public boolean isPassed() {
        return passed;
    }

    
    public boolean isEventConcluded() {
        return eventConcluded;
    }

    
    public long getTotal() {
        return total;
    }

    
    public long getNumberRequiredForPass() {
        return numberRequiredForPass;
    }

    public boolean isEnableFillCountReport() {
        return enableFillCountReport;
    }

    public boolean isFillCountMet() {
        return fillCountMet;
    }

    public Integer getGeneralFillCount() {
        return generalFillCount;
    }

    public Map<Long, Integer> getGroupFillCounts() {
        return groupFillCounts;
    }

    public Map<Long, String> getGroupNames() {
        return groupNames;
    }

    /**
     * None of the fill count setters changes passed or the counts. fillCountMet is stored as given
     * and is not checked here against the general or group counts.
     */
    public void setEnableFillCountReport(boolean enableFillCountReport) {
        this.enableFillCountReport = enableFillCountReport;
    }

    public void setFillCountMet(boolean fillCountMet) {
        this.fillCountMet = fillCountMet;
    }

    public void setGeneralFillCount(Integer generalFillCount) {
        this.generalFillCount = generalFillCount;
    }

    /**
     * Stores the caller's map itself, so later changes to it show up here and in toString; the
     * same holds for setGroupNames.
     */
    public void setGroupFillCounts(Map<Long, Integer> groupFillCounts) {
        this.groupFillCounts = groupFillCounts;
    }

    public void setGroupNames(Map<Long, String> groupNames) {
        this.groupNames = groupNames;
    }
    
}
