/*
 * Picks the notification columns a report query selects and reads each result row back into a
 * report row, based on a notification type and a report status. The constructor fixes two ordered
 * attribute lists: a common set chosen by type, and extra columns chosen by status.
 * getSelectSqlForNotification builds the select list from those lists. createPreparedStatementSql
 * wraps the builder's SQL for PENDING reports so elapsed time can be computed from an aliased
 * creation time. extractRow walks the same lists in the same order, so the select order and the
 * read order must stay in step.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.model.time.DateUtil;
import com.quabelor.reb.client.event.B2CNotificationAttribute;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;
import com.quabelor.reb.client.reporting.b2cnotifications.B2CNotificationSortColumn;
import com.quabelor.reb.client.reporting.b2cnotifications.rows.B2CNotificationsReportDTO;
import com.quabelor.reb.client.reporting.b2cnotifications.rows.RowImpl;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class B2CNotificationAttributeTracker implements SqlStatementBuilder.BuilderInterceptor {

    /**
     * This needs to be maintained in coordination with the output of {@link #getSelectSqlForNotification()}, because the
     * {@link PostgreSqlUtil#getElapsedSecondsSql(String)} function needs to be applied to the builder generated sql wrapped in a
     * sub-select and needs to reference the column alias produced by the inner select.
     */
    static final String TIME_BASE_FIELD_NAME = "eventCreateTime";
    
    /**
     * Chooses the common column list: Regular uses the base list, Root puts ORG_ID in front of it,
     * and Export uses the export-specific list.
     */
    enum NotificationType {
        Regular,
        Root,
        Export
    }
    
    /**
     * Order matters here, because extractRow checks the column type by position in this order
     * while it fetches the value by field name.
     */
    static final List<B2CNotificationAttribute> NOTIFICATION_ATTRIBUTES = Arrays.asList(
            new B2CNotificationAttribute[] {
                    B2CNotificationAttribute.DEVICE_PIN, 
                    B2CNotificationAttribute.EVENT_ID,
                    B2CNotificationAttribute.EVENT_UUID,
                    B2CNotificationAttribute.APPLICATION_NAME,
                    B2CNotificationAttribute.MESSAGE_PANEL_NAME,
                    B2CNotificationAttribute.DEVICE_TYPE});
    
    static final List<B2CNotificationAttribute> NOTIFICATION_ATTRIBUTES_WITH_ORG = Arrays.asList(
            new B2CNotificationAttribute[] {
                    B2CNotificationAttribute.ORG_ID,
                    B2CNotificationAttribute.DEVICE_PIN, 
                    B2CNotificationAttribute.EVENT_ID,
                    B2CNotificationAttribute.EVENT_UUID,
                    B2CNotificationAttribute.APPLICATION_NAME,
                    B2CNotificationAttribute.MESSAGE_PANEL_NAME,
                    B2CNotificationAttribute.DEVICE_TYPE});
    
    private static final List<B2CNotificationAttribute> NOTIFICATION_EXPORT_ATTRIBUTES = Arrays.asList(
            new B2CNotificationAttribute[] {
                    B2CNotificationAttribute.EVENT_ID,
                    B2CNotificationAttribute.ORG_ID,
                    B2CNotificationAttribute.DEVICE_PIN,
                    B2CNotificationAttribute.EVENT_CREATION_TIMESTAMP,
                    B2CNotificationAttribute.APPLICATION_NAME,
                    B2CNotificationAttribute.MESSAGE_PANEL_NAME,
                    B2CNotificationAttribute.SENDER,
                    B2CNotificationAttribute.DEVICE_TYPE,
                    B2CNotificationAttribute.PROVIDER_NAME,
                    B2CNotificationAttribute.USER_SERVICE_PROVIDER_NAME
                    });
    /**
     * Filled once in the static block with an entry for each NotificationType constant, so the
     * constructor's lookup finds a list for any non-null type.
     */
    private static final Map<NotificationType, List<B2CNotificationAttribute>> ATTRIBUTES_BY_TYPE = new HashMap<>();

    static {
        ATTRIBUTES_BY_TYPE.put(NotificationType.Regular, NOTIFICATION_ATTRIBUTES);
        ATTRIBUTES_BY_TYPE.put(NotificationType.Root, NOTIFICATION_ATTRIBUTES_WITH_ORG);
        ATTRIBUTES_BY_TYPE.put(NotificationType.Export, NOTIFICATION_EXPORT_ATTRIBUTES);
    }
    
    /**
     * Instance field shared by every extractRow call on this tracker, so timestamp columns are
     * read in GMT.
     */
    final Calendar GMT = DateUtil.getGMTCalendar();
    private final NotificationsReportDTO.ReportType status;
    private final List<B2CNotificationAttribute> commonAttributes = new ArrayList<>();
    private final List<B2CNotificationAttribute> additionalAttributes = new ArrayList<>();

    /**
     * The status decides the extra columns after the common ones. For example, RESPONDED adds
     * delivery time, responded time and response, while ALL also adds STATUS so each row's status
     * comes from the database.
     */
    public B2CNotificationAttributeTracker(NotificationType notificationType, NotificationsReportDTO.ReportType status) {
        this.status = status;
        // The shared static list is copied into this tracker's own list rather than used directly.
        commonAttributes.addAll(ATTRIBUTES_BY_TYPE.get(notificationType));
        
        switch (status) {
        case DELIVERED:
            additionalAttributes.add(B2CNotificationAttribute.DELIVERY_TIMESTAMP);
            break;
        case FAILED:
            additionalAttributes.add(B2CNotificationAttribute.AUDIT_TIMESTAMP);
            break;
        case PENDING:
            additionalAttributes.add(B2CNotificationAttribute.ELAPSED_TIME);
            break;
        case RESPONDED:
            additionalAttributes.add(B2CNotificationAttribute.DELIVERY_TIMESTAMP);
            additionalAttributes.add(B2CNotificationAttribute.RESPONDED_TIMESTAMP);
            additionalAttributes.add(B2CNotificationAttribute.RESPONSE);
            break;
        case ALL:
            additionalAttributes.add(B2CNotificationAttribute.DELIVERY_TIMESTAMP);
            additionalAttributes.add(B2CNotificationAttribute.RESPONDED_TIMESTAMP);
            additionalAttributes.add(B2CNotificationAttribute.RESPONSE);
            additionalAttributes.add(B2CNotificationAttribute.STATUS);
            break;
        default:
            // Any status not listed above is rejected at construction, so later methods never see
            // it.
            throw new IllegalStateException("Invalid status: " + status);
        }
    }

    /**
     * The counter col runs on from the common list into the additional list, so metadata column N
     * must belong to the Nth attribute. For example, Regular with DELIVERED reads six common
     * columns at 1 to 6 and DELIVERY_TIMESTAMP at 7. For PENDING, the wrapping select keeps the
     * same order: common fields first, then elapsed time.
     */
    public B2CNotificationsReportDTO.Row extractRow(ResultSet rs) throws SQLException {
        RowImpl row = new RowImpl();

        ResultSetMetaData meta = rs.getMetaData();
        int col = 1;
        for (B2CNotificationAttribute curr : commonAttributes) {
            // Timestamp columns are read with the GMT calendar; any other type is read as a plain
            // object.
            if (meta.getColumnType(col) == Types.TIMESTAMP) {
                row.setFieldValue(curr, rs.getTimestamp(curr.getFieldName(), GMT));
            } else {
                row.setFieldValue(curr, rs.getObject(curr.getFieldName()));
            }
            col++;
        }
        
        for (B2CNotificationAttribute curr : additionalAttributes) {
            if (meta.getColumnType(col) == Types.TIMESTAMP) {
                row.setFieldValue(curr, rs.getTimestamp(curr.getFieldName(), GMT));
            } else {
                row.setFieldValue(curr, rs.getObject(curr.getFieldName()));
            }
            col++;
        }
        // STATUS is only selected for ALL, so every other report fills it from the requested
        // status's database value.
        if (NotificationsReportDTO.ReportType.ALL != status) {
            row.setFieldValue(B2CNotificationAttribute.STATUS, status.getDBStatus());
        }
        
        row.setRequestType(status);
        return row;
    }

    /**
     * The additional part starts with its own comma, so it can be appended straight after the
     * joined common fields. Regular with FAILED gives six qualified common names followed by
     * ",<audit timestamp field>".
     */
    public String getSelectSqlForNotification() {
        return StringUtils.join(getCommonAttributeDBFields(), ",") + getAdditionalAttributeSelectSql();
    }

    /**
     * Sort columns with no notification attribute cannot be sorted and are rejected. Any attribute
     * other than elapsed time is sorted by its qualified field name in the requested direction.
     */
    public SqlStatementBuilder.OrderByColumn createOrderByColumn(B2CNotificationSortColumn toConvert, boolean ascending) {
        if (toConvert.getNotificationAttribute() == null) {
            throw new IllegalArgumentException("Column " + toConvert + " is not sortable.");
        }
        if (B2CNotificationAttribute.ELAPSED_TIME != toConvert.getNotificationAttribute()) {
            return new SqlStatementBuilder.OrderByColumn(toConvert.getNotificationAttribute().getQualifiedFieldName(), ascending);
        }

        // Elapsed time sorting needs to be "flipped", since smaller elapsed times are more recent than bigger
        // elapsed times. So if the user asks to sort ascending by elapsed time we need to sort descending by event
        // create time.
        return new SqlStatementBuilder.OrderByColumn(B2CNotificationAttribute.EVENT_CREATION_TIMESTAMP.getQualifiedFieldName(), !ascending);
    }

    @Override
    public String createPreparedStatementSql(String sql) {
        // Only PENDING needs the outer select, because elapsed time is computed from the inner
        // query's eventCreateTime alias. Every other status gets the builder's SQL back unchanged.
        // The outer list names the common fields through "sn", then the elapsed-seconds expression
        // aliased to the elapsed-time field name.
        if (status != NotificationsReportDTO.ReportType.PENDING) {
            return sql;
        }

        /*
         * When pulling PENDING notifications, the query sql is nested inside another "SELECT" statement, to allow
         * the timestamp-calculated field to be computed. Due to this, the common field references are qualified
         * with the "sn" alias of the sub-select.
         */
        return MessageFormat.format("SELECT {0} FROM ({1}) AS sn",
                StringUtils.join(getCommonAttributeDBFields("sn"), ",")
                        + "," + PostgreSqlUtil.getElapsedSecondsSql(TIME_BASE_FIELD_NAME) + " AS " +
                        B2CNotificationAttribute.ELAPSED_TIME.getQualifiedFieldName(),
                sql);
    }

    /**
     * Qualifies each common field with the given alias; the PENDING wrapper uses "sn" to point at
     * the sub-select.
     */
    private List<String> getCommonAttributeDBFields(String aliasOverride) {
        return commonAttributes.stream().map(a -> a.getQualifiedFieldName(aliasOverride)).collect(Collectors.toList());
    }

    /**
     * Qualifies each common field in the default way, for the inner or unwrapped select.
     */
    private List<String> getCommonAttributeDBFields() {
        return commonAttributes.stream().map(B2CNotificationAttribute::getQualifiedFieldName).collect(Collectors.toList());
    }

    /**
     * Builds the status-specific tail of the select list, one comma-prefixed entry per additional
     * attribute, in the same order extractRow reads them.
     */
    private String getAdditionalAttributeSelectSql() {
        StringBuilder builder  = new StringBuilder();
        for (B2CNotificationAttribute curr : additionalAttributes) {
            builder.append(",");
            switch (curr) {
            case DELIVERY_TIMESTAMP:
            case RESPONDED_TIMESTAMP:
            case AUDIT_TIMESTAMP:
            case STATUS:
            case RESPONSE:
                builder.append(curr.getQualifiedFieldName());
                break;
            // Elapsed time is not a stored column, so the inner select exposes the creation
            // timestamp under TIME_BASE_FIELD_NAME for the outer PENDING select to turn into
            // seconds.
            case ELAPSED_TIME:
                builder.append(B2CNotificationAttribute.EVENT_CREATION_TIMESTAMP.getQualifiedFieldName());
                builder.append(" AS ");
                builder.append(B2CNotificationAttributeTracker.TIME_BASE_FIELD_NAME);
                break;
            // An additional attribute with no select mapping above fails here rather than
            // producing a query whose columns do not line up with extractRow.
            default:
                throw new IllegalStateException("Unrecognized attribute: " + curr.getFieldName());
            }
        }
        return builder.toString();
    }

}
