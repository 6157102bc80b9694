/*
 * Holds the SMPP settings of a pager service provider: source and destination address TON/NPI, the
 * destination subunit, SMSC parameters, per-country route overrides, and the method, encoding and
 * limits used to split long messages. The TON and NPI setters and setRouteOverrides check their
 * values with checkTON and checkNPI before storing, so a rejected value leaves the old one in
 * place. optimizeMessage chooses a splitting path from isSplitLongMessages and splitMethod.
 * shouldDeactivateDevice matches a carrier error code against the configured deactivation codes.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.device.LogMessages;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

/**
 * SMPP Service Provider class
 */
@SuppressWarnings("deprecation")
public class SmppServiceProvider extends PagerServiceProvider {
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 3011612891019971514L;

    /**
     * Message for the NotImplementedException that optimizeMessage throws for an unsupported split
     * method.
     */
    private static final String TEXT = decode("");

    /**
     * An invalid Type-Of-Number (TON) or Number-Plan-Indicator (NPI)
     */
    public static int INVALID_TON = -1;
    /**
     * -1 marks a TON or NPI as unset, and checkTON and checkNPI accept it.
     */
    public static int INVALID_NPI = -1;

    /**
     * SMPP addr-subunit
     */
    public static int ADDR_SUBUNIT_UNSET = 256;
    /**
     * 256 is the default for destSubunit and marks it unset; setDestSubunit accepts any int.
     */
    public static int ADDR_SUBUNIT_UNKNOWN = 0;
    public static int ADDR_SUBUNIT_MS = 1;
    public static int ADDR_SUBUNIT_ME = 2;
    public static int ADDR_SUBUNIT_SC = 3;
    public static int ADDR_SUBUNIT_EU = 4;

    /**
     * getSplitMethod treats a null splitMethod as NONE, and getSplit returns the constant name.
     */
    public enum SplitMethod {
        NONE("-- None --"), MESSAGE_PAYLOAD("Message Payload"), SAR(""), UDH("");

        private final String name;

        private SplitMethod(String value) {
            this.name = value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Who is notified when a device is deactivated
     */
    public static final String NOTIFY_ON_DEACTIVATION_ALL = "ALL";
    public static final String NOTIFY_ON_DEACTIVATION_OWNERS = "OWNERS";
    public static final String NOTIFY_ON_DEACTIVATION_SUPERVISORS = "SUPERVISORS";
    public static final String NOTIFY_ON_DEACTIVATION_NONE = "NONE";

    private boolean supportNewLine;

	/**
	 * Defaults to "NONE"; the setter accepts any string.
	 */
	private String shortCodeCompliance = "NONE";

    private String sourceAddress;

    private int sourceAddressTON = INVALID_TON;

    private int sourceAddressNPI = INVALID_NPI;

    private boolean destPrependPlus;

    private int destDefaultTON = INVALID_TON;

    private int destDefaultNPI = INVALID_NPI;

    private int destSubunit = ADDR_SUBUNIT_UNSET;

    private List<SmppSMSCParameter> smscParameters;

	private List<SmppRouteOverride> routeOverrides;

    private SplitMethod splitMethod;

    /**
     * Defaults to SEVEN_BIT. It is passed to the UDH/SAR path and to getSplitSizeBsedOnEncoding
     * for the NONE path.
     */
    private StringUtility.Encoding encoding = StringUtility.Encoding.SEVEN_BIT;

    /**
     * shouldDeactivateDevice searches this string for an error code.
     */
    private String deactivationErrorCodes;

    /**
     * Defaults to ALL; setNotifyOnDeactivation accepts any string, not just the four constants
     * above.
     */
    private String notifyOnDeactivation = NOTIFY_ON_DEACTIVATION_ALL;

    /**
     * Decodes an XOR-obfuscated string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
        }
        return new String(chars).intern();
    }

    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 92;
            case 1:
                return 96;
            case 2:
                return 33;
            case 3:
                return 27;
            default:
                return 114;
        }
    }

	/**
	 * Default Constructor
	 */
	@SuppressWarnings("deprecation")
	public SmppServiceProvider() {
		// Sets the protocol category to SMPP.
		setProtocolCategory(MessageProtocol.SMPP);
	}

	public String getSplit() {
		return getSplitMethod().toString();
	}

	public List<SmppSMSCParameter> getSmscParameters() {
		return smscParameters;
	}

	public void setSmscParameters(List<SmppSMSCParameter> smscParameters) {
		this.smscParameters = smscParameters;
	}

	public boolean isSupportNewLine() {
		return supportNewLine;
	}

	public void setSupportNewLine(boolean supportNewLine) {
		this.supportNewLine = supportNewLine;
	}

	public String getShortCodeCompliance() {
		return shortCodeCompliance;
	}

	public void setShortCodeCompliance(String shortCodeCompliance) {
		this.shortCodeCompliance = shortCodeCompliance;
	}


    public int getDestDefaultNPI() {
        return destDefaultNPI;
    }

    public void setDestDefaultNPI(int destDefaultNPI) {
        // If the value is rejected, checkNPI throws before the assignment, so the stored NPI is
        // unchanged.
        checkNPI(destDefaultNPI, logString(LogMessages.SMPP_INVALID_DEFAULT_NPI));
        this.destDefaultNPI = destDefaultNPI;
    }

    public void setDestDefaultTON(int destDefaultTON) {
        checkTON(destDefaultTON, logString(LogMessages.SMPP_INVALID_DEFAULT_TON));
        this.destDefaultTON = destDefaultTON;
    }

    public int getDestDefaultTON() {
        return destDefaultTON;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public int getSourceAddressNPI() {
        return sourceAddressNPI;
    }

    public void setSourceAddressNPI(int sourceAddressNPI) {
        checkNPI(sourceAddressNPI, logString(LogMessages.SMPP_INVALID_SRC_NPI));
        this.sourceAddressNPI = sourceAddressNPI;
    }

    public int getSourceAddressTON() {
        return sourceAddressTON;
    }

    public void setSourceAddressTON(int sourceAddressTON) {
        checkTON(sourceAddressTON, logString(LogMessages.SMPP_INVALID_SRC_TON));
        this.sourceAddressTON = sourceAddressTON;
    }


    /**
     * Checks for the known NPI values.
     * Throws AlarmPointInvalidArgumentException when not found.
     */
    private void checkNPI(int npi, String msg) {
        // Accepts 0, 1, 3, 4, 6, 8, 9, 10, 14, 18 and -1. For example, 2 or 5 throws
        // AlarmPointInvalidArgumentException with the caller's message.
        if (npi != 0  // Unknown
                && npi != 1  // ISDN (Phone/ISDN E-164)
                && npi != 1  // Telephony (Phone/ISDN E-164)
                && npi != 3  // Data (X.121)
                && npi != 4  // Telex (F.69)
                && npi != 6  // Land Mobile (E.212)
                && npi != 8  // National
                && npi != 9  // Private
                && npi != 10 // ERMES
                && npi != 14 // Internet (IP)
                && npi != 18 // WAP Client ID
                && npi != INVALID_NPI) {
            throw new AlarmPointInvalidArgumentException(msg);
        }
    }

    /**
     * Checks for the known TON values.
     * Throws AlarmPointInvalidArgumentException when not found.
     */
    private void checkTON(int ton, String msg) {
        // Accepts 0 through 6 and -1; for example, 7 or -2 throws.
        if (ton != 0
                && ton != 0
                && ton != 1
                && ton != 2
                && ton != 3
                && ton != 4
                && ton != 5
                && ton != 6
                && ton != INVALID_TON) {
            throw new AlarmPointInvalidArgumentException(msg);
        }
    }

    @Override
    public boolean getDestPrependPlus() {
        return destPrependPlus;
    }

    public void setDestPrependPlus(boolean destPrependPlus) {
        this.destPrependPlus = destPrependPlus;
    }

    public int getDestSubunit() {
        return destSubunit;
    }

    public void setDestSubunit(int destSubunit) {
        this.destSubunit = destSubunit;
    }

	public List<SmppRouteOverride> getRouteOverrides() {
		return routeOverrides;
	}

	public void setRouteOverrides(List<SmppRouteOverride> routeOverrides) {
        // Checks every entry before the assignment, so one bad entry leaves the previous list in
        // place. A null list fails with NullPointerException in the loop. Source address, reply-to
        // and short-code compliance are not checked.
        for (SmppRouteOverride override : routeOverrides) {
            if (override.getCountryCode() == null) {
                throw new AlarmPointInvalidArgumentException(logString(LogMessages.SMPP_INVALID_OVERRIDE_COUNTRY));
            }
            checkNPI(override.getSourceAddressNPI(), logString(LogMessages.SMPP_INVALID_SRC_NPI));
            checkTON(override.getSourceAddressTON(), logString(LogMessages.SMPP_INVALID_SRC_TON));
        }

		this.routeOverrides = routeOverrides;
	}

    public SplitMethod getSplitMethod() {
        // Returns NONE when no method is set, so callers of getSplit always get a name.
        return splitMethod != null ? splitMethod : SplitMethod.NONE;
    }

    public void setSplitMethod(SplitMethod splitMethod) {
        this.splitMethod = splitMethod;
    }

    public String getDeactivationErrorCodes() {
		return deactivationErrorCodes;
	}

	public void setDeactivationErrorCodes(String deactivationErrorCodes) {
		this.deactivationErrorCodes = deactivationErrorCodes;
	}

    public String getNotifyOnDeactivation() {
        return notifyOnDeactivation;
    }

    public void setNotifyOnDeactivation(String notifyOnDeactivation) {
        this.notifyOnDeactivation = notifyOnDeactivation;
    }

    @Override
    public void accept(ProviderVisitor providerVisitor) {
        providerVisitor.visit(this);
    }

    @Override
    public List<String> optimizeMessage(String msg, boolean isOnGoing, boolean inPP, int maxLength) {
        List<String> output;
        // Splitting is on: the switch uses the splitMethod field directly. MESSAGE_PAYLOAD goes to
        // optimizePayloadMessage, SAR and UDH share the UDH path, and NONE uses the base class
        // split with a size derived from the encoding.
        if (isSplitLongMessages()) {
            switch (splitMethod) {
                case MESSAGE_PAYLOAD:
                    output = optimizePayloadMessage(msg, inPP);
                    break;
                case SAR:
                case UDH:
                    output = optimizeUDHMessage(msg, inPP, encoding, maxLength);
                    break;
                case NONE:
                    output = super.optimizeMessage(true, msg, isOnGoing, inPP, getSplitSizeBsedOnEncoding(encoding, maxLength));
                    break;
                default:
                    // Logs the split method and then throws NotImplementedException.
                    logError(LogMessages.SMPP_SPLIT_METHOD_NOT_SUPPORTED, splitMethod);
                    throw new NotImplementedException(TEXT);
            }
        } else {
            // Splitting is off: the base class gets false and maxLength as given.
            output = super.optimizeMessage(false, msg, isOnGoing, inPP, maxLength);
        }

        return output;
    }

    private List<String> optimizePayloadMessage(String msg, boolean inPP) {
        List<String> result = new ArrayList<String>();

        String content = msg;
        // When inPP is false, the length limit is raised to Integer.MAX_VALUE; a limit of -1 means
        // no truncation at all.
        int messageLength = this.getMaxMessageLength();

        if (!inPP) {
            messageLength = Integer.MAX_VALUE;
        }

        // -1 means the message length is unlimited
        if ((isSplitLongMessages() && getSplitSize() < 65536) || !isSplitLongMessages()) {
            if(messageLength != -1 && msg.length() > messageLength) {
                content = msg.substring(0, messageLength);
            }
            result.add(content);
            return result;
        }

        if (messageLength != -1 && msg.length() > messageLength) {
            content = msg.substring(0, messageLength);
        }
        // Larger split sizes cut the message to the length limit first, then partition it into
        // pieces of getSplitSize() characters.
        result = partitionStringWithContentCheck(content, getSplitSize());
        return result;
    }

    public void setEncoding(StringUtility.Encoding encoding) {
        this.encoding = encoding;
    }

    @Override
    public boolean isSimpleSMSApplicable() {
        // Always true for SMPP providers.
        return true;
    }

    @Override
    public boolean shouldDeactivateDevice(String errorCode) {
        // Needs both strings to be non-empty. Matching is by substring, so the codes "145,200"
        // match the error code "45".
        return !StringUtility.isEmptyString(errorCode) &&
                !StringUtility.isEmptyString(deactivationErrorCodes) &&
                deactivationErrorCodes.contains(errorCode);
    }
}
