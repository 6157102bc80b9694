/*
 * A Quartz job that passes each run to DeepLinkService.purge. The service comes in through its
 * setter and must be set before the first execute. Runs of this job never overlap, and its data
 * map is persisted after each run.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.services.deeplink.DeepLinkService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class PurgeDeepLinksJob extends AlarmPointObject implements Job {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(PurgeDeepLinksJob.class);

    private DeepLinkService deepLinkService;

    public void setDeepLinkService(DeepLinkService value) {
        deepLinkService = value;
    }

    @Override
    protected FormattedLogging getLogger() {
        return LOGGER;
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        deepLinkService.purge();
    }
}
