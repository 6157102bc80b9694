package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.config.PhoneClass;
import com.mitebex.foundation.utility.StringUtility;

/**
 * SIP Service Provider implementation
 */
public class SipServiceProvider extends ProtocolServiceProviderImpl
{
    private static final long serialVersionUID = 6255214831904399882L;
    
    // Default session size limit
    private static final int DEFAULT_MAX_SESSION_SIZE = 1;
    
    // SIP server default port
    private static final int DEFAULT_SEVER_PORT = 5060;
    
    // AlarmPoint engine gate default port
    private static final int DEFAULT_LOCAL_PORT = 5060;
    
    // Default local RTP max and min port
    private static final int DEFAULT_MAX_RTP_PORT = 65535;
    private static final int DEFAULT_MIN_RTP_PORT = 1025;
    
    // Default session refresh time
    private static final int DEFAULT_SESSION_TIMEOUT = 3600;
    
    // Default register refresh time
    private static final int DEFAULT_REGISTER_TIMEOUT = 60;
    
    // Default attempts time for register timer
    private static final int DEFAULT_REGISTER_ATTEMPTS = 1;
    
    // Default payload number for DTMF in RFC 2833: 101
    private static final int DEFAULT_DTMF_PAYLOAD = 101;
    
    // Default Answering Machine Detection time value
    private static final int DEFAULT_AFTER_GREETING_SILENCE = 800;
    private static final int DEFAULT_BETWEEN_WORDS_SILENCE = 50;
    private static final int DEFAULT_GREETING = 1500;
    private static final int DEFAULT_INITIAL_SILENCE = 2500;
    private static final int DEFAULT_MAXIMUM_NUMBER_OF_WORDS = 3;
    private static final int DEFAULT_MAXIMUM_WORD_LENGTH = 5000;
    private static final int DEFAULT_MINIMUM_WORD_LENGTH = 100;
    private static final int DEFAULT_SILENCE_THRESHOLD = 256;
    private static final int DEFAULT_TOTAL_ANALYSIS_TIME = 5000;
    public static final int MAX_FIELD_LENGTH = 4000;    
    
    private String calloutScript; // holds callout script file
    private String phoneClassString;
    private PhoneClass phoneClass;
    private String localAddress; // AP gate local ip address

    // answering machine detection parameter tunings
    private int afterGreetingSilence = DEFAULT_AFTER_GREETING_SILENCE;
    private int betweenWordsSilence = DEFAULT_BETWEEN_WORDS_SILENCE;
    private int greeting = DEFAULT_GREETING;
    private int initialSilence = DEFAULT_INITIAL_SILENCE;
    private int maximumNumberOfWords = DEFAULT_MAXIMUM_NUMBER_OF_WORDS;
    private int maximumWordLength = DEFAULT_MAXIMUM_WORD_LENGTH;
    private int minimumWordLength = DEFAULT_MINIMUM_WORD_LENGTH;
    private int silenceThreshold = DEFAULT_SILENCE_THRESHOLD;
    private int totalAnalysisTime = DEFAULT_TOTAL_ANALYSIS_TIME;

    public SipServiceProvider()
    {
        setProtocolCategory(MessageProtocol.SIP);
        // The session size must be set after super() has run, since it goes through the range
        // check that allows only 1 to 10; 1 is accepted.
        setSessionMaxSize(DEFAULT_MAX_SESSION_SIZE);
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.engines.providers.ProtocolServiceProviderImpl#checkProtocolData()
     */
    @Override
    public void checkProtocolData()
    {
    }

    /**
     * @return String
     */
    public String getCalloutScript()
    {
        // Return empty string, in case null is return from DB
        if (calloutScript == null)
            return "";
        return calloutScript;
    }

    /**
     * @param calloutScript
     */
    public void setCalloutScript(String calloutScript)
    {
        this.calloutScript = calloutScript;
    }

    /**
     * @return String
     */
    public String getPhoneClassString()
    {
        // Return empty string, in case null is return from DB
        if (phoneClassString == null)
            return "";
        return phoneClassString;
    }

    /**
     * @param phoneClassName
     */
    public void setPhoneClassString(String phoneClassName)
    {
        this.phoneClassString = phoneClassName;
    }

    /**
     * @return String
     */
    public String getLocalAddress()
    {
        // Return empty string, in case null is return from DB
        if (localAddress == null)
            return "";
        return localAddress;
    }

    /**
     * @param localAddress
     */
    public void setLocalAddress(String localAddress)
    {
        this.localAddress = localAddress;
    }

    /**
     * @return PhoneClass
     */
    public PhoneClass getPhoneClass()
    {
        // Parsed lazily once from the stored string and cached; an empty string leaves this null,
        // so callers that need an object call initializePhoneClass first.
        if (phoneClass == null && !StringUtility.isEmptyString(getPhoneClassString()))
            phoneClass = new PhoneClass(getPhoneClassString());

        return phoneClass;
    }

    /**
     * @param phoneClass
     */
    public void setPhoneClass(PhoneClass phoneClass)
    {
        this.phoneClass = phoneClass;
    }

    public void initializePhoneClass()
    {
        // Unlike getPhoneClass, this always builds a fresh object and replaces any cached one,
        // giving an empty PhoneClass when no string is stored.
        if (StringUtility.isEmptyString(getPhoneClassString()))
            setPhoneClass(new PhoneClass());
        else
            setPhoneClass(new PhoneClass(getPhoneClassString()));
    }

    /**
     * @return false if the phone class XML is too long to store, true otherwise
     */
    public boolean updatePhoneClassString()
    {
        // Throws NullPointerException if no phone class is set and the stored string is empty.
        final String valueXML = getPhoneClass().getValueXML();

        // The 4000-character limit is MAX_FIELD_LENGTH; when it is exceeded the stored string is
        // left unchanged and the caller gets false.
        if (valueXML.length() > MAX_FIELD_LENGTH)
        {
            return false;
        }
        setPhoneClassString(valueXML);
        return true;
    }

    /**
     * @return afterGreetingSilence
     */
    public int getAfterGreetingSilence()
    {
        return afterGreetingSilence;
    }

    /**
     * @param afterGreetingSilence
     */
    public void setAfterGreetingSilence(int afterGreetingSilence)
    {
        this.afterGreetingSilence = afterGreetingSilence;
    }

    /**
     * @return betweenWordsSilence
     */
    public int getBetweenWordsSilence()
    {
        return betweenWordsSilence;
    }

    /**
     * @param betweenWordsSilence
     */
    public void setBetweenWordsSilence(int betweenWordsSilence)
    {
        this.betweenWordsSilence = betweenWordsSilence;
    }

    /**
     * @return greeting
     */
    public int getGreeting()
    {
        return greeting;
    }

    /**
     * @param greeting
     */
    public void setGreeting(int greeting)
    {
        this.greeting = greeting;
    }

    /**
     * @return initialSilence
     */
    public int getInitialSilence()
    {
        return initialSilence;
    }

    /**
     * @param initialSilence
     */
    public void setInitialSilence(int initialSilence)
    {
        this.initialSilence = initialSilence;
    }

    /**
     * @return maximumNumberOfWords
     */
    public int getMaximumNumberOfWords()
    {
        return maximumNumberOfWords;
    }

    /**
     * @param maximumNumberOfWords
     */
    public void setMaximumNumberOfWords(int maximumNumberOfWords)
    {
        this.maximumNumberOfWords = maximumNumberOfWords;
    }

    /**
     * @return maximumWordLength
     */
    public int getMaximumWordLength()
    {
        return maximumWordLength;
    }

    /**
     * @param maximumWordLength
     */
    public void setMaximumWordLength(int maximumWordLength)
    {
        this.maximumWordLength = maximumWordLength;
    }

    /**
     * @return minimumWordLength
     */
    public int getMinimumWordLength()
    {
        return minimumWordLength;
    }

    /**
     * @param minimumWordLength
     */
    public void setMinimumWordLength(int minimumWordLength)
    {
        this.minimumWordLength = minimumWordLength;
    }

    /**
     * @return silenceThreshold
     */
    public int getSilenceThreshold()
    {
        return silenceThreshold;
    }

    /**
     * @param silenceThreshold
     */
    public void setSilenceThreshold(int silenceThreshold)
    {
        this.silenceThreshold = silenceThreshold;
    }

    /**
     * @return totalAnalysisTime
     */
    public int getTotalAnalysisTime()
    {
        return totalAnalysisTime;
    }

    /**
     * @param totalAnalysisTime
     */
    public void setTotalAnalysisTime(int totalAnalysisTime)
    {
        this.totalAnalysisTime = totalAnalysisTime;
    }
}
