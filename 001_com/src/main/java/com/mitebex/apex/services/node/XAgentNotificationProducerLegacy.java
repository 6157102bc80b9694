/*
 * Sends an agent-disconnect notice as one JSON POST. The endpoint comes from the right of the
 * pair, and the instance URL from the left goes into the body. getContent builds a properties map
 * with the agent name, agent URL and instance URL, plus a recipients list with one targetName
 * entry per name, and Gson turns it into JSON. The HTTP client comes from a factory that must be
 * injected through setHttpClientFactory before use. Each outcome is logged, and no IOException or
 * RuntimeException leaves the method.
 */
package com.mitebex.apex.services.node;

import static com.mitebex.foundation.log.StructuredArgument.v;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitebex.apex.component.httpclient.HttpMultiThreadClientFactory;
import com.mitebex.foundation.log.FormattedLogging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Class for creating and sending xAgent notifications.
 */
public class XAgentNotificationProducerLegacy implements XAgentNotificationProducer {

    private HttpMultiThreadClientFactory httpClientFactory;

	private static final String X_INTEGRATION_API_KEY = "X-Integration-ApiKey";
	private static final String API_KEY = "<API_KEY>";
	private static final String CONTENT_TYPE_JSON = "application/json";
	private static final String CHARSET_UTF8 = "UTF-8";
	/**
	 * Null values are written as JSON nulls rather than dropped, and HTML characters are not
	 * escaped, so a missing agent name still shows up as a key.
	 */
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(XAgentNotificationServiceImpl.class);

    @Override
    public void createAndSendNotifications(AgentInfo agentToBeDisconnected, 
    		Collection<String> targetNames, Pair<String, String> quabelorNotificationInfo) {
    	
        try {
        	// The request is built inside the try, so a malformed endpoint, which HttpPost reports
        	// as a runtime exception, is logged like any other failure.
        	HttpPost httpPost = new HttpPost(quabelorNotificationInfo.getRight());
            httpPost.addHeader(X_INTEGRATION_API_KEY, API_KEY);
        	httpPost.setEntity(getContent(agentToBeDisconnected, targetNames, quabelorNotificationInfo.getLeft()));
        	
        	// Timing starts before the client is fetched, so the logged duration includes that
        	// fetch as well as the request.
        	long start = System.currentTimeMillis();
        	CloseableHttpClient httpClient = httpClientFactory.getHttpClient();
            // Only the response is closed by try-with-resources; the client from the factory is
            // left open.
            try (CloseableHttpResponse result = httpClient.execute(httpPost)) {
            	int returnCode = result.getStatusLine().getStatusCode();
            	// Integer division keeps the hundreds digit, so any status from 200 to 299 is a
            	// success. For example, 204/100 is 2, while 302 gives 3 and is logged as a
            	// failure.
            	if (returnCode/100 == 2) {
    	        	LOGGER.info("Notified agent disconnect", 
    	        			v("agentId", agentToBeDisconnected.getId()),
    	        			v("httpStatus", returnCode),
    	        			v("duration", (System.currentTimeMillis() - start)));
    	      	} else {
    	        	LOGGER.warn("Failed to notify agent disconnect", 
    	        			v("agentId", agentToBeDisconnected.getId()),
    	        			v("httpStatus", returnCode));    	  
            	}
            } 
	    } catch (IOException | RuntimeException ex) {
        	// Connection errors and runtime failures, such as a null pair or factory, are logged
        	// with the exception and swallowed, so the caller is never told the send failed.
        	LOGGER.warn("Failed to notify agent disconnect", 
        			v("agentId", agentToBeDisconnected.getId()), ex);            
	    }
    }

    public void setHttpClientFactory(HttpMultiThreadClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }
    
	private HttpEntity getContent(AgentInfo agentToBeDisconnected, Collection<String> targetNames,     		
			String quabelorInstance) throws UnsupportedCharsetException, UnsupportedEncodingException {
    		    	
    	// The body is one object with a properties map and a recipients array.
    	Map<String, Object> request = new HashMap<>();
    	
    	Map<String, Object> props = new HashMap<>();
    	props.put("Agent Name", agentToBeDisconnected.getName());
    	props.put("Agent URL", agentToBeDisconnected.getUrl());
    	props.put("quabeLor Instance URL", quabelorInstance);

    	List<Map<String, Object>> recipients = new ArrayList<>();
    	// Each target name becomes its own single-key object. For example, names a and b give
    	// [{"targetName":"a"},{"targetName":"b"}], and an empty collection gives an empty array.
    	targetNames.forEach(m -> {
    		recipients.add(Collections.singletonMap("targetName", m));
    	});
    	    	
    	request.put("properties", props);
    	request.put("recipients", recipients);     	
    	String json = new String(GSON.toJson(request).getBytes(CHARSET_UTF8), CHARSET_UTF8);    
    	// The entity carries the library's application/json content type.
    	return new StringEntity(json, ContentType.APPLICATION_JSON);
    }
}
