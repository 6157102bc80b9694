/*
 * Holds one country's replacements for an SMS provider's sender, encoding, compliance and request
 * settings; the provider's country-keyed getters pick an override by countryCode. hasRequestData
 * reports whether it carries any request parameters, content or content type of its own.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.services.view.ShortCodeCompliance;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;

public class HttpSmsRouteOverride extends AlarmPointModelObject {
	private static final long serialVersionUID = -3555329624702925245L;
	
	/**
	 * The key the provider matches against with equals; the provider's setRouteOverrides rejects
	 * overrides where this is null.
	 */
	private String countryCode;
	/**
	 * No default here, unlike the provider's NONE, and a matching override returns this value even
	 * when null.
	 */
	private ShortCodeCompliance shortCodeCompliance;
	private String sourceAddress;
	/**
	 * Defaults to 0, and the provider returns that value for a matching country even if it was
	 * never set.
	 */
	private int sourceAddressTON;
	private String replyTo;
	private String contentType;
	private String content;
	private String encodingType;
	/**
	 * Starts as an empty list; hasRequestData calls isEmpty on it, so it must stay non-null.
	 */
	private List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	
	public List<NameValuePair> getParameters() {
        return parameters;
    }

    public void setParameters(List<NameValuePair> parameters) {
        this.parameters = parameters;
    }

	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public String getCountryCode() {
		return countryCode;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public ShortCodeCompliance getShortCodeCompliance() {
		return shortCodeCompliance;
	}

	public void setShortCodeCompliance(ShortCodeCompliance shortCodeCompliance) {
		this.shortCodeCompliance = shortCodeCompliance;
	}

	public String getSourceAddress() {
		return sourceAddress;
	}
	
	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
	}
	
	public String getReplyTo() {
		return replyTo;
	}
	
	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}
	
	public int getSourceAddressTON() {
		return sourceAddressTON;
	}

	public void setSourceAddressTON(int sourceAddressTON) {
		this.sourceAddressTON = sourceAddressTON;
	}
	
	/**
	 * True if any of the three request parts is present. isNotEmpty treats both null and "" as
	 * absent, so an override with only blank content and no parameters returns false.
	 */
	public boolean hasRequestData() {
		return !getParameters().isEmpty() || StringUtils.isNotEmpty(getContent()) || StringUtils.isNotEmpty(getContentType());
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return HttpSmsRouteOverride.class;
	}

	public String getEncodingType() { return encodingType; }

	public void setEncodingType(String encodingType) { this.encodingType = encodingType; }
}
