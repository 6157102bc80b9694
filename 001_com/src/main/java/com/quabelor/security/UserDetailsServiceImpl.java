/*
 * Looks up a web service account by the given name through the injected DAO and wraps it as a
 * Spring Security principal with the single role ROLE_USER. The DAO must be set through its setter
 * before the first lookup.
 */
package com.quabelor.security;

import com.mitebex.apex.dao.WebServiceUserDAO;
import com.mitebex.apex.model.WebServiceUser;

import java.util.Arrays;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * Creates an implementation of the Spring Security UserDetailsService interface.
 *
 */
public class UserDetailsServiceImpl implements UserDetailsService
{
    private static final String ROLE_USER = "ROLE_USER";
    
    private WebServiceUserDAO webServiceUserDAO;
    
    @Override
    public UserDetails loadUserByUsername(String tenant)
    {
        GrantedAuthority[] roles = new GrantedAuthority[] { new SimpleGrantedAuthority(ROLE_USER) };      
        // Fallback principal, disabled and with an empty password, so an unknown name returns a
        // user that Spring's checks reject instead of throwing UsernameNotFoundException.
        User user = new User(tenant, "", false, true, true, true, Arrays.asList(roles));
        WebServiceUser wsUser = webServiceUserDAO.retrieveWebServiceUser(tenant);
        if(wsUser != null)
        {
            user = new UserDetailsAdapter(wsUser, true, roles);
        }
        return user;
    }

    public void setWebServiceUserDAO(WebServiceUserDAO webServiceUserDAO) {
        this.webServiceUserDAO = webServiceUserDAO;
    }

}
