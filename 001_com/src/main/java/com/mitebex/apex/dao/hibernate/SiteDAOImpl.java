/*
 * Reads and writes Site records for an organization through Hibernate. It uses HQL on mapped
 * entities and native SQL whose columns are projected into summary and map-marker beans.
 * Single-site lookups go by id, uuid, name, external key or default person. The list screens build
 * filter text in one helper and bind its parameters in a matching helper, and the two must agree
 * on which placeholders exist. findSites and getSiteSummaryListByOrg each have a count query with
 * the same filters, so totals match the pages. deleteSite(Site), saveOrUpdate and saveOrUpdateSite
 * evict the organization's cached sites collection after writing, and getDefaultSite needs
 * setOriginalRootID to have been called.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.SiteDAO;
import com.mitebex.apex.dao.hibernate.types.StatusUserType;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.SiteStatus;
import com.mitebex.apex.model.location.SiteSummary;
import com.mitebex.apex.model.location.dto.SiteMapMarkerDTO;
import com.mitebex.apex.model.location.dto.SiteSummarySearchFilter;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.SiteHoliday;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.site.SiteSummaryDTO;
import com.quabelor.reb.client.site.SitesFilter;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.services.site.SiteSortingUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CustomType;
import org.hibernate.type.StandardBasicTypes;

/**
 * Session access and the generic get, find, delete, merge and saveOrUpdate helpers come from
 * GenericDAOImpl; every query below runs on getSession().
 */
public class SiteDAOImpl
	extends GenericDAOImpl
	implements SiteDAO {

	/**
	 * Formats the exception messages and writes the timing debug line in getSiteMapMarkers.
	 */
	private LogProxy logProxy									= new LogProxy( getClass() );

	/**
	 * Person id read by getDefaultSite; it stays 0 until setOriginalRootID is called.
	 */
	private long originalRootID;

	/**
	 * Case-insensitive duplicate-name count within one organization; the id condition leaves out
	 * the site being edited, so keeping its own name does not count as a clash.
	 */
	private static final String
		QUERY_CHECK_IF_SITE_NAME_EXISTS							=
			" select count(site) " +
			" from com.mitebex.apex.model.location.Site as site " +
			" where lower(site.name) = lower(:name) " +
			" and site.id != :id " +
			" and site.organization.id = :orgId ";

	private static final String
		QUERY_ALL_SITE_IDS_IN_ORG									=
			" select site.id " +
			" from com.mitebex.apex.model.location.Site site " +
			" where site.organization.id = :orgId ";

	/**
	 * Theta join of Site and PersonImpl; distinct collapses repeated rows so uniqueResult in
	 * getDefaultSite gets at most the one site that is the person's current site.
	 */
	private static final String
		QUERY_SITE_BY_ORIGINAL_ROOT =
			"select distinct site from com.mitebex.apex.model.location.Site as site, " +
				"com.mitebex.apex.model.PersonImpl person " +
				"where person.id=:originalRootID and person.currentSite = site";

	private static final String
		QUERY_FIND_BY_SITE_NAME =
			" select site " +
			"  from com.mitebex.apex.model.location.Site as site, " +
			"        com.mitebex.apex.model.location.Organization as org " +
			" where site.organization = org " +
			"    and org.id = :orgId and lower(site.name) = lower(:name)";

	private static final String
		QUERY_FIND_BY_UUID =
			" select site " +
			" from com.mitebex.apex.model.location.Site as site " +
			"  where " +
			"     site.organization.id = :orgId " +
			"     and site.uuid = :uuid";

	/**
	 * Unlike QUERY_FIND_BY_SITE_NAME, names are compared exactly here, without lower(), and only
	 * ids are selected.
	 */
	private static final String
		QUERY_FIND_BY_SITE_NAMES =
			" select site.id " +
			"  from com.mitebex.apex.model.location.Site as site, " +
			"        com.mitebex.apex.model.location.Organization as org " +
			" where site.organization = org " +
			"    and org.id = :orgId and site.name in (:names)";

	private static final String
		QUERY_FIND_BY_EXTERNAL_KEY =
			" select site " +
			"  from com.mitebex.apex.model.location.Site as site, " +
			"        com.mitebex.apex.model.location.Organization as org " +
			" where site.organization = org " +
			"    and org.id = :orgId and site.externalKey = :externalKey";

	/**
	 * Used with SiteStatus.ACTIVE bound as the enum, so only active sites with both coordinates
	 * set are returned.
	 */
	private static final String
		QUERY_FIND_BY_SITES_WITH_GEOCODE =
			" select site " +
			"  from com.mitebex.apex.model.location.Site as site " +
			"  where site.organization.id = :orgId " +
			"    and site.latitude is not null " +
			"   and site.longitude is not null " +
			"   and site.status = :status";

	private static final String QUERY_ALL_SITES_IN_ORG_FROM_CLAUSE =
			" FROM SITES st " +
			" LEFT OUTER JOIN ADDRESSES ad ON st.ADDRESS_ID = ad.ADDRESS_ID " +
			" LEFT OUTER JOIN COUNTRIES ct ON ad.COUNTRY_ID = ct.COUNTRY_ID " +
			" LEFT OUTER JOIN ORG_LANGUAGES olg ON st.ORG_LANGUAGE_ID = olg.ORG_LANGUAGE_ID " +
			" LEFT OUTER JOIN LANGUAGES lg ON olg.LANGUAGE_ID = lg.LANGUAGE_ID " +
			" LEFT OUTER JOIN ORG_TZ otz ON st.ORG_TZ_ID = otz.ORG_TZ_ID " +
			" LEFT OUTER JOIN TZ tz ON otz.TZ_ID = tz.TZ_ID " +
			" WHERE st.ORG_ID = :orgId";

	/**
	 * The ESCAPE character is one backslash in SQL, so a backslash placed by buildSiteNameSearch
	 * makes the next %, _ or * literal in the LIKE.
	 */
	private static final String QUERY_ALL_SITES_IN_ORG_SITE_NAME_FILTER = " AND UPPER(st.NAME) like UPPER(:siteName) ESCAPE '\\' ";

	/**
	 * Keyset paging condition; it only makes sense together with the ORDER BY on SITE_ID that
	 * getSiteSummaryListByOrg appends.
	 */
	private static final String QUERY_ALL_SITES_IN_ORG_START_AFTER_FILTER = " AND st.SITE_ID > :startAfterSiteId";

	private static final String QUERY_ALL_SITES_IN_ORG_ORDER_BY = "  ORDER BY st.SITE_ID";

	/**
	 * Left outer joins keep sites with no address, country, language or time zone, and give nulls
	 * in those columns. Each alias must match a SiteSummary property because aliasToBean fills the
	 * bean by alias.
	 */
	private static final String QUERY_ALL_SITES_IN_ORG =
			"SELECT st.ORG_ID AS orgId, st.SITE_ID AS id, st.STATUS AS status, st.NAME AS name, " +
			" st.LATITUDE AS latitudeString, st.LONGITUDE AS longitudeString, " +
			" ad.LINE_ONE AS addressLine1, ad.LINE_TWO AS addressLine2, " +
			" ad.MAIL_CODE AS mailCode, ad.REGION_NAME AS region, " +
			" ad.CITY_NAME AS city, ct.NAME AS selectedCountryName, " +
			" lg.NAME AS selectedOrgLanguageName, " +
			" tz.NAME AS selectedOrgTimeZoneName, " +
			" st.uuid AS uuid " +
			" FROM SITES st " +
			" LEFT OUTER JOIN ADDRESSES ad ON st.ADDRESS_ID = ad.ADDRESS_ID " +
			" LEFT OUTER JOIN COUNTRIES ct ON ad.COUNTRY_ID = ct.COUNTRY_ID " +
			" LEFT OUTER JOIN ORG_LANGUAGES olg ON st.ORG_LANGUAGE_ID = olg.ORG_LANGUAGE_ID " +
			" LEFT OUTER JOIN LANGUAGES lg ON olg.LANGUAGE_ID = lg.LANGUAGE_ID " +
			" LEFT OUTER JOIN ORG_TZ otz ON st.ORG_TZ_ID = otz.ORG_TZ_ID " +
			" LEFT OUTER JOIN TZ tz ON otz.TZ_ID = tz.TZ_ID " +
			" WHERE st.ORG_ID = :orgId";

	/**
	 * Same projection as QUERY_ALL_SITES_IN_ORG, but also filtered by SITE_ID; the ORG_ID
	 * condition makes a site id from another organization return no row.
	 */
	private static final String QUERY_ALL_SITES_BY_SITE_ID_IN_ORG =
			"SELECT st.ORG_ID AS orgId, st.SITE_ID AS id, st.STATUS AS status, st.NAME AS name, " +
			"  st.LATITUDE AS latitudeString, st.LONGITUDE AS longitudeString, " +
			"  ad.LINE_ONE AS addressLine1, ad.LINE_TWO AS addressLine2, " +
			"  ad.MAIL_CODE AS mailCode, ad.REGION_NAME AS region, " +
			"  ad.CITY_NAME AS city, ct.NAME AS selectedCountryName, " +
			"  lg.NAME AS selectedOrgLanguageName, " +
			"  tz.NAME AS selectedOrgTimeZoneName, " +
			"  st.uuid as uuid FROM SITES st " +
			"  LEFT OUTER JOIN ADDRESSES ad ON st.ADDRESS_ID = ad.ADDRESS_ID " +
			"  LEFT OUTER JOIN COUNTRIES ct ON ad.COUNTRY_ID = ct.COUNTRY_ID " +
			"  LEFT OUTER JOIN ORG_LANGUAGES olg ON st.ORG_LANGUAGE_ID = olg.ORG_LANGUAGE_ID " +
			"  LEFT OUTER JOIN LANGUAGES lg ON olg.LANGUAGE_ID = lg.LANGUAGE_ID " +
			"  LEFT OUTER JOIN ORG_TZ otz ON st.ORG_TZ_ID = otz.ORG_TZ_ID " +
			"  LEFT OUTER JOIN TZ tz ON otz.TZ_ID = tz.TZ_ID WHERE st.SITE_ID = :id AND st.ORG_ID = :orgId";

	/**
	 * Uses the same joins and org filter as QUERY_ALL_SITES_IN_ORG, so with the same name filter
	 * the count matches the rows the list query can return.
	 */
	private static final String COUNT_ALL_SITES_IN_ORG = "SELECT COUNT(*) " +
			" FROM SITES st " +
			" LEFT OUTER JOIN ADDRESSES ad ON st.ADDRESS_ID = ad.ADDRESS_ID " +
			" LEFT OUTER JOIN COUNTRIES ct ON ad.COUNTRY_ID = ct.COUNTRY_ID " +
			" LEFT OUTER JOIN ORG_LANGUAGES olg ON st.ORG_LANGUAGE_ID = olg.ORG_LANGUAGE_ID " +
			" LEFT OUTER JOIN LANGUAGES lg ON olg.LANGUAGE_ID = lg.LANGUAGE_ID " +
			" LEFT OUTER JOIN ORG_TZ otz ON st.ORG_TZ_ID = otz.ORG_TZ_ID " +
			" LEFT OUTER JOIN TZ tz ON otz.TZ_ID = tz.TZ_ID " +
			" WHERE st.ORG_ID = :orgId";

	@Override
	public Site getSite( long siteId ) {
		// Boxes the id for the inherited get and casts the result to Site.
		return (Site)get( Site.class, Long.valueOf( siteId ) );
	}

	@Override
	public Site getSiteByUuid( long orgId, String uuid ) {
		// Arguments to findFirstBy alternate parameter name and value.
		return (Site)findFirstBy( QUERY_FIND_BY_UUID, "uuid", uuid, "orgId", orgId );
	}

	@Override
	public Collection<Long> getAllSiteIDsInOrg( long orgId ) {
		Query q = getSession().createQuery( QUERY_ALL_SITE_IDS_IN_ORG )
			.setParameter( "orgId", Long.valueOf(orgId) );

		// Returns the site ids in database order; an organization with no sites gives an empty
		// collection.
		return HibernateCastUtil.list(q);
	}

	@Override
	public Site getSiteByName( long orgId, String siteName ) {
		return (Site)findFirstBy( QUERY_FIND_BY_SITE_NAME, "orgId", orgId, "name", siteName );
	}

	/**
	 * Looks up ids of sites whose names appear in the list. An empty list returns an empty list
	 * without running a query, since an in-list needs at least one value to bind.
	 */
	public List<Long> getSitesByNames( long orgId, List<String> names ) {
		List<Long> siteIds = new ArrayList<Long>();
		if ( !names.isEmpty() ) {
			Query query = getSession().createQuery( QUERY_FIND_BY_SITE_NAMES ).setParameter( "orgId", orgId )
				.setParameterList( "names", names );
			List<Long> queryResult = (List<Long>)HibernateCastUtil.list( query );
			// Guards against a null result before copying, so callers always get a non-null list.
			if ( queryResult != null ) {
				siteIds.addAll( queryResult );
			}
		}
		return siteIds;
	}

	@Override
	public Site getSiteByExternalKey( long orgId, String referenceKey ) {
		Query q = getSession().createQuery(QUERY_FIND_BY_EXTERNAL_KEY);
		q.setParameter("orgId", Long.valueOf(orgId));
		q.setParameter("externalKey", referenceKey);

		// uniqueResult gives null when no site has the key, and Hibernate throws if more than one
		// site in the organization shares it.
		return (Site)q.uniqueResult();
	}

	@Override
	public Site getDefaultSite(){
		Query query = getSession ().createQuery ( QUERY_SITE_BY_ORIGINAL_ROOT );
		// Depends on originalRootID being set; with the default 0 the query looks for a person
		// with id 0.
		query.setParameter ( "originalRootID", getOriginalRootID() );
		return (Site) query.uniqueResult ();
	}

	@Override
	public void deleteSite(Site site){
		if (site==null){
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_SITE_DEL));
		}
		// The organization is read before the delete so its id can key the cache eviction that
		// follows.
		final Organization organization = site.getOrganization();

		delete(site);
    	// Drops the second-level cache entry of the Organization.sites collection for this
    	// organization, so the next read of that collection loads from the database and no longer
    	// lists the deleted site.
    	getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.location.Organization.sites", organization.getId());
	}

	@Override
	public void saveOrUpdate( Site site ) {
    	if (site==null)	 {
    		throw new AlarmPointCouldNotSaveOrUpdateException (getLogProxy().format(LogMessages.INVALID_SITE_PERSIST));
    	}
		// Read before saving for the same reason as in deleteSite: its id keys the eviction below.
		final Organization organization = site.getOrganization();

		super.saveOrUpdate(site);
    	// Evicts the organization's cached sites collection so a new or renamed site shows up on
    	// the next load.
    	getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.location.Organization.sites", organization.getId());
	}

	/**
	 * Replaces the holidays on a site with the ones to add, minus any that also appear in the ones
	 * to remove.
	 */
	@Override
	public void saveOrUpdateSite (String siteIdStr, Collection< Holiday > holidaysToBeAdded,
		Collection< Holiday > holidaysTobeRemoved) {
		// siteIdStr must be a decimal long; Long.parseLong throws NumberFormatException otherwise.
		Site site = getSite( Long.parseLong( siteIdStr ) );

		// Null collections become empty TreeSets, so the removeAll below always has two
		// collections to work with.
		if (holidaysToBeAdded == null) {
			holidaysToBeAdded = new TreeSet<Holiday>();
		}

		if (holidaysTobeRemoved == null) {
			holidaysTobeRemoved = new TreeSet<Holiday>();
		}

		// Changes the caller's add collection in place. Example: add {A, B}, remove {B} leaves
		// {A}. If nothing is left, the block is skipped and the site is not saved.
		holidaysToBeAdded.removeAll(holidaysTobeRemoved);
		if (holidaysToBeAdded.size()>0) {
			// Clears before adding, so the site ends up with exactly the remaining holidays and
			// not a union with its old ones.
			site.clearHolidays ();
			site.addHolidays(holidaysToBeAdded);
			final Organization organization = site.getOrganization();

			// saveOrUpdate here is this class's override, which itself checks for null and evicts
			// the organization's sites collection.
			saveOrUpdate(site);
	    	getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.location.Organization.sites", organization.getId());
		}
	}

	@Override
	public List< Holiday > getSiteHolidays(Site site) {
		// Selects SiteHoliday rows only; the result is cast to List<Holiday> for the interface.
		String buffer = "from com.mitebex.apex.model.time.SiteHoliday where site = :site";
		return (List<Holiday>)findByNamedParam(buffer, "site", site);
	}


	/**
	 * Returns the standard holidays together with the custom holidays for the site's organization
	 * and the country of the site's address.
	 */
	@Override
	public Collection< Holiday > getAllAvailableSiteHolidays (Site site) {
		StringBuilder buf = new StringBuilder (128);
		buf.append("FROM com.mitebex.apex.model.time.CustomHoliday as holiday ");
		buf.append("WHERE holiday.organization = :org ");
		buf.append("AND holiday.country = :country");

		// Needs both site.getOrganization() and site.getAddress() to be set.
		List<Holiday> customHolidays = findBy(buf.toString(), "org", site.getOrganization(),
			"country", site.getAddress().getCountry());

		buf = new StringBuilder (56);
		buf.append("from com.mitebex.apex.model.time.StandardHoliday");
		List<Holiday> stdHolidays = find (buf.toString());

		// Merges the custom holidays into the standard list before sorting.
		stdHolidays.addAll(customHolidays);

		// A TreeSet orders entries by Holiday's ordering, and entries that compare as equal appear
		// only once.
		return new TreeSet< Holiday >(stdHolidays);
	}

	/**
	 * Sets the site on the holiday only when both arguments are non-null; no save call is made
	 * here.
	 */
	@Override
	public void addSiteHoliday (SiteHoliday siteHoliday, String siteIdStr) {
		if (siteHoliday != null && siteIdStr != null) {
			Site site = getSite( Long.parseLong( siteIdStr ) );
			siteHoliday.setSite (site);
		}
	}

	@Override
	public void removeSiteHoliday (SiteHoliday siteHoliday) {
		delete (siteHoliday);
	}

	@Override
	public void addHolidays (String siteIdStr, Collection< Holiday > holidays) {
		Site site = getSite( Long.parseLong( siteIdStr ) );
		site.addHolidays(holidays);

		// Only SiteHoliday instances take a site; other Holiday types are added to the site
		// without change.
		for (Holiday holiday : holidays) {
			if (holiday instanceof SiteHoliday) {
				((SiteHoliday)holiday).setSite(site);
			}
		}
	}

	@Override
	public Site mergeSite( Site unmergedSite ) {
    	if (unmergedSite==null)	 {
    		throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_SITE_MERGE));
    	}
		// Returns the result of merge and not the argument, so callers should keep using the
		// returned Site.
		return merge(unmergedSite);
	}

	/**
	 * Checks whether another site in the same organization already has this name, ignoring case.
	 * An empty name, a null siteId or a null companyId throws AlarmPointInvalidArgumentException
	 * before any query runs.
	 */
	@Override
	public boolean checkIfSiteNameExists(String siteName, Long siteId, Long companyId) {
		if ( StringUtility.isEmptyString(siteName) ){
			throw new AlarmPointInvalidArgumentException(
				getLogProxy().format(LogMessages.INVALID_SITE_NAME));
		}
		if (siteId == null) {
			throw new AlarmPointInvalidArgumentException(
				getLogProxy().format(LogMessages.INVALID_SITE_ID));
		}
		if (companyId == null) {
			throw new AlarmPointInvalidArgumentException(
				getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
		}
		Query query = getSession().createQuery(QUERY_CHECK_IF_SITE_NAME_EXISTS);
		query.setString("name", siteName);
		query.setParameter("id", siteId);
		query.setParameter("orgId", companyId);
		Long result = (Long)query.uniqueResult();

		// count always yields one row; the null check only guards the unboxing, and any count of 1
		// or more means a clash.
		return (result != null && result >= 1);
	}

	private LogProxy getLogProxy() {
		return logProxy;
	}

	public long getOriginalRootID() {
		return originalRootID;
	}

	/**
	 * Must be called before getDefaultSite; it sets the person id used in its query.
	 */
	public void setOriginalRootID(long originalRootID) {
		this.originalRootID = originalRootID;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Site> getSitesWithGeocode(long orgId) {
		Query query = getSession().createQuery(QUERY_FIND_BY_SITES_WITH_GEOCODE)
				.setParameter("orgId", orgId)
				.setParameter("status", SiteStatus.ACTIVE);

		return HibernateCastUtil.list(query);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Site> findSitesNotMatchingExternalKeys(long organizationId, List<String> externalKeys) {
		final int PREFERRED_TOTAL_EXTERNAL_KEYS_PER_LIST = 1000;
		// Keeps each in-list at no more than 1000 values. Example: 2500 keys give batches of 1000,
		// 1000 and 500, bound as list_0, list_1 and list_2.
		List<List<String>> externalKeyBatches = splitList(externalKeys, PREFERRED_TOTAL_EXTERNAL_KEYS_PER_LIST);

		String sql = "from Site where organization.id = :orgId and externalKey is not null ";
		// An empty key list adds no NOT IN condition, so every site in the organization with a
		// non-null external key is returned.
		if(!externalKeys.isEmpty()) {
			sql += " and (";
			for(int i=0; i < externalKeyBatches.size(); i++) {
				if(i > 0) {
					// Batches are joined with "and" because a key must be missing from every batch
					// to be missing from the whole list.
					sql += " and ";
				}
				sql += " externalKey not in (:list_" + i + ") ";
			}
			sql += ")";
		}
		Query query = getSession().createQuery(sql);
		query.setLong("orgId", organizationId);

		for(int i=0; i<externalKeyBatches.size(); i++) {
			// Parameter names built here must match the ":list_i" placeholders written into the
			// query above.
			query.setParameterList("list_" + i, externalKeyBatches.get(i));
		}

		return (List<Site>) HibernateCastUtil.list(query);
	}


	@Override
	public boolean hasPersons(Site site) {
		String sql = "select count(*) from PersonImpl p where currentSite.id = :siteId";
		Query query = getSession().createQuery(sql);
		query.setLong("siteId", site.getId());

		Long count = (Long)query.uniqueResult();
		return (count > 0L);
	}

	@Override
	public boolean hasGroups(Site site) {
		String sql = "select count(*) from GroupImpl p where site.id = :siteId";
		Query query = getSession().createQuery(sql);
		query.setLong("siteId", site.getId());

		Long count = (Long)query.uniqueResult();
		return (count > 0L);
	}

	@Override
	public boolean hasHolidays(Site site) {

		String sql = "select count(*) from HolidayContainer p where site.id = :siteId";
		Query query = getSession().createQuery(sql);
		query.setLong("siteId", site.getId());

		Long count = (Long)query.uniqueResult();
		return (count > 0L);
	}

	@Override
	public boolean deleteSite(long siteId) {
		// Bulk HQL delete by id. Unlike deleteSite(Site), it does not load the entity and does not
		// evict the organization's sites collection.
		int deletedCount = getSession().createQuery("delete from Site where id = :siteId")
			.setParameter("siteId", siteId)
			.executeUpdate();
		// An unknown id deletes 0 rows and returns false; only a single deleted row counts as
		// success.
		return deletedCount == 1;
	}

	/**
	 * Cuts the list into consecutive chunks of at most maxListSize. Example: size 2500, max 1000
	 * gives [0,1000), [1000,2000) and [2000,2500). An empty list gives no chunks.
	 */
	private <T> List<List<T>> splitList(List<T> list, int maxListSize) {
		List<List<T>> splitList = new ArrayList<List<T>>();
		int itemsRemaining = list.size();
		int start = 0;
		while(itemsRemaining != 0) {
			int end;
			if(itemsRemaining >= maxListSize) {
				end = start + maxListSize;
			} else {
				end = start + itemsRemaining;
			}
			// subList returns views backed by the original list, so that list must not change in
			// size while the chunks are in use.
			splitList.add(list.subList(start, end));
			int sizeOfFinalList = end - start;
			itemsRemaining -= sizeOfFinalList;
			start += sizeOfFinalList;
		}
		return splitList;
	}

	@Override
	public SiteSummary getSiteSummaryById(long siteId, long orgId){
		String queryString = QUERY_ALL_SITES_BY_SITE_ID_IN_ORG;
		SQLQuery query = getSession().createSQLQuery(queryString);
		// Every alias is declared with its Hibernate type so aliasToBean sets typed SiteSummary
		// properties; status goes through StatusUserType to become the model status.
		query.addScalar("orgId", StandardBasicTypes.LONG);
		query.addScalar("id", StandardBasicTypes.LONG);
		query.addScalar("name", StandardBasicTypes.STRING);
		query.addScalar("latitudeString", StandardBasicTypes.STRING);
		query.addScalar("longitudeString", StandardBasicTypes.STRING);
		query.addScalar("addressLine1", StandardBasicTypes.STRING);
		query.addScalar("addressLine2", StandardBasicTypes.STRING);
		query.addScalar("mailCode", StandardBasicTypes.STRING);
		query.addScalar("region", StandardBasicTypes.STRING);
		query.addScalar("city", StandardBasicTypes.STRING);
		query.addScalar("selectedCountryName", StandardBasicTypes.STRING);
		query.addScalar("selectedOrgLanguageName", StandardBasicTypes.STRING);
		query.addScalar("selectedOrgTimeZoneName", StandardBasicTypes.STRING);
		query.addScalar("uuid", StandardBasicTypes.STRING);
		query.addScalar("status", new CustomType(new StatusUserType()));
		query.setParameter("id", siteId);
		query.setParameter("orgId", orgId);
		query.setResultTransformer(Transformers.aliasToBean(SiteSummary.class));
		return (SiteSummary)query.uniqueResult();
	}

	@Override
	public List<SiteSummary> getSiteSummaryListByOrg(long orgId, SiteSummarySearchFilter filter){
		String queryString = QUERY_ALL_SITES_IN_ORG;
		// false marks this as the list query, so the start-after condition may be appended; the
		// ORDER BY must come after all filters.
		queryString = buildSiteSummaryFilterParameters(queryString, filter, false);
		queryString += QUERY_ALL_SITES_IN_ORG_ORDER_BY;
		SQLQuery query = getSession().createSQLQuery(queryString);
		query.addScalar("orgId", StandardBasicTypes.LONG);
		query.addScalar("id", StandardBasicTypes.LONG);
		query.addScalar("name", StandardBasicTypes.STRING);
		query.addScalar("latitudeString", StandardBasicTypes.STRING);
		query.addScalar("longitudeString", StandardBasicTypes.STRING);
		query.addScalar("addressLine1", StandardBasicTypes.STRING);
		query.addScalar("addressLine2", StandardBasicTypes.STRING);
		query.addScalar("mailCode", StandardBasicTypes.STRING);
		query.addScalar("region", StandardBasicTypes.STRING);
		query.addScalar("city", StandardBasicTypes.STRING);
		query.addScalar("selectedCountryName", StandardBasicTypes.STRING);
		query.addScalar("selectedOrgLanguageName", StandardBasicTypes.STRING);
		query.addScalar("selectedOrgTimeZoneName", StandardBasicTypes.STRING);
		query.addScalar("uuid", StandardBasicTypes.STRING);
		query.addScalar("status", new CustomType(new StatusUserType()));
		query.setParameter("orgId", orgId);
		// Binds only the placeholders that buildSiteSummaryFilterParameters added, under the same
		// conditions.
		setSiteSummaryFilterParameters(query, filter, false);
		// A maxResults of 0 or less means no limit. Example: maxResults 50 with startAfterSiteId
		// set to the last id of the previous page fetches the next 50 sites.
		if (filter != null && filter.getMaxResults() > 0){
			query.setMaxResults(filter.getMaxResults());
		}
		query.setResultTransformer(Transformers.aliasToBean(SiteSummary.class));
		return (List<SiteSummary>) HibernateCastUtil.list(query);
	}

	@Override
	public int getSiteSummaryCountInOrg(long orgId, SiteSummarySearchFilter filter){
		String queryString = COUNT_ALL_SITES_IN_ORG;
		queryString = buildSiteSummaryFilterParameters(queryString, filter, true);
		SQLQuery query = getSession().createSQLQuery(queryString);
		query.setParameter("orgId", orgId);
		setSiteSummaryFilterParameters(query, filter, true);
		// COUNT(*) comes back as a driver-dependent Number type, so it is read through Number
		// instead of cast to a fixed class.
		return ((Number)query.uniqueResult()).intValue();
	}

	/**
	 * Appends the optional filter conditions to the base query. countQuery leaves out the
	 * start-after condition.
	 */
	private String buildSiteSummaryFilterParameters(String queryString, SiteSummarySearchFilter filter, boolean countQuery) {
		StringBuilder result = new StringBuilder();
		if (!ValidationHelper.isEmpty(queryString) && filter != null) {
			result.append(queryString);
			if (!ValidationHelper.isEmpty(filter.getName())) {
				result.append(QUERY_ALL_SITES_IN_ORG_SITE_NAME_FILTER);
			}
			if (!countQuery && filter.getStartAfterSiteId() != null) {
				result.append(QUERY_ALL_SITES_IN_ORG_START_AFTER_FILTER);
			}
		}
		return result.toString();
	}

	/**
	 * Must check the same conditions as buildSiteSummaryFilterParameters; binding a name that is
	 * not in the SQL, or leaving one unbound, makes Hibernate fail.
	 */
	private void setSiteSummaryFilterParameters(SQLQuery query, SiteSummarySearchFilter filter, boolean countQuery) {
		if (query != null && filter != null) {
			if (!ValidationHelper.isEmpty(filter.getName())) {
				query.setParameter("siteName", buildSiteNameSearch(filter.getName()));
			}
			if (!countQuery && filter.getStartAfterSiteId() != null) {
				query.setParameter("startAfterSiteId", filter.getStartAfterSiteId());
			}
		}
	}

	// Builds the name search pattern based on the following rules:
	// 1) Support for the '*' wildcard search character that translates to '%' in SQL
	// 2) Support for a search for '*' using this special escape sequence: '\*'
	private String buildSiteNameSearch(String name) {
		String nameSearch = null;
		if (!ValidationHelper.isEmpty(name)) {
			nameSearch = HibernateQueryUtil.escapeDBWildcardCharacters(name);
			// A '*' not preceded by a backslash becomes the SQL '%' wildcard.
			nameSearch = nameSearch.replaceAll("(?<!\\\\)\\*", "%");
			// A backslash followed by '*' becomes a literal '*'. Example: an escaped name "a\*b*"
			// becomes "a\*b%" after the first replace and "a*b%" after this one.
			nameSearch = nameSearch.replaceAll("\\\\\\*", "*");
		}
		return nameSearch;
	}

	@Override
	// Retrieve a minimal amount of site info for the map markers.
	public List<SiteMapMarkerDTO> getSiteMapMarkers(long orgId) {
		// Start time for the elapsed-milliseconds figure logged below.
		long startTime = System.currentTimeMillis();
		// The subquery counts PERSONS rows for each site whose deleted_id is -1. Only active sites
		// with both coordinates set are returned.
		String queryString =
			"SELECT st.SITE_ID AS id, st.NAME AS name, st.LATITUDE AS latitudeString, st.LONGITUDE AS longitudeString, (SELECT COUNT(p.person_id) FROM PERSONS p WHERE p.site_id = st.site_id AND p.deleted_id = -1) AS personCount " +
			"FROM SITES st " +
			"WHERE st.org_id = :orgId AND st.latitude is not null and st.longitude is not null AND st.status = :status";
		SQLQuery query = getSession().createSQLQuery(queryString);
		query.addScalar("id", StandardBasicTypes.LONG);
		query.addScalar("name", StandardBasicTypes.STRING);
		query.addScalar("latitudeString", StandardBasicTypes.STRING);
		query.addScalar("longitudeString", StandardBasicTypes.STRING);
		query.addScalar("personCount", StandardBasicTypes.LONG);
		query.setParameter("orgId", orgId);
		// Native SQL compares the STATUS column as text, so the enum name is bound instead of the
		// enum.
		query.setParameter("status", SiteStatus.ACTIVE.name());
		query.setResultTransformer(Transformers.aliasToBean(SiteMapMarkerDTO.class));
		List<SiteMapMarkerDTO> siteDtoList = (List<SiteMapMarkerDTO>)HibernateCastUtil.list(query);
		// Logs the number of markers and the elapsed time in milliseconds at debug level.
		getLogProxy().debug(LogMessages.GET_SITE_MARKERS_PERF_STATS, Integer.valueOf(siteDtoList.size()), Long.valueOf(System.currentTimeMillis()-startTime));
		return siteDtoList;
	}

    @SuppressWarnings("unchecked")
	@Override
	public BufferedResults<SiteSummaryDTO> findSites(int startIndex, int bufferSize, SortableField sortableField,
    		boolean ascending, Organization organization, SitesFilter filter) {
    	Id orgId =  new Id(Long.toString(organization.getId()));
    	Map<String, Object> parameterMap = new HashMap<String, Object>();
		StringBuilder hql = new StringBuilder();

    	// "1=1" lets every optional clause begin with "and" no matter which ones are present.
    	hql.append("from Site as site where 1=1 ");

    	buildFindSiteWhereClause(organization, filter, parameterMap, hql);

		// Ordering is appended after the where clause; findSitesCount builds the same where clause
		// without it.
		hql.append(SiteSortingUtil.buildOrderByClause(sortableField, ascending));


		Query q = getSession().createQuery( hql.toString() );
		if (startIndex > 0) {
			q.setFirstResult(startIndex);
		}

		if (bufferSize > 0) {
			q.setMaxResults(bufferSize);
		}

		// Binds exactly the parameters the clause builders added to the map.
		for (Map.Entry<String, Object> e : parameterMap.entrySet()) {
			q.setParameter(e.getKey(), e.getValue());
		}
		List<Site> sites = HibernateCastUtil.list(q);

		List<SiteSummaryDTO> siteDTOs = new ArrayList<SiteSummaryDTO>();
		for (Site site : sites) {
			SiteSummaryDTO dto = new SiteSummaryDTO();
			dto.setId(new Id(Long.toString(site.getId())));
			dto.setIdAsLong(site.getId());
			dto.setName(site.getName());
			// Needs each site to have an address with a country.
			dto.setCountry(site.getAddress().getCountry().getName());
			dto.setStatus(site.getStatus().toString());
			dto.setAddress(site.getAddress().getLineOne());
			// A site counts as located only when both latitude and longitude are non-empty.
			dto.setLocation(StringUtils.isNotEmpty(site.getLatitude()) && StringUtils.isNotEmpty(site.getLongitude()));
			dto.setOrgId(orgId);
			dto.setExternallyOwned(site.isExternallyOwned());
			dto.setHasHolidays(site.getSiteHolidays().size() > 0);

			siteDTOs.add(dto);
		}

		BufferedResults<SiteSummaryDTO> results = new BufferedResults<SiteSummaryDTO>();
		results.setStartIndex(startIndex);
		results.setBufferSize(bufferSize);
		// Runs a second query for the total, so the results carry both the page and the full
		// count.
		results.setTotalSize(findSitesCount(organization, filter));
		results.setResults(siteDTOs);
		return results;
    }

	/**
	 * Appends name, address, country and location clauses, then the organization condition, and
	 * adds each bound value to parameterMap under its placeholder name.
	 */
	private void buildFindSiteWhereClause(Organization organization, SitesFilter filter, Map<String, Object> parameterMap,
			StringBuilder hql) {
		hql.append(buildFindSitesNameClause(filter, parameterMap));
		hql.append(buildFindSitesAddressClause(filter, parameterMap));
		hql.append(buildFindSitesCountryClause(filter, parameterMap));
		hql.append(buildFindSitesLocationClause(filter));

		parameterMap.put("orgId", organization.getId());
		hql.append("and site.organization.id = :orgId");
	}

	String buildFindSitesNameClause(SitesFilter filter, Map<String, Object> parameterMap) {
		// A blank or whitespace-only name adds no clause. Otherwise the match is a lower-case
		// substring test: "Main" becomes :name = "main", matched as '%' || 'main' || '%'.
		if (StringUtils.isEmpty(filter.getName()) || StringUtils.isWhitespace(filter.getName())) {
			return "";
		} else {
			parameterMap.put("name", filter.getName().toLowerCase());
			return "and lower(name) like '%' || :name || '%' ";
		}
	}

	String buildFindSitesAddressClause(SitesFilter filter, Map<String, Object> parameterMap) {
		// Only an empty address is skipped; a whitespace-only address still becomes a substring
		// filter.
		if (StringUtils.isEmpty(filter.getAddress())) {
			return "";
		} else {
			parameterMap.put("address", filter.getAddress().toLowerCase());
			return "and lower(address.lineOne) like '%' || :address || '%' ";
		}
	}

	String buildFindSitesCountryClause(SitesFilter filter, Map<String, Object> parameterMap) {
		// Matches the country name of the site's address as a case-insensitive substring.
		if (StringUtils.isEmpty(filter.getCountry())) {
			return "";
		} else {
			parameterMap.put("country", filter.getCountry().toLowerCase());
			return "and lower(address.country.name) like '%' || :country || '%' ";
		}
	}

	String buildFindSitesLocationClause(SitesFilter filter) {
		// Both flags set means no location filter. Only "with" requires both coordinates. Any
		// other combination, including neither flag set, keeps sites missing at least one
		// coordinate.
		if (filter.isSitesWithLocations() && filter.isSitesWithoutLocations()) {
			return "";
		} else if (filter.isSitesWithLocations()) {
			return "and site.latitude is not null and site.longitude is not null ";
		} else {
			return "and (site.latitude is null or site.longitude is null) ";
		}
	}

	/**
	 * Counts the sites that findSites would return without paging, using the same where clause and
	 * parameters.
	 */
	private long findSitesCount(Organization organization, SitesFilter filter) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
	   	StringBuilder hql = new StringBuilder();

	   	hql.append("select count(*) from Site as site where 1=1 ");

	   	buildFindSiteWhereClause(organization, filter, parameterMap, hql);

		Query q = getSession().createQuery( hql.toString() );
		for (Map.Entry<String, Object> e : parameterMap.entrySet()) {
			q.setParameter(e.getKey(), e.getValue());
		}

		// count(*) in HQL returns a Long, which is unboxed here.
		long count = (Long)q.uniqueResult();
		return count;
	}
}
