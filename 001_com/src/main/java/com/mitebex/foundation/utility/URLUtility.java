package com.mitebex.foundation.utility;

import com.google.common.net.UrlEscapers;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.security.AES;
import com.mitebex.foundation.type.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Set of general purpose tools for manipulating URL.s
 */
public class URLUtility {
	private final static String ENCODE_CHARSET = "UTF-8";
	private static final FormattedLogging logger = FormattedLogging.getLogger(StringUtility.class);
	private static AES aes;

	/**
	 * Percent escapes (and encodes) a string for use in a URL path.
	 *
	 * @param pathElement
	 *            is the element to encode.
	 * @return the percent escaped element.
	 */
	public static String encodeWithinPath(String pathElement) {
		return encodeWithinPath(pathElement, ENCODE_CHARSET);
	}

	/**
	 * Percent escapes (and encodes) a string for use in a URL path.
	 *
	 * @param pathElement
	 *            is the element to encode.
	 * @param charset
	 *            is the charset when encoding.
	 * @return the percent escaped element.
	 */
	public static String encodeWithinPath(String pathElement, String charset) {
		Objects.requireNonNull(pathElement);
		Objects.requireNonNull(charset);

		String percentEscapedPath = UrlEscapers.urlFormParameterEscaper().escape(pathElement).replaceAll("\\+", "%20");

		try {
			return new String(percentEscapedPath.getBytes(), charset);
		} catch (UnsupportedEncodingException e) {
			throw ExceptionUtility.recastToRuntime(e);
		}

	}

	/**
	 * Percent escapes (and encodes) a string for use in a URL query element.
	 *
	 * @param queryElement
	 *            is the element to encode.
	 * @param charset
	 *            is the charset when encoding.
	 * @return the percent escaped element.
	 */
	public static String encodeWithinQuery(String queryElement, String charset) {
		Objects.requireNonNull(queryElement);
		Objects.requireNonNull(charset);

		String percentEscapedPath = UrlEscapers.urlFormParameterEscaper().escape(queryElement);

		try {
			return new String(percentEscapedPath.getBytes(), charset);
		} catch (UnsupportedEncodingException e) {
			throw ExceptionUtility.recastToRuntime(e);
		}
	}

	/**
	 * Percent escapes and encodes a string for use in an excapde URL path
	 *
	 * @param path
	 *            - Path element to be escaped and encoded.
	 * @return - Path- safe, escaped string.
	 */
	public static String encodePath(String path) {
		return encodePath(path, ENCODE_CHARSET);
	}

	/**
	 * Percent escapes and encodes a string for use in an excapde URL path
	 *
	 * @param path
	 *            - Path element to be escaped and encoded.
	 * @param charset
	 *            - Charset to use for when encoding the path.
	 * @return - Path- safe, escaped string.
	 */
	public static String encodePath(String path, String charset) {
		Objects.requireNonNull(path);
		Objects.requireNonNull(charset);

		String percentEscapedPath = UrlEscapers.urlFragmentEscaper().escape(path);

		try {
			return new String(percentEscapedPath.getBytes(), charset);
		} catch (UnsupportedEncodingException e) {
			throw ExceptionUtility.recastToRuntime(e);
		}

	}

	/**
	 * Collects a list of {@link NameValuePair} objects into a single URL paramter string
	 */
	public static String constructURLParameters(List<NameValuePair> nameValuePairs) {

		Function<NameValuePair, String> f = nv -> {
			StringBuilder buffer = new StringBuilder();
			try {
				buffer.append(URLEncoder.encode(nv.getName(), ENCODE_CHARSET)).append("=").append(URLEncoder.encode(nv.getValue(), ENCODE_CHARSET));
			} catch (UnsupportedEncodingException e) {
				logger.error(e.toString(), e);
			}
			return buffer.toString();
		};

		Collection<String> pairs = nameValuePairs.stream().map(f).collect(Collectors.toList());

		return StringUtils.join(pairs, "&");
	}

	/**
	 * Append URL parameters to the suffix of a URL
	 */
	public static String appendURLParameters(String url, List<NameValuePair> nameValuePairs) {
		if (StringUtils.isBlank(url)) {
			return url;
		}

		if (nameValuePairs == null || nameValuePairs.isEmpty()) {
			return url;
		}

		StringBuilder builder = new StringBuilder();

		if (url.endsWith("/")) {
			builder.append(url.substring(0, url.length() - 1));
		} else {
			builder.append(url);
		}

		if (url.contains("?")) {
			builder.append("&");
		} else {
			builder.append("?");
		}

		builder.append(constructURLParameters(nameValuePairs));
		return builder.toString();
	}

	public static URL fromString(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			throw new RuntimeException("Inavlid URL " + url, e);
		}
	}

	public static String encodeAndEncryptParameter(String input) {
		try {
			return URLEncoder.encode(getAES().encrypt(input), "UTF-8");
		} catch (Exception e) {
			return input;
		}
	}

	public static String decryptAndDecodeParameter(String input) {
		try {
			return getAES().decrypt(input);
		} catch (Exception e) {
			try {
				return getAES().decrypt(URLDecoder.decode(input, "UTF-8"));
			} catch (Exception e1) {
				return input;
			}
		}
	}

	private static AES getAES() {
		if (aes != null) {
			return aes;
		}

		try {
			aes = new AES();
		} catch (Exception e) {
		}
		return aes;
	}
}
