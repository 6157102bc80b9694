/*
 * Pager-style provider for the GCM protocol that holds the settings for a GCM server connection:
 * account, password, host, port and an SSL flag. Host and port default to gcm.googleapis.com and
 * 5235. The string setters enforce maximum lengths and the port setter runs a range check.
 * Notification content comes from the pager base class, and the provider adds the device's account
 * id for GCM push devices while rejecting any other device type.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.devices.GCMPushDevice;
import com.mitebex.apex.model.notifications.NotificationEventContext;

import java.util.Map;

public class GcmServiceProvider extends PagerServiceProvider {

    private static final long serialVersionUID = 4659302750066578209L;
    
    private static final String DEFAULT_GCM_HOST_ADDRESS = "gcm.googleapis.com";
    private static final int DEFAULT_GCM_HOST_PORT = 5235;
    
    private String account;
    
    private String password;
    
    private String serverAddress = DEFAULT_GCM_HOST_ADDRESS;
    
    private int serverPort = DEFAULT_GCM_HOST_PORT;
    
    /**
     * SSL stays off unless setUsingSSL(true) is called.
     */
    private boolean usingSSL = false;

    public GcmServiceProvider(){
        super();
        this.setProtocolCategory(MessageProtocol.GCM);
    }
    
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        // The account and server address may be up to 200 characters; the password may be up to
        // 100.
        checkLength("Account", account, 0, 200);
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        checkLength("Password", password, 0, 100);
        this.password = password;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        checkLength("Server Address", serverAddress, 0, 200);
        this.serverAddress = serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        checkRange("Server Port", serverPort, 0, null);
        this.serverPort = serverPort;
    }

    public boolean isUsingSSL() {
        return usingSSL;
    }

    public void setUsingSSL(boolean usingSSL) {
        this.usingSSL = usingSSL;
    }

    @Override
    public Map<String, String> generateNotificationContent(Device d, NotificationEventContext context) {
        // The base content is built before the device type is checked, so the superclass method
        // runs even for a device that is then rejected.
        Map<String, String> result = super.generateNotificationContent(d, context);
        if(d instanceof GCMPushDevice) {
            String accountId = ((GCMPushDevice)d).getAccountId();
            // A null account id is left out of the map, while the Apple provider stores the key
            // with a null value.
            if(accountId!=null) {
                result.put("accountId", accountId);
            }
            return result;
        }
        else {
            // The same message key and arguments produce both the log entry and the exception
            // text.
            logError(LogMessages.INVALID_DEVICE_TYPE, d.getType(), this.getName(), this.getProtocolCategory());
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEVICE_TYPE, d.getType(), this.getName(), this.getProtocolCategory()));
        }
    }
}
