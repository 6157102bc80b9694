/*
 * Handles a field that has no staging column. Extraction sets an empty string without reading the
 * result set, hasDbColumn reports false, and unique checks are skipped.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.model.SynchronizableModelObject;

import java.sql.ResultSet;
import java.sql.SQLException;

//Special constant to indicate the usage of a field without being present on the staging table
public class NotPresentStagingFieldStrategy extends AbstractStagingFieldStrategy {

    @Override
    public void extractStagingValue(ResultSet resultSet, FieldSynchronizer fieldSynchronizer) throws SQLException {
        fieldSynchronizer.setStageFieldValue("");
    }
    
    @Override
    public void copyStagingToModel( FieldSynchronizer fieldSynchronizer, Object modelObject) {
        // Only when the defaulter has a default is the model property set to null; otherwise the
        // model keeps its current value.
        if( fieldSynchronizer.getFieldDefaulter().hasDefault()){
            fieldSynchronizer.setModelPropertyValue(null);
        }
    }

    @Override
    public boolean hasDbColumn() {
        return false;
    }

    @Override
    public boolean shouldPerformUniqueCheck(FieldSynchronizer fieldSynchronizer, SynchronizableModelObject modelObject) {
        return false;
    }
}
