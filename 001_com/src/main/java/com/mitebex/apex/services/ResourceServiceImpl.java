/*
 * Stores and retrieves voice recordings and their resource items, handing persistence to the
 * injected ResourceDAO and adding set lookup, versioning, file-name escaping, fallback reads and
 * recording copies. Writes go through the byte-array saveOrUpdateResourceItem or doSaveRecording:
 * each resolves a ResourceSet through a lazily filled cache, then either creates an item at
 * version 0 or bumps the version of an existing one when its bytes differ. Reads go through
 * getRecordingBytes, which widens the search from the caller's org and domain to common and then
 * to the global org. uploadFile maps a folder layout to a set and phrase and saves under org 0.
 * The copy methods clone a detail and its items under a new phrase and register a matching voice
 * message through the VoiceMessageService. Collaborators are injected by setters and must be set
 * before the methods that use them run.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.device.engine.phone.PlayType;
import com.mitebex.apex.component.device.engine.phone.VoicePhrase;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.apex.dao.ResourceDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.messaging.VoiceMessageDependencyType;
import com.mitebex.apex.model.messaging.VoiceMessageImpl;
import com.mitebex.apex.model.resource.ResourceItem;
import com.mitebex.apex.model.resource.ResourceItemDetail;
import com.mitebex.apex.model.resource.ResourceItemDetailImpl;
import com.mitebex.apex.model.resource.ResourceItemImpl;
import com.mitebex.apex.model.resource.ResourceItemType;
import com.mitebex.apex.model.resource.ResourceSet;
import com.mitebex.apex.model.resource.ResourceSetType;
import com.mitebex.apex.model.resource.ResourceValue;
import com.mitebex.apex.model.resource.ResourceValueImpl;
import com.mitebex.apex.services.messaging.EnhancedMessageService;
import com.mitebex.apex.services.messaging.ScenarioService;
import com.mitebex.apex.services.messaging.VoiceMessageService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.helper.UuidGeneratorHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Blob;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ResourceServiceImpl extends AlarmPointObject implements ResourceService
{

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(ResourceServiceImpl.class);

    /**
     * Length of one escape sequence in a recording file name: the '%' plus the four hex digits
     * written by escapeFileName, so decodeRecordingFileName reads DECODE_LENGTH - 1 = 4 digits
     * after each '%'.
     */
    private static final int DECODE_LENGTH = 5;
    /** Organization ID for global resources */
    private static final long GLOBAL_ORG_ID = 0;

    private ResourceDAO resourceDAO;
    private SubscriptionDAO subscriptionDAO;
    private NodeComponentContext nodeComponentContext;
    /**
     * Used to find, attach and expire voice messages in the copy, convert and expiry paths, so it
     * must be set before any of those run.
     */
    private VoiceMessageService voiceMessageService;
    private ScenarioService scenarioService;
    private EventService eventService;
    private EnhancedMessageService enhancedMessageService;
    private MessageDAO messageDAO;
	/**
	 * Filled from getResourceSets on the first findResourceSet call and never refreshed or cleared
	 * afterwards, so sets added later are not seen by this instance.
	 */
	private Collection<ResourceSet> resourceSetCache;

    /**
     * return the ResourceDAO.
     * 
     * @return the ResourceDAO
     */
    public ResourceDAO getResourceDAO()
    {
        return resourceDAO;
    }

    /**
     * set the ResourceDAO.
     * 
     * @param resourceDAO the ResourceDAO
     */
    public void setResourceDAO( ResourceDAO resourceDAO )
    {
        this.resourceDAO = resourceDAO;
    }

    public SubscriptionDAO getSubscriptionDAO()
    {
        return subscriptionDAO;
    }

    public void setSubscriptionDAO( SubscriptionDAO subscriptionDAO )
    {
        this.subscriptionDAO = subscriptionDAO;
    }

    /**
     * return the NodeComponentContext.
     * 
     * @return the NodeComponentContext
     */
    public NodeComponentContext getNodeComponentContext()
    {
        return nodeComponentContext;
    }

    /**
     * set the NodeComponentContext.
     * 
     * @param nodeComponentContext the NodeComponentContext
     */
    public void setNodeComponentContext( NodeComponentContext nodeComponentContext )
    {
        this.nodeComponentContext = nodeComponentContext;
    }

    @Override
    public void saveOrUpdateResourceItem( ResourceItem resourceItem )
    {
        // The create and update helpers below route their saves through this method.
        getResourceDAO().saveOrUpdateResourceItem( resourceItem );
    }

	/**
	 * Upserts one recording keyed by phrase, domain, org and set: the item is created with a new
	 * or reused detail when missing, and otherwise updated only if its bytes changed.
	 */
	@Override
	public void saveOrUpdateResourceItem( byte[] resourceValue,
										  String phrase,
										  String domain,
										  long orgId,
										  ResourceSetType setType,
										  ResourceItemType itemType )
	{
		// Yields null for a set type with no matching set; the DAO lookup below still receives it,
		// and the null is only rejected after the type check.
		ResourceSet set = findResourceSet( setType );
		ResourceDAO dao = getResourceDAO();
		ResourceItem item = dao.getResourceItem( phrase, domain, orgId, set );
		// An existing item whose stored type differs from the requested one is refused; a null
		// itemType skips this check, so an existing item of any type is accepted.
		if ( item!=null && itemType!=null && !itemType.equals( item.getDetail().getResourceItemType() ) )
		{
			String msg = logString( com.mitebex.apex.component.broker.resource.LogMessages.DUPLICATE_RESOURCE_ID_WITH_DIFFERENT_TYPE, phrase, item.getDetail().getResourceItemType(), itemType );
			throw new IllegalArgumentException( msg );
		}

		if ( set == null )
		{
			throw new IllegalArgumentException( "Invalid resource set " + setType );
		}

		if ( item==null)
		{
			ResourceItemDetail detail = getResourceItemDetail( itemType, set, orgId, domain, phrase);
			createNewResourceItem( detail, set, resourceValue );
		}
		else
		{
			updateResourceItem( item, phrase, resourceValue );
		}
	}

	/**
	 * Change detection compares Arrays.hashCode of the stored and new bytes, so equal hashes count
	 * as unchanged. A stored null counts as hash 0, which also equals Arrays.hashCode(null), while
	 * an empty new array hashes to 1 and is saved as a change.
	 */
	private void updateResourceItem( ResourceItem item,
									 String phrase,
									 byte[] bytes )
	{
		ResourceValue value = item.getValue();
		byte[] valueInBytes = value.getValueInBytes();
		int oldValue = valueInBytes==null ? 0 : Arrays.hashCode( valueInBytes );
		int newValue = Arrays.hashCode( bytes );
		if ( oldValue == newValue )
		{
			if ( LOGGER.isDebugEnabled() )
			{
				LOGGER.debug( "Resource not saved as it is not changed: " + phrase );
			}

			// Unchanged content is normally not written; only a negative version is reset to 0 and
			// saved.
			if ( item.getVersion() < 0 )
			{
				item.setVersion( 0L );
				saveOrUpdateResourceItem( item );
			}
		}
		else
		{
			// Changed content bumps the version by one, for example 3 to 4, forces the detail
			// cacheable and replaces the blob on the existing value object before saving.
			item.setVersion( item.getVersion() + 1 );
			item.getDetail().setCacheable( true );
			value.setValue( getResourceDAO().createBlob( bytes ) );
			item.setValue( value );
			saveOrUpdateResourceItem( item );
		}
	}

	/**
	 * Builds a version 0 item with a fresh blob for the bytes, linked to the given detail and set;
	 * the detail's cacheable flag is forced to true whatever the set template says.
	 */
	private void createNewResourceItem( ResourceItemDetail detail,
										ResourceSet set,
										byte[] bytes )
	{
		ResourceItem newItem = new ResourceItemImpl();
		newItem.setResourceSet( set );
		newItem.setDetail( detail );
		newItem.setVersion( 0L );

		ResourceValue value = new ResourceValueImpl();
		Blob blob = getResourceDAO().createBlob( bytes );
		value.setValue( blob );
		newItem.setValue( value );
		newItem.getDetail().setCacheable( true );
		saveOrUpdateResourceItem( newItem );
	}

	/**
	 * Compares the enum constant name with each set's type string ignoring case and returns the
	 * first match, or null; setType must not be null.
	 */
	private ResourceSet findResourceSet( ResourceSetType setType )
	{
		if ( resourceSetCache == null )
		{
			resourceSetCache = getResourceSets();
		}

		for ( ResourceSet set : resourceSetCache )
		{
			if ( setType.name().equalsIgnoreCase( set.getType() ) )
			{
				return set;
			}
		}
		return null;
	}

	@Override
	public void deleteResourceItem( ResourceItem resourceItem )
	{
		resourceDAO.delete( resourceItem );
	}

	@Override
	public void removeResourceItemDetails( List<String> ids, Person loggedInUser )
	{
		long loggedInUserCompanyId = loggedInUser.getOrgId();
		boolean isLoggedInUserSuperAdmin = loggedInUser.isSuperAdmin();

		for ( String id : ids )
		{
			ResourceItemDetail detail = getResourceDAO().getResourceItemDetail( Long.parseLong( id ) );
			if ( detail != null && (isLoggedInUserSuperAdmin || loggedInUserCompanyId == detail.getOrgId()) )
			{
				deleteResourceItemDetail( detail );
			}
		}
	}

	@Override
	public List<ResourceItemDetail> getAllPhraseResourceItemDetails( Map<String,String> filtersMap )
	{
		return getResourceDAO().getAllPhraseResourceItemDetails( filtersMap );
	}

	@Override
	public ResourceItemDetail getResourceItemDetail( long id )
	{
		return getResourceDAO().getResourceItemDetail( id );
	}

	@Override
	public ResourceItemDetail createResourceItemDetail()
	{
		return new ResourceItemDetailImpl();
	}

	@Override
	public ResourceItemDetail attachResourceItemDetail( ResourceItemDetail detail )
	{
		return getResourceDAO().attachResourceItemDetail( detail );
	}

	@Override
	public void persistResourceItemDetail( ResourceItemDetail detail )
	{
		// Same as attachResourceItemDetail, with the returned detail discarded.
		attachResourceItemDetail( detail );
	}

	@Override
	public void deleteResourceItemDetail( ResourceItemDetail detail )
	{
		getResourceDAO().deleteResourceItemDetail( detail );
	}

	/**
	 * Finds the detail for phrase, org and domain or creates one; either way its flags are set
	 * from the set templates and it is saved and detached before being returned.
	 */
	private ResourceItemDetail getResourceItemDetail( ResourceItemType resourceItemType,
													  ResourceSet set,
													  long orgId,
													  String domain,
													  String phrase)
	{
		ResourceItemDetail detail = getResourceDAO().getResourceItemDetail( phrase, orgId, domain );
		if ( detail != null )
		{
			if ( LOGGER.isDebugEnabled() )
			{
				LOGGER.debug( MessageFormat.format( com.mitebex.apex.component.broker.resource.LogMessages.FOUND_RESOURCE_DETAIL.getLogMessage(), orgId, domain, phrase ) );
			}
			detail.setCacheable( set.isCachableTmpl() );	// make sure that the detail cacheable flag is correct
			// Transient is sticky: a detail already transient stays transient, and the set
			// template can only switch it on.
			detail.setTransient( set.isTransientTmpl() || detail.isTransient() );
			getResourceDAO().saveAndDetach( detail );
			return detail;
		}
		else
		{
			if ( LOGGER.isDebugEnabled() )
			{
				LOGGER.debug( MessageFormat.format( com.mitebex.apex.component.broker.resource.LogMessages.NOT_FOUND_RESOURCE_DETAIL.getLogMessage(), orgId, domain, phrase ) );
			}
			detail = new ResourceItemDetailImpl();
			detail.setOrgId( orgId );
			detail.setEventDomain( domain );
			detail.setRecordingPhrase( phrase );
			// The identifier is the escaped file name, for example phrase "hello" gives
			// "hello.vox".
			detail.setResourceIdentifier( buildRecordingFileName( phrase ) );
			detail.setCacheable( set.isCachableTmpl() );
			detail.setTransient( set.isTransientTmpl() );
			detail.setResourceItemType( resourceItemType );

			getResourceDAO().saveAndDetach( detail );
			return detail;
		}
	}

	@Override
	public void deleteExpiredResources()
	{
		// Purges expired resource items first, then expired voice messages.
		resourceDAO.deleteExpired();
		voiceMessageService.deleteExpired();
	}

	/**
	 * Escapes like a recording name, then turns spaces into underscores, for example "my dir"
	 * becomes "my_dir".
	 */
	public static String makeDatastoreFileName( String dirName )
	{
		String datastoreName = escapeFileName( dirName );
		return datastoreName.replace( ' ', '_' );
	}

	/**
	 * Escapes the phrase, escapes a dash that is followed only by digits, and ensures a .vox
	 * extension. Example: "alert-12" has its last dash at 5 and trail "12", giving "alert%002D12",
	 * then "alert%002D12.vox"; "alert-12.VOX" keeps its suffix and gives "alert%002D12.VOX". A '%'
	 * in the phrase is escaped first, so it cannot be confused with these sequences.
	 */
	public static String buildRecordingFileName( String phrase )
	{
		String finalName = escapeFileName( phrase );
		String lowerCaseVox = ".VOX".toLowerCase();

		// Only the last dash is considered; dashes found inside escaped text are not possible
		// because '-' is never escaped by escapeFileName.
		int idx = finalName.lastIndexOf( '-' );
		if ( idx != -1 )
		{
			String workName = finalName;
			String suffix = "";
			if ( finalName.toLowerCase().endsWith( lowerCaseVox ) )
			{
				workName = finalName.substring( 0, finalName.length() - ".VOX".length() );
				suffix = ".VOX";
			}

			String trail = workName.substring( idx + 1 );
			// Escapes only when the trail is all digits and shorter than 10 characters;
			// commons-lang isNumeric also treats an empty trail as numeric, so "abc-" becomes
			// "abc%002D.vox", while "a-b1" is left as is.
			if ( StringUtils.isNumeric( trail ) && trail.length() < 10 )
			{
				// escape the dash before a numeric trail
				finalName = finalName.substring( 0, idx ) + "%002D" + trail + suffix;
			}
		}

		// The extension test ignores case; only a name with no extension gets the lowercase ".vox"
		// appended.
		return finalName.toLowerCase().endsWith( lowerCaseVox ) ? finalName : finalName + lowerCaseVox;
	}

	/**
	 * Reverses buildRecordingFileName's escaping: strips a trailing .vox in any case, then
	 * replaces each '%' followed by four hex digits with that character. Example:
	 * "alert%002D12.vox" gives "alert-12". A '%' not followed by four hex digits is copied as is;
	 * underscores are not turned back into spaces.
	 */
	public static String decodeRecordingFileName( String fileName )
	{
		String workName = fileName;
		if ( fileName.toLowerCase().endsWith( ".VOX".toLowerCase() ) )
		{
			workName = fileName.substring( 0, fileName.length() - ".VOX".length() );
		}

		StringBuilder phraseName = new StringBuilder();
		int length = workName.length();
		int iChar;
		int i = 0;
		while ( i < length )
		{
			iChar = workName.codePointAt( i );
			boolean decoded = false;
			// The bound i + DECODE_LENGTH <= length guarantees four characters follow the '%'
			// before they are read.
			if ( iChar == '%' && i + DECODE_LENGTH <= length )
			{
				String escNum = workName.substring( i + 1, i + DECODE_LENGTH );
				if ( escNum.length() == DECODE_LENGTH-1 && isHexString( escNum ) )
				{
					// Integer.decode with the 0x prefix reads the digits as hex, for example
					// "002D" gives 45, which is appended as one char.
					char ch = (char)Integer.decode( "0x" + escNum ).intValue();
					phraseName.append( ch );
					i = workName.offsetByCodePoints( i, DECODE_LENGTH );
					decoded = true;
				}
			}
			if ( !decoded )
			{
				phraseName.append( (char)iChar );
				i = workName.offsetByCodePoints( i, 1 );
			}
		}

		return phraseName.toString();
	}

	/**
	 * Writes '%' plus four uppercase hex digits for the characters listed below, for control
	 * characters and for any code point above 159, and copies everything else. Examples: "50%"
	 * becomes "50%0025" and "a/b" becomes "a%002Fb". Escaping '%' itself keeps decoding
	 * unambiguous.
	 */
	private static String escapeFileName( String fileName )
	{
		StringBuilder recName = new StringBuilder();
		int iChar;
		for ( int i = 0; i < fileName.length(); i = fileName.offsetByCodePoints( i, 1) )
		{
			iChar = fileName.codePointAt( i );
			if ( iChar == '"' || iChar == '*' || iChar == '<' || iChar == '>' || iChar == '|' || iChar == '\\' ||
				 iChar == '/' || iChar == '?'  || iChar == ':' || iChar == '%' ||
				 ( Character.isISOControl( iChar ) && iChar != '_' ) || iChar > 159 )
			{
				recName.append( '%' ).append( String.format( "%04x", (int)iChar ).toUpperCase() );
			}
			else
			{
				recName.append( (char)iChar );
			}
		}
		return recName.toString();
	}

	@Override
	public String getRecordingDomain( String recording )
	{
		String domain = null;
		// The recording argument is the detail's numeric id: a non-numeric value throws
		// NumberFormatException, and an unknown id gives a null domain.
		ResourceItemDetail itemDetail = getResourceItemDetail( Long.parseLong( recording ) );
		if ( itemDetail != null )
		{
			domain = itemDetail.getEventDomainName();
		}
		return domain;
	}

	/**
	 * Returns true for an empty string; callers only pass four-character strings.
	 */
	private static boolean isHexString( String sampleData )
	{
		for( int i = 0; i < sampleData.length(); i++ )
		{
			if ( !isHexStringChar( sampleData.charAt( i ) ) )
			{
				return false;
			}
		}
		return true;
	}

	private static boolean isHexStringChar( char c )
	{
		// Accepts any character that Character.isDigit reports as a digit, plus the ASCII hex
		// letters in either case.
		return Character.isDigit( c ) || "0123456789abcdefABCDEF".indexOf( c ) >= 0;
	}

	public VoiceMessageService getVoiceMessageService()
	{
		return voiceMessageService;
	}

	public void setVoiceMessageService( VoiceMessageService voiceMessageService )
	{
		this.voiceMessageService = voiceMessageService;
	}

	public ScenarioService getScenarioService()
	{
		return scenarioService;
	}

	public void setScenarioService( ScenarioService scenarioService )
	{
		this.scenarioService = scenarioService;
	}

	public EventService getEventService()
	{
		return eventService;
	}

	public void setEventService( EventService eventService )
	{
		this.eventService = eventService;
	}

	public EnhancedMessageService getEnhancedMessageService()
	{
		return enhancedMessageService;
	}

	public void setEnhancedMessageService( EnhancedMessageService enhancedMessageService )
	{
		this.enhancedMessageService = enhancedMessageService;
	}

	@Override
	public ResourceItemDetail getResourceItemDetail( VoiceMessage voiceMessage )
	{
		return getResourceDAO().getResourceItemDetail( voiceMessage );
	}


	/**
	 * Attaches the detail before resolving the set, then creates or updates the item for that set
	 * through doSaveRecording.
	 */
	@Override
	public void addRecording( ResourceItemDetail detail,
							  ResourceSetType resourceSetType,
							  byte[] recording )
	{
		getResourceDAO().attachResourceItemDetail( detail );
		ResourceSet set = findResourceSet( resourceSetType );
		if ( set == null )
		{
			throw new IllegalArgumentException( "Invalid null resource set" );
		}
		doSaveRecording( detail, set, recording );
	}



	/**
	 * Buffers the whole stream in memory in 1024-byte reads until end of stream, then delegates to
	 * the byte-array overload; the stream is left open for the caller to close.
	 */
	@Override
	public void addRecording( ResourceItemDetail detail,
							  ResourceSetType resourceSetType,
							  InputStream recordingStream ) throws IOException
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		int MAX_BUFFER = 1024;
		byte[] buff = new byte[MAX_BUFFER];

		int bytesRead = recordingStream.read(buff, 0, MAX_BUFFER);

		while (bytesRead != -1) {
			byteStream.write(buff, 0, bytesRead);
			bytesRead =  recordingStream.read(buff, 0, MAX_BUFFER);
		}

		byte[] recording = byteStream.toByteArray();
		addRecording( detail, resourceSetType, recording );
	}

    @Override
    public boolean isPhraseInUse( String id, long orgId, String domain, String phrase )
	{
        return getResourceDAO().isPhraseInUse( id, orgId, domain, phrase );
    }

	/**
	 * True as soon as any id names a detail with no event domain and org 0; unknown ids are
	 * skipped and an empty list gives false. Non-numeric ids throw NumberFormatException.
	 */
	@Override
	public boolean isGlobalResourceItemDetail( List<String> ids )
	{
		for ( String id : ids )
		{
			ResourceItemDetail detail = getResourceDAO().getResourceItemDetail( Long.parseLong( id ) );
			if ( detail != null && detail.getEventDomain() == null && detail.getOrgId() == GLOBAL_ORG_ID )
			{
				return true;
			}
		}
		return false;
	}

	public MessageDAO getMessageDAO()
	{
		return messageDAO;
	}

	public void setMessageDAO( MessageDAO messageDAO )
	{
		this.messageDAO = messageDAO;
	}

	@Override
	public List<ResourceItemDetail> findPhrasesWithMatchingTerm( long orgId, String domain, String terms, int limit, String language )
	{
		return getResourceDAO().findPhrasesWithMatchingTerm( orgId, domain, terms, limit, language );
	}


	@Override
	public int countPhrasesWithMatchingTerm( long orgId, String domain, String terms, String language )
	{
		return getResourceDAO().countPhrasesWithMatchingTerm( orgId, domain, terms, language );
	}

	@Override
	public List<Boolean> checkPhrasesHaveExistingRecordings( long orgId, String domain, List<String> phrases, String language )
	{
		return getResourceDAO().checkPhrasesHaveExistingRecordings( orgId, domain, phrases, language );
	}

	@Override
	public List<Boolean> checkPhrasesHaveExistingRecordings( long orgId, String domain, List<VoicePhrase> phrases )
	{
		return getResourceDAO().checkPhrasesHaveExistingRecordings( orgId, domain, phrases );
	}

	@Override
	public List<VoicePhrase> getRecordingsForUserLanguage( long orgId, String domain, List<VoicePhrase> phrases, String userPreferredLanguage )
	{
		return getResourceDAO().getRecordingsForUserLanguage( orgId, domain, phrases, userPreferredLanguage );
	}

	@Override
	public ResourceItemDetail getResourceDetail( long orgId, String domain, String phrase )
	{
		return getResourceDAO().getResourceDetail( orgId, domain , phrase );
	}

	@Override
	public List<ResourceItemDetail> getResourceDetailsWithFallback( long orgId, String domain, String phrase )
	{
		return getResourceDAO().getResourceDetailsWithFallback( orgId, domain , phrase );
	}


	@Override
	public Collection<ResourceSet> getResourceSets( long orgId, String domain, String phrase )
	{
		return getResourceDAO().getResourceSets( orgId, domain, phrase );
	}

	@Override
	public Map<String, Collection<ResourceSet>> getResourceSets( long orgId, String domain )
	{
		return getResourceDAO().getResourceSets( orgId, domain );
	}

	@Override
	public Long getLatestVersion( long orgId, String domain, String phrase, String language )
	{
		return getResourceDAO().getLatestVersion( orgId, domain, phrase, language );
	}

	/**
	 * Copies only when the found message has the REBSCENARIO type, and tags the copy EVENT;
	 * otherwise the input phrase is returned unchanged.
	 */
	@Override
	public String createRuntimeResourceForRebScenarios( String scenarioPhrase )
	{
		List<String> typesToCopy = new ArrayList<>();
		typesToCopy.add( VoiceMessageDependencyType.REBSCENARIO.getName() );

		return copyRebScenarioRecordingResource( scenarioPhrase, typesToCopy, false );
	}

	/**
	 * Unlike the other copy helpers, copies under the caller's newPhrase and does not check the
	 * source message's dependency type; newPhrase is returned even when nothing was copied.
	 */
	@Override
	public String copyResourceFromRebScenariosForRuntime( String scenarioPhrase, String newPhrase )
	{
		if ( !StringUtility.isEmptyString( scenarioPhrase ) )
		{
			VoiceMessage voiceMsg = voiceMessageService.findRebScenarioOrRuntimeVoiceMessageByPhrase( scenarioPhrase );
			if ( voiceMsg != null )
			{
				ResourceItemDetail scenarioDetail = getResourceItemDetail( voiceMsg );

				// Create a copy of the ResourceItemDetail from the Scenario
				copyResourceItemDetail( newPhrase, scenarioDetail );

				// Create a new voiceMessageImpl to reference the new voice phrase
				VoiceMessage newVoiceMsg = new VoiceMessageImpl( newPhrase, voiceMsg.getOrgId(), "applications", "English" );
				// The copy's voice message takes the source's org and is tagged EVENT.
				newVoiceMsg.setDependencyType( VoiceMessageDependencyType.EVENT.getName() );
				voiceMessageService.attachVoiceMessage( newVoiceMsg );
			}
		}
		return newPhrase;
	}

	/**
	 * Copies when the source message is REBSCENARIO or EVENT; the copy keeps the source dependency
	 * id and is tagged REBSCENARIO.
	 */
	@Override
	public String copyResourceForRebScenarios( String scenarioPhrase )
	{
		List<String> typesToCopy = new ArrayList<>();
		// both Scenario and Runtime recordings are copied for Scenario usage
		typesToCopy.add( VoiceMessageDependencyType.REBSCENARIO.getName() );
		typesToCopy.add( VoiceMessageDependencyType.EVENT.getName() );

		return copyRebScenarioRecordingResource( scenarioPhrase, typesToCopy, true );
	}

	/**
	 * Only an EVENT-tagged message is retagged REBSCENARIO and reattached; other types, a missing
	 * message and an empty phrase are left alone, and the recording items are not touched.
	 */
	@Override
	public void convertRuntimeRecordingToScenarioUsage( String phrase )
	{
		if ( !StringUtility.isEmptyString( phrase ) )
		{
			VoiceMessage voiceMsg = voiceMessageService.findRebScenarioOrRuntimeVoiceMessageByPhrase( phrase );
			if ( voiceMsg != null )
			{
				if ( VoiceMessageDependencyType.EVENT.getName().equals( voiceMsg.getDependencyType() ) )
				{
					voiceMsg.setDependencyType( VoiceMessageDependencyType.REBSCENARIO.getName() );
					voiceMessageService.attachVoiceMessage( voiceMsg );
				}
			}
		}
	}

	@Override
	public byte[] getRecordingBytes( Long orgId, String domain, String language, String phrase )
		throws ResourceServiceException
	{
		// Defaults to the PHRASE play type.
		return getRecordingBytes( PlayType.PHRASE, orgId, domain, language, phrase );
	}

	@Override
	public byte[] getRecordingBytes( PlayType type, Long orgId, String domain, String language, String phrase )
		throws ResourceServiceException
	{
		// The language is normalized to a set type name first, so every lookup below uses the same
		// language key.
		String cleanedUpLanguage = ResourceSetType.getVoiceLanguageSetType( language ).name();
		byte[] recording;
		try
		{
			// computeOrgId maps null or negative ids to 0 and forces 0 for the "global" domain in
			// any case, for example (null, "x") gives 0 and (42, "global") gives 0.
			long computedOrgId = computeOrgId( orgId, domain );
			LOGGER.info( "operation=getRecordingBytes, orgId={0}, domain=\"{1}\", language=\"{2}\", phrase=\"{3}\"", orgId, domain, language, phrase );
			recording = getRecording( type, computedOrgId, domain, cleanedUpLanguage, phrase );

			// first try organization and event domain, second try organization and common, then try global organization and the same domain, finally try global organization and global domain
			if ( recording == null )
			{
				// shouldTryCommon and shouldTryGlobal are given the caller's orgId, not the
				// computed one.
				if ( shouldTryCommon( orgId, domain ) )
				{
					recording = getRecording( type, computedOrgId, "common", cleanedUpLanguage, phrase );
				}
				if ( recording == null && shouldTryGlobal( orgId ) )
				{
					String computed = ResourceItemDetailImpl.getDomainName( GLOBAL_ORG_ID, domain );
					recording = getRecording( type, GLOBAL_ORG_ID, computed, cleanedUpLanguage, phrase );
					// The plain "global" pass is skipped when the computed name already was
					// "global", so the same query is not run twice.
					if ( recording == null && !"global".equals( computed ) )
					{
						recording = getRecording( type, GLOBAL_ORG_ID, "global", cleanedUpLanguage, phrase );
					}
				}
			}
		}
		catch ( SQLException e )
		{
			throw new ResourceServiceException( "Unable to retrieve the recording bytes", e );
		}

		// A miss returns null rather than throwing; only SQLException is turned into
		// ResourceServiceException.
		if ( recording == null && LOGGER.isDebugEnabled() )
		{
			LOGGER.debug( MessageFormat.format( com.mitebex.apex.component.broker.resource.LogMessages.RECORDING_NOT_IN_DATABASE.getLogMessage(), phrase + " in " + cleanedUpLanguage + " from " + orgId ) );
		}

		return recording;
	}

	/**
	 * Retrieve a recording by querying the database using the input params.
	 *
	 * @param type of the resource item
	 * @param orgId the organization id for this resource item
	 * @param domain event domain for this resource item
	 * @param language desired language of the recording
	 * @param phrase or name of the recording
	 * @return the bytes of the recording for the search parameters or null
	 * @throws SQLException if there is a problem retrieving the recording
	 */
	private byte[] getRecording(  PlayType type, long orgId, String domain, String language, String phrase ) throws SQLException
	{
		// The domain passes through getComputedDomainName, so null, "common" and "global" all
		// reach the DAO as an empty string; the common and global passes in getRecordingBytes
		// differ only in org id.
		return getResourceDAO().getRecording(type, orgId, getComputedDomainName( domain ), language, phrase );
	}

	/**
	 * Creates and attaches a detail that copies org, domain, item type and flags from the source
	 * under the new phrase, which also becomes its description and identifier source. It then adds
	 * one version 0 item per source item in the same set, each with a new blob of the source
	 * bytes; a source item with no stored value gets an empty value.
	 */
	private void copyResourceItemDetail( String phrase, ResourceItemDetail scenarioDetail )
	{
		ResourceItemDetail newDetail = createResourceItemDetail();
		newDetail.setRecordingPhrase( phrase );
		newDetail.setDescription( phrase );
		newDetail.setEventDomain( scenarioDetail.getEventDomain() );
		newDetail.setResourceIdentifier( buildRecordingFileName( newDetail.getRecordingPhrase() ) );
		newDetail.setCacheable( scenarioDetail.isCacheable() );
		newDetail.setTransient( scenarioDetail.isTransient() );
		newDetail.setResourceItemType( scenarioDetail.getResourceItemType() );
		newDetail.setOrgId( scenarioDetail.getOrgId() );
		attachResourceItemDetail( newDetail );

		for ( ResourceItem item : scenarioDetail.getItems() )
		{
			ResourceSet set = item.getResourceSet();
			ResourceValue value = new ResourceValueImpl();
			ResourceValue origValue = item.getValue();
			if ( origValue != null && origValue.getValue() != null )
			{
				value.setValue( resourceDAO.createBlob( item.getValue().getValueInBytes() ) );
			}
			// Create a new resource item for the new voice phrase
			ResourceItem newResource = new ResourceItemImpl();
			newResource.setResourceSet( set );
			newResource.setDetail( newDetail );
			newResource.setVersion( 0L );
			newResource.setValue( value );
			newResource.getResourceSet().getType();
			saveOrUpdateResourceItem( newResource );
		}
	}

	/**
	 * Returns originalPhrase unchanged when it is empty, no message or detail is found, or the
	 * message's dependency type is not in typesToCopy. Otherwise returns a new lowercase UUID
	 * phrase under which a copied detail, its items and a new voice message were created.
	 */
	private String copyRebScenarioRecordingResource( String originalPhrase, List<String> typesToCopy, boolean copyToScenario )
	{
		String phrase = originalPhrase;
		if ( !StringUtility.isEmptyString( originalPhrase ) )
		{
			VoiceMessage voiceMsg = voiceMessageService.findRebScenarioOrRuntimeVoiceMessageByPhrase( originalPhrase );
			if ( voiceMsg != null )
			{
				ResourceItemDetail scenarioDetail = getResourceItemDetail( voiceMsg );
				if ( scenarioDetail != null && typesToCopy.contains( voiceMsg.getDependencyType() ) )
				{
					phrase = UuidGeneratorHelper.uuid().toLowerCase();

					// Create a copy of the ResourceItemDetail from the Scenario
					copyResourceItemDetail( phrase, scenarioDetail );

					// Create a new voiceMessageImpl to reference the new voice phrase
					VoiceMessage newVoiceMsg = new VoiceMessageImpl( phrase, voiceMsg.getOrgId(), "applications", "English" );
					if ( copyToScenario )
					{
						// Scenario copies keep the source's dependency id and the REBSCENARIO tag;
						// runtime copies are tagged EVENT and leave the dependency id unset here.
						newVoiceMsg.setDependencyId( voiceMsg.getDependencyId() );
						newVoiceMsg.setDependencyType( VoiceMessageDependencyType.REBSCENARIO.getName() );
					}
					else
					{
						newVoiceMsg.setDependencyType( VoiceMessageDependencyType.EVENT.getName() );
					}
					voiceMessageService.attachVoiceMessage( newVoiceMsg );
				}
			}
		}

		return phrase;
	}

	@Override
	public List<Boolean> checkPhrasesHaveExistingRecordings( long orgId, String domain, List<String> phrases, List<String> languages )
	{
		return getResourceDAO().checkPhrasesHaveExistingRecordings( orgId, domain, phrases, languages );
	}

	@Override
	public List<String> getResourceSetTypeByResourceDetailId(long id){
		return resourceDAO.getResourceSetTypeByResourceDetailId(id);
	}


	@Override
	public int countPhrasesWithMatchingTerm( long orgId, String domain, String terms, List<String> languages )
	{
		return getResourceDAO().countPhrasesWithMatchingTerm( orgId, domain, terms, languages );
	}

	@Override
	public List<ResourceItemDetail> findPhrasesWithMatchingTerm( long orgId, String domain, String terms, int limit, List<String> languages )
	{
		return getResourceDAO().findPhrasesWithMatchingTerm( orgId, domain, terms, limit, languages );
	}

	@Override
	public void saveRecording( String phrase,
							   PlayType playType,
							   long orgId,
							   String eventDomain,
							   String language,
							   byte[] recordingBytes )
	{
		// NAME recordings go to the NAMES set whatever the language; MESSAGE and PHRASE go to the
		// language's set.
		saveOrUpdateResourceItem( recordingBytes, phrase, eventDomain, orgId, getResourceSetType( playType, language ), getItemType( playType ) );
	}

	/**
	 * Loads the exact detail with no common or global fallback and passes no original bytes, so a
	 * matching non-name item is removed rather than restored.
	 */
	@Override
	public void delete( String phrase, PlayType type, long orgId, String eventDomain, String language )
	{
		ResourceItemDetail detail = loadExactDetail( phrase, orgId, eventDomain );
		doDelete( detail, language, null );
	}

	/**
	 * A null detail is a no-op. The language set is resolved first and an unknown one throws, even
	 * for NAME details. A NAME detail is deleted whole; for other types only the item in the
	 * language's set is touched: deleted when original is null, otherwise reset to the original
	 * bytes. A detail with no item in that set is a no-op.
	 */
	private void doDelete( ResourceItemDetail detail, String language, byte[] original  )
	{
		if ( detail == null)
		{
			return;
		}

		ResourceSet set = findResourceSet( ResourceSetType.getVoiceLanguageSetType( language ) );
		if ( set == null )
		{
			throw new IllegalArgumentException( "Invalid null resource set " );
		}
		// Relies on ResourceItemType and PlayType sharing constant names; a stored type with no
		// PlayType of the same name throws IllegalArgumentException from valueOf.
		if ( PlayType.valueOf( detail.getResourceItemType().name() ) == PlayType.NAME )
		{
			resourceDAO.deleteResourceItemDetail( detail );
		}
		else
		{
			ResourceItem found = (ResourceItem)CollectionUtils.find( detail.getItems(), new Predicate()
			{
				@Override
				public boolean evaluate( Object object )
				{
					return set.getType().equals( ( (ResourceItem)object ).getResourceSet().getType() );
				}
			} );
			if ( found == null )
			{
				return;
			}
			if ( original == null )
			{
				resourceDAO.delete( found );
			}
			else
			{
				// Restoring replaces the blob but leaves the version as it was.
				found.getValue().setValue( getResourceDAO().createBlob( original ) );
				resourceDAO.saveOrUpdateResourceItem( found );
			}
		}
	}

	/**
	 * Loads the correct resource detail based on the organization and domain information.
	 *
	 * @param phrase The name or phrase to retrieve the resource detail for
	 * @param orgId the organization ID to load the resource item detail for
	 * @param eventDomain the domain to load the resource item detail for
	 * @return the resource item detail loaded from the database
	 */
	ResourceItemDetail loadExactDetail( String phrase, long orgId, String eventDomain )
	{
		// "global" in any case looks up org 0 with no domain, "common" looks up the given org with
		// no domain, and any other value, including null, uses org and domain as given.
		ResourceItemDetail detail;
		// Load the existing recording for either common or global
		boolean isSharedEventDomain = eventDomain != null && ( eventDomain.equalsIgnoreCase( "common" ) ||
															   eventDomain.equalsIgnoreCase( "global" ) );
		if ( isSharedEventDomain )
		{
			if ( eventDomain.equalsIgnoreCase( "global" ) )
			{
				detail = resourceDAO.getResourceItemDetail( phrase, GLOBAL_ORG_ID, null );
			}
			else
			{
				detail = resourceDAO.getResourceItemDetail( phrase, orgId, null );
			}
		}
		else
		{
			detail = resourceDAO.getResourceItemDetail( phrase, orgId,eventDomain );
		}
		return detail;
	}

	@Override
	public boolean isRecording( String phrase, PlayType playType, long orgId, String eventDomain, String language )
		throws ResourceServiceException
	{
		// Uses the full fallback chain, so true may mean that only a common or global recording
		// exists, not one for this exact org and domain.
		byte[] bytes = getRecordingBytes( playType, orgId, eventDomain, language, phrase );
		return bytes != null;
	}

	@Override
	public boolean uploadFile( File file, String folderAbsolutePath, Collection<ResourceSet> sets, Boolean newRecordingsOnly ) throws IOException
	{
		// the absolute path of the resource is: [./node/assets/resources/runtime]/[common]/[recordings/korean]/[phrases]/[hello].vox

		// convert the path to unix style
		String absolutePath = file.getCanonicalPath().replace( File.separatorChar, '/' );
		// The first remaining segment must be the domain, so folderAbsolutePath has to match the
		// canonical path in forward-slash form up to and including its trailing slash; otherwise
		// split[0] is empty and the segment count changes.
		String relativePath = absolutePath.replace( folderAbsolutePath, "" );

		// remove the top and lower level folders to find out what recording this is
		String[] split = relativePath.split( "/" );
		// Four segments mean a common name recording and five an event domain phrase recording,
		// for example "common/english/names/bob.vox" or "mydomain/pkg/english/phrases/hi.vox".
		if ( split.length != 4 && split.length != 5 )
		{
			LOGGER.warn( "Could not import recording " + absolutePath + " as it was not in the expected format [folder]/[package]/[datastore_url]/[type]/[phrase].vox.  " +
						 "E.g. [./node/assets/resources/runtime]/[common]/[recordings/korean]/[phrases]/[hello].vox" );
			return false;
		}

		// split[0] is [common] or event domain
		String domain = split[0].equalsIgnoreCase( "common" ) ? null : split[0];

		// locate the correct resource set for this resource by finding the resource set with the correct language and type
		String resourceUrl;
		PlayType type;
		String fileName;
		if ( split.length == 4 )
		{
			// for common items: split[1] equals the language; split[2] is "names"; split[3] equals the fileName
			resourceUrl = split[1].toLowerCase() + "/";
			// Checked only when assertions are enabled; otherwise this segment is not validated.
			assert split[2].equalsIgnoreCase( "names" );
			type = PlayType.NAME;
			fileName = split[3];
		}
		else
		{
			// for event domain items: split[1] equals the package; split[2] equals the language; split[3] equals "phrases"; split[4] equals the fileName
			resourceUrl = split[1].toLowerCase() + "/" + split[2].toLowerCase() + "/";
			assert split[3].equalsIgnoreCase( "phrases" );
			type = PlayType.PHRASE;
			fileName = split[4];
		}

		ResourceSet set = null;
		// The match is a substring test on the URL, and when several sets match, the last one in
		// iteration order wins.
		for ( ResourceSet s : sets )
		{
			if ( s.getResourceUrl().contains( resourceUrl ) )
			{
				set = s;
			}
		}
		if ( set == null )
		{
			throw new IllegalArgumentException( "Could not identify resource set for datastore url " + resourceUrl );
		}

		byte[] content = FileUtils.readFileToByteArray( file );
		String language = set.getVoiceLanguage();
		String phrase = decodeRecordingFileName( fileName );
		// The limit counts UTF-16 units of the decoded phrase, not of the file name.
		if ( phrase.length() > 100 )
		{
			phrase = phrase.substring( 0, 100 ); // limit the phrase to 100 characters
		}
		ResourceItemType itemType = getItemType( type );
		ResourceSetType setType = getResourceSetType( type, language );

		ResourceDAO dao = getResourceDAO();

		// Save the file if it has changed
		String md5Str = null;
		try
		{
			// The lowercase hex MD5 lets the DAO compare against stored content and skip files
			// that have not changed.
			MessageDigest digest = MessageDigest.getInstance( "MD5" );
			byte[] md5 = digest.digest( content );
			md5Str = md5 == null || md5.length == 0  ? null : StringUtility.getHex( md5 ).toLowerCase();
		}
		catch ( NoSuchAlgorithmException ex )
		{
			// without an md5 the content is treated as changed
		}
		boolean saveContent = false;
		// With newRecordingsOnly a file is saved only if no resource exists yet, ignoring content
		// changes; otherwise it is saved when the digest is missing or differs. The Boolean is
		// unboxed, so it must not be null.
		if ( newRecordingsOnly )
		{
			saveContent = dao.isResourceMissing( phrase, domain, GLOBAL_ORG_ID, set );
		}
		else
		{
			saveContent = ( md5Str == null || dao.isResourceChanged( phrase, domain, GLOBAL_ORG_ID, set, md5Str ) );
		}

		if ( saveContent )
		{
			LOGGER.info( "Saving Resource: " + fileName );
			// Every import is stored under org 0, with a null domain for the "common" folder; the
			// return value tells whether anything was saved.
			saveOrUpdateResourceItem( content, phrase, domain, GLOBAL_ORG_ID, setType, itemType );
		}
		return saveContent;
	}

	@Override
	public Collection<ResourceSet> getResourceSets()
	{
		// Queries the DAO on each call; only findResourceSet keeps the first result.
		return resourceDAO.getResourceSets();
	}

	/**
	 * @param orgId the organization Id, which is null for the Global Org ID of 0
	 * @return whether or not a search should be performed on the GLOBAL resource id for the org id
	 */
	private boolean shouldTryGlobal( Long orgId )
	{
		return !ResourceItemDetailImpl.isGlobal( orgId );
	}

	/**
	 * @param orgId the organization Id, which is assumed to be valid
	 * @param domain the event domain the search is for
	 * @return whether or not a search should be performed on the COMMON resource id for the org id
	 */
	private boolean shouldTryCommon( Long orgId, String domain )
	{
		return !ResourceItemDetailImpl.isCommon( orgId, domain );
	}

	/**
	 * @param orgId the organization ID, which is assumed to be valid
	 * @param domain of the event the search is for
	 * @return the global organization ID for global searches, the organization ID for others
	 */
	private long computeOrgId( Long orgId, String domain )
	{
		long toReturn = orgId != null && orgId >= 0 ? orgId : 0;
		return "global".equalsIgnoreCase( domain ) ? GLOBAL_ORG_ID : toReturn;
	}

	/**
	 * @param domain the input domain string
	 * @return either the domain or the blank string for common or global domains
	 */
	private String getComputedDomainName( String domain )
	{
		return domain == null || (domain.equalsIgnoreCase( "common" ) || domain.equalsIgnoreCase( "global" )) ? "" : domain;
	}

	/**
	 * Reads only the detail's own record with no common or global fallback; SQLException is
	 * wrapped in ResourceServiceException.
	 */
	@Override
	public byte[] getRecordingNoFallback( ResourceItemDetail itemDetail, String language )
		throws ResourceServiceException
	{
		try
		{
			LOGGER.info( "operation=getRecordingNoFallback, orgId={0}, domain=\"{1}\", language=\"{2}\", phrase=\"{3}\"", itemDetail.getOrgId(), itemDetail.getEventDomain(), language, itemDetail.getRecordingPhrase() );
			return getResourceDAO().getRecordingNoFallback( itemDetail, language );
		}
		catch ( SQLException e )
		{
			throw new ResourceServiceException( "Unable to retrieve the recording bytes", e );
		}
	}

	/**
	 * Complements getRecordingNoFallback by trying only the levels above the detail: a global
	 * detail returns null, a common detail tries org 0 with "global", and an org-level detail
	 * tries its org with "common", then org 0 with "global". The play type comes from the detail's
	 * item type by name.
	 */
	@Override
	public byte[] getRecordingFallbackOnly( ResourceItemDetail itemDetail, String language )
		throws ResourceServiceException
	{
		byte[] results;
		try
		{
			// don't retry global recordings
			if ( itemDetail.isGlobal() )
			{
				return null;
			}
			LOGGER.info( "operation=getRecordingFallbackOnly, orgId={0}, domain=\"{1}\", language=\"{2}\", phrase=\"{3}\"", itemDetail.getOrgId(), itemDetail.getEventDomain(), language, itemDetail.getRecordingPhrase() );

			// Common recordings fall back to the global recording only
			if ( itemDetail.isCommon() )
			{
				results = getRecording( PlayType.valueOf( itemDetail.getResourceItemType().name() ), GLOBAL_ORG_ID, "global", language, itemDetail.getRecordingPhrase() );
				return results;
			}

			// This is an org level recording, retry with common
			results = getRecording( PlayType.valueOf( itemDetail.getResourceItemType().name() ), itemDetail.getOrgId(), "common", language, itemDetail.getRecordingPhrase() );
			if ( results != null )
			{
				return results;
			}

			// Try with global recording
			return getRecording( PlayType.valueOf( itemDetail.getResourceItemType().name() ), GLOBAL_ORG_ID, "global", language, itemDetail.getRecordingPhrase() );
		}
		catch ( SQLException e )
		{
			throw new ResourceServiceException( "Unable to retrieve the recording bytes", e );
		}
	}

	@Override
	public void delete( ResourceItemDetail itemDetail, String language, byte[] original )
	{
		doDelete( itemDetail, language, original );
	}

	@Override
	public void saveRecording( ResourceItemDetail itemDetail, String language, byte[] bytes )
	{
		// Unlike addRecording, the detail is not attached before saving.
		ResourceSet set = findResourceSet( ResourceSetType.getVoiceLanguageSetType( language ) );
		if ( set == null )
		{
			throw new IllegalArgumentException( "Invalid null resource set " );
		}
		doSaveRecording( itemDetail, set, bytes );
	}

	/**
	 * Looks for the detail's item whose set type equals the target set's type; with none a new
	 * version 0 item is created, otherwise it is updated only when its bytes changed.
	 */
	private void doSaveRecording( ResourceItemDetail itemDetail, final ResourceSet set, byte[] bytes )
	{
		ResourceItem found = (ResourceItem)CollectionUtils.find( itemDetail.getItems(), new Predicate()
		{
			@Override
			public boolean evaluate( Object object )
			{
				return set.getType().equals( ((ResourceItem)object).getResourceSet().getType() );
			}
		} );
		if ( found == null )
		{
			createNewResourceItem( itemDetail, set, bytes );
		}
		else
		{
			updateResourceItem( found, itemDetail.getRecordingPhrase(), bytes );
		}
	}

	/**
	 * Maps MESSAGE, NAME and PHRASE to the item type of the same name; any other PlayType throws
	 * IllegalArgumentException.
	 */
	private ResourceItemType getItemType( PlayType playType )
	{
		ResourceItemType itemType;
		switch ( playType )
		{
			case MESSAGE:
				itemType = ResourceItemType.MESSAGE;
				break;
			case NAME:
				itemType = ResourceItemType.NAME;
				break;
			case PHRASE:
				itemType = ResourceItemType.PHRASE;
				break;
			default:
				throw new IllegalArgumentException( "Invalid recording type " + playType );
		}
		return itemType;
	}

	/**
	 * NAME recordings ignore the language and always use the NAMES set; MESSAGE and PHRASE resolve
	 * the set from the language.
	 */
	private ResourceSetType getResourceSetType( PlayType playType, String language )
	{
		ResourceSetType setType;
		switch ( playType )
		{
			case MESSAGE:
				setType = ResourceSetType.getVoiceLanguageSetType( language );
				break;
			case NAME:
				setType = ResourceSetType.NAMES;
				break;
			case PHRASE:
				setType = ResourceSetType.getVoiceLanguageSetType( language );
				break;
			default:
				throw new IllegalArgumentException( "Invalid recording type " + playType );
		}
		return setType;
	}
}
