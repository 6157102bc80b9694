/*
 * Authenticates a person by web login ID within the company named in the current request's
 * "company" attribute. The company is resolved through the organization service, then the person
 * through the person service. A match that has a web credential becomes a principal through the
 * overridable buildWebUserDetails hook. The person and its language code are then stored in
 * request scope. A blank login ID, a missing company or an unmatched person ends in
 * UsernameNotFoundException. Both services must be injected through the setters before the first
 * call.
 */
package com.quabelor.security;

import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;

import java.util.Arrays;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class RestUserDetailsServiceImpl implements UserDetailsService {

    private static final String ROLE_USER = "ROLE_USER";

    private OrganizationService organizationService;
    private PersonService personService;

    @Override
    public UserDetails loadUserByUsername(String webLoginId) {
        GrantedAuthority[] roles = new GrantedAuthority[] { new SimpleGrantedAuthority(ROLE_USER) };
        User user = new User(ROLE_USER, "", false, true, true, true, Arrays.asList(roles));
        RequestAttributes attributes = null;
        String companyName = null;
        boolean isUserFound = false;
        // A null or blank login ID skips the lookup, so isUserFound stays false and the exception
        // below is thrown with companyName still null.
        if ((webLoginId != null) && !webLoginId.trim().isEmpty()) {
            attributes = RequestContextHolder.getRequestAttributes();
            if (attributes != null) {
                // Scope 0 is request scope, so the company must have been set earlier in the same
                // request.
                Object companyNameObj = attributes.getAttribute("company", 0);
                if (companyNameObj != null) {
                    companyName = companyNameObj.toString();
                }
            }

            Organization organization;
            try {
                // With no request context companyName stays null and fails here, so attributes is
                // non-null whenever a person is found below.
                if (companyName == null || companyName.isEmpty()) {
                    throw new UsernameNotFoundException("User cannot be authenticated as company is not specified");
                }
                organization = organizationService.getOrganizationByName(companyName);
            } catch (AlarmPointNotFoundException ex) {
                throw new UsernameNotFoundException("Company \"" + companyName + "\" cannot be found", ex);
            }

            Person webUser = personService.getPersonByWebLoginId(organization, webLoginId);
            // A person without a web credential counts as not found, and the adapter reads that
            // credential's salt, so it must be present.
            if ((webUser != null) && (webUser.getWebCredential() != null)) {
                user = buildWebUserDetails(webUser, true, roles);
                attributes.setAttribute("person", webUser, 0);
                attributes.setAttribute("locale", webUser.getPreferredLanguage().getCode(), 0);
                isUserFound = true;
            } 
        }
        if (!isUserFound) {
            throw new UsernameNotFoundException("User \"" + webLoginId + "\" cannot be found in company \"" + companyName + "\"");
        }
        return user;
    }

    /**
     * Subclasses override this to choose the credential; this version uses the web password
     * together with the web credential's salt.
     */
    protected UserDetailsAdapter buildWebUserDetails(Person person,
                                             boolean isEnabled,
                                             GrantedAuthority[] roles) {
        return new UserDetailsAdapter(person,isEnabled,roles);
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setPersonService(PersonService personService) {
        this.personService = personService;
    }
}
