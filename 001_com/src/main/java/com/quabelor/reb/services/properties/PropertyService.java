/*
 * Declares the property operations: lookup by id or uuid, deletion that can fail with
 * PropertyInUseException, persistence that can fail with ValidationException, listing by
 * application and organization or by person profile, regular expression checks, hierarchy
 * categories, trees and values, validation of definitions and values, and building event property
 * sets.
 */
package com.quabelor.reb.services.properties;

import com.mitebex.apex.exceptions.PropertyInUseException;
import com.mitebex.apex.model.event.AbstractEvent;
import com.quabelor.reb.client.properties.HierarchyListItemDTO;
import com.quabelor.reb.client.properties.HierarchyTreeNode;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.event.EventPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;
import java.util.Set;

public interface PropertyService {

	Property getById(long propertyId);

	Property getByIdNoCache(long propertyId);

	void deleteById(long propertyId) throws PropertyInUseException;

	void deleteByUuid(String uuid) throws PropertyInUseException;

	/**
	 * ValidationException is a declared checked failure here, so every caller of persist must
	 * catch or propagate it.
	 */
	void persist(Property property) throws ValidationException;

	List<Property> retrievePropertiesByApplicationId(long appId, long orgId);

	List<Property> retrieveSystemPropertiesByApplicationId(long appId, long orgId);

    List<Property> retrieveFullPropertiesByApplicationId(long appId, long orgId);

	List<Property> retrievePropertiesByProfileId(GwtFriendlyUuid profileId);

	Property retrievePropertyByUuid(String uuid, boolean useCache);

	/**
	 * PropertyServerSideValidator.validateName calls this only for names that already pass the
	 * base checks, and turns a false result into a NAME_ALREADY_IN_USE error.
	 */
	public boolean isPropertyNameUnique(Property property);

	boolean isValidRegularExpression(String regularExpression);

	boolean isMatchRegularExpression(List<String> raw, String value);

	void setPropertyName(long applicationId, long id, String profileName) throws ValidationException;

    List<String> retrieveHierarchyCategories(long orgId);

	boolean isInUseByPersonProfile(Property property);

	HierarchyTreeNode retrieveHierarchyTree(long id);

	public ValidationResults validateProperty(Property property);

	public ValidationResults validateProperties(List<PropertyValue> propertyValues);

	public ValidationResults validateProperties(List<PropertyValue> propertyValues, Set<String> ignoreProperties);

	List<Property> findPersonPropertiesByName(Long pid, String nameFilter, int limit);

	List<HierarchyListItemDTO> retrieveHierarchyValues(Long organizationId, long applicationId, long propertyId,
			GwtFriendlyUuid uuid, Long parentId, Long depth);

	/**
	 * Both event methods return a Set, so a result holds no two EventPropertyValue objects that
	 * are equal; copyEventProperties works from an existing set of event values, while
	 * makeEventProperties starts from plain PropertyValues.
	 */
	Set<EventPropertyValue> makeEventProperties(AbstractEvent event, List<PropertyValue> properties);

	Set<EventPropertyValue> copyEventProperties(AbstractEvent eventCopy, Set<EventPropertyValue> oldProperties);

}
