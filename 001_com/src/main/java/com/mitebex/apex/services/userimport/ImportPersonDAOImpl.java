/*
 * Answers the import's person lookups from one of two sources, chosen by the constructor. One is
 * the PersonDAO scoped to an organization; the other is a prepared name-to-person map plus a set
 * of web logins. Each method uses its in-memory collection when that collection was supplied and
 * otherwise falls back to the DAO. The in-memory lookups lower-case the queried name, so the map
 * must be keyed by lower-cased names.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ImportPersonDAOImpl implements ImportPersonDAO {
    private PersonDAO dao;
    private Organization org;
    private Map<String, Person> personsMap;
    private Set<String> existingWebLogins;

    /**
     * Constructor that looks persons and web logins up through the DAO.
     */
    ImportPersonDAOImpl(PersonDAO dao, Organization org) {
        this.dao = dao;
        this.org = org;
    }

    /**
     * Constructor that looks persons and web logins up in the given collections.
     */
    public ImportPersonDAOImpl(Map<String, Person> personsMap, Set<String> existingWebLogins) {
        this.personsMap = personsMap;
        // Logins are copied lower-cased so that the lower-cased query in webLoginExists matches
        // them whatever case they were given in.
        this.existingWebLogins = new HashSet<String>();
        
        for (String n : existingWebLogins) {
            this.existingWebLogins.add(n.toLowerCase());
        }
    }

    @Override
    public Person getByTargetName(String name) {
        if (personsMap != null) {
            return personsMap.get(name.toLowerCase());
        }
        
        return dao.getPersonByTargetName(org, name);
    }

    @Override
    public boolean webLoginExists(String login) {
        if (existingWebLogins != null) {
            return existingWebLogins.contains(login.toLowerCase());
        }
        
        return dao.checkIfWebLoginExistsForOrg(login, org.getId(), 0L);
    }
}
