package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.utility.StringUtility.Encoding;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.validation.constraints.NotNull;

/**
 * The Pager protocol adds the ability to split a single notification message
 * into multiple messages for transmission.
 */

public class PagerServiceProvider extends ProtocolServiceProviderImpl {

    private static final long serialVersionUID = 145015167287889685L;
    /**
     * Single space character
     */
    public static final int SPACE = 0x20; // single space
    /**
     * String constant for Word delimiter
     */
    public static final String WORD_DELIMITER = " ";
    /**
     * Return of carriage character
     */
    public static final int RETURN_CARRIAGE = 0x0d;
    /**
     * Default unlimited size value
     */
    public static final int UNLIMITED = -1;
    /**
     * Default size value for split size.
     */
    public static final int DEFAULT_SPLIT_SIZE = 160;
    /**
     * Default size value for maximum PIN length.
     */
    public static final int DEFAULT_MAX_PIN_LENGTH = 100;
    /**
     * Normal deduction char length for UDH message
     */
    public static final int NORMAL_DEDUCTION = 10;
    /**
     * 16 bit char message deduction
     */
    public static final int SIXTEEN_BITS_DEDUCTION = 6;
    /**
     * Minimum message length.
     */
    public static final int MIN_MESSAGE_LENGTH = 10;

    /**
     * Maximum length of the final message to be delivered.
     */
    private int maxMessageLength = UNLIMITED;

    /**
     * When false, optimizeMessage never splits and only truncates the message to the maximum
     * message length.
     */
    private boolean splitLongMessages = false;
    /**
     * The maximum size allowed for a single message before splitting.
     */
    private int splitSize = DEFAULT_SPLIT_SIZE;

    /**
     * Maximum length of user PIN.
     */
    private int maxPINLength = DEFAULT_MAX_PIN_LENGTH;

    /**
     * Plain flag with no effect inside this class; it is only stored and returned.
     */
    private boolean singleDelivery;


    /**
     * Returns the maximun length of the message to be sent across this protocol
     *
     * @return the maximum length of this message
     */
    public int getMaxMessageLength() {
        return maxMessageLength;
    }

    /**
     * Sets the maximum length of the message to be sent
     *
     * @param maxMessageLength the length of the message to be sent
     */
    public void setMaxMessageLength(int maxMessageLength) {
        // Zero and -1 both end up stored as UNLIMITED, so callers never see 0 back from the
        // getter.
        if (maxMessageLength == 0) {
            // 0 means unlimited; internally unlimited is stored as -1.
            this.maxMessageLength = UNLIMITED;
        } else {
            // Any other value must be at least MIN_MESSAGE_LENGTH; checkRange is given no upper
            // bound.
            if (maxMessageLength != UNLIMITED) {
                checkRange("Maximum Message Length",
                        Integer.valueOf(maxMessageLength),
                        Integer.valueOf(MIN_MESSAGE_LENGTH), null);
            }
            this.maxMessageLength = maxMessageLength;
        }
    }

    public int getMaxPINLength() {
        return maxPINLength;
    }

    public boolean isMaxPINLengthSet() {
        return maxPINLength != UNLIMITED;
    }

    /**
     * Same rules as setMaxMessageLength, but with a lower bound of 1: zero or -1 means unlimited.
     */
    public void setMaxPINLength(int maxPINLength) {
        if (maxPINLength == 0) {
            this.maxPINLength = UNLIMITED;
        } else {
            if (maxPINLength != UNLIMITED) {
                checkRange("Maximum PIN Length", Integer.valueOf(maxPINLength),
                        Integer.valueOf(1), null);
            }
            this.maxPINLength = maxPINLength;
        }
    }

    /**
     * Unlimited maps to null here, so the web form sees "no value" rather than -1.
     */
    public Integer getWebMaxPINLength() {
        if (maxPINLength == UNLIMITED) {
            return null;
        } else {
            return Integer.valueOf(maxPINLength);
        }
    }

    /**
     * Unlike setMaxPINLength, zero is not treated as unlimited here and is passed on to
     * checkRange.
     */
    public void setWebMaxPINLength(final Integer webMaxPINLength) {
        if (webMaxPINLength == null) {
            maxPINLength = UNLIMITED;
        } else {
            if (webMaxPINLength.intValue() != UNLIMITED) {
                checkRange("Maximum PIN Length", webMaxPINLength,
                        Integer.valueOf(1), null);
            }
            maxPINLength = webMaxPINLength.intValue();
        }

    }

    /**
     * For setting from Web File.
     *
     * @param webMaxMessageLength The maximum message length. null or -1 indicates no
     *                            maximum,
     */
    public void setWebMaxMessageLength(final Integer webMaxMessageLength) {
        if (webMaxMessageLength == null) {
            this.maxMessageLength = UNLIMITED;
        } else {
            if (webMaxMessageLength.intValue() != UNLIMITED) {
                checkRange("Maximum Message Length", webMaxMessageLength,
                        Integer.valueOf(MIN_MESSAGE_LENGTH), null);
            }

            this.maxMessageLength = webMaxMessageLength.intValue();
        }

    }

    /**
     * For the Web file. Returns null if Unlimited.
     *
     * @return The maximum Message Length or null for unlimited.
     */
    public Integer getWebMaxMessageLength() {
        if (this.maxMessageLength == UNLIMITED) {
            return null;
        } else {
            return this.maxMessageLength;
        }
    }

    /**
     * For the Web file. Returns null if Unlimited.
     *
     * @return The split size or null for unlimited.
     */
    public Integer getWebSplitSize() {
        if (this.splitSize == UNLIMITED) {
            return null;
        } else {
            return this.splitSize;
        }
    }

    /**
     * For setting from Web File.
     *
     * @param webSplitSize The split size. null or -1 indicates no max,
     */
    public void setWebSplitSize(final Integer webSplitSize) {
        // Zero is not mapped to UNLIMITED here, unlike setSplitSize, and goes to checkRange.
        if (webSplitSize == null) {
            this.splitSize = UNLIMITED;
        } else {
            if (webSplitSize.intValue() != UNLIMITED) {
                checkRange("Split Size", webSplitSize,
                        Integer.valueOf(MIN_MESSAGE_LENGTH), null);
            }
            this.splitSize = webSplitSize.intValue();
        }

    }

    public boolean isSingleDelivery() {
        return singleDelivery;
    }

    public void setSingleDelivery(boolean singleDelivery) {
        this.singleDelivery = singleDelivery;
    }

    public boolean isSplitLongMessages() {
        return this.splitLongMessages;
    }

    /**
     * Whether or not to split long messages
     *
     * @param splitLongMessages the split long messages
     */
    public void setSplitLongMessages(boolean splitLongMessages) {
        this.splitLongMessages = splitLongMessages;
    }

    /**
     * Returns the split size. This is the maximum number of characters
     * to include in a message.
     *
     * @return the split size -1 if unlimited
     */
    public int getSplitSize() {
        return splitSize;
    }

    /**
     * Sets the split size. This is the maximum number of characters
     * to include in a message. 0 or -1 means unlimited.
     *
     * @param splitSize the split size -1 if unlimited
     */
    public void setSplitSize(int splitSize) {
        // Both 0 and -1 are stored as UNLIMITED; any other value must be at least
        // MIN_MESSAGE_LENGTH.
        if (splitSize != 0 && splitSize != UNLIMITED) {
            checkRange("Split Size", Integer.valueOf(splitSize),
                    Integer.valueOf(MIN_MESSAGE_LENGTH), null);
            this.splitSize = splitSize;
        } else {
            this.splitSize = UNLIMITED;
        }
    }

    /**
     * Checks the data in the pager service provider
     *
     * @throws AlarmPointInvalidDataException if a length or the split size is invalid
     */
    @Override
    public void checkProtocolData() {
        // Only -1 is accepted as a negative value; the setters already keep other negatives out
        // when range checks reject them.
        if (getMaxMessageLength() < 0 && getMaxMessageLength() != UNLIMITED) {
            throw new AlarmPointInvalidDataException(
                    logString(LogMessages.PAGER_INVALID_MSG_LEN_ERROR));
        }
        if (getMaxPINLength() < 0 && getMaxPINLength() != UNLIMITED) {
            throw new AlarmPointInvalidDataException(
                    logString(LogMessages.PAGER_INVALID_PIN_LEN_ERROR));
        }
        // An unlimited split size (-1) is rejected only when splitting is turned on.
        if (isSplitLongMessages() && getSplitSize() <= 0) {
            throw new AlarmPointInvalidDataException(
                    logString(LogMessages.PAGER_INVALID_SPLIT_LEN_ERROR));
        }
    }

    /**
     * This method splits a message string based on the size of the total
     * string and on the max size of messages. Words are kept together where
     * possible; each message is limited to the max size provided.
     *
     * @param messageParameter The message string to be splited
     * @param sizeOfPartitions maximum size allowed for a partition
     * @return A list of strings generated after the splitting
     */
    protected List<String> partitionStringWithContentCheck(String messageParameter, int sizeOfPartitions) throws AlarmPointInvalidDataException {
        int messageLength;
        // Length of current partition
        int currentPartitionLength;
        int lengthIfAdd;
        int count;
        List<String> result = new ArrayList<String>();

        // Trim the string to remove any white space
        String message = messageParameter.trim();

        // If string is less than the max size then there is no truncation.
        messageLength = message.length();
        // A message shorter than the partition size stays whole. A trimmed empty message gives one
        // empty entry.
        if (messageLength < sizeOfPartitions) {
            result.add(message);
        } else {
            // Tokenize the message to get words/
            StringTokenizer tokenizedMessage = new StringTokenizer(message);
            StringBuffer currentBuffer = new StringBuffer();
            currentPartitionLength = 0;

            // While there are still words to be processed
            while (tokenizedMessage.hasMoreTokens()) {
                // Get the next word
                String nextWord = tokenizedMessage.nextToken();
                // How long is this word?
                int nextWordLength = nextWord.length();
                // Will this word fit in the current Partition
                lengthIfAdd = currentPartitionLength + nextWordLength;
                // Strictly less, so there is still room for the trailing space that gets counted
                // below.
                if (lengthIfAdd < sizeOfPartitions) {
                    // the complete word fit in this partition. Add the word to the currentBuffer
                    currentBuffer.append(nextWord);
                    currentBuffer.append(WORD_DELIMITER);
                    // add one for the space
                    currentPartitionLength += nextWordLength + 1;
                } else {
                    // An exact fit closes the partition with no trailing space, and a fresh
                    // partition begins.
                    if (lengthIfAdd == sizeOfPartitions) {
                        // The word fits exactly in the current Size. Add the word to the currentBuffer
                        currentBuffer.append(nextWord);
                        // Store the current buffer in the result.
                        result.add(currentBuffer.toString());
                        currentBuffer.setLength(0); // reinitialize the buffer
                        currentPartitionLength = 0; // reset the length counter
                    } else { // length would exceed the current partition size.
                        if (lengthIfAdd > sizeOfPartitions) {
                            if (nextWordLength > sizeOfPartitions) {
                                // Handle the case where the length of the word itself exceeds the max length by itself.
                                // This means we need to chop the word up
                                // and add each full cut as a separate partition.
                                // Then any remaining characters will become the currentBuffer and processing will continue w/ that string ...
                                if (currentBuffer.length() > 0) {
                                    result.add(currentBuffer.toString());
                                }
                                currentBuffer.setLength(0);
                                int j = 1;
                                // Cuts full-size pieces while more than one piece remains. For
                                // example, a 25-character word with size 10 gives pieces 0-10 and
                                // 10-20; the last 5 characters are carried into the buffer.
                                for (; ((j * sizeOfPartitions) < nextWordLength); j++) {
                                    currentBuffer.append(nextWord.substring((j - 1) * sizeOfPartitions, j * sizeOfPartitions));
                                    result.add(currentBuffer.toString());
                                    currentBuffer.setLength(0);
                                }
                                // Now stick the rest in the buffer
                                currentBuffer.append(nextWord.substring((j - 1) * sizeOfPartitions));
                            } else {
                                // The buffer is full store into the result and reset the currentBuffer.
                                // So that the word can be added to the currentBuffer.
                                // Remove the last white space character before adding to the result.
                                count = currentBuffer.length() - 1;
                                // The buffer can be empty when a previous partition closed
                                // exactly, so no empty partition is added.
                                if (count >= 0) {
                                    char temp = currentBuffer.charAt(count);
                                    // drop a trailing space or carriage return.
                                    if (temp == SPACE || temp == RETURN_CARRIAGE) {
                                        currentBuffer.deleteCharAt(count);
                                    }
                                    result.add(currentBuffer.toString());
                                }
                                currentBuffer.setLength(0);
                                currentBuffer.append(nextWord);

                            }
                            // add the white space before adding the next word or beginning the next word in the next
                            // partition.
                            currentBuffer.append(WORD_DELIMITER);
                            // The length is recounted from the buffer because it now holds a
                            // carried-over word plus a space.
                            currentPartitionLength = currentBuffer.length();
                        }
                    }
                }
            }
            // add the last buffer to the result...
            if (currentBuffer.length() > 0) {
                // The buffer is never only whitespace here, since tokens hold no spaces and the
                // last word stays. That keeps charAt from seeing an empty buffer.
                count = currentBuffer.length() - 1;
                char temp = currentBuffer.charAt(count);

                // Strip white space off of the end of the buffer.
                while (count >= 0 && (Character.isWhitespace(temp))) {
                    currentBuffer.deleteCharAt(count);
                    count = currentBuffer.length() - 1;
                    temp = currentBuffer.charAt(count);
                }
                // Append the rest to the last partition if it still fits there.
                if (result.size() > 0 && sizeOfPartitions - result.get(result.size() - 1).length() > currentBuffer.length()) {
                    int index = result.size() - 1;
                    String partialMessage = result.get(index);
                    partialMessage = partialMessage + " " + currentBuffer.toString();
                    result.set(index, partialMessage);
                } else {
                    result.add(currentBuffer.toString());
                }
            }
        }
        // Return the result
        return result;

    }

    /**
     * This method will partition the message based on a fixed order.
     * It takes the message and will divide the message into multiple parts
     * if size is larger then the specified sizeofPartitions. If the message
     * gets partitioned then it will return the list that contains the partitioned Strings
     * otherwise it will return a list with the message itself.
     *
     * @param message          message text
     * @param sizeOfPartitions maximum size allowed for a message
     * @return List containing list of partitions
     */

    protected List<String> partitionString(String message, int sizeOfPartitions) {
        int messageLength = message.length();
        List<String> splitedMessage = null;
        if (messageLength < sizeOfPartitions) {
            splitedMessage = new ArrayList<String>();
            splitedMessage.add(message);
        } else {
            // Ceiling division. For example, 25 characters with size 10 gives 3 parts of 10, 10
            // and 5.
            int numOfPartitions = (int) (messageLength / sizeOfPartitions);
            if (messageLength % sizeOfPartitions != 0) {
                numOfPartitions++;
            }
            splitedMessage = new ArrayList<String>();
            int endIndex = sizeOfPartitions;
            int startIndex = 0;
            String part = message.substring(startIndex, endIndex);
            splitedMessage.add(part);
            for (int i = 1; i < numOfPartitions; i++) {
                startIndex = endIndex;
                endIndex += sizeOfPartitions;
                if (endIndex > messageLength) {
                    endIndex = messageLength;
                }
                part = message.substring(startIndex, endIndex);
                splitedMessage.add(part);
            }

        }
        return splitedMessage;
    }


    /**
     * Shortcut that always adds part headers.
     */
    public List<String> optimizeMessage(String message, boolean checkContent, boolean trunked, int splitSize) {
        return optimizeMessage(true, message, checkContent, trunked, splitSize);
    }

    /**
     * This method will take the message and, if long messages are split,
     * split it into partitions of the given size, optionally prefixed with
     * a part header such as "(01) ". Otherwise the message is only truncated
     * to the maximum message length.
     *
     * @param addPartHeader - whether to prefix each part with its number
     * @param message       - the message to be optimized
     * @param checkContent  - whether to split at word boundaries
     * @param trunkedIfNeed - whether or not to truncate message if max message length is set
     * @param onlySplitSize - the size of each split message
     * @return the list of split messages in the appropriate order
     */
    public List<String> optimizeMessage(boolean addPartHeader, String message, boolean checkContent,
                                        boolean trunkedIfNeed, int onlySplitSize) {
        List<String> optimizedPartitions = new ArrayList<String>();
        String originalContent = message;

        int maxMessageLength = getMaxMessageLength();
        if (!trunkedIfNeed) {
            // Without truncation, MAX_VALUE means every message is shorter than the limit, so
            // truncateMessge returns it unchanged.
            maxMessageLength = Integer.MAX_VALUE;
        }

        if (isSplitLongMessages()) {
            String truncatedContent = truncateMessge(originalContent, maxMessageLength);
            // leave room for the part header
            int finalSplit = onlySplitSize > 5 ? onlySplitSize - 5 : onlySplitSize;
            if (!addPartHeader) finalSplit = onlySplitSize;
            // Do the split
            if (checkContent) {
                optimizedPartitions = partitionStringWithContentCheck(truncatedContent, finalSplit);
            } else {
                optimizedPartitions = partitionString(truncatedContent, finalSplit);
            }
            // A single part gets no header.
            if (optimizedPartitions.size() > 1 && addPartHeader) {
                for (int i = 0; i < optimizedPartitions.size(); i++) {
                    if (i < 9) {
                        optimizedPartitions.set(i, "(0" + (i + 1) + ") " + optimizedPartitions.get(i));
                    } else {
                        optimizedPartitions.set(i, "(" + (i + 1) + ") " + optimizedPartitions.get(i));
                    }
                }
            }
        } else {
            // Only this branch applies when splitting is off; the split size is not used at all.
            if (maxMessageLength != PagerServiceProvider.UNLIMITED && message.length() > maxMessageLength) {
                String truncatedContent = originalContent.substring(0, maxMessageLength);
                optimizedPartitions.add(truncatedContent);
            } else {
                optimizedPartitions.add(originalContent);
            }
        }
        return optimizedPartitions;
    }

    /**
     * Separate optimization for UDH message
     *
     * @param message         the message to be optimized
     * @param truncatedIfNeed whether to truncate to the max message length
     * @param encoding        the message encoding
     * @param onlySplitSize   the split size before encoding adjustment
     * @return the list of message parts
     */
    protected List<String> optimizeUDHMessage(String message, boolean truncatedIfNeed, Encoding encoding,
                                              int onlySplitSize) {
        List<String> optimizedPartitions = new ArrayList<String>();
        String originalContent = message;

        int maxMessageLength = getMaxMessageLength();
        if (!truncatedIfNeed) {
            maxMessageLength = Integer.MAX_VALUE;
        }

        if (isSplitLongMessages()) {
            String truncatedContent = truncateMessge(originalContent, maxMessageLength);
            optimizedPartitions = partitionUDHString(truncatedContent, onlySplitSize, encoding);
        } else {
            optimizedPartitions.add(truncateMessge(originalContent, maxMessageLength));
        }
        return optimizedPartitions;
    }

    /**
     * Truncate message if necessary.
     *
     * @param originalContent the message
     * @param truncateSize    the maximum length, -1 for unlimited
     * @return the possibly truncated message
     */
    private String truncateMessge(String originalContent, int truncateSize) {
        if (truncateSize == PagerServiceProvider.UNLIMITED
                || originalContent.length() <= truncateSize) {
            return originalContent;
        }

        return originalContent.substring(0, truncateSize);
    }

    /**
     * Scales the character budget by bits per character. For example, 160 gives 140 for EIGHT_BIT
     * and 70 for UNICODE; any other encoding keeps 160.
     */
    protected int getSplitSizeBsedOnEncoding(Encoding encoding, int defaultSplitSize) {
        if (encoding.equals(Encoding.EIGHT_BIT)) { // UDH 8 bits message
            return defaultSplitSize * 7 / 8;
        } else if (encoding.equals(Encoding.UNICODE)) { // UDH 16 bits message
            return defaultSplitSize * 7 / 16;
        } else { // UDH normal message
            return defaultSplitSize;
        }
    }

    /**
     * Split the message which was tagged with UDH
     *
     * @param message                 the message
     * @param defaultSizeOfPartitions the split size before encoding adjustment
     * @param encoding                the message encoding
     * @return the list of message parts
     */
    private List<String> partitionUDHString(String message, int defaultSizeOfPartitions,
                                            Encoding encoding) {

        List<String> splittedMessage = new ArrayList<String>();
        int messageLength = message.length();
        int bitDependedSizeOfPartitions = getSplitSizeBsedOnEncoding(encoding, defaultSizeOfPartitions);

        // no need to split message
        if (messageLength < bitDependedSizeOfPartitions) {
            splittedMessage.add(message);
        } else {
            int deduction;
            if (encoding.equals(Encoding.UNICODE)) {  // UDH 16 bits message
                deduction = SIXTEEN_BITS_DEDUCTION;
            } else {  // UDH 8 bits message or normal message
                deduction = NORMAL_DEDUCTION;
            }
            // The deduction is skipped when it would leave a size of zero or less, so the division
            // below never divides by zero unless the scaled size is itself zero.
            int realSizeOfPartitions = bitDependedSizeOfPartitions - deduction > 0 ? bitDependedSizeOfPartitions - deduction : bitDependedSizeOfPartitions;
            // Ceiling division, as in partitionString, over the size after the deduction.
            int numOfPartitions = (int) (messageLength / realSizeOfPartitions);


            if (messageLength % realSizeOfPartitions != 0) {
                numOfPartitions++;
            }
            int startIndex = 0;
            int endIndex = realSizeOfPartitions;
            String part = message.substring(startIndex, endIndex);
            splittedMessage.add(part);
            for (int i = 1; i < numOfPartitions; i++) {
                startIndex = endIndex;
                endIndex += realSizeOfPartitions;
                if (endIndex > messageLength) {
                    endIndex = messageLength;
                }
                part = message.substring(startIndex, endIndex);
                splittedMessage.add(part);
            }
        }

        return splittedMessage;
    }

    /**
     * Shortens the message body so that the trailing response text fits
     * within the maximum message length.
     *
     * @param body           the message body ending with the responses
     * @param responseLength the length of the trailing response text
     * @return the adjusted body
     */
    public String adjustMessageForResponses(@NotNull String body, Object responseLength) {
        // Shortens only when a positive limit is set and the body is over it. responseLength must
        // parse as an int, or parseInt throws.
        if (responseLength != null && isMaxMessageLengthSet() && body.length() > getMaxMessageLength()) {
            int responseLengthInt = Integer.parseInt(responseLength.toString());
            int msgLength = body.length() - responseLengthInt;

            //if responseLengthInt > maxMessageLength, set msgAllowedLength to minimum length
            int msgAllowedLength = Math.max(getMaxMessageLength() - responseLengthInt, MIN_MESSAGE_LENGTH);
            msgLength = Math.min(msgLength, msgAllowedLength);

            // The last 3 of the allowed characters become "..." when there is room for them. For
            // example, an allowed length of 50 keeps 47 characters plus "...".
            String newBody = msgLength > 3 ? body.substring(0, msgLength - 3) + "..." : body
                    .substring(0, msgLength);
            // The response text is copied unchanged from the end of the original body.
            newBody = newBody
                    + body.substring(body.length() - responseLengthInt, body.length());
            return newBody;
        }

        return body;
    }

    private boolean isMaxMessageLengthSet() {
        return getMaxMessageLength() > 0;
    }

}
