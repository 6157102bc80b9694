/*
 * Carries the message-wide details of one outgoing event, such as company, sender, recipients,
 * device filter, handling options, panel and application ids and callbacks, as a mutable bean. It
 * is passed as the messageHeader argument of the ApplicationMessageDeliveryService methods. Each
 * setter stores the given reference as is and each getter returns it, with no validation, copying
 * or cross-field checks. Fields start at Java defaults (null, 0 or false), except callbacks, which
 * starts as a new Callbacks object.
 */
package com.quabelor.reb.services.deploy;

import com.mitebex.apex.services.reportstatus.Callbacks;
import com.quabelor.reb.client.deploy.ConferenceBridge;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.DocumentUpload;
import com.quabelor.reb.client.deploy.OptionHandling;
import com.quabelor.reb.client.deploy.Recipients;
import com.quabelor.reb.client.deploy.SenderOverrides;
import com.quabelor.reb.client.panel.RebFillCount;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;

/**
 * Has only the implicit no-argument constructor, so a header is built by calling setters one by
 * one, and any field never set keeps its default.
 */
public class ApplicationMessageHeader
{
    /**
     * companyId and presentationId are primitive long, so an unset value reads as 0 rather than
     * null.
     */
    private long companyId;
    private String companyName;
    private String senderTargetName;
    private String domainName;
    private Recipients recipients;
    private DeviceFilter deviceFilter;
    private OptionHandling optionHandling;
    private ConferenceBridge conferenceBridge;
    private SenderOverrides senderOverrides;
    private long presentationId;
    /**
     * Unlike companyId, these boxed Long ids can be null, and unboxing an unset one into a long
     * throws NullPointerException.
     */
    private Long messagePanelId;
    private Long applicationId;
    private String applicationName;
    private String messagePanelName;
    /**
     * This is the only field with an initializer, so getCallbacks returns a non-null object until
     * setCallbacks replaces it.
     */
    private Callbacks callbacks = new Callbacks();
    private DocumentUpload documentUpload;
    /**
     * Kept apart from the webServiceInitiated argument that the sendApplicationMessage methods
     * also take; nothing in this class links the two.
     */
    private boolean webServiceInitiated;
    /**
     * List fields hold the caller's list itself, so later changes to that list show through the
     * header.
     */
    private List<String> siteNames;
    private String eventTeams;
    private GwtFriendlyUuid scenarioId;
    private SystemMessageType systemMessageType;
    private String senderFullName;
    private RebFillCount fillCount;
    private Long replayEventId;
    private Long senderId;
    private List<ResponseChoice> runtimeResponseChoiceList;
    private String integrationUuid;
    private String requestId;

    public Long getMessagePanelId()
    {
        return messagePanelId;
    }

    public void setMessagePanelId(Long messagePanelId)
    {
        this.messagePanelId = messagePanelId;
    }

    public Long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(Long applicationId)
    {
        this.applicationId = applicationId;
    }

    public long getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(long companyId)
    {
        this.companyId = companyId;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    public String getMessagePanelName()
    {
        return messagePanelName;
    }

    public void setMessagePanelName(String messagePanelName)
    {
        this.messagePanelName = messagePanelName;
    }

    public String getSenderTargetName()
    {
        return senderTargetName;
    }

    public void setSenderTargetName(String senderTargetName)
    {
        this.senderTargetName = senderTargetName;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public Recipients getRecipients()
    {
        return recipients;
    }

    public void setRecipients(Recipients recipients)
    {
        this.recipients = recipients;
    }

    public DeviceFilter getDeviceFilter()
    {
        return deviceFilter;
    }

    public void setDeviceFilter(DeviceFilter deviceFilter)
    {
        this.deviceFilter = deviceFilter;
    }

    public OptionHandling getOptionHandling()
    {
        return optionHandling;
    }

    public void setOptionHandling(OptionHandling optionHandling)
    {
        this.optionHandling = optionHandling;
    }

    public ConferenceBridge getConferenceBridge()
    {
        return conferenceBridge;
    }

    public void setConferenceBridge(ConferenceBridge conferenceBridge)
    {
        this.conferenceBridge = conferenceBridge;
    }

    public long getPresentationId()
    {
        return presentationId;
    }

    public void setPresentationId(long presentationId)
    {
        this.presentationId = presentationId;
    }

    public Callbacks getCallbacks()
    {
        return callbacks;
    }

    public void setCallbacks(Callbacks callbacks)
    {
        // Accepts null, which drops the default Callbacks object set at construction.
        this.callbacks = callbacks;
    }

    public DocumentUpload getDocumentUpload()
    {
        return documentUpload;
    }

    public void setDocumentUpload(DocumentUpload documentUpload)
    {
        this.documentUpload = documentUpload;
    }

    /**
     * The matching getter uses the is prefix, as bean tools expect for a primitive boolean.
     */
    public void setWebServiceInitiated(boolean wsInitiated)
    {
        this.webServiceInitiated = wsInitiated;
    }

    public boolean isWebServiceInitiated()
    {
        return webServiceInitiated;
    }

    public List<String> getSiteNames()
    {
        return siteNames;
    }

    public void setSiteNames(List<String> siteNames)
    {
        // Stores the list reference without copying, and a null passed here is returned as null by
        // getSiteNames.
        this.siteNames = siteNames;
    }

    public String getEventTeams()
    {
        return eventTeams;
    }

    public void setEventTeams(String eventTeams)
    {
        this.eventTeams = eventTeams;
    }

    /**
     * The scenario id is a GwtFriendlyUuid, whereas integrationUuid and requestId are plain
     * strings.
     */
    public GwtFriendlyUuid getScenarioId()
    {
        return scenarioId;
    }

    public void setScenarioId(GwtFriendlyUuid scenarioId)
    {
        this.scenarioId = scenarioId;
    }

    public void setSenderOverrides(SenderOverrides senderOverrides)
    {
        this.senderOverrides = senderOverrides;
    }

    public SenderOverrides getSenderOverrides()
    {
        return senderOverrides;
    }

    public void setSystemMessageType(SystemMessageType systemMessageType)
    {
        this.systemMessageType = systemMessageType;
    }

    public SystemMessageType getSystemMessageType()
    {
        return systemMessageType;
    }

    public String getSenderFullName()
    {
        return senderFullName;
    }

    public void setSenderFullName(String senderFullName)
    {
        this.senderFullName = senderFullName;
    }

    public RebFillCount getFillCount()
    {
        return fillCount;
    }

    public void setFillCount(RebFillCount fillCount)
    {
        this.fillCount = fillCount;
    }

    public Long getReplayEventId()
    {
        return replayEventId;
    }

    public void setReplayEventId(Long replayEventId)
    {
        this.replayEventId = replayEventId;
    }

    /**
     * senderId is a nullable Long, separate from senderTargetName and senderFullName, and nothing
     * here keeps the three consistent.
     */
    public Long getSenderId()
    {
        return senderId;
    }

    public void setSenderId(Long senderId)
    {
        this.senderId = senderId;
    }

    public List<ResponseChoice> getRuntimeResponseChoiceList()
    {
        return runtimeResponseChoiceList;
    }

    public void setRuntimeResponseChoiceList(List<ResponseChoice> runtimeResponseChoiceList)
    {
        // Works like setSiteNames: the list is kept exactly as given.
        this.runtimeResponseChoiceList = runtimeResponseChoiceList;
    }

    public String getIntegrationUuid()
    {
        return integrationUuid;
    }

    public void setIntegrationUuid(String integrationUuid)
    {
        this.integrationUuid = integrationUuid;
    }

    public String getRequestId()
    {
        return requestId;
    }

    /**
     * requestId is plain text with no format check here.
     */
    public void setRequestId(String requestId)
    {
        this.requestId = requestId;
    }

}
