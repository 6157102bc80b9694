/*
 * Spring Security principal that also carries the account's numeric ID and, where it applies, a
 * password salt. Three constructors map either a web service user or a person onto username,
 * credential, enabled flag and roles, with the expiry and lock flags always true.
 */
package com.quabelor.security;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.WebServiceUser;

import java.util.Arrays;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class UserDetailsAdapter extends User {

    private static final long serialVersionUID = 1L;

    private final byte[] salt;
    private final long id;

    public byte[] getSalt() {
        return this.salt;
    }

    public UserDetailsAdapter(WebServiceUser wsUser,
                       boolean isEnabled,
                       GrantedAuthority[] roles) {
        // A stored bcrypt credential takes priority over the plain password field.
        super(wsUser.getTargetName(),wsUser.getBcryptCred() != null ? wsUser.getBcryptCred() : wsUser.getPassword(),isEnabled,true,true,true,Arrays.asList(roles));
        // The salt is kept only alongside the non-bcrypt password; with a bcrypt credential it is
        // null.
        this.salt = (wsUser.getBcryptCred() == null) ? wsUser.getSaltBytes() : null;
        this.id = wsUser.getId();
    }

    public UserDetailsAdapter(Person webUser,boolean enabled,GrantedAuthority[] roles) {
        super(webUser.getTargetName(),webUser.getWebPassword(),enabled,true,true,true,Arrays.asList(roles));
        this.salt = webUser.getWebCredential().getSaltBytes();
        this.id = webUser.getId();
    }

    /**
     * Takes the credential explicitly, as the access-token service does, while the salt still
     * comes from the web credential.
     */
    public UserDetailsAdapter(Person webUser, boolean isEnabled, GrantedAuthority[] roles, String password) {
        super(webUser.getTargetName(),password, isEnabled, true,true,true, Arrays.asList(roles));
        this.salt = webUser.getWebCredential().getSaltBytes();
        this.id = webUser.getId();
    }

    public long getId() {
        return this.id;
    }
}
