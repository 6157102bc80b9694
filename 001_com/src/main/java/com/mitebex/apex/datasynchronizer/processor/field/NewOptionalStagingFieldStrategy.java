package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.model.SynchronizableModelObject;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.ResultSet;
import java.sql.SQLException;

public class NewOptionalStagingFieldStrategy extends AbstractStagingFieldStrategy {
    @Override
    public void extractStagingValue(ResultSet resultSet, FieldSynchronizer fieldSynchronizer) throws SQLException {
        super.extractStagingValue(resultSet, fieldSynchronizer);
    }

    @Override
    public void copyStagingToModel(FieldSynchronizer fieldSynchronizer, Object modelObject) {
        // If new perform copy else keep the current model value
        if (fieldSynchronizer.isNew()) {
            super.copyStagingToModel(fieldSynchronizer, modelObject);
        }
    }

    @Override
    public boolean shouldPerformUniqueCheck(FieldSynchronizer fieldSynchronizer, SynchronizableModelObject modelObject) {
        // only need to do unique check if object is new and optional field has value
        String value = (String) fieldSynchronizer.getStageFieldValue();
        String modelValue = (String) fieldSynchronizer.getModelPropertyValue();
        // Unique checks run only for a new object with a non-empty staging value that differs from
        // the model value.
        return modelObject.isNew() &&
                !StringUtility.isEmptyString(value) &&
                isDifferent(modelValue, value);
    }
}
