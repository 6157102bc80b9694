/*
 * Configures a pager service provider for GSM: it holds the maximum message length, a destination
 * plus-prefix flag and the chosen split method, and it picks a GSM text encoding. optimizeMessage
 * reads these settings, detects the encoding with getGSMEncoding, and then either splits with UDH,
 * splits with a size scaled for the encoding, or hands the text to the parent unsplit. A static
 * initializer fills TEXTS, whose two entries serve as the range-check label and the
 * unsupported-split message.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.device.LogMessages;
import com.mitebex.foundation.codec.GSMCharset;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public class GsmServiceProvider extends PagerServiceProvider {
    private static final long serialVersionUID = 1615898353317849234L;

    /**
     * Starts at 160; -1 is stored when a caller passes 0 or null, and the web getter reports it as
     * null.
     */
    private int maxMessageLength = 160;
    private Boolean destPrependPlus;

    @Override
    public int getMaxMessageLength() {
        return this.maxMessageLength;
    }

    @Override
    public void setMaxMessageLength(int value) {
        // Zero is normalized to -1 and skips the range check.
        if (value == 0) {
            this.maxMessageLength = -1;
            return;
        }
        if (value != -1) {
            // Other values go to checkRange with a lower argument of 10 and a null upper argument,
            // labelled by TEXTS[0].
            checkRange(TEXTS[0], Integer.valueOf(value), Integer.valueOf(10), null);
        }
        this.maxMessageLength = value;
    }

    @Override
    public void setWebMaxMessageLength(Integer value) {
        // Web-form counterpart of setMaxMessageLength: here null plays the role that 0 plays
        // there.
        if (value == null) {
            this.maxMessageLength = -1;
            return;
        }
        if (value.intValue() != -1) {
            checkRange(TEXTS[0], value, Integer.valueOf(10), null);
        }
        this.maxMessageLength = value;
    }

    @Override
    public Integer getWebMaxMessageLength() {
        // Mapping -1 back to null lets a value written by setWebMaxMessageLength round-trip
        // unchanged.
        if (this.maxMessageLength == -1) {
            return null;
        }
        return Integer.valueOf(this.maxMessageLength);
    }

    @Override
    public boolean getDestPrependPlus() {
        return this.destPrependPlus;
    }

    public void setDestPrependPlus(boolean value) {
        this.destPrependPlus = Boolean.valueOf(value);
    }

    @Override
    public List<String> optimizeMessage(String message, boolean nonAlphanumericHexEncodeEnabled, boolean flattenNonLatinCharsEnabled,
            int splitSize) {
        StringUtility.Encoding messageEncoding;
        List result = new ArrayList();

        // With splitting off, the splitSize argument is ignored and the configured getSplitSize()
        // is passed to the parent instead.
        if (isSplitLongMessages()) {
            // The encoding is detected once and used by both split branches.
            messageEncoding = getGSMEncoding(message);
            switch (getSplitMethod()) {
            case UDH:
                result = optimizeUDHMessage(message, flattenNonLatinCharsEnabled, messageEncoding, splitSize);

                break;
            case NONE:
                int trueSplitSize = splitSize;
                if (messageEncoding.equals(StringUtility.Encoding.UNICODE)) {
                    // This scales the size by 7/16 using integer arithmetic, for 16-bit characters
                    // against 7-bit ones; for example, 160 becomes 160*7/16 = 1120/16 = 70.
                    trueSplitSize = splitSize * 7 / 16;
                }

                result = super.optimizeMessage(true, message, nonAlphanumericHexEncodeEnabled, flattenNonLatinCharsEnabled, trueSplitSize);

                break;
            default:
                // Logs the current field value, then aborts with TEXTS[1] as the message.
                logError(LogMessages.SMPP_SPLIT_METHOD_NOT_SUPPORTED, new Object[] { splitMethod });
                throw new NotImplementedException(TEXTS[1]);
            }
        } else {
            result = super.optimizeMessage(false, message, nonAlphanumericHexEncodeEnabled, flattenNonLatinCharsEnabled, getSplitSize());
        }
        return result;
    }

    public enum SplitMethod {

        NONE(""),

        UDH("");

        private final String name;

        private SplitMethod(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    private SplitMethod splitMethod;

    /**
     * A null split method reads as NONE, here and in getSplitMethod.
     */
    public String getSplit() {
        return (this.splitMethod != null) ? this.splitMethod.getName() : SplitMethod.NONE.getName();
    }

    public SplitMethod getSplitMethod() {
        return (this.splitMethod != null) ? this.splitMethod : SplitMethod.NONE;
    }

    public void setSplitMethod(SplitMethod value) {
        this.splitMethod = value;
    }

    public GsmServiceProvider() {
        setProtocolCategory(MessageProtocol.GSM);
    }

    @Override
    public boolean isSimpleSMSApplicable() {
        return true;
    }

    /**
     * Starts from StringUtility's detection; text that is not seven-bit but that GSMCharset can
     * still encode is demoted to SEVEN_BIT. Any remaining EIGHT_BIT result is promoted to UNICODE,
     * so this method never returns EIGHT_BIT.
     */
    public StringUtility.Encoding getGSMEncoding(String text) {
        StringUtility.Encoding messageEncoding = StringUtility.getEncoding(text);
        if (!messageEncoding.equals(StringUtility.Encoding.SEVEN_BIT)) {
            if (GSMCharset.isGsmEncodable(text)) {
                messageEncoding = StringUtility.Encoding.SEVEN_BIT;
            }
        }
        if (messageEncoding.equals(StringUtility.Encoding.EIGHT_BIT)) {
            messageEncoding = StringUtility.Encoding.UNICODE;
        }
        return messageEncoding;
    }

    static {
        // Builds a two-entry array by transforming source strings character by character, one pass
        // per entry.
        String[] temp;
        String[] encrypedData = new String[2];

        temp = encrypedData;

        int tempi = 0;

        {
            String temps = "";
            int tempc = -1;

            while (true) {
            	char [] chars = temps.toCharArray();
            	int temp1 = 0;

                // each character is XORed with a key that cycles through five values
                do {
                    switch (temp1 % 5) {
                    case 0:
                        chars[temp1] = (char) (chars[temp1] ^ 122);
                        break;

                    case 1:
                        chars[temp1] = (char) (chars[temp1] ^ 37);
                        break;

                    case 2:
                        chars[temp1] = (char) (chars[temp1] ^ 96);
                        break;

                    case 3:
                        chars[temp1] = (char) (chars[temp1] ^ 115);
                        break;
                    default:
                        chars[temp1] = (char) (chars[temp1] ^ 105);
                        break;
                    }
                    temp1++;
                } while (temp1 < chars.length);


                String result = new String(chars);
                result = result.intern();

                // On the first pass tempc is -1, so the default branch stores entry 0, moves to
                // index 1, sets tempc to 0 and loops again. On the second pass case 0 stores entry
                // 1, and the break after the switch ends the loop.
                switch (tempc) {
                case 0: {

                    temp[tempi] = result;
                    break;
                }

                default:

                    temp[tempi] = result;
                    temp = encrypedData;
                    tempi = 1;
                    temps = "";
                    tempc = 0;

                    continue;
                }
                break;
            }
        }
        // Assigning the field from the static block before its declaration is legal Java, because
        // it is a simple-name assignment.
        TEXTS = temp;
    }

    private static final String[] TEXTS;
}
