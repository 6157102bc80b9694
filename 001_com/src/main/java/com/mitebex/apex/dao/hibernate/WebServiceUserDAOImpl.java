package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.WebServiceUserDAO;
import com.mitebex.apex.dao.WebServiceUsersPage;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointBadCredentialsException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointUserDoesNotExistException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.WebServiceUser;
import com.mitebex.apex.model.WebServiceUserImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.security.PasswordUtil;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class WebServiceUserDAOImpl extends RecipientSearchDAOImpl implements WebServiceUserDAO {
    
    private final LogProxy logProxy = new LogProxy(getClass());

    /**Query to fetch web service users. */
    private static final String QUERY_WEB_SERVICE_USERS = " select w from com.mitebex.apex.model.WebServiceUser w ";
    
    /**Query to fetch web service users for a given organization. */
    private static final String QUERY_WEB_SERVICE_USERS_WITH_ORG = QUERY_WEB_SERVICE_USERS + " where w.organization.id = :orgId ";
    
    /**Query to fetch web service user with given unique organization and targetName. */
    private static final String QUERY_WEB_SERVICE_USER_WITH_ORG_AND_TARGET_NAME = QUERY_WEB_SERVICE_USERS_WITH_ORG + " and w.lowerTargetName = lower(:user)";
    
    public static final String MOBILE_USER_ID = "MOBILE_USER";

    /* (Non Javadoc)
     * @see com.mitebex.apex.dao.WebServiceUserDAO#getWebServiceUsers(com.mitebex.apex.model.location.Organization)
     */
    public List<WebServiceUser> getWebServiceUsers(Organization org) {
        Query query = getSession().createQuery(QUERY_WEB_SERVICE_USERS_WITH_ORG);
        // exclude deleted
        getSession().enableFilter("ExcludeDeletedRecipients");
        query.setParameter("orgId", org.getId());
        return HibernateCastUtil.list(query);
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.WebServiceUserDAO#getWebServiceUser(long)
     */
    public WebServiceUser getWebServiceUser(long webServiceUserId) {
        WebServiceUser signedIn = (WebServiceUser) get(WebServiceUserImpl.class, webServiceUserId);
        if (signedIn == null) {
            throw new AlarmPointUserDoesNotExistException(getLogProxy().format(LogMessages.INVALID_WEB_SERVICE_USER_ID));
        }
        return signedIn;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.WebServiceUserDAO#attachWebServiceUser(com.mitebex.apex.model.WebServiceUser)
     */
    public WebServiceUser attachWebServiceUser(WebServiceUser webServiceUser) {
	    if (webServiceUser == null) {
	        throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_WEB_SERVICE_USER_PERSIST));
	    }
	    saveOrUpdate(webServiceUser);
	    return webServiceUser;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.WebServiceUserDAO#saveOrUpdateWebServiceUser(com.mitebex.apex.model.WebServiceUser)
     */
    public void saveOrUpdateWebServiceUser(WebServiceUser webServiceUser) {
        saveOrUpdate(webServiceUser);
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.WebServiceUserDAO#persistWebServiceUser(com.mitebex.apex.model.WebServiceUser)
     */
    public void persistWebServiceUser(WebServiceUser webServiceUser) {
        flush();
        clear();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.WebServiceUserDAO#deleteWebServiceUser(com.mitebex.apex.model.WebServiceUser)
     */
    public void deleteWebServiceUser(WebServiceUser webServiceUser) {
        if (webServiceUser == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_WEB_SERVICE_USER_REMOVE));
        }
        saveOrUpdate(webServiceUser);
        webServiceUser.setIsDeleted(true);
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.WebServiceUserDAO#getPageOfWebServiceUsers(com.mitebex.apex.model.Person, com.mitebex.apex.model.location.Organization, com.mitebex.apex.model.search.SearchCriteria, java.lang.String, com.mitebex.apex.model.search.PaginationSettings)
     */
    public WebServiceUsersPage getPageOfWebServiceUsers(Person targetUser, Organization org, SearchCriteria criteria, String permission, PaginationSettings paginationSettings) {
        
        int pageNumber = paginationSettings.getCurrentPageNumber();
        int pageSize = paginationSettings.getDisplayListSize();
        Comparator<Object> comparator = paginationSettings.getComparator();
        
        String sortDirectionLabel = paginationSettings.getSortDirectionLabel();

        WebServiceUsersPageImpl page = new WebServiceUsersPageImpl();
        List<WebServiceUser> webServiceUsers;
        int firstRecord = (pageNumber - 1) * pageSize;

        HibernateQueryUtil hibernateQueryUtil = getHibernateUtil(org, criteria, null);
        hibernateQueryUtil.setIncludeSelect(true);
        hibernateQueryUtil.setSelectDistinct(true);

        Query countQuery = hibernateQueryUtil.getCountQuery();
        
        Integer size = ((Long) countQuery.uniqueResult()).intValue();

        
        // Do not start past the last matching record.
        if (firstRecord > size) {
            firstRecord = size;
        }

        List<String> columnsToOrder = new ArrayList<String>();
        if (comparator != null) {
            if (comparator.getClass().equals(WebServiceUserImpl.getTargetNameComparator().getClass()))  {
                columnsToOrder.add("targetName");
            } else if (comparator.getClass().equals(WebServiceUserImpl.getDescriptionComparator().getClass())) {
                columnsToOrder.add("description");
            } else {
                // sort on targetName as a catchall
                columnsToOrder.add("targetName");
            }
        }

        boolean ascending = true;  // order is ascending unless sortDirection is REVERSE

        if ("REVERSE".equals(sortDirectionLabel)) {
            ascending = false;
        }

        hibernateQueryUtil.orderBy(columnsToOrder, ascending, true);

        Query query = hibernateQueryUtil.getQuery();

        getSession().enableFilter("ExcludeDeletedRecipients");

        if (pageSize > 0) {
            query.setMaxResults(pageSize);
        }

        if (firstRecord > 0) {
            query.setFirstResult(firstRecord);
        }

        // Download the web service user entries.
        webServiceUsers = getWebServiceUsers(query, pageSize);
        page.setWebServiceUsers(webServiceUsers);
        
        // Determine how many pages we have now.
        if (pageSize > 0) {
            int numberOfPages = size / pageSize;
            if (size % pageSize > 0) {
                numberOfPages += 1;
            }
            page.setNumberOfPages(numberOfPages);
        } else {
            page.setNumberOfPages(1);
        }

        page.setTotal(size);

        page.setNextPageNumber(pageNumber + 1);

        return page;
    }
    
    private List<WebServiceUser> getWebServiceUsers(Query query, int pageSize) {
        List<WebServiceUser> webServiceUsers = new ArrayList<WebServiceUser>(pageSize);
        if (query.getReturnTypes().length == 1) {
            List<WebServiceUser> results = HibernateCastUtil.list(query);
            webServiceUsers.addAll(results);
        } else {
            List<Object[]> results = HibernateCastUtil.list(query);
            for (Object[] objArray : results) {
                webServiceUsers.add((WebServiceUser)objArray[0]);
            }
        }
        return webServiceUsers;
    }

    /**
     * Get a HibernateQueryUtil that can be used to query web service users that
     * belong to a particular organization and meet particular search criteria.
     * @param org The organization that the users must belong.
     * @param criteria The criteria to search on.
     * @param memberOfGroupCriteria The criteria to find this web service user if it's
     * a member of a group that meets the memberOfGroupCriteria.
     * @return A HibernateQueryUtil that can be used to query web service users, using
     * the input searching parameters.
     */
    protected HibernateQueryUtil getHibernateUtil(Organization org, SearchCriteria criteria, SearchCriteria memberOfGroupCriteria) {
        // Validate the organization.
        if (org == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_ORG));
        }

        // Create the organization search criterion.
        SearchCriterion orgCriterion = new BasicSearchCriterionImpl();
        orgCriterion.setSearchFieldName("organization");
        orgCriterion.setOperator(SearchType.EQUALS);
        orgCriterion.setValue(org);

        // Create a Hibernate query utility object.
        AlarmPointQueryBuilder hibernateQueryUtil = new AlarmPointQueryBuilder();
        hibernateQueryUtil.setEntityName("webServiceUser");
        hibernateQueryUtil.setUseAlias(false);
        hibernateQueryUtil.setEntityClass(WebServiceUserImpl.class);
        hibernateQueryUtil.setHibernateSession(getSession());

        hibernateQueryUtil.and(orgCriterion);

        // Setup the Hibernate query utility object to search for web service users with
        // the individual search criteria.
        if (criteria.hasCriterion()) {
            hibernateQueryUtil.and(criteria);
        }

        // Setup the Hibernate query utility object to search for web service user if it's
        // a member of a group with the specified criteria.
        if (memberOfGroupCriteria != null && memberOfGroupCriteria.hasCriterion()) {
            hibernateQueryUtil.and(memberOfGroupCriteria);
        }

        return hibernateQueryUtil;
    }

    /**
     * A implementation of the page interface used to hold a page of web service users.
     */
    public class WebServiceUsersPageImpl implements WebServiceUsersPage {

        private List<WebServiceUser> webServiceUsers;
        private int numberOfPages;
        private int total;
        private int nextRecordNumber;

        /*
         * (non-Javadoc)
         * @see com.mitebex.apex.dao.WebServiceUsersPage#getWebServiceUsers()
         */
        public List<WebServiceUser> getWebServiceUsers() {
            if (webServiceUsers == null) {
                webServiceUsers = new ArrayList<WebServiceUser>();
            }
            return webServiceUsers;
        }

        /*
         * (non-Javadoc)
         * @see com.mitebex.apex.dao.WebServiceUsersPage#setWebServiceUsers(java.util.List<WebServiceUser>)
         */
        public void setWebServiceUsers(List<WebServiceUser> webServiceUsers) {
            this.webServiceUsers = webServiceUsers;
        }

        /**
         * Add the given web service users to this page.
         */
        public void addWebServiceUsers(Collection<WebServiceUser> webServiceUsers) {
            this.getWebServiceUsers().addAll(webServiceUsers);
        }

        /*
         * (non-Javadoc)
         * @see com.mitebex.apex.dao.WebServiceUsersPage#getNumberOfPages()
         */
        public int getNumberOfPages() {
            return numberOfPages;
        }

        /*
         * (non-Javadoc)
         * @see com.mitebex.apex.dao.WebServiceUsersPage#setNumberOfPages(int)
         */
        public void setNumberOfPages(int numberOfPages) {
            this.numberOfPages = numberOfPages;
        }

        /**
         * {@inheritDoc}
         */
        public int getTotal() {
            return total;
        }

        /**
         * {@inheritDoc}
         */
        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * @return The next page number, never negative.
         */
        public int getNextPageNumber() {
            if (nextRecordNumber < 0) {
                return (0);
            }
            return (nextRecordNumber);
        }

        /**
         * Set the next page number; negative values are stored as 0.
         */
        public void setNextPageNumber(int nextRecordNumber) {
            if (nextRecordNumber > -1) {
                this.nextRecordNumber = nextRecordNumber;
            } else {
                this.nextRecordNumber = 0;
            }
        }
    }

    private LogProxy getLogProxy() {
        return logProxy;
    }

    public WebServiceUser authenticateWebServiceUser(String user, String password) {
        return authenticateWebServiceUser(user, password, 1L);
    }

    /**
     * Determines if the given user credentials are for a valid web service user.
     * @param user The user to check.
     * @param password The clear text password to check.
     * @param orgId The organization to validate against.
     * @return <code>WebServiceUser</code> if validated, <code>null</code> if failed.
     * @throws AlarmPointBadCredentialsException if the user or password is null or empty.
     */
    public WebServiceUser authenticateWebServiceUser(String user, String password, long orgId) {
        preFilterLogin(user, password);
        WebServiceUser webServiceUser = retrieveWebServiceUser(user, orgId);
        if (webServiceUser == null) {
            return null;
        }
        // check the entered password against the stored bcrypt hash
        if (webServiceUser.getBcryptCred() != null) {
            if (PasswordUtil.checkBCryptPassword(password, webServiceUser.getBcryptCred())) {
                return webServiceUser;
            } // else try old method below
        }
        String oldStyleStoredPassword = webServiceUser.getPassword();
        if (user.equals(MOBILE_USER_ID)) {
            // hard wired password compare for mobile app
            if (StringUtils.equals(password, oldStyleStoredPassword)) {
                return webServiceUser;
            }
        }
        String md5Password = StringUtility.encrypt(password, webServiceUser.getSaltBytes());
        if (StringUtils.equals(oldStyleStoredPassword, md5Password)) {
            return webServiceUser;
        }
        return null;
    }
    
    public WebServiceUser retrieveWebServiceUser(String user) {
        return retrieveWebServiceUser(user, Organization.DEFAULT_ORG_ID);
    }

    /**
     * Retrieve a <code>WebServiceUser</code> matching the name and a given organization id.
     */
    public WebServiceUser retrieveWebServiceUser(String user, long orgId) {
        Session session = getSession();
        Query query = session.createQuery(QUERY_WEB_SERVICE_USER_WITH_ORG_AND_TARGET_NAME);
        // exclude deleted
        session.enableFilter("ExcludeDeletedRecipients");
        query.setString("user", user);
        query.setParameter("orgId", orgId);
        WebServiceUser retrievedUser = (WebServiceUser)query.uniqueResult();
        return retrievedUser;
    }

    /**
     * Perform login check
     * @param user
     * @param password
     */
    private void preFilterLogin(String user, String password) {
        if (user == null || password == null) {
            throw new AlarmPointBadCredentialsException(getLogProxy().format(LogMessages.NULL_CRED));
        }
        if (user.length() < 1 || password.length() < 1) {
            throw new AlarmPointBadCredentialsException(getLogProxy().format(LogMessages.EMPTY_CRED));
        }
    }
}
