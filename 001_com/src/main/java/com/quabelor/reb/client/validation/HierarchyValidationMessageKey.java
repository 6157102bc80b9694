/*
 * Holds string keys for hierarchy validation messages about node values, node levels and category
 * labels; as interface fields, each is implicitly public, static and final.
 */
package com.quabelor.reb.client.validation;

public interface HierarchyValidationMessageKey {

    String CATEGORY_LABELS_LESS_THAN_NODE_LEVELS = "hierarchyCategoryLabelsLessThanNodeLevels";
    String INCORRECT_CHILD_NODE_LEVEL = "hierarchyIncorrectChildNodeLevel";
    String NODE_INVALID_DEFAULT_VALUE = "hierarchyNodeInvalidDefaultValue";
    String NODE_VALUE_IS_REQUIRED  = "hierarchyNodeValueIsRequired";
    String NODE_VALUE_MUST_BE_UNIQUE = "hierarchyNodeValueMustBeUnique";
    String NODE_VALUE_MUST_BEGIN_WITH_ALPHANUMERIC = "hierarchyNodeValueMustBeginWithAlphaNumeric";
    /**
     * The key text shortens the constant's name to NumOfCategory, so search by the string value
     * when matching it.
     */
    String NODE_LEVEL_EXCEEDED_NUMBER_OF_CATEGORY = "hierarchyNodeLevelExceededNumOfCategory";
    String VALUES_REQUIRE_CORRESPONDING_CATEGORY_LABELS = "hierarchyValuesRequireCorrespondingCategoryLabels";
    /**
     * This key's text says SameDepthAs where the constant says DEPTH_EQUAL.
     */
    String VALUES_MUST_HAVE_DEPTH_EQUAL_CATEGORY_LABELS_COUNT = "hierarchyValuesMustHaveSameDepthAsCategoryLabelsCount";
}
