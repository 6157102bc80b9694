/*
 * HTTP-based Twilio callout provider whose constructor sets the category to TWILIOCALLOUT. It
 * stores to and from values plus status-callback and interaction-script URLs, none of them
 * validated because checkProtocolData is empty. getParametersAndSystemFlags merges the inherited
 * parameters with one fixed system entry. getFullParameters ignores the country code and returns
 * the configured parameters unchanged.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.engines.providers.parameter.CustomNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class TwilioCalloutServiceProvider extends HttpClientDefaultServiceProvider
{
    private static final long serialVersionUID = 1L;

    /**
     * Static and mutable, so every instance shares this map and any change to it affects all of
     * them.
     */
    private static Map<String, String> SYSTEM_PARAMETERS = new HashMap<String, String>();

    static
    {
        // SendDigits maps to the literal template "$(extension)"; the map stores it without
        // substitution.
        SYSTEM_PARAMETERS.put("SendDigits", "$(extension)");
    }

    private String to;
    private String from;
    private String statusCallBackUrl;
    private String interactionScriptUrl;

    public TwilioCalloutServiceProvider()
    {
        super();
        setProtocolCategory(MessageProtocol.TWILIOCALLOUT);
    }

    public List<CustomNameValuePair> getParametersAndSystemFlags()
    {
        // Always passes the shared map and true; the parent method decides what the flag does.
        return super.getParametersAndSystemFlags(SYSTEM_PARAMETERS, true);
    }

    @Override
    public void checkProtocolData()
    {
    }

    /**
     * @return the statusCallBackUrl
     */
    public String getStatusCallBackUrl()
    {
        return statusCallBackUrl;
    }

    @Override
    public boolean isSimpleSMSApplicable()
    {
        return false;
    }

    public String getTo()
    {
        return to;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public String getFrom()
    {
        return from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public String getInteractionScriptUrl()
    {
        return interactionScriptUrl;
    }

    public void setStatusCallBackUrl(String statusCallBackUrl)
    {
        this.statusCallBackUrl = statusCallBackUrl;
    }

    public void setInteractionScriptUrl(String interactionScriptUrl)
    {
        this.interactionScriptUrl = interactionScriptUrl;
    }

    @Override
    public boolean isConferenceApplicable()
    {
        return false;
    }

    @Override
    public boolean ndaProcessable()
    {
        return false;
    }

    @Override
    public List<NameValuePair> getFullParameters(String countryCode)
    {
        // countryCode is not used, so every country gets the same list.
        List<NameValuePair> nameValuePairs = getParameters();
        
        return nameValuePairs;
    }

}
