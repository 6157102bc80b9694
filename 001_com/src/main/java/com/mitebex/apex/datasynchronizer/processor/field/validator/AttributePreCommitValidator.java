/*
 * Rejects a row whose attribute name is already used by a different attribute in the same
 * category. The category is resolved from the staged attribute_category_key text through that
 * field's defaulter and model mapper. The custom service is then asked for an attribute by
 * category id and lowercased name. A match with another id yields a row-level failure event, and
 * null means the row passes.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.AttributeCategory;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.services.view.CustomService;

import java.util.Map;

/**
 * AttributePreCommitValidator checks to make sure the attribute_name is unique
 * within the attribute_category_key. 
 *
 */
public class AttributePreCommitValidator extends AbstractPreCommitValidator {

    private CustomService customService;

    @Override
    public SynchronizerAuditEvent validate(Object partner, long orgId, Map<String, FieldSynchronizer> fields) {
        SynchronizerAuditEvent sae = null;
        FieldSynchronizer catFs = fields.get("attribute_category_key");
        // Staged text is defaulted before mapping, so an empty key can still resolve to a default
        // category. A null category skips the uniqueness check entirely.
        AttributeCategory cat = (AttributeCategory) catFs.getModelTypeMapper().toModelObject(catFs.getFieldDefaulter().defaultValue(catFs.getStageFieldValue()));
        if (cat != null) {
            // check uniqueness.
            FieldSynchronizer attrFs = fields.get("attribute_name");
            String attributeName = (String) attrFs.getModelPropertyValue();
            Attribute attr = customService.getAttributeByCategoryIdAndValue(cat.getId(), attributeName.toLowerCase());
            // Comparing ids lets an existing attribute be saved again under its own name without
            // clashing with itself.
            if (attr != null && attr.getId() != ((Attribute) partner).getId()) {
                sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE);
                sae.setAuditMessage("Attribute " + attributeName + " already exists.");
            }
        }
        return sae;
    }

    public CustomService getCustomService() {
        return customService;
    }
    
    public void setCustomService(CustomService customService) {
        this.customService = customService;
    }
}
