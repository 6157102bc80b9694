/*
 * Converts properties between the forms exchanged with clients and the persisted model, and parses
 * the possible values of list properties. Incoming properties go through convertDtoToModel: a
 * hierarchy DTO becomes a new HierarchyProperty, a thin DTO is reloaded through the
 * PropertyService and has its editable fields copied onto it, and any other property passes
 * through unchanged. On the way out, only a HierarchyProperty is replaced by a new DTO, while a
 * ListTextProperty has its collections cleaned in place and is returned as the same object.
 * buildListPropertyPossibleValues gathers its errors in one ValidationResult and hands them to
 * ValidationResult.throwAsValidationException before returning.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.client.panel.PanelSectionItem;
import com.quabelor.reb.client.panel.PanelSectionType;
import com.quabelor.reb.client.properties.HierarchyProperty;
import com.quabelor.reb.client.properties.HierarchyPropertyDTO;
import com.quabelor.reb.client.properties.ListPossibleValue;
import com.quabelor.reb.client.properties.ListTextProperty;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyThinDTO;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.HierarchyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PropertyDTOUtil {
	private final PropertyService propertyService;

	public PropertyDTOUtil(PropertyService propertyService) {
		this.propertyService = propertyService;
	}

	public Property convertDtoToModel(Property property) throws ValidationException {
		Property propertyToPersist;
		if (property instanceof HierarchyPropertyDTO) {
			propertyToPersist = new HierarchyProperty((HierarchyPropertyDTO) property);
		} else if (property instanceof PropertyThinDTO) {
			// A thin DTO carries only some fields, so the stored property is fetched by id and
			// just the fields copied in mergePropertyValues are overwritten on it.
			propertyToPersist = propertyService.getById(property.getId());
			mergePropertyValues((PropertyThinDTO) property, propertyToPersist);
		} else {
			propertyToPersist = property;
		}
		return propertyToPersist;
	}

	/**
	 * Only description, name, help text and the validate flag are taken from the DTO; every other
	 * field keeps its stored value.
	 */
	private static void mergePropertyValues(PropertyThinDTO propertyThinDto, Property retrievedProperty) {
		retrievedProperty.setDescription(propertyThinDto.getDescription());
		retrievedProperty.setName(propertyThinDto.getName());
		retrievedProperty.setHelpText(propertyThinDto.getHelpText());

		retrievedProperty.setValidate(propertyThinDto.getValidate());
	}

	/**
	 * The section's items are changed in place: each property is replaced by its model form, so a
	 * thin DTO becomes the stored property with the edited fields merged in.
	 */
	public void convertDtoToModelPanelSection(PanelSection section) throws ValidationException {
		// retrieve the full property for each thin property
		for (PanelSectionItem item : section.getItems()) {
			Property retrievedProperty = convertDtoToModel(item.getProperty());
			item.setProperty(retrievedProperty);
			// items of a custom section are always visible
			if (section.getSectionType().equals(PanelSectionType.CUSTOM_SECTION)) {
				item.setVisible(true);
			}
		}
	}

	/**
	 * The returned list holds the same item objects, each changed in place: its property is
	 * swapped for the thin form and its panel section's collections are cleaned.
	 */
	public static List<PanelSectionItem> convertSectionItemListToThinDto(List<PanelSectionItem> items) {
		List<PanelSectionItem> result = new ArrayList<>();
		for (PanelSectionItem item : items) {
			Property retrievedProperty = convertModelToThinDto(item.getProperty());
			item.setProperty(retrievedProperty);
			item.getPanelSection().cleanCollections();
			result.add(item);
		}
		return result;
	}
	
	public static List<Property> convertModelListToThinDto(Collection<Property> resultFromDb) {
		List<Property> result = new ArrayList<>();
		for (Property property : resultFromDb) {
			Property propertyToAdd = convertModelToThinDto(property);
			result.add(propertyToAdd);
		}
		return result;
	}

	public static Property convertModelToThinDto(Property property) {
		if (property instanceof HierarchyProperty) {
			return new PropertyThinDTO(property);
		} else if(property instanceof ListTextProperty) {
			((ListTextProperty) property).cleanCollections();
			return property;
		}
		return property;
	}

	/**
	 * For a hierarchy, the tree is flattened to a string using the property's delimiter char, and
	 * the categories are copied into a new list.
	 */
	public static Property convertModelToFullDto(Property property) {
		if (property instanceof HierarchyProperty) {
			HierarchyPropertyDTO dto = new HierarchyPropertyDTO(property);
			dto.setDelimiter(((HierarchyProperty) property).getDelimiter());
			dto.setHierarchyValues(HierarchyUtil.convertToString(((HierarchyProperty) property).getRootNode(),
					((HierarchyProperty) property).getDelimiterChar()));
			dto.setCategories(new ArrayList<>(((HierarchyProperty) property).getCategory()));
			return dto;
		} else if(property instanceof ListTextProperty) {
			((ListTextProperty) property).cleanCollections();
			return property;
		}
		return property;
	}

	public static List<Property> convertModelsToFullDto(Collection<Property> properties) {
		List<Property> propertyDtos = new ArrayList<>();
		if (properties != null) {
			for (Property p: properties) {
				propertyDtos.add(convertModelToFullDto(p));
			}
		}
		return propertyDtos;
	}

	/**
	 * Each value is trimmed, and a trailing "*" marks it as a default and is stripped. For
	 * example, ["Red*", " Blue ", "Red"] gives Red (default) and Blue, then stops at the second
	 * "Red" with VALUE_MUST_BE_UNIQUE. Duplicates are compared after trimming and star removal,
	 * and the comparison is case-sensitive.
	 */
	public static List<ListPossibleValue> buildListPropertyPossibleValues(List<String> values, boolean singleSelectList) throws ValidationException {
		List<ListPossibleValue> possibleValues = new ArrayList<>();

		ValidationResult result = new ValidationResult("possibleValuesId");
		if (values != null) {
			int defaultCount = 0;
			Set<String> uniqueValues = new HashSet<>();
			for (String value : values) {
				// A null or blank entry ends the loop at once, so only the first error of this
				// kind is recorded.
				if (ValidationHelper.isEmpty(value)) {
					result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
					break;
				}

				value = value.trim();
				boolean isDefaultValue = value.endsWith("*");
				if (isDefaultValue) {
					value = value.substring(0, value.length() - 1);
					// A value that is only "*" is empty once the star is stripped, so it counts as
					// a missing value rather than a default.
					if (ValidationHelper.isEmpty(value)) {
						result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
						break;
					}
					defaultCount++;
				}

				if (uniqueValues.contains(value)) {
					result.addErrorMessage(ValidationMessageKey.VALUE_MUST_BE_UNIQUE);
					break;
				}
				uniqueValues.add(value);

				possibleValues.add(new ListPossibleValue(value, isDefaultValue));
			}
			
			//if this property can only have a single selection, let's make sure there is only one default value
			if (singleSelectList && defaultCount > 1) {
				result.addErrorMessage(ValidationMessageKey.CANNOT_HAVE_MORE_THAN_ONE_DEFAULT_ITEM);
			}
		}
		
		// If this result has no other errors and it doesn't have any valid values either,
		// register a general IS_REQUIRED_FIELD.

		if (result.isSuccess() && possibleValues.isEmpty()) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
		}

		ValidationResult.throwAsValidationException(result);

		return possibleValues;
	}

}
