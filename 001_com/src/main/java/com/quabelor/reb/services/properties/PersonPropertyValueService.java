/*
 * Declares how a person's property values are read and saved. Reads return maps keyed by string,
 * optionally narrowed to one person profile, or a single value looked up by property id. Saves
 * throw ValidationException when the values fail validation, and saveValuesAndCleanup also takes
 * the ids of old values to remove.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.properties.value.PersonPropertyValue;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;
import java.util.Map;

public interface PersonPropertyValueService {

    public Map<String, PersonPropertyValue> retrieveValues(long personId, GwtFriendlyUuid personProfileUuid);

    public void saveValues(List<PersonPropertyValue> propertyValues) throws ValidationException;

    public Map<String, PersonPropertyValue> retrieveValues(long personId);

    public void saveValuesAndCleanup(List<PersonPropertyValue> newValues, List<GwtFriendlyUuid> oldValues) throws ValidationException;

    public PersonPropertyValue getByPropertyIdForPerson(long personId, long propertyId);

}
