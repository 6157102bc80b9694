package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointCannotGenerateExternalKeyException;
import com.mitebex.apex.model.Person;

public class ExternalKeyGenerator {

    /*
    The person's target name is used as the external key; names containing a comma are rejected.
     */
    public String generatePersonExternalKey(Person p) {
        // Throws on a comma rather than stripping it, so the returned key is always exactly the
        // target name; a null target name fails here too.
        if(p.getTargetName().contains(",")){
            throw new AlarmPointCannotGenerateExternalKeyException(
                    "Cannot generate external key for user \"" + p.getTargetName() + "\" due to the comma in the name. Remove the comma and try again.");
        }
        return p.getTargetName();
    }
}
