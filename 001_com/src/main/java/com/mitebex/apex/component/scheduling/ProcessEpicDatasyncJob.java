/*
 * Runs a scheduled Quartz job that imports queued uploads by launching a separate Java process for
 * each queued job and waiting for it to finish. execute first checks three things before any work
 * starts: whether an active organization has turned the job off, whether the install directory
 * exists, and whether pgrep finds a server process already running. It then invalidates failed
 * jobs, queues new ones, fetches the queued list and hands each job in turn to executeJob.
 * executeJob builds the command line, polls for exit every few seconds and raises timeout alerts.
 * It then reports output on failure and sends two notification versions. Failures are both logged
 * and posted as EpicDatasyncErrorMessage on the message bus.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.EpicJob;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.services.messaging.EpicDatasyncErrorMessage;
import com.mitebex.apex.services.model.EpicDatasyncService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.EpicJobService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.component.communication.MessageBus;
import com.mitebex.foundation.log.CapacityMetric;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.MetaKeys;
import com.mitebex.foundation.log.StructuredArgument;
import com.mitebex.foundation.utility.StreamGobbler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.ArrayUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * Quartz will not overlap runs of this job detail; the pgrep check in execute covers server
 * processes started by anything else on the node.
 */
@DisallowConcurrentExecution
public class ProcessEpicDatasyncJob extends AlarmPointObject implements Job {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(ProcessEpicDatasyncJob.class);
    private static final String EPIC_SERVER_CLASS = "com.quabelor.epic.control.server.Main";
    private static final String PATH_SEPARATOR = System.getProperty("path.separator");
    private static final String JAVA_OPTS_PROPERTY = "java-opts";
    private static final long MIN_IN_MS = 60000;
    private static final int SLEEP_TIME_IN_MS = 5000;
    private static final String HMA_DATE_FORMAT = "yyyy-MM-dd' 'HH:mm:ss";
    /**
     * Upper bound in characters on the captured process output that is posted to the message bus
     * after a failed run.
     */
    public static final int MAX_MESSAGE_SIZE = 2000;

    private EpicJobService epicJobService;
    private EpicDatasyncService epicDatasyncService;
    private CompanyConstantService companyConstantService;
    private OrganizationService organizationService;
    private MessageBus messageBus;
    private String epicInstallDirectory;
    private String commonDirectory;
    private String assetsDirectory;
    private int timeoutInMins;
    /**
     * Tri-state cache: null until the first execute call, after which the directory check is never
     * repeated.
     */
    private Boolean isEpicInstalled;

    public void execute(JobExecutionContext context) {
        // anyMatch means the whole job is skipped if even one active organization has the
        // sequencer constant set; with no active organizations this is false and the job proceeds.
        boolean enableDbJobSequencer = organizationService.getAllOrganizationIdsWithStatus(
                Arrays.asList(OrganizationStatus.ACTIVE)).stream().anyMatch(orgId ->
                companyConstantService.getConstantBooleanValue(orgId, ConstantKey.ENABLE_DBJOBSEQUENCER_JOB));

        if (enableDbJobSequencer) {
            return;
        }

        File epicInstall = new File(epicInstallDirectory);
        // Only the first run posts the missing-install error; later runs see the cached false and
        // just log that the sync is disabled. A directory created afterwards is not picked up
        // until the cache is cleared.
        if(isEpicInstalled == null) {
            isEpicInstalled = epicInstall.isDirectory();
            if (!isEpicInstalled) {
                String msg = "Unable to find EPIC Server installation located at specified path: " + epicInstallDirectory;
                logError(LogMessages.PROCESS_EPIC_DATASYNC_ERROR);
                messageBus.post(new EpicDatasyncErrorMessage(msg));
                return;
            }
        }

        if(!isEpicInstalled) {
            logInfo(LogMessages.PROCESS_EPIC_DATASYNC_DISABLED);
            return;
        }

        // Any non-empty text from pgrep counts as a running instance, so this run is abandoned
        // rather than starting a second server.
        String epicPids = getEpicPids();
        if(!epicPids.isEmpty()) {
            logError(LogMessages.PROCESS_EPIC_ALREADY_RUNNING_ERROR, epicPids);
            EpicDatasyncErrorMessage message = new EpicDatasyncErrorMessage("One or more instances of EPIC were already running on this node.  The pids are " + epicPids);
            messageBus.post(message);
            return;
        }
        invalidateFailedEpicJobs();
        Date jobStart = new Date();
        CapacityMetric.logMetric(LogMessages.PROCESS_EPIC_DATASYNC_START, jobStart);
        // The running flag brackets only the runEpic call, because the pid check and job
        // invalidation above do not launch anything.
        JobMXHolder.instance.setRunningEpic(true);
        runEpic(epicInstall);
        JobMXHolder.instance.setRunningEpic(false);
        Date jobEnd = new Date();
        // Duration is end minus start in milliseconds, e.g. a start at 1,000 ms and an end at
        // 61,000 ms logs 60,000.
        CapacityMetric.logMetric(LogMessages.PROCESS_EPIC_DATASYNC_END, jobEnd, StructuredArgument.v(MetaKeys.DURATION.getKey(), jobEnd.getTime() - jobStart.getTime()));
    }

    private void invalidateFailedEpicJobs() {
        epicDatasyncService.invalidateFailedEpicJobs();
    }

    /**
     * Returns whatever pgrep printed, with stderr first and stdout after. An empty string means
     * either that no process matched or that the query failed, so a failed query lets the run
     * continue.
     */
    private String getEpicPids() {
        ProcessBuilder processBuilder = new ProcessBuilder("pgrep", "-f", EPIC_SERVER_CLASS, "-d', '");
        StreamGobbler outputGobbler;
        StreamGobbler errorGobbler;
        Process process;

        try {
            process = processBuilder.start();
            errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR");
            outputGobbler = new StreamGobbler(process.getInputStream(), "OUTPUT");
            errorGobbler.start();
            outputGobbler.start();

            int exit = process.waitFor();
            // pgrep exits with 0 when it finds matches and 1 when it finds none; any other code is
            // treated as a failed query.
            if (exit != 0 && exit != 1) {
                // 1 just means that no processes were found
                getLogger().warn("Could not query for running EPIC jobs, pgrep returned error code " + exit);
                return "";
            } else {
                String result = errorGobbler.getResult() + outputGobbler.getResult();
                return result;
            }

        } catch (IOException | InterruptedException e) {
            getLogger().warn("Could not query for running EPIC jobs", e);
        } catch (NumberFormatException e) {
            getLogger().warn("Could not parse PID when querying for running EPIC jobs", e);
        }

        return "";
    }

    /**
     * Only fetches and logs the count; the jobs must already have been queued by queueEpicJobs for
     * them to appear here.
     */
    private List<EpicJob> importEpicUploads() {
        List<EpicJob> epicJobs = getQueuedJobsByOrgs();
        int numberOfUploadsToProcess = epicJobs.size();

        if (numberOfUploadsToProcess > 0) {
            LOGGER.info("Processing " + numberOfUploadsToProcess + " EPIC upload file(s).");
        } else {
            LOGGER.info("There are no EPIC upload files to process.");
        }

        return epicJobs;
    }

    /**
     * Queuing runs before the fetch so that jobs queued in this pass are processed in the same
     * run. The jobs then run one after another, each blocking until its process exits.
     */
    void runEpic(File epicInstall) {
        queueEpicJobs();
        List<EpicJob> epicJobs = importEpicUploads();
        for (EpicJob epicJob : epicJobs) {
            executeJob(epicInstall, epicJob);
        }
    }

    private void queueEpicJobs() {
        epicDatasyncService.queueEpicJobs();
    }

    private List<EpicJob> getQueuedJobsByOrgs() {
        return epicJobService.getQueuedJobsByOrgs();
    }

    /**
     * Launches one server process for the given job id and blocks until it exits. The timeout in
     * this method only raises alerts and never stops the process.
     */
    private void executeJob(File epicInstall, EpicJob epicJob) {
        // The timeout clock starts before the arguments are assembled and the process is launched,
        // and it is reset after each alert.
        long checkStartTime = System.currentTimeMillis();
        String epicInstallDir = epicInstall.getAbsolutePath();
        String javaHome = System.getProperty("java.home");
        // Entries are joined with the platform path separator; the final lib entry uses a wildcard
        // so the child JVM loads every jar in that folder.
        String classPath = epicInstallDirectory + PATH_SEPARATOR +
                epicInstallDirectory + File.separator + "conf" + PATH_SEPARATOR +
                epicInstallDirectory + File.separator + "assets" + PATH_SEPARATOR +
                epicInstallDirectory + File.separator + "assets" + File.separator + "resources" + PATH_SEPARATOR +
                commonDirectory + PATH_SEPARATOR +
                assetsDirectory + PATH_SEPARATOR +
                epicInstallDirectory + File.separator + "lib" + File.separator + "*";

        Properties p = new Properties();
        // The properties resource is optional; if it is missing the stream is null and the launch
        // goes ahead with no extra options.
        try (InputStream is = getClass().getClassLoader().getResourceAsStream("epic-server-args.properties")) {
            if (is != null) {
                p.load(is);
            }
        } catch (IOException ex) {
            LOGGER.warn("Warning: Unable to load additional arguments for launching epic server.", ex);
        }

        List<String> arguments = new ArrayList<>();
        arguments.add(javaHome + File.separator + "bin" + File.separator + "java");
        // Add additional java arguments
        if (p.containsKey(JAVA_OPTS_PROPERTY)) {
            // The java-opts value is split on semicolons into separate arguments, e.g.
            // "-Xmx1g;-Xms256m" becomes two entries placed before the fixed -D options.
            Collections.addAll(arguments, p.getProperty(JAVA_OPTS_PROPERTY).split(";"));
        }

        arguments.add("-Dfile.encoding=UTF8");
        arguments.add("-Dlog.directory=" + System.getProperty("log.directory"));
        arguments.add("-cp");
        arguments.add(classPath);
        arguments.add(EPIC_SERVER_CLASS);
        arguments.add("import");
        arguments.add(epicInstallDir);
        // The child is told to run its import command against the install directory for exactly
        // this job id.
        arguments.add(String.valueOf(epicJob.getId()));

        try {
            String[] args = arguments.toArray(new String[arguments.size()]);
            logInfo(LogMessages.PROCESS_EPIC_DATASYNC_LAUNCH_PROCESS, ArrayUtils.toString(args));
            Process process = new ProcessBuilder(args).start();
            int exitValue;
            Integer pid = null;

            try {
                // The PID is read by reflection only where the Process implementation has a field
                // named pid. Otherwise it stays null and the timeout message leaves it out.
                Field f = process.getClass().getDeclaredField("pid");
                f.setAccessible(true);
                pid = (Integer) f.get(process);
            } catch (NoSuchFieldException ignored) {
            }

            // StreamGobbler is used to read stderr and stdout separately from the java process that was launched.
            StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR");
            StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "OUTPUT");
            errorGobbler.start();
            outputGobbler.start();

            boolean done = false;
            exitValue = -1;  // set to arbitrary value to get the compiler to shut up.
            // exitValue throws IllegalThreadStateException while the child is still running, so
            // each loop either finishes or handles a still-running check and sleeps.
            while (!done) {
                try {
                    exitValue = process.exitValue();
                    // checkEpicJob is called only once the process has exited, whatever its exit
                    // code.
                    epicJobService.checkEpicJob(epicJob);
                    done = true;
                } catch(java.lang.IllegalThreadStateException e){
                    // With timeoutInMins of 30 the limit is 30 × 60,000 = 1,800,000 ms. Because
                    // checkStartTime is reset below, a job that keeps running posts another alert
                    // every 30 minutes.
                    if(System.currentTimeMillis() - checkStartTime > (timeoutInMins * MIN_IN_MS)){
                        logError(LogMessages.PROCESS_EPIC_DATASYNC_TIMEOUT);
                        String message;
                        List<EpicJob> inProgress = epicJobService.getInProgressJobs();
                        // The alert text depends on how many jobs are marked in progress: a
                        // generic note for none, the job details for exactly one, and manual
                        // clean-up steps for several.
                        if(inProgress.size() == 0){
                            message = "EPIC Job has timed out. Process is left running. ";
                        }else if(inProgress.size() == 1){
                            DateFormat format = new SimpleDateFormat(HMA_DATE_FORMAT);
                            EpicJob job = inProgress.get(0);
                            message = "EPIC Job ID " + job.getId() + " started at " + format.format(job.getJobStarted()) + " for Company " + job.getOrganization().getName() + " has timed out.  Process is left running in state: " + job.getStatus() + ". ";
                        }else{
                            message = "EPIC Job has timed out. There are multiple EPIC job database records marked as in progress. Update the EPIC_UPLOADS table to mark the STATUS column of all processes that are known to be dead to 'COMPLETED_WITH_ERRORS'.";
                        }
                        if(pid != null){
                            message += "The PID for the last started process is " + pid + ". ";
                        }

                        messageBus.post(new EpicDatasyncErrorMessage(message));
                        checkStartTime = System.currentTimeMillis();
                    }
                    // An interrupt during this sleep reaches the outer catch, which ends the wait
                    // while the child process keeps running.
                    Thread.sleep(SLEEP_TIME_IN_MS);
                }
            }

            if (exitValue != 0) {
                StringBuilder error = new StringBuilder();
                boolean hasOutput = outputGobbler.getResult().length() > 0;
                boolean hasError = errorGobbler.getResult().length() > 0;
                // The stdout and stderr headers are added only when both streams produced output;
                // a single stream is appended without a header.
                if(hasError && hasOutput){
                    error.append("\n\n*********stdout***********\n");
                }
                if(hasOutput) {
                    error.append(outputGobbler.getResult());
                }
                if(hasError && hasOutput) {
                    error.append("\n\n**********stderr************\n");
                }

                if(hasError) {
                    error.append(errorGobbler.getResult());
                }

                logError(LogMessages.PROCESS_EPIC_DATASYNC_ERROR);
                // Every nonzero exit is logged, but only -1 and 255 are posted, cut to
                // MAX_MESSAGE_SIZE; for example, 2,500 characters of output are cut to the first
                // 2,000.
                if (exitValue == -1 || exitValue == 0xFF) {
                    // Only these exit codes are posted, cut to MAX_MESSAGE_SIZE characters.
                    int length = error.length();
                    String sizeBoundError = error.substring(0, Math.min(length, MAX_MESSAGE_SIZE));
                    messageBus.post(new EpicDatasyncErrorMessage(sizeBoundError));
                }
            }

            // Both notification versions are sent whatever the exit code. They sit in separate try
            // blocks so that a failure sending V1 does not stop V2.
            try {
                epicJobService.sendApplicationMessage(epicJob, EpicJobService.DatasyncNotificationType.EPIC_NOTIFICATION_V1);
            } catch (Exception e) {
                logError(LogMessages.PROCESS_EPIC_DATASYNC_ERROR);
                messageBus.post(new EpicDatasyncErrorMessage(e));
            }

            try {
                epicJobService.sendApplicationMessage(epicJob, EpicJobService.DatasyncNotificationType.EPIC_NOTIFICATION_V2);
            } catch (Exception e) {
                logError(LogMessages.PROCESS_EPIC_DATASYNC_ERROR, e.getMessage());
                messageBus.post(new EpicDatasyncErrorMessage(e));
            }
        } catch (Exception e) {
            logError(LogMessages.PROCESS_EPIC_DATASYNC_ERROR, e.getMessage());
            messageBus.post(new EpicDatasyncErrorMessage(e));
        }
    }

    public void setEpicInstallDirectory(String epicInstallDirectory) {
        this.epicInstallDirectory = epicInstallDirectory;
    }

    public void setCommonDirectory(String commonDirectory) {
        this.commonDirectory = commonDirectory;
    }

    public void setMessageBus(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    public void setTimeoutInMins(int timeoutInMins) {
        this.timeoutInMins = timeoutInMins;
    }

    public void setEpicJobService(EpicJobService epicJobService) {
        this.epicJobService = epicJobService;
    }

    public void setAssetsDirectory(String assetsDirectory) {
        this.assetsDirectory = assetsDirectory;
    }

    public void setEpicDatasyncService(EpicDatasyncService epicDatasyncService) {
        this.epicDatasyncService = epicDatasyncService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }
}
