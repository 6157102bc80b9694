/*
 * Describes a socket proxy (protocol, address, port, login, password and whether addresses resolve
 * locally). It also maps protocol names to the configuration parameter keys under which proxy XML
 * descriptions are stored. A static map built at class load supplies both the set of all keys and
 * the lookup for one instance's protocol. Setters check the port range and credential lengths. XML
 * loading first resets resolveAddrLocally to true, so that value holds unless the XML supplies
 * another.
 */
package com.mitebex.apex.model.config;

import com.mitebex.apex.ModelLogMessages;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SocketProxy extends XStreamable implements Serializable
{
	private static final long serialVersionUID = 6528650193485916857L;

	// Constant for mail protocol
	public final static transient String MAIL_PROTOCOL = "MAIL";
	public final static transient String SNPP_PROTOCOL = "";
	public final static transient String SMPP_PROTOCOL = "";
	public final static transient String UCP_PROTOCOL = "";
	public final static transient String WCTP_PROTOCOL = "";
	public final static transient String HTTP_PROTOCOL = "HTTP";
	public final static transient String JABBER_PROTOCOL = "JABBER";

	/**
	 * Keyed by the protocol constants above; filled once in the static block and not changed
	 * anywhere else in this class.
	 */
	private static transient HashMap<String, ConfigurationParameterKey> protocolKeys = new HashMap<String, ConfigurationParameterKey>();
	static
	{
		protocolKeys.put(MAIL_PROTOCOL,
				ConfigurationParameterKey.MAIL_SOCKET_PROXY_XML_DESCRIPTION);
		protocolKeys.put(SNPP_PROTOCOL,
				ConfigurationParameterKey.SNPP_SOCKET_PROXY_XML_DESCRIPTION);
		protocolKeys.put(SMPP_PROTOCOL,
				ConfigurationParameterKey.SMPP_SOCKET_PROXY_XML_DESCRIPTION);
		protocolKeys.put(UCP_PROTOCOL,
				ConfigurationParameterKey.UCP_SOCKET_PROXY_XML_DESCRIPTION);
		protocolKeys.put(WCTP_PROTOCOL,
				ConfigurationParameterKey.WCTP_SOCKET_PROXY_XML_DESCRIPTION);
		protocolKeys.put(JABBER_PROTOCOL,
				ConfigurationParameterKey.JABBER_SOCKET_PROXY_XML_DESCRIPTION);
		protocolKeys.put(HTTP_PROTOCOL,
				ConfigurationParameterKey.HTTP_SOCKET_PROXY_XML_DESCRIPTION);
	}

	/**
	 * Returns the map's values view, not a copy.
	 */
	public static Collection<ConfigurationParameterKey> getKeys()
	{
		return protocolKeys.values();
	}

	/**
	 * Yields null when protocol matches no key in the map, for example a protocol of "SMTP".
	 */
	public ConfigurationParameterKey getKey()
	{
		return protocolKeys.get(protocol);
	}

	private String protocol;

	private String address;

	private Integer port;

	private String login;

	private String password;

	private Boolean resolveAddrLocally;

	/**
	 * Only this constructor sets the local-resolution default; the XML constructor goes straight
	 * to super.
	 */
	public SocketProxy()
	{
		resolveAddrLocally = true;
	}

	public SocketProxy(String xml)
	{
		super(xml);
	}
	
	@Override
	public void setValueXML(String xml)
	{
		// Reset before unmarshalling into this same object, so a value left over from an earlier
		// load does not survive when the XML lacks the field.
		resolveAddrLocally = true;
		getXStream().fromXML(xml, this);
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public Integer getPort()
	{
		return port;
	}

	public void setPort(Integer port)
	{
		// Null clears the port; any other value must lie in 1..65535, so 0 or 65536 throws and the
		// field keeps its previous value.
		if (port != null
				&& (port.intValue() < 1 || port.intValue() > 65535))
		{
			throw new AlarmPointInvalidArgumentException(
					logString(ModelLogMessages.INVALID_PPORT));
		}
		this.port = port;
	}

	public String getLogin()
	{
		return login;
	}

	public void setLogin(String login)
	{
		// Limit is 25 characters: a 26-character login throws, while null is accepted.
		if (login != null
				&& login.length() > 25)
		{
			throw new AlarmPointInvalidArgumentException(
					logString(ModelLogMessages.INVALID_PLOGIN));
		}

		this.login = login;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		// Same 25-character limit as login, checked the same way.
		if (password != null
				&& password.length() > 25)
		{
			throw new AlarmPointInvalidArgumentException(
					logString(ModelLogMessages.INVALID_PPASS));
		}
		this.password = password;
	}

	@Override
	public List<Object> registerMyEquates()
	{
		// resolveAddrLocally is not among the values passed here.
		return createEquatesList(new Object[] { getProtocol(), getAddress(),
				getPort(), getLogin(), getPassword() });
	}

	/**
	 * @param resolveAddrLocally
	 *            the resolveAddrLocally to set
	 */
	public void setResolveAddrLocally(Boolean resolveAddrLocally)
	{
		this.resolveAddrLocally = resolveAddrLocally;
	}

	/**
	 * @return the resolveAddrLocally
	 */
	public Boolean getResolveAddrLocally()
	{
		return resolveAddrLocally;
	}

	/**
	 * @return the resolveAddrLocally
	 */
	public Boolean isResolveAddrLocally()
	{
		// Same field as getResolveAddrLocally; being a Boolean, it returns null after
		// setResolveAddrLocally(null).
		return resolveAddrLocally;
	}
}
