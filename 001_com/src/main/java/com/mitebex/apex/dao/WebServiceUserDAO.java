package com.mitebex.apex.dao;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.WebServiceUser;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;

import java.util.List;

/**
 * Web service users per organization, with paged search and credential lookup.
 */
@SuppressWarnings("deprecation")
public interface WebServiceUserDAO {

    List<WebServiceUser> getWebServiceUsers(Organization org);

    WebServiceUser getWebServiceUser(long id);

    void saveOrUpdateWebServiceUser(WebServiceUser webServiceUser);

    /**
     * As elsewhere, attach and merge-style calls return the instance to keep using in the session.
     */
    WebServiceUser attachWebServiceUser(WebServiceUser webServiceUser);

    void persistWebServiceUser(WebServiceUser webServiceUser);

    void deleteWebServiceUser(WebServiceUser webServiceUser);

    /**
     * Returns a subset of the web service users that are relevant to the specified organization, usually for retrieval in a paginated
     * search result.
     *
     * @param currentUser The current logged-in user making the search request.
     * @param org The organization to search for.
     * @param filter This is a criteria based search filter object which contains fields about what searching parameters to use.
     * @param sortField Optional: the field to sort the result set by.
     * @param paginationSettings The paging and ordering settings of the request.
     * @return A subset of the WebServiceUser objects for the specified organization and filter search criteria,
     *         and also the total number of pages available for the specified size.
     */
    WebServiceUsersPage getPageOfWebServiceUsers(
                    Person currentUser, Organization org, SearchCriteria filter, String sortField,
                    PaginationSettings paginationSettings);

    /**
     * Retrieve a WebServiceUser using an username and a password.
     *
     * @param username the username associated with the WebServiceUser
     * @param password the password associated with the WebServiceUser
     * @return the WebServiceUser
     */
    WebServiceUser authenticateWebServiceUser(String username, String password);

    /**
     * Retrieve a WebServiceUser using an username and a password and an organization ID.
     *
     * @param username the username associated with the WebServiceUser
     * @param password the password associated with the WebServiceUser
     * @param orgId    the ID of the organization where to make the query.
     * @return the WebServiceUser
     */
    WebServiceUser authenticateWebServiceUser(String username, String password, long orgId);

    /**
     * Retrieve a WebServiceUser using an username.
     *
     * @param username the username associated with the WebServiceUser
     * @return the WebServiceUser
     */
    WebServiceUser retrieveWebServiceUser(String username);

    /**
     * Retrieve a WebServiceUser using an username and an organization ID.
     *
     * @param username the username associated with the WebServiceUser
     * @param orgId    the ID of the organization where to make the query.
     * @return the WebServiceUser
     */
    WebServiceUser retrieveWebServiceUser(String username, long orgId);
}
