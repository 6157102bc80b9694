package com.quabelor.model.integrations;

/**
 * The body sent to the cloud agent to check an endpoint's OAuth 2 settings: what is needed to ask
 * the token URL for a token.
 */
public class OAuthValidationRequest
{
	private final OAuthGrantType grantType;
	private final String clientId;
	private final String clientSecret;
	private final String tokenUrl;
	private final OAuthAuthenticationScheme authenticationScheme;
	private final String username;
	private final String password;
	private final boolean trustSelfSigned;

	public OAuthValidationRequest(IntegrationEndpoint endpoint)
	{
		this.grantType = endpoint.getoAuthGrantType();
		this.clientId = endpoint.getoAuthClientId();
		this.clientSecret = endpoint.getoAuthClientSecret();
		this.tokenUrl = endpoint.getoAuthTokenUrl();
		this.authenticationScheme = endpoint.getoAuthAuthenticationScheme();
		this.username = endpoint.getUsername();
		this.password = endpoint.getPassword();
		this.trustSelfSigned = endpoint.isTrustSelfSigned();
	}
}
