package com.quabelor.reb.client.properties;

/**
 * Document properties that {@link TextProperty} uses but are intended for a broader audience
 * than just the model.  They can be used  by any type where they would be relevant.
 */
public interface TextPropertyConstants {

  String MAXSIZE_FIELD_ID = "maximumSizeId";

  String MINSIZE_FIELD_ID = "minimumSizeId";

  String PATTERN_FIELD_ID = "patternId";

  String PATTERNLIBRARY_FIELD_ID = "patternLibraryId";

  String ISVALIDATE_FIELD_ID = "isValidateId";
  
  /**
   * Same 4000-character limit as PropertyConstants.DEFAULT_VALUE_MAX_CHARS.
   */
  int VALIDATION_REGULAR_EXPRESSION_MAX_LENGTH = 4000;
  
  int MIN_LENGTH = 0;
  /**
   * Default upper bound for text length; setLengthLimits can replace it per property.
   */
  int MAX_LENGTH = 20000;
  /**
   * Separate from MAX_LENGTH and read through getMaxLengthDefault.
   */
  int MAX_LENGTH_DEFAULT = 30;
}
