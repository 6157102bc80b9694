/*
 * Holds the settings for one SIP connection: server and proxy endpoints, account credentials,
 * local bind address and port, RTP port range, registration and session limits, and the inbound
 * call limit. Values come either from the setters, several of which throw
 * AlarmPointInvalidArgumentException for out-of-range input, or all at once from XML through the
 * XStreamable base. Each setter checks only its own argument.
 */
package com.mitebex.apex.model.config;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.io.Serializable;

public class SipServerInfo extends XStreamable implements Serializable {    
    /**
     * An explicit serialVersionUID stops Java serialization from deriving one from the class
     * shape, so adding or removing fields does not by itself change the stream identifier.
     */
    private static final long serialVersionUID = 2036586058239543964L;
    
    private String serverAddress;
    private int serverPort;
   
    /**
     * Both RTP bounds accept 1025 through 65535 inclusive when set through their setters; until
     * set they hold 0.
     */
    private int rtpMinPort; 
    private int rtpMaxPort;
    
    /**
     * Zero registration attempts is accepted, while the registration timeout must be strictly
     * positive.
     */
    private int registrationAttempts;  
    private int registrationTimeout;
    
    /**
     * Stays 0 until set; the setter then requires a value of at least 1800.
     */
    private int sessionTimeout;     
    
    private String userAccount;
    private String password;
    private int maxInboundCall;
    
    private String localAddress;  // Local address to bind to for socket
    private int localPort;
    private String proxyAddress; 
    /**
     * Integer rather than int, so unlike serverPort and localPort this port can be null instead of
     * starting at 0.
     */
    private Integer proxyPort;
    private String sipDomain; 

    private int dtmfPayloadType;
    private String displayName; 
    
    private String localBroadcastAddress;
    
    // default constructor
    public SipServerInfo() {
        super();
    }
    
    // initializes the object from its XML form
    public SipServerInfo(String xml) {
        // Passes the XML to the XStreamable constructor, which reads it into this instance's
        // fields during construction.
        super(xml);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRegistrationAttempts() {
        return registrationAttempts;
    }

    public void setRegistrationAttempts(int registerAttempts) {
        // Negative counts are rejected; 0 is kept.
        if ( registerAttempts < 0) {
            throw new AlarmPointInvalidArgumentException("Registration attempts must >= 0");
        }
        
        this.registrationAttempts = registerAttempts;
    }

    public int getRegistrationTimeout() {
        return registrationTimeout;
    }

    public void setRegistrationTimeout(int registerTimeout) {
        // Rejects 0 as well as negatives, so registration timeout is at least 1.
        if ( registerTimeout <= 0) {
            throw new AlarmPointInvalidArgumentException("Registration attempts must > 0");
        }
        
        this.registrationTimeout = registerTimeout;
    }

    public int getRtpMaxPort() {
        return rtpMaxPort;
    }

    public void setRtpMaxPort(int rpMaxPort) {
        // For example, 1024 throws, 1025 is kept, 65535 is kept and 65536 throws.
        if ( rpMaxPort <= 1024 || rpMaxPort > 65535 ) {
            throw new AlarmPointInvalidArgumentException("Maximum of RTP port must > 1024 and < 65535");
        }
        
        this.rtpMaxPort = rpMaxPort;
    }

    public int getRtpMinPort() {
        return rtpMinPort;
    }

    public void setRtpMinPort(int rtpMinPort) {
        // Same bounds as setRtpMaxPort; neither setter compares the minimum with the maximum.
        if ( rtpMinPort <= 1024 || rtpMinPort > 65535 ) {
            throw new AlarmPointInvalidArgumentException("Minimum of RTP port must > 1024 and < 65535");
        }
        this.rtpMinPort = rtpMinPort;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(int sessionTimeout) {
        // For example, 1799 throws and 1800 is kept.
        if ( sessionTimeout < 1800 ) {
            throw new AlarmPointInvalidArgumentException("Session timeout must >= 1800");
        }
        
        this.sessionTimeout = sessionTimeout;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String sipServerAddress) {
        this.serverAddress = sipServerAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int sipServerPort) {
        // No range check here, so 0 or negative ports are stored as given.
        this.serverPort = sipServerPort;
    }   

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }   
    
    public int getMaxInboundCall() {
        return maxInboundCall;
    }

    public void setMaxInboundCall(int maxInboundCall) {
        // At least one inbound call must be allowed; 0 and negatives throw.
        if ( maxInboundCall <= 0 ) {
            throw new AlarmPointInvalidArgumentException("Maximum inbound call can be handeled must > 0");
        }
        
        this.maxInboundCall = maxInboundCall;
    }     

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        // Only a lower bound is enforced, so any positive int is stored.
        if ( localPort <= 0 ) {
            throw new AlarmPointInvalidArgumentException("Local Port must have a value > 0");
        }
        this.localPort = localPort;
    }

    public int getDtmfPayloadType() {
        return dtmfPayloadType;
    }

    public void setDtmfPayloadType(int dtmfPayloadType) {
        // Stored without any range check.
        this.dtmfPayloadType = dtmfPayloadType;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public void setProxyAddress(String sipProxyAddress) {
        this.proxyAddress = sipProxyAddress;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(Integer proxyPort) {
        // Null is accepted and stored.
        this.proxyPort = proxyPort;
    }   
    
    public String getSipDomain() {
        return sipDomain;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    } 
    
    public String getLocalBroadcastAddress() {
        return localBroadcastAddress;
    }

    public void setLocalBroadcastAddress(String localBroadcastAddress) {
        this.localBroadcastAddress = localBroadcastAddress;
    }    
}
