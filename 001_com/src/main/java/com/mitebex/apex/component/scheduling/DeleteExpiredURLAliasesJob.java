/*
 * A Quartz job that asks the URL alias service to delete expired aliases each time it fires. It
 * passes no cutoff, so what counts as expired is decided inside the service.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.alias.URLAliasService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class DeleteExpiredURLAliasesJob extends AlarmPointObject implements Job {

    public void execute(JobExecutionContext context) throws JobExecutionException {
        getUrlAliasService().deleteExpiredAliases();
    }

    public URLAliasService getUrlAliasService() {
        return urlAliasService;
    }

    public void setUrlAliasService(URLAliasService urlAliasService) {
        this.urlAliasService = urlAliasService;
    }

    /**
     * The setter injects this field, and execute reads it through the getter, so it must be set
     * before the first run.
     */
    private URLAliasService urlAliasService;

}
