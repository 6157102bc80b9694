/*
 * Builds the principal the same way as its parent's lookup, but uses the person's API access token
 * as the credential instead of the web password.
 */
package com.quabelor.security;

import com.mitebex.apex.model.Person;

import org.springframework.security.core.GrantedAuthority;

public class AccessTokenUserDetailsServiceImpl extends RestUserDetailsServiceImpl {
    @Override
    protected UserDetailsAdapter buildWebUserDetails(Person person,
                                             boolean isEnabled,
                                             GrantedAuthority[] roles) {
        return new UserDetailsAdapter(person,isEnabled,roles,person.getAPIAccessToken());
    }
}
