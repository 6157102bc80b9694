/*
 * Catalogues the scheduled jobs as enum constants, each giving JobType the text and types needed
 * to register one Quartz job: a display name, a name, a group, the Job class to run, a bean name
 * and a trigger name. Every constant supplies its own literals in its body. Where a constant
 * leaves out getTriggerName, the enum-wide method at the bottom builds one by appending "Trigger"
 * to that constant's bean name. A static array picks out a six-constant subset for callers that
 * want only those jobs.
 */
package com.mitebex.apex.component.scheduling;

import org.quartz.Job;

/**
 * Each constant has a body so it can return its own literals, and the enum-level getTriggerName is
 * reached only by constants that do not override it.
 */
public enum SchedulableAPEJobs implements JobType {

	/**
	 * The job class and bean name travel together: in every constant the bean name is the job
	 * class's simple name with its first letter lowered, e.g. ProcessExpiredDataJob gives
	 * "processExpiredDataJob".
	 */
	PROCESS_EXPIRED_DATA {

		// Only constant whose display name differs from its name ("Process Expired" versus
		// "Process Expired Data"); every other constant's getDisplayName returns getName().
		@Override public String getDisplayName() { return "Process Expired"; }
		@Override public String getName() { return "Process Expired Data"; }
		// Returns the same text as this constant's name(); unlike its neighbours it carries no
		// @Override annotation.
		public String getEnumName() { return "PROCESS_EXPIRED_DATA";}
		// Shares the "Database Maintenance" group with DELETE_EXPIRED_URL_ALIASES,
		// DELETE_EXPIRED_SIMPLE_RESPONSE_CHOICES and PROCESS_BILLING.
		@Override public String getGroup() { return "Database Maintenance"; }
		@Override public Class<? extends Job> getJobClass() { return ProcessExpiredDataJob.class; }
		@Override public String getBeanName() { return "processExpiredDataJob"; }
		// Overrides the default, which would give "processExpiredDataJobTrigger"; this trigger
		// name is not built from the bean name at all.
		@Override public String getTriggerName() { return "DeleteExpiredProcessesTrigger"; }

	},
	/**
	 * This constant and CHECK_INTEGRATION_SERVICES both sit in the "Health Monitoring" group.
	 */
	CHECK_SERVICE_PROVIDERS {

		@Override public String getDisplayName() { return getName(); }
		@Override public String getName() { return "Check Service Providers"; }
		@Override public String getGroup() { return "Health Monitoring"; }
		@Override public Class<? extends Job> getJobClass() { return CheckServiceProvidersJob.class; }
		@Override public String getBeanName() { return "checkServiceProvidersJob"; }
		// The default would yield "checkServiceProvidersJobTrigger", starting lower-case, so
		// removing this override changes the trigger name string.
		@Override public String getTriggerName() { return "CheckServiceProvidersTrigger"; }

	},
	CHECK_INTEGRATION_SERVICES {

		@Override public String getDisplayName() { return getName(); }
		@Override public String getName() { return "Check Integration Services"; }
		@Override public String getGroup() { return "Health Monitoring"; }
		@Override public Class<? extends Job> getJobClass() { return CheckIntegrationServicesJob.class; }
		@Override public String getBeanName() { return "checkIntegrationServicesJob"; }
		@Override public String getTriggerName() { return "CheckIntegrationServicesTrigger"; }

	},
	CALENDAR_BASED_ROTATION {

		@Override public String getDisplayName() { return getName(); }
		@Override public String getName() { return "Calendar Based Rotation"; }
		@Override public String getGroup() { return "Team Rotation Scheduling"; }
		@Override public Class<? extends Job> getJobClass() { return CalendarBasedRotationJob.class; }
		@Override public String getBeanName() { return "calendarBasedRotationJob"; }
		// Differs from the default "calendarBasedRotationJobTrigger" only in the case of its first
		// letter, which is still a different string.
		@Override public String getTriggerName() { return "CalendarBasedRotationJobTrigger"; }

	},
	/**
	 * Has no trigger override, so its trigger name comes from the default: "scheduledMessageJob" +
	 * "Trigger" gives "scheduledMessageJobTrigger". Its name is the job class's simple name rather
	 * than a spaced phrase.
	 */
	SCHEDULED_MESSAGE {

		@Override public String getDisplayName() { return getName(); }
		@Override public String getName() { return "ScheduledMessageJob"; }
		@Override public String getGroup() { return "ScheduledMessageJobs";}
		@Override public Class<? extends Job> getJobClass() { return ScheduledMessageJob.class; }
		@Override public String getBeanName() { return "scheduledMessageJob"; }

	},
    DELETE_EXPIRED_URL_ALIASES {

        @Override 
        public String getDisplayName() { return getName(); }

        @Override 
        public String getName() { return "Delete Expired URL Aliases Job"; }
        
        @Override
        public String getGroup() { return "Database Maintenance"; }
        
        @Override
        public Class<? extends Job> getJobClass() { return DeleteExpiredURLAliasesJob.class; }
        
        @Override
        public String getBeanName() { return "deleteExpiredURLAliasesJob"; }

        // Upper-case form of what the default would build ("deleteExpiredURLAliasesJobTrigger"),
        // so the override is what keeps the leading capital.
        @Override 
        public String getTriggerName() { return "DeleteExpiredURLAliasesJobTrigger"; }

    },
    DELETE_EXPIRED_SIMPLE_RESPONSE_CHOICES {

        @Override 
        public String getDisplayName() { return getName(); }

        @Override 
        public String getName() { return "Delete Expired Simple Response Choices Job"; }
        
        @Override
        public String getGroup() { return "Database Maintenance"; }
        
        @Override
        public Class<? extends Job> getJobClass() { return DeleteExpiredSimpleResponseChoicesJob.class; }
        
        @Override
        public String getBeanName() { return "deleteExpiredSimpleResponseChoicesJob"; }

        // As with the URL alias job, the override capitalises the first letter of the default
        // "deleteExpiredSimpleResponseChoicesJobTrigger".
        @Override 
        public String getTriggerName() { return "DeleteExpiredSimpleResponseChoicesJobTrigger"; }

    },
    PROCESS_EPIC_DATASYNC {

        @Override 
        public String getDisplayName() { return getName(); }

        @Override 
        public String getName() { return "Process EPIC Datasync Job"; }
        
        @Override
        public String getGroup() { return "EPIC"; }
        
        @Override
        public Class<? extends Job> getJobClass() { return ProcessEpicDatasyncJob.class; }
        
        @Override
        public String getBeanName() { return "processEpicDatasyncJob"; }

        // Returns exactly the string the default would build from the bean name
        // "processEpicDatasyncJob".
        @Override 
        public String getTriggerName() { return "processEpicDatasyncJobTrigger"; }

    },
    /**
     * The trigger name here comes from the default, "processImportDataJobTrigger".
     */
    PROCESS_IMPORT_DATA {

        @Override
        public String getDisplayName() { return getName(); }

        @Override
        public String getName() { return "Process Import Data"; }

        @Override
        public String getGroup() { return "User Import"; }

        @Override
        public Class<? extends Job> getJobClass() { return ProcessImportDataJob.class; }

        @Override
        public String getBeanName() { return "processImportDataJob"; }
    },
    /**
     * The trigger name here comes from the default, "processBillingDataJobTrigger".
     */
    PROCESS_BILLING {
        @Override
        public String getDisplayName() { return getName(); }

        @Override
        public String getName() { return "Process Billing Data"; }

        @Override
        public String getGroup() { return "Database Maintenance"; }

        @Override
        public Class<? extends Job> getJobClass() { return ProcessBillingDataJob.class; }

        @Override
        public String getBeanName() { return "processBillingDataJob"; }
    },
    /**
     * Trigger override gives "ReportStatusJobTrigger", where the default would give
     * "reportStatusJobTrigger"; this constant is also one of the six in the subset array.
     */
    REPORT_STATUS{
    	 @Override
         public String getDisplayName() { return getName(); }

         @Override 
         public String getName() { return "Report Status Callback Job"; }
         
         @Override
         public String getGroup() { return "ReportStatusJobGroup"; }
         
         @Override
         public Class<? extends Job> getJobClass() { return ReportStatusJob.class; }
         
         @Override
         public String getBeanName() { return "reportStatusJob"; }

         @Override 
         public String getTriggerName() { return "ReportStatusJobTrigger"; }
    },
    /**
     * No trigger override, so the default applies: "conferenceStatusJob" becomes
     * "conferenceStatusJobTrigger".
     */
    CONFERENCE_STATUS{
    	 @Override
         public String getDisplayName() { return getName(); }

         @Override 
         public String getName() { return "Conference Status Job"; }
         
         @Override
         public String getGroup() { return "ConferenceStatusJobGroup"; }
         
         @Override
         public Class<? extends Job> getJobClass() { return ConferenceStatusJob.class; }
         
         @Override
         public String getBeanName() { return "conferenceStatusJob"; }
    },
    /**
     * The three trial constants share "ViralTrialGroup" and none overrides the trigger name, so
     * this one's trigger is "trialCompanyDeleteJobTrigger".
     */
    TRIAL_COMPANY_DELETE {

        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Trial Company Delete Job";
        }

        @Override
        public String getGroup() {
            return "ViralTrialGroup";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return TrialCompanyDeleteJob.class;
        }

        @Override
        public String getBeanName() {
            return "trialCompanyDeleteJob";
        }

    },
    /**
     * Default trigger name here is "trialCompanyExpiryJobTrigger".
     */
    TRIAL_COMPANY_EXPIRY {

        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Trial Company Expiry Job";
        }

        @Override
        public String getGroup() {
            return "ViralTrialGroup";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return TrialCompanyExpiryJob.class;
        }

        @Override
        public String getBeanName() {
            return "trialCompanyExpiryJob";
        }

    },
    /**
     * Default trigger name here is "trialCompanyExtendJobTrigger".
     */
    TRIAL_COMPANY_EXTEND {

        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Trial Company Extend Job";
        }

        @Override
        public String getGroup() {
            return "ViralTrialGroup";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return TrialCompanyExtendJob.class;
        }

        @Override
        public String getBeanName() {
            return "trialCompanyExtendJob";
        }

    },
    INTEGRATION_BUILDER_PROVISIONING {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Integration Builder Provisioning Job";
        }

        @Override
        public String getGroup() {
            return "IntegrationBuilderGroup";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return IntegrationBuilderProvisioningJob.class;
        }

        @Override
        public String getBeanName() {
            return "integrationBuilderProvisioningJob";
        }

        // The capitalised override replaces the default
        // "integrationBuilderProvisioningJobTrigger".
        @Override 
        public String getTriggerName() {
            return "IntegrationBuilderProvisioningJobTrigger";
        }

    },
    /**
     * Uses the default trigger name "purgeDeepLinksJobTrigger" and is the last of the six
     * constants in the subset array.
     */
    PURGE_DEEP_LINKS{
    	 @Override
         public String getDisplayName() { return getName(); }

         @Override 
         public String getName() { return "Purge Deep Links"; }
         
         @Override
         public String getGroup() { return "DeepLinks"; }
         
         @Override
         public Class<? extends Job> getJobClass() { return PurgeDeepLinksJob.class; }
         
         @Override
         public String getBeanName() { return "purgeDeepLinksJob"; }
    },
    /**
     * Default trigger name here is "eventPropertiesIndexerJobTrigger".
     */
    EVENT_PROPERTIES_INDEXER {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Event Properties Indexing Job";
        }

        @Override
        public String getGroup() {
            return "EventPropertiesIndexer";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return EventPropertiesIndexerJob.class;
        }
    
        @Override
        public String getBeanName() {
            return "eventPropertiesIndexerJob";
        }
        
    },

    /**
     * Bean name starts with a lower-case x, so the default trigger name is
     * "xAgentEventNotificationJobTrigger". The semicolon after this constant ends the constant
     * list before the enum's own members.
     */
    XAGENT_NOTIFIER {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Notify xMatter Agents events Job";
        }

        @Override
        public String getGroup() {
            return "XAgentNotifier";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return XAgentEventNotificationJob.class;
        }

        @Override
        public String getBeanName() {
            return "xAgentEventNotificationJob";
        }
    };


    /**
     * Holds six constants in declaration order (PROCESS_EXPIRED_DATA through PURGE_DEEP_LINKS);
     * the other thirteen, such as the trial and health-monitoring jobs, are absent.
     */
    private static SchedulableAPEJobs[] schedulableAPEJobsValues = {
    	PROCESS_EXPIRED_DATA, PROCESS_EPIC_DATASYNC, PROCESS_BILLING, REPORT_STATUS, CONFERENCE_STATUS, PURGE_DEEP_LINKS
    };

    /**
     * Returns the stored static array itself rather than values(), so every caller receives the
     * same array instance.
     */
    public static SchedulableAPEJobs[] getSchedulableAPEJobsValues() {
        return schedulableAPEJobsValues;
    }

    /**
     * Calls getBeanName() on the constant it runs for, so changing a constant's bean name also
     * changes its default trigger name; e.g. "conferenceStatusJob" gives
     * "conferenceStatusJobTrigger".
     */
    @Override public String getTriggerName() { return getBeanName() + "Trigger"; }
}
