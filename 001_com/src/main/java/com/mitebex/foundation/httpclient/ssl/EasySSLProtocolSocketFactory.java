/*
 * Creates commons-httpclient sockets for TLS connections from one SSLContext, which getContext
 * builds on first use and then keeps. Every createSocket method goes through it, so all sockets of
 * one factory share that context. The context has its own X509 trust manager and no key managers.
 * Any two instances are equal and share a hash code, since they hold no configuration of their
 * own.
 */
package com.mitebex.foundation.httpclient.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * A commons-httpclient socket factory for SSL connections that accepts self-signed certificates,
 * the counterpart of {@link SelfSignedSSLSocketFactory} for the older client.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private SSLContext context;

	/**
	 * Synchronized so that concurrent first calls build only one context. A
	 * GeneralSecurityException surfaces as an IOException and leaves context null, so the next
	 * call tries again.
	 */
	private synchronized SSLContext getContext() throws IOException {
		if (context == null) {
			try {
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				} }, null);
				context = ssl;
			}
			catch (GeneralSecurityException ex) {
				throw new IOException(ex);
			}
		}
		return context;
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return getContext().getSocketFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
			throws IOException {
		// A null params or a timeout of 0 takes the plain path, which connects without a timeout.
		// Any other value creates an unconnected socket, binds it locally, then connects within
		// that many milliseconds.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		Socket socket = getContext().getSocketFactory().createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException {
		return getContext().getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return getContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
