/*
 * Shared read-only recipient contract with an id, a category, target and sub-target names, a
 * device name, and flags for team, device, person and group recipients.
 */
package com.quabelor.model.content;

import com.mitebex.apex.model.RecipientCategory;

public interface ContentRecipient
{

    long getId();

    boolean isTeam();

    boolean isDevice();

    boolean isPerson();

    boolean isGroup();

    String getTargetName();

    String getSubTargetName();

    RecipientCategory getCategory();

    ContentDeviceName getDeviceName();

}
