package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.model.SynchronizableModelObject;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Optional staging fields can be null, empty, or have a value and then
 * can either a) do a straight copy-back, skipping object set, or
 * b) do a copy check prior to hydration and skipping object set where possible
 * for performance perspective. 
 * Because optional, initially we must check to see if the staging field is a value
 * if it's null then, of course don't call model object
 * @see AbstractStagingFieldStrategy#extractStagingValue
 * @see AbstractStagingFieldStrategy#copyStagingToModel
 * @see AbstractStagingFieldStrategy#isNeedUpdating
 */
public class OptionalStagingFieldStrategy extends AbstractStagingFieldStrategy {

    @Override
    public void copyStagingToModel( FieldSynchronizer fieldSynchronizer, Object modelObject){
        String value = (String) fieldSynchronizer.getStageFieldValue();

        // need to update modelObject only if data changed and there is a value or a default to copy into modelObject
        if (isNeedUpdating(fieldSynchronizer)) {
            if (value != null && value.length() > 0 || fieldSynchronizer.getFieldDefaulter().hasDefault()) {
                super.copyStagingToModel(fieldSynchronizer, modelObject);
            }
        }
    }

    @Override
    protected boolean isNeedUpdating(FieldSynchronizer fs) {
        String value = (String) fs.getStageFieldValue();
        // An empty value with no default never counts as a change, so clearing an optional field
        // in staging leaves the model value in place.
        return super.isNeedUpdating(fs) && (!StringUtility.isEmptyString(value) || fs.getFieldDefaulter().hasDefault());
    }

    @Override
    public boolean shouldPerformUniqueCheck(FieldSynchronizer fieldSynchronizer, SynchronizableModelObject modelObject) {
        // only need to do unique check if optional field has value
        String value = (String) fieldSynchronizer.getStageFieldValue();
        String modelValue = (String) fieldSynchronizer.getModelPropertyValue();
        // Empty values skip the unique check, so many rows may leave this field blank.
        return !StringUtility.isEmptyString(value) && isDifferent(modelValue, value);
    }
}
