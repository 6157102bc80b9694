/*
 * Contract for a record of one web-service call. It holds who called which method, the result
 * status, the client's address, OS user and clock, the server-side audit time, and the owning
 * organisation id.
 */
package com.mitebex.apex.model;

import java.util.Date;

public interface WebServiceAudit {

    long getId();

    void setId(long id);

    Long getOrgId();

    void setOrgId(Long orgId);

    Date getAuditTime();

    void setAuditTime(Date clientTime);

    String getClientOSUser();

    void setClientOSUser(String clientOSUser);

    String getClientIP();

    void setClientIP(String clientIP);

    Date getClientTime();

    void setClientTime(Date clientTime);

    String getMethodName();

    void setMethodName(String method);

    String getReturnStatus();

    void setReturnStatus(String soapReturnStatus);

    String getWebServiceUserName();

    void setWebServiceUserName(String webServiceUserName);

}
