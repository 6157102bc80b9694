/*
 * Holds a message panel's callback settings in three parallel groups: status, delivery and
 * response. Each group has a URL, a protocol, an ia id, credentials and an optional integration
 * id, and there is also a migration error text. Each group's authentication check needs both
 * username and password to be non-empty. The three callback getters copy one group into an
 * immutable Entry tagged with its CallbackType, so callers handle all three kinds through one
 * shape.
 */
package com.quabelor.reb.client.panel;

import com.mitebex.apex.model.messaging.CallbackProtocol;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.helper.AbstractModelWithUuid;

import javax.annotation.Nonnull;

public class MessagePanelCallback extends AbstractModelWithUuid
{
	private static final long serialVersionUID = 1L;

	/**
	 * Links these settings to a panel by id; primitive, so an unset value reads 0.
	 */
	private long messagePanelId;

	// status branch
	private String statusUrl;
	private CallbackProtocol statusCallbackProtocol;
	private String statusIaId;
	private String statusUsername;
	private String statusPassword;
	/**
	 * Nullable wrapper, so a missing integration is null rather than 0; the other two branches
	 * follow the same pattern.
	 */
	private Long statusIntegrationId;

	// delivery branch
	private String deliveryUrl;
	private CallbackProtocol deliveryCallbackProtocol;
	private String deliveryIaId;
	private String deliveryUsername;
	private String deliveryPassword;
	private Long deliveryIntegrationId;

	// response branch
	private String responseUrl;
	private CallbackProtocol responseCallbackProtocol;
	private String responseIaId;
	private String responseUsername;
	private String responsePassword;
	private Long responseIntegrationId;

	// migration error
	private String migrationError;

	public long getMessagePanelId()
	{
		return messagePanelId;
	}

	public void setMessagePanelId(long messagePanelId)
	{
		this.messagePanelId = messagePanelId;
	}

	public String getStatusUrl()
	{
		return statusUrl;
	}

	public void setStatusUrl(String statusUrl)
	{
		this.statusUrl = statusUrl;
	}

	public CallbackProtocol getStatusCallbackProtocol()
	{
		return statusCallbackProtocol;
	}

	public void setStatusCallbackProtocol(CallbackProtocol statusCallbackProtocol)
	{
		this.statusCallbackProtocol = statusCallbackProtocol;
	}

	public String getStatusIaId()
	{
		return statusIaId;
	}

	public void setStatusIaId(String statusIaId)
	{
		this.statusIaId = statusIaId;
	}

	public String getStatusUsername()
	{
		return statusUsername;
	}

	public void setStatusUsername(String statusUsername)
	{
		this.statusUsername = statusUsername;
	}

	public String getStatusPassword()
	{
		return statusPassword;
	}

	public void setStatusPassword(String statusPassword)
	{
		this.statusPassword = statusPassword;
	}

	public Long getStatusIntegrationId()
	{
		return statusIntegrationId;
	}

	public void setStatusIntegrationId(Long statusIntegrationId)
	{
		this.statusIntegrationId = statusIntegrationId;
	}

	public boolean isStatusAuthenticationEnabled()
	{
		// Both values must count as non-empty under ValidationHelper.isEmpty, so a username with
		// no password gives false.
		return !ValidationHelper.isEmpty(statusUsername) && !ValidationHelper.isEmpty(statusPassword);
	}

	public String getDeliveryUrl()
	{
		return deliveryUrl;
	}

	public void setDeliveryUrl(String deliveryUrl)
	{
		this.deliveryUrl = deliveryUrl;
	}

	public CallbackProtocol getDeliveryCallbackProtocol()
	{
		return deliveryCallbackProtocol;
	}

	public void setDeliveryCallbackProtocol(CallbackProtocol deliveryCallbackProtocol)
	{
		this.deliveryCallbackProtocol = deliveryCallbackProtocol;
	}

	public String getDeliveryIaId()
	{
		return deliveryIaId;
	}

	public void setDeliveryIaId(String deliveryIaId)
	{
		this.deliveryIaId = deliveryIaId;
	}

	public String getDeliveryUsername()
	{
		return deliveryUsername;
	}

	public void setDeliveryUsername(String deliveryUsername)
	{
		this.deliveryUsername = deliveryUsername;
	}

	public String getDeliveryPassword()
	{
		return deliveryPassword;
	}

	public void setDeliveryPassword(String deliveryPassword)
	{
		this.deliveryPassword = deliveryPassword;
	}

	public Long getDeliveryIntegrationId()
	{
		return deliveryIntegrationId;
	}

	public void setDeliveryIntegrationId(Long deliveryIntegrationId)
	{
		this.deliveryIntegrationId = deliveryIntegrationId;
	}

	public boolean isDeliveryAuthenticationEnabled()
	{
		// Same both-credentials rule for the delivery branch: a password set with a null username
		// still yields false.
		return !ValidationHelper.isEmpty(deliveryUsername) && !ValidationHelper.isEmpty(deliveryPassword);
	}

	public String getResponseUrl()
	{
		return responseUrl;
	}

	public void setResponseUrl(String responseUrl)
	{
		this.responseUrl = responseUrl;
	}

	public CallbackProtocol getResponseCallbackProtocol()
	{
		return responseCallbackProtocol;
	}

	public void setResponseCallbackProtocol(CallbackProtocol responseCallbackProtocol)
	{
		this.responseCallbackProtocol = responseCallbackProtocol;
	}

	public String getResponseIaId()
	{
		return responseIaId;
	}

	public void setResponseIaId(String responseIaId)
	{
		this.responseIaId = responseIaId;
	}

	public String getResponseUsername()
	{
		return responseUsername;
	}

	public void setResponseUsername(String responseUsername)
	{
		this.responseUsername = responseUsername;
	}

	public String getResponsePassword()
	{
		return responsePassword;
	}

	public void setResponsePassword(String responsePassword)
	{
		this.responsePassword = responsePassword;
	}

	public Long getResponseIntegrationId()
	{
		return responseIntegrationId;
	}

	public void setResponseIntegrationId(Long responseIntegrationId)
	{
		this.responseIntegrationId = responseIntegrationId;
	}

	public String getMigrationError()
	{
		return migrationError;
	}

	public void setMigrationError(String migrationError)
	{
		this.migrationError = migrationError;
	}

	public boolean isResponseAuthenticationEnabled()
	{
		// Same both-credentials rule, applied to the response branch's own username and password.
		return !ValidationHelper.isEmpty(responseUsername) && !ValidationHelper.isEmpty(responsePassword);
	}

	@Nonnull
	public MessagePanelCallback.Entry getStatusCallback()
	{
		// Builds a new Entry on each call from the current field values. Later setter calls do not
		// change an Entry already returned.
		return new Entry(CallbackType.STATUS, statusCallbackProtocol, statusUrl, statusUsername, statusPassword, statusIaId, statusIntegrationId);
	}

	@Nonnull
	public MessagePanelCallback.Entry getResponseCallback()
	{
		// Copies the response branch, tagged CallbackType.RESPONSE.
		return new Entry(CallbackType.RESPONSE, responseCallbackProtocol, responseUrl, responseUsername, responsePassword, responseIaId, responseIntegrationId);
	}


	@Nonnull
	public MessagePanelCallback.Entry getDeliveryStatusCallback()
	{
		// The delivery fields are tagged CallbackType.DELIVERYSTATUS, so the type name differs
		// from the field prefix.
		return new Entry(CallbackType.DELIVERYSTATUS, deliveryCallbackProtocol, deliveryUrl, deliveryUsername, deliveryPassword, deliveryIaId, deliveryIntegrationId);
	}

	/**
	 * Immutable snapshot of one callback branch. Its constructor is package-private, so code
	 * outside this package gets entries only through the three getters on MessagePanelCallback.
	 */
	public static class Entry
	{
		private final CallbackType callbackType;
		private final CallbackProtocol callbackProtocol;
		private final String url;
		private final String username;
		private final String password;
		private final String iaId;
		private final Long integrationId;


		Entry(CallbackType callbackType, CallbackProtocol callbackProtocol, String url, String username, String password, String iaId, Long integrationId)
		{
			this.callbackType = callbackType;
			this.callbackProtocol = callbackProtocol;
			this.url = url;
			this.username = username;
			this.password = password;
			this.iaId = iaId;
			this.integrationId = integrationId;
		}

		public CallbackType getCallbackType()
		{
			return callbackType;
		}

		public CallbackProtocol getCallbackProtocol()
		{
			return callbackProtocol;
		}

		public String getUrl()
		{
			return url;
		}

		public String getUsername()
		{
			return username;
		}

		public String getPassword()
		{
			return password;
		}

		public String getIaId()
		{
			return iaId;
		}

		public Long getIntegrationId()
		{
			return integrationId;
		}

		public boolean isAuthenticationEnabled()
		{
			// Applies the both-credentials rule to the copied values. It gives the same answer the
			// owning object gave for that branch at the moment of copying.
			return !ValidationHelper.isEmpty(username) && !ValidationHelper.isEmpty(password);
		}
	}
}
