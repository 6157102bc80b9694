package com.quabelor.reb.util;

import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.log.FormattedLogging;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class CustomerUtil
{
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(CustomerUtil.class);
	private static final String QUABELOR = "quabelor";

	/**
	 * Converts a URL to a domain name.
	 *  The host of the URL is returned as is when it is a hosted host or already
	 *  starts with the organization's (temporary) hostname prefix; otherwise the
	 *  organization's hostname prefix is prepended to it.
	 *	 @return domain, built from the host name (excluding port number) portion of webServerUrl,
	 *	 or webServerUrl itself if it is not a valid URL
	 */
	public static String getDomain(String webServerUrl, Organization org)
	{
		try
		{
			final URL url = new URL(webServerUrl);
			final String host = url.getHost();
			final String hostnamePrefix = org.getHostnamePrefix();
			String tempHostnamePrefix = org.getTemporaryHostnamePrefix();
			// A blank temporary prefix falls back to the main prefix, so the check below never
			// tests a blank prefix followed by a dot.
			if (StringUtils.isBlank(tempHostnamePrefix))
			{
				tempHostnamePrefix = hostnamePrefix;
			}
			// A hosted or hosted-dev host, or one already carrying either prefix, is returned
			// unchanged so the prefix is never added twice. Example: with prefix "acme",
			// "acme.example.com" stays as is and "example.com" becomes "acme.example.com".
			if (host.contains(".hosted.") ||
				host.contains(".hosted-dev.") ||
				host.startsWith(hostnamePrefix + ".") ||
				host.startsWith(tempHostnamePrefix + "."))
			{
				return host;
			}
			else
			{
				return hostnamePrefix + "." +
					host;
			}
		}
		catch (MalformedURLException e)
		{
			// An unparseable URL is logged and returned unchanged instead of failing the caller.
			LOGGER.warn(LogMessages.INVALID_WEBURL, webServerUrl);
			return webServerUrl;
		}
	}

}
