/*
 * Enumerates the message protocols the system can send through, each paired with a display name
 * and the ComponentType of the engine that handles it. Lookups go by constant name ignoring case
 * (get, returning null), by exact constant name (parse, throwing), or by display name
 * (fromDisplayName). Static lists and the NDA checks group protocols for display and for HTTP or
 * SMS handling.
 */
package com.mitebex.apex.component;

import com.google.common.collect.ImmutableList;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.foundation.log.LogProxy;

import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum MessageProtocol {

	SNPP ("SNPP",ComponentType.SNPP_DEVICE_ENGINE),
	WCTP ("WCTP", ComponentType.WCTP_DEVICE_ENGINE),
	SMTP ("SMTP",ComponentType.SMTP_DEVICE_ENGINE),
	GCM ("GCM", ComponentType.GCM_DEVICE_ENGINE),
	//for virtual device engine
	VDEVICE ("Virtual Device", ComponentType.VDEVICE_DEVICE_ENGINE),
	SIP("SIP", ComponentType.SIP_DEVICE_ENGINE),	   
	BES("BES", ComponentType.BES_DEVICE_ENGINE),
	HTTPC("HTTP-Generic", ComponentType.HTTP_CLIENT_DEVICE_ENGINE),
	HTTPCONFERENCE("HTTP-Conference", ComponentType.HTTP_VOICE_DEVICE_ENGINE),
	HTTPXMSMS("HTTP-XM-SMS", ComponentType.HTTP_CLIENT_DEVICE_ENGINE),
	HTTPXMCONFERENCE("Twilio Bridge", ComponentType.HTTP_VOICE_DEVICE_ENGINE),
	TWILIOCALLOUT("Twilio Callout", ComponentType.HTTP_VOICE_DEVICE_ENGINE),
	HTTPVOICE ("HTTPVOICE", ComponentType.NOTIFICATION_RESOLUTION_ENGINE),
	HTTPGEN ("HTTPGEN", ComponentType.NOTIFICATION_RESOLUTION_ENGINE),
	APPLEPUSH("APPLE_PUSH", ComponentType.APPLE_PUSH_DEVICE_ENGINE),
	VOXEO("VOXEO", ComponentType.HTTP_CLIENT_DEVICE_ENGINE),
	PLIVO_BRIDGE("Plivo Bridge", ComponentType.HTTP_CLIENT_DEVICE_ENGINE),
	XCLOUD("CNS", ComponentType.NOTIFICATION_RESOLUTION_ENGINE),
	SENDGRID("SENDGRID", ComponentType.SENDGRID_DEVICE_ENGINE),
	HTTPBLACKBERRYPUSH("HTTP-BlackBerry-Push", ComponentType.HTTP_CLIENT_DEVICE_ENGINE),
	TWILIOSMS("Twilio SMS", ComponentType.HTTP_CLIENT_DEVICE_ENGINE);


	/**
	 * Holds only HTTPXMSMS; isNdaSupportedSmsProtocol tests membership here.
	 */
	public static final List<MessageProtocol> API_SMS_PROTOCOLS = ImmutableList.of(HTTPXMSMS);

	private final String displayName;
	/**
	 * Several constants share one engine type, for example HTTPC, VOXEO and TWILIOSMS all use
	 * HTTP_CLIENT_DEVICE_ENGINE, so this value does not identify the protocol.
	 */
	private final ComponentType compontentType;

	private MessageProtocol(String displayName, ComponentType compontentType) {
		this.displayName = displayName;
		this.compontentType = compontentType;
	}

	public String getName() {
		return this.name();
	}

	public String toString() {
		return this.getName();
	}


	/**
	 * Contains 19 of the 21 constants; HTTPVOICE and HTTPGEN are left out.
	 */
	public static final MessageProtocol[] DISPLAYABLE_PROTOCOLS =
			new MessageProtocol[] { GCM, SMTP, SNPP, VDEVICE, WCTP, SIP, BES, HTTPC, HTTPCONFERENCE, HTTPXMSMS, HTTPXMCONFERENCE, TWILIOCALLOUT,
									APPLEPUSH, VOXEO, PLIVO_BRIDGE, XCLOUD, HTTPBLACKBERRYPUSH, SENDGRID, TWILIOSMS };


	public String getFormattedName() {
		return this.displayName;
	}

	public boolean isBES(MessageProtocol protocol) {
		return protocol == BES;
	}

	public boolean isSIP(MessageProtocol protocol) {
		return protocol == SIP;
	}

	/**
	 * Tests the argument's engine type, not this constant's; a null argument throws
	 * NullPointerException.
	 */
	public boolean isVoice(MessageProtocol protocol) {
		return protocol.compontentType.isVoiceEngine();
	}

	public static boolean isNdaSupportedHttpProtocol(MessageProtocol protocol) {
		// A new EnumSet is built on each call; a null argument returns false.
		return EnumSet.of(HTTPC, HTTPXMSMS, HTTPGEN, VOXEO, WCTP, TWILIOSMS).contains(protocol);
	}

	public static boolean isNdaSupportedSmsProtocol(MessageProtocol protocol) {
		return API_SMS_PROTOCOLS.contains(protocol);
	}

	/**
	 * Uppercases first, so "smtp" returns SMTP; an unknown name, a display name such as "Twilio
	 * SMS", or null returns null because every exception is caught.
	 */
	public static MessageProtocol get(String name) {
		try {
			return valueOf(name.toUpperCase());
		} catch (Exception e) {
			return null;
		}
	}

    public static MessageProtocol parse(String protocol) {
        MessageProtocol[] values = values();
        for (MessageProtocol messageProtocol : values) {
            // Comparison is exact and case-sensitive against the constant name, so "SMTP" matches
            // but "smtp" ends in the exception; a null protocol throws NullPointerException here.
            if (protocol.equals(messageProtocol.toString())) {
                return messageProtocol;
            }
        }

        final LogProxy alogProxy = new LogProxy( MessageProtocol.class );
        throw new AlarmPointInvalidDataException(alogProxy.format(LogMessages.INVALID_PROTOCOL));

    }

	public static MessageProtocol fromDisplayName(String displayName) {
		if(StringUtils.isEmpty(displayName))
			return null;
		for (MessageProtocol curr: MessageProtocol.values()) {
			// Matches ignoring case, so "twilio sms" returns TWILIOSMS; the first constant in
			// declaration order wins.
			if(curr.getFormattedName().equalsIgnoreCase(displayName))
				return curr;
		}
		return null;
	}

	public ComponentType getCompontentType() {
		return compontentType;
	}



}
