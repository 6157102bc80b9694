/*
 * A Quartz job that clears simple response choices older than the service's expiry period,
 * measured back from the moment the job runs.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.node.SimpleResponseService;

import java.util.Date;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class DeleteExpiredSimpleResponseChoicesJob extends AlarmPointObject implements Job {

    public void execute(JobExecutionContext context) throws JobExecutionException {
        // The cutoff is now minus the period. With now at 1,000,000,000 ms and a period of
        // 86,400,000 ms, choices are cleared against the date 913,600,000 ms.
        Date expiryDate =  new Date(System.currentTimeMillis() - getSimpleResponseService().getExpiryPeriodInMillis());
        getSimpleResponseService().clearExpiredResponseChoices(expiryDate);
    }

    public SimpleResponseService getSimpleResponseService() {
        return simpleResponseService;
    }

    public void setSimpleResponseService(SimpleResponseService simpleResponseService) {
        this.simpleResponseService = simpleResponseService;
    }

    private SimpleResponseService simpleResponseService;

}
