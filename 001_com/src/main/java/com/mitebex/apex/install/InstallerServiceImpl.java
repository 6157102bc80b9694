/*
 * Installs or refreshes a cluster node record from system properties. main reads the properties
 * into static fields, opens a Hibernate session bound to the current thread, registers six
 * recurring Quartz jobs and adjusts license quotas. When node name, URL and type are all given, it
 * then creates or reactivates the node and writes the node id into a properties file handled
 * through UniversalTripleDES. Spring beans come from a lazily built ClassPathXmlApplicationContext
 * and are cached in instance fields by the get accessors. extractProperties must run before the
 * node methods, because they read the static fields it fills. The process exits with 0 on success,
 * 2 on a license violation, and 1 after printing usage for any other failure.
 */
package com.mitebex.apex.install;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.component.scheduling.JobParameter;
import com.mitebex.apex.component.scheduling.JobType;
import com.mitebex.apex.component.scheduling.SchedulableAPEJobs;
import com.mitebex.apex.component.scheduling.quartz.SchedulerManager;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.dao.NodeComponentDAO;
import com.mitebex.apex.dao.NodeDAO;
import com.mitebex.apex.exceptions.AlarmPointException;
import com.mitebex.apex.exceptions.AlarmPointLicenseViolatedException;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.NodeComponentModelImpl;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.PhoneClass;
import com.mitebex.apex.model.config.PhoneLine;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;
import com.mitebex.apex.model.location.ApplicationServerNodeImpl;
import com.mitebex.apex.model.location.DeploymentStatus;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.NodeType;
import com.mitebex.apex.model.location.NotificationServerNodeImpl;
import com.mitebex.apex.services.view.LicenseService;
import com.mitebex.apex.services.view.NodeService;
import com.mitebex.foundation.network.InetSupport;
import com.mitebex.foundation.security.UniversalTripleDES;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.impl.JobDetailImpl;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * All install settings live in static fields shared by every instance, while the context and bean
 * references below are per instance and filled lazily on first use.
 */
public class InstallerServiceImpl extends AlarmPointObject implements InstallerService {
    
    
    /**
     * Directory prefix to which a name from the strings array is appended directly, with no
     * separator inserted, to locate the properties file that receives the new node id.
     */
    private static String installPath;
    
    /**
     * Node identity read from system properties. main only creates or refreshes a node when all
     * three are non-empty, and nodeType must name a NodeType constant because getDefaultNode
     * passes it to NodeType.valueOf.
     */
    private static String nodeName;
    private static String nodeURL;
    private static String nodeType;
    
    /**
     * Optional health-monitor mail settings. Each one is merged into a global configuration
     * parameter only when it is non-empty, so an empty setting leaves any stored value alone.
     */
    private static String smtpSender;
    private static String smtpHost;
    private static String smtpPort;
    private static String smtpRecipient;
    /**
     * The executable becomes a node-scoped health-monitor parameter and the target a global one,
     * and each is skipped when empty.
     */
    private static String executable;
    private static String target;

    // the phone device engine is only installed if the corresponding
    // system property is set
    private static boolean installPhoneEngine;
    
    /**
     * Engine names are appended to the node name with a single space between them to form the
     * device engine component names, e.g. node "east" gives "east " followed by the engine name.
     */
    private static final String VDEVICE_ENGINE_NAME;
    private static final String WCTP_ENGINE_NAME;
    private static final String SNPP_ENGINE_NAME;
    private static final String PHONE_ENGINE_NAME;
    
    private static final String DE_MAXIMUM_OUTBOUND_JOBS      = "";
    
    private static final String PHONE_DEFAULT_CALLIN_SCRIPT_PACKAGE;
    private static final String PHONE_DEFAULT_INITIAL_COUNTRY;
    private static final String PHONE_DEFAULT_INITIAL_LANGUAGE           = "";
    private static final String PHONE_DEFAULT_PHONE_LINE_CLASS;
    private static final String PHONE_DEFAULT_CALLIN_CONTACT_SCRIPT;

    /**
     * Values for the virtual phone class, copied field by field into the PhoneClass built by
     * getDefaultVirtualPhoneClass. The class name also links the default phone line to that class.
     */
    private static final String PHONE_USE_VIRTUAL_PHONE;
    private static final String VIRTUAL_PHONE_CLASS_NAME;
    private static final String VIRTUAL_PHONE_CLASS_DESCRIPTION;
    private static final String VIRTUAL_PHONE_CLASS_COUNTRY_CODE;
    private static final String VIRTUAL_PHONE_CLASS_AREA_CODE;
    private static final String VIRTUAL_PHONE_CLASS_LOCAL                = "";
    private static final String VIRTUAL_PHONE_CLASS_LONG                 = "";
    private static final String VIRTUAL_PHONE_CLASS_INTERNATIONAL        = "";
    
    /**
     * Copied into the PhoneLine built by getDefaultVirtualPhoneLine: a callout line with line
     * number 1 and an answer-on-ring value of 1.
     */
    private static final boolean VIRTUAL_PHONE_LINE_CALLOUT              = true;
    private static final int VIRTUAL_PHONE_LINE_LINENUMBER               = 1;
    private static final int VIRTUAL_PHONE_LINE_ANSWER_ON_RING           = 1;

    /**
     * The default phone line receives these line settings, and getDefaultConfiguration also stores
     * the script package, contact script and initial country directly as node parameters.
     */
    private static final String VIRTUAL_PHONE_LINE_CONTACT_SCRIPT;
    private static final String VIRTUAL_PHONE_LINE_SCRIPT_PACKAGE;
    private static final String VIRTUAL_PHONE_LINE_INITIAL_COUNTRY;
    private static final String VIRTUAL_PHONE_LINE_INITIAL_LANGUAGE      = "";

    /**
     * Id of the node to create, refresh, uninstall or mark deployed. extractProperties sets it to
     * 0 when the property is missing or not a number, and main replaces it with the id returned by
     * insertDefaultNode.
     */
    private static long nodeId;
    
    // when false, an uninstalled Node is only marked as not deployed
    private static boolean removeNode;
    
    /**
     * Built on the first call to getApplicationContext. The DAO, service and scheduler fields
     * below are resolved from it on first use and then reused by the same instance.
     */
    private ApplicationContext context;
    private NodeDAO nodeDAO;
    private NodeService nodeService;
    private NodeComponentDAO nodeComponentDAO;
    private ConfigurationDAO configurationDAO;
    
    /**
     * Receives every job registered by populateScheduleIfNecessary through scheduleNewJob.
     */
    private SchedulerManager persistentSchedulerManager;

    /**
     * Classpath resource from which getApplicationContext builds the Spring context.
     */
    public static final String SPRING_CONFIG_FILE = "";
    
    @Override
    public ApplicationContext getApplicationContext() {
        // The single-argument ClassPathXmlApplicationContext constructor loads the bean
        // definitions and starts the context at once, so it is built only once per instance and
        // then cached.
        if (context == null) {
            context = new ClassPathXmlApplicationContext(SPRING_CONFIG_FILE);
        }
        return context;
    }

    @Override
    public void adjustCompanyQuotas() {
        // The license service is looked up again on each call rather than cached. main ends with
        // exit code 2 if an AlarmPointLicenseViolatedException escapes from any step of the
        // install.
        LicenseService licenseService =
            (LicenseService)getApplicationContext().getBean(strings[0]);
        licenseService.adjustCompanyQuotas();
    }
    
    /**
     * Gets the default <code>PhoneClass</code>
     * 
     * @return PhoneClass
     */
    private static PhoneClass getDefaultVirtualPhoneClass() {
        PhoneClass virtualPhoneClass = new PhoneClass();
        
        virtualPhoneClass.setName(VIRTUAL_PHONE_CLASS_NAME);
        virtualPhoneClass.setDescription(VIRTUAL_PHONE_CLASS_DESCRIPTION);
        virtualPhoneClass.setCountryCode(VIRTUAL_PHONE_CLASS_COUNTRY_CODE);
        virtualPhoneClass.setAreaCode(VIRTUAL_PHONE_CLASS_AREA_CODE);
        virtualPhoneClass.setLocalDialingMethod(VIRTUAL_PHONE_CLASS_LOCAL);
        virtualPhoneClass.setLongDistanceDialingMethod(VIRTUAL_PHONE_CLASS_LONG);
        virtualPhoneClass.setInternationalDialingMethod(VIRTUAL_PHONE_CLASS_INTERNATIONAL);
        
        return virtualPhoneClass;
    }
    
    /**
     * Gets the default <code>PhoneLine</code>
     *
     * @return PhoneLine
     */
    private static PhoneLine getDefaultVirtualPhoneLine() {
        PhoneLine virtualPhoneLine = new PhoneLine();
        
        virtualPhoneLine.setCalloutLine(VIRTUAL_PHONE_LINE_CALLOUT);
        virtualPhoneLine.setLineNumber(VIRTUAL_PHONE_LINE_LINENUMBER);
        virtualPhoneLine.setAnswerOnRing(VIRTUAL_PHONE_LINE_ANSWER_ON_RING);
        virtualPhoneLine.setCallinContactScript(VIRTUAL_PHONE_LINE_CONTACT_SCRIPT);
        virtualPhoneLine.setCallinScriptPackage(VIRTUAL_PHONE_LINE_SCRIPT_PACKAGE);
        virtualPhoneLine.setInitialCountry(VIRTUAL_PHONE_LINE_INITIAL_COUNTRY);
        virtualPhoneLine.setInitialLanguage(VIRTUAL_PHONE_LINE_INITIAL_LANGUAGE);
        // The line refers to its class only by name, so the default line and class stay linked
        // through VIRTUAL_PHONE_CLASS_NAME. A fresh PhoneClass is built here just to read that
        // name.
        virtualPhoneLine.setPhoneLineClass(getDefaultVirtualPhoneClass().getName());

        return virtualPhoneLine;
    }
    
    /**
     * Creates a config object for the default node configuration.
     * 
     * @return a new node configuration
     */
    private Node getDefaultNode() {
        Node node;
        // NodeType.valueOf throws IllegalArgumentException for a name that matches no constant, so
        // any other valid type falls into the notification-server branch.
        if (NodeType.valueOf(nodeType) == NodeType.APPLICATION_SERVER) {
            node = new ApplicationServerNodeImpl();
        } else {
            node = new NotificationServerNodeImpl();
        }
        // The id comes from the static nodeId, so a new node takes the same id that
        // getExistingNode just failed to find.
        node.setId(nodeId);
        node.setName(nodeName);
        node.setStatus(Status.ACTIVE);
        node.setActivityStatus(ActivityStatus.STOPPED);
        node.setDeploymentStatus(DeploymentStatus.DEPLOYED);
        // Components need a reference to the node and to its type, so they are built only after
        // the instance exists. getDefaultNodeComponents branches on node.getType().
        node.setComponents(getDefaultNodeComponents(node));
        node.setURL(nodeURL);

        // If the host lookup fails, the error is logged and the node is still returned without a
        // host name or IP.
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            node.setHostName(localHost.getHostName());
            node.setHostIP(InetSupport.getLocalHostIP(localHost.getHostAddress()));
        } catch (UnknownHostException e) {
            getLogger().error(e.toString(), e);
        }
        
        return node;
    }
    
    /**
     * Looks up the node with the configured id and, if it exists, updates
     * its status and host information.
     */
    private Node getExistingNode() {
        
        // A null result tells insertDefaultNode to build and store a fresh default node. Otherwise
        // only the status, URL and host fields are reset, and the stored components and
        // configuration stay as they are.
        Node existingNode = getNodeService().getNodeById(nodeId);
        if(existingNode == null)
            return existingNode;
        
        // These three statuses match the ones a new node gets in getDefaultNode, so a reinstalled
        // node ends up in the same state as a freshly installed one once it is saved.
        existingNode.setStatus(Status.ACTIVE);
        existingNode.setActivityStatus(ActivityStatus.STOPPED);
        existingNode.setDeploymentStatus(DeploymentStatus.DEPLOYED);
        existingNode.setURL(nodeURL);
        
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            existingNode.setHostName(localHost.getHostName());
            existingNode.setHostIP(InetSupport.getLocalHostIP(localHost.getHostAddress()));
        } catch (UnknownHostException e) {
            getLogger().error(e.toString(), e);
        }
        
        return existingNode;
    }
    
    /**
     * Registers six Quartz jobs. Each has a JobDetail carrying its Spring bean name and a cron
     * trigger, named from the strings array, that shares the detail's JobDataMap. Any exception is
     * printed and swallowed, so the jobs after a failing one are not scheduled and main goes on.
     */
    @Override
    public void populateScheduleIfNecessary() {
        
        try {
            // Schedule Job Types
            JobType type;

            // PROCESS_EXPIRED_DATA
            type = SchedulableAPEJobs.PROCESS_EXPIRED_DATA;
            JobDetailImpl processExpiredDataJobDetail = new JobDetailImpl(
                    type.getName(),
                    type.getGroup(),
                    type.getJobClass());
            // With recovery off, Quartz does not re-run this job after a scheduler shutdown that
            // interrupted its execution.
            processExpiredDataJobDetail.setRequestsRecovery(false);
            // The job class finds the Spring bean it delegates to through this entry in the data
            // map.
            processExpiredDataJobDetail.getJobDataMap().put(
                    JobParameter.BEAN_NAME.toString(), type.getBeanName().toString());

            // All periods are in milliseconds. 1000*60*60*24*7 = 604,800,000 ms (7 days) is used
            // for archiving and for coverage retention, and three times that, 1,814,400,000 ms (21
            // days), passes before archived data is purged.
            final long initialArchivePeriod = 1000L * 60 * 60 * 24 * 7;
            final long initialPurgePeriod = initialArchivePeriod * 3;
            final long initialCoveragesRetentionPeriod = 1000L * 60 * 60 * 24 * 7;

            processExpiredDataJobDetail.getJobDataMap().put(
                    JobParameter.ARCHIVE_RUNTIME_DATA_PERIOD.toString(),
                    initialArchivePeriod);
            processExpiredDataJobDetail.getJobDataMap().put(
                    JobParameter.PURGE_ARCHIVE_DATA_PERIOD.toString(),
                    initialPurgePeriod);
            processExpiredDataJobDetail.getJobDataMap().put(
                    JobParameter.EXPIRED_COVERAGES_RETENTION_PERIOD.toString(),
                    initialCoveragesRetentionPeriod);  
            // The performance retention period comes from the parameter's own default rather than
            // from a local constant.
            processExpiredDataJobDetail.getJobDataMap().put(
                    JobParameter.RECIPIENT_PERFORMANCE_RETENTION_PERIOD.toString(),
                    JobParameter.RECIPIENT_PERFORMANCE_RETENTION_PERIOD.defaultLongValue());


            // The three-argument CronTriggerImpl constructor takes name, group and cron
            // expression. An expression it cannot parse throws ParseException, which the catch at
            // the end of this method absorbs.
            CronTriggerImpl processExpiredDataTrigger = new CronTriggerImpl(
                    strings[26],
                    type.getGroup(),
                    strings[28]);
            processExpiredDataTrigger.setJobName(type.getName());
            processExpiredDataTrigger.setJobGroup(type.getGroup());
            // With DO_NOTHING, fire times missed while the scheduler was down are skipped, and the
            // trigger waits for its next regular time.
            processExpiredDataTrigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
            // The trigger is given the detail's own map object, so both carry the same parameters
            // when the job fires.
            processExpiredDataTrigger.setJobDataMap(processExpiredDataJobDetail.getJobDataMap());

            getPersistentSchedulerManager().scheduleNewJob(processExpiredDataJobDetail,processExpiredDataTrigger);
            
            
            // CHECK_SERVICE_PROVIDERS
            type = SchedulableAPEJobs.CHECK_SERVICE_PROVIDERS;
            JobDetailImpl checkServiceProvidersJobDetail = new JobDetailImpl(
                    type.getName(),
                    type.getGroup(),
                    type.getJobClass());
            checkServiceProvidersJobDetail.setRequestsRecovery(false);
            checkServiceProvidersJobDetail.getJobDataMap().put(
                    JobParameter.BEAN_NAME.toString(), type.getBeanName().toString());

            // Uses the same cron expression, strings[22], as the integration-service and
            // simple-response-choice jobs below.
            CronTriggerImpl checkServiceProvidersTrigger = new CronTriggerImpl(
                    strings[25],
                    type.getGroup(),
                    strings[22]);
            checkServiceProvidersTrigger.setJobName(type.getName());
            checkServiceProvidersTrigger.setJobGroup(type.getGroup());
            checkServiceProvidersTrigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
            checkServiceProvidersTrigger.setJobDataMap(checkServiceProvidersJobDetail.getJobDataMap());

            getPersistentSchedulerManager().scheduleNewJob(checkServiceProvidersJobDetail,checkServiceProvidersTrigger);

            
            // CHECK_INTEGRATION_SERVICES
            type = SchedulableAPEJobs.CHECK_INTEGRATION_SERVICES;
            JobDetailImpl checkIntegrationServicesJobDetail = new JobDetailImpl(
                    type.getName(),
                    type.getGroup(),
                    type.getJobClass());
            checkIntegrationServicesJobDetail.setRequestsRecovery(false);
            checkIntegrationServicesJobDetail.getJobDataMap().put(
                    JobParameter.BEAN_NAME.toString(), type.getBeanName().toString());

            CronTriggerImpl checkIntegrationServicesTrigger = new CronTriggerImpl(
                    strings[23],
                    type.getGroup(),
                    strings[22]);
            checkIntegrationServicesTrigger.setJobName(type.getName());
            checkIntegrationServicesTrigger.setJobGroup(type.getGroup());
            checkIntegrationServicesTrigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
            checkIntegrationServicesTrigger.setJobDataMap(checkIntegrationServicesJobDetail.getJobDataMap());

            getPersistentSchedulerManager().scheduleNewJob(checkIntegrationServicesJobDetail,checkIntegrationServicesTrigger);
            

            // DELETE_EXPIRED_SIMPLE_RESPONSE_CHOICES
            type = SchedulableAPEJobs.DELETE_EXPIRED_SIMPLE_RESPONSE_CHOICES;
            JobDetailImpl checkDeleteExpiredSimpleResponseChoicesJobDetail = new JobDetailImpl(
                    type.getName(),
                    type.getGroup(),
                    type.getJobClass());
            checkDeleteExpiredSimpleResponseChoicesJobDetail.setRequestsRecovery(false);
            checkDeleteExpiredSimpleResponseChoicesJobDetail.getJobDataMap().put(
                    JobParameter.BEAN_NAME.toString(), type.getBeanName().toString());

            CronTriggerImpl checkDeleteExpiredSimpleResponseChoicesTrigger = new CronTriggerImpl(
                    strings[19],
                    type.getGroup(),
                    strings[22]);
            checkDeleteExpiredSimpleResponseChoicesTrigger.setJobName(type.getName());
            checkDeleteExpiredSimpleResponseChoicesTrigger.setJobGroup(type.getGroup());
            checkDeleteExpiredSimpleResponseChoicesTrigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
            checkDeleteExpiredSimpleResponseChoicesTrigger.setJobDataMap(checkDeleteExpiredSimpleResponseChoicesJobDetail.getJobDataMap());

            getPersistentSchedulerManager().scheduleNewJob(checkDeleteExpiredSimpleResponseChoicesJobDetail,checkDeleteExpiredSimpleResponseChoicesTrigger);

            
            // CALENDAR_BASED_ROTATION
            type = SchedulableAPEJobs.CALENDAR_BASED_ROTATION;
            JobDetailImpl checkCalendarBasedRotationJobDetail = new JobDetailImpl(
                    type.getName(),
                    type.getGroup(),
                    type.getJobClass());
            checkCalendarBasedRotationJobDetail.setRequestsRecovery(false);
            checkCalendarBasedRotationJobDetail.getJobDataMap().put(
                    JobParameter.BEAN_NAME.toString(), type.getBeanName().toString());

            // Calendar-based rotation uses its own cron expression, strings[27].
            CronTriggerImpl checkCalendarBasedRotationTrigger = new CronTriggerImpl(
                    strings[24],
                    type.getGroup(),
                    strings[27]);
            checkCalendarBasedRotationTrigger.setJobName(type.getName());
            checkCalendarBasedRotationTrigger.setJobGroup(type.getGroup());
            checkCalendarBasedRotationTrigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
            checkCalendarBasedRotationTrigger.setJobDataMap(checkCalendarBasedRotationJobDetail.getJobDataMap());

            getPersistentSchedulerManager().scheduleNewJob(checkCalendarBasedRotationJobDetail,checkCalendarBasedRotationTrigger);            
            

            // DELETE_EXPIRED_URL_ALIASES
            type = SchedulableAPEJobs.DELETE_EXPIRED_URL_ALIASES;
            JobDetailImpl checkDeleteExpiredURLAliasesJobDetail = new JobDetailImpl(
                    type.getName(),
                    type.getGroup(),
                    type.getJobClass());
            checkDeleteExpiredURLAliasesJobDetail.setRequestsRecovery(false);
            checkDeleteExpiredURLAliasesJobDetail.getJobDataMap().put(
                    JobParameter.BEAN_NAME.toString(), type.getBeanName().toString());

            // URL alias cleanup uses its own cron expression, strings[21].
            CronTriggerImpl checkDeleteExpiredURLAliasesTrigger = new CronTriggerImpl(
                    strings[20],
                    type.getGroup(),
                    strings[21]);
            checkDeleteExpiredURLAliasesTrigger.setJobName(type.getName());
            checkDeleteExpiredURLAliasesTrigger.setJobGroup(type.getGroup());
            checkDeleteExpiredURLAliasesTrigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
            checkDeleteExpiredURLAliasesTrigger.setJobDataMap(checkDeleteExpiredURLAliasesJobDetail.getJobDataMap());

            getPersistentSchedulerManager().scheduleNewJob(checkDeleteExpiredURLAliasesJobDetail,checkDeleteExpiredURLAliasesTrigger);            
            
            
        } catch (Exception e) {
            // Checked and runtime exceptions are only printed here. Jobs registered before the
            // failure stay scheduled, and main carries on with the quota adjustment.
            e.printStackTrace();
        }        
    }

    
    
    /**
     * Creates and returns the default components for the specified node.
     * 
     * @return the default components
     */
    private Set<NodeComponentModel> getDefaultNodeComponents(Node node) {
        Set<NodeComponentModel> components = new HashSet<NodeComponentModel>();
        // Only application-server nodes get these five broker, engine, processor and dispatcher
        // components.
        if(node.getType() == NodeType.APPLICATION_SERVER) {
            components.add(createComponent(node, ComponentType.PROCESS_BROKER));
            components.add(createComponent(node, ComponentType.NOTIFICATION_RESOLUTION_ENGINE));
            components.add(createComponent(node, ComponentType.NOTIFICATION_RSP_PROCESSOR));
            components.add(createComponent(node, ComponentType.NOTIFICATION_DISPATCHER));
            components.add(createComponent(node, ComponentType.SERVICE_BROKER));
        }
        
        // All Nodes get at least these components
        components.add(createComponent(node, ComponentType.HEALTH_MONITOR));
        components.add(createComponent(node, ComponentType.NODE_MANAGER));
        components.add(createComponent(node, ComponentType.AUDIT_WRITER));

        // NotificationEngines        
        components.add(createComponent(node, ComponentType.VDEVICE_DEVICE_ENGINE, nodeName + " " + VDEVICE_ENGINE_NAME));
        components.add(createComponent(node, ComponentType.RESOURCE_BROKER));
        components.add(createComponent(node, ComponentType.SNPP_DEVICE_ENGINE, nodeName + " " + SNPP_ENGINE_NAME));
        components.add(createComponent(node, ComponentType.WCTP_DEVICE_ENGINE, nodeName + " " + WCTP_ENGINE_NAME));
        components.add(createComponent(node, ComponentType.RESOURCE_BROKER));
        // installPhoneEngine must be set before this runs. main sets it from a system property
        // just before calling insertDefaultNode.
        if (installPhoneEngine) {
            components.add(createComponent(node, ComponentType.PHONE_DEVICE_ENGINE, nodeName + " " + PHONE_ENGINE_NAME));
        }  

        return components;
    }
    
    /**
     * create a new component with the type name as the name
     * and of the supplied type
     */
    private NodeComponentModel createComponent(Node node, ComponentType type) {
        // The enum's toString value becomes the component name.
        return createComponent(node, type, type.toString());
    }
    
    /**
     * create new component with the name and ComponentType supplied
     */
    private NodeComponentModel createComponent(Node node, ComponentType type, String name) {
        NodeComponentModel component = new NodeComponentModelImpl();
        component.setName(name);
        component.setType(type);
        component.setNode(node);
        // New components start STOPPED, matching the activity status given to the node itself.
        component.setActivityStatus(ActivityStatus.STOPPED);    
        return component;
    }
    
    /**
     * Returns the default configuration parameters for the specified node.
     * 
     * @param node the config object from which to retrieve the node id
     * @return a list of configuration properties.
     */
    private List<QualifiedConfigurationParameter> getDefaultConfiguration(Node node) {
        // This local nodeId shadows the static field and is taken from the node. For a new node it
        // equals the static value that getDefaultNode copied in.
        long nodeId = node.getId();

        List<QualifiedConfigurationParameter> params = new ArrayList<QualifiedConfigurationParameter>();
        
        // The configuration is read once, so existing global parameters can be updated in place
        // instead of being duplicated.
        QualifiedConfigurationParameterMap map = getConfigurationDAO().getAllConfiguration();
        if(propertySet(smtpSender)) {
            params.add(createOrUpdateGlobalParameter(
                    map, ConfigurationParameterKey.HM_MAIL_SENDER, ComponentType.HEALTH_MONITOR, smtpSender));
        }
        if(propertySet(smtpHost)) {
            params.add(createOrUpdateGlobalParameter(
                    map, ConfigurationParameterKey.HM_MAIL_HOST, ComponentType.HEALTH_MONITOR, smtpHost));
        }
        if(propertySet(smtpPort)) {
            params.add(createOrUpdateGlobalParameter(
                    map, ConfigurationParameterKey.HM_MAIL_PORT, ComponentType.HEALTH_MONITOR, smtpPort));
        }
        if(propertySet(smtpRecipient)) {
            params.add(createOrUpdateGlobalParameter(
                    map, ConfigurationParameterKey.HM_MAIL_RECIPIENT, ComponentType.HEALTH_MONITOR, smtpRecipient));
        }
        
        if(propertySet(target)) {
            params.add(createOrUpdateGlobalParameter(
                    map, ConfigurationParameterKey.HM_NOTIFICATION_TARGET, ComponentType.HEALTH_MONITOR, target));
        }
        // Unlike the mail settings, the executable is stored for this node only, not merged into a
        // global parameter.
        if(propertySet(executable)) {
            params.add(new QualifiedConfigurationParameter(
                    ConfigurationParameterKey.HM_EXECUTABLE, nodeId, ComponentType.HEALTH_MONITOR, executable));
        }

        // Phone engine parameters are scoped to this node and the PHONE_DEVICE_ENGINE component,
        // and are written only when the phone engine is installed.
        if(installPhoneEngine) {
            params.add(new QualifiedConfigurationParameter(
                    ConfigurationParameterKey.PHONE_DEFAULT_CALLIN_SCRIPT_PACKAGE, nodeId, ComponentType.PHONE_DEVICE_ENGINE, VIRTUAL_PHONE_LINE_SCRIPT_PACKAGE));
            params.add(new QualifiedConfigurationParameter(
                    ConfigurationParameterKey.PHONE_DEFAULT_INITIAL_COUNTRY, nodeId, ComponentType.PHONE_DEVICE_ENGINE, VIRTUAL_PHONE_LINE_INITIAL_COUNTRY));
            params.add(new QualifiedConfigurationParameter(
                    ConfigurationParameterKey.PHONE_DEFAULT_PHONE_LINE_CLASS, nodeId, ComponentType.PHONE_DEVICE_ENGINE, VIRTUAL_PHONE_CLASS_NAME));
            params.add(new QualifiedConfigurationParameter(
                    ConfigurationParameterKey.DE_MAXIMUM_OUTBOUND_JOBS, nodeId, ComponentType.PHONE_DEVICE_ENGINE, DE_MAXIMUM_OUTBOUND_JOBS));
            params.add(new QualifiedConfigurationParameter(
                    ConfigurationParameterKey.PHONE_DEFAULT_INITIAL_LANGUAGE, nodeId, ComponentType.PHONE_DEVICE_ENGINE, PHONE_DEFAULT_INITIAL_LANGUAGE));
            
            // XStream serializes the default PhoneLine object graph to XML, which is stored as the
            // phone-line description. The same XStream instance serializes the PhoneClass below.
            XStream xStream = new XStream();
            String phoneLineXml = xStream.toXML(getDefaultVirtualPhoneLine());
            params.add(new QualifiedConfigurationParameter(
                    ConfigurationParameterKey.PHONE_LINE_XML_DESCRIPTION, nodeId, ComponentType.PHONE_DEVICE_ENGINE, phoneLineXml));
            params.add(new QualifiedConfigurationParameter(
                    ConfigurationParameterKey.PHONE_DEFAULT_CALLIN_CONTACT_SCRIPT, nodeId, ComponentType.PHONE_DEVICE_ENGINE, VIRTUAL_PHONE_LINE_CONTACT_SCRIPT));
            params.add(new QualifiedConfigurationParameter(
                    ConfigurationParameterKey.PHONE_USE_VIRTUAL_PHONE, nodeId, ComponentType.PHONE_DEVICE_ENGINE, PHONE_USE_VIRTUAL_PHONE));
            
            // The phone class description goes through addValueToNodeParameter, which may return
            // the existing global parameter unchanged instead of a new one.
            String phoneClassXml = xStream.toXML(getDefaultVirtualPhoneClass());
            params.add(addValueToNodeParameter(
                    nodeId, map, ConfigurationParameterKey.PHONE_CLASS_XML_DESCRIPTION, phoneClassXml));
        }
        
        // file logging setting for every component of the node
        for (NodeComponentModel component : node.getComponents()) {
            QualifiedConfigurationParameter logfileDirectory = new QualifiedConfigurationParameter(
                    ConfigurationParameterKey.LM_LOG_TO_FILE, nodeId, component.getType(), strings[18]);
            params.add(logfileDirectory);
        }
        
        return params;
    }
    
    /**
     * Each accessor looks up its bean under a name from the strings array on first use, then
     * caches it in the field for later calls.
     */
    private NodeService getNodeService() {
        if (nodeService == null) {
            nodeService = (NodeService)getApplicationContext().getBean(strings[35]);
        }
        return nodeService;
    }
    
    private NodeDAO getNodeDAO() {
        if (nodeDAO == null) {
            nodeDAO = (NodeDAO)getApplicationContext().getBean(strings[36]);
        }
        return nodeDAO;
    }
    
    private NodeComponentDAO getNodeComponentDAO() {
        if (nodeComponentDAO == null) {
            nodeComponentDAO = (NodeComponentDAO) getApplicationContext().getBean(strings[1]);
        }
        return nodeComponentDAO;
    }
    
    public ConfigurationDAO getConfigurationDAO() {
        if (configurationDAO == null) {
            configurationDAO = (ConfigurationDAO) getApplicationContext().getBean(strings[34]);
        }
        return configurationDAO;
    }
    
    public SchedulerManager getPersistentSchedulerManager() {
        if (persistentSchedulerManager == null) {
            persistentSchedulerManager = (SchedulerManager) getApplicationContext().getBean(strings[33]);
        }
        return persistentSchedulerManager;
    }

    
    /**
     * Gets a list of all nodes
     */
    @Override
    public List<Node> getNodes() {
        return getNodeDAO().getAllNodes();
    }
    
    /**
     * Inserts a default node and its components and configuration, if required.
     * 
     * @return the id of the new node if it was installed, or the id of the
     *         existing node otherwise.
     */
    @Override
    public long insertDefaultNode() {
        // getExistingNode returns null when no node has the configured id. That result decides
        // between a full install and a refresh of the stored node.
        Node node = getExistingNode();
        if(node == null) {
            node = getDefaultNode();
            
            // The node is saved before its components and configuration, because both refer to it.
            getNodeService().saveOrUpdate(node);
            
            // add components for new node
            for (NodeComponentModel model : node.getComponents()) {
                getNodeComponentDAO().saveOrUpdate(model);
            }

            // add config for new node
            List<QualifiedConfigurationParameter> parameters = getDefaultConfiguration(node);
            for (QualifiedConfigurationParameter parameter : parameters) {
                getConfigurationDAO().saveOrUpdate(parameter);
            }
        } else /* node already exists */ {

            // Saving stores the ACTIVE, STOPPED and DEPLOYED statuses and the host data set by
            // getExistingNode. Components and default configuration are not added again for a node
            // that already exists.
            getNodeService().saveOrUpdate(node); // this will allow updating the status to Active... 
            
            // clean up logfile directory configuration parameters
            Map<QualifiedConfigurationParameterKey, QualifiedConfigurationParameter> parameters = getConfigurationDAO().getAllNodeConfiguration(node.getId());
            for (Map.Entry<QualifiedConfigurationParameterKey, QualifiedConfigurationParameter> parameterEntry : parameters.entrySet()) {
                if (parameterEntry.getKey().getParameterKey().equals(ConfigurationParameterKey.LM_LOG_DIRECTORY) ||
                    parameterEntry.getKey().getParameterKey().equals(ConfigurationParameterKey.SCRIPT_LOG_DIRECTORY)) {
                    getConfigurationDAO().delete(parameterEntry.getValue());
                }
            }
        }
        // main writes this id into the properties file and copies it into the static nodeId.
        return node.getId();
    }
    
    /**
     * Removes the node with the configured id, or, unless removal is
     * requested, only marks it as not deployed.
     *
     */
    @Override
    public void uninstallNode() {
        // The lookup uses the static nodeId, so extractProperties must have run first.
        Node node = getNodeDAO().getNodeById(nodeId);
        // removeNode defaults to false. In that case the stored node is kept and only marked
        // NOT_DEPLOYED, which markNodeAsDeployed can later reverse.
        if (removeNode) {
            // remove the Node
            getNodeDAO().removeNode(node);
        } else {
            // mark the Node...
            node.setDeploymentStatus(DeploymentStatus.NOT_DEPLOYED);
            getNodeDAO().saveOrUpdate(node);            
        }
    }
    
    /**
     * Marks the node with the configured id as deployed.
     */
    @Override
    public void markNodeAsDeployed() {
        // Uses the same static nodeId as uninstallNode and flips the deployment status back to
        // DEPLOYED.
        Node node = getNodeDAO().getNodeById(nodeId);
        node.setDeploymentStatus(DeploymentStatus.DEPLOYED);
        getNodeDAO().saveOrUpdate(node);                
    }
    
    // installs the node using the settings passed as system properties
    public static void main(String[] args) {
        
        // Declared outside the try so the finally block can close the session.
        Session s = null;
        try {
            // The properties must be read first, because every step below relies on the static
            // fields.
            extractProperties();
            
            InstallerService instance = new InstallerServiceImpl();

            SessionFactory factory = (SessionFactory) instance.getApplicationContext().getBean(strings[4]);
            s = factory.openSession();
            // Binding a SessionHolder to the factory makes Spring's Hibernate support use this
            // session on the current thread. The DAO calls below then share it, and each flush
            // sends their pending changes to the database.
            TransactionSynchronizationManager.bindResource(factory, new SessionHolder(s));            
            
            // Populate Quartz tables.
            instance.populateScheduleIfNecessary();
            s.flush();
            
            instance.adjustCompanyQuotas();
            s.flush();
            
            // A node is installed only when name, URL and type are all non-empty, otherwise the
            // run still exits with 0 after scheduling and the quota adjustment. An unknown type
            // makes NodeType.valueOf throw, which ends in the usage message and exit code 1.
            if (propertySet(nodeName) &&
                propertySet(nodeURL) &&
                propertySet(nodeType) &&
                NodeType.valueOf(nodeType) != null) {
                
                // The phone engine is installed exactly when this property is non-empty. The flag
                // must be set before insertDefaultNode builds the components and configuration.
                String pIP = System.getProperty(strings[6]);
                if (propertySet(pIP)) {
                    installPhoneEngine = true;
                } else {
                    installPhoneEngine = false;
                }
                
                long newNodeId = instance.insertDefaultNode();
                s.flush();
             
                // Updating the static id keeps any later call on this class pointed at the node
                // just stored.
                nodeId = newNodeId;

                // store the id of the node in the encrypted properties file
                final String propertiesPath = installPath + strings[5];
                
                File propertiesFile = new File(propertiesPath);
                // The file must already exist. If it does not, the AlarmPointException thrown
                // below is caught by the Throwable handler and the run ends with the usage message
                // and exit code 1.
                if (propertiesFile.exists()) {
                    // The handler is initialized before loading and storing. The node id is
                    // written as text under the key strings[3], and the file is rewritten through
                    // the same handler.
                    final UniversalTripleDES simpleTripleDESHandler = new UniversalTripleDES();
                    simpleTripleDESHandler.initialize();
                    Properties properties = simpleTripleDESHandler.loadProperties(propertiesPath);
                    properties.setProperty(strings[3], String.valueOf(newNodeId));
                    simpleTripleDESHandler.storeProperties(properties, propertiesPath);
                } else {
                    throw new AlarmPointException(propertiesPath + strings[2]);
                }
                       
            }
            
            System.exit(0);
            
        } catch (AlarmPointLicenseViolatedException apLVE) {
            apLVE.printStackTrace(System.err);
            System.exit(2);
        } catch (Throwable e) {
            e.printStackTrace(System.err);
            printUsageAndExit();
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }
    
    /**
     * Reads every install setting from system properties into the static fields. A missing
     * property leaves null, which propertySet treats as unset.
     */
    public static void extractProperties() {

        installPath = System.getProperty(strings[8]);
        
        try {
            // Long.valueOf throws for a missing or non-numeric value, e.g. "abc", and the id then
            // falls back to 0.
            nodeId = Long.valueOf(System.getProperty(strings[16]));
        } catch (Exception e) {
            nodeId = 0;
        }
        
        nodeName = System.getProperty(strings[15]);
        nodeURL = System.getProperty(strings[7]);
        nodeType = System.getProperty(strings[14]);

        smtpSender = System.getProperty(strings[11]);
        smtpHost = System.getProperty(strings[17]);
        smtpPort = System.getProperty(strings[12]);
        smtpRecipient = System.getProperty(strings[9]);
        
        executable = System.getProperty(strings[13]);
        target = System.getProperty(strings[10]);
    }

    /**
     * Treats null and the empty string alike as unset. A string made only of spaces counts as set.
     */
    private static boolean propertySet(String property) {
        return property != null && property.length()  > 0;
    }
    
    /**
     * Prints four usage lines from the strings array to standard error, then ends the JVM with
     * status 1.
     */
    private static void printUsageAndExit() {
        System.err.println(strings[29]);
        System.err.println(strings[30]);
        System.err.println(strings[31]);
        System.err.println(strings[32]);
        System.exit(1);
    }
    
    /**
     * Builds the global key, with no host and no node, for this component and parameter key. If
     * the map holds it, the stored object gets the new value and is returned so saving updates
     * that row; otherwise a new global parameter is created. The lookup relies on
     * QualifiedConfigurationParameterKey equality.
     */
    private QualifiedConfigurationParameter createOrUpdateGlobalParameter(QualifiedConfigurationParameterMap map,
                                                                          ConfigurationParameterKey key,
                                                                          ComponentType component,
                                                                          String value) {
        QualifiedConfigurationParameterKey global = new QualifiedConfigurationParameterKey();
        global.setComponentType(component);
        global.setHost(null);
        global.setNodeId(null);
        global.setParameterKey(key);
        
        if(map.containsKey(global)) {
            QualifiedConfigurationParameter currentParam = map.get(global);
            currentParam.setValue(value);
            return currentParam;
        }
        
        return new QualifiedConfigurationParameter(key, null, component, value);
    }
    
    private QualifiedConfigurationParameter addValueToNodeParameter(Long nodeId,
                                                                    QualifiedConfigurationParameterMap map,
                                                                    ConfigurationParameterKey key,
                                                                    String value) {
        // This key has no component, host or node, so it matches only a fully global entry for the
        // parameter key.
        QualifiedConfigurationParameterKey global = new QualifiedConfigurationParameterKey();
        global.setComponentType(null);
        global.setHost(null);
        global.setNodeId(null);
        global.setParameterKey(key);
        
        if(map.containsKey(global)) {
            QualifiedConfigurationParameter currentParam = map.get(global);
            // if the first value differs, add the value to a new node parameter, else leave as is
            Iterator<String> currentValues = currentParam.getValues().iterator();
            // Only the first stored value is compared, ignoring case. For example, stored values
            // ["A"] with value "B" give a parameter for nodeId with values ["A", "B"], while value
            // "a" returns the stored parameter unchanged.
            if (currentValues.hasNext()) {
                if(currentValues.next().equalsIgnoreCase(value))
                    return currentParam;
                
                List<String> updatedValues = new ArrayList<String>(currentParam.getValues());
                updatedValues.add(value);
                QualifiedConfigurationParameter updatedParam =
                    new QualifiedConfigurationParameter(key, nodeId, null, value);
                updatedParam.setValues(updatedValues);
                return updatedParam;
            }
            // A global entry with no values is returned as it is, without the new value added.
            return currentParam;
        }
        
        // With no global entry yet, the value becomes a new global parameter rather than a node
        // parameter.
        return new QualifiedConfigurationParameter(key, null, null, value);
    }

    /**
     * XOR-decodes an obfuscated string; the first character is always
     * processed.
     */
    private static String decode(String encoded) {
        // Each character is XORed with one of five values chosen by its index modulo 5, and the
        // resulting string is interned.
        char[] cs = encoded.toCharArray();
        int r = 0;
        do {
            cs[r] = (char)(cs[r] ^ ((r % 5 == 0) ? 123 : ((r % 5 == 1) ? 14 : ((r % 5 == 2) ? 120 : ((r % 5 == 3) ? 107 : 50)))));
            r++;
        } while (r < cs.length);
        return new String(cs).intern();
    }

    /**
     * Filled once by the static block. Methods index into it for bean names, system property keys,
     * trigger names, cron expressions and messages.
     */
    private static final String[] strings;
    static {
        // The static initializer runs when the class loads, so these constants and the strings
        // array are ready before main or any instance method uses them.
        PHONE_DEFAULT_CALLIN_SCRIPT_PACKAGE = decode("");
        PHONE_DEFAULT_PHONE_LINE_CLASS = decode("");
        VIRTUAL_PHONE_CLASS_COUNTRY_CODE = decode("");
        PHONE_USE_VIRTUAL_PHONE = decode("");
        SNPP_ENGINE_NAME = decode("");
        WCTP_ENGINE_NAME = decode("");
        VDEVICE_ENGINE_NAME = decode("");
        VIRTUAL_PHONE_LINE_SCRIPT_PACKAGE = decode("");
        PHONE_DEFAULT_CALLIN_CONTACT_SCRIPT = decode("");
        VIRTUAL_PHONE_CLASS_AREA_CODE = decode("");
        PHONE_DEFAULT_INITIAL_COUNTRY = decode("");
        VIRTUAL_PHONE_CLASS_NAME = decode("");
        VIRTUAL_PHONE_LINE_CONTACT_SCRIPT = decode("");
        VIRTUAL_PHONE_LINE_INITIAL_COUNTRY = decode("");
        PHONE_ENGINE_NAME = decode("");
        VIRTUAL_PHONE_CLASS_DESCRIPTION = decode("");

        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        // Sized to the 37 encoded entries, and filled index for index, so each position in strings
        // matches the same position in encoded.
        String[] s = new String[37];
        for (int ns = 0; ns < s.length; ns++) {
            s[ns] = decode(encoded[ns]);
        }
        strings = s;
    }
}
