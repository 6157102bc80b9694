package com.mitebex.apex.component.b2c;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.httpclient.HttpMultiThreadClientFactory;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;
import com.mitebex.apex.services.QlessJobProcessResult;
import com.mitebex.apex.services.QlessJobProcessResult.Operation;
import com.quabelor.metrics.Metric;
import com.quabelor.metrics.MetricType;
import com.quabelor.metrics.Metrics;
import com.quabelor.qless.job.Job;

import java.io.IOException;

/**
 * Posts a notification callback: an xm-api callback (one carrying a notification UUID) gets the
 * JSON of XMApiCallback at the xm-api path of its URL, a business callback the JSON of
 * B2cDeliveryStatusCallback or B2cResponseCallback at its URL. A post that succeeds completes the
 * job; a failure that CommunicationStatus counts as retriable retries the job after retryDelay
 * seconds, any other failure fails it, and so does a message with no body to post.
 */
public class CallbackJobProcessor extends AlarmPointObject implements QlessCallbackJob.JobProcessor {

    private static final Gson GSON = new GsonBuilder().create();

    private HttpMultiThreadClientFactory httpClientFactory;
    private Metrics metrics;
    private int retryDelay = 60;

    @Override
    public QlessJobProcessResult process(Job job, NotificationCallbackMessage message) {
        String url;
        String body;
        if (message.isXMVendorResponse()) {
            url = message.getCallbackUrl() + CNSConstants.XM_VENDOR_RESPONSES_PATH;
            body = XMApiCallback.getXMVendorResponse(message);
        } else if (message.isXMResponse()) {
            url = message.getCallbackUrl() + CNSConstants.XM_RESPONSES_PATH;
            body = XMApiCallback.getXMResponse(message);
        } else if (message.isStatusDelivery()) {
            url = message.getCallbackUrl();
            body = GSON.toJson(new B2cDeliveryStatusCallback(message));
        } else if (message.isResponse()) {
            url = message.getCallbackUrl();
            body = GSON.toJson(new B2cResponseCallback(message));
        } else {
            logWarn(LogMessages.CALLBACK_NOT_SUPPORTED, message.getEventId(), message.getType());
            return new QlessJobProcessResult(Operation.FAIL);
        }

        CallbackTransport transport = new CallbackTransport(metrics, message, url, body);
        transport.setHttpClientFactory(httpClientFactory);
        CommunicationStatus status;
        try {
            status = transport.postHttpRequest(
                    new Metric(MetricType.COUNT, Metrics.Name.NOTIFICATIONS_CALLBACKS_MESSAGE_DELIVERY_SUCCEEDED));
        } catch (IOException e) {
            status = new CommunicationStatus(CommunicationStatus.Status.RECOVERABLE_ERROR, e.toString());
        }
        if (status.isSuccess()) {
            return new QlessJobProcessResult(Operation.COMPLETE);
        }
        logWarn(LogMessages.CALLBACK_FAILED_DELIVER, message.getEventId(), url, status.getStatusCode(),
                status.getDetailedMessage());
        return status.isRetriable() ? new QlessJobProcessResult(Operation.RETRY, retryDelay)
                : new QlessJobProcessResult(Operation.FAIL);
    }

    public void setHttpClientFactory(HttpMultiThreadClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    public void setMetrics(Metrics metrics) {
        this.metrics = metrics;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }
}
