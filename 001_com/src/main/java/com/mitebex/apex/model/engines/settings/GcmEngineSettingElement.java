/*
 * Holds the connection settings for a GCM engine: server address, port, account, password and SSL
 * flag. checkData validates them and throws on the first empty server address, non-positive port
 * or empty account. equals compares these fields against an EmailEngineSettingElement.
 */
package com.mitebex.apex.model.engines.settings;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.utility.StringUtility;

import java.io.Serializable;

public class GcmEngineSettingElement extends AlarmPointObject implements Serializable {
    private static final long serialVersionUID = 6904269834911543238L;
    /**
     * This port applies until setServerPort is called.
     */
    private final static int DEFAULT_PORT = 5222;

    private String serverAddress;
    private int serverPort = DEFAULT_PORT;
    private String account;
    private String password;
    private boolean usingSSL;

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isUsingSSL() {
        return usingSSL;
    }

    public void setUsingSSL(boolean usingSSL) {
        this.usingSSL = usingSSL;
    }

    /**
     * Returns false for null. Otherwise it compares server address and account ignoring case, and
     * port, password and SSL flag exactly, reading the argument through its public getters.
     */
    public boolean equals(EmailEngineSettingElement target) {
        if(target == null){
            return false;
        }
         return getServerAddress().equalsIgnoreCase(target.getServerAddress()) && getServerPort() == target.getServerPort()
                && getAccount().equalsIgnoreCase(target.getAccount()) && getPassword().equals(target.getPassword())
                && isUsingSSL() == target.isUsingSSL();
    }

    /**
     * The server check runs first, so an instance with an empty server and port 0 reports only the
     * server error. The password is not checked here.
     */
    public void checkData() throws AlarmPointInvalidDataException {
        if (StringUtility.isEmptyString(getServerAddress())) {
            throw new AlarmPointInvalidDataException(this.logString(LogMessages.GCM_EMPTY_SER_ERROR));
        }
        if (getServerPort() <= 0) {
            throw new AlarmPointInvalidDataException(this.logString(LogMessages.GCM_INVALID_PORT_ERROR));
        }
        if (StringUtility.isEmptyString(getAccount())) {
            throw new AlarmPointInvalidDataException(this.logString(LogMessages.GCM_EMPTY_ACC_ERROR));
        }
    }
}
