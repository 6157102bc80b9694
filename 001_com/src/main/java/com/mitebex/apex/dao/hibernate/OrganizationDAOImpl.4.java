package com.mitebex.apex.dao.hibernate;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.hibernate.types.OrganizationStatusUserType;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.ResponseConfiguration;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.search.CustomFieldSearchCriterionImpl;
import com.mitebex.apex.model.time.OrgHoliday;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.helper.NullUtil;

import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class OrganizationDAOImpl extends HibernateDaoSupport implements OrganizationDAO
{

	/**
	 * LOGGER provides access to Logging services.
	 */
	private static final LogProxy LOGGER;

		private static final String QUERY_CHECK_IF_COMPANY_NAME_EXISTS;
		private static final String QUERY_CHECK_IF_HOSTNAME_PREFIX_IN_USE;
		private static final String QUERY_CHECK_IF_LDAP_NAME_EXISTS;
		private static final String QUERY_LDAP_USER_COUNT;
		private static final String QUERY_CHECK_IF_ORG_DEVICE_NAME_NAME_EXISTS;
		private static final String QUERY_GET_DUPLICATE_DEVICE_CUSTOM_FLD_NAMES;
		private static final String QUERY_COUNT_SYSTEM_ORGS;
		private static final String QUERY_GET_PERSONS_USING_ORG_LDAP;
		private static final String QUERY_GET_ORGQUOTA_TOTALS;
		private static final String QUERY_GET_ACTIVE_ORG_QUOTAS;
		private static final String QUERY_GET_ORGQUOTA_TOTALS_BY_ORG;
	  	private static final String QUERY_CALLIN_SCRIPT_NAME;
	  	private static final String QUERY_COMPANY_NAME_FROM_HOSTNAME;
	  	private static final String QUERY_DISABLE_SSO_FOR_ALL_ORGS;
	  	private static final String QUERY_IS_SAML_USED;
	  	private static final String QUERY_GET_COMPANY_ID_BY_CONFERENCE;
	  	private static final String QUERY_UPDATE_STATUS_ORGS;
	    private static final String QUERY_CHECK_IF_FORMS_DEPLOYED_AS_WEBSERVICE;
	    private static final String QUERY_ORG_HOSTNAME_PREFIX;
	    private static final String QUERY_ORG_LANGUAGE_USED_IN_REB_RESPONSE;
	    private static final String QUERY_CHECK_IF_ORG_DEVICE_IN_USE;

	/**
	 * The CustomDAO for accessing custom fields.
	 */
	private CustomDAO customDao;
	
	/**
	 * The SubscriptionDAO for accessing Subscriptions.
	 */
	private SubscriptionDAO subscriptionDAO;

	/**
	 * Encoded string constants, decoded when the class is initialized.
	 */
	private static final String[] strings;

	public boolean dynamicTeamWithCustomFieldIdExists(CustomField field)
	{
		Session session = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
		AlarmPointQueryBuilder query = new AlarmPointQueryBuilder();
		query.setEntityName(strings[14]);
		query.setUseAlias(false);
		query.setIncludeSelect(true);
		query.setEntityClass(CustomFieldSearchCriterionImpl.class);
		query.setHibernateSession(session);
		
		query.and(strings[15]);
		Query queryObject = query.getCountQuery();
		queryObject.setParameter(strings[16], field);
		// uniqueResult() returning null would throw a NullPointerException on the next line,
		// before count is checked.
		Long result = (Long) queryObject.uniqueResult();
		Integer count = result.intValue();
		if (count != null && count != 0)
		{
			return true;
		}

		return false;
	}

	@Override
	public void addCustomField(String companyId, CustomField field)
	{
		if (companyId != null && field != null)
		{
			// A companyId that is not a number throws NumberFormatException; an unknown id leaves
			// the organization unchanged.
			Organization org = this.getOrganizationById(Long.parseLong(companyId));
			if (org != null)
			{
				org.addCustomField(field);
				this.saveOrUpdate(org);
			}
		}
	}

	@Override
	public void addCustomField(String companyId, CustomField field, Collection<String> values)
	{
		if (companyId != null && field != null)
		{
			Organization org = this.getOrganizationById(Long.parseLong(companyId));
			if (org != null)
			{
				// The values are added to the field before it is attached, so they are saved
				// together with the organization.
				field.addValues(values);
				org.addCustomField(field);
				this.saveOrUpdate(org);
			}
		}

	}

	@Override
	public CustomField getCustomField(String companyId, String customFieldId)
	{
		CustomField returnInfo = null;
		if (companyId != null && customFieldId != null)
		{
			Organization org = this.getOrganizationById(Long.parseLong(companyId));
			if (org != null)
			{
				for (CustomField field : org.getCustomFields())
				{
					// Compares against a parsed long; a customFieldId that is not a number throws
					// NumberFormatException. Returns null when no field matches.
					if (field.getId() == Long.parseLong(customFieldId))
					{
						returnInfo = field;
						break;
					}
				}
			}
		}
		return returnInfo;
	}


	@Override
	public void removeEventDomains(String organizationId, Collection<String> ids)
	{
		if (organizationId != null && ids != null)
		{
			// An empty id collection is not passed on to subscriptionDAO.
			if (!ids.isEmpty())
			{
				subscriptionDAO.removeEventDomains(organizationId, ids);
			}
		}
	}


	@Override
	public Organization mergeOrganization(Organization target)
	{
		if (target == null)
		{
			throw new AlarmPointInvalidArgumentException(this.getLogProxy().logString(LogMessages.INVALID_ORG_MERGE));
		}

		return (Organization) this.getHibernateTemplate().merge(target);
	}

	@Override
	public OrgHoliday mergeOrgHoliday(OrgHoliday target)
	{
		if (target == null)
		{
			throw new AlarmPointInvalidArgumentException(this.getLogProxy().logString(LogMessages.INVALID_HOLIDAY_MERGE));
		}

		return (OrgHoliday) this.getHibernateTemplate().merge(target);
	}

	@Override
	public OrgTimeZone mergeOrgTimeZone(OrgTimeZone target)
	{
		if (target == null)
		{
			throw new AlarmPointInvalidArgumentException(this.getLogProxy().logString(LogMessages.INVALID_TIMEZONE_MERGE));
		}

		return (OrgTimeZone) this.getHibernateTemplate().merge(target);
	}

	@Override
	public OrgLanguage mergeOrgLanguage(OrgLanguage target)
	{
		if (target == null)
		{
			throw new AlarmPointInvalidArgumentException(this.getLogProxy().logString(LogMessages.INVALID_LANGU_MERGE));
		}

		return (OrgLanguage) this.getHibernateTemplate().merge(target);
	}



	/**
	 * @return the count returned by the system organization query, or 0 if it returns none.
	 * 
	 */
	@Override
	public int getSystemOrganizationCount()
	{
		// get the query object
		Query query = this.getSession().createQuery(QUERY_COUNT_SYSTEM_ORGS);

		Long count = (Long) query.uniqueResult();
		// A null count is reported as 0.
		if (count != null) return count.intValue();
		return 0;
	}

	/**
	 * @param subscriptionDAO the subscriptionDAO to set
	 */
	public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO)
	{
		this.subscriptionDAO = subscriptionDAO;
	}

	/**
	 * @param customDao the customDao to set
	 */
	public void setCustomDao(CustomDAO customDao)
	{
		this.customDao = customDao;
	}


	/**
	 * @param oid -
	 *            Organization ID
	 * @param name -
	 *            name of existing or new LDAP
	 * @param ldapId -
	 *            LDAP Id
	 * @return true if the LDAP name already exists
	 */
	@Override
	public boolean checkIfLDAPNameExists(Long oid, String name, Long ldapId)
	{
		if (name == null) { throw new AlarmPointInvalidDataException(strings[52]); }
		if (ldapId == null) { throw new AlarmPointInvalidDataException(strings[46]); }
		if (oid == null) { throw new AlarmPointInvalidDataException(strings[17]); }

		Query query = this.getSession().createQuery(QUERY_CHECK_IF_LDAP_NAME_EXISTS);
		query.setParameter(strings[12], name);
		query.setParameter(strings[7], oid);
		query.setParameter(strings[45], ldapId);

		Long result = (Long) query.uniqueResult();
		// Unboxing a null result throws NullPointerException; the count query is expected to
		// always return a row.
		boolean returnValue = (result >= 1);

		return returnValue;
	}


	/**
	 * @param oid -
	 *            Organization ID
	 * @param ldapId -
	 *            LDAP Id
	 * @return true if at least one user uses the LDAP represented by ldapId.
	 */
	@Override
	public boolean hasLDAPUsers(Long oid, Long ldapId)
	{
		if (ldapId == null) { throw new AlarmPointInvalidDataException(strings[46]); }
		if (oid == null) { throw new AlarmPointInvalidDataException(strings[17]); }

		Query query = this.getSession().createQuery(QUERY_LDAP_USER_COUNT);
		query.setParameter(strings[7], oid);
		query.setParameter(strings[45], ldapId);

		Long result = (Long) query.uniqueResult();
		boolean returnValue = (result >= 1);

		return returnValue;
	}
	
    /**
     * @param name - company name
     * @param organizationId - organization Id
     * @return true if the company name is already in use
     */
    @Override
    public boolean checkIfCompanyNameExists(String name, Long organizationId)
    {
        if (name == null) { throw new AlarmPointInvalidDataException(strings[37]); }
        if (organizationId == null) { throw new AlarmPointInvalidDataException(strings[17]); }

        Query query = this.getSession().createQuery(QUERY_CHECK_IF_COMPANY_NAME_EXISTS);
        // Parameters are bound by position: 0 is the organization id and 1 is the name.
        query.setParameter(0, organizationId);
        query.setParameter(1, name);

        Long result = (Long) query.uniqueResult();
        boolean returnValue = (result >= 1);

        return returnValue;
    }

	/**
	 * @param name -
	 *            name of device
	 * @param deviceType -
	 *            type of device, must not be null
	 * @param oid -
	 *            Organization ID
	 * @return true if the device name already exists for the organization
	 */
	@Override
	public boolean checkIfOrgDeviceNameNameExists(String name, DeviceType deviceType, Long oid)
	{
		if  (StringUtility.isEmptyString(name)) {    throw new AlarmPointInvalidDataException(strings[18]); }
		if (deviceType == null) { throw new AlarmPointInvalidDataException(strings[19]); }
		if (oid == null) { throw new AlarmPointInvalidDataException(strings[17]); }

		Query query = this.getSession().createQuery(QUERY_CHECK_IF_ORG_DEVICE_NAME_NAME_EXISTS);
		query.setParameter(strings[12], name);
		query.setParameter(strings[7], oid);

		Long result = (Long) query.uniqueResult();
		// A null result counts as no match.
		boolean returnValue = (result != null && result >= 1);

		return returnValue;
	}

	/**
	 * Query database and find duplicate custom device field names. It returns a list containing the duplicate
	 * names. If there aren't any, it returns an empty list. Never returns null.
	 */
	@Override
	public List<String> getDuplicateDeviceCustomFieldNames(Long oid)
	{
		Query query = getSession().createQuery(QUERY_GET_DUPLICATE_DEVICE_CUSTOM_FLD_NAMES);
		query.setParameter(strings[7], oid);
		return query.list();
	}



	@Override
	public Collection<Person> getPersonsByOrgLDAP(OrgLDAP orgLDAP)
	{
		Query query = this.getSession().createQuery(QUERY_GET_PERSONS_USING_ORG_LDAP);
		query.setParameter(strings[45], Long.valueOf(orgLDAP.getId()));
		return query.list();
	}

	private LogProxy getLogProxy()
	{
		return LOGGER;
	}

	@Override
	public Organization getCompanyTemplate()
	{
		// The template is the organization with id 2.
		return getOrganizationById(2L);
	}
	
	@Override
	public void disableSSOForAllCompanies()
	{
		Query query = this.getSession().createQuery(QUERY_DISABLE_SSO_FOR_ALL_ORGS);
		query.executeUpdate();
	}
	

	@Override
	public OrgQuotas getOrgQuotaTotals(Organization org) {	 
		 String currQuery = QUERY_GET_ORGQUOTA_TOTALS_BY_ORG;
		 Query q = this.getSession().createQuery(currQuery);
		 q.setParameter(strings[25], org);
		 OrgQuotas orgQuotas = (OrgQuotas)q.uniqueResult();
		 
		 return orgQuotas;
	}
	
	@Override
	public void saveOrUpdateOrgQuotas(OrgQuota orgQuota)
	{
		this.getHibernateTemplate().saveOrUpdate(orgQuota);
	}

  @Override
  public List<OrgQuotas> getAllOrgQuotaTotals() 
  {
	  
	  return this.getSession().createQuery(QUERY_GET_ORGQUOTA_TOTALS).list();

  }	

	@Override
	@SuppressWarnings("unchecked")
	public List<OrgQuotas> getAllActiveOrgQuotas() 
	{
		Query query = this.getSession().createQuery(QUERY_GET_ACTIVE_ORG_QUOTAS);
	    // The status is bound through the custom user type so it is stored in the same form as the
	    // mapped column.
	    query.setParameter(strings[27], OrganizationStatus.ACTIVE, Hibernate.custom(OrganizationStatusUserType.class));
		List<OrgQuotas> activeOrgQuotas = query.list();
		
		return activeOrgQuotas;
	}  
	
    @Override
    public void saveOrUpdateDomain(EventDomainImpl domain)
    {
        // The bulk update runs and is flushed before the configurations are rebuilt, so its
        // changes reach the database ahead of the new rows saved below.
        this.getSession().createQuery(strings[107]).setParameter(strings[108], Long.valueOf(domain.getId())).executeUpdate();
        this.getSession().flush();
        Set<ResponseConfiguration> responseConfigs = new HashSet<ResponseConfiguration>();
        for (Iterator<ResponseConfiguration> iterator = domain.getResponseConfigurations().iterator(); iterator
                .hasNext();)
        {
            ResponseConfiguration configuration = (ResponseConfiguration) iterator.next();
            // Each configuration is copied with a null first argument and this domain as owner, so
            // the saved set holds new objects in place of the ones already loaded.
            responseConfigs.add(new ResponseConfiguration(null, domain, configuration.getFullText(), configuration.getShortText(), configuration.getDigit(), configuration.getContribution()));
        }
        domain.setResponseConfigurations(responseConfigs);
        this.getSession().saveOrUpdate(domain);
    }

    @Override
    public String getOrgCallInScriptName(String callInPath)
    {
        Query query = this.getSession().createQuery(QUERY_CALLIN_SCRIPT_NAME);
        // The path is lower-cased before binding; a null callInPath throws NullPointerException.
        query.setParameter(strings[110], callInPath.toLowerCase());
        return (String) query.uniqueResult();
    }


    /**
     * Find the company name for a given hostname.
     */
    @Override
    public String lookupCompanyName(String hostname)
    {
        NullUtil.assertNotNull(hostname, strings[51]);
        Query query = getSession().createQuery(QUERY_COMPANY_NAME_FROM_HOSTNAME);
        // The hostname is lower-cased before binding, and the result passes through
        // NullUtil.nullCleanString.
        query.setParameter(strings[51], hostname.toLowerCase());
        return NullUtil.nullCleanString((String) query.uniqueResult());
    }

    @Override
    public boolean checkIfHostnamePrefixInUse(String hostname, Long organizationId)
    {
        NullUtil.assertNotNull(hostname, strings[51]);
        boolean exists = false;
        // An empty hostname returns false without running the query.
        if (!hostname.isEmpty())
        {
            // A null organization id is bound as -1.
            Long orgId = organizationId == null ? -1 : organizationId;
            Query query = getSession().createQuery(QUERY_CHECK_IF_HOSTNAME_PREFIX_IN_USE);
            query.setParameter(0, orgId);
            query.setParameter(1, hostname);
            Long result = (Long) query.uniqueResult();
            exists = (result != null && result >= 1);
        }
        return exists;
    }

    @Override
    public boolean checkIfFormsDeployedAsWebservice(long orgId)
    {
        Query query = getSession().createQuery(QUERY_CHECK_IF_FORMS_DEPLOYED_AS_WEBSERVICE);
        query.setParameter(strings[7], Long.valueOf(orgId));
        Long result = (Long) query.uniqueResult();
        return (result != null && result >= 1);
    }

    @Override
    public String getHostnamePrefix(long orgId)
    {
        Query query = getSession().createQuery(QUERY_ORG_HOSTNAME_PREFIX);
        query.setLong(strings[7], orgId);
        return NullUtil.nullCleanString((String) query.uniqueResult());
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isOrgLanguageUsedInRebResponse(Set<Long> languagesIds)
    {
        boolean exists = false;
        if (languagesIds != null && !languagesIds.isEmpty())
        {
            SQLQuery query = this.getSession().createSQLQuery(QUERY_ORG_LANGUAGE_USED_IN_REB_RESPONSE);
            query.setParameterList(strings[38], languagesIds);
            List<Number> results = query.list();

            // Only the first row is read, and a count of 0 means the languages are not used.
            if (results != null && !results.isEmpty() && (results.get(0).longValue() != 0))
            {
                exists = true;
            }
        }
        return exists;
    }

    @Override
    public boolean isSAMLInUse()
    {
        // Unboxing throws NullPointerException if the query returns no row.
        return (Long) this.getSession().createQuery(QUERY_IS_SAML_USED).uniqueResult() > 0;
    }
    
    @Override
    public void cascadeRemoveOrgDeviceNames(Collection<String> orgDeviceIds)
    {
        // Rows are removed from strings[33] first and then from strings[32]; both calls use the
        // same ids.
        cascadeRemoveOrgDeviceNamesFromEntity(strings[33], orgDeviceIds);
        cascadeRemoveOrgDeviceNamesFromEntity(strings[32], orgDeviceIds);
    }

    /**
     * Delete the rows of the given entity that reference the given org device names.
     * Ids that are not numbers are logged and skipped.
     * 
     * @param entityName The table name
     * @param orgDeviceIds A collection of org device name identifiers
     */
    @SuppressWarnings("unchecked")
    private void cascadeRemoveOrgDeviceNamesFromEntity(String entityName, Collection<String> orgDeviceIds)
    {
        // Returns before building the statement when no ids are given, so no statement runs for an
        // empty collection.
        if (orgDeviceIds.isEmpty())
        {
            return;
        }
        StringBuilder sqlQuery = new StringBuilder(strings[8]).append(entityName).append(strings[9]);
        List<Long> longOrgDeviceIds = new ArrayList<Long>(orgDeviceIds.size());
        for (String uniqueDevice : orgDeviceIds)
        {
            try
            {
                // An id that does not parse is logged and left out; the other ids are still used
                // in the delete.
                longOrgDeviceIds.add(new Long(uniqueDevice));
            }
            catch (NumberFormatException e)
            {
                logger.error(strings[11] + uniqueDevice, e);
            }
        }
        // If every id failed to parse, the parameter list passed here is empty.
        this.getSession().createSQLQuery(sqlQuery.toString()).setParameterList(strings[10], longOrgDeviceIds)
                .executeUpdate();
    }

    @Override
    public void cascadeRemoveDeviceTypes(Long oid, Collection<String> removeDeviceTypes)
    {
        // An empty type collection returns early, so neither entity gets a delete statement.
        if (removeDeviceTypes.isEmpty())
        {
            return;
        }
        
        // Same order as cascadeRemoveOrgDeviceNames: strings[33] before strings[32].
        cascadeRemoveOrgDeviceTypesFromEntity(strings[33],oid, removeDeviceTypes);
        cascadeRemoveOrgDeviceTypesFromEntity(strings[32],oid, removeDeviceTypes);
    }

    private void cascadeRemoveOrgDeviceTypesFromEntity(String entityName, Long oid,
            Collection<String> removeDeviceTypes)
    {
        String sqlQuery = new StringBuilder(strings[8]).append(entityName).append(strings[31]).append(strings[28])
                .toString();
        this.getSession().createSQLQuery(sqlQuery).setParameter(strings[29], oid).setParameterList(strings[30],
                removeDeviceTypes).executeUpdate();
    }

    /**
     * Given a conference Id, return the company Id the conference belongs to.
     */
    @Override
    public Long getCompanyIdByConferenceId(long conferenceId)
    {
        Query query = getSession().createSQLQuery(QUERY_GET_COMPANY_ID_BY_CONFERENCE);
        query.setParameter(strings[2], Long.valueOf(conferenceId));
        List<Number> companyIds = query.list();
        Long result = null;
        if (companyIds != null && !companyIds.isEmpty())
        {
            // Only the first company id is returned; an empty result gives null.
            result = companyIds.get(0).longValue();
        }
        return result;
    }

    @Override
    public int countDevicesUsingOrgDeviceName(long orgDeviceNameId)
    {
        Query query = getSession().createSQLQuery(QUERY_CHECK_IF_ORG_DEVICE_IN_USE);
        query.setParameter(strings[112], Long.valueOf(orgDeviceNameId));

        // A null result throws NullPointerException.
        return ((Number) query.uniqueResult()).intValue();
    }
  
  /**
   * @see com.mitebex.apex.dao.OrganizationDAO#setOrganizationStatus(com.mitebex.apex.model.location.Organization, com.mitebex.apex.model.location.OrganizationStatus)
   */
  @Override
  public void setOrganizationStatus(final Organization organization, OrganizationStatus newStatus) {

    Query query = this.getSession().createQuery(QUERY_UPDATE_STATUS_ORGS);
    // The status is stored by its name.
    query.setParameter(strings[34], newStatus.getName());
    query.setParameter(strings[7], Long.valueOf(organization.getId()));
    query.executeUpdate();
    
    return;
    
  }

  private void cleanHolidayContainers(List<? extends Object> entityList)
  {
    HibernateTemplate template = this.getHibernateTemplate();
    Transaction transaction = null;
    // Deletes, flushes and commits in a transaction of its own; any failure rolls back and is
    // rethrown wrapped in a RuntimeException.
    transaction = this.getSession().beginTransaction();
    try
    {
      template.deleteAll(entityList);
      template.flush();
      this.getSession().flush();
      transaction.commit();
      // The session is cleared only after the commit succeeds, detaching every entity it held.
      this.getSession().clear();
    }
    catch (Exception ex)
    {
      transaction.rollback();
      throw new RuntimeException(ex);  
    }

  }
  
  private void doUnitDeletion(HibernateCallback<?> callback)
  {

    HibernateTemplate template = this.getHibernateTemplate();
    Transaction transaction = null;
    transaction = this.getSession().beginTransaction();
    try
    {
      // The callback runs inside the transaction opened here, so its work commits or rolls back
      // with the flushes that follow.
      template.execute(callback);
      template.flush();
      this.getSession().flush();
      transaction.commit();
      this.getSession().clear();
    }
    catch (Exception ex)
    {
      transaction.rollback();
      throw new RuntimeException(ex);  
    }


  }
  
  /**
   * Do the unit deletion and clean the queue of queries.
   * The queries in the queue will be executed in one unique transaction,
   * retried while the connection is reported closed, up to getRetryTimes() retries.
   * @param queryQueue the queries to execute; cleared afterwards
   */
  private void doUnitDeletionAndCleanQueryQueue(List<Query> queryQueue)
  {
    // Loops until every queued update commits once; only a connection-closed failure leads to
    // another attempt, and any other failure is rethrown at once.
    boolean success = false;
    int retryNumber = 0;
    try {
        while (!success)
        {
                Transaction transaction = null;
                try 
                {
                    // A new transaction is opened on every attempt, so a retry re-runs the whole
                    // queue, not just the statements after the failure.
                    transaction = this.getSession().beginTransaction();
                    for (Query query : queryQueue)
                    {
                        query.executeUpdate();
                    }
                    this.getSession().flush();
                    transaction.commit();
                    this.getSession().clear();
                    success = true;
                } 
                catch (Exception ex) 
                {
                    // A rollback failure is swallowed so that the original exception, not the
                    // rollback one, decides whether to retry or rethrow.
                    try 
                    {
                        if (transaction != null)
                        {
                            transaction.rollback();
                        }
                    }
                    catch (Exception e) 
                    {
                        // ignore the other exception
                    }

                    // The session is cleared after a failure so a retry does not carry over
                    // entities left in it by the failed attempt.
                    this.getSession().clear();
                    boolean connectionClosed = handleCloseConnection(ex);
                    if (connectionClosed) 
                    {
                        retryNumber++;
                        // With the default retryTimes of 4 this allows up to five attempts in all:
                        // the first plus four retries; a value of 0 means one attempt only.
                        if ( retryNumber > getRetryTimes() )
                        {
                            throw new RuntimeException(ex);
                        }
                    } 
                    else 
                    {
                        throw new RuntimeException(ex);
                    }
                }    
        }
    } 
    finally 
    {
        // The queue is always emptied, whether the updates committed or an exception escaped, so
        // the caller never sees its queries run twice.
        queryQueue.clear();
    }
  }



  private boolean handleCloseConnection(Exception ex) 
  {
    boolean connectionClosed = false;
    SQLRecoverableException sqlRecoverableException = findSQLRecoverableException(ex);
    // Only an SQLRecoverableException whose lower-cased message contains strings[109] counts as a
    // closed connection; a null message from getMessage() would throw a NullPointerException here.
    if (sqlRecoverableException != null && sqlRecoverableException.getMessage().toLowerCase().contains(strings[109])) 
    {
        connectionClosed = true;
        getLogProxy().logWarn(LogMessages.CONNECTION_CLOSED);
    }
    return connectionClosed;
  }
  
  /**
   * Walks at most five levels of causes looking for an SQLRecoverableException.
   * @param ex the exception to inspect
   * @return the SQLRecoverableException if it exists
   */
  private SQLRecoverableException findSQLRecoverableException(Exception ex) 
  {
      int level = 0;
      Throwable trowable = ex;
      // Stops after the exception itself and four causes, so a matching exception nested deeper
      // than that is not found and null is returned.
      while (level < 5) 
      {
          if (trowable == null) 
          {
              return null;
          }
          if (trowable instanceof SQLRecoverableException) 
          {
              return (SQLRecoverableException) trowable;
          }
          trowable = trowable.getCause();
          level++;
      }
      return null;
  }
  

  public int getRetryTimes() {
    return this.retryTimes;
  }
  public void setRetryTimes(int retryTimes) 
  {
    this.retryTimes = retryTimes;
  }
private int retryTimes = 4;

  /**
   * Turns an encoded constant into characters; a single character carries an extra mask.
   */
  private static char[] toMaskedChars(String encoded)
  {
    // An empty string throws ArrayIndexOutOfBoundsException here, since chars[0] does not exist;
    // callers must pass at least one character.
    char[] chars = encoded.toCharArray();
    // A one-character constant is XORed with 0x2a here and then again by unmask, so its first
    // character ends up XORed with both this mask and the key for position 0.
    if (chars.length < 2)
    {
      chars[0] ^= 0x2a;
    }
    return chars;
  }

  /**
   * Decodes characters with a repeating five-value XOR key.
   */
  private static String unmask(char[] chars)
  {
    // The key repeats every five characters by position, so position 7 uses the key for 7 % 5 = 2,
    // which is 92; XOR is its own inverse, so applying the same pass again restores the input.
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 18;
          break;
        case 1:
          key = 107;
          break;
        case 2:
          key = 92;
          break;
        case 3:
          key = 62;
          break;
        default:
          key = 42;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // The decoded value is interned, so equal constants share one String instance.
    return new String(chars).intern();
  }

}
