/*
 * Supplies one shared Apache HttpClient socket factory whose SSL context also accepts self-signed
 * server certificates. The instance is built during class initialisation, so getSocketFactory
 * always returns the same object, and a failure in getContext surfaces when the class first loads.
 */
package com.mitebex.foundation.httpclient.ssl;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.ExceptionUtility;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * A specialized {@link SSLConnectionSocketFactory} that allows self-signed SSL certificates.
 */
public class SelfSignedSSLSocketFactory extends SSLConnectionSocketFactory {

	private static final SelfSignedSSLSocketFactory INSTANCE = new SelfSignedSSLSocketFactory();
	
	private SelfSignedSSLSocketFactory() {
		super(getContext());
	}
	
	private static final FormattedLogging log = FormattedLogging.getLogger(SelfSignedSSLSocketFactory.class);
	
	private static SSLContext getContext() {
		try {
			// Passing null as the key store keeps the default trust material, while
			// TrustSelfSignedStrategy additionally accepts any certificate chain of length one.
			return SSLContextBuilder.create()
								    .loadTrustMaterial(null, new TrustSelfSignedStrategy())
								    .build();
		}
		catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException ex) {
			log.error("Error creating self-signed SSLContext", ex);
			throw ExceptionUtility.recastToRuntime(ex);
		}
	}

	public static SelfSignedSSLSocketFactory getSocketFactory() {
		return INSTANCE;
	}
}
