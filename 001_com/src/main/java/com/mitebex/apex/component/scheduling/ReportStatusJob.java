/*
 * A Quartz job that logs a start capacity metric and a done metric. The done metric carries a
 * duration, taken from two currentTimeMillis readings, and a report count under NUM_REPORT. Runs
 * never overlap.
 */
package com.mitebex.apex.component.scheduling;

import static com.mitebex.foundation.log.StructuredArgument.v;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.foundation.log.CapacityMetric;
import com.mitebex.foundation.log.MetaKeys;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.InitializingBean;

/**
 * The ReportStatusJob logs start and completion capacity metrics, including a report count.
 *
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ReportStatusJob extends AlarmPointObject implements Job, InitializingBean {

    private static final String NUM_REPORT = "NUM_REPORT";

    /**
     * Spring calls this once the properties are set. It does no work here.
     */
    @Override
    public void afterPropertiesSet() {

    }

    @Override
    public void execute(JobExecutionContext context) {
        executeReportStatusJob();
    }


    private void executeReportStatusJob() {

        CapacityMetric.logMetric(LogMessages.REPORTSTATUS_JOB_START_LOG);
        long initialTime = System.currentTimeMillis();
        int numberOfReportEntry = 0;

        // The duration is the time between the start metric and this call. The count logged is the
        // value that numberOfReportEntry was initialized with.
        CapacityMetric.logMetric(LogMessages.REPORTSTATUS_JOB_DONE_LOG,
                v(MetaKeys.DURATION.getKey(), (System.currentTimeMillis() - initialTime)),
                v(NUM_REPORT, numberOfReportEntry));

    }

}
