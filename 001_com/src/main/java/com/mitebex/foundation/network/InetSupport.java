package com.mitebex.foundation.network;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class InetSupport
{

    /********************************
     * Public Constants
     ********************************/
    public static final String LOOPBACK_ADDRESS = "127.0.0.1";
    public static final String LOCALHOST = "localhost";

    /********************************
     * Static Helpers
     ********************************/

	public static String getLocalHostIP(String globalHost)
	{
		String host = globalHost;
    
		// A null globalHost throws NullPointerException here. Any other host name passes through
		// unchanged.
		if (host.equalsIgnoreCase(LOCALHOST) || host.equals(LOOPBACK_ADDRESS))
		{
			host = getLocalHostIP();
		}
    
		return host;
	}

	public static String getHostName(String defaultName)
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			// Any lookup failure returns the caller's default instead of propagating.
			return defaultName;
		}
	}

	public static String getLocalHostIP()
	{
		// Starting at loopback means a failed lookup still leads into the interface scan below.
		String ret = LOOPBACK_ADDRESS;
	
		try
		{
			ret = InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e)
		{
			System.out.println(e.getLocalizedMessage());
			e.printStackTrace();
		}
	
		if (ret.equals(LOOPBACK_ADDRESS))
		{
			//Check the other interfaces
			try
			{
				Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
				while (e.hasMoreElements())
				{
					NetworkInterface n = (NetworkInterface) e.nextElement();
					Enumeration<InetAddress> ee = n.getInetAddresses();
					while (ee.hasMoreElements())
					{
						InetAddress i = (InetAddress) ee.nextElement();
						if (!(i instanceof Inet6Address))//ignore IPv6
						{
							//the first non-loopback IPv4 address wins
							if(!i.getHostAddress().equals(LOOPBACK_ADDRESS))//ignore loopback
							{
								ret = i.getHostAddress();
								return ret;
							}
						}
					}
				}

			}
			catch(Exception e)
			{
				System.out.println(e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	
		// Still loopback here if no interface has another IPv4 address or the scan threw.
		return ret;
	}
}
