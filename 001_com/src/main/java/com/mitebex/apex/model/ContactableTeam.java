package com.mitebex.apex.model;

import java.util.List;

public interface ContactableTeam extends Recipient
{
    /**
     * Gets a list of the notifiable members of the Team
     * 
     * @return List of NotifiableMemberInfo objects
     */
    List<NotifiableMemberInfo> getNotifiableMembers();

    /**
     * Checks if the use the Emergency Device is enabled
     * @return true if the Emergency Device is used
     */
    public boolean isUseEmergencyDevice();

    /**
     * Sets if the use the Emergency Device is enabled
     * @param useEmergencyDevice whether the Emergency Device is used
     */
    public void setUseEmergencyDevice(boolean useEmergencyDevice);

}
