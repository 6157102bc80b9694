/*
 * Identifies one import-file column. A header is either one of the fixed types, or a device or
 * custom-field column tied to a specific entity. Equality and hashing ignore the column index.
 * Fixed types compare by type alone, while device and custom-field headers compare by the id of
 * their entity. ImportEntryMap relies on this to key values, so one entity appearing in two
 * columns would share a single entry.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.devices.OrgDeviceName;

import java.util.Objects;

/**
 * Header for an import file column containing data for user import.
 */
public class ImportHeader {
    /**
     * Enumeration of each type of header allowed in an import file, either defined statically for
     * default fields or dynamically for devices and custom fields.
     */
    public enum HeaderType {
        OPERATION("Operation"),
        USER_ID("User"),
        FIRST_NAME("First Name"),
        LAST_NAME("Last Name"),
        SITE("Site"),
        TIMEZONE("Time Zone"),
        LANGUAGE("Language"),
        SUPERVISOR("User Supervisor"),
        ROLE("Role"),
        PASSWORD_STATUS("Password Status"),
        EXTERNALLY_OWNED_STATUS("Externally Owned Status"),
        /**
         * Dynamic types have a null external form: fromDescription never returns them, and their
         * description comes from the device or field instead.
         */
        DEVICE(null),
        CUSTOM_FIELD(null),
        LAST_LOGIN("Last Login"),
        UUID("UUID"),
        STAKEHOLDER("Stakeholder");

        private final String externalForm;

        private HeaderType(String externalForm) {
            this.externalForm = externalForm;
        }

        /**
         * The match is exact and case-sensitive, so "first name" finds nothing and returns null;
         * name must not be null.
         */
        static HeaderType fromDescription(String name) {
            for (HeaderType type : HeaderType.values()) {
                if (name.equals(type.externalForm)) {
                    return type;
                }
            }

            return null;
        }

        public String getExternalForm() {
            return externalForm;
        }

        public boolean isStaticType() {
            return (this != DEVICE) && (this != CUSTOM_FIELD);
        }

        /**
         * Builds a static header bound to a column; only sensible for static types, since the
         * device or field would be null.
         */
        ImportHeader createImportHeader(int index) {
            ImportHeader retval = new ImportHeader(this);
            retval.setColumnIndex(index);
            return retval;
        }
    }

    private final HeaderType type;
    private final OrgDeviceName deviceName;
    private final CustomField customField;
    /**
     * The only mutable field; it is excluded from equals and hashCode, so changing it does not
     * disturb map keys.
     */
    private int columnIndex;

    public ImportHeader(HeaderType type) {
        this.type = type;
        this.deviceName = null;
        this.customField = null;
    }

    public ImportHeader(OrgDeviceName deviceName) {
        this.type = HeaderType.DEVICE;
        this.deviceName = deviceName;
        this.customField = null;
    }

    public ImportHeader(CustomField customField) {
        this.type = HeaderType.CUSTOM_FIELD;
        this.deviceName = null;
        this.customField = customField;
    }

    public HeaderType getType() {
        return type;
    }

    public OrgDeviceName getDeviceName() {
        return deviceName;
    }

    public CustomField getCustomField() {
        return customField;
    }

    /**
     * For dynamic types, reads the name from the device or field, which must be non-null.
     */
    public String getDescription() {
        if (type == HeaderType.DEVICE) {
            return deviceName.getName();
        } else if (type == HeaderType.CUSTOM_FIELD) {
            return customField.getName();
        } else {
            return type.getExternalForm();
        }
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    @Override
    public boolean equals(Object o) {
        // Static types are equal when the types match. Device and custom-field headers also need
        // equal entity ids, compared with Objects.equals so null ids match. The type check comes
        // first in each case, so the other header's device or field is read only when both share
        // the type.
        if (o instanceof ImportHeader) {
            ImportHeader that = (ImportHeader) o;

            switch (type) {
                case DEVICE:
                    return (type == that.type) &&
                            Objects.equals(this.deviceName.getId(), that.deviceName.getId());
                case CUSTOM_FIELD:
                    return (type == that.type) &&
                            Objects.equals(this.customField.getId(), that.customField.getId());
                default:
                    return (type == that.type);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same parts that equals compares, so equal headers share a hash.
        switch (type) {
            case DEVICE:
                return Objects.hash(type, deviceName.getId());
            case CUSTOM_FIELD:
                return Objects.hash(type, customField.getId());
            default:
                return Objects.hash(type);
        }
    }
}
