/*
 * Model for an endpoint that an application's integrations connect to: its URL, kind,
 * authentication mode, credentials, OAuth client settings and tokens, and connection status. The
 * constructor gives every new instance a random UUID and NONE status before any setter runs. The
 * setters store values exactly as given, except setName, which trims. getConnectStatus never
 * returns null and reports NONE when the field is unset. The field-key constants and length limits
 * are declared here but not used by this class itself.
 */
package com.quabelor.model.integrations;

import com.mitebex.apex.model.AuditableModelObject;
import com.quabelor.reb.helper.AbstractModelWithId;

import java.util.UUID;

public class IntegrationEndpoint extends AbstractModelWithId implements AuditableModelObject {

    /**
     * Keys naming the individual endpoint fields; nothing in this class reads them.
     */
    public static final String NAME_FIELD_ID = 			      "endpointName";
    public static final String OAUTH2_TOKEN_URL_FIELD_ID =	      "endpointOAuthTokenUrl";
    public static final String OAUTH2_USERNAME_FIELD_ID =	      "endpointOAuthUsername";
    public static final String OAUTH2_PASSWORD_FIELD_ID =	      "endpointOAuthPassword";
    public static final String URL_FIELD_ID =                 	  "endpointUrl";
    public static final String USERNAME_FIELD_ID = 		          "endpointUsername";
    public static final String PASSWORD_FIELD_ID = 		          "endpointPassword";
    public static final String CLIENT_ID_FIELD_ID = 		      "endpointClientId";
    public static final String CLIENT_SECRET_FIELD_ID = 	      "endpointClientSecret";
    
    /**
     * Length limits that the setters here do not enforce; setUrl and setUsername store a value of
     * any length.
     */
    public static final int NAME_MAX_CHARS = 2000;
    public static final int URL_MAX_CHARS = 2000;
    public static final int USERNAME_MAX_CHARS = 200;
    
    private static final long serialVersionUID = 2088364260668406474L;
	private long applicationId;
	private String name;
	/**
	 * Stored exactly as set; this class makes no format check on the URL.
	 */
	private String url;
	private IntegrationEndpointType type;
	/**
	 * Defaults to NO_AUTH, which AuthenticationType counts among the modes that require a URL.
	 */
	private AuthenticationType authType = AuthenticationType.NO_AUTH;
	private String username;
	private String password;
	/**
	 * A boxed Long, so it stays null until set, unlike the primitive applicationId, which defaults
	 * to 0.
	 */
	private Long apiPersonId;
	private String apiKey;
	private boolean preemptive;
	private Long webUpdated;
	private OAuthAuthenticationScheme oAuthAuthenticationScheme;
	private OAuthGrantType oAuthGrantType;
	private String oAuthClientId;
	private String oAuthClientSecret;
	private String oAuthTokenUrl;
	/**
	 * The access and refresh tokens, like the password and client secret, are held as plain
	 * strings and returned exactly as set.
	 */
	private String oAuthAccessToken;
	private String oAuthRefreshToken;
	private UUID uuid;
	private boolean trustSelfSigned;
	private IntegrationEndPointConnectStatus connectStatus;

	/**
	 * Each new instance gets its own random UUID and NONE status immediately; setUuid can replace
	 * the UUID afterwards.
	 */
	public IntegrationEndpoint(){
		super();
		connectStatus = IntegrationEndPointConnectStatus.NONE;
		uuid = UUID.randomUUID();
	}

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
        // Trims surrounding whitespace, so " CRM " becomes "CRM"; null stays null.
        this.name = name != null ? name.trim() : name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Long getApiPersonId() {
		return apiPersonId;
	}

	public void setApiPersonId(Long apiPersonId) {
		this.apiPersonId = apiPersonId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
    public Long getWebUpdated() {
        return webUpdated;
    }
    
    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }
    
    public IntegrationEndpointType getType() {
		return type;
	}

	public void setType(IntegrationEndpointType type) {
		this.type = type;
	}

	public AuthenticationType getAuthType() {
		return authType;
	}

	/**
	 * Accepts null, which replaces the NO_AUTH default.
	 */
	public void setAuthType(AuthenticationType authType) {
		this.authType = authType;
	}

	public boolean isPreemptive() {
		return preemptive;
	}

	public void setPreemptive(boolean preemptive) {
		this.preemptive = preemptive;
	}

	public boolean isTrustSelfSigned() {
		return trustSelfSigned;
	}

	public void setTrustSelfSigned(boolean isTrustSelfSigned) {
		this.trustSelfSigned = isTrustSelfSigned;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public OAuthGrantType getoAuthGrantType() {
		return oAuthGrantType;
	}

	public void setoAuthGrantType(OAuthGrantType oAuthGrantType) {
		this.oAuthGrantType = oAuthGrantType;
	}

	public String getoAuthClientId() {
		return oAuthClientId;
	}

	public void setoAuthClientId(String oAuthClientId) {
		this.oAuthClientId = oAuthClientId;
	}

	public String getoAuthClientSecret() {
		return oAuthClientSecret;
	}

	public void setoAuthClientSecret(String oAuthClientSecret) {
		this.oAuthClientSecret = oAuthClientSecret;
	}

	public String getoAuthTokenUrl() {
		return oAuthTokenUrl;
	}

	public void setoAuthTokenUrl(String oAuthTokenUrl) {
		this.oAuthTokenUrl = oAuthTokenUrl;
	}

	public OAuthAuthenticationScheme getoAuthAuthenticationScheme() {
		return oAuthAuthenticationScheme;
	}

	public void setoAuthAuthenticationScheme(OAuthAuthenticationScheme oAuthAuthenticationScheme) {
		this.oAuthAuthenticationScheme = oAuthAuthenticationScheme;
	}

	public String getoAuthAccessToken() {
		return oAuthAccessToken;
	}

	public void setoAuthAccessToken(String oAuthAccessToken) {
		this.oAuthAccessToken = oAuthAccessToken;
	}

	public String getoAuthRefreshToken() {
		return oAuthRefreshToken;
	}

	public void setoAuthRefreshToken(String oAuthRefreshToken) {
		this.oAuthRefreshToken = oAuthRefreshToken;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public IntegrationEndPointConnectStatus getConnectStatus() {
		// setConnectStatus accepts null, so the getter falls back to NONE and never hands null to
		// callers.
		return null == connectStatus ? IntegrationEndPointConnectStatus.NONE : connectStatus;
	}

	public void setConnectStatus(IntegrationEndPointConnectStatus connectStatus) {
		this.connectStatus = connectStatus;
	}

}
