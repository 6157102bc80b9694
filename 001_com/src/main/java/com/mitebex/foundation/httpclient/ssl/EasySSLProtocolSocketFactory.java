package com.mitebex.foundation.httpclient.ssl;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.ExceptionUtility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * A {@link SecureProtocolSocketFactory} for commons-httpclient 3 that allows self-signed SSL
 * certificates, besides those the default trust store accepts.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private static final FormattedLogging log = FormattedLogging.getLogger(EasySSLProtocolSocketFactory.class);

	private SSLContext sslContext;

	private synchronized SSLContext getContext() {
		if (sslContext == null) {
			try {
				sslContext = SSLContextBuilder.create()
											  .loadTrustMaterial(null, new TrustSelfSignedStrategy())
											  .build();
			}
			catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException ex) {
				log.error("Error creating self-signed SSLContext", ex);
				throw ExceptionUtility.recastToRuntime(ex);
			}
		}
		return sslContext;
	}

	public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException {
		return getContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
	}

	/**
	 * Connects within the connection timeout of the parameters; a timeout of 0 waits as long as
	 * the system allows.
	 */
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException {
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		}
		int timeout = params.getConnectionTimeout();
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

	/**
	 * All instances are alike, so that httpclient can tell protocols registered with them apart
	 * from others.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == EasySSLProtocolSocketFactory.class;
	}

	@Override
	public int hashCode() {
		return EasySSLProtocolSocketFactory.class.hashCode();
	}
}
