package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.foundation.utility.StringUtility;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class VDeviceServiceProvider extends PagerServiceProvider {

    private static final long serialVersionUID = -5735997616239920381L;

    private static final int DEFAULT_PAGER_PORT = 8819;

    private static final String LOCAL_IP_ADDRESS = "127.0.0.1";
    private static final String LOCAL_HOST = "localhost";

    private int port = DEFAULT_PAGER_PORT;
    private String ipAddress = LOCAL_IP_ADDRESS;

    /**
     * -1 marks an unset split size; getWebSplitSize shows it as null.
     */
    private int splitSize = -1;

    public VDeviceServiceProvider() {
        setProtocolCategory(MessageProtocol.VDEVICE);
    }

    @Override
    public int getSplitSize() {
        return splitSize;
    }

    @Override
    public void setSplitSize(int splitSize) {
        // Both 0 and -1 are stored as -1; any other value goes to checkRange with 10 and null as
        // its bounds.
        if ((splitSize == 0) || (splitSize == -1)) {
            this.splitSize = -1;
        } else {
            this.checkRange("Split Size", splitSize, 10, null);
            this.splitSize = splitSize;
        }
    }

    @Override
    public Integer getWebSplitSize() {
        if (splitSize == -1) {
            return null;
        }
        return Integer.valueOf(splitSize);
    }

    @Override
    public void setWebSplitSize(Integer webSplitSize) {
        // Unlike setSplitSize, 0 is not mapped to -1 here: only null and -1 skip checkRange, and
        // null is stored as -1.
        if (webSplitSize == null) {
            splitSize = -1;
        } else {
            if (webSplitSize != -1) {
                checkRange("Split Size", webSplitSize, 10, null);
            }
            splitSize = webSplitSize;
        }
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // The port is checked by checkRange against 8000 and 65535 before it is stored.
        checkRange("Port", port, 8000, 65535);
        this.port = port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isLocalIP() {
        boolean retValue = false;

        String address = getIpAddress();
        if (StringUtility.isEmptyString(address)) {
            retValue = true;
        } else if (address.equalsIgnoreCase(LOCAL_IP_ADDRESS)) {
            retValue = true;
        } else if (address.equalsIgnoreCase(LOCAL_HOST)) {
            retValue = true;
        } else {
            try {
                // Any other address is compared with the local host's name, canonical name and
                // address; if the local host cannot be resolved, the address is taken as local.
                InetAddress addr = InetAddress.getLocalHost();

                String hostname = addr.getHostName();
                String hostnameCanonical = addr.getCanonicalHostName();
                String localAddr = addr.getHostAddress();

                if (address.equalsIgnoreCase(hostname)) {
                    retValue = true;
                } else if (address.equalsIgnoreCase(hostnameCanonical)) {
                    retValue = true;
                } else if (address.equalsIgnoreCase(localAddr)) {
                    retValue = true;
                }
            } catch (UnknownHostException e) {
                retValue = true;
            }
        }

        return retValue;
    }

    public String getLocalHostAddress() {
        String host = null;

        try {
            InetAddress addr = InetAddress.getByName(LOCAL_IP_ADDRESS);
            host = addr.getCanonicalHostName();

        } catch (UnknownHostException e) {
            getLogger().error(e.toString(), e);

        }

        return host;
    }
}
