/*
 * Variant of the change-capture contract whose org and updated-by ids are GwtFriendlyUuid values,
 * sharing only the empty base interface.
 */
package com.quabelor.revisions;

import com.quabelor.reb.helper.GwtFriendlyUuid;

public interface AuditServiceRevisionableChangeCaptureObjectGWTSafe extends AuditServiceRevisionableChangeCaptureObjectBase {

    GwtFriendlyUuid getOrgUuid();

    void setOrgUuid(GwtFriendlyUuid orgUuid);

    GwtFriendlyUuid getUpdatedByUuid();

    void setUpdatedByUuid(GwtFriendlyUuid updatedByUuid);
}
