/*
 * Builds the HTML fragment that previews how a recipient can answer an SMS by reply.
 * generateSmsResponsePreview walks the response choices in order, numbers them from 1, and formats
 * each one through a localized pattern. Choice text comes from ApplicationMessageUtil for the
 * stored recipient and is HTML-escaped, and a highlighted localized sample stands in when that
 * text is empty. Every localized string is resolved through the same chain of preferred, then
 * site, then default language, with the bundle fetched on each lookup.
 */
package com.quabelor.reb.services.deploy;

import com.mitebex.apex.Utf8ResourceBundle;
import com.mitebex.apex.model.Recipient;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.panel.Choice;
import com.quabelor.reb.client.panel.ResponseChoice;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class SMSPreviewContentBuilder
{
    private static final String MESSAGE_BUNDLE = "resources.SMSPreviewContentBuilder";
    private static final String SMS_RESPONSE_PREVIEW_MESSAGE_PREFIX = "SMS_RESPONSE_PREVIEW_MESSAGE_PREFIX";
    private static final String SMS_RESPONSE_PREVIEW_MESSAGE_PART = "SMS_RESPONSE_PREVIEW_MESSAGE_PART";
    private static final String SMS_RESPONSE_PREVIEW_SAMPLE_RESPONSE = "SMS_RESPONSE_PREVIEW_SAMPLE_RESPONSE";

    private Recipient recipient;
    private List<ResponseChoice> responseChoices;
    private String preferredLanguageCode;
    private String siteLanguageCode;
    private String defaultLanguageCode;

    public SMSPreviewContentBuilder(final Recipient recipient, final List<ResponseChoice> responseChoices, final String preferredLanguageCode,
        final String siteLanguageCode, final String defaultLanguageCode)
    {
        this.recipient = recipient;
        this.responseChoices = responseChoices;
        this.preferredLanguageCode = preferredLanguageCode;
        this.siteLanguageCode = siteLanguageCode;
        this.defaultLanguageCode = defaultLanguageCode;
    }

    public String generateSmsResponsePreview()
    {
        // An empty choice list yields an empty string, so neither the line break nor the prefix is
        // emitted.
        if (responseChoices.size() == 0)
        {
            return "";
        }
        // The preview starts on a new HTML line with the localized prefix and a space before the
        // first numbered reply.
        StringBuilder previewContent = new StringBuilder("<br />\n" + getReplyStringPrefixWithFallback() + " ");
        int response = 1;

        for (ResponseChoice responseChoice : responseChoices)
        {
            // Commas go between replies and never before the first one.
            if (isNotFirstResponse(response))
            {
                previewContent.append(", ");
            }

            String responseChoiceDisplayValue = getResponseChoiceDisplayValue(responseChoice);
            // Placeholder {0} receives the 1-based reply number and {1} the display value; with a
            // pattern such as "{0} for {1}" and choices Yes and No, the loop yields "1 for Yes, 2
            // for No".
            String formattedReplyString = MessageFormat.format(getReplyStringWithFallback(), response, responseChoiceDisplayValue);
            previewContent.append(formattedReplyString);

            response++;
        }
        return previewContent.toString();
    }

    String getResponseChoiceDisplayValue(final ResponseChoice choice)
    {
        // Escaping stops markup in choice text from rendering in the HTML preview; when the
        // escaped text is empty the sample placeholder is used instead, and it is not escaped so
        // its span markup survives.
        String responseChoiceDisplayValue = StringEscapeUtils.escapeHtml(getResponseChoiceValue(choice));
        if (StringUtility.isEmptyString(responseChoiceDisplayValue))
        {
            responseChoiceDisplayValue = getSampleResponseDisplayValue();
        }
        return responseChoiceDisplayValue;
    }

    boolean isNotFirstResponse(final int response)
    {
        return response > 1;
    }

    String getSampleResponseDisplayValue()
    {
        return "<span class='token inflamed'>" + getSampleResponseWithFallback() + "</span>";
    }

    String getResponseChoiceValue(final ResponseChoice choice)
    {
        // Reads the TEXT_RESPONSE entry of the choice returned for this recipient and casts it to
        // Choice, so any other value type there throws ClassCastException.
        return ((Choice)ApplicationMessageUtil.getResponseChoiceWithFallback(recipient, choice)
            .get(ResponseChoice.Field.TEXT_RESPONSE))
            .getValue();
    }

    String getReplyStringPrefixWithFallback()
    {
        return getLocalizedStringWithFallback(SMS_RESPONSE_PREVIEW_MESSAGE_PREFIX);
    }

    String getReplyStringWithFallback()
    {
        return getLocalizedStringWithFallback(SMS_RESPONSE_PREVIEW_MESSAGE_PART);
    }

    String getSampleResponseWithFallback()
    {
        return getLocalizedStringWithFallback(SMS_RESPONSE_PREVIEW_SAMPLE_RESPONSE);
    }

    String getLocalizedStringWithFallback(final String messageKey)
    {
        // Each level is tried only when the previous lookup returned null or an empty string; the
        // default-language result is returned as is, even when it is empty.
        final String preferredLanguageString = getLocalizedString(preferredLanguageCode, messageKey);
        if (StringUtils.isNotEmpty(preferredLanguageString))
        {
            return preferredLanguageString;
        }

        final String siteLanguageString = getLocalizedString(siteLanguageCode, messageKey);
        if (StringUtils.isNotEmpty(siteLanguageString))
        {
            return siteLanguageString;
        }

        final String defaultLanguageString = getLocalizedString(defaultLanguageCode, messageKey);
        return defaultLanguageString;
    }

    String getLocalizedString(String language, String messageKey)
    {
        ResourceBundle bundle;
        // A Locale is built from the bare language code; ResourceBundle.getString throws
        // MissingResourceException when the key is absent, so only empty values, not missing keys,
        // fall through to the next language.
        bundle = Utf8ResourceBundle.getBundle(MESSAGE_BUNDLE, new Locale(language));
        String localizedString = bundle != null ? bundle.getString(messageKey) : null;
        return localizedString;
    }
}
