package com.mitebex.apex.dao;

import com.mitebex.apex.model.WebServiceUser;

import java.util.List;

/**
 * Data object for a page of web service user results.
 */
@SuppressWarnings("deprecation")
public interface WebServiceUsersPage {

    /**
     * One page of web service users along with the page count and the total across all pages.
     */
    List<WebServiceUser> getWebServiceUsers();

    void setWebServiceUsers(List<WebServiceUser> webServiceUsers);

    int getNumberOfPages();

    void setNumberOfPages(int numberOfPages);

    /**
     * The total count of users matching the search, not the size of this page.
     */
    int getTotal();

    void setTotal(int total);
}
