package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.model.SynchronizableModelObject;

public class NewRequiredStagingFieldStrategy extends RequiredStagingFieldStrategy {

    @Override
    public void copyStagingToModel(FieldSynchronizer fieldSynchronizer, Object modelObject) {
        // do copy if object is new
        if (fieldSynchronizer.isNew()) {
            super.copyStagingToModel(fieldSynchronizer, modelObject);
        }
    }

    @Override
    public boolean shouldPerformUniqueCheck(FieldSynchronizer fieldSynchronizer, SynchronizableModelObject modelObject) {
        // do custom unique check if object is new
        return modelObject.isNew();
    }
}
