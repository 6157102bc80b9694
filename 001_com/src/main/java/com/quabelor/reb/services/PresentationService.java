package com.quabelor.reb.services;

import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.event.AbstractEvent;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.notifications.Notification;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.panel.ResponseChoiceWithMatchedLocalizedText;
import com.quabelor.reb.client.panel.RuntimeResponseChoice;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Looks up and saves presentations, along with their response choices, translations and property
 * mappings.
 */
public interface PresentationService
{

    /**
     * Returns the presentation with the given ID
     *
     * @return the Presentation
     */
    public Presentation getPresentationByID( long ID );

    /**
     * Returns the Presentation with the given MessagePanelID.
     * NOTE the method may return null if no presentation by the given MessagePanelID is present in the database.
     *
     * @param MessagePanelID
     *
     * @return Presentation with the given MessagePanelID
     */
    public Presentation getPresentationByMessagePanelId( long MessagePanelID );

    /**
     * Saves changes to the presentation.
     *
     * @param  presentation presentation whose changes to update in the database
     *
     * @return the saved changes
     */
    public Presentation savePresentation( Presentation presentation );

    /**
     * @param event
     * @param responseText
     * @return the contribution of the given response for the event
     */
    public Contribution getContributionForResponse( Event event, String responseText );
    
    /**
     * @param event
     * @return true if the event has a positive contribution
     */
    public boolean hasPostiveContribution( Event event ); 

    /**
     * Return all translations supported for a given response choice (determined by eventId and responseText)
     * @param eventId
     * @param responseText
     * @return the translations of the response text
     */
    public List<String> getTextResponseTranslationsByEventId(final long eventId, final String responseText);
    
    /**
     * 
     * @param eventId
     * @param responseText the input title/text of a response choice
     * @param languageCode internationalized language code
     * @param localeCode internationalized locale code
     * @return the response text no matter which language for audit purpose default as internationalized language&localeCode
     */
    public String getInternationalizedTextResponse( final long eventId, final String responseText, final String languageCode, final String localeCode );
    
    /**
     * Return responseText for auditing usage.
     * @param notification
     * @param responseText
     * @return the response text for the audit
     */
    public String getTextResponseForAuditByNotificationId( Notification notification, final String responseText);

    /**
     * @param event
     * @param response
     * @return the response choice matching the response text
     */
    public ResponseChoice getResponseChoiceByTextResponse(Event event, String response);

    /**
     * Look up all response choices, and check against responseText.
     *
     * If none is found, return null.
     *
     * @param event
     * @param responseText
     * @return the matched response choice with its localized text
     */
    public ResponseChoiceWithMatchedLocalizedText getResponseChoiceByTextResponseWithLocalizedString(Event event,
                                                                                                     String responseText);

    /**
     * Response choices defined by the given event template.
     */
    public List<ResponseChoice> getResponseChoicesByEventTemplate(EventTemplate eventTemplate);
    
    /**
     * Id of the presentation used by the given event.
     */
    public long getPresentationIdByEventId( final long eventId );
    
    /**
     * Maps the given property names to their property section item UUIDs within one presentation.
     */
    public Map<String, String> getPropertySectionItemUUIDsFromPropertyNames( long presentationId, Set<String> propertyNames);
    
    /**
     * External property UUIDs keyed by name for one presentation.
     */
    public Map<String, String> getExternalPropertyUUIDsFromPresentationId( long presentationId );
    
    /**
     * Finds the response text that matches a text reply against a choice in the given language and
     * locale.
     */
    public String findMatchingResponseFromTextReply( ResponseChoice paramRespChoice, String substring,
                                                     String languageCode, String localeCode );

    /**
     * The first method covers all property section item UUIDs of a presentation; the second covers
     * only the system properties.
     */
    public Map<String, String> getAllPropertySectionItemUUIDs(long presentationId);
    public Map<String, String> getAllSystemPropertySectionItemUUIDs(long presentationId);

    /**
     * Does a presentation with the given id actually exist.
     *
     * @param presentationId
     * @return true if it exists
     */
    public boolean doesPresentationExist( long presentationId );
    
    /**
     * Persists a runtime response choice and returns the saved instance.
     */
    RuntimeResponseChoice saveRuntimeResponseChoice( RuntimeResponseChoice runtimeResponseChoice );

    /**
     * Response choices that apply to the event under the given presentation.
     */
    public List<ResponseChoice> getEventResponseChoices( AbstractEvent event, Presentation presentation );
    
    /**
     * Returns a map where each key is a form that uses the imageName as the main background image
     * and the value is a list of string arrays, each array looks like {normalSectionName, propertyName},
     * e.g. [["Body Section", "System.Body"], ["Subject Section", "System.Subject"]]
     * 
     * @param imageName
     */
    public Map<String, List<String[]>> getFormsUsingImage(String imageName);

    /**
     * Update the response choice records with any integration ids that were generated by execution of a rule on the server
     *
     * @param responseChoices
     */
    public void updateResponseChoiceIntegrationIds(final List<ResponseChoice> responseChoices);

    /**
     * @param choiceUuids
     * @return map of response choice uuid -> response choice text
     */
    Map<GwtFriendlyUuid, String> getResponseTexts(final Collection<GwtFriendlyUuid> choiceUuids);

    /**
     * @param responseText
     * @param presentationUuid
     * @return uuid of the matching response choice
     */
    GwtFriendlyUuid getResponseChoice(String responseText, final UUID presentationUuid);
}
