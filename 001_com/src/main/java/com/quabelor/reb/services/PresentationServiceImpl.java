/*
 * Routes presentation and response-choice lookups to the presentation DAO, choosing one of two
 * storage paths for each event. When an event's metadata has the runtime-responses flag set,
 * lookups are keyed by the event id through the runtime variants. Otherwise they are keyed by the
 * event's presentation id. A few methods add logic of their own: falling back to the first word of
 * a reply for audit text, resolving localized response text, matching a free-text reply to a
 * response choice by exact or prefix match, and grouping form rows by name. Both DAOs are injected
 * through setters and are null until set.
 */
package com.quabelor.reb.services;

import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.event.AbstractEvent;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.panel.Choice;
import com.quabelor.reb.client.panel.InternationalizedResponseChoice;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.panel.ResponseChoiceWithMatchedLocalizedText;
import com.quabelor.reb.client.panel.RuntimeResponseChoice;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service methods that deal with Presentations.
 * 
 */
public class PresentationServiceImpl implements PresentationService {
   /**
    * Set through setPresentationDAO; every method except the event loads delegates to it, so it
    * has to be injected before any call.
    */
   private PresentationDAO presentationDAO;
   /**
    * Used only to load events by id for the translation and internationalization lookups; injected
    * through setEventDAO.
    */
   private EventDAO eventDAO;

   @Override
   public Presentation getPresentationByID(long presentationID) {
      return this.presentationDAO.getById(presentationID);
   }

   @Override
   public Presentation getPresentationByMessagePanelId(long messagePanelId) {
      return this.presentationDAO.getByMessagePanelId(messagePanelId);
   }

   public void setPresentationDAO(PresentationDAO presentationDAO) {
      this.presentationDAO = presentationDAO;
   }

   @Override
   public Presentation savePresentation(Presentation presentation) {
      return this.presentationDAO.savePresentation(presentation);
   }

   @Override
   public Contribution getContributionForResponse(Event event, String textResponse) {
      // A null metadata counts as the flag being off, so such events fall through to the lookup
      // keyed by whatever presentation id the event holds.
      if (event.getEventMetadata() != null && event.getEventMetadata().isUseRuntimeResponses()) {
         return this.presentationDAO.getRuntimeContributionForResponse(event.getId(), textResponse);
      }
      return this.presentationDAO.getContributionForResponse(event.getPresentationId(), textResponse);
   }

   @Override
   public boolean hasPostiveContribution(Event event) {
      // Same branching as getContributionForResponse: runtime events are checked by event id,
      // others by presentation id.
      if (event.getEventMetadata() != null && event.getEventMetadata().isUseRuntimeResponses()) {
         return this.presentationDAO.hasRuntimePositiveContribution(event.getId());
      }
      return this.presentationDAO.hasPositiveContribution(event.getPresentationId());
   }

   @Override
   public List<String> getTextResponseTranslationsByEventId(long eventId, String response) {
      // The event is loaded only to read its runtime-responses flag; both branches still query by
      // event id, and only the DAO method differs.
      Event event = this.eventDAO.getEvent(eventId);
      if (event.getEventMetadata().isUseRuntimeResponses()) {
         return this.presentationDAO.getRuntimeTextResponseTranslationsByEventId(eventId, response);
      }
      return this.presentationDAO.getTextResponseTranslationsByEventId(eventId, response);
   }

   @Override
   public String getTextResponseForAuditByNotificationId(Notification notification, String response) {
      String textResponse = null;
      // Runtime events are looked up by the notification's event id, others by the notification's
      // own id.
      if (notification.getEvent().getEventMetadata().isUseRuntimeResponses()) {
         textResponse = this.presentationDAO.getTextResponseForAuditByEventId(notification.getEventId(), response);
      } else {
         textResponse = this.presentationDAO.getTextResponseForAuditByNotificationId(notification.getId(), response);
      }
      // When StringUtility reports the stored text as empty, the reply's first run of
      // non-whitespace characters is used instead, e.g. "  yes please" gives "yes"; a reply with
      // no such run, such as one made only of whitespace, is returned as is.
      if (StringUtility.isEmptyString(textResponse)) {
         Pattern p = Pattern.compile("[^\\s]+");
         Matcher m = p.matcher(response);
         if (m.find()) {
            textResponse = m.group();
         } else {
            textResponse = response;
         }
      }
      return textResponse;
   }

   @Override
   public String getInternationalizedTextResponse(long eventId, String response, String preferedLanguageCode,
         String siteLanguageCode) {

      // Starts from the raw reply, so it comes back unchanged in every case where no localized
      // text is found: an empty reply, no matching choice, or a missing or empty TEXT_RESPONSE
      // entry.
      String internationalizedResponse = response;

      if (!StringUtility.isEmptyString(response)) {
         Event event = this.eventDAO.getEvent(eventId);
         // Reuses the runtime/presentation branching below, which returns null for a null event or
         // for an event without a presentation id.
         ResponseChoice responseChoice = this.getResponseChoiceByTextResponse(event, response);

         if (responseChoice != null) {
            // The TEXT_RESPONSE entry is taken from the choices picked for the preferred and site
            // language codes.
            Map<ResponseChoice.Field, Choice> choices = responseChoice.getPreferedChoicesWithFallback(preferedLanguageCode,
                  siteLanguageCode);
            Choice choice = choices.get(ResponseChoice.Field.TEXT_RESPONSE);
            if (choice != null && !StringUtility.isEmptyString(choice.getValue())) {
               internationalizedResponse = choice.getValue();
            }
         }
      }

      return internationalizedResponse;
   }

   @Override
   public ResponseChoice getResponseChoiceByTextResponse(Event event, String textResponse) {
      // A null event yields null rather than an exception.
      if (event == null) {
         return null;
      }
      // Runtime events match by event id and ignore any presentation id; other events need a
      // presentation id, and without one there is nothing to search, so null is returned.
      if (event.getEventMetadata() != null && event.getEventMetadata().isUseRuntimeResponses()) {
         return this.presentationDAO.getRuntimeResponseChoiceByTextResponse(event.getId(), textResponse);
      } else {
         if (event.getPresentationId() != null) {
            return this.presentationDAO.getResponseChoiceByTextResponse(event.getPresentationId(), textResponse);
         } else {
            return null;
         }
      }
   }

   @Override
   public ResponseChoiceWithMatchedLocalizedText getResponseChoiceByTextResponseWithLocalizedString(Event event,
         String textResponse) {
      // Mirrors getResponseChoiceByTextResponse, but returns the choice together with the
      // localized text that matched.
      if (event == null) {
         return null;
      }
      if (event.getEventMetadata() != null && event.getEventMetadata().isUseRuntimeResponses()) {
         return this.presentationDAO.getRuntimeResponseChoiceByTextResponseWithLocalizedString(event.getId(),
               textResponse);
      } else {
         if (event.getPresentationId() != null) {
            return this.presentationDAO.getResponseChoiceByTextResponseWithLocalizedString(event.getPresentationId(),
                  textResponse);
         } else {
            return null;
         }
      }
   }

   @Override
   public List<ResponseChoice> getResponseChoicesByEventTemplate(EventTemplate eventTemplate) {
      // Always uses the runtime lookup, keyed by the event template rather than by an event or a
      // presentation.
      return this.presentationDAO.getRuntimeResponseChoiceByEventTemplate(eventTemplate);
   }

   @Override
   public long getPresentationIdByEventId(long eventId) {
      return this.presentationDAO.getPresentationIdByEventId(eventId);
   }

   @Override
   public Map<String, String> getPropertySectionItemUUIDsFromPropertyNames(long presentationId,
         Set<String> propertyNames) {
      return this.presentationDAO.getPropertySectionItemUUIDsFromPropertyNames(presentationId, propertyNames);
   }

   @Override
   public Map<String, String> getExternalPropertyUUIDsFromPresentationId(long presentationId) {
      return this.presentationDAO.getExternalPropertyUUIDsFromPresentationId(presentationId);
   }

   @Override
   public Map<String, String> getAllPropertySectionItemUUIDs(long presentationId) {
      return this.presentationDAO.getAllPropertySectionItemUUIDs(presentationId);
   }

   @Override
   public Map<String, String> getAllSystemPropertySectionItemUUIDs(long presentationId) {
      return this.presentationDAO.getAllSystemPropertySectionItemUUIDs(presentationId);
   }

   @Override
   public boolean doesPresentationExist(long presentationId) {
      return this.presentationDAO.doesPresentationExist(presentationId);
   }

   @Override
   public String findMatchingResponseFromTextReply(ResponseChoice responseChoice, String textReply,
         String preferredLang, String siteLang) {
      // Try a best effort to match any response text field in the response choice.
      if (responseChoice != null) {
         // Returns the stored response text that best matches a free-text reply. It returns the
         // reply itself when the choice is null or nothing matches.
         Set<InternationalizedResponseChoice> intlResponses = responseChoice.getInternationalizedChoices();
         HashMap<String, String> matchingPrefixes = new HashMap<String, String>();
         // Each internationalized entry is tried in turn, and entries without a text response are
         // skipped. An exact, case-insensitive match returns at once. A prefix match is only
         // recorded by language code, so a later entry with the same code replaces an earlier one.
         for (InternationalizedResponseChoice intlResponse : intlResponses) {
            if (intlResponse.getTextResponse() == null) {
               continue;
            }

            // If we find an exact match, send it back right away
            if (textReply.equalsIgnoreCase(intlResponse.getTextResponse())) {
               // The reply comes back in its own casing, not the stored one: "YES" against stored
               // "Yes" gives "YES".
               return textReply;
            }

            // The stored text must be followed by a space, so "Yes please" matches stored "Yes"
            // and yields "Yes", while "Yesterday" does not match.
            if (textReply.toLowerCase().startsWith(intlResponse.getTextResponse().toLowerCase() + ' ')) {
               matchingPrefixes.put(intlResponse.getLanguageCode(), intlResponse.getTextResponse());
            }
         }

         // if no complete textReply match is found, then check matched prefixes for any matching text responses
         if (matchingPrefixes.size() > 0) {
            // first check for the localized response
            if (!StringUtility.isEmptyString(preferredLang) && matchingPrefixes.get(preferredLang) != null) {
               // Among prefix matches the preferred language wins, then the site language, then
               // "en". With none of those, the first value in HashMap iteration order is returned,
               // so which language wins is not fixed.
               return matchingPrefixes.get(preferredLang);
            } else if (!StringUtility.isEmptyString(siteLang) && matchingPrefixes.get(siteLang) != null) {
               // now, we check the site language
               return matchingPrefixes.get(siteLang);
            } else if (matchingPrefixes.get("en") != null) {
               // however, if there isn't a locale match, and there is an english match, then go with that
               return matchingPrefixes.get("en");
            }
            // if all fails, just grab some random one and go
            return matchingPrefixes.values().iterator().next();
         }
      }
      // Reached when the choice is null or no entry matched, exactly or as a prefix.
      return textReply;
   }

   @Override
   public RuntimeResponseChoice saveRuntimeResponseChoice(RuntimeResponseChoice responseChoice) {
      return this.presentationDAO.saveRuntimeResponseChoice(responseChoice);
   }

   @Override
   public List<ResponseChoice> getEventResponseChoices(AbstractEvent event, Presentation presentation) {
      List<ResponseChoice> responseChoices = null;
      // Runtime events load their choices from the DAO by event id; otherwise the given
      // presentation's own list is used, and the result is null when that presentation is null.
      if (event.getEventMetadata() != null && event.getEventMetadata().isUseRuntimeResponses()) {
         responseChoices = this.presentationDAO.getEventResponseChoices(event.getId());
      } else {
         if (presentation != null) {
            responseChoices = presentation.getResponseChoices();
         }
      }
      return responseChoices;
   }

   @Override
   public Map<String, List<String[]>> getFormsUsingImage(String url) {
      // Groups DAO rows into a map from the first column, read as a name, to a list of [second,
      // third] column pairs.
      Map<String, List<String[]>> commPlansUsingImage = new HashMap<String, List<String[]>>();
      List<String[]> formNames = new ArrayList<String[]>();
      List<Object[]> usedFormList = this.presentationDAO.getFormsUsingImage(url);
      if (usedFormList != null) {
         for (Object[] names : usedFormList) {
            String commPlanName = names[0].toString();

            // A new list starts when the name has no entry yet; otherwise the row is appended to
            // the list used for the previous row, and the put stores that same list again. Rows
            // (A,f1,x),(A,f2,y),(B,f3,z) give A -> [[f1,x],[f2,y]] and B -> [[f3,z]].
            if (commPlansUsingImage.get(commPlanName) == null) {
               formNames = new ArrayList<>();
            }
            formNames.add(new String[] { names[1].toString(), names[2].toString() });
            commPlansUsingImage.put(commPlanName, formNames);
         }
      }

      return commPlansUsingImage;
   }

   @Override
   public void updateResponseChoiceIntegrationIds(List<ResponseChoice> responseChoices) {
      this.presentationDAO.updateResponseChoiceIntegrationIds(responseChoices);
   }

   @Override
   public Map<GwtFriendlyUuid, String> getResponseTexts(Collection<GwtFriendlyUuid> ids) {
      return this.presentationDAO.getResponseTexts(ids);
   }

   @Override
   public GwtFriendlyUuid getResponseChoice(String responseChoice, UUID panelId) {
      return this.presentationDAO.getResponseChoice(responseChoice, panelId);
   }

   public EventDAO getEventDAO() {
      return this.eventDAO;
   }

   public void setEventDAO(EventDAO eventDAO) {
      this.eventDAO = eventDAO;
   }
}
