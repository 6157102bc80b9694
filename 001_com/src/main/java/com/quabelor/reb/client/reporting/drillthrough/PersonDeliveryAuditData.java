/*
 * Turns one raw query result row, an Object array in fixed column order, into a typed delivery
 * audit record. Each column is applied only when it has the expected Java type; otherwise the
 * field keeps its default, which is 0 for ids and time and null for the rest. Event type and
 * status names are resolved with enum valueOf, and the call-in column is reduced to a yes/no
 * answer.
 */
package com.quabelor.reb.client.reporting.drillthrough;

import com.mitebex.apex.audit.AlarmPointAuditEventType;

import java.sql.Timestamp;

public class PersonDeliveryAuditData
{
    private long auditId;

    private long personId;

    private long deviceId;

    private long auditTime;

    private AlarmPointAuditEventType auditEventType;

    private PersonDeliveryStatus deliveryStatus;

    private String response;

    private Long callIn;

    /**
     * The constructor reads columns 0 to 7. A null array, or one shorter than this, leaves every
     * field at its default.
     */
    private static final int NUM_OF_QUERY_FIELDS = 8;

    public PersonDeliveryAuditData(Object[] fields)
    {
        if (fields != null && fields.length >= NUM_OF_QUERY_FIELDS)
        {
            Object auditIdObj = fields [0];
            Object personIdObj = fields [1];
            Object deviceIdObj = fields [2];
            Object auditTimeObj = fields [3];
            Object auditEventTypeObj = fields [4];
            Object deliveryStatusObj = fields [5];
            Object responseObj = fields [6];
            Object callInObj = fields [7];

            if (auditIdObj instanceof Number)
            {
                auditId = ((Number)auditIdObj).longValue();
            }

            if (personIdObj instanceof Number)
            {
                personId = ((Number)personIdObj).longValue();
            }

            if (deviceIdObj instanceof Number)
            {
                deviceId = ((Number)deviceIdObj).longValue();
            }

            if (auditTimeObj instanceof Timestamp)
            {
                // Stored as epoch milliseconds. A value that is not a Timestamp, such as a plain
                // Date, is skipped and leaves auditTime at 0.
                auditTime = ((Timestamp)auditTimeObj).getTime();
            }

            if (auditEventTypeObj instanceof String)
            {
                // Enum.valueOf needs the exact constant name; an unknown string throws
                // IllegalArgumentException out of the constructor.
                auditEventType = AlarmPointAuditEventType.valueOf((String)auditEventTypeObj);
            }

            if (deliveryStatusObj instanceof String)
            {
                deliveryStatus = PersonDeliveryStatus.valueOf((String)deliveryStatusObj);
            }

            if (responseObj instanceof String)
            {
                response = (String)responseObj;
            }

            if (callInObj instanceof Number)
            {
                callIn = ((Number)callInObj).longValue();
            }
        }
    }

    public long getAuditId()
    {
        return auditId;
    }

    public long getPersonId()
    {
        return personId;
    }

    public long getDeviceId()
    {
        return deviceId;
    }

    public long getAuditTime()
    {
        return auditTime;
    }

    public AlarmPointAuditEventType getAuditEventType()
    {
        return auditEventType;
    }

    public PersonDeliveryStatus getDeliveryStatus()
    {
        return deliveryStatus;
    }

    public String getResponse()
    {
        return response;
    }

    public Boolean isCallIn()
    {
        // True only when the column held exactly 1; null, 0 and 2 all give false.
        return callIn != null && callIn == 1;
    }
}
