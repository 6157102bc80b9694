/*
 * Maps status text to Status constants case-insensitively and back through toString; unknown names
 * are warned about and become null.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.model.Status;

public class ModelStatusTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper {

    public Class<Status> getModelClass() {
        return Status.class;
    }

    /**
     * Only IllegalArgumentException is caught, so a null value throws NullPointerException from
     * toUpperCase to the caller instead of being warned about.
     */
    public Object toModelObject(String value) {
        try {

            return Status.valueOf(value.toUpperCase());
        } catch(IllegalArgumentException e) {
            StringBuilder message = new StringBuilder();
            message.append(value).append(" is not a valid Status Type. Try ");
            appendCommaDelimitedEnums(message, Status.values());
            warnMapFailure(value, message.toString());
            return null;
        }
    }

    public String toStringValue(Object modelObject) {
        return modelObject.toString();
    }

    public void setOrgId(long orgId) {
    }
}
