/*
 * Validates hierarchy properties on the server. Property checks add a category check to the shared
 * property checks. For values, once the shared value checks pass, it fetches the property's
 * hierarchy tree from the property service and walks it to confirm each chosen level exists.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.properties.HierarchyProperty;
import com.quabelor.reb.client.properties.HierarchyTreeNode;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.value.HierarchyPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.services.properties.validator.HierarchyPropertyValidator;

public class HierarchyPropertyServerSideValidator extends PropertyServerSideValidator {

    public HierarchyPropertyServerSideValidator(final PropertyService service) {
        super(service, new HierarchyPropertyValidator());
    }

    @Override
    protected HierarchyPropertyValidator getValidator() {
        return (HierarchyPropertyValidator)super.getValidator();
    }

    @Override
    public ValidationResults validateProperty(final Property property) {
        HierarchyProperty hierarchyProperty = (HierarchyProperty)property;
        ValidationResults results = super.validateProperty(hierarchyProperty);
        results.addResult(validateCategories(hierarchyProperty));
        return results;
    }

    public ValidationResult validateCategories(final HierarchyProperty hierarchyProperty) {
        final ValidationResult result = getValidator().validateCategories(hierarchyProperty);
        return result;
    }

    @Override
    public ValidationResults validateValue(final PropertyValue propertyValue) {
        HierarchyPropertyValue hierarchyPropertyValue = (HierarchyPropertyValue)propertyValue;
        ValidationResult result = getValidator().validateValue(hierarchyPropertyValue);

        // validate the hierarchy value
        if (result.isSuccess() && hierarchyPropertyValue.getValue() != null && hierarchyPropertyValue.getValue().size() > 0) {
            // The tree is fetched only when basic validation passed and at least one level was
            // chosen, so an empty value needs no lookup.
            HierarchyTreeNode node = getService().retrieveHierarchyTree(propertyValue.getProperty().getId());
            // Each value is matched among the children of the node matched before it, starting at
            // the root. For [Europe, France], France must be a child of Europe. The first miss
            // adds VALUE_NOT_FOUND once and stops the walk.
            for (String value : hierarchyPropertyValue.getValue()) {
                node = findNodeWithMatchingValue(node, value);
                if (node == null) {
                    result.addErrorMessage(ValidationMessageKey.VALUE_NOT_FOUND);
                    break;
                }
            }
        }


        ValidationResults results = new ValidationResults().addResult(result);
        return results;
    }

    /**
     * Compares trimmed strings case-sensitively and returns the first matching child, or null when
     * none matches.
     */
    private HierarchyTreeNode findNodeWithMatchingValue(HierarchyTreeNode parent, String value) {
        for (HierarchyTreeNode child : parent.getChildNodes()) {
            if (child.getValue().trim().equals(value.trim())) {
                return child;
            }
        }
        return null;
    }

}
