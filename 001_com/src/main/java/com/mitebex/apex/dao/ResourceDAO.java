package com.mitebex.apex.dao;

import com.mitebex.apex.component.device.engine.phone.PlayType;
import com.mitebex.apex.component.device.engine.phone.VoicePhrase;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.resource.ResourceItem;
import com.mitebex.apex.model.resource.ResourceItemDetail;
import com.mitebex.apex.model.resource.ResourceSet;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data access for resource items, phrases and voice recordings.
 */
public interface ResourceDAO {

    /**
     * Keys for the filters map in getAllPhraseResourceItemDetails; keys must match these strings
     * exactly.
     */
    public static final String FILTER_ORG_ID = "filterOrgId";
    public static final String FILTER_EVENT_DOMAIN_IDENTIFIER = "filterEventDomain";
    public static final String FILTER_RECORDING_PHRASE_IDENTIFIER = "filterRecordingPhrase";
    public static final String FILTER_FILE_NAME_IDENTIFIER = "filterFileName";
    public static final String FILTER_DESCRIPTION_IDENTIFIER = "filterDescription";

    /**
     * Gets a resource item based on the information provided.
     *
     * @param key unique key of the item
     * @param language language of the item
     * @param organizationID the item's organization's ID
     * @param resourceType
     * @return resource item matching the criteria, null if no match
     */
    ResourceItem getResourceItem(String key, String language, long organizationID,
                                 ResourceSet resourceType);

    /**
     * Saves the given resource item to the database.
     *
     * @param resourceItem to be saved to the database
     */
    void saveOrUpdateResourceItem(ResourceItem resourceItem);

    /**
     * Retrieves a list of all the phrase's ItemDetail objects for the given organization, loading only the item and detail
     * for each item.
     *
     * @param filters
     * @return
     */
    List<ResourceItemDetail> getAllPhraseResourceItemDetails(Map<String, String> filters);

    /**
     * This method retrieves a {@link ResourceItemDetail} object based on the given ID.
     *
     * @param id of the detail to be retrieved
     * @return the {@link ResourceItemDetail} for the given ID, or null if none found
     */
    ResourceItemDetail getResourceItemDetail(long id);

    /**
     * This method retrieves the phrase's {@link ResourceItemDetail} object for the given {@link VoiceMessage}
     * object's voice and language. If none found, default language is used.
     *
     * @param voiceMessage the phrase information to search with
     * @return the {@link ResourceItemDetail} for the given phrase and organization, or null if none found
     */
    ResourceItemDetail getResourceItemDetail(VoiceMessage voiceMessage);

    /**
     * Gets a voice message's recording based on the information provided.
     *
     * @param type type of the resource, rec or tts
     * @param orgId org id under which resource is used
     * @param phrase to search for
     * @param language preferred language
     * @param voice to search for
     * @return the matching resource data, null if no match
     * @throws SQLException upon any SQL exception
     */
    byte[] getRecording(PlayType type, long orgId, String phrase, String language, String voice) throws SQLException;

    /**
     * This method retrieves the phrase's {@link ResourceItemDetail} object for the given phrase, organization and language.
     *
     * @param phrase the phrase to search for
     * @param organizationId the organization to look for
     * @param language the language to look for
     * @return the {@link ResourceItemDetail} for the given phrase and organization, or null if none found
     */
    ResourceItemDetail getResourceItemDetail(String phrase, long organizationId, String language);

    /**
     * Attaches the given ResourceItemDetail object to the hibernate session.
     *
     * @param resourceItemDetail to be attached
     * @return reference to the attached object
     */
    ResourceItemDetail attachResourceItemDetail(ResourceItemDetail resourceItemDetail);

    /**
     * Deletes the given resource item detail from the database.
     *
     * @param resourceItemDetail to be deleted
     */
    void deleteResourceItemDetail(ResourceItemDetail resourceItemDetail);

    /**
     * Gets a count of phrases by domain.
     *
     * @param domain
     * @return
     */
    int getResourceItemDetailCountByDomain(EventDomain domain);

    /**
     * Checks is a given phrase is in use.
     *
     * @param phrase to search for
     * @param orgId
     * @param userLanguage
     * @param voiceName
     * @return
     */
    boolean isPhraseInUse(String phrase, long orgId, String userLanguage, String voiceName);

    /**
     * Retrieves a list of ItemDetail entities based on the supplied filter information.
     * Loads the associated Item and Detail for each ItemDetail as well.
     *
     * @param orgId the owning organization to search for
     * @param term if not null, a search term to filter against
     * @param language Language to filter against
     * @param maxResults maximum number of results to return, 0 for all
     * @param orderBy column to order the results by
     * @return List of ItemDetail entities matching the provided filter
     */
    List<ResourceItemDetail> findPhrasesWithMatchingTerm(long orgId, String term, String language, int maxResults, String orderBy);

    /**
     * Gets a count of phrases based on the supplied filter.
     *
     * @param orgId
     * @param term
     * @param language
     * @return
     */
    int countPhrasesWithMatchingTerm(long orgId, String term, String language, String voiceName);

    /**
     * Checks if the phrases passed in have any recordings associated with them, specific to the given userLocale.
     *
     * @param orgId organization to match against
     * @param userLocale Locale specific to the user requesting the information
     * @param textToSpeachPhrases phrases to check
     * @param voice
     * @return a list indicating which phrases have associated TTS audio, in the same order as the input list
     */
    List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String userLocale, List<String> textToSpeachPhrases, String voice);

    /**
     * Checks if the phrases passed in have any recordings associated with them, specific to the given userLocale.
     * preserving the same orrder passed in parameters.
     *
     * @param organizationId organization to match against
     * @param userLocale Locale specific to the user requesting the information
     * @param textToSpeachPhrases the phrases listed
     * @return a list indicating which phrases have associated TTS audio, in the same order as the input list
     */
    List<Boolean> checkPhrasesHaveExistingRecordings(long organizationId, String userLocale, List<VoicePhrase> textToSpeachPhrases);


    /**
     * Returns the subset of phrases that have a recording in the user's language for the given
     * voice.
     */
    List<VoicePhrase> getRecordingsForUserLanguage(long organizationId, String userLocale, List<VoicePhrase> textToSpeachPhrases, String voice);

    ResourceItemDetail getResourceDetail(long orgId, String phrase, String language);

    /**
     * Falls back to defaultLanguage when the phrase has no detail in the requested language.
     */
    List<ResourceItemDetail> getResourceDetailsWithFallback(long orgId, String phrase, String defaultLanguage);

    /**
     * Gets the latest version of a voice message recording for the given phrase and language, or for default language if none found.
     *
     * @param orgId the organization to search under
     * @param value the text phrase
     * @param language the language of the phrase
     * @param voice name of the voice used for text-to-speech
     * @return the latest version or NULL if not found
     */
    Long getLatestVersion(long orgId, String value, String language, String voice);

    /**
     * Gets all defined resource types from the database.
     *
     * @return all the resource types
     */
    Collection<ResourceSet> getResourceSets(long orgId, String language, String voice);

    /**
     * Gets all defined resource types from the database.
     *
     * @return all the resource types
     */
    Map<String, Collection<ResourceSet>> getResourceSets(long orgId, String language);

    /**
     * Multi-voice form; check the implementation to see how phrases and voices are paired.
     */
    List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String language, List<String> phrases,
            List<String> voices);

    List<String> getResourceSetTypeByResourceDetailId(long id);

    int countPhrasesWithMatchingTerm(long orgId, String term, String language, List<String> voiceName);

    List<ResourceItemDetail> findPhrasesWithMatchingTerm(long orgId, String term, String language, int maxResults,
            List<String> voiceName);

    Collection<ResourceSet> getResourceSets();

    /**
     * Saves and then detaches, so later changes to detail are not persisted without another save.
     */
    void saveAndDetach(ResourceItemDetail detail);

    /**
     * Wraps raw bytes in a JDBC Blob for storage.
     */
    Blob createBlob(byte[] recordingData);

    boolean isResourceChanged(String name, String language, long organizationId, ResourceSet type, String scope);

    boolean isResourceMissing(String name, String language, long organizationId, ResourceSet type);

    /**
     * Removes expired resources; the expiry rule is in the implementation.
     */
    void deleteExpired();

    byte[] getRecordingNoFallback(ResourceItemDetail detail, String voiceName) throws SQLException;

    void delete(ResourceItem resourceItem);

}
