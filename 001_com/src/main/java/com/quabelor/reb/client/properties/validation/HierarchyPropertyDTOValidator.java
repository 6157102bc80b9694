/*
 * Checks a hierarchy property's category labels and its newline-separated tree text, each method
 * building a new ValidationResult tagged with a field id so errors land on the matching input. The
 * two checks are independent and can be called in any order; validateHierarchyValues also reads
 * the category list, so a tree with no labels is reported on the values field as well.
 */
package com.quabelor.reb.client.properties.validation;

import com.quabelor.reb.client.properties.HierarchyPropertyDTO;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.util.List;

public class HierarchyPropertyDTOValidator extends PropertyValidator {
    
    /**
     * Default Constructor.
     */
    public HierarchyPropertyDTOValidator() {
        super();
    }

    private static final long serialVersionUID = 1L;

    public ValidationResult validateCategories (HierarchyPropertyDTO hierarchyProperty) {
        ValidationResult result = new ValidationResult("categoryLabelId");
        List<String> categoryList = hierarchyProperty.getCategory();
        // An empty list reports the required error, and the loop below then runs zero times, so no
        // per-line errors are added.
        if (categoryList.isEmpty()) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        }
        // Each label is checked on its own, so several bad labels add several messages; a label of
        // exactly 4000 characters passes.
        for (String category : categoryList) {
            if (category.isEmpty()) {
                result.addErrorMessage(ValidationMessageKey.CANNOT_HAVE_EMPTY_LINES);
            } else if (category.length() > 4000) {
                result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_LIMIT,
                        String.valueOf(4000));
            }
        }
        return result;
    }

    public ValidationResult validateHierarchyValues (HierarchyPropertyDTO hierarchyDTO) {
        ValidationResult result = new ValidationResult("hierarchyValuesId");
        String values = hierarchyDTO.getHierarchyTreeString();
        if (!ValidationHelper.isEmpty(values)) {
            List<String> categoryList = hierarchyDTO.getCategory();
            if (categoryList.isEmpty()) {
                result.addErrorMessage(ValidationMessageKey.VALUES_REQUIRE_CORRESPONDING_CATEGORY_LABELS);
            }
            // Example: "a\n *\nb" splits into three lines; the middle one trims to "*" and adds
            // one format error, and the break keeps further such lines from adding duplicates.
            String[] valueList = values.split("\n");
            for (String v : valueList) {
                if (v.trim().equals("*")) {
                    result.addErrorMessage(ValidationMessageKey.INVALID_FORMAT);
                    break;
                }
            }
        } else {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        }
        return result;
    }
}
