package com.mitebex.apex.component;

import com.mitebex.apex.ModelLogMessages;
import com.mitebex.foundation.log.LogProxy;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;

/**
 * This class is used to identify the various AlarmPoint components.
 * 
 * The component's spring bean name is a references to the spring wiring id.
 */
public enum ComponentType {

    NODE_MANAGER("nodeManager"), 
    PROCESS_BROKER("processBroker"),
    NOTIFICATION_RESOLUTION_ENGINE("notificationResolutionEngine"), 
    NOTIFICATION_DISPATCHER("notificationDispatcher"),
    SMTP_DEVICE_ENGINE("emailEngineManager"), 
    SNPP_DEVICE_ENGINE("snppEngineManager"), 
    WCTP_DEVICE_ENGINE("wctpEngineManager"), 
    @Deprecated SMPP_DEVICE_ENGINE("smppEngineManager"), 
    @Deprecated GENERIC_DEVICE_ENGINE("genericEngineManager"), 
    @Deprecated JABBER_DEVICE_ENGINE("jabberEngineManager"), 
    @Deprecated NOTES_DEVICE_ENGINE("notesEngineManager"),
    GCM_DEVICE_ENGINE("gcmEngineManager"), 
    VDEVICE_DEVICE_ENGINE("vdeviceEngineManager"), 
    SIP_DEVICE_ENGINE("sipEngineManager"), 
    BES_DEVICE_ENGINE("besEngineManager"), 
    HTTP_CLIENT_DEVICE_ENGINE("httpClientEngineManager"),
    HTTP_VOICE_DEVICE_ENGINE("httpClientVoiceEngineManager"),
    HTTP_CNS_DEVICE_ENGINE("httpCnsEngineManager"),
    HEALTH_MONITOR("healthMonitor"), 
    SERVICE_BROKER("serviceBroker"), 
    AUDIT_WRITER("auditWriter"), 
    NOTIFICATION_RSP_PROCESSOR("notificationResponseProcessor"), 
    APPLE_PUSH_DEVICE_ENGINE("applePushEngineManager"), 
    STATUS_REPORTER("statusReporter"),
    SENDGRID_DEVICE_ENGINE("sendGridEngineManager"),
    NOTIFICATION_NPP_PROCESSOR("notificationPostEventProcessor"),
    NOTIFICATION_URP_PROCESSOR("usrNotificationResponseProcessor"),
    RESOURCE_BROKER("resourceBroker"),
    PHONE_DEVICE_ENGINE("phoneEngineManager");
    
    /**
     * Spring bean id used to look up this component.
     */
    private String springBeanName;
    
    // Since at this time subclasses cannot be implemented in this enumerated
    // type, no other likeness among
    // the device engines exist; this collection allows them to be identified
    // all at once.
    public final static Collection<ComponentType> DEVICE_ENGINES = new HashSet<ComponentType>();
    public final static Collection<ComponentType> TEXT_DEVICE_ENGINES = new HashSet<ComponentType>();

    /**
     * Only the HTTP client engine is allowed the simple SMS format.
     */
    private static EnumSet<ComponentType> SUPPORT_SMS = EnumSet.of(
    		HTTP_CLIENT_DEVICE_ENGINE);

    // descendents of the device engines that deal with simple SMS format
    static {
        // Text engines are also device engines, added below.
        TEXT_DEVICE_ENGINES.add(SMTP_DEVICE_ENGINE);
        TEXT_DEVICE_ENGINES.add(SNPP_DEVICE_ENGINE);
        TEXT_DEVICE_ENGINES.add(WCTP_DEVICE_ENGINE);
        TEXT_DEVICE_ENGINES.add(GCM_DEVICE_ENGINE);
        TEXT_DEVICE_ENGINES.add(VDEVICE_DEVICE_ENGINE);
        TEXT_DEVICE_ENGINES.add(HTTP_CLIENT_DEVICE_ENGINE);
        TEXT_DEVICE_ENGINES.add(SENDGRID_DEVICE_ENGINE);
        
        DEVICE_ENGINES.addAll(TEXT_DEVICE_ENGINES);
        // all of the device engines in here       
        DEVICE_ENGINES.add(SIP_DEVICE_ENGINE);
        DEVICE_ENGINES.add(BES_DEVICE_ENGINE);
        // Already present via TEXT_DEVICE_ENGINES; the set ignores the duplicate.
        DEVICE_ENGINES.add(HTTP_CLIENT_DEVICE_ENGINE);
        DEVICE_ENGINES.add(HTTP_VOICE_DEVICE_ENGINE);
        DEVICE_ENGINES.add(HTTP_CNS_DEVICE_ENGINE);
        DEVICE_ENGINES.add(APPLE_PUSH_DEVICE_ENGINE);
    }

    /**
     * This is the constructor for a ComponentType.
     * 
     * @param springBeanName
     *            <code>String</code> the component's spring bean id/name
     */
    private ComponentType(final String springBeanName) {

        // Enum constants are built before the static block runs, so the constructor must not touch
        // the static sets.
        setSpringBeanName(springBeanName);
    }

    public static boolean allowSimpleSMS(ComponentType componentType) {
        return SUPPORT_SMS.contains(componentType);
    }

    /**
     * This is the accessor method for the spring bean name.
     * 
     * @return <code>String</code> the spring bean name
     */
    public String springBeanName() {

        return springBeanName;
    }

    /**
     * This method checks whether the component is a device engine.
     * 
     * @return <code>boolean</code> represents whether the component is one of
     *          the known device engines
     */
    public boolean isDeviceEngine() {
        return DEVICE_ENGINES.contains(this);
    }

    public boolean isTextEngine() {
        return TEXT_DEVICE_ENGINES.contains(this);
    }

    public boolean isSIPEngine() {
        return SIP_DEVICE_ENGINE.equals(this);
    }

    public boolean isBESEngine() {
        return BES_DEVICE_ENGINE.equals(this);
    }

    public boolean isVoiceEngine() {
        return PHONE_DEVICE_ENGINE.equals(this);
    }

    public boolean isAppleEngine() {
        return APPLE_PUSH_DEVICE_ENGINE.equals(this);
    }

    public boolean isHTTPEngine() {
        return HTTP_CLIENT_DEVICE_ENGINE.equals(this);
    }

    public String getName() {
        return name();
    }

    /**
     * @see java.lang.Enum#toString()
     * 
     * @return Returns the raw name of the enumerated type including underscores
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Converts the enum name into a string appropriate for display in the UI.
     * Underscores are replaced with spaces. The first letter of each word
     * is uppercase and the rest are lowercase. Most device engines return a
     * fixed display name instead.
     * <pre>
     * Examples:
     *    SMTP_DEVICE_ENGINE --> SMTP Device Engine 
     *    GENERIC_DEVICE_ENGINE --> Generic Device Engine
     * </pre>
     * 
     * @return the display name of the component
     */
    public String getFormattedName() {
        StringBuilder buffer;
        boolean capitalizeNext;
        
        // Engines listed here use fixed names; any other constant is title-cased from its name.
        switch (this) {
            case BES_DEVICE_ENGINE: return "BES Device Engine";
            case GCM_DEVICE_ENGINE: return "GCM Device Engine";
            case SMTP_DEVICE_ENGINE: return "SMTP Device Engine";
            case SNPP_DEVICE_ENGINE: return "SNPP Device Engine";
            case VDEVICE_DEVICE_ENGINE: return "Virtual Device Device Engine";
            case WCTP_DEVICE_ENGINE: return "WCTP Device Engine";
            case SIP_DEVICE_ENGINE: return "SIP Device Engine";
            case HTTP_CLIENT_DEVICE_ENGINE: return "HTTP-Client Device Engine";
            case HTTP_VOICE_DEVICE_ENGINE: return "HTTP-Voice Device Engine";    
            case APPLE_PUSH_DEVICE_ENGINE: return "Apple Push Device Engine";
            case SENDGRID_DEVICE_ENGINE: return "SendGrid Device Engine";
            case HTTP_CNS_DEVICE_ENGINE: return "CNS Device Engine";                                                                             

            default: 
                buffer = new StringBuilder(this.name());
                capitalizeNext = false;
                // Starts at index 1 so the first letter stays as is, e.g. HEALTH_MONITOR becomes
                // "Health Monitor".
                for (int i = 1; i < buffer.length(); ++i) {
                    char c = buffer.charAt(i);
                    if (c == '_') {
                        buffer.setCharAt(i, ' ');
                        capitalizeNext = true;
                    } else if (capitalizeNext) {
                        buffer.setCharAt(i, Character.toUpperCase(c));
                        capitalizeNext = false;
                    } else {
                        buffer.setCharAt(i, Character.toLowerCase(c));
                    }
                }
                return buffer.toString();
        }
    }

    private void setSpringBeanName(String springBeanName) {
        this.springBeanName = springBeanName;
    }

    public static Comparator<ComponentType> getDefaultComparator() {
        return new DefaultComponentTypeComparator();
    }
    
    /**
     * Enforce a sort based on the value of the formatted name.
     * 
     */
    public static class DefaultComponentTypeComparator implements Comparator<ComponentType>{

        @Override
        public int compare(ComponentType type1, ComponentType type2) {
            // Null arguments are rejected with ClassCastException rather than sorted.
            if(type1 == null || type2 == null) {
                throw new ClassCastException((new LogProxy(DefaultComponentTypeComparator.class)).format(ModelLogMessages.INVALID_COMP_TYPE));
            }
            // Compares case-insensitively on the display name, not the enum order.
            return type1.getFormattedName().compareToIgnoreCase(type2.getFormattedName());
        }
        
    }
}
