/*
 * Stand-in for the scheduling service client library (scheduler.sdk): submits jobs to the separate
 * scheduling service over its REST interface (a JSON POST with a bearer token and a request id).
 */
package com.quabelor.scheduler.sdk;

import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;

public class SchedulingServiceRestSdk {

    private final URI jobsUri;
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * @param baseUrl the scheduling service's base URL; jobs are posted to its "jobs" resource
     */
    public SchedulingServiceRestSdk(String baseUrl) {
        this.jobsUri = URI.create(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/").resolve("jobs");
    }

    /**
     * Posts the job; an unreachable service or an answer other than 2xx is thrown as an
     * IllegalStateException.
     */
    public void submit(ScheduledJob job, UUID customerId, String accessToken, String requestId) {
        HttpRequest request = HttpRequest.newBuilder(jobsUri)
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + accessToken)
                .header("X-Request-Id", requestId)
                .POST(HttpRequest.BodyPublishers.ofString(SchedulingServiceSdk.toJson(job, customerId)))
                .build();
        HttpResponse<String> response;
        try {
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new IllegalStateException("Could not submit job " + job.getId() + " to " + jobsUri, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while submitting job " + job.getId(), e);
        }
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException("Scheduling service answered " + response.statusCode() + " for job "
                    + job.getId() + ": " + response.body());
        }
    }
}
