/*
 * Records a delivery failure at a protocol service provider. The public constructor fixes the type
 * to PROTOCOL_PROVIDER_DELIVERY_FAILURE, and the provider, node, company, line and device details
 * come from setters.
 */
package com.mitebex.apex.audit;

public class ProtocolServiceProviderAuditEvent extends AlarmPointAuditEvent {

    /**
     * The primitive provider and node ids read 0 until set, unlike the nullable lineNumber and
     * deviceId.
     */
    private long    protocolProviderId;
    private long    nodeId;
    private String  companyName;
    private Integer lineNumber;
    private Long deviceId;
    
    /**
     * Package-private, and unlike the public constructor it sets no audit type or org.
     */
    ProtocolServiceProviderAuditEvent() {
    }

    public ProtocolServiceProviderAuditEvent(Long orgId) {
        super(AlarmPointAuditEventType.PROTOCOL_PROVIDER_DELIVERY_FAILURE, orgId);
    }

    public long getProtocolProviderId() {
        return protocolProviderId;
    }

    public void setProtocolProviderId(long protocolProviderId) {
        this.protocolProviderId = protocolProviderId;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public Integer getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }    
    
}
