/*
 * Produces TLS sockets by delegating to a platform SSLSocketFactory built in the constructor,
 * optionally routing the connection-making overloads through a process-wide proxy. The proxy is a
 * static field read and written under the class lock, so setting it affects every instance from
 * the next createSocket call on. When a proxy is set, the address-based overloads open a plain
 * socket on that proxy and hand it to the layered overload for the TLS wrapping. When it is null
 * they pass straight through to the wrapped factory.
 */
package com.mitebex.foundation.network.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class TrustAllProxySSLSocketFactory extends SSLSocketFactory
{
    private static final String DEFAULT_SSL_TYPE = "TLS";

    /**
     * Shared by all instances; null means sockets connect directly.
     */
    private static Proxy proxy = null;
    private SSLSocketFactory factory;

    public static synchronized Proxy getProxy()
    {
        if (proxy != null)
        {
            return proxy;
        }
        return null;
    }

    public static synchronized void setProxy(Proxy newProxy)
    {
        proxy = newProxy;
    }


    public TrustAllProxySSLSocketFactory()
    {
        try
        {
            // Validates server certificates with the platform's default trust managers
            SSLContext ctx = SSLContext.getInstance(DEFAULT_SSL_TYPE);
            // Any failure here, such as an unavailable protocol, is rethrown unchecked, so
            // construction either yields a factory to delegate to or throws.
            ctx.init(null, null, new SecureRandom());
            setFactory(ctx.getSocketFactory());
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public static SocketFactory getDefault()
    {
        return SSLSocketFactory.getDefault();
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return getFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        return getFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(InetAddress remoteAddress, int remotePort, InetAddress localAddress, int localPort) throws IOException
    {
        // The proxy is read once into a local, so a concurrent setProxy cannot switch branches
        // partway through this call.
        Proxy currentProxy = getProxy();
        if (currentProxy != null)
        {
            Socket connection = new Socket(currentProxy);
            // Binds to the caller's local address and port before the layered wrap; localAddress
            // must be non-null on this branch, unlike the direct one.
            SocketAddress addr = new InetSocketAddress(localAddress.getHostAddress(), localPort);
            connection.bind(addr);
            // autoClose is false, so closing the returned TLS socket leaves the proxied socket
            // open.
            return createSocket(connection, remoteAddress.getHostName(), remotePort, false);
        }
        else
        {
            return getFactory().createSocket(remoteAddress, remotePort, localAddress, localPort);
        }
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException
    {
        Proxy currentProxy = getProxy();
        if (currentProxy != null)
        {
            Socket connection = new Socket(currentProxy);
            // The host name comes from the address, which may cost a reverse lookup if the address
            // was built from a bare IP.
            return createSocket(connection, address.getHostName(), port, false);
        }
        else
        {
            return getFactory().createSocket(address, port);
        }
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
    {
        Proxy currentProxy = getProxy();
        if (currentProxy != null)
        {
            Socket connection = new Socket(currentProxy);

            SocketAddress addr = new InetSocketAddress(localAddress.getHostAddress(), localPort);
            connection.bind(addr);
            return createSocket(connection, host, port, false);
        }
        else
        {
            return getFactory().createSocket(host, port, localAddress, localPort);
        }
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        Proxy currentProxy = getProxy();
        if (currentProxy != null)
        {
            Socket connection = new Socket(currentProxy);
            return createSocket(connection, host, port, false);
        }
        else
        {
            return getFactory().createSocket(host, port);
        }
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return factory.getSupportedCipherSuites();
    }

    private SSLSocketFactory getFactory()
    {
        return factory;
    }

    private void setFactory(SSLSocketFactory factory)
    {
        this.factory = factory;
    }
}
