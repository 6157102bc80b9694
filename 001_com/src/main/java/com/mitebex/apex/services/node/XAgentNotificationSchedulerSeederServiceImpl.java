/*
 * Submits one recurring disconnect-check job for the default organization to a remote scheduling
 * service. The job payload is a JSON-encoded message carrying the default organization's customer
 * id. The request is authorized with an OAuth2 token taken from a template cached by the host of
 * the organization's web server URL, and the submit call is retried on runtime failures. All three
 * setters must be called before seedAgentsDisconnectJobToScheduler, which reads every field.
 */
package com.mitebex.apex.services.node;

import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;
import com.quabelor.model.simplejob.XAgentDisconnectMessage;
import com.quabelor.scheduler.sdk.SchedulingServiceRestSdk;
import com.quabelor.scheduler.shared.domain.common.VectorDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.SimpleJobDO;
import com.quabelor.xmapi.XmApiRestTemplateCache;

import java.net.URI;
import java.nio.charset.Charset;
import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.oauth2.common.OAuth2AccessToken;

public class XAgentNotificationSchedulerSeederServiceImpl implements XAgentNotificationSchedulerSeederService {
    private static final String X_AGENT_DISCONNECT_JOB_NAME = "xAgentDisconnectJob";

    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static final Gson GSON = new GsonBuilder().create();

    private SchedulingServiceRestSdk schedulingServiceRestSdk;
    private OrganizationService organizationService;
    private XmApiRestTemplateCache xmApiRestTemplateCache;

    @Override
    public void seedAgentsDisconnectJobToScheduler() {
        // The default organization supplies the customer id used both inside the payload and as
        // the customer argument of submit.
        Organization defaultOrganization = organizationService.getDefaultOrganization();
        // The job keeps one random id across every retry attempt. It uses a trigger that repeats
        // forever from the current time on the given cron expression, and the reminder topic
        // vector.
        SimpleJobDO simpleJobDO = SimpleJobDO.newBuilder()
                .useRandomId()
                .jobName(X_AGENT_DISCONNECT_JOB_NAME)
                .payloadType(XAgentDisconnectMessage.class.getName())
                .payload(createPayload(defaultOrganization.getCustomerId()))
                .trigger(ScheduleTriggerDO.newRepeatingForeverTrigger(Instant.now().toEpochMilli(), "0 0/1 * 1/1 * ? *"))
                .vector(VectorDO.kafkaReminderTopicVector())
                .build();

        // The URL is read for the default org id constant rather than from defaultOrganization. A
        // null or empty value stops seeding with IllegalStateException before any token or network
        // work.
        String webserverUrl = organizationService.getWebserverUrl(Organization.DEFAULT_ORG_ID);
        if (StringUtils.isEmpty(webserverUrl)) {
            throw new IllegalStateException("WEBSERVERURL not found for customer id:  " + defaultOrganization.getCustomerId());
        }
        URI uri = URI.create(webserverUrl);

        // The token is fetched once, so every retry attempt reuses it.
        OAuth2AccessToken accessToken = xmApiRestTemplateCache.getTemplateForOrg(uri.getHost()).getAccessToken();
        try {
            // Each attempt sends a fresh UUID as the last argument while the job itself stays the
            // same.
            newRetryer().call(() -> {
                schedulingServiceRestSdk.submit(simpleJobDO, defaultOrganization.getCustomerId(), accessToken.getValue(), UUID.randomUUID().toString());
                return null;
            });
        } catch (ExecutionException | RetryException e) {
            // ExecutionException and RetryException from the retryer, including running out of
            // attempts, surface as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public void setSchedulingServiceRestSdk(SchedulingServiceRestSdk schedulingServiceRestSdk) {
        this.schedulingServiceRestSdk = schedulingServiceRestSdk;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setXmApiRestTemplateCache(XmApiRestTemplateCache xmApiRestTemplateCache) {
        this.xmApiRestTemplateCache = xmApiRestTemplateCache;
    }

    /**
     * Retries any RuntimeException, waiting exponentially longer between attempts up to five
     * seconds each, and gives up after ten attempts in total; a checked exception is not retried.
     */
    private Retryer<String> newRetryer() {
        return RetryerBuilder.<String>newBuilder()
                .retryIfRuntimeException()
                .withWaitStrategy(WaitStrategies.exponentialWait(5, TimeUnit.SECONDS))
                .withStopStrategy(StopStrategies.stopAfterAttempt(10))
                .build();
    }

    /**
     * Encodes with UTF-8 explicitly so the bytes do not depend on the platform default charset.
     */
    private byte[] createPayload(UUID defaultOrgId) {
        XAgentDisconnectMessage xAgentDisconnectMessage = new XAgentDisconnectMessage(defaultOrgId);
        return GSON.toJson(xAgentDisconnectMessage).getBytes(Charset.forName("UTF-8"));
    }
}
