/*
 * Declares the person lookups import validation needs: a person by target name, and whether a web
 * login is already taken.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.Person;

interface ImportPersonDAO {
    boolean webLoginExists(String webLogin);
    
    Person getByTargetName(String targetName);
}
