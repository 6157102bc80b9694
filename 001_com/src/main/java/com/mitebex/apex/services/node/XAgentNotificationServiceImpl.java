/*
 * Finds agents that have been disconnected longer than a configurable threshold and have not yet
 * been notified, sends their disconnect notifications and stamps each one as notified. One query
 * collects the agents. A second maps each of their organizations to a pair of encoded URLs built
 * from that org's web server setting and its system notification panel. Then each agent's
 * monitoring recipients are looked up and handed to the notification producer. An agent's
 * notification time is written only after the producer succeeds, so a failed agent stays eligible
 * on the next run. Every query uses the session factory's current session, so a session must be
 * bound to the calling thread.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.StructuredArgument;
import com.mitebex.foundation.utility.URLUtility;
import com.quabelor.reb.services.deploy.ApplicationDeployConstants;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.SessionFactory;

public class XAgentNotificationServiceImpl implements XAgentNotificationService {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(XAgentNotificationServiceImpl.class);
    static final String API_KEY = "API_KEY_PLACEHOLDER";

    private SessionFactory sessionFactory;
    private XAgentNotificationProducer xAgentNotificationProducer;
    private CompanyConstantService companyConstantService;
    /**
     * Defaults to 300000 ms, five minutes; the setter overrides it.
     */
    private long agentDisconnectThresholdMS = 5 * 60 * 1000;

    /**
     * The method expect to be trigger every scheduled interval and check xagent table for any disconnected
     * agents with notification yet to send. The notification time is recorded once the disconnected
     * notification is sent.
     *
     */
    @Override
    public void notifyAgentsDisconnected() {
        // Cutoff example: at 10:00:00 with the default threshold the cutoff is 09:55:00. An agent
        // disconnected at 09:54 is selected, while one disconnected at 09:57 waits for a later
        // run.
        Date disconnectTime = new Date(System.currentTimeMillis() - agentDisconnectThresholdMS);
        // Column order matters: index 0 is the agent id as text, 1 the friendly name, 2 the IP
        // address and 3 the org id. Later methods read the rows by these positions.
        String queryStr = "SELECT " +
                "TEXT(uuid), " +
                "friendly_name, " +
                "ipaddress, " +
                "org_id " +
                "FROM xagents " +
                "WHERE disconnected_notification_time IS NULL " +
                "AND disconnected_time < :disconnectTime";

        List<Object[]> results = sessionFactory.getCurrentSession()
                .createSQLQuery(queryStr)
                .setParameter("disconnectTime", disconnectTime)
                .list();

        // Returning here also keeps the organization query from running with an empty id list.
        if (results.isEmpty()) {
            return;
        }

        Map<Long, Pair<String, String>> eventUrlsByOrgs = getNotificationUrlsByOrgs(results);

        results.forEach(r -> processDisconnectedAgent(r, eventUrlsByOrgs));
    }

    /**
     * Passes one org id per agent, so an org appears in the IN list once for each of its
     * disconnected agents.
     */
    private Map<Long, Pair<String, String>> getNotificationUrlsByOrgs(List<Object[]> disconnectedAgents) {
         return mapResultToMap(
                 sessionFactory.getCurrentSession()
                    .createSQLQuery(
                        "SELECT mp.uuid, app.org_id " +
                            "FROM message_panel mp " +
                            "INNER JOIN application app ON mp.application_id = app.application_id " +
                            "WHERE app.name = 'quabeLor Agent Notifications' " +
                            "AND app.type = 'SYSTEM' " +
                            "AND app.org_id in (:orgIds)")
                    .setParameterList("orgIds", disconnectedAgents.stream().map(a -> new Long(a[3].toString())).toArray())
                    .list());
    }

    /**
     * Keys on the org id from column 1 and builds the URL pair from the panel uuid in column 0.
     * Collectors.toMap throws IllegalStateException if one org has two matching panels, and orgs
     * with no matching panel are absent from the map.
     */
    private Map<Long,Pair<String, String>> mapResultToMap(List<Object[]> list) {
        return list.stream().collect(Collectors.toMap(r -> new Long(r[1].toString()),
                r -> createTriggerUrl(new Long(r[1].toString()), r[0].toString())));
    }

    private Pair<String, String> createTriggerUrl(Long orgId, String panelUuid) {
        String webServerUrl = companyConstantService.getConstantValue(orgId, ConstantKey.WEBSERVERURL);

        try {
            // instance is the encoded web server URL. trigger formats the deploy form URL pattern
            // with that URL's host and the panel uuid, then encodes the result with UTF-8.
            String instance = URLUtility.encodePath(webServerUrl);
            String trigger = URLUtility.encodePath(
                    String.format(ApplicationDeployConstants.DEFAULT_REST_DEPLOYED_FORM_URL_PATTERN, new URI(webServerUrl).getHost(), panelUuid), "UTF-8");

            return ImmutablePair.of(instance, trigger);

        } catch (URISyntaxException | RuntimeException e) {
            // A malformed URL or any runtime failure while building the pair is logged and yields
            // null instead of propagating.
            LOGGER.warn(e);

            return null;
        }
    }

    private void processDisconnectedAgent(Object[] agentResult, Map<Long,Pair<String, String>> notificationUrlsByOrgs) {
        // A null friendly name becomes an empty string; the id and IP address are converted as
        // they are.
        AgentInfo agentInfo = new AgentInfo(
                agentResult[0].toString(),
                agentResult[1] == null ? "" : agentResult[1].toString(),
                agentResult[2].toString()
        );

        // Only recipients whose deleted_id is -1 are taken, and the left join keeps recipients
        // with no device name. An agent whose org has no entry in the map gets a null URL pair.
        // The org id is read here as a BigInteger, while the map was keyed by parsing the same
        // column's text into a Long; both give the same long value.
        notifyRecipients(agentInfo,
                sessionFactory.getCurrentSession()
                .createSQLQuery("SELECT r.target_name, odn.name AS device_name " +
                        "FROM xagents_monitors m " +
                        "JOIN recipients r ON m.recipient_id = r.recipient_id " +
                        "LEFT JOIN org_dvc_names odn ON r.org_dvc_name_id = odn.org_dvc_name_id " +
                        "WHERE m.xagent_uuid = UUID(:agentId) " +
                        "AND r.deleted_id = -1")
                .setParameter("agentId", agentInfo.getId())
                        .list(),
                notificationUrlsByOrgs.get(((BigInteger)agentResult[3]).longValue()));
    }

    private void updateAgent(String agentId) {
        Date notificationTime = new Date(System.currentTimeMillis());

        // Stamping the time takes the agent out of the IS NULL filter of the selecting query, so
        // later runs skip it.
        String hql = "UPDATE xagents SET disconnected_notification_time = :notificationTime WHERE uuid = UUID(:agentId)";
        sessionFactory.getCurrentSession()
                .createSQLQuery(hql)
                .setParameter("notificationTime", notificationTime)
                .setParameter("agentId", agentId)
                .executeUpdate();
    }

    private void notifyRecipients(AgentInfo agentInfo, List<Object[]> monitorResults, Pair<String, String> notificationUrls) {
        try {
            xAgentNotificationProducer.createAndSendNotifications(
                    agentInfo,
                    monitorResults.stream().map(this::getMonitorTargetName).collect(Collectors.toList()),
                    notificationUrls
            );

            // Only record the notification time when notifications were successfully created.
            updateAgent(agentInfo.getId());

        } catch (RuntimeException e) {
            // Catching here confines a producer or update failure to this agent, so the forEach
            // moves on to the remaining agents, and this one, still unstamped, is picked up again
            // on a later run.
            LOGGER.warn("Failed reset disconnected agent last disconnected time", StructuredArgument.v("agentId", agentInfo.getId()), e);
        }
    }

    private String getMonitorTargetName(Object[] arrs) {
        // Example: target "ops" with device "Work Email" gives "ops|Work Email"; with no device
        // name only "ops" is returned.
        return arrs[1] == null ? arrs[0].toString() : arrs[0].toString() + "|" + arrs[1].toString();
    }

    /**
     * session factory
     *
     * @param sessionFactory
     */
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * agent disconnect threshold
     *
     * @param agentDisconnectThresholdMS
     */
    public void setAgentDisconnectThresholdMS(long agentDisconnectThresholdMS) {
        this.agentDisconnectThresholdMS = agentDisconnectThresholdMS;
    }

    /**
     * company constant service
     *
     * @param companyConstantService
     */
    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    /**
     * notification producer
     *
     * @param xAgentNotificationProducer
     */
    public void setxAgentNotificationProducer(XAgentNotificationProducer xAgentNotificationProducer) {
        this.xAgentNotificationProducer = xAgentNotificationProducer;
    }
}
