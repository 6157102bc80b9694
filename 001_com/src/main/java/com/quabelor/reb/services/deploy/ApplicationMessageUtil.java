/*
 * Builds the content of outgoing notifications for voice, email and SMS from message templates and
 * event data. For voice, getNonConferencePropertyMap gathers an event's values into a lower-case
 * keyed property map, including language variants and recordings chosen for the recipient.
 * convertToVoiceXMLObject then turns the script steps into a single spoken prompt filled from that
 * map, and addResponseVoiceXML appends a key-press menu of response choices or default entries.
 * Every language choice follows the recipient's preferred language, then the site language, then a
 * default. For text channels, the tokenReplacement family fills templates with values prepared by
 * an HtmlEscapeOption, and the strip and plain-text methods remove markup. The remaining helpers
 * pick localized templates, re-key property maps by uuid, split long values into chunks and build
 * attachment paths; all are static, and the static tables are filled once at class load and only
 * read afterwards.
 */
package com.quabelor.reb.services.deploy;

import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.device.engine.phone.PlayType;
import com.mitebex.apex.component.device.engine.phone.VoiceLanguages;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.resource.ResourceItem;
import com.mitebex.apex.model.resource.ResourceItemDetail;
import com.mitebex.apex.model.resource.ResourceSetType;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.utility.FileUtilities;
import com.mitebex.foundation.utility.StringUtility;
import com.mitebex.foundation.utility.URLUtility;
import com.quabelor.reb.client.conference.ExternalConference;
import com.quabelor.reb.client.event.EventResponseChoices;
import com.quabelor.reb.client.panel.Choice;
import com.quabelor.reb.client.panel.InternationalizedResponseChoice;
import com.quabelor.reb.client.panel.InternationalizedVoiceScriptStep;
import com.quabelor.reb.client.panel.PlayPersonPropertyStep;
import com.quabelor.reb.client.panel.PlayPhraseStep;
import com.quabelor.reb.client.panel.PlayPropertyStep;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.panel.VoiceScriptStep;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.helper.ListUtil;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.helper.xstream.voice.FormBlock;
import com.quabelor.reb.helper.xstream.voice.MenuChoice;
import com.quabelor.reb.helper.xstream.voice.SayAs;
import com.quabelor.reb.helper.xstream.voice.VoiceForm;
import com.quabelor.reb.helper.xstream.voice.VoiceMenu;
import com.quabelor.reb.helper.xstream.voice.VoicePrompt;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.util.HtmlEscaper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.services.AttachmentStorageService;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * A holder of static helpers only; no method keeps state between calls, so the methods can be
 * called in any order and from several threads, as long as the maps and lists passed in are not
 * shared.
 */
public class ApplicationMessageUtil {

    /**
     * How the values that token replacement puts into a template are prepared for HTML.
     */
    public enum HtmlEscapeOption {
        /** values are put in as they are */
        NONE,
        /** every HTML special character of a value is escaped */
        ALL,
        /** HTML tags are removed from a value, leaving its text */
        STRIP,
        /** markup that messages do not support is escaped, supported tags are kept */
        UNSUPPORTED
    }

    /**
     * Markup kept by {@link HtmlEscapeOption#UNSUPPORTED}: the table and list tags whose sequences
     * HtmlEscaper knows, and basic text formatting. Links keep their href only.
     */
    private static final HtmlEscaper SUPPORTED_HTML_ESCAPER = HtmlEscaper.create(
            new String[] {"table", "tr", "th", "td", "dl", "dt", "dd", "ol", "ul", "li",
                          "p", "br", "div", "span", "b", "i", "u", "em", "strong", "a"},
            new String[][] {{"a", "href"}});
    
    public static final int INVALID_RESPONSE_MAX_RETRY_TIMES = 3;
    
    public static final int MAX_BROWSER_SUBJECT_CHARACTERS = 50;

    public static final String MESSAGE_DELETE_ACTION = "";

    public static final String QUABELOR_DELETE_ACTION = "";
    
    public static final int MAX_VOICE_RESPONSE_RETRY = 3;
    
    public static final String VOICE_KEY_TO_REPEAT = "";

    public static final String VOICE_KEY_TO_DELETE = "";    
    public static final String VOICE_KEY_NO_DTMF = "";
    
    public static final String VOICE_KEY_NO_STOP_TONE = "";
    
    public static final String VOICE_REPEAT_ACTION = "";

    public static final String VOICE_MESSAGE_KEY_NOT_VALID = "";

    public static final String VOICE_MESSAGE_PROCESSED = "";

    public static final String VOICE_MESSAGE_REMOVED = "";

    public static final String VOICE_MESSAGE_NO_DEVICE_CONTENT = "";
    
    public static final String VOICE_MESSAGE_NODTMF = "";

    public static final String VOICE_MESSAGE_NOT_ASSOCIATED = "";
    
    public static final String VOICE_ERROR_TIME_OUT = "";
    
    public static final String[] VOICE_MESSAGE_PRESS_TO_DELETE = new String[] {"", ""};
    public static final String[] VOICE_MESSAGE_PRESS_TO_REPEAT = new String[] {"", ""};
    
    public static final String RESPONSE_MAPPING_AUDIT_MESSAGE = "";
    public static final String RESPONSE_MAPPING_AUDIT_DATA_PREFIX = "";
    public static final String RESPONSE_MAPPING_AUDIT_DATA_DELIMITER = "";
    
    public static final String RESPONSE_MAPPING_AUDIT_DATA = "";
    public static final String RESPONSE_MAPPING_AUDIT_DATA2 = "";
    
    public static final String MOBILE_MESSAGE_NO_DEVICE_CONTENT = "";
        
    /**
     * Chunk length used by splitInChunks: a 4500-character value becomes chunks of 2000, 2000 and
     * 500 characters, and a value of exactly 2000 characters stays a single chunk.
     */
    private static final int MAX_FIELD_VALUE_SIZE = 2000;
    
    /**
     * Regex used by the propertyTokenReplacement methods; tokenReplacement reads group 1 of each
     * match as the property name to look up, so the pattern must keep that capturing group.
     */
    public static final String PROPERTY_TOKEN_PATTERN = "";
    private static final String HTML_TAG_TOKEN_PATTERN = "";
    private static final String ALL_HTML_TAG_PATTERN = "";
    
    /**
     * Language code put last in every language fallback list and used for blank preferred or site
     * codes when selecting response choice texts; it is a language code, while TTS_LANGUAGE_CODE
     * is the voice language default.
     */
    private static final String ENGLISH = "";

    private static final Logger logger = Logger.getLogger(ApplicationMessageUtil.class);

    /**
     * Each entry is a triple of arrays: [0] holds the phrases spoken in order, [1][0] the DTMF key
     * and [2][0] the next action, which is how addResponseVoiceXML reads it.
     */
    private static final List<String[][]> DEFAULT_VOICE_RESPONSE = new ArrayList<String[][]>();
    static {
        // The phrase array here has two elements, so this entry adds two SayAs phrases to the menu
        // prompt, both in the recipient's voice language.
        DEFAULT_VOICE_RESPONSE.add(new String[][]{ VOICE_MESSAGE_PRESS_TO_DELETE, {VOICE_KEY_TO_DELETE}, {MESSAGE_DELETE_ACTION}});
    }
    /**
     * Same triple layout as DEFAULT_VOICE_RESPONSE; these entries are appended after the response
     * choices or the default entries, so they end every menu that addResponseVoiceXML builds.
     */
    private static final List<String[][]> SHARED_VOICE_RESPONSE = new ArrayList<String[][]>();
    static {
        SHARED_VOICE_RESPONSE.add(new String[][]{ VOICE_MESSAGE_PRESS_TO_REPEAT, {VOICE_KEY_TO_REPEAT}, {VOICE_REPEAT_ACTION}});
    }
    
    /**
     * Replacement text for the tag tokens found by HTML_TAG_TOKEN_PATTERN in
     * preparePlainTextMessage: each becomes either a new line or a space, so words are not run
     * together once the tags are dropped.
     */
    private static final Map<String, String> HTML_TAG_REPLACEMENTS = new HashMap<String, String>();
    static {
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", " ");
        HTML_TAG_REPLACEMENTS.put("", " ");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", " ");
        HTML_TAG_REPLACEMENTS.put("", " ");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", " ");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", " ");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", " ");
        HTML_TAG_REPLACEMENTS.put("", " ");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
        HTML_TAG_REPLACEMENTS.put("", "\n");
    }

    private static final String FIRSTNAME = "";
    private static final String LASTNAME = "";
    private static final String PROPERTYPREFIX = "";
    
    private static final String RECORDINGKEY = "";
    private static final String RECORDINGPROPERTYPREFIX = "";
    private static final String LANGUAGEPROPERTYPREFIX = "";

    /**
     * Voice language used when a person has no convertible language; getRecordingWithFallback also
     * treats it as the English voice language.
     */
    private static final String TTS_LANGUAGE_CODE = "";
    
    private static final String RECORDING_PROPERTY_NAME = "";
    
    private static final String VOICE_LANGUAGE_PROPERTYNAME_PREFIX = "";
    
    private static final String VOICE_LANGUAGE_PROPERTYNAME_DELIMITER = ""; 
    
    private static final String KEY_PRESS_TO_PREFIX = "";
    private static final String KEY_PRESS_TO_SUFFIX = "";
    
    private static final String HIERARCHY_SEPARATOR = "";
    private static final String HIERARCHY_SEPARATOR_VOICE_READING = "";
    
    private static final String RECORDING_RESOURCE_TYPE = "";

    /**
     * Matches the canonical 8-4-4-4-12 hexadecimal form of a UUID in either case;
     * replaceUUIDInPath uses it to find the last UUID in a path.
     */
    private static final Pattern UUID_IN_PATH_PATTERN =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    
    /** Disallow instantiation */
    private ApplicationMessageUtil () {
    }

    /**
     * Converts the list of VoiceScriptStep into a VoiceXML object holding a VoiceForm element of the VoiceXML grammar.
     * 
     * @param voiceScriptStepList - the list of voice script steps, built for the choice
     * @param propertyMap - the map of properties for which we populate the content of SayAs elements
     * 
     * @return VoiceXML - converted structured object
     */
    public static VoiceXML convertToVoiceXMLObject(List<VoiceScriptStep> voiceScriptStepList, Map<String, String> propertyMap) {
        // A null or empty step list gives a VoiceXML with no form at all, not a form with an empty
        // prompt.
        VoiceXML voiceXML = new VoiceXML();
        
        if (voiceScriptStepList == null || voiceScriptStepList.isEmpty()) {
            return voiceXML;
        }
        
        // A single prompt collects one SayAs per step in list order, so the spoken order follows
        // the order of the steps.
        VoicePrompt voicePrompt = new VoicePrompt();
        for (VoiceScriptStep voiceScriptStep : voiceScriptStepList) {
            String phrase;
            String lang = null;
            // The play type is taken from the step before the switch; a prerecorded text property
            // keeps the step's play type, and only its phrase and language change.
            String playType = voiceScriptStep.getPlayType().name();
            switch(voiceScriptStep.getVoiceScriptStepType()) {
                case PLAY_PROPERTY:
                    // Without a property map the step is still spoken as an empty phrase rather
                    // than skipped, which keeps one SayAs for each step.
                    if (propertyMap == null || propertyMap.isEmpty()) {
                        phrase = "";
                    } else {
                        PlayPropertyStep playPropertyStep = (PlayPropertyStep)voiceScriptStep;
                        // The name is lower-cased because the property map is keyed in lower case;
                        // getNonConferencePropertyMap lower-cases every field name it stores.
                        String propertyName = playPropertyStep.getProperty().getName().toLowerCase();
                        phrase = propertyMap.get(propertyName);
                        
                        if (playPropertyStep.getProperty() instanceof TextProperty) {
                            // For our text property, we need to check if it has prerecording
                            boolean prerecorded = false;
                            // A recording is looked up only when the step plays as PHRASE; its
                            // value is stored under RECORDING_PROPERTY_NAME in lower case followed
                            // by the property name.
                            if(PlayType.PHRASE.equals(playPropertyStep.getPlayType())) {
                                String recordedPhrase = propertyMap.get(RECORDING_PROPERTY_NAME.toLowerCase() + propertyName);
                                if (!StringUtility.isEmptyString(recordedPhrase)) {
                                    prerecorded = true;
                                    phrase = recordedPhrase;
                                    
                                    // The recording's language is taken from the map as stored,
                                    // without passing through getVoiceLanguageFromCode as the
                                    // spoken-text path below does.
                                    lang = propertyMap.get(LANGUAGEPROPERTYPREFIX + RECORDING_PROPERTY_NAME.toLowerCase() + propertyName);
                                }
                            }
                            
                            // Without a recording, the language code stored for the property is
                            // converted to a voice language, and TTS_LANGUAGE_CODE is used when
                            // the code is missing or cannot be converted.
                            if (!prerecorded) {
                                lang = VoiceLanguages.getVoiceLanguageFromCode(propertyMap.get(LANGUAGEPROPERTYPREFIX + propertyName));
                                if (StringUtility.isEmptyString(lang)) {
                                    lang = TTS_LANGUAGE_CODE;
                                }
                            }
                        } 
                        // For the hierarchy property, the separators in the hierarchy string are replaced with their spoken form
                        if (phrase != null && PropertyBaseType.HIERARCHY == playPropertyStep.getProperty().getBaseType()) {
                            // replaceAll reads HIERARCHY_SEPARATOR as a regular expression; this
                            // applies to any property whose base type is HIERARCHY, whether or not
                            // it is a text property.
                            phrase = phrase.replaceAll(HIERARCHY_SEPARATOR, HIERARCHY_SEPARATOR_VOICE_READING);
                        }
                    }
                    break;
                case PLAY_PERSON_PROPERTY:
                    if (propertyMap == null || propertyMap.isEmpty()) {
                        phrase = "";
                    } else {
                        // Person properties carry no language or recording, so lang stays null for
                        // them and the SayAs gets no language.
                        phrase = propertyMap.get(((PlayPersonPropertyStep)voiceScriptStep).getPropertyName().toLowerCase());
                    }
                    break;
                case PLAY_PHRASE:
                    phrase = ((PlayPhraseStep)voiceScriptStep).getPhrase();
                    break;
                default:
                    // A step type outside the three handled here stops the whole conversion, with
                    // the step type as the exception message.
                    throw new IllegalArgumentException("" + voiceScriptStep.getVoiceScriptStepType());
            }
            
            // phrase is null here when the map lacks the property; it passes through
            // NullUtil.nullCleanString before the SayAs is built.
            SayAs sayAs = new SayAs(playType, NullUtil.nullCleanString(phrase), lang);
            voicePrompt.addPhrase(sayAs);
        }
        
        // The result holds exactly one form, with one block that holds the single prompt built
        // above.
        VoiceForm voiceForm = new VoiceForm();
        
        FormBlock formBlock = new FormBlock();
        formBlock.addVoicePrompt(voicePrompt);
        voiceForm.addFormBlock(formBlock);
        
        voiceXML.addVoiceForm(voiceForm);
        
        return voiceXML;
    }
    
    /**
     * Adds response choices structure into structured VoiceXML
     * 
     * @param voiceXML - original voice xml document
     * @param forNotification - true, if we have to include response choice prompts

     * @return modified instance of VoiceXML
     */
    public static VoiceXML addResponseVoiceXML(VoiceXML voiceXML, boolean forNotification) {
        // With no recipient and no choices, the menu gets only the default and shared entries,
        // spoken in TTS_LANGUAGE_CODE.
        return addResponseVoiceXML(null, voiceXML, null, forNotification, null);
    }
    
    /**
     * Adds response choices structure into structured VoiceXML
     * 
     * @param voiceXML - original voice xml document
     * @param forNotification - true, if we have to include response choice prompts

     * @return modified instance of VoiceXML
     */
    public static VoiceXML addResponseVoiceXML(Recipient recipient, VoiceXML voiceXML, List<ResponseChoice> responseChoiceList, boolean forNotification, ResourceService resourceService) {
        // A null document is returned as it is and no menu is built.
        if (voiceXML == null) {
            return voiceXML;
        }

        Person person = getPersonFromRecipient(recipient);
        // The fixed menu phrases use the person's preferred voice language, else the site voice
        // language, else TTS_LANGUAGE_CODE.
        String language = getRecipientVoiceLanguageWithFallback(person);
        
        VoiceMenu voiceMenu = new VoiceMenu();
        // All menu entries append their phrases to this one prompt, so the caller hears each
        // entry's phrases in the order the entries are added.
        voiceMenu.setPrompt(new VoicePrompt());
        
        // When forNotification is true but the list is null or empty, the default entries are used
        // instead of response choices.
        if (forNotification && responseChoiceList != null && !responseChoiceList.isEmpty()) {
            for (ResponseChoice responseChoice : responseChoiceList) {
                // With a null recipient this map is empty for every choice, so no choice is added
                // and the menu holds only the shared entries; the default entries are not added in
                // that case either.
                Map<ResponseChoice.Field, Choice> keyedChoices = getResponseChoiceWithFallback(recipient, responseChoice);

                if (keyedChoices != null && keyedChoices.size() > 0) {
                    // The array is [phrase, voice language, play type name]. Element 2 is always
                    // set: either a recording or TTS text was found, or
                    // getResponseChoiceRecordingWithFallback falls back to the choice's TTS voice
                    // prompt.
                    String[] voicePrompt = getResponseChoiceRecordingWithFallback(person, responseChoice, resourceService);
                    String voiceRecording = voicePrompt[0];
                    String voiceRecordingLang = voicePrompt[1];
                    PlayType playType = PlayType.valueOf(voicePrompt[2]);

                    // Each choice speaks three phrases: the prefix in the recipient's language,
                    // its recording or TTS text in its own language and play type, and the suffix
                    // with the digit appended. The key is the digit and the next action is the
                    // choice's text response value.
                    voiceMenu = populateVoiceMenuChoice(voiceMenu, 
                                                        new String[] {KEY_PRESS_TO_PREFIX, 
                                                                      voiceRecording, 
                                                                      KEY_PRESS_TO_SUFFIX + responseChoice.getDigit()}, 
                                                        String.valueOf(responseChoice.getDigit()), 
                                                        ((Choice)keyedChoices.get(ResponseChoice.Field.TEXT_RESPONSE)).getValue(),
                                                        new String[] {language, voiceRecordingLang, language}, 
                                                        new PlayType[] {PlayType.PHRASE, playType, PlayType.PHRASE});
                }
            }
        } else {
            // the default menu entries are only offered when no response choices are played
            for (String[][] menuItemArray : DEFAULT_VOICE_RESPONSE) {
                // Default entries speak every phrase in the one recipient language as PHRASE,
                // through the overload that builds the parallel arrays.
                voiceMenu = populateVoiceMenuChoice(voiceMenu, menuItemArray[0], menuItemArray[1][0], menuItemArray[2][0], language);
            }
        }
        for (String[][] menuItemArray : SHARED_VOICE_RESPONSE) {
            voiceMenu = populateVoiceMenuChoice(voiceMenu, menuItemArray[0], menuItemArray[1][0], menuItemArray[2][0], language);
        }

        voiceXML.addVoiceMenu(voiceMenu);
        
        return voiceXML;
    }
    
    
    
    /**
     * Values are inserted unescaped.
     */
    public static String propertyTokenReplacement(String message, Map<String, String> valueMap) {
        return propertyTokenReplacement(message, valueMap, false);
    }
    
    public static String propertyTokenReplacement(String message, Map<String, String> valueMap, boolean escapeHtml) {   
        // escapeHtml builds an escaped copy, so the caller's map is left unchanged.
        if (escapeHtml) {
            valueMap = escapeHtml(valueMap);
        }
        return tokenReplacement(message, valueMap, PROPERTY_TOKEN_PATTERN).replaceAll("", "");
    }

    /**
     * Values are prepared by the option and line breaks are kept as they are.
     */
    public static String propertyTokenReplacement(String message, Map<String, String> valueMap, HtmlEscapeOption htmlEscapeOption) {
        return propertyTokenReplacement(message, valueMap, htmlEscapeOption, false);
    }

    /**
     * Replaces the property tokens with the values prepared as the option says; with
     * lineBreaksToHtmlBr, line breaks in the values become HTML breaks. Tokens without a value are
     * removed, as in {@link #propertyTokenReplacement(String, Map, boolean)}.
     */
    public static String propertyTokenReplacement(String message, Map<String, String> valueMap, HtmlEscapeOption htmlEscapeOption,
            boolean lineBreaksToHtmlBr) {
        // The values are already prepared, so escaping is switched off here to avoid escaping them
        // a second time.
        return propertyTokenReplacement(message, prepareValues(valueMap, htmlEscapeOption, lineBreaksToHtmlBr), false);
    }

    /**
     * Same as {@link #propertyTokenReplacement(String, Map, HtmlEscapeOption, boolean)}, but tokens
     * without a value stay in the message as they are.
     */
    public static String propertyTokenReplacementLeaveUnmatchedPlaceholders(String message, Map<String, String> valueMap,
            HtmlEscapeOption htmlEscapeOption, boolean lineBreaksToHtmlBr) {
        // Calls tokenReplacement directly and skips the final step of propertyTokenReplacement, so
        // tokens without a value remain in the text.
        return tokenReplacement(message, prepareValues(valueMap, htmlEscapeOption, lineBreaksToHtmlBr), PROPERTY_TOKEN_PATTERN);
    }

    /**
     * Returns a new map, or null for a null map. Null values are kept as null, which
     * tokenReplacement treats as no value. The option must be non-null whenever a value is
     * non-null, because the switch needs it.
     */
    private static Map<String, String> prepareValues(Map<String, String> valueMap, HtmlEscapeOption htmlEscapeOption,
            boolean lineBreaksToHtmlBr) {
        if (valueMap == null) {
            return null;
        }
        Map<String, String> newValueMap = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : valueMap.entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                // Example with ALL and line breaks: "a<b>\nc" becomes "a&lt;b&gt;c" with "<br />"
                // in place of the new line.
                switch (htmlEscapeOption) {
                    case ALL:
                        value = StringEscapeUtils.escapeHtml(value);
                        break;
                    case STRIP:
                        value = stripHtml(value);
                        break;
                    case UNSUPPORTED:
                        value = SUPPORTED_HTML_ESCAPER.escape(value);
                        break;
                    default:
                        break;
                }
                // Line breaks are converted after escaping, so the inserted "<br />" is not itself
                // escaped by the ALL or UNSUPPORTED options.
                if (lineBreaksToHtmlBr) {
                    // "\r\n" is tried first in the alternation, so a Windows line end becomes one
                    // break, not two; a lone "\r" is left as it is.
                    value = value.replaceAll("(\r\n|\n)", "<br />");
                }
            }
            newValueMap.put(entry.getKey(), value);
        }
        return newValueMap;
    }

    /**
     * The text of an HTML fragment without its tags.
     */
    public static String stripHtml(String html) {
        // Jsoup's text() also decodes entities and collapses whitespace, e.g. "<b>Hi</b>  &amp;
        // bye" gives "Hi & bye".
        return html == null ? null : Jsoup.parse(html).text();
    }

    /**
     * Parses an HTML or XHTML text into a document, e.g. to read the text of its body.
     */
    public static Document JsoupXHTMLParse(String html) {
        Document document = Jsoup.parse(html);
        // XML output syntax makes the document serialize void elements in closed form, such as
        // "<br />", when it is written back as text.
        document.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
        return document;
    }

    @SuppressWarnings("deprecation")
    public static String preparePlainTextMessage(String message) {
        // Tag tokens are swapped for new lines or spaces first, then the remaining pattern matches
        // are removed, and entities are decoded last, so characters produced by decoding are never
        // seen by either pattern.
        String result = StringEscapeUtils.unescapeHtml(tokenReplacement(message, HTML_TAG_REPLACEMENTS, HTML_TAG_TOKEN_PATTERN).replaceAll(ALL_HTML_TAG_PATTERN, ""));
        if (result.length() == 0) {
            // an empty message is sent as a single space
            result = " "; 
        }
        return result;
    }
    
    /**
     * Case-insensitive lookup: the token is lower-cased, so the map keys must already be lower
     * case.
     */
    public static String tokenReplacement(String message, Map<String, String> valueMap, String tokenPattern) {
        return tokenReplacement(message, valueMap, tokenPattern, false);
    }
    
    /**
     * Substitutes the tokens from the message, basing on the compiled pattern and the map of
     * replacement values.
     * 
     * @param message - message to be updated
     * @param valueMap - map of values
     * @param tokenPattern - token pattern
     * 
     * @return String - updated string
     */
    public static String tokenReplacement(String message, Map<String, String> valueMap, String tokenPattern, boolean caseSensitive) {
        // A null message, map or pattern gives an empty string, not null. The pattern is compiled
        // on every call, and group 0 is the whole token while group 1 is the lookup key.
        StringBuilder sb = new StringBuilder();
        if (message != null && valueMap != null && tokenPattern != null) {
            Pattern patternMatch = Pattern.compile(tokenPattern);
            Matcher matcher = patternMatch.matcher(message);
            
            int index = 0;

            while (matcher.find()) {
                String tokenString = matcher.group(0);
                String token = matcher.group(1);
                // Only the token is lower-cased; a map key such as "Name" is never matched in
                // case-insensitive mode.
                String replacementValue = valueMap.get(caseSensitive ? token : token.toLowerCase());
                // a token without a provided value is left as it is
                sb.append(message.substring(index, matcher.start()));
                sb.append(replacementValue == null ? tokenString : replacementValue); // substitute
                // The index moves past each match, so every stretch of text between tokens is
                // copied exactly once.
                index = matcher.end();
            }
            // Copies the text after the last token, or the whole message when no token matched.
            sb.append(message.substring(index, message.length()));
        }
        return sb.toString();
    }
    
    /**
     * Utility method for the token existance 
     * 
     * @param token - token name
     * @param tokens - list of tokens
     * 
     * @return boolean - true, if token exists
     */
    public static boolean isTokenExist(String token, List<String> tokens) {
        // The match is by substring, so "name" counts as present in "${firstname}". The list is
        // read only when the token is non-null, and an empty list gives false.
        if (token != null && !tokens.isEmpty()) {
            for (String value : tokens) {
                if (value.contains(token)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
   /**
    * Constructs the message, that can be imported for the response choices creation. 
     * 
    * @param digit - digit 
    * @param actionName - action name
    * @param choice - text choice

    * @return String - response choice data structure
    */
   public static String constructResponses(String digit, String actionName, String choice) {
        // Joins the choice text, the digit twice and, only when it is non-empty, the action name,
        // with fixed separator strings between them.
        StringBuffer sb = new StringBuffer();
        sb.append("").append(choice).append("").append(digit).append("")
          .append(digit).append("");

        if (!StringUtility.isEmptyString(actionName)) {
            sb.append("").append(actionName);
        }
        sb.append("");

        return sb.toString();
    }

   /**
    * One response choice of an HTML email: a link to the choice's URL alias, then its description,
    * as in the preview of generateHtmlEmailResponsePreview; a list item when the choices are listed.
    */
   public static String constructResponses(String textResponse, String description, String url, boolean isList) {
        // Example: ("Yes", "Confirm", "u", true) gives "<li><a class='link' href='u'>Yes</a> -
        // Confirm</li>". The text and the description are HTML-escaped, and the url is appended
        // unchanged.
        StringBuilder sb = new StringBuilder(isList ? "<li>" : "");
        sb.append("<a class='link' href='").append(url).append("'>").append(StringEscapeUtils.escapeHtml(textResponse)).append("</a>");
        if (!StringUtility.isEmptyString(description)) {
            sb.append(" - ").append(StringEscapeUtils.escapeHtml(description));
        }
        return sb.append(isList ? "</li>" : "").toString();
    }

    /**
     * A text message carries no markup: line breaks and paragraph ends become new lines, other
     * tags are removed and character references are decoded, e.g. "a<br/>b &amp; c" gives
     * "a\nb & c".
     */
    public static String stripUnsupportedTagsAndCharactersForSMS(String message) {
        // The case-insensitive flag covers both alternatives. The second pattern needs a letter
        // after "<" or "</", so text such as "a < b" survives. Decoding comes last, so "&lt;b&gt;"
        // ends as the characters "<b>" instead of being removed. The message must be non-null.
        String text = message.replaceAll("(?i)<br\\s*/?>|</p\\s*>", "\n").replaceAll("</?[a-zA-Z][^>]*>", "");
        return StringEscapeUtils.unescapeHtml(text);
    }

    /**
     * Spoken text carries no markup: HTML tags that property values bring into the phrases (escaped
     * in the voice XML) become spaces, and characters XML 1.0 does not allow are removed.
     */
    public static String stripUnsupportedTagsAndCharactersForVoice(String voiceXml) {
        // The input is escaped XML, so tags appear as "&lt;...&gt;"; the reluctant ".*?" replaces
        // each tag separately, e.g. "&lt;b&gt;Hi&lt;/b&gt;" gives " Hi ". The second pattern keeps
        // tab, LF, CR and the XML 1.0 character ranges and removes everything else, such as other
        // control characters.
        return voiceXml.replaceAll("&lt;/?[a-zA-Z].*?&gt;", " ")
                .replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]", "");
    }
   
   public static List<String> splitInChunks(String value) {
       // The value is asserted non-null and then trimmed, so chunk sizes count the trimmed text,
       // and leading or trailing whitespace does not come back through joinChunks.
       NullUtil.assertNotNull(value, "");
       value = value.trim();
       
       List<String> chunkList = new ArrayList<String>();
       
       int idx = 0;
       int lastIndex = 0;
       int length = value.length();
       
       // The loop always runs at least once, so a blank value gives a list holding a single empty
       // chunk.
       while (true) {
           idx = lastIndex;
           
           // The end index is capped at the length, so the last chunk may be shorter; the "idx +="
           // only computes that end, because idx is reset from lastIndex on the next pass.
           chunkList.add(value.substring(idx, Math.min(idx += MAX_FIELD_VALUE_SIZE, length)));
           
           lastIndex += MAX_FIELD_VALUE_SIZE;
           if (lastIndex >= length) {
               break;
           }
       }
       
       return chunkList;
   }
   
   /**
    * Concatenates the chunks in list order, rebuilding what splitInChunks produced; an empty list
    * gives an empty string.
    */
   public static String joinChunks(List<String> chunks) {
       NullUtil.assertNotNull(chunks, "");
       StringBuilder result = new StringBuilder();
       for (String chunk : chunks) {
           result.append(chunk);
       }
       return result.toString();
   }
   
   /**
    * Deletes all directories provided in the list
    * 
    * @param rootDir - path to the root directory
    * @param dirPathList - list of directories
    */
   public static void deleteDirectories(String rootDir, List<String> dirPathList) {
       // rootDir and path are joined with no separator added, so one of them must supply it. Empty
       // paths are only logged, and failures are logged rather than thrown, so the remaining
       // directories are still processed.
       for (String path : dirPathList) {
           if (!StringUtility.isEmptyString(path)) {
               File dir = new File(rootDir + path);
               try {
                   if (FileUtilities.delete(dir)) {
                       logger.info("" + path);
                   } else {
                       logger.warn("" + path);
                   }
               } catch (IOException e) {
                   logger.error("" + path, e);
               } catch (SecurityException e) {
                   logger.error("" + path, e);
               }
           } else {
               logger.warn("" + path);
           }
       }
   }
   
   
   /**
    * Selects the response choices in the recipient's preferred language, falling back to the site language and to English.
    */
    public static Map<ResponseChoice.Field, Choice> getResponseChoiceWithFallback(Recipient recipient, ResponseChoice responseChoice) {
        // A null recipient gives an empty map, which addResponseVoiceXML reads as a choice to
        // skip.
        Map<ResponseChoice.Field, Choice> keyedChoices = new HashMap<ResponseChoice.Field, Choice>();

        if (recipient == null) {
            return keyedChoices;
        }
        
        Person person = getPersonFromRecipient(recipient);

        if (person != null) {
            // A device recipient uses its owner's languages; a recipient that is neither a person
            // nor an owned device falls back to English for both codes.
            keyedChoices = getResponseChoiceWithFallback(person.getPreferredLanguageCode(), person.getSiteLanguageCode(), responseChoice);
        } else {
            keyedChoices = getResponseChoiceWithFallback(null, null, responseChoice);
        }

        return keyedChoices;
    }

    public static Map<ResponseChoice.Field, Choice> getResponseChoiceWithFallback(String preferredLanguageCode, String siteLanguageCode, ResponseChoice responseChoice) {
        Map<ResponseChoice.Field, Choice> keyedChoices = new HashMap<ResponseChoice.Field, Choice>();
        if (responseChoice != null) {
            // Blank codes are replaced by ENGLISH before the choice applies its own
            // preferred-then-site fallback.
            keyedChoices = responseChoice.getPreferedChoicesWithFallback(StringUtils.isBlank(preferredLanguageCode) ? ENGLISH : preferredLanguageCode, StringUtils.isBlank(siteLanguageCode) ? ENGLISH : siteLanguageCode);
        }
        return keyedChoices;
    }
    
    
    /**
     * The language codes to try for a recipient's content, in order: the person's preferred
     * language, the site language, then English. A recipient that is no person gets English only.
     */
    public static List<String> getRecipientVoiceLanguageCodeWithFallback(Recipient recipient) {
        // Order is kept and duplicates are skipped: preferred "fr" and site "fr" give ["fr",
        // ENGLISH]. ENGLISH is added at the end unless it is already present, so the list is never
        // empty.
        List<String> languageCodes = new ArrayList<String>();
        Person person = getPersonFromRecipient(recipient);
        if (person != null) {
            addLanguageCode(languageCodes, person.getPreferredLanguageCode());
            addLanguageCode(languageCodes, person.getSiteLanguageCode());
        }
        if (!languageCodes.contains(ENGLISH)) {
            languageCodes.add(ENGLISH);
        }
        return languageCodes;
    }

    private static void addLanguageCode(List<String> languageCodes, String languageCode) {
        if (!StringUtils.isBlank(languageCode) && !languageCodes.contains(languageCode)) {
            languageCodes.add(languageCode);
        }
    }

    /**
     * The email body of the first language, in the recipient's fallback order, that has one;
     * an empty string when none has.
     */
    public static String getEmailTemplateWithFallback(Presentation presentation, Recipient recipient) {
        String template = "";
        for (String languageCode : getRecipientVoiceLanguageCodeWithFallback(recipient)) {
            template = presentation.getEmail(languageCode);
            if (!StringUtility.isEmptyString(template)) {
                break;
            }
        }
        return template;
    }

    /**
     * The email subject of the first language, in the recipient's fallback order, that has one;
     * an empty string when none has.
     */
    public static String getEmailSubjectTemplateWithFallback(Presentation presentation, Recipient recipient) {
        String template = "";
        for (String languageCode : getRecipientVoiceLanguageCodeWithFallback(recipient)) {
            template = presentation.getEmailSubject(languageCode);
            if (!StringUtility.isEmptyString(template)) {
                break;
            }
        }
        return template;
    }

    public static String getSmsTemplateWithFallback(Presentation presentation, Recipient recipient) {
        // Uses the same preferred, site, then English order as the email templates.
        return getSmsTemplateWithFallback(presentation, getRecipientVoiceLanguageCodeWithFallback(recipient));
    }

    /**
     * The SMS text of the first of the given languages that has one; an empty string when none
     * has.
     */
    public static String getSmsTemplateWithFallback(Presentation presentation, List<String> languageCodes) {
        String template = "";
        for (String languageCode : languageCodes) {
            template = presentation.getSms(languageCode);
            if (!StringUtility.isEmptyString(template)) {
                break;
            }
        }
        return template;
    }

    /**
     * The voice steps of the first of the given languages that has any, else of the first language
     * that has any; null when the presentation has no voice steps.
     */
    public static InternationalizedVoiceScriptStep getLocalizedVoiceStepWithFallback(Presentation presentation, List<String> languageCodes) {
        // The first loop accepts any non-null entry for a listed language, even one with no steps;
        // only the second loop, over all languages in the presentation's order, requires at least
        // one step.
        for (String languageCode : languageCodes) {
            InternationalizedVoiceScriptStep step = presentation.getVoiceScriptSteps(languageCode);
            if (step != null) {
                return step;
            }
        }
        for (InternationalizedVoiceScriptStep step : presentation.getVoiceScriptSteps()) {
            if (!step.getVoiceScriptSteps().isEmpty()) {
                return step;
            }
        }
        return null;
    }

    /**
     * Whether a template refers to a sender property, such as "${sender.firstName}". A null template
     * counts as empty.
     */
    public static boolean isMessageTemplateWithSenderProperties(String message) {
        // Any occurrence of "${" followed by the sender prefix counts, anywhere in the text and
        // whatever follows it.
        return NullUtil.nullCleanString(message).indexOf("${" + PersonPropertyConstants.SENDER_PREFIX) >= 0;
    }

    /**
     * Whether any step plays a sender property.
     */
    public static boolean isVoiceScriptStepsWithSenderProperties(List<VoiceScriptStep> voiceScriptSteps) {
        // Only person-property steps are checked, with a case-sensitive prefix test;
        // PlayPropertyStep steps never count.
        for (VoiceScriptStep voiceScriptStep : voiceScriptSteps) {
            if (voiceScriptStep instanceof PlayPersonPropertyStep
                    && ((PlayPersonPropertyStep) voiceScriptStep).getPropertyName().startsWith(PersonPropertyConstants.SENDER_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the first and last name of the sender, the person of that target name in the company,
     * into the property map under lower-case keys. An unknown sender adds nothing.
     */
    public static void addSenderProperties(PersonService personService, String sender, long companyId, Map<String, String> propertyMap) {
        // An empty sender skips the lookup entirely. The keys are lower-cased to match the
        // lower-case lookups done by the token replacement and voice conversion.
        Person person = StringUtility.isEmptyString(sender) ? null : personService.getPersonByTargetNameInOrg(sender, companyId);
        if (person != null) {
            propertyMap.put(PersonPropertyConstants.FULLY_QUALIFIED_SENDER_FIRST_NAME.toLowerCase(), person.getFirstName());
            propertyMap.put(PersonPropertyConstants.FULLY_QUALIFIED_SENDER_LAST_NAME.toLowerCase(), person.getLastName());
        }
    }

    /**
     * The path with the last uuid in it replaced by a new one, e.g. a notification's attachment
     * directory "/applications/12/&lt;uuid&gt;/" gives a fresh directory beside it; null when the
     * path holds no uuid.
     */
    public static String replaceUUIDInPath(String path) {
        // The loop keeps the last match, so in a path with two UUIDs only the second one is
        // replaced.
        Matcher matcher = UUID_IN_PATH_PATTERN.matcher(path);
        int start = -1;
        int end = -1;
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }
        if (start < 0) {
            return null;
        }
        // Example: "/applications/12/<uuid>/x" gives "/applications/12/<new uuid>/x", with the
        // text before and after the match kept.
        return path.substring(0, start) + UUID.randomUUID().toString() + path.substring(end);
    }

    /**
     * This method can retrieve a person from the recipient.
     */
    public static Person getPersonFromRecipient(Recipient recipient) {
        // A person recipient is returned itself and a device gives its owner, which may be null;
        // any other recipient, or null, gives null.
        Person person = null;
        if (recipient == null) {
            return person;
        }
        if (recipient.isPerson()) {
            person = (Person)recipient;
        } else if (recipient.isDevice()) {
            person = ((Device)recipient).getOwner();
        }
        return person;
    }
    
    
    /**
     * Escapes every value into a new map; the map passed in must be non-null.
     */
    private static Map<String, String> escapeHtml(Map<String, String> valueMap) {
        Map<String, String> newValueMap = new HashMap<String, String>();
        for (String key : valueMap.keySet()) {
            newValueMap.put(key, StringEscapeUtils.escapeHtml(valueMap.get(key)));
        }
        return newValueMap;
    }
    
    
     
    /**
     * Expands the single language into parallel arrays, with PHRASE as the play type of every
     * phrase, and delegates to the array form.
     */
    private static VoiceMenu populateVoiceMenuChoice(VoiceMenu voiceMenu, String[] phraseArray, String dtmf, String nextAction, String phraseLanguage) {
        PlayType[] phraseTypeArray = new PlayType[phraseArray.length];
        for (int i = 0; i < phraseTypeArray.length; i++) {
            phraseTypeArray[i] = PlayType.PHRASE;
        }
        String[] phraseLanguageArray = new String[phraseArray.length];
        for (int i = 0; i < phraseLanguageArray.length; i++) {
            phraseLanguageArray[i] = phraseLanguage;
        }
        return populateVoiceMenuChoice(voiceMenu, phraseArray, dtmf, nextAction, phraseLanguageArray, phraseTypeArray);
    }

    /**
     * The three arrays are parallel and the language and type arrays must be at least as long as
     * the phrase array. Each call adds its phrases to the menu's shared prompt and exactly one
     * MenuChoice.
     */
    private static VoiceMenu populateVoiceMenuChoice(VoiceMenu voiceMenu, String[] phraseArray, String dtmf, String nextAction, String[] languageArray, PlayType[] phraseTypeArray) {
        
        for (int i = 0; i < phraseArray.length; i++) {
            String phrase = phraseArray[i];
            PlayType playType = phraseTypeArray[i];
            
            
            SayAs sayAs = new SayAs(playType.name(), phrase, languageArray[i]);
            voiceMenu.getPrompt().addPhrase(sayAs);
        }
        
        MenuChoice menuChoice = new MenuChoice();
        menuChoice.setDtmf(dtmf);
        menuChoice.setNextAction(nextAction);
        voiceMenu.addMenuChoice(menuChoice);
        return voiceMenu;
    }
    
    /**
     * Retrieves the recording with fallback for the text property defined by the text property name
     */
    public static String[] getTextPropertyRecordingWithFallback(Person person, String propertyName, Map<String, String> recordingPropertyValueMap, ResourceService resourceService) {
        // Language codes are converted to voice languages; entries with an empty value or an
        // unconvertible code are dropped. When two codes map to the same voice language, the one
        // iterated later wins.
        Map<String, String> recordingMap = new HashMap<String, String>();
        
        if (recordingPropertyValueMap != null) {
            for (String languageCode : recordingPropertyValueMap.keySet()) {
                String twoLetterLanguage = VoiceLanguages.getVoiceLanguageFromCode(languageCode);
                String value = recordingPropertyValueMap.get(languageCode);

                if (!StringUtility.isEmptyString(value) && !StringUtility.isEmptyString(twoLetterLanguage)) {
                    recordingMap.put(twoLetterLanguage, value);
                }
            }
        }
        
        // The second argument is passed on as the recording phrase name that is looked up in the
        // resource service.
        return getRecordingWithFallback(person, propertyName, recordingMap, resourceService);
    }

    /**
     * Collects each language's TTS prompt keyed by voice language; these are the TTS candidates
     * considered after recordings in each step of the language fallback.
     */
    private static String[] getResponseChoiceRecordingWithFallback(Person person, ResponseChoice responseChoice, ResourceService resourceService) {
        Map<String, String> recordingMap = new HashMap<String, String>();
        for (InternationalizedResponseChoice internationalizedResponseChoice: responseChoice.getInternationalizedChoices()) {
            String voice = internationalizedResponseChoice.getVoicePrompt();
            String languageCode = internationalizedResponseChoice.getLanguageCode();
            
            String voiceLanguage = VoiceLanguages.getVoiceLanguageFromCode(languageCode);

            if (!StringUtility.isEmptyString(voice) && !StringUtility.isEmptyString(voiceLanguage)) {
                recordingMap.put(voiceLanguage, voice);
            }
        }

        String recordingPhrase = responseChoice.getRecordingPhrase();
        String[] voicePrompt = getRecordingWithFallback(person, recordingPhrase, recordingMap, resourceService);
        
        // No recording or TTS text was found, or the person or service was missing. The choice's
        // default voice prompt is spoken by TTS in its own language, or in TTS_LANGUAGE_CODE when
        // that language cannot be converted.
        if (voicePrompt[0] == null) {
            String voicePromptPrompt = responseChoice.getVoicePrompt();
            String voicePromptLang = VoiceLanguages.getVoiceLanguageFromCode(responseChoice.getVoicePromptLanguageCode());
            String language = voicePromptLang != null ? voicePromptLang : TTS_LANGUAGE_CODE;
            
            voicePrompt[0] = voicePromptPrompt;
            voicePrompt[1] = language;
            voicePrompt[2] = PlayType.TTS.name();
        }

        return voicePrompt;
    }

    private static String[] getRecordingWithFallback(Person person, String recordingPhrase, Map<String, String> recordingMap, ResourceService resourceService) {
        // Result layout: [recording phrase or TTS text, voice language, play type name]. When the
        // person or service is null, all three stay null.
        String[] voicePrompt = new String[3];
        
        String recordingVoice = null;
        String voicePromptLanguage = null;
        PlayType playType = PlayType.TTS;

        if (person != null && resourceService != null) {
            String language = VoiceLanguages.getVoiceLanguageFromCode(person.getPreferredLanguageCode());
            String siteLanguage = VoiceLanguages.getVoiceLanguageFromCode(person.getSiteLanguageCode());
            String englishLanguage = TTS_LANGUAGE_CODE;
            
            /* We define the  order resolving principle as follows:
             * 1) preferred language - preferred prerecording
             * 2) preferred language - TTS recording
             * 3) site language - preferred prerecording 
             * 4) site language - TTS recording 
             * 5) English - preferred prerecording 
             * 6) English - TTS recording 
             * 7) any other language - preferred prerecording 
             * 8) any other language - TTS recording
             */
            
            
            long organizationId = person.getOrganization().getId();
            
            // keys is a view of the map's keys and is only read, to check which languages have TTS
            // text.
            Set<String> keys = recordingMap.keySet();
            
            // Voice languages that have at least one usable recording of the phrase; only an empty
            // phrase name skips the lookup.
            Set<String> availableLanguages = new HashSet<String>();
            
            // To get the available languages
            if (!StringUtility.isEmptyString(recordingPhrase)) {
                // Take the recording phrase and get its language code
                List<ResourceItemDetail> recordings = resourceService.getResourceDetailsWithFallback(organizationId, RECORDING_RESOURCE_TYPE, recordingPhrase);
                for (ResourceItemDetail recorded : recordings) {
                    Set<ResourceItem> recordedItems = recorded.getItems();
                    for (ResourceItem item : recordedItems) {
                        // Only items with a version above the deleted marker and a non-null value
                        // count as usable recordings.
                        if (item.getVersion() > ResourceItem.VERSION_ITEM_DELETED && item.getValue().getValue() != null) {
                            ResourceSetType recordingLang = ResourceSetType.valueOf(item.getResourceSet().getType());

                            if (recordingLang.getVoiceLanguage() != null) {
                                availableLanguages.add(recordingLang.getVoiceLanguage());
                            }
                        }
                    }
                }
            }
            
            // Within each language a recording, played as PHRASE by its name, beats TTS text.
            // Example: preferred "fr" with only TTS text in French and a recording only in English
            // gives the French TTS, since step 2 comes before step 5.
            if (!StringUtility.isEmptyString(language)) {
                if (availableLanguages.contains(language)) {
                    recordingVoice = recordingPhrase;
                    voicePromptLanguage = language;
                    playType = PlayType.PHRASE;
                } else if (keys.contains(language)) {
                    recordingVoice = recordingMap.get(language);
                    voicePromptLanguage = language;
                    playType = PlayType.TTS;
                }
            }
            
            if (recordingVoice == null && !StringUtility.isEmptyString(siteLanguage)) {
                if (availableLanguages.contains(siteLanguage)) {
                    recordingVoice = recordingPhrase;
                    voicePromptLanguage = siteLanguage;
                    playType = PlayType.PHRASE;
                } else if (keys.contains(siteLanguage)) {
                    recordingVoice = recordingMap.get(siteLanguage);
                    voicePromptLanguage = siteLanguage;
                    playType = PlayType.TTS;
                }
            } 
            
            if (recordingVoice == null) {
                if (availableLanguages.contains(englishLanguage)) {
                    recordingVoice = recordingPhrase;
                    voicePromptLanguage = englishLanguage;
                    playType = PlayType.PHRASE;
                } else if (keys.contains(englishLanguage)) {
                    recordingVoice = recordingMap.get(englishLanguage);
                    voicePromptLanguage = englishLanguage;
                    playType = PlayType.TTS;
                }
            }
            
            // Last resort: the first element of a HashSet or HashMap key set, whose iteration
            // order is not defined, so which language is picked is not predictable.
            if (recordingVoice == null) {
                if (!availableLanguages.isEmpty()) {
                    recordingVoice = recordingPhrase;
                    voicePromptLanguage = availableLanguages.iterator().next();
                    playType = PlayType.PHRASE;
                } else if (!keys.isEmpty()) {
                    voicePromptLanguage = keys.iterator().next();
                    recordingVoice = recordingMap.get(voicePromptLanguage);
                    playType = PlayType.TTS;
                }
            }
            
            // When nothing is found, elements 0 and 1 are null and element 2 is "TTS", which
            // callers check through element 0.
            voicePrompt[0] = recordingVoice;
            voicePrompt[1] = voicePromptLanguage;
            voicePrompt[2] = playType.name();
        }
        
        return voicePrompt;
    }
    
    /**
     * The preferred voice language, else the site voice language, else TTS_LANGUAGE_CODE for a
     * person with neither or for a null person.
     */
    private static String getRecipientVoiceLanguageWithFallback(Person person) {
        String language = TTS_LANGUAGE_CODE;
        if (person != null) {
            String preferredLanguage = VoiceLanguages.getVoiceLanguageFromCode(person.getPreferredLanguageCode());
            String siteLanguage = VoiceLanguages.getVoiceLanguageFromCode(person.getSiteLanguageCode());

            if (preferredLanguage != null) {
                language = preferredLanguage;
            } else if (siteLanguage != null) {
                language = siteLanguage;
            }
        }
        return language;
    }
    

    
    public static Map<String, String> getNonConferencePropertyMap(Event event, Recipient recipient, ResourceService resourceService) {
        // Reads the event's variable fields and resolves person-dependent values for the
        // recipient.
        return getNonConferencePropertyMap(event.getVariables(), recipient, resourceService);
    }

    public static Map<String, String> getNonConferencePropertyMap(Iterator<CommodityField> commodityFields, Recipient recipient, ResourceService resourceService) {
        // Result keys are all lower case: the person's names, property fields without their
        // prefix, language-resolved tokens with their language entries, and recording entries.
        Map<String, String> propertyMap = new HashMap<String, String>();
        
        Person person = getPersonFromRecipient(recipient);
        
        if (person != null) {
            propertyMap.put(FIRSTNAME.toLowerCase(), person.getFirstName());
            propertyMap.put(LASTNAME.toLowerCase(), person.getLastName());
        }

        LinkedHashMap<String, Map<String, String>> keyedLanguageVoiceTokenValueMap = new LinkedHashMap<String, Map<String,String>>();
        
        Map<String, String> keyedRecordings = new LinkedHashMap<String, String>();
        
        // A null iterator gives only the name entries. Fields with a null name or null values are
        // skipped, and only the first value of each field is used.
        while (commodityFields != null && commodityFields.hasNext()) {
            CommodityField commodityField = commodityFields.next();
            if (commodityField.getName() == null || commodityField.getValues() == null) {
                continue;
            }
            
            String commodityFieldName = commodityField.getName().toLowerCase();
            
            // This test is independent of the one below, so a field name can count as a language
            // variant and also as a recording or a property.
            if (commodityFieldName.startsWith(VOICE_LANGUAGE_PROPERTYNAME_PREFIX.toLowerCase())) {
                collectLanguageTokens(keyedLanguageVoiceTokenValueMap, commodityFieldName.substring(VOICE_LANGUAGE_PROPERTYNAME_PREFIX.length()), 
                                      ListUtil.getStringValueInList(commodityField.getValues(), 0));
            } 
            
            // The recording prefix is tested first, so a name starting with both prefixes is
            // treated only as a recording.
            if (commodityFieldName.startsWith(RECORDINGKEY.toLowerCase())) {
                keyedRecordings.put(commodityFieldName.substring(RECORDINGKEY.length()), ListUtil.getStringValueInList(commodityField.getValues(), 0));
            } else if (commodityFieldName.startsWith(PROPERTYPREFIX.toLowerCase())) {
                propertyMap.put(commodityFieldName.substring(PROPERTYPREFIX.length()), ListUtil.getStringValueInList(commodityField.getValues(), 0));
            }
        }
        
        // Runs after every field is read, so a language-resolved value replaces a plain property
        // of the same name. The chosen language code is stored under LANGUAGEPROPERTYPREFIX plus
        // the name, where convertToVoiceXMLObject reads it.
        for (Map.Entry<String, Map<String, String>> entry : keyedLanguageVoiceTokenValueMap.entrySet()) {
            Map<String, String> languageToTokensMap = entry.getValue();
            String[] result = getValueInRecipientLanguage(languageToTokensMap, person);

            String content = result[0];
            String languageCode = result[1];

            String propertyName = entry.getKey();

            propertyMap.put(propertyName, content);
            propertyMap.put(LANGUAGEPROPERTYPREFIX + propertyName, languageCode);
        }
        
        for (Map.Entry<String, String> entry : keyedRecordings.entrySet()) {
            String propertyName = entry.getKey();
            
            // The property's language texts are the TTS candidates; the inner map is null when the
            // property has no language variants, which getTextPropertyRecordingWithFallback
            // accepts.
            String[] voiceValues = getTextPropertyRecordingWithFallback(person, entry.getValue(), keyedLanguageVoiceTokenValueMap.get(propertyName), resourceService);
            if (voiceValues != null && voiceValues.length > 0) {
                String content = voiceValues[0];
                String languageCode = voiceValues[1];            

                // The whole recording key is lower-cased, while its language key is built by
                // putting LANGUAGEPROPERTYPREFIX in front of the lower-cased key.
                String key = (RECORDINGPROPERTYPREFIX + propertyName).toLowerCase();

                propertyMap.put(key, content);
                propertyMap.put(LANGUAGEPROPERTYPREFIX + key, languageCode);
            }
        }
        
        return propertyMap;
    }
    
    /**
     * The part before the last delimiter is the token name and the language code starts one
     * character after it. A name with no delimiter, or with one only at position 0, is filed under
     * an empty token name and an empty language code. A later value for the same token and
     * language replaces an earlier one.
     */
    private static void collectLanguageTokens(LinkedHashMap<String, Map<String, String>> keyedLanguageContentMap, String propertyName, String value) { 
        String tokenName = "";
        String languageCode = "";

        int idx = propertyName.lastIndexOf(VOICE_LANGUAGE_PROPERTYNAME_DELIMITER);
        if (idx > 0) {
            tokenName = propertyName.substring(0, idx);
            languageCode = propertyName.substring(idx + 1);
        }

        Map<String, String> languageContentMap = keyedLanguageContentMap.get(tokenName);
        if (languageContentMap == null) {
            languageContentMap = new HashMap<String, String>();
            keyedLanguageContentMap.put(tokenName, languageContentMap);
        }
        languageContentMap.put(languageCode, value);
    }
    
    /**
     * Order: the preferred language code in lower case, the current site's language, ENGLISH, then
     * the first non-empty value in the map's iteration order. When nothing is found the result is
     * ["", ENGLISH], since the English step sets the code.
     */
    private static String[] getValueInRecipientLanguage(Map<String, String> languageToValuesMap, Person person) {
        String content = null;
        String languageCode = null;

        if (person != null) {
            languageCode = person.getPreferredLanguage().getCode().toLowerCase();
            content = languageToValuesMap.get(languageCode);

            if (content == null || content.isEmpty()) {
                languageCode = person.getCurrentSite().getLanguage().getCode().toLowerCase();
                content = languageToValuesMap.get(languageCode);
            }
        }

        if (content == null || content.isEmpty()) {
            languageCode = ENGLISH;
            content = languageToValuesMap.get(languageCode);
        }

        if (content == null || content.isEmpty()) {
            for (Map.Entry<String, String> entry : languageToValuesMap.entrySet()) {
                String tmp = entry.getValue();
                if (tmp != null && !tmp.isEmpty()) {
                    languageCode = entry.getKey();
                    content = tmp;
                    break;
                }
            }
        }

        return new String[] { (content != null) ? content : "" , languageCode };
    }
    
    /**
     * The service maps uuid to property name. Mapped names are re-keyed by uuid and unmapped names
     * keep their key, e.g. {"title":"X","foo":"Y"} with {"u1":"title"} gives {"u1":"X","foo":"Y"}.
     * A null presentation or empty map returns the same instance, not a copy.
     */
    public static Map<String, String> convertPropertyMapToUuid(Map<String, String> tempPropertyMap, PresentationService presentationService, Presentation presentation) {
        Map<String, String> propertyMap = tempPropertyMap;
        if (presentation != null && !tempPropertyMap.isEmpty()) {
            propertyMap = new HashMap<String, String>();
            Map<String, String> propertyNameList = presentationService.getPropertySectionItemUUIDsFromPropertyNames(presentation.getId(), tempPropertyMap.keySet());

            for (Map.Entry<String, String> entry : propertyNameList.entrySet()) {
                propertyMap.put(entry.getKey(), tempPropertyMap.get(entry.getValue()));
            }

            for (Map.Entry<String, String> entry : tempPropertyMap.entrySet()) {
                if(!propertyNameList.containsValue(entry.getKey())) {
                    propertyMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return propertyMap;
    }
    /**
     * The external property values the event carries ("xAppExtProp_" tokens), keyed by the lower
     * case property name.
     */
    public static Map<String, String> getExternalPropertyMap(Event event) {
        Map<String, String> propertyMap = new HashMap<String, String>();
        // The prefix and field names are lower-cased only for the comparison, and the stored key
        // is lower-cased after the prefix is cut off; only a field's first value is kept.
        String prefix = ApplicationEventTokenConstants.MESSAGE_EXT_PROPERTY_PREFIX.toLowerCase();
        for (Iterator<CommodityField> fields = event.getVariables(); fields != null && fields.hasNext();) {
            CommodityField field = fields.next();
            if (field.getName() != null && field.getName().toLowerCase().startsWith(prefix)) {
                propertyMap.put(field.getName().substring(prefix.length()).toLowerCase(), ListUtil.getStringValueInList(field.getValues(), 0));
            }
        }
        return propertyMap;
    }

    /**
     * As {@link #convertPropertyMapToUuid}, over the presentation's external property set sections.
     */
    public static Map<String, String> convertExtPropertyMapToUuid(Map<String, String> extPropertyMap, PresentationService presentationService, Presentation presentation) {
        // Works on a copy: it adds uuid keys for the names present, then removes every name the
        // presentation knows. E.g. {"a":"1","b":"2"} with {"u1":"a","u2":"c"} gives
        // {"u1":"1","b":"2"}.
        Map<String, String> propertyMap = extPropertyMap;
        if (presentation != null && !extPropertyMap.isEmpty()) {
            propertyMap = new HashMap<String, String>(extPropertyMap);
            Map<String, String> propertyNameList = presentationService.getExternalPropertyUUIDsFromPresentationId(presentation.getId());
            for (Map.Entry<String, String> entry : propertyNameList.entrySet()) {
                if (extPropertyMap.containsKey(entry.getValue())) {
                    propertyMap.put(entry.getKey(), extPropertyMap.get(entry.getValue()));
                }
            }
            propertyMap.keySet().removeAll(propertyNameList.values());
        }
        return propertyMap;
    }

    /**
     * The response choices the event was sent with: the JSON that
     * ApplicationMessageDeliveryServiceImpl stores in the event metadata, or null when there is none.
     */
    public static EventResponseChoices getResponseChoicesFromEventMetadata(Event event) {
        // The event must carry metadata; a new Gson parses the JSON on every call, and malformed
        // JSON makes Gson throw instead of returning null.
        String responseChoices = event.getEventMetadata().getResponseChoices();
        return StringUtility.isEmptyString(responseChoices) ? null : new Gson().fromJson(responseChoices, EventResponseChoices.class);
    }

    /**
     * The conference properties of an external bridge: the bridge number dialled and, when the bridge
     * is known, its toll and toll-free numbers.
     */
    public static void addExternalConferenceProperties(String bridgeNumber, ExternalConference externalConference, Map<String, String> propertyMap) {
        // Keys are lower-cased to match the lower-case lookups of token replacement. The bridge
        // number is stored even when null, and the toll numbers only for a known conference.
        propertyMap.put("xm.bridgeNumber".toLowerCase(), bridgeNumber);
        if (externalConference != null) {
            propertyMap.put("xm.tollFreeNumber".toLowerCase(), externalConference.getTollFreeNumber());
            propertyMap.put("xm.tollNumber".toLowerCase(), externalConference.getTollNumber());
        }
    }

    public static String getWebServerUrl(Organization org, CompanyConstantService companyConstantService) {
        return companyConstantService.getConstantValue(org, ConstantKey.WEBSERVERURL);
    }

    /**
     * Scheme, host and port of the organization's web server URL, the root that URL alias contexts
     * such as "/ua/" follow, e.g. "https://acme.example.com" for "https://acme.example.com/xm".
     */
    public static String getHostString(Organization org, CompanyConstantService companyConstantService) {
        URL url = URLUtility.fromString(getWebServerUrl(org, companyConstantService));
        return url.getProtocol() + "://" + url.getAuthority();
    }

    /**
     * Folder of the default attachments of a message panel, relative to the company's attachment
     * storage, e.g. "/applications/12/defaults"; with a scenario, that scenario's folder below it.
     */
    public static String getRelativeDefaultAttachmentsPath(String messagePanelId, String scenarioUuid) {
        // With a null scenario the path is the panel's defaults folder, the parent of every
        // scenario folder built here.
        String path = "/applications/" + messagePanelId + "/" + ApplicationEventTokenConstants.DEFAULT_ATTACHMENT_FOLDER_NAME;
        return scenarioUuid == null ? path : path + "/" + scenarioUuid;
    }

    /**
     * Deletes the default attachments of a message panel, or only those of one scenario when a
     * scenario uuid is given.
     */
    public static void deleteDefaultAttachments(long messagePanelId, String scenarioUuid, Organization org, AttachmentStorageService attachmentStorageService) {
        // The relative path is built as in getRelativeDefaultAttachmentsPath and resolved by the
        // storage service against the organization's attachment storage.
        attachmentStorageService.deleteAttachmentDirectory(org, Paths.get(getRelativeDefaultAttachmentsPath(String.valueOf(messagePanelId), scenarioUuid)));
    }
}
