/*
 * Talks to the Marketo REST API for one account at a time: it finds leads by a filter field and
 * updates existing leads by id. init must run first; it builds the HTTP client, the OAuth2
 * client-credentials details and the OAuth2RestTemplate that attaches tokens. initCredentials then
 * loads an organization's account id, client id and secret from CompanyConstantService into the
 * shared details object. Each request URL takes its host from accountId. RestClientException and
 * unsuccessful responses are logged and turned into empty results, and the nested classes map the
 * JSON request, the response envelope and the date formats.
 */
package com.quabelor.reb.services.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsResourceDetails;
import org.springframework.web.client.RestClientException;
import org.springframework.web.util.UriComponentsBuilder;

public class MarketoRestClient {

	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(MarketoRestClient.class);
	
	public static final String AUDIT_STATUS_UPDATED = "updated";
	
	/**
	 * The {accountId} placeholder is filled from the accountId field by buildAndExpand each time a
	 * URL is built, so the host follows whichever account initCredentials loaded last.
	 */
	private static final String MARKETO_API_BASE_URL_TEMPLATE = "https://{accountId}.mktorest.com";
	private static final String ACCESS_TOKEN_PATH = "/identity/oauth/token";
    private static final String LEAD_PATH = "/rest/v1/leads.json";
    /**
     * Query parameter names for a lead lookup: which lead fields to return, which field to filter
     * on, and the comma-joined values to match.
     */
    private static final String QUERY_PARAMETER_FIELDS = "fields";
    private static final String QUERY_PARAMETER_FILTER_TYPE = "filterType";
    private static final String QUERY_PARAMETER_FILTER_VALUES = "filterValues";

	/**
	 * Source of per-organization credentials; it must be set before initCredentials is called.
	 */
	private CompanyConstantService companyConstantService;
	/**
	 * Timeouts in milliseconds (10 s to connect, 5 s of socket inactivity). They are read only
	 * when init builds the RequestConfig, so changing them afterwards has no effect.
	 */
	private int connectTimeout = 10 * 1000;
	private int socketTimeout = 5 * 1000;
	/**
	 * Stays null until initCredentials finds all three values for an organization.
	 */
	private String accountId;
    private String clientId;
    private String clientSecret;
    /**
     * Comma-separated field list sent with each query, computed once by init from MarketoLead.
     */
    private String leadFieldNames;

    private HttpClientConnectionManager connectionManager;
    private CloseableHttpClient httpClient;
    /**
     * restTemplate reads this same instance. initCredentials can therefore change the token
     * endpoint and credentials used by later requests without rebuilding the template.
     */
    private ClientCredentialsResourceDetails resourceDetails;
    private OAuth2RestTemplate restTemplate;

    /**
     * Order matters: the connection manager and request config feed the HTTP client, and that
     * client backs the request factory given to the template with the credential details. The
     * details are built from the current accountId, clientId and clientSecret, which stay null
     * unless set earlier. The method replaces any value set through setResourceDetails.
     */
    public void init() {
    	this.leadFieldNames = computeQueryableFields(MarketoLead.class);
    	this.connectionManager = connectionManager();
        this.httpClient = httpClient(this.connectionManager, this.requestConfig());
        this.resourceDetails = clientCredentialsResourceDetails();
    	this.restTemplate = restTemplate(httpRequestFactory(this.httpClient), this.resourceDetails);
    }

    /**
     * Closing the client also stops its expired-connection evictor. Calling this before init
     * fails, because httpClient is assigned only there.
     */
    public void destroy() {
    	try {
			this.httpClient.close();
		} catch (IOException ioe) {
			// not much we can do except propagate this up
			throw new IllegalStateException(ioe.getMessage(), ioe);
		}
    }
    
    /**
     * Loads the three Marketo constants for orgId and applies them only when all three are
     * non-empty. Otherwise it returns false and keeps the previous credentials, and with them the
     * previous account. Because this state lives on the instance, a call for another organization
     * switches the account used by every later request. resourceDetails must already exist.
     */
    public boolean initCredentials(long orgId) {
    	String orgAccountId   = companyConstantService.getConstantValue(orgId, ConstantKey.MARKETO_ACCOUNT_ID);
		String orgClientId    = companyConstantService.getConstantValue(orgId, ConstantKey.MARKETO_CLIENT_ID);
		String orgClientSecret = companyConstantService.getConstantValue(orgId, ConstantKey.MARKETO_CLIENT_SECRET);
		if (!StringUtility.isEmptyString(orgAccountId) && !StringUtility.isEmptyString(orgClientId) && !StringUtility.isEmptyString(orgClientSecret)) {
			this.accountId    = orgAccountId;
		    this.clientId     = orgClientId;
		    this.clientSecret = orgClientSecret;
		    // accountId is assigned above this line because the token URI is expanded from it.
		    this.resourceDetails.setAccessTokenUri(getAccessTokenUriString());
		    this.resourceDetails.setClientId(this.clientId);
		    this.resourceDetails.setClientSecret(this.clientSecret);
			return true;
		} else {
			return false;
		}
    }

    
    /**
     * Returns the leads whose email matches one of the given values, plus the given values that no
     * returned lead's email matched, compared ignoring case.
     */
    public QueryLeadResult findLeadByEmail(final List<String> emails) {
		return queryLeadByField(MarketoLead.QUERY_BY_EMAIL_FIELD, emails);
    }
    
    /**
     * Sends at most one GET and catches RestClientException. A null or empty list gives an
     * unsuccessful result without any request, and a failed response or caught exception leaves
     * success false with both lists empty.
     */
    protected QueryLeadResult queryLeadByField(String fieldName, final List<String> fieldValues) {
    	QueryLeadResult result = new QueryLeadResult();
    	if (fieldValues != null && !fieldValues.isEmpty()) {
	    	// Null values are dropped before joining, and encode() percent-encodes the parameters;
	    	// for values ["k1", null, "k2"] the filterValues parameter is k1,k2.
	    	URI uri = UriComponentsBuilder.fromHttpUrl(MARKETO_API_BASE_URL_TEMPLATE + LEAD_PATH)
	                .queryParam(QUERY_PARAMETER_FIELDS, leadFieldNames)        
	                .queryParam(QUERY_PARAMETER_FILTER_TYPE, fieldName)
	                .queryParam(QUERY_PARAMETER_FILTER_VALUES, fieldValues
	                			.stream()
	                			.filter(Objects::nonNull)
	                			.collect(Collectors.joining(",")))
	                .buildAndExpand(accountId)
	                .encode()
	                .toUri();
	    	try {
	    		// Times only the HTTP exchange, logged together with the number of values sent.
	    		long t1 = System.currentTimeMillis();
	    		ResponseEntity<LeadResponse> response = restTemplate.getForEntity(uri, LeadResponse.class);
	    		LOGGER.info("queryLeadByField. queryFieldValuesSize=" + fieldValues.size()
	    					+ ", queryFieldValuesTime=" + (System.currentTimeMillis() - t1) + " ms.");
	    		// Success needs a 2xx status, a body and the envelope's success flag; a 2xx answer
	    		// whose envelope says success false falls to the next branches.
	    		if (response.getStatusCode().is2xxSuccessful() && response.getBody() != null
	    				&& response.getBody().isSuccess()) {
	    			result.setSuccess(true);
		    		List<MarketoLead> matching = response.getBody().getResult();
		    		// No lead came back, so every input value, nulls included, is reported as a
		    		// mismatch and result stays empty.
		    		if (matching == null || matching.isEmpty()) {
		    			result.setMismatches(fieldValues);
		    		} else {
			    		// Lowercased emails of the returned leads, so the mismatch check ignores
			    		// case.
			    		final Set<String> matchingTokens = matching
			    				.stream()
			    				.map(MarketoLead::getEmail)
			    				.filter(Objects::nonNull)
			    				.map(String::toLowerCase)
			    				.collect(Collectors.toCollection(HashSet::new));
			    		result.setResult(matching);
			    		// For inputs ["A", null, "b"] and returned emails {"a"}, mismatches is
			    		// ["b"]: the null is skipped and "A" matches "a" after lowercasing.
			    		result.setMismatches(fieldValues.stream()
			    				.filter(Objects::nonNull)
			    				.filter(filterValue -> !matchingTokens.contains(filterValue.toLowerCase()))
			    				.collect(Collectors.toList()));
		    		}
	    		} else if (response.getBody() != null && response.getBody().getErrorMessages() != null) {
		    		// gather what text we can from the response, including error messages
		    		LOGGER.warn("Failed to query leads through Marketo by " + fieldName
		    				+ " with response code = " 
		    				+ response.getStatusCode() + ". With error messages = " + response.getBody().getErrorMessages());
	    		} else {
	    			LOGGER.warn("Failed to query leads through Marketo by " + fieldName
	    					+ " with response code = "
	    					+ response.getStatusCode() + ". With empty response body.");
	    		}
	    	} catch (RestClientException rce) {
	    		// Logged and swallowed; result keeps success false and empty lists.
	    		LOGGER.warn("Failed to query leads through Marketo by " + fieldName
	    					+ " with exception = ", rce);
		    }
    	}
        return result;
    }

    /**
     * Updates one or more existing lead records, looked up by id. Records that
     * do not exist are not created.
     * @param leads input leads
     * @return list of Audit result objects from Marketo
     */
    public List<Audit> updateLeads(List<MarketoLead> leads) {
    	// This immutable empty list is returned when leads is null or empty or the update fails,
    	// so callers must not add to it.
    	List<Audit> result = Collections.emptyList();
    	if (leads != null && !leads.isEmpty()) {
	    	// No query parameters here: the action, the leads and the lookup field travel in the
	    	// JSON body.
	    	URI uri = UriComponentsBuilder.fromHttpUrl(MARKETO_API_BASE_URL_TEMPLATE + LEAD_PATH)
	                .buildAndExpand(accountId).toUri();
	    	LeadSyncRequest request = new LeadSyncRequest();
	    	// Each lead is matched on its id field, so every lead must carry the existing record's
	    	// id; asyncProcessing is left false.
	    	request.setAction(LeadSyncRequest.ACTION_TYPE_UPDATE_ONLY);
	    	request.setInput(leads);
	    	request.setLookupField("id");
	    	try {
	    		long t1 = System.currentTimeMillis();
	    		ResponseEntity<LeadUpdatedResponse> response = restTemplate.postForEntity(uri, 
	    				  										request, LeadUpdatedResponse.class);
	    		LOGGER.info("updateLeads: "
	    				+ " updateLeadsSize=" + leads.size()
	    				+ ", updateLeadsTime=" + (System.currentTimeMillis() - t1) + " ms.");
	    		if (response.getStatusCode().is2xxSuccessful() && response.getBody() != null
	    				&& response.getBody().isSuccess()) {
	    			// Taken as it is from the envelope's result list.
	    			result = response.getBody().getResult();
	    		} else if (response.getBody() != null && response.getBody().getErrorMessages() != null) {
	    			// gather what text we can from the response, including error messages
	    			LOGGER.warn("Failed to update leads through Marketo"
	    					+ " with response code = " 
	    					+ response.getStatusCode() + ". " 
	    					+ "With error messages = " + response.getBody().getErrorMessages());
	    		} else {
	    			LOGGER.warn("Failed to update leads through Marketo"
	    					+ " with response code = "
	    					+ response.getStatusCode() + ". With empty response body.");
	    		}
	    	} catch (RestClientException rce) {
	    		// Logged and swallowed, so callers receive the empty list.
	    		LOGGER.warn("Failed to update leads through Marketo with exception : ", rce);
		    }
    	}
        return result;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
		this.companyConstantService = companyConstantService;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Like setConnectTimeout, this only takes effect before init.
	 */
	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}
	
    /**
     * init overwrites this field, so a value set here lasts only when it is set after init or when
     * init never runs.
     */
    public void setResourceDetails(ClientCredentialsResourceDetails resourceDetails) {
		this.resourceDetails = resourceDetails;
	}

	/**
	 * These protected setters let subclasses or same-package code supply state that init or
	 * initCredentials otherwise fills.
	 */
	protected void setAccountId(String accountId) {
        this.accountId = accountId;
    }
	
	protected void setLeadFieldNames(String leadFieldNames) {
        this.leadFieldNames = leadFieldNames;
    }

    protected void setRestTemplate(OAuth2RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * Builds the token endpoint from the host template and the current accountId, with the path
     * /identity/oauth/token.
     */
    protected String getAccessTokenUriString() {
        return UriComponentsBuilder.fromHttpUrl(MARKETO_API_BASE_URL_TEMPLATE + ACCESS_TOKEN_PATH)
                .buildAndExpand(accountId).toUriString();
    }

    /**
     * Manages a single connection that is reused across requests.
     */
    protected HttpClientConnectionManager connectionManager() {
        return new BasicHttpClientConnectionManager();
    }

    /**
     * Waits at most 1000 ms to get a connection from the manager. It sends Expect: 100-continue on
     * requests with a body, so the server can refuse a POST before the body goes out.
     */
    protected RequestConfig requestConfig() {
        return RequestConfig
                .custom()
                .setConnectTimeout(connectTimeout)
                .setSocketTimeout(socketTimeout)
                .setConnectionRequestTimeout(1000)
                .setExpectContinueEnabled(true)
                .build();
    }

    /**
     * evictExpiredConnections starts a background thread that closes expired connections until the
     * client is closed in destroy.
     */
    protected CloseableHttpClient httpClient(HttpClientConnectionManager connectionManager, RequestConfig requestConfig) {
        return HttpClients
                .custom()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(requestConfig)
                .evictExpiredConnections()
                .build();
    }

    /**
     * Routes the template's calls through the configured Apache client, so its timeouts apply to
     * them.
     */
    protected ClientHttpRequestFactory httpRequestFactory(HttpClient httpClient) {
        return new HttpComponentsClientHttpRequestFactory(httpClient);
    }

    /**
     * Uses the credential fields as they stand at call time. init calls this before credentials
     * are loaded, and initCredentials later overwrites all three values on the returned object.
     */
    protected ClientCredentialsResourceDetails clientCredentialsResourceDetails() {
        ClientCredentialsResourceDetails clientCredResourceDetails = new ClientCredentialsResourceDetails();
        clientCredResourceDetails.setAccessTokenUri(getAccessTokenUriString());
        clientCredResourceDetails.setClientId(clientId);
        clientCredResourceDetails.setClientSecret(clientSecret);
        return clientCredResourceDetails;
    }

    /**
     * The template fetches a token with the client-credentials grant from these details and adds
     * it as a bearer header to each request.
     */
    protected OAuth2RestTemplate restTemplate(ClientHttpRequestFactory requestFactory, OAuth2ProtectedResourceDetails details) {
        OAuth2RestTemplate customOauth2RestTemplate = new OAuth2RestTemplate(details);
        customOauth2RestTemplate.setRequestFactory(requestFactory);
        return customOauth2RestTemplate;
    }

	// comma-separated names of the non-static fields, using the JSON property name where one is declared
	protected static <T> String computeQueryableFields(Class<T> clazz) {
    	// Reads only the fields declared on the class itself, not inherited ones, in the order
    	// getDeclaredFields returns, which is unspecified. getDeclaredAnnotation returns null for
    	// a field without JsonProperty, so value() throws the NullPointerException caught below.
    	// For MarketoLead the list includes email and Customer_Instance_UUID__c but not the static
    	// serialVersionUID or query constants.
    	return Stream.of(clazz.getDeclaredFields())
    				.filter(field -> !Modifier.isStatic(field.getModifiers()))
    				.map(field -> {
    					try {
    						return field.getDeclaredAnnotation(JsonProperty.class).value();
    					} catch (NullPointerException npe) {
    						return field.getName();	// default
    					}
    				})
    				.filter(Objects::nonNull)
    				.collect(Collectors.joining(","));
    }

    /**
     * One entry of the envelope's errors list: a numeric code and its text.
     */
    protected static class Error {
    	int code;
    	String message;

    	public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
    }
    
    /**
     * Envelope shared by lead query and update responses, holding the request id, the typed result
     * list, the success flag and the errors.
     */
    protected static class Response<T> {
        private String requestId;
        private List<T> result;
        private boolean success;
        private List<Error> errors;

    	public String getRequestId() {
			return requestId;
		}

		public void setRequestId(String requestId) {
			this.requestId = requestId;
		}

		public List<T> getResult() {
			return result;
		}

		public void setResult(List<T> result) {
			this.result = result;
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public List<Error> getErrors() {
			return errors;
		}

		public void setErrors(List<Error> errors) {
			this.errors = errors;
		}
		
		/**
		 * Joins all error messages with single spaces, and a null message shows as the text null.
		 * Returns null when there is no errors list, which the callers use to choose their log
		 * branch.
		 */
		public String getErrorMessages() {
			if (this.errors != null) {
				return errors.stream()
						.map(Error::getMessage)
						.collect(Collectors.joining(" "));
			} else {
				return null;
			}
		}
    }
    
    /**
     * Per-record outcome of an update: the record id, a status and a reason.
     */
    protected static class Audit {
    	private long id;
    	private String status;
    	private String reason;
    	
    	public Audit() {}
    	
		public Audit(long id, String status, String reason) {
			super();
			this.id = id;
			this.status = status;
			this.reason = reason;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}
    	
    }
    
    /**
     * Lead query result object with {@code success} flag and ease-of-use
     * {@code mismatches} field that lists filter values that had no match.
     */
    protected static class QueryLeadResult {
    	private boolean success;
    	/**
    	 * Start as immutable empty lists, so a skipped or failed query yields empty lists rather
    	 * than null; the setters replace them.
    	 */
    	private List<MarketoLead> result = Collections.emptyList();
    	private List<String> mismatches = Collections.emptyList();
    	
		public boolean isSuccess() {
			return success;
		}
		public void setSuccess(boolean success) {
			this.success = success;
		}
		public List<MarketoLead> getResult() {
			return result;
		}
		public void setResult(List<MarketoLead> result) {
			this.result = result;
		}
		public List<String> getMismatches() {
			return mismatches;
		}
		public void setMismatches(List<String> missingMatches) {
			this.mismatches = missingMatches;
		}
    }

    /**
     * The concrete subclasses fix the element type, which a plain Class argument to getForEntity
     * or postForEntity cannot carry because of erasure. This lets Jackson read result entries as
     * MarketoLead or Audit.
     */
    protected static class LeadResponse extends Response<MarketoLead> {}

    protected static class LeadUpdatedResponse extends Response<Audit> {}

    /**
     * JSON body of the update POST; of the action constants, updateLeads uses only updateOnly.
     */
    protected static class LeadSyncRequest {
        
        public static final String ACTION_TYPE_CREATE_OR_UPDATE = "createOrUpdate";
        public static final String ACTION_TYPE_CREATE_ONLY = "createOnly";
        public static final String ACTION_TYPE_UPDATE_ONLY = "updateOnly";
        public static final String ACTION_TYPE_CREATE_DUPLCIATE = "createDuplicate";

        private String action;
        private boolean asyncProcessing;
        private List<MarketoLead> input;
        private String lookupField;
        
		public String getAction() {
			return action;
		}
		public void setAction(String action) {
			this.action = action;
		}
		public boolean isAsyncProcessing() {
			return asyncProcessing;
		}
		public void setAsyncProcessing(boolean asyncProcessing) {
			this.asyncProcessing = asyncProcessing;
		}
		public List<MarketoLead> getInput() {
			return input;
		}
		public void setInput(List<MarketoLead> input) {
			this.input = input;
		}
		public String getLookupField() {
			return lookupField;
		}
		public void setLookupField(String lookupField) {
			this.lookupField = lookupField;
		}
    }

    /**
     * Writes a date as the start of that day at UTC in ISO date-time form, ending in T00:00:00Z,
     * or as JSON null.
     */
    protected static class LocalDateSerializer extends StdSerializer<LocalDate> {

        private static final long serialVersionUID = 1L;

        private static DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE_TIME;

        private LocalDateSerializer() {
            super(LocalDate.class);
        }

        @Override
        public void serialize(LocalDate value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            if (value != null) {
                gen.writeString(value.atStartOfDay().atOffset(ZoneOffset.UTC).format(formatter));
            } else {
				gen.writeNull();
			}
        }
    }

    /**
     * Parses ISO date text, with an optional offset, into a LocalDate; text that fails to parse
     * gives null instead of an error.
     */
    protected static class LocalDateDeserializer extends StdDeserializer<LocalDate> {

        private static final long serialVersionUID = 1L;

        private static DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE;

        private LocalDateDeserializer() {
            super(LocalDate.class);
        }

        @Override
        public LocalDate deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
            String input = jsonParser.getText();
            LocalDate output = null;
            if (input != null) {
				try {
					output = LocalDate.parse(input, formatter);
				} catch (DateTimeParseException dtpe) {
					output = null;
				}
            }
            return output;
        }
    }
    
    /**
     * Treats the value as UTC and writes it with a Z offset, so a noon value ends in T12:00:00Z.
     */
    protected static class LocalDateTimeSerializer extends StdSerializer<LocalDateTime> {

        private static final long serialVersionUID = 1L;

        private static DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE_TIME;

        private LocalDateTimeSerializer() {
            super(LocalDateTime.class);
        }

        @Override
        public void serialize(LocalDateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            if (value != null) {
                gen.writeString(value.atOffset(ZoneOffset.UTC).format(formatter));
            } else {
				gen.writeNull();
			}
        }
    }
    
    /**
     * Parses ISO date-time text, accepting an optional offset or zone, and gives null for text
     * that fails to parse.
     */
    protected static class LocalDateTimeDeserializer extends StdDeserializer<LocalDateTime> {

        private static final long serialVersionUID = 1L;

        private static DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE_TIME;

        private LocalDateTimeDeserializer() {
            super(LocalDateTime.class);
        }

        @Override
        public LocalDateTime deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
            String input = jsonParser.getText();
            LocalDateTime output = null;
            if (input != null) {
				try {
					output = LocalDateTime.parse(input, formatter);
				} catch (DateTimeParseException dtpe) {
					output = null;
				}
            }
            return output;
        }
    }

}
