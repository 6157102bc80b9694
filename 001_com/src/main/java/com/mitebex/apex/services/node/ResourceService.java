/*
 * Declares the operations for managing voice resources: phrase recording details, resource items
 * and resource sets. Most of them are keyed by organization id, language or locale, phrase name
 * and voice. Callers can search and count phrases batch by batch, save, delete and check
 * recordings, and fetch recording bytes with or without fallback. They can also copy resources
 * between runtime use and scenario use. Several lookups are overloaded, for example by numeric id
 * or by voice message, and by one category or a list of categories.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.component.device.engine.phone.PlayType;
import com.mitebex.apex.component.device.engine.phone.VoicePhrase;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.resource.ResourceItem;
import com.mitebex.apex.model.resource.ResourceItemDetail;
import com.mitebex.apex.model.resource.ResourceItemType;
import com.mitebex.apex.model.resource.ResourceSet;
import com.mitebex.apex.model.resource.ResourceSetType;
import com.mitebex.apex.services.ResourceServiceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface for recording resource access.
 */
public interface ResourceService {

    /**
     * Search criteria are passed as string key/value pairs; the interface fixes no particular
     * keys.
     */
    public List<ResourceItemDetail> getAllPhraseResourceItemDetails(Map<String, String> phraseSearchCriteria);

    /**
     * Takes the items to remove as string ids, together with the person doing the removal.
     */
    public void removeResourceItemDetails(List<String> resourceItemsToRemove, Person person);

    public ResourceItemDetail getResourceItemDetail(long resourceItemDetailId);

    public ResourceItemDetail getResourceItemDetail(final VoiceMessage voiceMessage);

    public ResourceItemDetail attachResourceItemDetail(ResourceItemDetail resourceItemDetail);

    public void persistResourceItemDetail(ResourceItemDetail resourceItemDetail);

    public void deleteResourceItemDetail(ResourceItemDetail resourceItemDetail);

    public void deleteExpiredResources();

    void saveOrUpdateResourceItem(ResourceItem ri);

    /**
     * Overload that saves or updates an item from raw bytes plus file name, locale, org id and
     * both the set type and item type, instead of from a ready ResourceItem.
     */
    void saveOrUpdateResourceItem(byte[] resourceAsByteArray, String filename, String locale, long orgId,
            ResourceSetType resourceType, ResourceItemType resourceItemType);

    void deleteResourceItem(ResourceItem ri);

    ResourceItemDetail createResourceItemDetail();

    String getRecordingDomain(String scenarioBaseDirectory);

    void addRecording(ResourceItemDetail detail, ResourceSetType type, byte[] recording);

    /**
     * Stream form of addRecording; it declares IOException, which the byte-array form does not.
     */
    void addRecording(ResourceItemDetail detail, ResourceSetType type, InputStream recording) throws IOException;

    boolean isPhraseInUse(String prompt, final long orgId, String promptLocale, String promptVoice);

	boolean isGlobalResourceItemDetail(List<String> rids);

    /**
     * Batches are driven by a batch size and the last phrase of the previous batch, not by an
     * offset; the list overload below takes several last phrases instead.
     */
    public List<ResourceItemDetail> findPhrasesWithMatchingTerm(long orgId, String searchTerm, String promptLocale, int batchSize, String lastPhrase);

    public int countPhrasesWithMatchingTerm(long orgId, String searchTerm, String language, String category);

	/**
	 * The three checkPhrasesHaveExistingRecordings overloads each return a list of Booleans. One
	 * takes phrase names with one voice, one takes VoicePhrase objects, and one takes names with a
	 * list of voice types.
	 */
	List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String voiceLanguage, List<String> phraseNames, String promptVoice);

	List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String voiceLanguage, List<VoicePhrase> phrases);

	List<VoicePhrase> getRecordingsForUserLanguage(long orgId, String userLanguage, List<VoicePhrase> allPhrases,
			String rebLanguage);

	ResourceItemDetail getResourceDetail(long orgId, String language, String phrase);

	List<ResourceItemDetail> getResourceDetailsWithFallback(long orgId, String language, String phrase);

	Long getLatestVersion(long orgId, String language, String phraseName, String voice);

	String createRuntimeResourceForRebScenarios(String phraseName);

	String copyResourceFromRebScenariosForRuntime(String resourceName, String authorityScope);

	String copyResourceForRebScenarios(String phraseName);

	void convertRuntimeRecordingToScenarioUsage(String audioFileName);

	/**
	 * Reads of recording bytes declare the checked ResourceServiceException, so every caller must
	 * handle or rethrow it.
	 */
	byte[] getRecordingBytes(Long orgId, String language, String phraseName, String voiceUsed)
			throws ResourceServiceException;

	/**
	 * Resource sets can be fetched in three ways: for an org, voice language and locale; as a map
	 * of string keys to collections for an org and locale tag; or with no filter at all.
	 */
	Collection<ResourceSet> getResourceSets(final long orgId, final String voiceLanguage, final String locale);

	Map<String, Collection<ResourceSet>> getResourceSets(long orgId, String localeTag);

	byte[] getRecordingBytes(PlayType messageType, Long orgId, String formattedMessage, String formattedMessage2,
			String language) throws ResourceServiceException;
	
	List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String voiceLanguage, List<String> phraseNames,
            List<String> voiceTypes);

	List<String> getResourceSetTypeByResourceDetailId(long resourceId);

	public int countPhrasesWithMatchingTerm(long orgId, String searchTerm, String language, List<String> category);

	public List<ResourceItemDetail> findPhrasesWithMatchingTerm(long orgId, String searchTerm, String promptLocale, int batchSize, List<String> lastPhrases);

	/**
	 * saveRecording, delete and isRecording take the same key: phrase name, play type, org id and
	 * two formatted message strings.
	 */
	void saveRecording(String phraseName, final PlayType messageType, final long orgId, final String formattedMessage,
            final String formattedMessage2, byte[] fileAsBytes);

	void delete(String phraseName, PlayType messageType, long orgId, String formattedMessage, String formattedMessage2);

	boolean isRecording(final String phraseName, final PlayType messageType, final long orgId, final String formattedMessage,
            final String formattedMessage2) throws ResourceServiceException;

	/**
	 * The override flag is a boxed Boolean, so a caller can pass null; the method can also throw
	 * IOException.
	 */
	boolean uploadFile(File theFile, String subDirectory, Collection<ResourceSet> resourceSets, Boolean override) throws IOException;

	Collection<ResourceSet> getResourceSets();

	/**
	 * Both byte reads take a chosen detail and a language and declare ResourceServiceException;
	 * they differ in how fallback is handled.
	 */
	byte[] getRecordingNoFallback(ResourceItemDetail selectedResourceDetail, String rebLanguage)
			throws ResourceServiceException;

	byte[] getRecordingFallbackOnly(ResourceItemDetail selectedResourceDetail, String rebLanguage)
			throws ResourceServiceException;

	void delete(ResourceItemDetail selectedResourceDetail, final String language, final byte[] recording);

	void saveRecording(ResourceItemDetail selectedResourceDetail, String phraseName, byte[] bytes);

}
