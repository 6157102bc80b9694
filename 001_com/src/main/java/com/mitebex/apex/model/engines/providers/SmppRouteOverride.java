/*
 * Holds per-country replacements for an SMPP provider's sender settings: country code, short-code
 * compliance, source address with its TON and NPI, and reply-to. The setters store values without
 * checks. SmppServiceProvider.setRouteOverrides validates a whole list of these and rejects it if
 * any entry has a null country code, or a TON or NPI outside its accepted set.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.model.AlarmPointModelObject;

public class SmppRouteOverride extends AlarmPointModelObject {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1031916929025228525L;

	private String countryCode;

	private String shortCodeCompliance;
	
    private String sourceAddress;

    /**
     * Starts at -1, the unset value that checkTON and checkNPI in SmppServiceProvider accept. An
     * override that never sets a TON or NPI still passes setRouteOverrides.
     */
    private int sourceAddressTON = SmppServiceProvider.INVALID_TON;

    private int sourceAddressNPI = SmppServiceProvider.INVALID_NPI;

    private String replyTo;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

    public String getShortCodeCompliance() {
        return shortCodeCompliance;
    }

    public void setShortCodeCompliance(String shortCodeCompliance) {
        this.shortCodeCompliance = shortCodeCompliance;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public int getSourceAddressTON() {
        return sourceAddressTON;
    }

    public void setSourceAddressTON(int sourceAddressTON) {
        this.sourceAddressTON = sourceAddressTON;
    }

    public int getSourceAddressNPI() {
        return sourceAddressNPI;
    }

    public void setSourceAddressNPI(int sourceAddressNPI) {
        this.sourceAddressNPI = sourceAddressNPI;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }
}
