/*
 * Runs one data synchronization job from command-line style arguments. doWork sets the thread's
 * log manager and parses the flags, then validates them. It opens the configuration either from
 * the file or through a staging-area injector, and then calls process. process takes the
 * synchronizer from the Spring context, drops table synchronizers newer than the manifest version,
 * applies the password-reset setting and runs it. Start, file, failure, per-table summary and
 * completion audit events all go through the same log manager. The successful flag, cleared only
 * by setFailure, picks SUCCESS or FAILURE for the final completion event.
 */
package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.DatasyncJobDetailsAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.audit.SynchronizerTableSummaryAuditEvent;
import com.mitebex.apex.datasynchronizer.configuration.ConfigurationBeanFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointErrorLimitExceededException;
import com.mitebex.apex.datasynchronizer.processor.CompanySynchronizer;
import com.mitebex.apex.datasynchronizer.processor.Synchronizer;
import com.mitebex.apex.datasynchronizer.processor.TableSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.EnterprisePasswordFieldSynchronizerImpl;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.exceptions.AlarmPointUserDoesNotExistException;
import com.mitebex.apex.services.view.EpicJobService;
import com.mitebex.foundation.epic.SynchronizationJobStatus;
import com.mitebex.foundation.utility.ExceptionUtility;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.epic.EpicJobMonitor;
import com.quabelor.reb.client.validation.ValidationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.ApplicationContext;

/**
 * Main Synchronization class. This is a wrapper around the business processor. Handles argument parsing, instantiates
 * configuration, and instantiates synchronizers
 * @see Synchronizer
 * @see ConfigurationBeanFactory
 */
public class DataSynchronizerImpl extends AlarmPointObject implements DataSynchronizer {
	private static final Double VERSION_1_1 = Double.valueOf(1.1);
	private static final Double VERSION_1_2 = Double.valueOf(1.2);

    /**
     * Maps the product version in which a table synchronizer first became usable to the
     * synchronizer names. For example, "fax" is kept only when the manifest version is 1.2 or
     * higher.
     */
    private static final Map<Double, Collection<String>> NEW_SUPPORTED_SYNCHRONIZER_FROM_VERSIONS = 
    	new HashMap<Double, Collection<String>>();
    static { 
    	NEW_SUPPORTED_SYNCHRONIZER_FROM_VERSIONS.put(VERSION_1_1, Arrays.asList("voice_ivr")); 
    	NEW_SUPPORTED_SYNCHRONIZER_FROM_VERSIONS.put(VERSION_1_2, Arrays.asList("fax"));
    }

    /**
     * Stays null until process fetches the "synchronizerImpl" bean from the Spring context.
     */
    private Synchronizer synchronizer;
    private DataSynchronizerLogManager dsLogManager;
    /**
     * Starts true and is cleared only by setFailure; nothing sets it back to true.
     */
    private boolean successful = true;

    /**
     * The three flag groups are rebuilt by initFlagGroups. Every required flag must be present,
     * and having all staging flags switches config loading to the staging-area injector.
     */
    public Vector<DataSynchronizerFlag> requiredFlags;
    public Vector<DataSynchronizerFlag> stagingFlags;
    public Vector<DataSynchronizerFlag> optionalFlags;

	
	/**
	 * @see com.mitebex.apex.datasynchronizer.DataSynchronizer#process(String)
	 */
	public Set<ReportKeeper> process(String synchronizationName) throws Exception {
		// synchronizationName is not used here, and no manifest entries are passed, so the version
		// and password-reset properties are absent.
		return process((Properties)null);
	}


	public Set<ReportKeeper> process(Properties epicManifestEntries) throws Exception {
		Set<ReportKeeper> reportKeepers = new HashSet<ReportKeeper>();
		
		// The synchronizer and the epic job service must both come from this context before the
		// manifest settings below touch the synchronizer's tables.
		ApplicationContext ctx = 
			com.mitebex.apex.datasynchronizer.configuration.ConfigurationBeanFactory.getInstance().getApplicationContext();
        setSynchronizer((Synchronizer) ctx.getBean("synchronizerImpl"));		
        EpicJobMonitor.setEpicSerivce( (EpicJobService)ctx.getBean("transactionalEpicJobService") );

		// Hands the synchronizer the same thread-local log manager that doWork logs through.
		getSynchronizer().setDataSynchronizerLogManager(com.mitebex.apex.datasynchronizer.DataSynchronizerLogContext.getDataSynchronizerLogManager());
		// no manifest entries means no version or reset settings were given
		Properties manifestEntries = epicManifestEntries != null ? epicManifestEntries : new Properties();
		// Unsupported tables are removed before the password setting is applied and before
		// processing, so a removed table is never configured or run.
		removeUnusedTableSynchronizers(manifestEntries.getProperty("autoDataSyncVersion"));
		setForcePasswordReset(manifestEntries.getProperty("forceNewPasswordReset"));
		try {
			getSynchronizer().process();
		} catch ( Exception e ) {
			// The failure is recorded before rethrowing, so doWork's catch blocks see successful
			// already false.
			setFailure();
			throw e;
		}

		Synchronizer synchronizer = getSynchronizer();
		if ( synchronizer != null ) {
		    reportKeepers = synchronizer.getReportKeepers();
		}
		// Without a synchronizer this returns the empty set created at the start.
		return reportKeepers;
	}


	
	/**
	 * The outer catch in doWork passes "" to print just the failure header followed by the usage
	 * text.
	 */
	private static String initFailedMessage(String message) {
		return "Initialization Failed:\n\t " + message + "\n\n" + PromptErrorMessages.USAGE_MESSAGE.getMessage();
	}


	/**
	 * Any value that is not a decimal, or fails to parse, leaves the version at 1.0. Example:
	 * "1.1" keeps voice_ivr because 1.1 is not greater than 1.1, but removes fax because 1.2 >
	 * 1.1.
	 */
	private void removeUnusedTableSynchronizers(String zipSyncVersion) {
        /* if there is an auto data sync version, then we may have to remove some tables
        from being updated */
        Double versionNumber = Double.valueOf(1.0);
        try {
            if (ValidationHelper.isDecimal(zipSyncVersion)) {
                versionNumber = Double.parseDouble(zipSyncVersion);
            }
        } catch (NumberFormatException e) {
            versionNumber = Double.valueOf(1.0);
        }

        /* 
         * Removes synchronizers that are not ready to be used by the version of the
         * product we have. 
         */
        for ( CompanySynchronizer companySynchronizer : getSynchronizer().getCompanySynchronizers().values() ) {
            // Removals are collected here and applied after the scan rather than removed while the
            // table synchronizers are being iterated.
            Set<TableSynchronizer> synchronizersToRemove = 
                new HashSet<TableSynchronizer>();
            for ( TableSynchronizer tableSynchronizer : companySynchronizer.getTableSynchronizers() ) {
                for ( Map.Entry<Double, Collection<String>> entry : NEW_SUPPORTED_SYNCHRONIZER_FROM_VERSIONS.entrySet() ) {
                    if ( entry.getKey().compareTo(versionNumber) > 0 && 
                            entry.getValue().contains(tableSynchronizer.getName()) ) {
                        synchronizersToRemove.add(tableSynchronizer);
                    }
                }
            }
            companySynchronizer.getTableSynchronizers().removeAll(synchronizersToRemove);
        }
	}


	private void setForcePasswordReset(String forcePasswordReset) {
	    boolean fpr = false;
	    // An empty value or "Y" in any case turns the reset on; any other value, such as "N",
	    // turns it off.
	    if ( StringUtility.isEmptyString(forcePasswordReset) || 
	            forcePasswordReset.equalsIgnoreCase("Y") ) {
	        fpr = true;
	    }
        for ( CompanySynchronizer companySynchronizer : getSynchronizer().getCompanySynchronizers().values() ) {
            for ( TableSynchronizer tableSynchronizer : companySynchronizer.getTableSynchronizers() ) {
                // Only tables named "user" (any case) are touched. Their "web_password" field
                // synchronizer must be an EnterprisePasswordFieldSynchronizerImpl, or the cast
                // fails.
                if (tableSynchronizer.getName().equalsIgnoreCase("user")) {
                    EnterprisePasswordFieldSynchronizerImpl epfs =
                        (EnterprisePasswordFieldSynchronizerImpl) tableSynchronizer.getRowSynchronizer().getFieldSynchronizers()
                            .get("web_password");
                    epfs.setForcePasswordReset(fpr);
                }
            }
        }
    }


    /**
     * Creates fresh vectors on every call; both doWork and checkValidParams call it.
     */
    protected void initFlagGroups(){
		requiredFlags = new Vector<DataSynchronizerFlag>();
		requiredFlags.add(DataSynchronizerFlag.CONFIG_FILE_FLAG);

		stagingFlags = new Vector<DataSynchronizerFlag>();
		stagingFlags.add(DataSynchronizerFlag.PROPERTIES_FILE);

		optionalFlags = new Vector<DataSynchronizerFlag>();
		optionalFlags.add(DataSynchronizerFlag.COMPANY_NAME_FLAG);
	}
	
	protected boolean containAllStagingFlags(Collection<DataSynchronizerFlag> flags){
		// True only when every staging flag was given, which makes doWork use StagingAreaInjector.
		return flags.containsAll(stagingFlags);
	}

	protected DataSynchronizerFlag parseFlag(String token){
		DataSynchronizerFlag parsedFlag = DataSynchronizerFlag.INVALID_FLAG;
		// Every flag is tested, so when several match, the last one in enum order wins. If none
		// matches, INVALID_FLAG is returned.
		for( DataSynchronizerFlag flag : DataSynchronizerFlag.values()){
			if(flag.isType(token)){
				parsedFlag = flag;
			}
		}
		return parsedFlag;
	}
	
	/**
	 * A token starting with '-' becomes the current flag and is first stored as its own value. The
	 * next token overwrites it, so a flag followed by a path maps to the path. A flag with no
	 * following token keeps the flag text, and a repeated flag keeps its last value. Tokens before
	 * any flag go under a null key, and an empty token fails at charAt(0).
	 */
	protected Map<DataSynchronizerFlag,String> parseParameters(String [] args){
		Map<DataSynchronizerFlag,String> params = new HashMap<DataSynchronizerFlag,String>();
		DataSynchronizerFlag flag = null;
		for( String token : args ){
			if(token.charAt( 0 ) == '-'){
				flag = parseFlag(token);
			}
			params.put(flag, token);
		}

		return params;
	}
	
	/**
	 * Checks run in a fixed order: no null values, then all required flags present, then each
	 * value accepted by its own flag's isValid.
	 */
	protected void checkValidParams(Map<DataSynchronizerFlag,String> params) throws AlarmPointInvalidArgumentException {
		initFlagGroups();
		
		for( String param : params.values()){
			if( param == null ){
				throw new AlarmPointInvalidArgumentException(PromptErrorMessages.NULL_PARAM.getMessage());
			}
		}
		
		if(!params.keySet().containsAll(requiredFlags)){
			throw new AlarmPointInvalidArgumentException(PromptErrorMessages.INVALID_NUMBER_OF_PARAM.getMessage());
		}
		
		for(DataSynchronizerFlag flag : params.keySet()){
			if(!flag.isValid(params.get(flag))){
				throw new AlarmPointInvalidArgumentException("Parameter :: " + flag.getDescription() + " :: is invalid.");
			}
		}
	}
	
	public SyncReturnValue doWork(String[] args, boolean isStandAlone, String synchronizationName) throws Exception  {
	    return doWork(args, isStandAlone, synchronizationName, (Properties) null);
	}

	public SyncReturnValue doWork(String[] args, boolean isStandAlone, String synchronizationName, 
	        Properties epicManifestEntries) throws Exception  {
		// Stays -1 unless the run succeeds (0) or a standalone run fails in the outer block (-2).
		int exitStatus = -1;
		String exitMessage = null;
		initFlagGroups();
		InputStream configStream = null;
		ReportKeeper.SummaryReport rep = null;
		Set<ReportKeeper> reportKeepers = null;

		// The monitor is initialised with the job name before any audit event is written.
		EpicJobMonitor.initMonitor(synchronizationName);
		
		try {
			// Must come first, because every logging helper below reads the log manager set here.
			setDSLogManager(DataSynchronizerLogContext.getDataSynchronizerLogManager());
			SynchronizerAuditEventFactory.setSynchronizationName(synchronizationName);
			getDSLogManager().logInfo(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.SYNCHRONIZER, AlarmPointSyncAuditEventType.SYSTEM_START));
			DatasyncJobDetailsAuditEvent event = SynchronizerAuditEventFactory.getDatasyncJobDetailsAuditEvent(SynchronizationJobStatus.DATA_SYNC_PROCESSING);
			event.setSyncAuditEventType(AlarmPointSyncAuditEventType.SYSTEM_START);
			event.setAuditMessage(
					SynchronizationJobStatus.Messages.DATA_SYNC_STARTED.getDbValue());
			getDSLogManager().logInfo(event);
			Long orgId = SynchronizerAuditEventFactory.getOrgId();
			boolean successfulRun = false;
			try {
				Map<DataSynchronizerFlag,String> parameters = parseParameters(args);
				checkValidParams(parameters);
				
				// With all staging flags, the injector builds the stream from the config file, the
				// properties file and the company name; otherwise the config path is opened
				// directly.
				if(containAllStagingFlags(parameters.keySet())){
					StagingAreaInjector injector = new StagingAreaInjector(parameters.get(DataSynchronizerFlag.CONFIG_FILE_FLAG), 
																				parameters.get(DataSynchronizerFlag.PROPERTIES_FILE),
																				parameters.get(DataSynchronizerFlag.COMPANY_NAME_FLAG));
					configStream = injector.inject();
				} else {
					configStream = new FileInputStream(new File(parameters.get(DataSynchronizerFlag.CONFIG_FILE_FLAG)));
				}
				// The FILE audit is written before the null check, so it is recorded even when
				// injection produced no stream.
				getDSLogManager().logInfo(new SynchronizerAuditEvent(synchronizationName, AlarmPointSyncAuditEventType.FILE, parameters.get(DataSynchronizerFlag.CONFIG_FILE_FLAG), orgId));
				if (configStream == null ) {
					throw new Exception(PromptErrorMessages.FAILED_TO_CONVERT_CONFIG.getMessage());
				}
				
				//run works here
				reportKeepers = process(epicManifestEntries);
				exitStatus = 0;
				
				successfulRun = true;

			} catch (AlarmPointRuntimeException e) {
				this.getLogger().error("Failed synchronization", e);
				setFailure();
				SynchronizerAuditEvent sae = new SynchronizerAuditEvent(synchronizationName, AlarmPointSyncAuditEventType.INVALID_CONFIG, AlarmPointSyncStatusType.FAILURE, orgId);
				sae.setAuditMessage(e.getRawMessage());
				getDSLogManager().logError(sae);
				exitMessage = prepareExitMessage(e);
				if(e instanceof AlarmPointErrorLimitExceededException){
					reportKeepers = new HashSet<ReportKeeper>();
					ReportKeeper rk = ((AlarmPointErrorLimitExceededException)e).getReportKeeper();
					reportKeepers.add(rk);
					logJobComplete(rk.getSummaryReport() ,synchronizationName, orgId, AlarmPointSyncStatusType.MAX_FAILURES_EXCEEDED);
				} else {
					logJobComplete(SynchronizationJobStatus.DATA_SYNC_FAILED, SynchronizationJobStatus.Messages.DATA_SYNC_FAILED.getDbValue(), e.getMessage());
				}
			} catch (BeanCreationException e) {
				this.getLogger().error("Failed synchronization", e);
				// Rethrow a missing user as its own exception
				if (e.getRootCause() instanceof AlarmPointUserDoesNotExistException) {
					throw new AlarmPointUserDoesNotExistException(e.getRootCause().getMessage());
				}
			} catch (IOException e) {
				this.getLogger().error("Failed synchronization", e);
				setFailure();
				getDSLogManager().logError(new SynchronizerAuditEvent(synchronizationName, AlarmPointSyncAuditEventType.FAILED_TO_LOAD_CONFIG_FILE, AlarmPointSyncStatusType.FAILURE, orgId));
				exitMessage = prepareExitMessage(e);
				logJobComplete(SynchronizationJobStatus.DATA_SYNC_FAILED, SynchronizationJobStatus.Messages.DATA_SYNC_FAILED.getDbValue(), e.getMessage());
			} catch (Exception e) {
				this.getLogger().error("Could not initialize DataSync", e);
				setFailure();
				exitMessage = initFailedMessage(e.getMessage());
				SynchronizerAuditEvent audit = new SynchronizerAuditEvent(synchronizationName, AlarmPointSyncAuditEventType.SYSTEM_FAILED_TO_START, AlarmPointSyncStatusType.FAILURE, orgId);
				getDSLogManager().logError(audit);
				logJobComplete(SynchronizationJobStatus.DATA_SYNC_FAILED, SynchronizationJobStatus.Messages.DATA_SYNC_FAILED.getDbValue(), e.getMessage());
			} finally {
				// Closes the config stream on every path through the inner try.
				ExceptionUtility.close(configStream);
			}

			// rep ends up holding the summary of the last report keeper visited. Each keeper's
			// per-table summaries are audited.
			if (reportKeepers != null) {
				for (ReportKeeper rk : reportKeepers) {
				    rep = rk.getSummaryReport();
				    Map<String, ReportKeeper.SummaryReport> results = rk.getTableSummaryReports();
				    logSyncTableSummaryAuditEvent(results);
				}
				System.out.flush();
			}

			// The completion event with counts is written only after a normal run. A setFailure
			// call made during processing still turns its status into FAILURE.
			if(successfulRun){
				logJobComplete(rep, synchronizationName, orgId, successful ? AlarmPointSyncStatusType.SUCCESS : AlarmPointSyncStatusType.FAILURE);
			}
		}catch(AlarmPointUserDoesNotExistException e) {
			throw e;
		} catch (Exception e) {
			// A standalone run swallows the error and returns -2, while embedded callers get the
			// exception.
			e.printStackTrace();
			System.out.print(initFailedMessage(""));
			if ( !isStandAlone )
			    throw e;
			else
				exitStatus = -2;
		} finally {
		    // The thread's data source is closed only when running standalone.
		    if ( isStandAlone ) {
		        DataSynchronizerLogContext.releaseResources();
		    }
			if(exitMessage != null){
				System.out.print(exitMessage);
			}
		}

		return new SyncReturnValue(exitMessage, exitStatus, synchronizationName, rep);
	}

	/**
	 * Writes one audit event per table, with the parameters in the order success, failure and
	 * partial-failure counts.
	 */
	private void logSyncTableSummaryAuditEvent(Map<String, ReportKeeper.SummaryReport> results) {

        for (String tbl: results.keySet()) {
            SynchronizerTableSummaryAuditEvent event = SynchronizerAuditEventFactory.getSyncTableSummaryEvent(tbl);
            ReportKeeper.SummaryReport summaryReport = results.get(tbl);
            event.setParamList(Arrays.asList(summaryReport.getSuccessCount(), 
                    summaryReport.getFailureCount(), 
                    summaryReport.getPartiallyFailureCount()));
            getDSLogManager().logInfo(event);
        }
    }

    private void logJobComplete(SynchronizationJobStatus jobStatus, String messageKey, String... params) {
		DatasyncJobDetailsAuditEvent event = SynchronizerAuditEventFactory.getDatasyncJobDetailsAuditEvent(jobStatus);
		event.setAuditMessage(messageKey);
		event.setParamList(Arrays.asList(params));
		event.setSyncAuditEventType(AlarmPointSyncAuditEventType.SYSTEM_COMPLETE);
		getDSLogManager().logInfo(event);
	}

	/**
	 * Partial failures count as failures. Example: 8 successes, 1 failure and 1 partial give
	 * failureCount 2 and totalCount 10, logged as COMPLETED_WITH_ERRORS with "10","2" or as
	 * DATA_SYNC_FAILED under MAX_FAILURES_EXCEEDED. With no failures, JOB_SUCCESS is logged with
	 * only the total. A SYSTEM_COMPLETE event carrying status follows in every case.
	 */
	private void logJobComplete(ReportKeeper.SummaryReport rep, String synchronizationName, Long orgId, AlarmPointSyncStatusType status) {
		int failureCount = rep.getFailureCount()+rep.getPartiallyFailureCount();
		int totalCount = rep.getSuccessCount()+failureCount;
		if(failureCount>0){
			String message;
			SynchronizationJobStatus syncStatus;
			if(status.equals(AlarmPointSyncStatusType.MAX_FAILURES_EXCEEDED)){
				message = SynchronizationJobStatus.Messages.DATA_SYNC_FAILED.getDbValue();
				syncStatus = SynchronizationJobStatus.DATA_SYNC_FAILED;
			}else{
				message = SynchronizationJobStatus.Messages.COMPLETED_WITH_ERRORS.getDbValue();
				syncStatus = SynchronizationJobStatus.COMPLETED_WITH_ERRORS;
			}
			logJobComplete(syncStatus, message, String.valueOf(totalCount), String.valueOf(failureCount));
		} else {
			String message = SynchronizationJobStatus.Messages.COMPLETED_SUCCESSFULLY.getDbValue();
			logJobComplete(SynchronizationJobStatus.JOB_SUCCESS, message, String.valueOf(totalCount));
		}
		getDSLogManager().logInfo(new SynchronizerAuditEvent(synchronizationName, AlarmPointSyncAuditEventType.SYSTEM_COMPLETE, status, orgId));
	}

	public static void main(String[] args) throws Exception {
		// A random UUID names the job, since the command line supplies none.
		String synchronizationName = UUID.randomUUID().toString();
		try {
			DataSynchronizerImpl ds = new DataSynchronizerImpl();
			SyncReturnValue syncReturnValue = ds.doWork(args, true, synchronizationName);
			// The process exit code is the returned exitValue; an uncaught RuntimeException exits
			// with -1 instead.
			System.exit(syncReturnValue.exitValue);
		} catch (RuntimeException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	protected String prepareExitMessage(Exception e) {
		StringBuilder exitMessage = new StringBuilder();
		exitMessage.append(PromptErrorMessages.FAILED_TO_PROCESS_CONFIG.getMessage());
		exitMessage.append("\n");
		// Prefers the cause's message when it is non-empty, otherwise uses the exception's own
		// message.
		if ( e.getCause() != null && !StringUtility.isEmptyString(e.getCause().getMessage()) )
			exitMessage.append(e.getCause().getMessage());
		else
			exitMessage.append(e.getMessage()) ;
		exitMessage.append("\n");
		exitMessage.append(PromptErrorMessages.USAGE_MESSAGE.getMessage());
		return exitMessage.toString();
	}

	/**
	 * @return the synchronizer
	 */
	public Synchronizer getSynchronizer() {
		return synchronizer;
	}

	/**
	 * @param synchronizer the synchronizer to set
	 */
	protected void setSynchronizer(Synchronizer synchronizer) {
		this.synchronizer = synchronizer;
	}

	/**
	 *  Denotes a failed sync in order to log the result in the audit sync table
	 */
	public void setFailure() {
		this.successful = false;
	}

	/**
	 * Carries a job's exit message, exit status, name and last summary report back to the caller.
	 */
	public static class SyncReturnValue {
		private int exitValue;
		private String exitMessage;
		private String synchronizerName;
		private ReportKeeper.SummaryReport report;

		public SyncReturnValue(String exitMessage, int exitValue, String synchronizerName, ReportKeeper.SummaryReport report) {
			super();
			this.exitMessage = exitMessage;
			this.exitValue = exitValue;
			this.synchronizerName = synchronizerName;
			this.report = report;
		}
		public String getExitMessage() {
			return exitMessage;
		}
		public int getExitValue() {
			return exitValue;
		}

		public String getSynchronizerName() {
			return this.synchronizerName;
		}

		public ReportKeeper.SummaryReport getReport() {
			return report;
		}

		public void setReport(ReportKeeper.SummaryReport report) {
			this.report = report;
		}
	}

	public DataSynchronizerLogManager getDSLogManager() {
		return dsLogManager;
	}

	public void setDSLogManager(DataSynchronizerLogManager dsLogManager) {
		this.dsLogManager = dsLogManager;
	}

}
