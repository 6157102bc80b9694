/*
 * Drains the queue of pending import jobs in one scheduled run, unless the DB sequencer toggle is
 * on. execute hands processAll to the locking service. processAll asks the import service for
 * processors until it returns null, gives each processor the shared import and person services,
 * and runs its regular rows and then its supervisor rows. If any exception escapes, the loop
 * stops. If a processor was obtained, a general error with a random trace id is stored on its
 * current job and the job is moved to PROCESSED_WITH_ERROR. Quartz's DisallowConcurrentExecution
 * annotation keeps two runs of this job detail from overlapping.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.services.DbJobSequencerService;
import com.mitebex.apex.services.ImportJobProcessor;
import com.mitebex.apex.services.ImportJobService;
import com.mitebex.apex.services.LockingService;
import com.mitebex.apex.services.view.PersonService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

/**
 * Processes all pending import jobs and their contents
 */

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ProcessImportDataJob extends AlarmPointObject implements Job {

    /**
     * Each of the four services is injected through its setter and must be set before execute
     * runs, or a NullPointerException follows.
     */
    private ImportJobService importJobService;

    private PersonService personService;

    private LockingService lockingService;

    private DbJobSequencerService dbJobSequencerService;

    public void setImportJobService(ImportJobService importJobService) {
        this.importJobService = importJobService;
    }

    public void setPersonService(PersonService personService) {
        this.personService = personService;
    }

    public void setLockingService(LockingService lockingService) {
        this.lockingService = lockingService;
    }

    public void setDbJobSequencerService(DbJobSequencerService dbJobSequencerService) {
        this.dbJobSequencerService = dbJobSequencerService;
    }

    public void execute(JobExecutionContext context) {
        // When the toggle is on, the run returns at once, with no start or end log and no lock
        // taken.
        if (dbJobSequencerService.isDbSequencerToggled()) {
            return;
        }
        logInfo(LogMessages.PROCESS_IMPORT_DATA_START, new Date());
        // processAll runs as a callback of runHeavyService, between the start and end log lines.
        lockingService.runHeavyService(this::processAll);
        logInfo(LogMessages.PROCESS_IMPORT_DATA_END, new Date());
    }

    private void processAll() {
        // Declared outside the try block so the catch can reach the last processor assigned.
        ImportJobProcessor processor = null;
        try {
            do {
                // A null result ends the loop, so the run continues until the service has nothing
                // left.
                processor = importJobService.retrieveNextJobProcessor();
                if (processor != null) {
                    // process the job's rows, then its supervisor rows
                    processor.setImportJobService(importJobService);
                    // Both services are handed over before process, which calls into the processor
                    // through importJobService.
                    processor.setPersonService(personService);
                    process(processor);
                }
            } while (processor!= null);
        } catch (Exception e) {
            // An exception ends the whole loop, so no further processors are fetched in this run.
            // The error is attached to the current job of the last processor assigned.
            if (processor != null) {
                // save error message
                UUID exceptionTrace = UUID.randomUUID();
                ImportJob importJob = processor.getCurrentJob();
                // Row 0 and field "--" mark this as a job-level error rather than a row error,
                // recorded under the PROCESSING state.
                ImportError ie = new ImportError(importJob, new Long(0), MessageFormat.format(
                        LogMessages.PROCESS_IMPORT_GENERAL_ERROR.getLogMessage(), exceptionTrace.toString()), "--", JobState.PROCESSING);
                ie.setClassification(ErrorClassification.ERROR);
                importJobService.saveErrors(Arrays.asList(ie));
                // The in-memory object and the database row are both updated, because
                // transitionState writes through a query.
                importJob.setState(JobState.PROCESSED_WITH_ERROR);
                importJobService.transitionState(importJob.getId(), JobState.PROCESSED_WITH_ERROR);
                Throwable rootCause = ExceptionUtils.getRootCause(e);
                if (rootCause != null) {
                    logError(LogMessages.PROCESS_IMPORT_DATA_ERROR, "'" + e.getMessage() + "' with root cause: '" + rootCause.getMessage() + "' trace: '" + exceptionTrace.toString() + "'");
                } else {
                    logError(LogMessages.PROCESS_IMPORT_DATA_ERROR, "'" + e.getMessage() + "' trace: '" + exceptionTrace.toString() + "'");
                }
            } else {
                // With no processor there is no job to record against, so the failure is only
                // logged.
                logError(LogMessages.PROCESS_IMPORT_DATA_ERROR, e.getMessage());
            }
        }
    }

    /**
     * The order is fixed: startProcessing, then every regular row until isDone, then every
     * supervisor row until isDoneSupervisors.
     */
    private void process(ImportJobProcessor processor) throws IOException {
        try {
            importJobService.startProcessing(processor);
            while (!processor.isDone()) {
                importJobService.processRow(processor);
            }
            while (!processor.isDoneSupervisors()) {
                importJobService.processSupervisorRow(processor);
            }
        } finally {
            // end runs even when a row throws, before the exception reaches the catch in
            // processAll.
            processor.end();
        }
    }
}
