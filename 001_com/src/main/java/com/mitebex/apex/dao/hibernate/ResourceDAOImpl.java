/*
 * Reads and writes voice-prompt resources through Hibernate HQL. A detail row carries a phrase, an
 * event domain and an orgId, and owns items; each item ties a resource set (a language type) to a
 * value holding a blob recording. Query text is assembled from the static fragments below, and
 * phrases are matched case-insensitively by upper-casing both sides. orgId 0 marks global rows,
 * and a null event domain marks rows that serve as the domain fallback. Many methods enable the
 * session filters ExcludeDeletedResourceItemDetailsFilter and
 * ExcludeTransientResourceItemDetailsFilter around one query and then disable them, so filter
 * state on the shared session links one call to the next.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.device.engine.phone.PlayType;
import com.mitebex.apex.component.device.engine.phone.VoicePhrase;
import com.mitebex.apex.dao.ResourceDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.resource.ResourceItem;
import com.mitebex.apex.model.resource.ResourceItemDetail;
import com.mitebex.apex.model.resource.ResourceItemDetailImpl;
import com.mitebex.apex.model.resource.ResourceSet;
import com.mitebex.apex.model.resource.ResourceSetType;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.type.StringType;
import org.springframework.util.Assert;

/**
 * Hibernate DAO built on GenericDAOImpl, whose getSession, get, saveOrUpdate, merge and delete it
 * uses. It holds no state of its own beyond the constant query fragments.
 */
public class ResourceDAOImpl extends GenericDAOImpl implements ResourceDAO {

    ////////////////////////////////////////////////////////////
    /////// PRIVATE HQL QUERIES //////////////////////////////////
    ////////////////////////////////////////////////////////////

    private static final String ALL_PHRASE_RESOURCE_ITEM_DETAILS = 
    		"from ResourceItemDetailImpl as detail " +
    		"  left outer join detail.items as item " +
    		"  left outer join item.resourceSet as resourceSet where detail.resourceItemType = 'PHRASE'";
    
    /**
     * Lists the distinct resource set types (languages) that have items under one detail id. The
     * inner joins mean a detail without items yields an empty list.
     */
    private static final String ALL_PHRASE_RESOURCE_ITEM_DETAILS_BY_ID =
    		"select distinct resourceSet.type from ResourceItemDetailImpl as detail " +
    	    "   inner join detail.items as item " +
    	    "   inner join item.resourceSet as resourceSet " +
    	    " where detail.id = :detailId";

    /**
     * Base query for getAllPhraseResourceItemDetails. Select distinct collapses the
     * one-row-per-joined-item effect of the joins, and the left joins keep details that have no
     * items. Every filter appended to it begins with " and".
     */
    private static final String QUERY_ALL_PHRASE_RESOURCE_ITEM_DETAILS = 
    		  "select distinct detail from ResourceItemDetailImpl as detail " +
    		  "  left outer join detail.items as item " +
    		  "  left outer join item.resourceSet as resourceSet where detail.resourceItemType = 'PHRASE'"; 

    /**
     * Bound with the raw language; both sides are upper-cased, so "english" matches a set type
     * "ENGLISH".
     */
    private static final String QUERY_FILTER_LANGUAGE = " and upper(resourceSet.type) = upper(:language) ";

    /**
     * Only the column is upper-cased here, so callers upper-case each list entry before binding
     * (see the loops that build upperCaseLanguageList).
     */
    private static final String QUERY_FILTER_LANGUAGES = " and upper(resourceSet.type) in (:languages) ";

    /**
     * The phrases list is compared against upper(recordingPhrase) as is, so callers bind
     * upper-cased phrases and map null to "".
     */
    private static final String QUERY_FILTER_RECORDING_PHRASE_IN = " and upper(detail.recordingPhrase) in (:phrases) ";
    
    /**
     * Within one event domain, descending orgId puts a company's rows (positive orgId) ahead of
     * the global rows with orgId 0. The search methods rely on this when they keep the first
     * detail per phrase.
     */
    private static final String QUERY_ORDERBY_EVENTDOMAIN_COMPANY = " order by detail.eventDomain, detail.orgId desc";
    
    /**
     * Inclusive domain match: domain "Sales" accepts details whose eventDomain is "SALES" and also
     * details with no domain, which act as the fallback.
     */
    private static final String EVENT_DOMAIN_FALLBACK = 
        "  and (upper(detail.eventDomain) = upper(:domain) or detail.eventDomain is null)";
    
    /**
     * Exclusive domain match. A named domain matches only that domain. A null or "COMMON" domain
     * matches domain-less company rows (orgId not 0). A null or "GLOBAL" domain matches
     * domain-less global rows (orgId 0). A null :domain therefore accepts both kinds of
     * domain-less rows, and the caller's orgId condition decides which one applies.
     */
    private static final String EVENT_DOMAIN_MATCH =
      " and (" + 
      "    upper(detail.eventDomain) = upper(:domain) " +
      "    or ((:domain is null or upper(:domain) = 'COMMON') and detail.eventDomain is null and detail.orgId != 0) " +
      "    or ((:domain is null or upper(:domain) = 'GLOBAL') and detail.eventDomain is null and detail.orgId = 0) " +
      "  ) ";

    /**
     * Scope used by the single-language search and check: global or the given org, the inclusive
     * domain fallback, and one language.
     */
    private static final String QUERY_FILTER_GLOBAL_AND_COMPANY_EVENTDOMAIN_BY_LANGUAGE = " and (detail.orgId = 0 or detail.orgId = :orgId)" 
    		+ EVENT_DOMAIN_FALLBACK + QUERY_FILTER_LANGUAGE;

    /**
     * Same scope as the single-language version, but with an IN list of languages instead of one
     * language.
     */
    private static final String QUERY_FILTER_GLOBAL_AND_COMPANY_EVENTDOMAIN_BY_LANGUAGES = " and (detail.orgId = 0 or detail.orgId = :orgId)" 
    		+ EVENT_DOMAIN_FALLBACK + QUERY_FILTER_LANGUAGES;  

    /**
     * Same org and domain scope with no language condition; the phrase-and-language pair query
     * below uses it.
     */
    private static final String QUERY_FILTER_GLOBAL_AND_COMPANY_EVENTDOMAIN = 
    		" and (detail.orgId = 0 or detail.orgId = :orgId)" + EVENT_DOMAIN_FALLBACK;

    /**
     * Returns distinct upper-cased phrases, so the count is per phrase rather than per detail. The
     * existence checks compare its result against upper-cased inputs.
     */
    private static final String QUERY_RESOURCE_ITEM_DETAILS_PHRASES_BY_COMPANY_DOMAIN_LANGUAGE =
                        "select distinct upper(detail.recordingPhrase) from ResourceItemDetailImpl as detail " +
                        "  left outer join detail.items as item " +
                        "  left outer join item.resourceSet as resourceSet " +
                        "where detail.resourceItemType = 'PHRASE'" + QUERY_FILTER_GLOBAL_AND_COMPANY_EVENTDOMAIN_BY_LANGUAGE;

    /**
     * Multi-language form of the phrase list above, used by the list-based count and existence
     * check.
     */
    private static final String QUERY_RESOURCE_ITEM_DETAILS_PHRASES_BY_COMPANY_DOMAIN_LANGUAGES =
        "select distinct upper(detail.recordingPhrase) from ResourceItemDetailImpl as detail " +
        "  left outer join detail.items as item " +
        "  left outer join item.resourceSet as resourceSet " +
        "where detail.resourceItemType = 'PHRASE'" + QUERY_FILTER_GLOBAL_AND_COMPANY_EVENTDOMAIN_BY_LANGUAGES;

    /**
     * Returns [upper phrase, set type] pairs. Items whose version is not above
     * ResourceItem.VERSION_ITEM_DELETED are left out; that constant is fixed into the text when
     * the class loads.
     */
    private static final String QUERY_RESOURCE_ITEM_DETAILS_PHRASES_BY_COMPANY_DOMAIN  =
        "select distinct upper(detail.recordingPhrase), resourceSet.type from ResourceItemDetailImpl as detail " +
        "  left outer join detail.items as item " +
        "  left outer join item.resourceSet as resourceSet " +
        "where detail.resourceItemType = 'PHRASE'" + QUERY_FILTER_GLOBAL_AND_COMPANY_EVENTDOMAIN
        + " and item.version > " + ResourceItem.VERSION_ITEM_DELETED;
    
    /**
     * Detail rows for the single-language term search. buildSearchTermQuery appends term groups to
     * it and the caller appends the ordering.
     */
    private static final String QUERY_ALL_PHRASE_RESOURCE_ITEM_DETAILS_BY_COMPANY_DOMAIN_LANGUAGE =
                "select distinct detail from ResourceItemDetailImpl as detail " +
                "  left outer join detail.items as item " +
                "  left outer join item.resourceSet as resourceSet " +
                "where detail.resourceItemType = 'PHRASE'" + QUERY_FILTER_GLOBAL_AND_COMPANY_EVENTDOMAIN_BY_LANGUAGE;

    /**
     * Detail rows for the term search over a list of languages.
     */
    private static final String QUERY_ALL_PHRASE_RESOURCE_ITEM_DETAILS_BY_COMPANY_DOMAIN_LANGUAGES =
        "select distinct detail from ResourceItemDetailImpl as detail " +
        "  left outer join detail.items as item " +
        "  left outer join item.resourceSet as resourceSet " +
        "where detail.resourceItemType = 'PHRASE'" + QUERY_FILTER_GLOBAL_AND_COMPANY_EVENTDOMAIN_BY_LANGUAGES;

    /**
     * These LIKE prefixes end right before the pattern literal. appendContainsFilter writes the
     * quoted '%value%' directly into the HQL, so the value is inlined rather than bound.
     */
    private static final String QUERY_FILTER_EVENT_DOMAIN =  " and upper(detail.eventDomain) like ";

    private static final String QUERY_FILTER_RECORDING_PHRASE =  " and upper(detail.recordingPhrase) like ";

    private static final String QUERY_FILTER_FILE_NAME =  " and upper(detail.resourceIdentifier) like ";

    private static final String QUERY_FILTER_DESCRIPTION =  " and upper(detail.description) like ";

    /**
     * Global prompts only: organization 0 and no event domain.
     */
    private static final String QUERY_FILTER_GLOBAL_ONLY =  
    		" and detail.orgId = 0 and detail.eventDomain is null ";

    /**
     * Leaves the parenthesis open. The caller appends the numeric orgId and the closing ")".
     */
    private static final String QUERY_FILTER_COMPANY_NAME =  " and (detail.orgId = 0 or detail.orgId = ";

    /**
     * Company-wide prompts: no domain and exactly the org number that the caller appends.
     */
    private static final String QUERY_FILTER_COMPANY_COMMON =  " and detail.eventDomain is null and detail.orgId = ";
    
    /**
     * Counts distinct details whose domain equals the given one case-insensitively and whose orgId
     * equals the domain organization's id.
     */
    private static final String COUNT_ALL_PHRASE_RESOURCE_ITEM_DETAILS_BY_DOMAIN =
	       "select count(distinct detail) from ResourceItemDetailImpl as detail" +
	       " where upper(detail.eventDomain) = upper(:eventDomain)" +
	       "   and (detail.orgId = :orgId or (detail.orgId = 0 and :orgId = 0))";

    /**
     * Phrase and inclusive domain only, with no org condition. getResourceItemDetail(VoiceMessage)
     * ranks the matches in Java.
     */
    private static final String QUERY_RESOURCE_ITEM_DETAILS_BY_VOICE_MSG =
            "select distinct detail from ResourceItemDetailImpl as detail where " +
            "upper(detail.recordingPhrase) = upper(:phrase) " +
            "  and (upper(detail.eventDomain) = upper(:domain) or detail.eventDomain is null)";

    /**
     * Returns [eventDomain, orgId, blob] tuples for live details (deletedId -1) and items with
     * version 0 or more, from the org or global rows. getRecording picks the exact match from
     * these tuples.
     */
    private static final String QUERY_RESOURCE_ITEM_DETAILS_BY_PHRASE_DOMAIN_ORG_LANGUAGE =
            "select detail.eventDomain, detail.orgId, value.value from ResourceItemDetailImpl as detail " +
            "  join detail.items as item " +
            "  join item.value as value " +
            "  join item.resourceSet as rset " +
            "where detail.deletedId = -1 and item.version >= 0 " +
            "  and upper(detail.recordingPhrase) = upper(:phrase) " +
            "  and upper(rset.type) = upper(:language)" +
            "  and (detail.orgId = :orgId or detail.orgId = 0)";

    /**
     * Blob of one detail's live item in one language. It is looked up by detail id, so no domain
     * or org fallback applies.
     */
    private static final String QUERY_RECORDING_CONTENT_BY_LANGUAGE = 
    		"select value.value from ResourceItemImpl as item " +
    	    "  join item.detail as detail " +
    	    "  join item.value as value " +
    	    "  join item.resourceSet as rset " +
    	    "where detail.id = :detailId and detail.deletedId = -1 and item.version >= 0 "+
    	    "  and upper(rset.type) = upper(:language)";
     
    /**
     * Live detail with this exact org and an exclusive domain match; getResourceItemDetail(phrase,
     * orgId, domain) expects at most one row.
     */
    private static final String QUERY_RESOURCE_ITEM_DETAILS_BY_PHRASE =
        " select distinct detail   from ResourceItemDetailImpl as detail " +
        " where upper(detail.recordingPhrase) = upper(:phrase) " +
        "  and (detail.orgId = :orgId) " +
        EVENT_DOMAIN_MATCH +
        "  and detail.deletedId = -1 ";

    /**
     * Counts other details (id excluded) that share the phrase, org and exclusive domain. A
     * non-zero count means a create or rename would collide.
     */
    private static final String QUERY_CHECK_IF_TARGET_NAME_IN_USE =
            "select count(*) from ResourceItemDetailImpl as detail where " +
            "upper(detail.recordingPhrase) = upper(:phrase) " +
            "  and detail.id != :id " +
            "  and detail.orgId = :orgId" +
            EVENT_DOMAIN_MATCH;
    
    /**
     * This query is used in getResourceDetailsWithFallback<br>
     */
    private static final String QUERY_RESOURCE_DETAIL_BY_PHRASE_DOMAIN_ORG_WITH_FALLBACK =
    		"from ResourceItemDetailImpl as detail where upper(detail.recordingPhrase) = upper(:phrase) " +
    	    "  and (detail.orgId = :orgId or detail.orgId = 0)"+ EVENT_DOMAIN_FALLBACK +
    	    QUERY_ORDERBY_EVENTDOMAIN_COMPANY;

    /**
     * Resource sets of one phrase whose item has a value and a version above the bound :version;
     * inclusive domain and org-or-global scope.
     */
    private static final String QUERY_RESOURCE_RESOURCE_SET_PHRASE_DOMAIN_ORG =
    		"select resourceSet from ResourceItemDetailImpl as detail " +
    	    "  join detail.items as items " +
    	    "  join items.resourceSet as resourceSet " +
    	    "  join items.value as value " +
    	    "where upper(detail.recordingPhrase) = upper(:phrase) " +
    	    "  and (detail.orgId = :orgId or detail.orgId = 0)"+ EVENT_DOMAIN_FALLBACK + 
    	    "  and value is not null " +
    	    "  and items.version > :version ";

    /**
     * Same conditions for every phrase in scope, returning [recordingPhrase, resourceSet] pairs
     * for grouping.
     */
    private static final String QUERY_RESOURCE_RESOURCE_SET_DOMAIN_ORG =
            "select detail.recordingPhrase, resourceSet from ResourceItemDetailImpl as detail " +
            "  join detail.items as items " +
            "  join items.resourceSet as resourceSet " +
            "  join items.value as value " +
            "where " +
            "(detail.orgId = :orgId or detail.orgId = 0)"+ EVENT_DOMAIN_FALLBACK +
            "  and value is not null " +
            "  and items.version > :version ";

    /**
     * This query is used in getLatestVersion<br>
     */
    private static final String QUERY_VERSION_BY_PHRASE_DOMAIN_ORG_LANGUAGE =
            "select max(item.version) from ResourceItemDetailImpl as detail " +
            "  join detail.items as item " +
            "  join item.value as value " +
            "  join item.resourceSet as rset " +
            "where upper(detail.eventDomain) = upper(:domain) " +
            "  and upper(detail.recordingPhrase) = upper(:phrase) " +
            "  and detail.orgId = :orgId " +
            "  and upper(rset.type) = upper(:language) " +
            "  and value is not null ";

    /** resource expiration threshold of 72 hours */
    private static final long RESOURCE_EXPIRATION_THRESHOLD = 72 * 3600 * 1000;
    
    /**
     * Finds the live item of one resource set for phrase, domain and org. The phrase is
     * upper-cased in Java because the HQL compares upper(recordingPhrase) to :phrase without upper
     * on the parameter, so phrase must not be null.
     */
    @Override
    public ResourceItem getResourceItem(String phrase, String domain, long orgId, ResourceSet set) {
        String hql = "select item from ResourceItemImpl item " +
        		"  join item.detail detail where item.resourceSet = :resourceSet " +
                EVENT_DOMAIN_MATCH + "  and upper(detail.recordingPhrase) = :phrase" +  
                "  and (detail.orgId = :orgId) " +
                " and detail.deletedId = -1 ";

       // setMaxResults(1) makes uniqueResult return the first row instead of failing when several
       // items match; it returns null when none match.
       return (ResourceItem) getSession().createQuery(hql)
                .setString("phrase", phrase.toUpperCase())
                .setParameter("orgId", orgId)
                .setString("domain", domain == null ? null : domain.toUpperCase())
                .setParameter("resourceSet", set)
                .setMaxResults(1)
                .uniqueResult();
    }

  
    /**
     * Returns the first live detail for an exact org, exclusive domain match and upper-cased
     * phrase, or null when none matches; phrase must not be null.
     */
    @Override
    public ResourceItemDetail getResourceDetail(long orgId, String domain, String phrase) {
        return (ResourceItemDetail) getSession().createQuery(
                "from ResourceItemDetailImpl detail where upper(recordingPhrase) = :phrase " +
                EVENT_DOMAIN_MATCH + 
                "  and orgId = :orgId " +
                "  and deleted_id = -1 ")
                .setString("phrase", phrase.toUpperCase())
                .setParameter("orgId", orgId)
                .setString("domain", domain == null ? null : domain.toUpperCase())
                .setMaxResults(1)
                .uniqueResult();
    }
    
    @Override
    public void saveOrUpdateResourceItem(ResourceItem resourceItem) {
        // The value is saved before the item so that it is already persistent when the item that
        // refers to it is saved.
        saveOrUpdate(resourceItem.getValue());
        saveOrUpdate(resourceItem);
    }   
    

    /**
     * Get a count of number of prompts for a given event domain
     */
    public int getResourceItemDetailCountByDomain(EventDomain domain) {
        // Takes the org id from the domain's organization; the domain name is upper-cased,
        // although the HQL upper-cases both sides anyway.
        Query q = getSession().createQuery(COUNT_ALL_PHRASE_RESOURCE_ITEM_DETAILS_BY_DOMAIN);
        q.setParameter("orgId", domain.getOrganization().getId());
        q.setString("eventDomain", domain.getName().toUpperCase());

        // Hibernate applies enabled filters when the query runs, so enabling the filter after
        // createQuery still excludes deleted details from this count.
        getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
        
        // count returns a Long, which is narrowed to int.
        int result = ((Long)q.uniqueResult()).intValue(); 
        
        // Disabled again so later queries on the same session are not filtered.
        getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
        
        return result;
    }

    /**
     * ResourceItemDetail = Header to a set of resource items.
     *
     */
    @SuppressWarnings("unchecked")
    public List<ResourceItemDetail> getAllPhraseResourceItemDetails(final Map<String, String> filtersMap) {
            // Builds a filtered detail list from string keys in filtersMap. filterOrgId 0
            // restricts to global prompts. Otherwise a filterEventDomain of "global" restricts to
            // global prompts, "common" restricts to this org's domain-less prompts, and any other
            // value or none allows org-or-global. The map is modified: the domain key is removed
            // in the global and common cases.
            StringBuilder sb = new StringBuilder();
            sb.append(QUERY_ALL_PHRASE_RESOURCE_ITEM_DETAILS);
            
            // filterOrgId is required; a missing or non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            long filterOrgId = Long.valueOf(filtersMap.get("filterOrgId")); 
            if ( filterOrgId == 0 ) {
                sb.append(QUERY_FILTER_GLOBAL_ONLY);
            } else {
                String eventDomain = filtersMap.get("filterEventDomain");
                if ( !StringUtility.isEmptyString(eventDomain) ) {
                    if ( eventDomain.equalsIgnoreCase("global") ) {
                        // only include the global, i.e. blank event domain
                        sb.append(QUERY_FILTER_GLOBAL_ONLY);
                        // Removing the key stops the LIKE filter below from also requiring the
                        // text "GLOBAL" in eventDomain, which would contradict the null-domain
                        // condition just added.
                        filtersMap.remove("filterEventDomain");
                    } else if (eventDomain.equalsIgnoreCase("common")) {
                        // only include the company, i.e. blank event domain
                        sb.append(QUERY_FILTER_COMPANY_COMMON).append(" ").append(filterOrgId);
                        filtersMap.remove("filterEventDomain");
                    } else {
                    	 // A named domain keeps the org-or-global scope here; the LIKE on
                    	 // eventDomain is added below.
                    	 sb.append(QUERY_FILTER_COMPANY_NAME).append(" ").append(filterOrgId).append(")");
                    }
                } else {
                	 sb.append(QUERY_FILTER_COMPANY_NAME).append(" ").append(filterOrgId).append(")");  
                }
            }
            
            // Quotes are doubled because the value is placed inside a single-quoted HQL literal;
            // escapeSingleQuote passes null through, and the empty check handles it.
            String eventDomain = escapeSingleQuote(filtersMap.get("filterEventDomain"));
            if (!StringUtility.isEmptyString(eventDomain) ) {
                // For example, "sal" appends " and upper(detail.eventDomain) like '%SAL%'".
                appendContainsFilter(sb, QUERY_FILTER_EVENT_DOMAIN, eventDomain.toUpperCase());
            } 
            
            if (!StringUtility.isEmptyString(filtersMap.get("filterRecordingPhrase"))) {
                String filterRecordingPhrase = escapeSingleQuote(filtersMap.get("filterRecordingPhrase"));
                appendContainsFilter(sb, QUERY_FILTER_RECORDING_PHRASE, filterRecordingPhrase.toUpperCase());
            }
            
            if (!StringUtility.isEmptyString(filtersMap.get("filterFileName")) ) {
                String filterFileName = escapeSingleQuote(filtersMap.get("filterFileName"));
                appendContainsFilter(sb, QUERY_FILTER_FILE_NAME, filterFileName.toUpperCase());
            }
                
            if ( !StringUtility.isEmptyString(filtersMap.get("filterDescription")) ) {
                String filterDescription = escapeSingleQuote(filtersMap.get("filterDescription"));
                appendContainsFilter(sb, QUERY_FILTER_DESCRIPTION, filterDescription.toUpperCase());
            }
            
            // Both filters are enabled only for this list call, removing deleted and transient
            // details, and are disabled in reverse order afterwards.
            Query query = getSession().createQuery(sb.toString());          
            getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
            getSession().enableFilter("ExcludeTransientResourceItemDetailsFilter");
            List<ResourceItemDetail> result = HibernateCastUtil.list(query);
            getSession().disableFilter("ExcludeTransientResourceItemDetailsFilter");
            getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
            
            return result; 
        
    }

    /**
     * Returns the set types as strings through the distinct select above; an unknown id gives an
     * empty list.
     */
    public List<String> getResourceSetTypeByResourceDetailId(long id) {
        Query query = getSession().createQuery(ALL_PHRASE_RESOURCE_ITEM_DETAILS_BY_ID).setLong("detailId", id);
        return HibernateCastUtil.list(query);
    }
    
    /**
     * Returns the string with every single quote, "'", doubled, ie, "''"
     */
   private String escapeSingleQuote(String string) {
		// For example, "O'Neil" becomes "O''Neil"; null and strings without a quote are returned
		// unchanged.
		if (string != null && string.contains("'")) {
			return string.replace("'", "''");
		}
		return string;
	}
    
    /**
     * Appends the prefix and then '%value%'. The caller must escape and upper-case the value
     * first, because it goes into the HQL text verbatim.
     */
    private void appendContainsFilter(StringBuilder sb, String filterQuery, String filterValue) {
        
        sb.append(filterQuery);
        sb.append("'%");
        sb.append(filterValue);
        sb.append("%'");
    }
    
    /**
     * Loads by primary key through the inherited get.
     */
    public ResourceItemDetail getResourceItemDetail(long id) {
        return (ResourceItemDetail) get(ResourceItemDetailImpl.class, id);
    }
    
	/**
	 * Get a ResourceItemDetail by phrase and orgId and domain and it must be active using an exclusive domain match
	 */
	public ResourceItemDetail getResourceItemDetail(String phrase, long orgId, String domain) {
		// The phrase and domain are bound as given, and the HQL upper-cases both sides.
		// uniqueResult throws if more than one live detail matches and returns null when none
		// does.
		Query query = null;
		query = getSession().createQuery(QUERY_RESOURCE_ITEM_DETAILS_BY_PHRASE);
		query.setString("phrase", phrase);
		query.setLong("orgId", orgId);
		query.setString("domain", domain);
		return (ResourceItemDetail) query.uniqueResult();
	}
    
    /**
     * saveOrUpdate throws NonUniqueObjectException when the session already holds another instance
     * with the same id. merge then copies this state onto the session's instance and returns that
     * instance, so callers must use the returned object.
     */
    public ResourceItemDetail attachResourceItemDetail(ResourceItemDetail detail) {
       try {
           saveOrUpdate(detail);
           return detail;
       }
       catch (NonUniqueObjectException ex) {
           return merge(detail);
       }     
    }
    
    public void deleteResourceItemDetail(ResourceItemDetail detail) {
        // The detail is deleted first, then each item's value explicitly.
        delete(detail);
        for (ResourceItem item : detail.getItems()) {
            delete(item.getValue());
        }
    }

	public ResourceItemDetail getResourceItemDetail(VoiceMessage voiceMessage) {
		
		// A null message yields null without querying.
		if (voiceMessage == null) { return null; }
		
		String vmDomain = voiceMessage.getDomain();
		// Loads every detail with the message's phrase in its domain or with no domain, then picks
		// one in Java.
		Query query = getSession().createQuery(QUERY_RESOURCE_ITEM_DETAILS_BY_VOICE_MSG)
                                  .setString("phrase", voiceMessage.getPhrase())
                                  .setString("domain",vmDomain);
		
		List<ResourceItemDetail> details = HibernateCastUtil.list(query);

		// First preference is a detail whose domain name equals the message's domain, ignoring
		// case; a null message domain never matches here.
		for (ResourceItemDetail detail : details) {
			if (detail.getEventDomainName().equalsIgnoreCase(vmDomain)) {
				return detail;
			}
		}
		
		// Second preference is a detail in the "common" domain; after that, any remaining match is
		// returned in query order.
		for (ResourceItemDetail detail : details) {
			if (detail.getEventDomainName().equalsIgnoreCase("common")) {
				return detail;
			}
		}
		
		if (!details.isEmpty()) {
			return details.get(0);
		}
		
		return null;

	}
    
	/**
	 * Returns the recording of the phrase in the given language, but only if it belongs
	 * exactly to the given organization and domain; otherwise null.
	 */
	@Override
	public byte[] getRecording(PlayType type, long orgId, String domain, 
			String language, String phrase) throws SQLException {
		
        // Looks up the org and global tuples for phrase and language. Domain is not part of the
        // query; it is compared in Java after both sides are normalized by
        // ResourceItemDetailImpl.getDomainName. The type argument takes no part in the lookup.
        Query query = getSession().createQuery(QUERY_RESOURCE_ITEM_DETAILS_BY_PHRASE_DOMAIN_ORG_LANGUAGE)
                                  .setString("language", language)
                                  .setString("phrase", phrase)
                                  .setLong("orgId", orgId);
        @SuppressWarnings("unchecked")
		List<Object[]> resultSet = HibernateCastUtil.list(query);
        // No tuple at all returns null before any domain normalization.
        if (resultSet == null || resultSet.size() == 0) return null;
        
        // first look for matching domain
        domain = ResourceItemDetailImpl.getDomainName(orgId, domain);
        // Returns the first tuple in query order whose normalized domain and orgId both equal the
        // request. A global row (orgId 0) therefore qualifies only when orgId itself is 0.
        for (Object[] tuple : resultSet) {
        	
        	// Tuple positions follow the select: [eventDomain, orgId, value].
        	Long loadedOrgId = (Long)tuple[1];
        	String loadedDomain = (String)tuple[0];
        	Blob value = (Blob)tuple[2];
        	
        	loadedDomain = ResourceItemDetailImpl.getDomainName(loadedOrgId, loadedDomain);

        	if (domain.equals(loadedDomain) && loadedOrgId.longValue() == orgId) {
        		// exact match, return it
        		return toBytes(value);
        	} 
        }
        
        return null;
	}
	
	byte[] toBytes(Blob value) throws SQLException {
	    // JDBC Blob positions start at 1, so this reads the whole blob; its length is cast to int
	    // for getBytes.
	    return value.getBytes(1, (int)value.length()); 
	}

    public boolean isPhraseInUse(String id, long orgId, String domain, String phrase) {
        // A null id becomes 0, so no detail is excluded unless one has id 0. A non-numeric id
        // throws NumberFormatException.
        long resourceId = id != null ? Long.valueOf(id) : 0;

        Query query = getSession().createQuery(QUERY_CHECK_IF_TARGET_NAME_IN_USE);
        query.setString("phrase", phrase);
        query.setParameter("id", resourceId);
        query.setParameter("orgId", orgId);
        query.setString("domain", domain);

        // The filter is enabled only if it is not already on, and only then disabled in finally,
        // so a filter an outer caller enabled stays enabled.
        boolean enableFilter = getSession().getEnabledFilter("ExcludeDeletedResourceItemDetailsFilter") == null;
        if (enableFilter) {
            getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
        }

        try {
            Long resources = (Long) query.uniqueResult();

            // count(*) always yields one row, so unboxing is safe; any other detail with the same
            // phrase, org and domain makes this true.
            return resources > 0;
        } finally {
            if (enableFilter) {
                getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
            }
        }
    }
    
	@SuppressWarnings("unchecked")
	public List<ResourceItemDetail> findPhrasesWithMatchingTerm(long orgId, String domain, String terms, int limit, 
	        String language) {
	    // An empty terms or language, or a limit below 1, returns an empty list without querying.
	    if (StringUtility.isEmptyString(terms) || (StringUtility.isEmptyString(language) ||  limit < 1)) {
	        return Collections.emptyList();
	    }

	    // Each part becomes an AND condition. A leading space gives an empty first part: " a b"
	    // splits into "", "a" and "b", and the empty part matches every row.
	    String[] termParts = terms.split("\\s+");  //split terms on any whitespace
	    
	    String queryStr = buildSearchTermQuery(QUERY_ALL_PHRASE_RESOURCE_ITEM_DETAILS_BY_COMPANY_DOMAIN_LANGUAGE,
	            termParts) + QUERY_ORDERBY_EVENTDOMAIN_COMPANY;
	    Query query = getSession().createQuery(queryStr); 
	    query.setParameter("orgId", orgId);
	    query.setString("domain", domain);
	    query.setParameter("language", language);
	    // For example, limit 5 fetches 13 rows and limit 1 fetches 1, leaving room for several
	    // domain or org variants of the same phrase.
	    query.setMaxResults(limit * 3 - 2);   //fetch more than limit; duplicate phrases are filtered out below
	    addSearchTermParameters(query, termParts);
	    
	    getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
	    getSession().enableFilter("ExcludeTransientResourceItemDetailsFilter");
	    List<ResourceItemDetail> result = HibernateCastUtil.list(query);
	    getSession().disableFilter("ExcludeTransientResourceItemDetailsFilter");
	    getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
	    
	    List<ResourceItemDetail> filteredResult = new ArrayList<ResourceItemDetail>();
	    List<String> phrases = new ArrayList<String>();
	    // Rows come in the order set by eventDomain and then orgId desc. Only the first detail of
	    // each upper-cased phrase is kept, and the loop stops once limit details are collected.
	    for(ResourceItemDetail detail : result) {
	        if (filteredResult.size() == limit) {
	            break;
	        }
	        if (!phrases.contains(detail.getRecordingPhrase().toUpperCase())) {
	            filteredResult.add(detail);
	            phrases.add(detail.getRecordingPhrase().toUpperCase());
	        }
	    }
	    return filteredResult;
	}

	public int countPhrasesWithMatchingTerm(long orgId, String domain, String terms, String language) {
        // Only empty terms short-circuit; a null language is still queried.
        if (StringUtility.isEmptyString(terms)) {
            return 0;
        }

        String[] termParts = terms.split("\\s+");  //split terms on any whitespace
        
        Query query = getSession().createQuery(buildSearchTermQuery(QUERY_RESOURCE_ITEM_DETAILS_PHRASES_BY_COMPANY_DOMAIN_LANGUAGE,
                termParts));
        query.setParameter("orgId", orgId);
        query.setString("domain", domain);
        // The explicit StringType lets a null language bind; upper(type) = upper(null) is then
        // never true, so the count is 0.
        query.setParameter("language", language, StringType.INSTANCE);     
        addSearchTermParameters(query, termParts);
     
        getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
        getSession().enableFilter("ExcludeTransientResourceItemDetailsFilter");
        @SuppressWarnings("unchecked")
        List<String> matchedPhrases = HibernateCastUtil.list(query);
        getSession().disableFilter("ExcludeTransientResourceItemDetailsFilter");
        getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
        
        // The query selects distinct upper-cased phrases, so this counts phrases, not details.
        return matchedPhrases.size();
    }

    @Override
    public boolean isResourceChanged(String phrase, String domain, long orgId, ResourceSet set, String md5) {
        String hql = "select count(item) from ResourceItemImpl item join item.detail detail where item.resourceSet = :resourceSet" +
                EVENT_DOMAIN_MATCH +
                "and upper(detail.recordingPhrase) = :phrase and detail.orgId = :orgId and detail.deletedId = -1" +
                " and :md5 = lo_md5(item.value.value)";

        Number number = (Number) getSession().createQuery(hql)
                .setString("phrase", phrase.toUpperCase())
                .setParameter("orgId", orgId)
                .setString("domain", domain == null ? null : domain.toUpperCase())
                .setParameter("resourceSet", set)
                .setParameter("md5", md5)
                .uniqueResult();
        // Zero matching checksums means the stored content differs or is absent.
        return number.intValue() <= 0;
    }

    @Override
    public boolean isResourceMissing(String phrase, String domain, long orgId, ResourceSet set) {
        String hql = "select count(item) from ResourceItemImpl item join item.detail detail where item.resourceSet = :resourceSet" +
                EVENT_DOMAIN_MATCH +
                "and upper(detail.recordingPhrase) = :phrase and detail.orgId = :orgId ";

        Number number = (Number) getSession().createQuery(hql)
                .setString("phrase", phrase.toUpperCase())
                .setParameter("orgId", orgId)
                .setString("domain", domain == null ? null : domain.toUpperCase())
                .setParameter("resourceSet", set)
                .uniqueResult();
        return number.intValue() <= 0;
    }

    @Override
    public void deleteExpired() {
        String query = "delete from ResourceItemDetailImpl where transient = true " +
                "  and (eventDomain is null or eventDomain != :rebDomain) " +
                "  and when_updated < :expirationDate ";
        Date expirationDate = new Date(System.currentTimeMillis() - RESOURCE_EXPIRATION_THRESHOLD);
        getSession().createQuery(query)
                .setParameter("rebDomain", "applications")
                .setParameter("expirationDate", expirationDate)
                .executeUpdate();
    }
	
	private String buildSearchTermQuery(String querySelect, String[] termParts) {
	    // For terms "foo bar" it appends two AND groups using :term0 and :term1. Each group
	    // accepts a detail whose phrase or description contains the term, ignoring case, or whose
	    // id as text contains it. The base queries end with a space, so the appended "and" stays
	    // separate.
	    StringBuilder hql = new StringBuilder(querySelect);
        for (int i = 0; i < termParts.length; i++) {
            hql.append("and (upper(detail.recordingPhrase) like upper(concat(concat('%', :term").append(i).append("), '%')) ")
               .append("or upper(detail.description) like upper(concat(concat('%', :term").append(i).append("), '%')) ")
               .append("or str(detail.id) like concat(concat('%', :term").append(i).append("), '%')) ");          
        }
	    return  hql.toString();
	}
	
	/**
	 * Parameter names must follow the same "term" + index numbering that buildSearchTermQuery
	 * wrote, so the same termParts array must be passed to both.
	 */
	private void addSearchTermParameters(Query query, String[] termParts) {
	    for (int i = 0; i < termParts.length; i++) {
	        query.setParameter("term" + i, termParts[i], StringType.INSTANCE);
	    }
	}
	    
    @SuppressWarnings("unchecked")
    public List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String domain, List<String> phrases, String language) {
        if (phrases == null || phrases.size() == 0) {
            return Collections.emptyList();
        }

        Query query = getSession().createQuery(QUERY_RESOURCE_ITEM_DETAILS_PHRASES_BY_COMPANY_DOMAIN_LANGUAGE
                + QUERY_FILTER_RECORDING_PHRASE_IN);
        query.setParameter("orgId", orgId);
        query.setString("domain", domain);
        query.setParameter("language", language, StringType.INSTANCE);     
        query.setParameterList("phrases", phrases.stream().map(p -> {return p == null ? "" : p.toUpperCase();}).collect(Collectors.toList()));
        // Only deleted details are filtered here; transient ones still count as existing
        // recordings.
        getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
        List<String> matchedPhrases = HibernateCastUtil.list(query);
        getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
        List<Boolean> result = new ArrayList<Boolean>(phrases.size());
        for(String phrase :phrases) {
            result.add(matchedPhrases.contains(phrase == null ? "" : phrase.toUpperCase()));
        }        
        return result;
    }
    
    @Override
    public List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String domain, List<VoicePhrase> phrases) {
        List<Object[]> queryResult = getAllRecordings(orgId, domain, phrases);
        List<VoicePhrase> matchedPhrases = new ArrayList<VoicePhrase>();
        for(Object[] matchedPhrase : queryResult) {
            matchedPhrases.add(new VoicePhrase((String)matchedPhrase[0], ResourceSetType.ENGLISH_GB.name().equalsIgnoreCase((String)matchedPhrase[1]) ?
            		"English UK" :(String)matchedPhrase[1]));
        }
        // The result lines up with the input list by index.
        List<Boolean> result = new ArrayList<Boolean>(phrases.size());
        for (VoicePhrase phrase :phrases) {
            result.add(matchedPhrases.contains(phrase));
        }
        return result;
    }

    /**
     * Returns a list of all matching recordings given a list of VoicePhrase objects.
     *
     * @param orgId
     * @param domain
     * @param voicePhraseList
     * @return
     */
    private List<Object[]> getAllRecordings(long orgId, String domain, List<VoicePhrase> voicePhraseList) {
        // A null or empty list returns an empty list without querying; blank phrase values are
        // dropped before binding.
        if (voicePhraseList == null || voicePhraseList.size() == 0) {
            return Collections.emptyList();
        }

        Query query = getSession().createQuery(QUERY_RESOURCE_ITEM_DETAILS_PHRASES_BY_COMPANY_DOMAIN  + QUERY_FILTER_RECORDING_PHRASE_IN);
        query.setParameter("orgId", orgId);
        query.setString("domain", domain);
        query.setParameterList("phrases",voicePhraseList.stream().filter(voicePhrase -> StringUtils.isNotBlank(voicePhrase.getValue()))
                .map(voicePhrase -> {return voicePhrase.getValue().toUpperCase();}).collect(Collectors.toList()));
        getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
        List<Object[]> queryResult = HibernateCastUtil.list(query);
        getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
        return queryResult;
    }

    /**
     * This method returns a list of voice recordings given a list of phrases and a user preferred lang.
     * If we find a recording that matches the language we have for the phrase we return that object.
     * If the language specified is null, then we use the user's preferred language, then "English".
     * If none of these is found a filler (null) is returned.
     *
     * @param orgId
     * @param domain
     * @param voicePhraseList
     * @param userPreferredLanguage
     * @return
     */
    @Override
    public List<VoicePhrase> getRecordingsForUserLanguage(long orgId, String domain, List<VoicePhrase> voicePhraseList, String userPreferredLanguage) {
        // Groups the query rows into a map from lower-cased phrase to the lower-cased set types
        // recorded for it, then resolves each input in order. For example, with {"welcome":
        // ["english", "french"]}, an input ("Welcome", null) and preferred language "French", the
        // result is VoicePhrase("Welcome", "French").
        List<Object[]> queryResult = getAllRecordings(orgId, domain, voicePhraseList);
        Map<String, List<String>> recordingMap = new HashMap<>();

        // build a map of phrase to list of language recording pairs
        for(Object[] rs : queryResult) {
            String matchedPhrase = ((String)rs[0]).toLowerCase();
            String matchedLanguage = ((String)rs[1]).toLowerCase();

            if (!recordingMap.containsKey(matchedPhrase)) {
                List<String> languageList = new ArrayList<>();
                languageList.add(matchedLanguage);
                recordingMap.put(matchedPhrase, languageList);
            } else {
                recordingMap.get(matchedPhrase).add(matchedLanguage);
            }
        }

        List<VoicePhrase> result = new ArrayList<>(voicePhraseList.size());
        for (VoicePhrase voicePhrase :voicePhraseList) {
            String phrase = voicePhrase.getValue();
            String language = voicePhrase.getLanguage();
            // The phrase's own language is converted to a set type before comparing. The preferred
            // language below is compared as given, so it must already read like a set type.
            String langCode = ResourceSetType.getVoiceLanguageSetType(language).toString();

            // A phrase with no recording in any language gives a null entry, keeping positions
            // aligned with the input.
            if (!recordingMap.containsKey(phrase.toLowerCase())) {
                // Phrase not found at all.
                result.add(null);
            } else {
                List<String> recordingLanguageList = recordingMap.get(phrase.toLowerCase());
                // An explicit language is strict: a missing recording in that language yields
                // null, with no fallback to the preferred language or English.
                if (!StringUtility.isEmptyString(language)) {
                    if (recordingLanguageList.contains(langCode.toLowerCase())) {
                        // Phrase found with the user record's language.
                        result.add(new VoicePhrase(phrase, language));
                    } else {
                        // Phrase not found in the language of the specified user record's language.
                        result.add(null);
                    }
                } else {
                    // Without an explicit language, the order is the preferred language, then
                    // "english", then null.
                    if (recordingLanguageList.contains(userPreferredLanguage.toLowerCase())) {
                        // Phrase found with the User's preferred language.
                        result.add(new VoicePhrase(phrase, userPreferredLanguage));
                    }  else if (recordingLanguageList.contains("English".toLowerCase())) {
                        // Phrase found with the default "English" language.
                        result.add(new VoicePhrase(phrase, "English"));
                    } else {
                        // Phrase not found.
                        result.add(null);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public List<ResourceItemDetail> getResourceDetailsWithFallback(long orgId, String domain, String phrase) {
        // Returns every matching detail for the phrase in the org or global and in the domain or
        // no domain, ordered so callers can take the most specific first. The filter is disabled
        // in finally even if the query fails.
        try {
            Query query = getSession().createQuery(QUERY_RESOURCE_DETAIL_BY_PHRASE_DOMAIN_ORG_WITH_FALLBACK);
            query.setParameter("phrase", phrase);
            query.setParameter("orgId", orgId);
            query.setString("domain", domain);
            getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
            return HibernateCastUtil.list(query);
        } finally {
            getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
        }
    }

    @Override
    public Long getLatestVersion(long orgId, String domain, String phrase, String language) {
        // Spring Assert throws IllegalArgumentException for a null domain, phrase or language.
        Assert.notNull(domain, "Domain cannot be null.");
        Assert.notNull(phrase, "Phrase cannot be null.");
        Assert.notNull(language, "Language cannot be null.");

        // max over no matching rows yields null, which replaces this -1. Domain and org must match
        // exactly here, with no fallback.
        Long version = -1L;
        boolean enableFilter = false;
        try {
            Query query = getSession().createQuery(QUERY_VERSION_BY_PHRASE_DOMAIN_ORG_LANGUAGE);
            query.setParameter("phrase", phrase);
            query.setParameter("orgId", orgId);
            query.setString("domain", domain);
            query.setParameter("language", language);

            // Enabled only if not already active, so an outer caller's filter is left as it was.
            enableFilter = getSession().getEnabledFilter("ExcludeDeletedResourceItemDetailsFilter") == null;
            if (enableFilter) {
                getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
            }
            version = (Long)query.uniqueResult();
        } finally {
            if (enableFilter) {
                getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
            }
        }

        return version;
    }

    @Override
    public Collection<ResourceSet> getResourceSets(long orgId, String domain, String phrase) {
        try {
            Query query = getSession().createQuery(QUERY_RESOURCE_RESOURCE_SET_PHRASE_DOMAIN_ORG);
            query.setParameter("phrase", phrase);
            query.setParameter("orgId", orgId);
            query.setString("domain", domain);
            query.setParameter("version", ResourceItem.VERSION_ITEM_DELETED);
            getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
            return HibernateCastUtil.list(query);
        } finally {
            getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
        }
    }
    
    @Override
    public Map<String, Collection<ResourceSet>> getResourceSets(long orgId, String domain) {
        
        // Keys are phrases as stored rather than upper-cased, so differently cased phrases get
        // separate entries.
        Map<String, Collection<ResourceSet>> result = new HashMap<String, Collection<ResourceSet>>();
        
        try {
            
            Query query = getSession().createQuery(QUERY_RESOURCE_RESOURCE_SET_DOMAIN_ORG);                
            query.setParameter("orgId", orgId);
            query.setString("domain", domain);
            query.setParameter("version", ResourceItem.VERSION_ITEM_DELETED);
            getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
            List<Object[]> queryResults = HibernateCastUtil.list(query);
            
            // Break into a map with phrases as keys
            for(Object[] queryResult: queryResults) {                    
                // [phrase, resourceSet]
                String phrase = queryResult[0].toString();
                ResourceSet set = (ResourceSet) queryResult[1];
                // Rows with a blank phrase or a missing set are skipped.
                if (StringUtils.isNotBlank(phrase) && set != null) {
                    Collection<ResourceSet> nset = result.get(phrase);
                    if (nset == null) {
                        nset = new ArrayList<ResourceSet>();
                        result.put(phrase, nset);
                    }
                    nset.add(set);
                }
            }
            return result;
        } finally {
            getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
        }
    }

    @Override
    public List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String domain, List<String> phrases, List<String> languages) {
        if (phrases == null || phrases.size() == 0) {
            return Collections.emptyList();
        }

        List<String> upperCaseLanguageList = new ArrayList<String>();
        for(String language:languages) {
            upperCaseLanguageList.add(language.toUpperCase());
        }

        Query query = getSession().createQuery(QUERY_RESOURCE_ITEM_DETAILS_PHRASES_BY_COMPANY_DOMAIN_LANGUAGES
                + QUERY_FILTER_RECORDING_PHRASE_IN);
        query.setParameter("orgId", orgId);
        query.setString("domain", domain);
        query.setParameterList("languages", upperCaseLanguageList);
        query.setParameterList("phrases", phrases.stream().map(p -> {return p == null ? "" : p.toUpperCase();}).collect(Collectors.toList()));
        List<Boolean> result = new ArrayList<Boolean>(phrases.size());
        @SuppressWarnings("unchecked")
        List<String> matchedPhrases;
        // The filter is disabled in finally even if the query fails.
        try
        {
        	getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
        	matchedPhrases = HibernateCastUtil.list(query);
            for(String phrase :phrases) {
                result.add(matchedPhrases.contains(phrase == null ? "" : phrase.toUpperCase()));
            }
        }
        finally
        {
        	getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");
        }
        
        return result;
    }

    @Override
    public int countPhrasesWithMatchingTerm(long orgId, String domain, String terms, List<String> languages) {
        if (StringUtility.isEmptyString(terms)) {
            return 0;
        }

        if (languages == null || languages.isEmpty()) {
            return 0;
        }

        String[] termParts = terms.split("\\s+");  //split terms on any whitespace
        List<String> upperCaseLanguageList = new ArrayList<String>();
        for(String language:languages) {
            upperCaseLanguageList.add(language.toUpperCase());
        }

        Query query = getSession().createQuery(buildSearchTermQuery(QUERY_RESOURCE_ITEM_DETAILS_PHRASES_BY_COMPANY_DOMAIN_LANGUAGES,
                termParts));
        query.setParameter("orgId", orgId);
        query.setString("domain", domain);
        query.setParameterList("languages", upperCaseLanguageList);

        addSearchTermParameters(query, termParts);

        getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
        getSession().enableFilter("ExcludeTransientResourceItemDetailsFilter");
        @SuppressWarnings("unchecked")
        List<String> matchedPhrases = HibernateCastUtil.list(query);
        getSession().disableFilter("ExcludeTransientResourceItemDetailsFilter");
        getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");

        return matchedPhrases.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ResourceItemDetail> findPhrasesWithMatchingTerm(long orgId, String domain, String terms, int limit, List<String> languages) {
        if (StringUtility.isEmptyString(terms) || limit < 1) {
            return Collections.emptyList();
        }

        if (languages == null || languages.isEmpty()) {
            return Collections.emptyList();
        }

        String[] termParts = terms.split("\\s+");  //split terms on any whitespace
        List<String> upperCaseLanguageList = new ArrayList<String>();
        for(String language:languages) {
            upperCaseLanguageList.add(language.toUpperCase());
        }


        String queryStr = buildSearchTermQuery(QUERY_ALL_PHRASE_RESOURCE_ITEM_DETAILS_BY_COMPANY_DOMAIN_LANGUAGES,
                termParts) + QUERY_ORDERBY_EVENTDOMAIN_COMPANY;
        Query query = getSession().createQuery(queryStr);
        query.setParameter("orgId", orgId);
        query.setString("domain", domain);
        query.setParameterList("languages", upperCaseLanguageList);
        query.setMaxResults(limit * 3 - 2);   //fetch more than limit; duplicate phrases are filtered out below
        addSearchTermParameters(query, termParts);

        getSession().enableFilter("ExcludeDeletedResourceItemDetailsFilter");
        getSession().enableFilter("ExcludeTransientResourceItemDetailsFilter");
        List<ResourceItemDetail> result = HibernateCastUtil.list(query);
        getSession().disableFilter("ExcludeTransientResourceItemDetailsFilter");
        getSession().disableFilter("ExcludeDeletedResourceItemDetailsFilter");

        List<ResourceItemDetail> filteredResult = new ArrayList<ResourceItemDetail>();
        List<String> phrases = new ArrayList<String>();
        for(ResourceItemDetail detail : result) {
            if (filteredResult.size() == limit) {
                break;
            }
            if (!phrases.contains(detail.getRecordingPhrase().toUpperCase())) {
                filteredResult.add(detail);
                phrases.add(detail.getRecordingPhrase().toUpperCase());
            }
        }
        return filteredResult;
    }

    @Override
    public Collection<ResourceSet> getResourceSets() {
        Query query = getSession().createQuery("from ResourceSetImpl");
        return HibernateCastUtil.list(query);
    }

    @Override
    public void saveAndDetach(ResourceItemDetail detail) {
        getSession().saveOrUpdate(detail);
        getSession().flush();
        getSession().evict(detail);
    }
   
    @Override
    public Blob createBlob(byte[] value) {
        return Hibernate.getLobCreator(getSession()).createBlob(value);
    }

	@Override
	public byte[] getRecordingNoFallback(ResourceItemDetail itemDetail, String language) throws SQLException {
		 Query query = getSession().createQuery(
				 QUERY_RECORDING_CONTENT_BY_LANGUAGE)
		             .setString("language", language)
		             .setLong("detailId",itemDetail.getId());
	   
		 Object result = query.uniqueResult();
		 return result == null ? null : toBytes((Blob) result);
	}

    @Override
    public void delete(ResourceItem toDelete) {
        getSession().delete(toDelete);
        getSession().delete(toDelete.getValue());
    }

}
